/*
 * Main screen after login. It plays looping background music, hosts the category, lessons and
 * ranking fragments switched by the bottom navigation, and drives the action bar menu (share,
 * rate, logout, premium, achievements). Launch counters kept in SharedPrefUtils decide when the
 * rate dialog, premium dialog and achievement unlock fire. Two asynchronous callbacks share the
 * categoryID field: the one-time announcement read from Firebase and the rewarded ad load.
 * Background music is paused and resumed through onPause and onResume and released in onDestroy.
 */
package com.lorrivio.onlinequiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.games.PlayGames;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorrivio.onlinequiz.analytics.FirebaseEventsAnalytics;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.common.Utils;
import com.lorrivio.onlinequiz.model.Message;

import java.util.Objects;

public class Home extends AppCompatActivity {

    /**
     * Created at the end of onCreate and read by the menu item handlers, which only run after the
     * menu exists.
     */
    FirebaseEventsAnalytics firebaseEventsAnalytics;
    Menu menu;
    ActionBar actionBar;
    String username;
    SoundPool soundPool;
    int clickSound;
    BottomNavigationView bottomNavigationView;
    MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume. It starts at
     * 0, so the first resume seeks to the start.
     */
    int mediaLength;
    private RewardedAd rewardedAd;
    /**
     * Registered in onCreate because the activity result API needs registration before the
     * activity is started. It is used by the achievements menu item.
     */
    ActivityResultLauncher<Intent> playGamesActivityLauncher;
    /**
     * Time in ms of the last back press that showed the exit toast. Starting at 0 means the first
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    private Toast toast;
    /**
     * Category id from the launch extras, or 0 when there are none. The announcement dialog needs
     * it to be 0. The rewarded ad is shown on load for listed ids, and the id is then reset to 0.
     */
    int categoryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must run first. It initialises SharedPrefUtils, which the three launch counters below
        // read and write, and it sets categoryID before the ad and announcement callbacks read it.
        getSharedPreferences();
        initRateApp();
        initPremiumAppDialog();
        checkAchievementLaunchTimes();
        initRewardAd();
        setupMediaPlayer();
        checkDatabaseMessage();
        startPlayGamesActivityForResult();

        //Set toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // actionBar must be assigned before setActionBarTitle, which does nothing while it is
        // null. An empty stored username leaves only the greeting text.
        actionBar = getSupportActionBar();
        setActionBarTitle(getString(R.string.hi) + username);

        setupBottomNavigation();
        // Shows the category list at start. The bottom navigation only replaces fragments after a
        // selection.
        setDefaultFragment();

        //Begin Firebase Analytics Initialization
        firebaseEventsAnalytics = new FirebaseEventsAnalytics(FirebaseAnalytics.getInstance(this));
    }

    private void getSharedPreferences() {
        SharedPrefUtils.init(getBaseContext());
        username = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryID = bundle.getInt(Common.BUNDLE_CATEGORY_ID);
        }

        // Cleared on every start of this screen and set back to true by logoutUser.
        SharedPrefUtils.putBoolean(SharedPrefUtils.PREFERENCES_FIRST_START, false);
    }

    private void checkDatabaseMessage() {
        //Show DB message
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference dbMessage = database.getReference(Common.DATABASE_MESSAGE);
        // Read once rather than listened to, so later changes to the message node don't reopen the
        // dialog during this session.
        dbMessage.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    Message message = snapshot.getValue(Message.class);
                    if (message != null) {
                        if (!message.getText().isEmpty()) {
                            // Skipped while a category id from the extras is still set, i.e. not
                            // yet reset by the rewarded ad callback.
                            if (categoryID == 0) {
                                Utils.showAnnouncementDialog(Home.this, message.getText());
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void setupMediaPlayer() {
        // One stream is enough because only the short click sound plays through the pool. The id
        // returned by load is passed to play on each navigation tap.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(this, R.raw.click_sound, 1);
        mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
        try {
            // Looping keeps the track playing past its end until onPause pauses it.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("MEDIA_PLAYER", Objects.requireNonNull(e.getMessage()));
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            soundPool.play(clickSound, 1.0F, 1.0F, 1, 0, 1.0F);
            Fragment selectedFragment;
            // Unknown item ids fall back to the category list, so every selection replaces the
            // frame with some fragment. Returning true marks the tapped item as selected.
            if (item.getItemId() == R.id.action_category) {
                selectedFragment = CategoryFragment.newInstance();
            } else if (item.getItemId() == R.id.action_lessons) {
                selectedFragment = LessonsFragment.newInstance();
            } else if (item.getItemId() == R.id.action_ranking) {
                selectedFragment = RankingFragment.newInstance();
            } else {
                selectedFragment = CategoryFragment.newInstance();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, selectedFragment);
            transaction.commit();
            return true;
        });
    }

    /**
     * The counter defaults to 0 and is read before being incremented, so the first launch reads 0
     * and the fifth reads 4. Counting stops at 7, so the value stays 7 and the rate dialog does
     * not show again.
     */
    public void initRateApp() {
        //Start rate times system
        int launch_times = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 0);

        //Show rate dialog on the 5th launch
        if (launch_times == 4)
            Utils.showRateDialog(Home.this);


        //Count launches up to 7
        if (launch_times < 7) {
            launch_times++;
            SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, launch_times);
        }
        //End rate times system
    }

    /**
     * The counter defaults to 1 and grows by one on every launch with no cap. The dialog shows
     * when Utils.isDivisibleBy7 accepts the value read, which happens before the increment.
     */
    public void initPremiumAppDialog() {
        int launch_times = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_PREMIUM_DIALOG, 1);

        //Show premium dialog every 7th launch
        if (Utils.isDivisibleBy7(launch_times)) {
            Utils.showPremiumDialog(Home.this);
        }

        SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_PREMIUM_DIALOG, launch_times + 1);
    }

    private void checkAchievementLaunchTimes() {
        // The counter defaults to 1, so the 20th launch reads 20 and unlocks the achievement 1.5 s
        // later. The count stops at 24, so the value 20 is read on one launch only.
        int launch_times = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_ACHIEVEMENT, 1);
        if (launch_times == 20) {
            Handler handler = new Handler();
            // Handler() binds to the looper of the calling thread, here the main thread running
            // onCreate.
            handler.postDelayed(() -> PlayGames.getAchievementsClient(Home.this)
                    .unlock(getString(R.string.achievement_quiz_regular)), 1_500);
        }

        if (launch_times < 24)
            SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES_ACHIEVEMENT, launch_times + 1);

    }

    private void initRewardAd() {
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropped after dismissal because a rewarded ad object is shown once. No new load
                // is started in this activity.
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
        };

        RewardedAd.load(this, Common.REWARD_AD_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                        // Shown right after loading only for these category ids, and categoryID is
                        // then reset to 0 so it is not shown again for the same launch extras.
                        if (categoryID == 1 || categoryID == 3 || categoryID == 5 || categoryID == 7
                                || categoryID == 9 || categoryID == 11 || categoryID == 12
                                || categoryID == 13 || categoryID == 14 || categoryID == 16
                                || categoryID == 17 || categoryID == 18 || categoryID == 19
                        ) {
                            if (rewardedAd != null) {
                                // The reward callback is empty, so showing the ad grants nothing
                                // in this code.
                                rewardedAd.show(Home.this,
                                        rewardItem -> {
                                        });

                                categoryID = 0;
                            }
                        }
                    }
                });
    }

    public void setActionBarTitle(String title) {
        if (actionBar != null) {
            // The gradient background is reapplied with every title change.
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ab_gradient));
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs an analytics event before acting and returns true to consume the click.
        // Other ids go to the superclass.
        if (item.getItemId() == R.id.action_share) {
            firebaseEventsAnalytics.sendShareEventData();
            openShareOption();
            return true;
        }
        if (item.getItemId() == R.id.action_rate) {
            firebaseEventsAnalytics.sendRateEventData();
            openRateOption();
            return true;
        }
        if (item.getItemId() == R.id.action_logout) {
            firebaseEventsAnalytics.sendLogoutEventData();
            logoutUser();
            return true;
        }
        if (item.getItemId() == R.id.action_premium) {
            firebaseEventsAnalytics.sendPremiumEventData();
            Utils.showPremiumDialog(this);
            return true;
        }
        if (item.getItemId() == R.id.action_achievement) {
            firebaseEventsAnalytics.sendAchievementEventData();
            // The achievements intent is fetched asynchronously and launched through the launcher
            // registered in onCreate. If no activity can handle it, the error is only logged.
            PlayGames.getAchievementsClient(Home.this)
                    .getAchievementsIntent()
                    .addOnSuccessListener(intent -> {
                        try {
                            playGamesActivityLauncher.launch(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(Home.class.getName(), Objects.requireNonNull(e.getMessage()));
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openShareOption() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the store link as plain text through a chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Common.GOOGLE_STORE_SHARE_URL);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_link_using)));
    }

    private void openRateOption() {
        try {
            // If no app can open the store link, a toast is shown instead.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(Common.GOOGLE_STORE_URL)
            ));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.google_play_store_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blanks the stored credentials and sets the first-start flag back to true. It then opens
     * MainActivity and finishes this one, so back does not return here.
     */
    private void logoutUser() {
        SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_USERNAME, "");
        SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_PASSWORD, "");
        SharedPrefUtils.putBoolean(SharedPrefUtils.PREFERENCES_FIRST_START, true);

        Intent intent = new Intent(Home.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startPlayGamesActivityForResult() {
        playGamesActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful result is logged; other result codes are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.i(Home.class.getName(),
                                getString(R.string.achievement_screen_opened));
                    }
                });
    }

    private void setDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, CategoryFragment.newInstance());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 4000 ms. A press at 10000 ms shows the toast. A press at
        // 12000 then exits, because 10000 is not below 8000. A press at 15000 instead shows the
        // toast again. Each toast is cancelled after 1 s.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            toast = Toast.makeText(getApplicationContext(), R.string.press_back_again_to_close, Toast.LENGTH_SHORT);
            toast.show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> toast.cancel(), 1_000);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            super.onBackPressed();
            // finishAffinity also closes the activities below this one in the task.
            finishAffinity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Change notification bar color
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Resources resources = getResources();
        // The status bar is recoloured on every resume.
        window.setStatusBarColor(resources.getColor(R.color.color1));

        // Continues the music from the position saved in onPause.
        mediaPlayer.seekTo(mediaLength);
        mediaPlayer.start();
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // The position is stored after pausing so onResume continues from it.
            mediaLength = mediaPlayer.getCurrentPosition();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Both players are released with the activity.
        soundPool.release();
        super.onDestroy();
    }
}
