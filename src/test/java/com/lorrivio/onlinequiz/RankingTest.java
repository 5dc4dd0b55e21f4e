/*
 * Tests the ranking tab of Home and the ScoreDetail screen. ranking() builds Home and switches its
 * bottom navigation to ranking. finishGame() plays a category the way the app does: it builds
 * Start so the stored best is read, then Done with a score extra so the result is stored. The
 * first test checks the order by score, the highlight on the user's own row and the clicks that
 * open ScoreDetail. The second checks that the total adds each category's best, and that the
 * detail list stops changing once its screen is destroyed.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.Ranking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RankingTest extends AppTestBase {

    private static Home ranking() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_ranking);
        idle();
        return home;
    }

    private static int cardColor(View row) {
        // The card background is a color state list; its default color is what an idle row shows.
        return ((CardView) row.findViewById(R.id.ranking_card)).getCardBackgroundColor().getDefaultColor();
    }

    /** Plays a game in a category as the app does: Start reads the stored best, Done stores the result. */
    private static void finishGame(String categoryId, String categoryName, int score) {
        Common.categoryId = categoryId;
        Common.categoryName = categoryName;
        Robolectric.buildActivity(Start.class).setup();
        idle();
        Intent result = new Intent(RuntimeEnvironment.getApplication(), Done.class)
                .putExtra(SharedPrefUtils.PREFERENCES_SCORE, score);
        Robolectric.buildActivity(Done.class, result).setup();
        idle();
    }

    @Test
    public void rankingShowsOwnTotalAndRowsByScoreWithOwnRowHighlighted() {
        signedIn("ann");
        // Three users with distinct totals fix the expected order.
        write("Ranking/ann", new Ranking("ann", 300));
        write("Ranking/bob", new Ranking("bob", 500));
        write("Ranking/cat", new Ranking("cat", 100));
        Home home = ranking();

        View own = home.findViewById(R.id.user_card);
        assertEquals("ann", text(own, R.id.txt_name));
        assertEquals("300", text(own, R.id.txt_score));

        RecyclerView list = home.findViewById(R.id.rankingList);
        View bob = row(list, R.id.txt_name, "bob");
        View ann = row(list, R.id.txt_name, "ann");
        View cat = row(list, R.id.txt_name, "cat");
        // Rows are compared by their top edge, highest score first: bob 500, then ann 300, then
        // cat 100.
        assertTrue(bob.getTop() < ann.getTop() && ann.getTop() < cat.getTop());
        assertEquals("500", text(bob, R.id.txt_score));
        // Only the signed-in user's row uses buttonNormal; other rows stay white.
        assertEquals(ContextCompat.getColor(home, R.color.buttonNormal), cardColor(ann));
        assertEquals(Color.WHITE, cardColor(bob));

        bob.performClick();
        Intent detail = nextStarted();
        assertEquals(ScoreDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("bob", detail.getStringExtra(Common.DATABASE_USER_ID));
        // Clicking a row also sets the clicked preference, besides starting ScoreDetail with that
        // user's id.
        assertTrue(prefs().getBoolean(SharedPrefUtils.PREFERENCES_CLICKED, false));

        own.performClick();
        assertEquals("ann", nextStarted().getStringExtra(Common.DATABASE_USER_ID));
    }

    @Test
    public void scoreDetailListsTheBestScoreOfEachCategoryPlayed() {
        signedIn("ann");
        // Results are 120 in General Knowledge, 90 in Sports, then 40 in General Knowledge again.
        // Only the best per category counts, so the total is 120 + 90 = 210, not 250.
        finishGame("1", "General Knowledge", 120);
        finishGame("5", "Sports", 90);
        finishGame("1", "General Knowledge", 40);

        Home home = ranking();
        RecyclerView list = home.findViewById(R.id.rankingList);
        View ann = row(list, R.id.txt_name, "ann");
        assertEquals("210", text(ann, R.id.txt_score));
        ann.performClick();

        ActivityController<ScoreDetail> shown = Robolectric.buildActivity(ScoreDetail.class, nextStarted()).setup();
        ScoreDetail detail = shown.get();
        idle();
        RecyclerView scores = detail.findViewById(R.id.scoreList);
        // There is one row per category played, and General Knowledge keeps 120 over the later 40.
        assertEquals(2, scores.getAdapter().getItemCount());
        assertEquals("120", text(row(scores, R.id.txt_name, "General Knowledge"), R.id.txt_score));
        assertEquals("90", text(row(scores, R.id.txt_name, "Sports"), R.id.txt_score));

        // After the detail screen is destroyed, a new Logos result must not reach its list, which
        // stays at two rows.
        shown.pause().stop().destroy();
        finishGame("2", "Logos", 30);
        assertEquals(2, scores.getAdapter().getItemCount());
    }
}
