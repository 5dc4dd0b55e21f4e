// Stand-in for the Play Games entry point (sign-in/achievement service, not rebuilt here).
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
