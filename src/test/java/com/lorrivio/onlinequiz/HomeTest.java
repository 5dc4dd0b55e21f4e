/*
 * Starts Home under Robolectric against the seeded database and checks the greeting, bottom
 * navigation, toolbar actions, logout, launch counters and the offline dialog. The counters live
 * in default preferences, are seeded before Home is built and move on each start. Delayed dialogs
 * need the clock advanced with idleFor. Launched screens are read through nextStarted and dialogs
 * are found by title.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.Ranking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTestBase {

    private Home startHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Idle so database callbacks have filled the lists and posted dialogs have appeared.
        idle();
        return home;
    }

    @Test
    public void homeGreetsAndNavigationSwitchesTheLists() {
        signedIn("ann");
        Home home = startHome();

        assertEquals("Hi, ann", home.getSupportActionBar().getTitle().toString());
        assertTrue(((RecyclerView) home.findViewById(R.id.listCategory)).getChildCount() > 0);
        // The first start moves the launch counter from 0 to 1 and stores false for the
        // first-start flag.
        assertEquals(1, prefs().getInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 0));
        assertFalse(prefs().getBoolean(SharedPrefUtils.PREFERENCES_FIRST_START, true));
        assertNotNull(dialog(R.string.new_announcement));

        // Each fragment is kept after it is shown, so later asserts can check that its adapter
        // stopped following the database after the switch away.
        CategoryFragment categories = (CategoryFragment) shown(home);
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.action_lessons);
        idle();
        LessonsFragment lessons = (LessonsFragment) shown(home);
        navigation.setSelectedItemId(R.id.action_ranking);
        idle();
        RankingFragment ranking = (RankingFragment) shown(home);
        // The action bar title changes to the ranking heading on that tab.
        assertEquals(string(R.string.world_s_top_200), home.getSupportActionBar().getTitle().toString());
        navigation.setSelectedItemId(R.id.action_category);
        idle();
        assertTrue(shown(home) instanceof CategoryFragment);

        // The lists left behind no longer follow the database.
        int categoryRows = categories.adapter.getItemCount(), lessonRows = lessons.adapter.getItemCount();
        // Removing a category and adding a ranking after the switches must leave the old lists'
        // counts unchanged. The ranking adapter stays at 0 items even with bob's record added.
        write("Category/6", null);
        write("Ranking/bob", new Ranking("bob", 10));
        assertEquals(categoryRows, categories.adapter.getItemCount());
        assertEquals(lessonRows, lessons.adapter.getItemCount());
        assertEquals(0, ranking.adapter.getItemCount());
    }

    private static Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void toolbarMenuSharesRatesOffersPremiumAndOpensAchievements() {
        Home home = startHome();

        shadowOf(home).clickMenuItem(R.id.action_share);
        // Share opens a chooser that wraps a send intent whose text is the store share link.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Common.GOOGLE_STORE_SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(home).clickMenuItem(R.id.action_rate);
        assertEquals(Common.GOOGLE_STORE_URL, nextStarted().getDataString());

        shadowOf(home).clickMenuItem(R.id.action_premium);
        // Premium shows the offer dialog, and its OK frame opens the premium store page.
        dialog(R.string.premiumSuggestTitle).findViewById(R.id.frmOk).performClick();
        assertEquals(Common.GOOGLE_STORE_PREMIUM_URL, nextStarted().getDataString());

        shadowOf(home).clickMenuItem(R.id.action_achievement);
        // Idling lets the achievements request finish before its intent is checked.
        idle();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, nextStarted().getAction());
    }

    @Test
    public void logoutGoesBackToTheSignInScreen() {
        signedIn("ann");
        Home home = startHome();

        shadowOf(home).clickMenuItem(R.id.action_logout);

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout stores an empty name instead of removing it, so the null default is not returned.
        assertEquals("", prefs().getString(SharedPrefUtils.PREFERENCES_USERNAME, null));
        // Home stored the first-start flag as false, so the form appearing here, without
        // finishing, means logout reset that flag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.edtUserName).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchCountersShowRateOnFifthPremiumOnSeventhAndUnlockOnTwentieth() {
        // Seeded so that the first start stays short of every trigger and the second start reaches
        // all three. The launch counter goes from 3 to 4, then to 5.
        prefs().edit().putInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 3)
                .putInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_PREMIUM_DIALOG, 6)
                .putInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_ACHIEVEMENT, 19).commit();
        startHome();
        // idleFor runs tasks due within 2 seconds before the dialogs are looked for.
        idleFor(2000);
        assertNull(dialog(R.string.rateTitle));
        assertNull(dialog(R.string.premiumSuggestTitle));
        // An unlock is detected by a log message with exactly this text.
        String unlock = "unlock " + string(R.string.achievement_quiz_regular);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(unlock)));

        startHome();
        idleFor(2000);
        assertNotNull(dialog(R.string.rateTitle));
        assertNotNull(dialog(R.string.premiumSuggestTitle));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(unlock)));
    }

    @Test
    public void rateDialogNoResetsTheCounter() {
        prefs().edit().putInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 4).commit();
        startHome();
        // The count is 5 right after the start, and the rate dialog is shown on that start.
        assertEquals(5, prefs().getInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 0));

        dialog(R.string.rateTitle).findViewById(R.id.frmNo).performClick();

        // The -1 default tells a reset to 0 apart from a missing key.
        assertEquals(0, prefs().getInt(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, -1));
    }

    @Test
    public void offlineShowsTheInternetDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        startHome();

        Dialog offline = dialog(R.string.need_internet_txt);
        // The dialog's OK frame opens the Wi-Fi settings screen.
        offline.findViewById(R.id.frmOk).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }
}
