/*
 * Plays quiz rounds end to end. play() builds Start for category 1 so that it fills
 * Common.questionList, then builds Playing and waits 2600 ms for the first question. answer()
 * finds a right or a wrong button by matching the shown question against that list. The tests
 * cover a right answer followed by a timeout, and a wrong answer costing one heart. They also
 * cover losing all three hearts with and without a rewarded ad; RewardedAd.available and
 * RewardedAd.watchedToEnd decide which case happens.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PlayingTest extends AppTestBase {

    /** Loads category 1 through Start, as the app does, and plays until the first question shows. */
    private Playing play() {
        // Start reads Common.categoryId during setup, so it must be set before Start is built;
        // Playing then uses the list Start filled.
        Common.categoryId = "1";
        Robolectric.buildActivity(Start.class).setup();
        idle();
        Playing playing = Robolectric.buildActivity(Playing.class).setup().get();
        idleFor(2600);
        return playing;
    }

    private static Button answer(Playing playing, boolean right) {
        String question = ((TextView) playing.findViewById(R.id.question_text)).getText().toString();
        String correct = null;
        // If no question text matches, correct stays null and no button equals it. answer(playing,
        // true) then throws AssertionError, while answer(playing, false) returns button A.
        for (Question q : Common.questionList)
            if (q.getQuestion().equals(question))
                correct = q.getCorrectAnswer();
        for (int id : new int[]{R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD}) {
            Button button = playing.findViewById(id);
            // Buttons are tried in A to D order, so a wrong answer is the first wrong button in
            // that order.
            if (button.getText().toString().equals(correct) == right)
                return button;
        }
        throw new AssertionError();
    }

    private static String counter(Playing playing) {
        return text(playing.getWindow().getDecorView(), R.id.txtTotalQuestion);
    }

    @Test
    public void rightAnswerAddsTenAndRunningOutOfTimeEndsOnDone() {
        Playing playing = play();
        // The counter reads current / total: question 1 of 10 at the start.
        assertEquals("1 / 10", counter(playing));

        answer(playing, true).performClick();
        // After a right answer, 1100 ms is enough for question 2 to show.
        idleFor(1100);
        assertEquals("2 / 10", counter(playing));

        // 13000 ms without an answer runs the timer out on question 2. Done receives 10, the ten
        // points of the one right answer.
        idleFor(13000);
        Intent done = nextStarted();
        assertEquals(Done.class.getName(), done.getComponent().getClassName());
        assertEquals(10, done.getIntExtra(SharedPrefUtils.PREFERENCES_SCORE, -1));
        Done shown = Robolectric.buildActivity(Done.class, done).setup().get();
        assertEquals(string(R.string.out_of_time), text(shown.getWindow().getDecorView(), R.id.txtFinish));
    }

    @Test
    public void wrongAnswerTakesALife() {
        Playing playing = play();

        answer(playing, false).performClick();
        // After 600 ms heart3 is hidden while heart2 still shows, so hearts go from the third
        // downward. The next question appears only after another 2000 ms.
        idleFor(600);
        assertEquals(View.INVISIBLE, playing.findViewById(R.id.heart3).getVisibility());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.heart2).getVisibility());
        idleFor(2000);
        assertEquals("2 / 10", counter(playing));
    }

    private static void loseAllLivesAndTakeTheAd(Playing playing) {
        // Each wrong answer gets 2600 ms to reach the next question. Three of them use up all
        // hearts, and frmOk in the dialog that follows accepts the ad.
        for (int i = 0; i < 3; i++) {
            answer(playing, false).performClick();
            idleFor(2600);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.frmOk).performClick();
        idleFor(600);
    }

    @Test
    public void thirdWrongAnswerOffersExtraLivesWhenAnAdHasLoaded() {
        Playing playing = play();
        loseAllLivesAndTakeTheAd(playing);

        for (int heart : new int[]{R.id.heart1, R.id.heart2, R.id.heart3}) {
            assertEquals(View.VISIBLE, playing.findViewById(heart).getVisibility());
            // Revival must restore both visibility and full alpha on all three hearts.
            assertEquals(1f, playing.findViewById(heart).getAlpha(), 0f);
        }
        // No Done screen is started, so the game goes on after the revival.
        assertNull(nextStarted());

        // The next ad is closed before its end: no revival, the game ends.
        RewardedAd.watchedToEnd = false;
        // With watchedToEnd false, show() skips the reward and only the dismissal reaches the
        // game, so losing all hearts again ends it.
        loseAllLivesAndTakeTheAd(playing);
        Intent done = nextStarted();
        assertEquals(Done.class.getName(), done.getComponent().getClassName());
        assertEquals(string(R.string.out_of_lives), done.getStringExtra(SharedPrefUtils.PREFERENCES_FINISH));
    }

    @Test
    public void thirdWrongAnswerEndsTheGameWithoutAnAd() {
        // With no ad loaded, the third lost heart goes straight to Done, and no dialog is shown at
        // all.
        RewardedAd.available = false;
        Playing playing = play();
        for (int i = 0; i < 3; i++) {
            answer(playing, false).performClick();
            idleFor(2600);
        }

        Intent done = nextStarted();
        assertEquals(Done.class.getName(), done.getComponent().getClassName());
        assertEquals(string(R.string.out_of_lives), done.getStringExtra(SharedPrefUtils.PREFERENCES_FINISH));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
