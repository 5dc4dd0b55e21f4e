/*
 * Shows the end-of-quiz result screen. It reads score, total and correct counts from the intent
 * extras, shows them, and picks a star animation and sound by score band. A trophy appears when
 * the score beats the best score kept in preferences. It then stores the best score for the user
 * and category in Firebase, totals all of that user's stored scores into a ranking entry, and
 * unlocks Play Games achievements from that total. A rewarded ad can double the score once, which
 * repeats the save. The calls in onCreate depend on their order, because each step uses fields
 * that earlier steps fill.
 */
package com.lorrivio.onlinequiz;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.games.PlayGames;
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
import com.lorrivio.onlinequiz.interfaces.RankingCallBack;
import com.lorrivio.onlinequiz.model.QuestionScore;
import com.lorrivio.onlinequiz.model.Ranking;

import java.util.Locale;

public class Done extends AppCompatActivity {
    TextView  txtResultScore, txtAnswer, txtResultQuestion, txtFinish;
    ProgressBar  progressBar;
    Animation animSlide, animSlideReverse;
    Button btnTryAgain, btnOpenLesson, btnPlayAd;

    /**
     * Best score as a string from preferences, default "0"; it is parsed with Integer.parseInt, so
     * it must hold digits. It is never reassigned after onCreate, so later comparisons still use
     * the best score as loaded.
     */
    String userScore = "", userName;
    LottieAnimationView animationViewStars, animationViewConfetti, animationViewTrophy;
    FirebaseDatabase database;
    DatabaseReference questionScore,rankingTbl;
    /**
     * Running total for the ranking query; it is reset at the start of each query.
     */
    int sum = 0;

    SoundPool soundPool;
    int clickSound;
    int doneSoundBad;
    int doneSoundGood;
    int doneSoundVeryGood;
    /**
     * Score from the extras; the reward callback doubles it.
     */
    int score;

    private AdView mAdView;
    private RewardedAd rewardedAd;
    /**
     * Once set, the ad button stays hidden even if another rewarded ad loads.
     */
    private boolean isRewarded = false;
    private FirebaseEventsAnalytics firebaseEventsAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        // The sound pool must exist before setupAnimations and the click listeners use it.
        initSound();
        initBannerAd();
        initRewardAd();
        // Runs before checkIsLogoCategory and updateScore, which read preferences through
        // SharedPrefUtils and parse userScore.
        getSharedPreferences();
        setupDatabase();
        checkIsLogoCategory();

        firebaseEventsAnalytics = new FirebaseEventsAnalytics(FirebaseAnalytics.getInstance(this));

        Bundle extra = getIntent().getExtras();
        if (extra != null){
            int totalQuestion, correctAnswers;
            // The score and the two counts default to 0 when the keys are missing.
            score = extra.getInt(SharedPrefUtils.PREFERENCES_SCORE);
            totalQuestion = extra.getInt(SharedPrefUtils.PREFERENCES_TOTAL);
            correctAnswers = extra.getInt(SharedPrefUtils.PREFERENCES_CORRECT);

            // setAnim must come before setViews, which starts these animations.
            setAnim();
            setViews();

            txtFinish.setText(extra.getString(SharedPrefUtils.PREFERENCES_FINISH));
            txtResultScore.setText(String.format(Locale.US, "Score : %d", score));
            txtResultQuestion.setText(String.format(Locale.US, "Passed : %d / %d", correctAnswers, totalQuestion));

            // Uses the animation views that setViews finds, so it must follow it.
            setupAnimations();

            progressBar.setMax(totalQuestion);
            progressBar.setProgress(correctAnswers);
            // Runs after the trophy check, so that check compares against the old best before it
            // is written.
            updateScore();
        }
    }

    private void getSharedPreferences() {
        // SharedPrefUtils must be initialised before any get or put in this class.
        SharedPrefUtils.init(getBaseContext());
        userScore = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, "0");
        userName = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
    }

    private void initSound(){
        // One stream, so only one sound plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(this, R.raw.click_sound, 1);
    }

    private void setupDatabase() {
        database = FirebaseDatabase.getInstance();
        questionScore = database.getReference(Common.DATABASE_QUESTION_SCORE_PATH);
        rankingTbl = database.getReference(Common.DATABASE_RANKING_PATH);
    }

    private void initBannerAd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setupAnimations() {

        // Bands by score, for example 150 falls in the second branch (three stars plus confetti),
        // and 40 or less, including 0, falls to the last branch with one star.
        if (score > 40 && score <= 100) {
            doneSoundBad = soundPool.load(this, R.raw.level_done_bad, 1);
            // Loading is asynchronous, so the sound is played from the load-complete listener
            // rather than right after load; each branch sets its own listener.
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundBad, 1, 1, 1, 0, 1.0f));
            animationViewConfetti.setVisibility(View.GONE);
            animationViewStars.setAnimation(R.raw.done_level_2_stars_anim);
            animationViewStars.playAnimation();
        } else if (score > 100 && score <= 200) {
            doneSoundGood = soundPool.load(this, R.raw.level_done_good, 1);
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundGood, 1, 1, 1, 0, 1.0f));
            animationViewConfetti.setVisibility(View.VISIBLE);
            animationViewStars.setAnimation(R.raw.done_level_3_stars_anim);
            animationViewStars.playAnimation();
        } else if (score > 200 && score <= 300) {
            doneSoundGood = soundPool.load(this, R.raw.level_done_good, 1);
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundGood, 1, 1, 1, 0, 1.0f));
            animationViewConfetti.setVisibility(View.VISIBLE);
            animationViewStars.setAnimation(R.raw.done_level_4_stars_anim);
            animationViewStars.playAnimation();
        } else if (score > 300) {
            doneSoundVeryGood = soundPool.load(this, R.raw.level_done_great, 1);
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundVeryGood, 1, 1, 1, 0, 1.0f));
            animationViewConfetti.setVisibility(View.VISIBLE);
            animationViewStars.setAnimation(R.raw.done_level_5_stars_anim);
            animationViewStars.playAnimation();
        } else {
            doneSoundBad = soundPool.load(this, R.raw.level_done_bad, 1);
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundBad, 1, 1, 1, 0, 1.0f));
            animationViewConfetti.setVisibility(View.GONE);
            animationViewStars.setAnimation(R.raw.done_level_1_star_anim);
            animationViewStars.playAnimation();
        }

        // A new best, for example a stored "120" and a score of 150, swaps the stars for the
        // trophy and shows the answer text.
        if (score > Integer.parseInt(userScore)) {
            doneSoundVeryGood = soundPool.load(this, R.raw.level_done_great, 1);
            soundPool.setOnLoadCompleteListener((soundPool1, i, i1) -> soundPool1.play(doneSoundVeryGood, 1, 1, 1, 0, 1.0f));
            animationViewStars.setVisibility(View.GONE);
            animationViewConfetti.setVisibility(View.VISIBLE);
            animationViewTrophy.setVisibility(View.VISIBLE);
            animationViewTrophy.playAnimation();
            txtAnswer.setVisibility(View.VISIBLE);
        } else {
            animationViewStars.setVisibility(View.VISIBLE);
            animationViewTrophy.setVisibility(View.GONE);
            txtAnswer.setVisibility(View.GONE);
        }

        // A score of 500 or more unlocks the perfect-score achievement after a 1.5 second delay.
        if (score >= 500) {
            Handler handler = new Handler();
            handler.postDelayed(() ->
                            PlayGames.getAchievementsClient(Done.this)
                                    .unlock(getString(R.string.achievement_perfect_score))
                    , 1500);
        }
    }

    private void setViews() {
        txtResultScore = findViewById(R.id.txtTotalScore);
        txtResultQuestion = findViewById(R.id.txtTotalQuestion);
        txtAnswer = findViewById(R.id.txtAnswer);
        txtFinish = findViewById(R.id.txtFinish);

        progressBar = findViewById(R.id.doneProgressBar);
        btnPlayAd = findViewById(R.id.watchVideo);
        btnTryAgain=findViewById(R.id.btnTryAgain);
        btnOpenLesson =findViewById(R.id.open_lesson);

        // This animation has a 500 ms start offset from setAnim, so the score slides in after the
        // buttons start.
        txtResultScore.startAnimation(animSlideReverse);

        animationViewStars = findViewById(R.id.animationStars);
        animationViewConfetti = findViewById(R.id.animationConfetti);
        animationViewTrophy = findViewById(R.id.animationTrophy);

        btnTryAgain.startAnimation(animSlide);
        btnOpenLesson.startAnimation(animSlide);

        // Plays the click sound, then returns to Home.
        btnTryAgain.setOnClickListener(v -> {
            soundPool.play(clickSound, 1, 1, 1, 0, 1.0f);
            openHomeActivity();
        });

        btnOpenLesson.setOnClickListener(v -> {
            soundPool.play(clickSound, 1, 1, 1, 0, 1.0f);
            openCategoryLessonActivity();
        });
    }

    private void openHomeActivity() {
        Intent intent1 = new Intent(Done.this, Home.class);
        Bundle bundle = new Bundle();
        // The category id is kept as a string and must be numeric when present, or parseInt
        // throws. An empty or null id starts Home without extras.
        if (Common.categoryId != null && !Common.categoryId.isEmpty()) {
            bundle.putInt(Common.BUNDLE_CATEGORY_ID, Integer.parseInt(Common.categoryId));
            intent1.putExtras(bundle);
        }
        startActivity(intent1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish removes the result screen, unlike the lesson button, where Back returns here.
        finish();
    }

    private void openCategoryLessonActivity() {
        startActivity(new Intent(Done.this, CategoryLesson.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Logs the lesson-open event with the current category id after starting the lesson
        // screen.
        firebaseEventsAnalytics.sendLessonOpenedEventData(Common.categoryId);
    }

    private void checkIsLogoCategory() {
        if (Common.categoryId != null) {
            int categoryNumber = Integer.parseInt(Common.categoryId);
            // category 2 is the logo category
            if (categoryNumber == 2) {
                // The counter defaults to 1. With a stored 9 there is no unlock and 10 is stored;
                // the next visit reads 10, schedules the unlock and stores 11. Counting stops at
                // 14, so the value 10 is seen only once.
                int openedLogoCategoryTimes = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_LOGO_CATEGORY_LAUNCH_TIMES, 1 );
                if (openedLogoCategoryTimes == 10) {
                    Handler handler = new Handler();
                    handler.postDelayed(() ->
                                    PlayGames.getAchievementsClient(Done.this)
                                            .unlock(getString(R.string.achievement_logo_enthusiast))
                            , 1000);
                }
                if (openedLogoCategoryTimes < 14) {
                    openedLogoCategoryTimes++;
                    SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LOGO_CATEGORY_LAUNCH_TIMES, openedLogoCategoryTimes);
                }
            }
        }
    }

    private void setAnim(){
        animSlide = AnimationUtils.loadAnimation(this, R.anim.slide);
        animSlideReverse = AnimationUtils.loadAnimation(this, R.anim.slide_reverse);
        // Delays the score slide by 500 ms.
        animSlideReverse.setStartOffset(500);
    }

    /**
     * Queries every question-score entry whose user child equals userName, once, and adds up their
     * scores. For example, entries "120" and "300" give 420, which becomes Ranking(userName, 420)
     * and unlocks achievements 1 and 2.
     */
    private void updateScore(String userName, RankingCallBack<Ranking> callBack) {
        sum = 0;
        questionScore.orderByChild(Common.DATABASE_USER).equalTo(userName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for(DataSnapshot data : snapshot.getChildren()){
                            QuestionScore questionScore1 = data.getValue(QuestionScore.class);
                            // Scores are stored as strings, so each one is parsed before adding.
                            sum+=Integer.parseInt(questionScore1.getScore());
                        }
                        Ranking ranking = new Ranking(userName, sum);
                        // The ranking callback runs before the achievement checks.
                        callBack.callBack(ranking);
                        checkIsNewAchievement(sum);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On failure only a toast is shown; the callback is not called, so the
                        // ranking is not written.
                        Toast.makeText(Done.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The checks are separate ifs, not else-if, so every tier below the total is unlocked on each
     * call. The comparisons are strict: a total of exactly 2000 unlocks up to achievement_10 but
     * not achievement_11.
     */
    private void checkIsNewAchievement(int sum) {
        if (sum > 2700) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_17));
        }
        if (sum > 2500) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_16));
        }
        if (sum > 2400) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_15));
        }
        if (sum > 2300) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_14));
        }
        if (sum > 2200) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_13));
        }
        if (sum > 2100) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_12));
        }
        if (sum > 2000) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_11));
        }
        if (sum > 1700) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_10));
        }
        if (sum > 1600) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_9));
        }
        if (sum > 1500) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_8));
        }
        if (sum > 1300) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_7));
        }
        if (sum > 1100) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_6));
        }
        if (sum > 900) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_5));
        }
        if (sum > 700) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_4));
        }
        if (sum > 600) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_3));
        }
        if (sum > 400) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_2));
        }
        if (sum > 250) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_1));
        }
    }

    private void initRewardAd() {
        // Hides the ad button while and after the ad shows. Dismissal clears rewardedAd, so
        // onDisplayButtonClicked cannot show the same ad twice.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                btnPlayAd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                btnPlayAd.setVisibility(View.INVISIBLE);
            }
        };

        // Loading is asynchronous; the button appears only from onAdLoaded.
        RewardedAd.load(this, Common.REWARD_AD_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Done.this.rewardedAd = rewardedAd;
                        Done.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                        // Doubling a score of 0 gains nothing, so the button needs a positive
                        // score and no earlier reward.
                        if (!isRewarded && score > 0) {
                            btnPlayAd.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Takes a View so it can act as a click handler; it does nothing until an ad has loaded.
     */
    public void onDisplayButtonClicked(View view) {
        if (rewardedAd != null) {
            rewardedAd.show(Done.this, rewardItem -> {
                // For example, 150 becomes 300, and updateScore then compares 300 with the best
                // score loaded at start.
                score = score * 2;
                updateScore();

                isRewarded = true;
                btnPlayAd.setVisibility(View.INVISIBLE);
                // The score label is rebuilt here from a string resource instead of the format
                // used in onCreate.
                txtResultScore.setText(getString(R.string.score) + score);
                txtFinish.setText( R.string.double_points);
            });
        }
    }

    private void updateScore() {
        // Writes only when the reference, a non-empty user name and a category are all present.
        if (questionScore != null && userName != null && !userName.isEmpty() && Common.categoryId != null) {
            // With a stored "120", a score of 150 writes "150" to preferences and to the key
            // "user_category"; a score of 90 rewrites "120". The entry is written in both cases.
            if (score > Integer.parseInt(userScore)) {
                SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, String.valueOf(score));
                questionScore.child(String.format("%s_%s", userName, Common.categoryId))
                        .setValue(new QuestionScore(String.format("%s_%s", userName, Common
                                .categoryId), userName,
                                String.valueOf(score), Common.categoryId,
                                Common.categoryName));
            } else {
                SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, userScore);
                questionScore.child(String.format("%s_%s", userName, Common.categoryId))
                        .setValue(new QuestionScore(String.format("%s_%s", userName, Common.categoryId), userName,
                                userScore, Common.categoryId,
                                Common.categoryName));
            }
        }
        // Runs even when the guard above fails, so the ranking total is recomputed on every call.
        updateScore(userName, ranking -> {
            // A zero total is not written to the ranking.
            if (ranking.getScore() != 0)
                rankingTbl.child(ranking.getUserName()).setValue(ranking);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the internet dialog when there is no connection; the rest of resume goes ahead
        // anyway.
        if (Utils.isNotConnected(this)) {
            Utils.showInternetDialog(this);
        }
        Window window = this.getWindow();
        // The translucent flag must be cleared and system-bar drawing enabled for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Frees the loaded sounds; the pool is not usable after this.
        soundPool.release();
        super.onDestroy();
    }
}
