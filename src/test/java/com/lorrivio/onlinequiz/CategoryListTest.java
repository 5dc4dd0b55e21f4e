/*
 * Builds Home for a signed-in user against the seeded database and checks the three kinds of
 * category row. A Regular row is locked behind its remaining points, a Premium row opens the
 * premium offer, and open rows start Start with Common set. A second test moves the user's Ranking
 * total across History's 500-point threshold, building Home again after each write.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.model.Ranking;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryListTest extends AppTestBase {

    /**
     * Idling after setup lets the database callbacks fill the list before any row is looked up.
     */
    private RecyclerView categories() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home.findViewById(R.id.listCategory);
    }

    /**
     * Builds the expected text from the same format resource the app uses, so the test does not
     * depend on its wording.
     */
    private static String lockText(int points) {
        return String.format(string(R.string.remaining_points), points);
    }

    @Test
    public void lockedPremiumAndOpenCategories() {
        signedIn("ann");
        RecyclerView list = categories();

        View history = row(list, R.id.category_name, "History");
        assertEquals(View.VISIBLE, history.findViewById(R.id.locked_layout).getVisibility());
        // With no Ranking record the total counts as 0, so the remaining points equal History's
        // full 500.
        assertEquals(lockText(500), text(history, R.id.locked_text));
        history.performClick();
        // A locked Regular row starts no activity.
        assertNull(nextStarted());

        View marvel = row(list, R.id.category_name, "Marvel");
        assertEquals(string(R.string.unlock_premium), text(marvel, R.id.locked_text));
        marvel.performClick();
        assertNotNull(dialog(R.string.premiumSuggestTitle));

        View sports = row(list, R.id.category_name, "Sports");
        assertEquals(View.GONE, sports.findViewById(R.id.locked_layout).getVisibility());
        sports.performClick();
        assertEquals(Start.class.getName(), nextStarted().getComponent().getClassName());
        // The click has already stored the category's key in Common by the time Start's intent is
        // recorded.
        assertEquals("5", Common.categoryId);

        row(list, R.id.category_name, "General Knowledge").performClick();
        assertEquals(Start.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", Common.categoryId);
        assertEquals("General Knowledge", Common.categoryName);
    }

    @Test
    public void regularCategoryUnlocksAtExactlyItsPoints() {
        signedIn("ann");
        write("Ranking/ann", new Ranking("ann", 499));
        View history = row(categories(), R.id.category_name, "History");
        // A total of 499 against 500 points leaves 1, so the lock text shows the points minus the
        // total.
        assertEquals(lockText(1), text(history, R.id.locked_text));
        assertEquals(View.VISIBLE, history.findViewById(R.id.locked_layout).getVisibility());

        // A fresh Home is built after each write, so each check reads the new total.
        write("Ranking/ann", new Ranking("ann", 500));
        history = row(categories(), R.id.category_name, "History");
        // At exactly 500 the row opens, so a total equal to the points is enough to unlock.
        assertEquals(View.GONE, history.findViewById(R.id.locked_layout).getVisibility());
    }
}
