/*
 * Turns app actions into Firebase Analytics events through the FirebaseAnalytics instance given to
 * the constructor. Each send method builds a one-entry Bundle and makes one logEvent call, using
 * event names and keys from the EVENT_ constants in Common. Two methods build the event name by
 * appending their argument to a fixed prefix, so each category or lesson logs under its own event
 * name. The others log under a fixed name.
 */
package com.lorrivio.onlinequiz.analytics;

import static com.lorrivio.onlinequiz.common.Common.EVENT_ACHIEVEMENT;
import static com.lorrivio.onlinequiz.common.Common.EVENT_CATEGORY_SCORE;
import static com.lorrivio.onlinequiz.common.Common.EVENT_GUEST;
import static com.lorrivio.onlinequiz.common.Common.EVENT_LESSON;
import static com.lorrivio.onlinequiz.common.Common.EVENT_LESSON_OPENED;
import static com.lorrivio.onlinequiz.common.Common.EVENT_LEVEL_FINISHED;
import static com.lorrivio.onlinequiz.common.Common.EVENT_LEVEL_STARTED;
import static com.lorrivio.onlinequiz.common.Common.EVENT_LOGOUT;
import static com.lorrivio.onlinequiz.common.Common.EVENT_PREMIUM;
import static com.lorrivio.onlinequiz.common.Common.EVENT_RATE;
import static com.lorrivio.onlinequiz.common.Common.EVENT_SHARE;
import static com.lorrivio.onlinequiz.common.Common.EVENT_SIGN_IN_GUEST;
import static com.lorrivio.onlinequiz.common.Common.EVENT_SIGN_IN_PLAY_GAMES;
import static com.lorrivio.onlinequiz.common.Common.EVENT_SIGN_IN_USERNAME;
import static com.lorrivio.onlinequiz.common.Common.EVENT_USERNAME;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventsAnalytics {
    /**
     * Every send method logs through this field and none checks it, so a null passed to the
     * constructor makes each send call throw NullPointerException.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseEventsAnalytics(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    /**
     * The category goes both into the event name and into the parameter. For example, "History"
     * logs the event "level_startedHistory" with "History" under the key "level_started".
     */
    public void sendLevelStartedEventData(String category) {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_LEVEL_STARTED, category);
        mFirebaseAnalytics.logEvent(EVENT_LEVEL_STARTED + category, bundle);
    }

    /**
     * Unlike the start event, the name is always "level_finished", and only the score string
     * varies, under the key "category_score".
     */
    public void sendLevelFinishedEventData(String categoryScore) {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_CATEGORY_SCORE, categoryScore);
        mFirebaseAnalytics.logEvent(EVENT_LEVEL_FINISHED, bundle);
    }

    public void sendSignInUsernameEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_SIGN_IN_USERNAME, EVENT_USERNAME);
        mFirebaseAnalytics.logEvent(EVENT_SIGN_IN_USERNAME, bundle);
    }

    public void sendSignInGuestEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_SIGN_IN_GUEST, EVENT_GUEST);
        mFirebaseAnalytics.logEvent(EVENT_SIGN_IN_GUEST, bundle);
    }

    /**
     * This stores the same value, "username", as sendSignInUsernameEventData, so the two events
     * differ only in their event name and key.
     */
    public void sendSignInPlayGamesEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_SIGN_IN_PLAY_GAMES, EVENT_USERNAME);
        mFirebaseAnalytics.logEvent(EVENT_SIGN_IN_PLAY_GAMES, bundle);
    }

    /**
     * Logout, premium, share, rate and achievement each use one constant as event name, key and
     * value, so the event carries no data beyond its name.
     */
    public void sendLogoutEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_LOGOUT, EVENT_LOGOUT);
        mFirebaseAnalytics.logEvent(EVENT_LOGOUT, bundle);
    }

    public void sendPremiumEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_PREMIUM, EVENT_PREMIUM);
        mFirebaseAnalytics.logEvent(EVENT_PREMIUM, bundle);
    }

    public void sendShareEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_SHARE, EVENT_SHARE);
        mFirebaseAnalytics.logEvent(EVENT_SHARE, bundle);
    }

    public void sendRateEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_RATE, EVENT_RATE);
        mFirebaseAnalytics.logEvent(EVENT_RATE, bundle);
    }

    public void sendAchievementEventData() {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_ACHIEVEMENT, EVENT_ACHIEVEMENT);
        mFirebaseAnalytics.logEvent(EVENT_ACHIEVEMENT, bundle);
    }

    /**
     * The lesson id appears only in the event name; the parameter is always the fixed
     * "lesson_opened". For example, lessonId "5" logs the event "action_lesson5".
     */
    public void sendLessonOpenedEventData(String lessonId) {
        Bundle bundle = new Bundle();

        bundle.putString(EVENT_LESSON_OPENED, EVENT_LESSON_OPENED);
        mFirebaseAnalytics.logEvent(EVENT_LESSON + lessonId, bundle);
    }
}
