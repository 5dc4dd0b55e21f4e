/*
 * Tests Start, the screen shown before a game. In the first test ann has a stored score in
 * category 1. Setup loads that category's questions into Common.questionList, shows how many a
 * game uses and copies the stored best into preferences. It must also keep the play button on
 * screen. The second test checks that play refuses with a loading toast when only ten questions
 * remain.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.QuestionScore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void startCountsTheQuestionsReadsTheBestScoreAndPlays() {
        signedIn("ann");
        // The key ann_1 joins the user name and the category id; Start must copy its score of 70
        // into preferences.
        write("Question_Score/ann_1", new QuestionScore("ann_1", "ann", "70", "1", "General Knowledge"));
        Common.categoryId = "1";

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();

        assertEquals("10 Random questions", text(start.getWindow().getDecorView(), R.id.number_of_questions));
        // Eleven questions are loaded, while a game uses ten of them.
        assertEquals(11, Common.questionList.size());
        assertEquals("70", prefs().getString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, null));
        View play = start.findViewById(R.id.btnPlay);
        int[] at = new int[2];
        play.getLocationInWindow(at);
        assertTrue(play.getHeight() > 0);
        // The button's bottom edge must not pass the window's height, which keeps it fully on
        // screen.
        assertTrue(at[1] + play.getHeight() <= start.getWindow().getDecorView().getHeight());
        play.performClick();
        assertEquals(Playing.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playNeedsMoreThanTenQuestions() {
        // Clearing q01 leaves ten of the eleven questions, one short of the more than ten that
        // play needs.
        write("Questions/q01", null);
        Common.categoryId = "1";

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        start.findViewById(R.id.btnPlay).performClick();

        assertEquals(string(R.string.loading_questions_txt), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
