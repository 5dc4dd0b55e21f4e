package com.lorrivio.onlinequiz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.FirebaseDatabase;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** The host's part and a fresh process state (database, preferences, Common) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpHost() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseDatabase.reset();
        RewardedAd.available = true;
        Field prefs = SharedPrefUtils.class.getDeclaredField("mSharedPref");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Common.questionList.clear();
        Common.currentUser = null;
        Common.categoryId = null;
        Common.categoryName = null;
        Common.categoryUrl = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
