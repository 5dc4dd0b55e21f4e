/*
 * Starts the app's launcher activity under Robolectric and prints a text outline of its first
 * screen. launch() first supplies what the app's libraries expect from the device. It then
 * resolves the launcher intent from the package manager, builds that activity through setup() and
 * drains the main looper. print() then walks the window's view tree depth first. Fields print
 * their text, or their hint when empty; other text views print their text, marked as a button when
 * clickable; groups recurse into their children in order.
 */
package com.lorrivio.onlinequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its host would and prints what the start screen shows. Not part of the normal
 * test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The host's part: media info for MediaPlayer and the provider Picasso.get() needs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(PicassoProvider.class);

        Context app = RuntimeEnvironment.getApplication();
        // The package manager returns null when no launcher activity is declared, and the next
        // statement would then throw.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs work already posted to the main thread by setup, so the printed tree includes what
        // that work changed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activityClass.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, since children are reached only through the group
        // branch below.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // EditText is checked before TextView because it is a subclass of it; in the other order
        // every field would print as plain text.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[field] " + (field.length() > 0 ? field.getText() : field.getHint()));
        } else if (view instanceof TextView) {
            System.out.println((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
