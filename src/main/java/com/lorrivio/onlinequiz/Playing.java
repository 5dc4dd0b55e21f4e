/*
 * Runs one timed multiple-choice quiz round over Common.questionList, with a banner ad, tick and
 * answer sounds, three lives and a rewarded ad that can restore them. onResume starts play: on the
 * first resume a countdown animation runs and the first question appears 2.5 s later, and on later
 * resumes the current question is shown again at once. showQuestion fills in the question text or
 * image, shuffles the four answers onto the buttons and starts a per-question CountDownTimer; the
 * buttons stay disabled until the last slide-in animation ends. onClick scores a correct answer or
 * takes a life, then advances index after a delay, and endGame hands score, total and correct
 * count to Done and finishes this activity. The isRun flag is false between onPause and onResume,
 * and it stops ticks, timeouts and clicks while the screen is not in front.
 */
package com.lorrivio.onlinequiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorrivio.onlinequiz.analytics.FirebaseEventsAnalytics;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.Question;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Playing extends AppCompatActivity implements View.OnClickListener {

    /**
     * Four instances of the same slide animation are needed because each carries its own start
     * offset; see setAnim.
     */
    Animation animSlide1, animSlide2, animSlide3, animSlide4;
    /**
     * Wrong answers left before the round ends or a revival is offered; each wrong answer fades
     * one heart, and an earned rewarded ad resets it to 3.
     */
    int lives = 3;
    int  progressValue = 0;
    /**
     * index points into questionsList and only grows; thisQuestion is the number shown on screen;
     * showAd counts revivals earned from rewarded ads; totalQuestion is set in
     * setCountdownAnimation or onResume before any question is shown.
     */
    int index = 0, score = 0, thisQuestion = 0, showAd = 0,totalQuestion;
    /**
     * correctAnswer counts correctly answered questions for Done; the other three hold the sound
     * IDs returned by SoundPool.load in initSound.
     */
    int correctAnswer, wrongAnswerSound, outOfTimeSound, progressBarTickSound;
    /**
     * False from onPause until onResume; timer ticks, timer expiry, clicks and showQuestion all
     * check it, so the round does not advance through them while the activity is in the
     * background.
     */
    boolean isRun = true;
    /**
     * Set only when a rewarded ad grants its reward; the dismiss callback ends the game when it is
     * still false.
     */
    boolean isRewarded = false;
    /**
     * Maps each shown answer text to the button showing it, so a wrong answer can light up the
     * correct button found through correctAnswerTxt. Entries are overwritten, never removed; if
     * two answers share a text, the later button in A, B, C, D order wins.
     */
    HashMap<String, Button> btnAnswers = new HashMap<>();
    String correctAnswerTxt = "";
    /**
     * Cleared in onPause, so the countdown animation plays only before the first pause; later
     * resumes go straight to the question.
     */
    private boolean isFirstRun = true;

    TextView txtQuestionNum, questionText;
    ImageView questionImage;
    CountDownTimer mCountDown;

    Button btnA, btnB, btnC, btnD;
    ProgressBar progressBar,progressBarImage;
    List<Question> questionsList;
    ArrayList<String> answers;

    private AdView mAdView;
    SoundPool soundPool;
    LinearLayout bottomLayout;
    ImageView heart1, heart2, heart3;
    private Animation mShakeAnimation;
    private FirebaseEventsAnalytics firebaseEventsAnalytics;
    LottieAnimationView animationViewCountdown;
    private RewardedAd rewardedAd;
    FullScreenContentCallback fullScreenContentCallback;

    /**
     * setContentView must come first because every init step looks up views. The analytics helper
     * is built here, before onResume first reaches showQuestion, where it is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);
        initBannerAd();
        setViews();
        initSound();
        initRewardAd();
        setAnim();
        firebaseEventsAnalytics = new FirebaseEventsAnalytics(FirebaseAnalytics.getInstance(this));
    }

    /**
     * Plays the countdown animation at 1.6x speed and, 2500 ms later, reveals the answer area and
     * question image, hides the animation, sets totalQuestion and shows the question at index. If
     * the activity was paused in the meantime, the question is skipped here and the next onResume
     * shows it.
     */
    private void setCountdownAnimation() {
        animationViewCountdown = findViewById(R.id.animationCountdown);
        animationViewCountdown.setAnimation(R.raw.countdown_anim);
        animationViewCountdown.setSpeed(1.6F);
        animationViewCountdown.playAnimation();
        new Handler().postDelayed(() -> {
            bottomLayout.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            animationViewCountdown.setVisibility(View.GONE);

            // More than 50 questions caps the round at 50; otherwise the last question is left
            // out: 30 questions give totalQuestion 29, so indices 0 to 28 are shown. An empty list
            // gives -1 and showQuestion is not called; a single question gives 0, so showQuestion
            // ends the round at once.
            if (questionsList.size()>50){
                totalQuestion = 50;
            }
            else
                totalQuestion = questionsList.size()-1;

            // Builds a timer that is not started, so mCountDown is not null when onClick cancels
            // it; setAnswers replaces it with the real per-question timer.
            setCountDown(Common.TIMEOUT_IMG);

            if (isRun && questionsList.size() > 0) {
                showQuestion();
            }
        }, 2500);
    }

    private void setViews() {
        // The activity works on its own ArrayList copy of the shared list.
        questionsList = new ArrayList<>(Common.questionList);
        answers = new ArrayList<>();

        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);

        txtQuestionNum = findViewById(R.id.txtTotalQuestion);
        questionText = findViewById(R.id.question_text);
        questionImage = findViewById(R.id.question_image);

        progressBar = findViewById(R.id.progressBar);
        progressBarImage = findViewById(R.id.progressBarImage);

        heart1 = findViewById(R.id.heart1);
        heart2 = findViewById(R.id.heart2);
        heart3 = findViewById(R.id.heart3);

        btnA = findViewById(R.id.btnAnswerA);
        btnB = findViewById(R.id.btnAnswerB);
        btnC = findViewById(R.id.btnAnswerC);
        btnD = findViewById(R.id.btnAnswerD);

        // The activity itself handles all four buttons in onClick, which tells them apart only by
        // their text.
        btnA.setOnClickListener(this);
        btnB.setOnClickListener(this);
        btnC.setOnClickListener(this);
        btnD.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);
    }

    /**
     * The banner is loaded once here and reloaded at fixed question indices in onClick.
     */
    private void initBannerAd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void initSound() {
        // The pool allows a single stream, so at most one sound plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();

        // load is asynchronous and returns an ID at once; the IDs are kept for later play calls.
        progressBarTickSound = soundPool.load(this, R.raw.tick, 1);
        outOfTimeSound = soundPool.load(this, R.raw.outtime, 1);
        wrongAnswerSound = soundPool.load(this,R.raw.wrong,1);
    }

    /**
     * Offsets of 0, 100, 250 and 400 ms make buttons A to D slide in one after another. The
     * listener on the last, most delayed animation re-enables the buttons that showQuestion
     * disabled, so answers cannot be tapped while the buttons are still moving.
     */
    private void setAnim(){
        animSlide1 = AnimationUtils.loadAnimation(this, R.anim.slide_answers);
        animSlide2 = AnimationUtils.loadAnimation(this, R.anim.slide_answers);
        animSlide2.setStartOffset(100);

        animSlide3 = AnimationUtils.loadAnimation(this, R.anim.slide_answers);

        animSlide3.setStartOffset(250);

        animSlide4 = AnimationUtils.loadAnimation(this, R.anim.slide_answers);
        animSlide4.setStartOffset(400);

        animSlide4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonIsEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The timer is stopped first so it cannot expire during the feedback delay; the buttons are
     * then disabled until the next question's slide-in ends, which keeps one question from being
     * answered twice.
     */
    @Override
    public void onClick(View v) {
        if(isRun) {
            if (mCountDown != null) mCountDown.cancel();
            // A tap when index has reached totalQuestion ends the round with the
            // something-went-wrong message instead of reading a question.
            if (index < totalQuestion) {
                    if (!questionsList.isEmpty()) {
                        // The banner ad is reloaded when the player answers the questions at
                        // indices 5, 12, 25 and 40.
                        if (index==5 || index==12 || index == 25 || index==40){
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                        }

                        Button clickedButton = (Button) v;
                        // The tapped button's text is compared with the stored correct answer
                        // text, since the answers are shuffled onto the buttons.
                        if (clickedButton.getText().equals(questionsList.get(index).getCorrectAnswer())) {
                            //Answer is correct
                            mCountDown.cancel();
                            buttonIsEnabled(false);

                            //Add Score
                            score += 10;
                            soundPool.play(outOfTimeSound, 1, 1, 1, 0, 1);
                            clickedButton.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_correct));

                            // After 1 s the counters advance and the next question is shown; the
                            // button keeps its correct background until then.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                correctAnswer++;
                                clickedButton.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));
                                //Set Question and ans again
                                index++;
                                showQuestion();
                            }, 1000);
                        } else {
                            //Answer is wrong
                            mCountDown.cancel();
                            buttonIsEnabled(false);

                            // The remaining count picks the heart to fade: 2 left fades heart3, 1
                            // fades heart2 and 0 fades heart1.
                            lives--;

                            switch (lives) {
                                case 0: {
                                    heartAnimate(heart1);
                                    break;
                                }

                                case 1: {
                                    heartAnimate(heart2);
                                    break;
                                }

                                case 2: {
                                    heartAnimate(heart3);
                                    break;
                                }

                                default:
                                    break;
                            }

                            clickedButton.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_wrong));
                            // Looked up now, while correctAnswerTxt still belongs to this
                            // question.
                            Button btn = btnAnswers.get(correctAnswerTxt);

                            // The correct button is highlighted only after the wrong one has
                            // finished shaking. The listener is replaced on every wrong answer
                            // because the shake animation object is shared.
                            mShakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (btn!=null)
                                        btn.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_correct));
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            clickedButton.startAnimation(mShakeAnimation);

                            soundPool.play(wrongAnswerSound,1,1,1,0,1);

                            Handler handler = new Handler(Looper.getMainLooper());
                            // After 2.5 s: at zero lives with fewer than 4 revivals used, a loaded
                            // rewarded ad is offered through the dialog, otherwise the round ends;
                            // with lives left, both highlighted buttons are reset and the next
                            // question is shown. Example: the fifth time lives run out, showAd is
                            // 4, so the game ends without an offer.
                            handler.postDelayed(() -> {
                                if (lives == 0 && showAd<4) {
                                    if (rewardedAd!=null)
                                        showDialog();
                                     else
                                        endGame(getString(R.string.out_of_lives));
                                }

                                else if (lives==0){
                                    endGame(getString(R.string.out_of_lives));
                                }

                                else {
                                    if (btn != null)
                                        btn.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));

                                    clickedButton.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));

                                    index++;
                                    showQuestion();
                                }
                            }, 2500);

                        }
                    }

            } else {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                endGame(getString(R.string.something_went_wrong));
            }

        }
    }

    /**
     * Fades a heart over 500 ms and then makes it invisible; a revival must restore both alpha and
     * visibility, as showRewardAd does.
     */
    private void heartAnimate(ImageView imageView){
        imageView.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        imageView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Chooses the time limit and progress bar maximum by question type, 8 steps with
     * Common.TIMEOUT_IMG for image questions and 11 with Common.TIMEOUT_QUESTION for text, then
     * starts the new timer. The bar advances one step per onTick.
     */
    private void setAnswers(int index){
        if (questionsList.get(index).getIsImageQuestion().equals("true")){
            progressBar.setMax(8);
            setCountDown(Common.TIMEOUT_IMG);
        }else {
            progressBar.setMax(11);
            setCountDown(Common.TIMEOUT_QUESTION);
        }
        mCountDown.start();
    }

    /**
     * Shows the question at index, or ends the round once index reaches totalQuestion. index never
     * exceeds totalQuestion, which is at most the list size minus one, so reading the correct
     * answer before the check stays in range.
     */
    private void showQuestion() {
        buttonIsEnabled(false);
        correctAnswerTxt = questionsList.get(index).getCorrectAnswer();
        if (index < totalQuestion) {
            if (isRun) {
                thisQuestion++;
                txtQuestionNum.setText(String.format(Locale.US, "%d / %d", thisQuestion, totalQuestion));
                progressBar.setProgress(0);
                progressValue = 0;

                // Image questions carry the image path in the question field and are loaded with
                // Picasso's disk and memory caches bypassed. The timer starts only in onSuccess,
                // so the load time is not counted; if loading fails, no timer runs for that
                // question.
                if (questionsList.get(index).getIsImageQuestion().equals("true")) {
                    progressBarImage.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(questionsList.get(index).getQuestion())
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                            .into(questionImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    setAnswers(index);
                                    progressBarImage.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBarImage.setVisibility(View.GONE);
                                }
                            });

                    questionImage.setVisibility(View.VISIBLE);
                    questionText.setVisibility(View.INVISIBLE);

                } else {
                    setAnswers(index);
                    questionText.setText(questionsList.get(index).getQuestion());
                    questionImage.setVisibility(View.INVISIBLE);
                    questionText.setVisibility(View.VISIBLE);
                }


                // The four answers are shuffled so the correct one lands on a random button;
                // btnAnswers then records which button holds which text.
                answers.clear();
                answers.add(questionsList.get(index).getAnswerA());
                answers.add(questionsList.get(index).getAnswerB());
                answers.add(questionsList.get(index).getAnswerC());
                answers.add(questionsList.get(index).getAnswerD());
                Collections.shuffle(answers);

                btnA.setText(answers.get(0));
                btnB.setText(answers.get(1));
                btnC.setText(answers.get(2));
                btnD.setText(answers.get(3));
                btnAnswers.put(btnA.getText().toString(), btnA);
                btnAnswers.put(btnB.getText().toString(), btnB);
                btnAnswers.put(btnC.getText().toString(), btnC);
                btnAnswers.put(btnD.getText().toString(), btnD);

                btnA.startAnimation(animSlide1);
                btnA.setVisibility(View.VISIBLE);
                btnB.startAnimation(animSlide2);
                btnB.setVisibility(View.VISIBLE);
                btnC.startAnimation(animSlide3);
                btnC.setVisibility(View.VISIBLE);
                btnD.startAnimation(animSlide4);
                btnD.setVisibility(View.VISIBLE);
            }

        } else {
            // Finish
            if (isRun)
                endGame(getString(R.string.level_finish));
        }
        // The level-started event is sent on every call, including the one that ends the round.
        firebaseEventsAnalytics.sendLevelStartedEventData(Common.categoryId);
    }

    /**
     * Passes score, totalQuestion, correctAnswer and the reason to Done under the SharedPrefUtils
     * keys, logs the finish event with the score, and finishes this activity so Back does not
     * return to the round.
     */
    private void endGame(String endMsg) {
        Intent intent = new Intent(this, Done.class);
        Bundle dataSend = new Bundle();
        dataSend.putInt(SharedPrefUtils.PREFERENCES_SCORE, score);
        dataSend.putInt(SharedPrefUtils.PREFERENCES_TOTAL, totalQuestion);
        dataSend.putInt(SharedPrefUtils.PREFERENCES_CORRECT, correctAnswer);
        dataSend.putString(SharedPrefUtils.PREFERENCES_FINISH, endMsg);

        firebaseEventsAnalytics.sendLevelFinishedEventData(String.valueOf(score));

        intent.putExtras(dataSend);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    /**
     * Offers a revival after the last life is lost. Back and outside taps cannot dismiss the
     * dialog, so the player must pick No, which ends the round, or Ok, which shows the rewarded ad
     * if one is still loaded. If the dialog cannot be shown, the round ends.
     */
    @SuppressWarnings("ConstantConditions")
    public void showDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);

        if (dialog.getWindow()!=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        frmNo.setOnClickListener(view -> {
            endGame(getString(R.string.out_of_lives));
            dialog.dismiss();
        });

        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        frmOk.setOnClickListener(view -> {
            if (rewardedAd!=null)
                showRewardAd();
            else {
                endGame(getString(R.string.out_of_lives));
                finish();
            }
            dialog.cancel();
        });

        try {
            dialog.show();
        }catch (Exception e){
           endGame(getString(R.string.out_of_lives));
        }
    }

    /**
     * showQuestion and onClick turn the buttons off, and only the end of animSlide4 turns them
     * back on.
     */
    private void buttonIsEnabled(boolean enabled){
        btnA.setEnabled(enabled);
        btnB.setEnabled(enabled);
        btnC.setEnabled(enabled);
        btnD.setEnabled(enabled);
    }

    /**
     * Builds one full-screen callback that every loaded rewarded ad shares, then requests the
     * first ad.
     */
    private void initRewardAd() {
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // A shown ad is dropped at once, so the next offer needs a fresh load, and one
                // that loads while this ad is still open is kept.
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Closing the ad without earning the reward ends the game.
                if (!isRewarded){
                    endGame(getString(R.string.out_of_lives));
                }
            }
        };
        loadAd();
    }

    /**
     * No load-failure handler is set, so after a failed load rewardedAd stays null and running out
     * of lives ends the round without a dialog.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, Common.REWARD_AD_PLAYING_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
            }
        });
    }

    /**
     * isRewarded is reset before each show, so a reward earned on an earlier ad cannot stop the
     * dismiss callback from ending the round.
     */
    private void showRewardAd(){
        if(rewardedAd!=null){
            isRewarded = false;
            rewardedAd.show(Playing.this, rewardItem -> {
                isRewarded = true;

                // When the reward is granted, a revival is counted, lives and all three hearts are
                // restored, the wrong and correct highlights left from the last answer are
                // cleared, and play moves to the next question.
                showAd++;
                thisQuestion++;
                lives = 3;

                heart3.setAlpha(1.0F);
                heart2.setAlpha(1.0F);
                heart1.setAlpha(1.0F);

                heart3.setVisibility(View.VISIBLE);
                heart2.setVisibility(View.VISIBLE);
                heart1.setVisibility(View.VISIBLE);

                btnA.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));
                btnB.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));
                btnC.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));
                btnD.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_rounded));

                index++;
                showQuestion();
                // A new ad is loaded after each use because the show callback clears
                // rewardedAd. Without it, the next out-of-lives moment would end the game with no
                // offer.
                loadAd();
                checkMoreLivesLaunchTimes();
            });
        }
    }


    /**
     * Counts revivals in shared preferences, starting from 1 when none is stored, and unlocks an
     * achievement 3 s later when the stored value is 10, which happens on the tenth revival. The
     * counter stops at 14, so the value 10 is read only once.
     */
    private void checkMoreLivesLaunchTimes(){
        SharedPrefUtils.init(getBaseContext());
        int launchTimes = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_MORE_LIVES_ACTIVATED,1);
        if (launchTimes==10){
            new Handler().postDelayed(() -> {
                PlayGames.getAchievementsClient(this)
                        .unlock(getString(R.string.achievement_mighty_survivor));
            },3000);
        }

        if (launchTimes<14){
            SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_MORE_LIVES_ACTIVATED,launchTimes+1);
        }
    }

    /**
     * Builds, but does not start, a timer of timeOut ms that ticks every Common.INTERVAL ms. Each
     * tick plays the tick sound and moves the bar by one step; expiry ends the round as out of
     * time. Both callbacks do nothing while isRun is false.
     */
    private void setCountDown(long timeOut){
        mCountDown = new CountDownTimer(timeOut, Common.INTERVAL) {
            @Override
            public void onTick(long l) {
                if (isRun) {
                    soundPool.play(progressBarTickSound, 1, 1, 1, 0, 1);
                    progressBar.setProgress(progressValue);
                    progressValue++;
                }
            }

            @Override
            public void onFinish() {
                if (isRun) {
                    mCountDown.cancel();
                    soundPool.play(outOfTimeSound, 1, 1, 1, 0, 1);
                    endGame(getString(R.string.out_of_time));
                }
            }
        };
    }

    /**
     * Recolors the status bar and restarts play. After the first run, the question at the current
     * index is shown again with a fresh timer and reshuffled answers, because onPause cancelled
     * the old timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

        isRun = true;
        if (isFirstRun)
            setCountdownAnimation();
        else{
            if (questionsList.size()>50){
                totalQuestion = 50;
            }
            else
                totalQuestion = questionsList.size()-1;

            setCountDown(Common.TIMEOUT_IMG);

            if (isRun && questionsList.size() > 0) {
                showQuestion();
            }
        }

        if (mAdView != null) mAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRun = false;

        if (mCountDown != null) mCountDown.cancel();
        progressValue = 0;
        // Offsets the increment that showQuestion makes when onResume shows the same question
        // again, so the number on screen stays the same.
        thisQuestion--;
        isFirstRun = false;


        if (mAdView != null) mAdView.pause();
    }

    /**
     * Stops the banner and timer and frees the sound pool; no sound can play after this.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        if (mCountDown != null) mCountDown.cancel();
        soundPool.release();
        mShakeAnimation.cancel();
        finish();
        super.onDestroy();
    }

}
