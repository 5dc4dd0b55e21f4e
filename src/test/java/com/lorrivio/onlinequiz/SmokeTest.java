/*
 * Builds each listed activity once through setup() with a SCORE extra of 10, then idles. The test
 * fails if any creation throws, and the name printed just before each build shows which activity
 * broke.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmokeTest extends AppTestBase {

    @Test
    public void everyActivityStarts() {
        Class<?>[] all = {MainActivity.class, Home.class, Start.class, Playing.class, Done.class, CategoryLesson.class, ScoreDetail.class};
        for (Class<?> c : all) {
            System.out.println("== " + c.getSimpleName());
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            i.putExtra("SCORE", 10);
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
            idle();
            assertNotNull(a);
        }
    }
}
