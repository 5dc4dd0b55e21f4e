/*
 * Builds the result screen Done from an intent carrying score, total, correct count and finish
 * text, for user ann in category 1. It checks the text shown and what Done writes: the category
 * best under Question_Score/ann_1 and the total under Ranking/ann. The cases compare the score
 * with a stored best, try a zero result, double the score through the rewarded ad and follow the
 * two buttons.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.QuestionScore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DoneTest extends AppTestBase {

    @Before
    public void inCategoryOne() {
        signedIn("ann");
        Common.categoryId = "1";
        Common.categoryName = "General Knowledge";
    }

    /**
     * Only the score varies. Total 10 and correct 6 are fixed, which gives the "Passed : 6 / 10"
     * text.
     */
    private static Done done(int score) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Done.class)
                .putExtra(SharedPrefUtils.PREFERENCES_SCORE, score)
                .putExtra(SharedPrefUtils.PREFERENCES_TOTAL, 10)
                .putExtra(SharedPrefUtils.PREFERENCES_CORRECT, 6)
                .putExtra(SharedPrefUtils.PREFERENCES_FINISH, string(R.string.level_finish));
        Done done = Robolectric.buildActivity(Done.class, intent).setup().get();
        // Idle so Done's database reads and writes have finished before the asserts read them
        // back.
        idle();
        return done;
    }

    private static String shown(Done done, int id) {
        return text(done.getWindow().getDecorView(), id);
    }

    @Test
    public void doneShowsTheResultAndStoresTheNewBestAndTotal() {
        Done done = done(120);

        assertEquals("Score : 120", shown(done, R.id.txtTotalScore));
        assertEquals("Passed : 6 / 10", shown(done, R.id.txtTotalQuestion));
        assertEquals(string(R.string.level_finish), shown(done, R.id.txtFinish));
        // Visible here, with no stored best. The next test shows it hidden when the stored best is
        // higher.
        assertEquals(View.VISIBLE, done.findViewById(R.id.txtAnswer).getVisibility());
        // The category score comes back as the String "120", while the Ranking total comes back as
        // a Long, following the model field types.
        assertEquals("120", read("Question_Score/ann_1/score"));
        assertEquals(120L, read("Ranking/ann/score"));
    }

    @Test
    public void lowerScoreKeepsTheStoredBest() {
        write("Question_Score/ann_1", new QuestionScore("ann_1", "ann", "200", "1", "General Knowledge"));
        // The best of 200 is seeded both in the database and in preferences, so either source Done
        // compares against holds it.
        prefs().edit().putString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, "200").commit();

        Done done = done(120);

        assertEquals(View.GONE, done.findViewById(R.id.txtAnswer).getVisibility());
        assertEquals("200", read("Question_Score/ann_1/score"));
        // With only this category played, the total equals its kept best, 200, not the new 120.
        assertEquals(200L, read("Ranking/ann/score"));
    }

    @Test
    public void totalOfZeroIsNotRanked() {
        done(0);

        assertEquals("0", read("Question_Score/ann_1/score"));
        // A score of 0 is still stored for the category, but a total of 0 writes no Ranking
        // record, so read returns null.
        assertNull(read("Ranking/ann"));
    }

    @Test
    public void watchVideoDoublesTheScore() {
        Done done = done(120);
        View watchVideo = done.findViewById(R.id.watchVideo);
        assertEquals(View.VISIBLE, watchVideo.getVisibility());

        // The base class's RewardedAd flags make the ad available and watched to the end, which
        // grants the reward.
        watchVideo.performClick();
        idle();

        // 120 doubled gives 240, and the category best and the total both follow the doubled
        // value.
        assertEquals("Score : 240", shown(done, R.id.txtTotalScore));
        assertEquals(string(R.string.double_points), shown(done, R.id.txtFinish));
        assertEquals("240", read("Question_Score/ann_1/score"));
        assertEquals(240L, read("Ranking/ann/score"));
    }

    @Test
    public void tryAgainGoesHomeAndOpenLessonOpensTheLesson() {
        Done done = done(50);

        done.findViewById(R.id.open_lesson).performClick();
        assertEquals(CategoryLesson.class.getName(), nextStarted().getComponent().getClassName());

        done.findViewById(R.id.btnTryAgain).performClick();
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The category goes back as an int extra, 1 from Common.categoryId "1". The default 0
        // would show that the extra was missing.
        assertEquals(1, home.getIntExtra(Common.BUNDLE_CATEGORY_ID, 0));
        assertTrue(done.isFinishing());
    }
}
