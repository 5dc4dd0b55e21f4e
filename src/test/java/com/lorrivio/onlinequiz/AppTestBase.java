/*
 * Shared Robolectric base that every test class here extends. Its @Before method resets static
 * state that would otherwise carry over between tests. Its static helpers drive the main looper
 * and read back screens, dialogs, preferences and database values. Database reads and writes idle
 * the looper before returning, so their callbacks have already run. The h2000dp qualifier makes
 * the screen tall enough that lists lay out all the rows row() searches.
 */
package com.lorrivio.onlinequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part (media info, Picasso's provider) and a fresh process (database from the seed,
 * preferences, Common's fields) for each test, plus ways to read what the app shows and stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTestBase {

    @Before
    public void setUpHost() throws Exception {
        // Gives every media source a 1000 ms duration and no preparation delay, so the app's
        // MediaPlayer finds media info for any source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Picasso gets its context from this provider, so the provider must be registered before
        // any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Must run before any screen is built, since each test should start from the seeded data.
        FirebaseDatabase.reset();
        // Both flags are static, so each test starts with an ad ready and watched to the end.
        // DoneTest's doubling case depends on watchedToEnd.
        RewardedAd.available = true;
        RewardedAd.watchedToEnd = true;
        // Clears SharedPrefUtils' cached preferences by reflection, so the next init binds to this
        // test's application again.
        Field prefs = SharedPrefUtils.class.getDeclaredField("mSharedPref");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Cleared so that no test sees a question list, user or category left behind by another
        // test.
        Common.questionList.clear();
        Common.currentUser = null;
        Common.categoryId = null;
        Common.categoryName = null;
        Common.categoryUrl = null;
    }

    /**
     * Runs every task already queued on the main looper without moving the clock. Delayed tasks
     * need idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused clock forward by millis and runs every task that falls due, such as delayed
     * dialogs.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * commit stores the name and a fixed password synchronously, so they are in place before an
     * activity is built.
     */
    static void signedIn(String userName) {
        prefs().edit().putString(SharedPrefUtils.PREFERENCES_USERNAME, userName)
                .putString(SharedPrefUtils.PREFERENCES_PASSWORD, "secret1").commit();
    }

    /**
     * Each call pops the next recorded start, so repeated calls walk through the starts in order
     * and return null once none are left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The value stored at path, read through the database as the app reads it. */
    static Object read(String path) {
        // A one-element array lets the anonymous listener store the value that the outer method
        // then returns.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Without idling, the callback would not have run yet and null would come back even for a
        // stored value.
        idle();
        // Null both for a missing path and for a cancelled read, since onCancelled leaves the slot
        // unchanged.
        return value[0];
    }

    static void write(String path, Object value) {
        // A null value deletes the node, which HomeTest uses to remove a category.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The shown row of a list whose text view nameId shows name. */
    static View row(RecyclerView list, int nameId, String name) {
        // Only attached children are searched. A row laid out off screen is not found and the test
        // fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, nameId).equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The shown dialog whose title reads title, or null. */
    static Dialog dialog(int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out before the
            // title is compared.
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView(), R.id.title).equals(string(title)))
                return dialog;
        }
        return null;
    }
}
