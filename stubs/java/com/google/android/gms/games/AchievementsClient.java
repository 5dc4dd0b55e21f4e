// Stand-in for the Play Games achievements client (sign-in/achievement service, not rebuilt here):
// unlock only logs the achievement id; the achievements screen intent is one nothing here answers.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String achievementId) {
        Log.i("PlayGames", "unlock " + achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
