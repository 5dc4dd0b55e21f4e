/*
 * Checks the lessons tab of Home and the CategoryLesson screen. The first test signs in as ann and
 * switches the bottom navigation to lessons. It then checks three rows of the category list: a
 * locked row with its remaining points, a row given over to an ad, and a row whose click starts
 * CategoryLesson. The second test sets Common.categoryName before building CategoryLesson, because
 * that screen reads its category from there.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrivio.onlinequiz.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LessonsTest extends AppTestBase {

    @Test
    public void lessonsListLocksShowsTheAdRowAndOpensALesson() {
        signedIn("ann");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_lessons);
        idle();
        RecyclerView list = home.findViewById(R.id.listCategory);

        View history = row(list, R.id.category_name, "History");
        assertEquals(View.VISIBLE, history.findViewById(R.id.locked_layout).getVisibility());
        // For ann the locked History row formats remaining_points with 500.
        assertEquals(String.format(string(R.string.remaining_points), 500), text(history, R.id.locked_text));

        View adRow = row(list, R.id.category_name, "General Knowledge 2");
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.ad_layout).getVisibility());
        // In the ad row only ad_layout shows and the category card is gone.
        assertEquals(View.GONE, adRow.findViewById(R.id.card_layout).getVisibility());

        row(list, R.id.category_name, "Logos").performClick();
        assertEquals(CategoryLesson.class.getName(), nextStarted().getComponent().getClassName());
        // The click leaves the id and name in Common's static fields for CategoryLesson to read;
        // Logos has the id string 2.
        assertEquals("2", Common.categoryId);
        assertEquals("Logos", Common.categoryName);
    }

    @Test
    public void lessonShowsTheCategoryTextOrTheDefault() {
        Common.categoryName = "History";
        CategoryLesson lesson = Robolectric.buildActivity(CategoryLesson.class).setup().get();
        // The first lesson gets 3000 ms of idle time before its text is read; the second is read
        // right after setup.
        idleFor(3000);
        assertEquals(string(R.string.history_lesson),
                ((TextView) lesson.findViewById(R.id.category_description)).getText().toString());

        // A category with no lesson text of its own falls back to no_description.
        Common.categoryName = "Astronomy";
        lesson = Robolectric.buildActivity(CategoryLesson.class).setup().get();
        assertEquals(string(R.string.no_description),
                ((TextView) lesson.findViewById(R.id.category_description)).getText().toString());
    }
}
