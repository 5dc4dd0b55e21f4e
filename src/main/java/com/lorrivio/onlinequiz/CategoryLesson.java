/*
 * Shows a lesson page for the category named in Common: its image and name, a description chosen
 * by matching the name against Common's category constants, and a banner ad. An interstitial is
 * requested at creation. For a subset of categories it is shown once it loads, by running the
 * description lookup again from the load callback. Two and a half seconds after creation, a launch
 * counter in preferences is checked to unlock Play Games achievements at 10, 20 and 30 lessons,
 * then incremented. onResume, onPause and onDestroy pass lifecycle calls to the banner.
 */
package com.lorrivio.onlinequiz;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.games.PlayGames;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.common.Utils;
import com.squareup.picasso.Picasso;

public class CategoryLesson extends AppCompatActivity {

    /**
     * This is non-null only between a successful load and dismissal, and setCategoryDescription
     * shows it only within that window.
     */
    private InterstitialAd mInterstitialAd;
    private TextView categoryDescription;
    private AdView mAdView;
    /**
     * Attached to each loaded ad in onAdLoaded; its dismissal callback clears mInterstitialAd.
     */
    FullScreenContentCallback fullScreenContentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_lesson);

        // setupViews runs before initAds, so its setCategoryDescription call sees a null
        // interstitial and only sets text; any ad is shown later from onAdLoaded.
        setupViews();
        initAds();
        initBannerAd();

        // The Handler uses this thread's looper, so checkLaunchTimes runs on the main thread 2500
        // ms after creation.
        final Handler handler = new Handler();
        handler.postDelayed(this::checkLaunchTimes, 2500);
    }

    private void setupViews() {
        ImageView categoryImage = findViewById(R.id.category_image);
        Picasso.get().load(Common.categoryUrl).noFade().into(categoryImage);
        TextView categoryTitle = findViewById(R.id.category_name);
        categoryTitle.setText(Common.categoryName);
        categoryDescription = findViewById(R.id.category_description);
        setCategoryDescription();
    }

    private void checkLaunchTimes() {
        SharedPrefUtils.init(getBaseContext());
        int launchTimes = SharedPrefUtils.getInteger(SharedPrefUtils.PREFERENCES_LESSONS_LAUNCH_TIMES, 0);
        // The exact comparisons mean each achievement is requested only on the launch whose stored
        // count equals that value; counts above 30 unlock nothing more.
        if (launchTimes == 30) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_30_lessons));
        }
        if (launchTimes == 20) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_20_lessons));
        }
        if (launchTimes == 10) {
            PlayGames.getAchievementsClient(this).unlock(getString(R.string.achievement_10_lessons));
        }
        // The increment comes after the checks, so the count read is the number of earlier
        // launches. A stored 9 unlocks nothing and writes 10; the next launch reads 10, unlocks
        // the 10-lesson achievement and writes 11.
        SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LESSONS_LAUNCH_TIMES, launchTimes + 1);
    }

    private void setCategoryDescription() {
        // A null name falls through to no_description here, since a switch on a null String would
        // throw.
        if (Common.categoryName != null) {
            String category = Common.categoryName;
            // Names that match no constant also get no_description.
            switch (category) {
                case Common.CATEGORY_GENERAL_KNOWLEDGE:
                    categoryDescription.setText(R.string.knowledge_lesson);
                    break;
                case Common.CATEGORY_LOGOS:
                    categoryDescription.setText(R.string.logos_lesson);
                    // On the first call from setupViews this check fails; when onAdLoaded calls
                    // the method again it passes, so the text is set a second time and the ad
                    // shows.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_WHO_SAID:
                    categoryDescription.setText(R.string.quotes_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_LANGUAGE:
                    categoryDescription.setText(R.string.language_lesson);
                    break;
                case Common.CATEGORY_FOOD:
                    categoryDescription.setText(R.string.food_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_MARVEL:
                    categoryDescription.setText(R.string.marvel_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_OFFICE:
                    categoryDescription.setText(R.string.office_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_PLANET_EARTH:
                    categoryDescription.setText(R.string.planet_earth_lesson);
                    break;
                case Common.CATEGORY_ART_CULTURE:
                    categoryDescription.setText(R.string.art_lesson);
                    break;
                case Common.CATEGORY_HARRY_POTTER:
                    categoryDescription.setText(R.string.potter_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_CLOTHES:
                    categoryDescription.setText(R.string.clothes_lesson);
                    break;
                case Common.CATEGORY_SCIENCE_NAME:
                    categoryDescription.setText(R.string.science_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_BREAKING_BAD:
                    categoryDescription.setText(R.string.breaking_bad_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_SOPRANOS:
                    categoryDescription.setText(R.string.sopranos_lesson);
                    break;
                case Common.CATEGORY_DISNEY:
                    categoryDescription.setText(R.string.disney_lesson);
                    break;
                case Common.CATEGORY_SPORTS:
                    categoryDescription.setText(R.string.sports_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_MYTHOLOGY:
                    categoryDescription.setText(R.string.mythology_lesson);
                    break;
                case Common.CATEGORY_HISTORY:
                    categoryDescription.setText(R.string.history_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                case Common.CATEGORY_GAMING:
                    categoryDescription.setText(R.string.game_lesson);
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    }
                    break;
                default:
                    categoryDescription.setText(R.string.no_description);
                    break;
            }
        } else {
            categoryDescription.setText(R.string.no_description);
        }
    }

    private void initBannerAd() {
        //load Banner Ad
        mAdView = findViewById(R.id.adView);
        // The banner uses its own request, separate from the interstitial's.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void initAds() {
        // The initialization status is ignored, and loadAd runs right after without waiting for
        // this callback.
        MobileAds.initialize(this, initializationStatus -> {
            // If you ever need to handle an error, logic can be added here
        });

        // Only dismissal is acted on: clearing the field stops a later setCategoryDescription call
        // from showing the same ad again.
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                mInterstitialAd = null;
            }
        };
        loadAd();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only onAdLoaded is overridden, so a failed load leaves mInterstitialAd null and the page
        // shows text only.
        InterstitialAd.load(this, Common.INTERSTITIAL_AD_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                        // Running the lookup again is what displays the ad, and only for
                        // categories whose case calls show; their description text is set again to
                        // the same string.
                        setCategoryDescription();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is only shown; the page and ads still load.
        if (Utils.isNotConnected(this))
            Utils.showInternetDialog(this);
        //Adjust status bar color
        final Window window = this.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

        // mAdView comes from findViewById in initBannerAd; pause and destroy use the same guard so
        // the banner follows the activity's lifecycle.
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }
}
