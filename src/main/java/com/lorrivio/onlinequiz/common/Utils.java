/*
 * Provides static helpers used from activities: a network check, four dialogs, saving login
 * details, and checks on usernames and passwords. Each dialog inflates the same custom_dialog
 * layout, drops the title bar, makes the window background transparent, sets the title and text
 * views, and wires the frmNo and frmOk frames. The store dialogs take their links from Common, and
 * the rate dialog and login saving go through SharedPrefUtils.
 */
package com.lorrivio.onlinequiz.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrivio.onlinequiz.R;

import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Only a null active network counts as not connected; any non-null NetworkInfo makes this
     * return false.
     */
    public static boolean isNotConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() == null;
    }

    public static void showInternetDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the user must press a button. No calls
        // finishAffinity, which closes this activity and those below it in the same task. Ok opens
        // Wi-Fi settings and dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);

        // getWindow can return null, so the check avoids a NullPointerException. The transparent
        // background lets the layout draw its own shape.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = dialog.findViewById(R.id.title);
        TextView textBody = dialog.findViewById(R.id.text);
        title.setText(R.string.need_internet_txt);
        textBody.setText(R.string.need_internet_desc);

        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        frmNo.setOnClickListener(v -> activity.finishAffinity());

        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        frmOk.setOnClickListener(v -> {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void showPremiumDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = dialog.findViewById(R.id.title);
        TextView textBody = dialog.findViewById(R.id.text);
        title.setText(R.string.premiumSuggestTitle);
        textBody.setText(R.string.premiumSuggestText);

        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        frmNo.setOnClickListener(v -> dialog.cancel());

        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        // If no activity handles the market: link, ActivityNotFoundException is caught and a toast
        // is shown instead. The dialog is cancelled in either case.
        frmOk.setOnClickListener(v -> {
            try {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Common.GOOGLE_STORE_PREMIUM_URL)));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(activity, activity.
                        getString(R.string.google_play_store_not_found), Toast.LENGTH_SHORT).show();
            }
            dialog.cancel();
        });
        dialog.show();
    }

    public static void showAnnouncementDialog(final Activity activity, String announcement) {
        // The dialog is not shown while the activity is finishing, because it cannot attach to a
        // window that is going away.
        if (!activity.isFinishing()) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog);

            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView title = dialog.findViewById(R.id.title);
            TextView textBody = dialog.findViewById(R.id.text);
            title.setText(R.string.new_announcement);
            textBody.setText(announcement);

            FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
            frmNo.setOnClickListener(v -> dialog.dismiss());

            FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
            // With Ok hidden, the user closes the dialog with No or the back button.
            frmOk.setVisibility(View.GONE);

            dialog.show();
        }
    }

    public static void showRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = dialog.findViewById(R.id.title);
        TextView textBody = dialog.findViewById(R.id.text);
        title.setText(R.string.rateTitle);
        textBody.setText(R.string.rateText);

        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        // No resets PREFERENCES_LAUNCH_TIMES to 0, but Ok leaves that count as it is.
        // SharedPrefUtils must already have been initialised, because this method does not call
        // init.
        frmNo.setOnClickListener(v -> {
            SharedPrefUtils.putInteger(SharedPrefUtils.PREFERENCES_LAUNCH_TIMES, 0);
            dialog.dismiss();
        });

        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        frmOk.setOnClickListener(v -> {
            try {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Common.GOOGLE_STORE_URL)));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(activity, R.string.google_play_store_not_found,
                        Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void writeUserInfoToSharedPreferences(final Context context,
                                                        final String username, final String password) {
        // Calling init here lets this work even before anything else has initialised
        // SharedPrefUtils.
        SharedPrefUtils.init(context);
        SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_USERNAME, username);
        SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_PASSWORD, hashPassword(password));
    }

    /** The SHA-256 of the password in hex: what is kept on the device in its place. */
    public static String hashPassword(final String password) {
        try {
            // A null password throws NullPointerException from getBytes. The signum 1 reads the
            // digest as a positive number.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %064x pads the result back to the full 64
            // hex digits. A digest starting with 0x00 would otherwise give only 62 digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply SHA-256, so this branch is not expected to run. It
            // is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isDivisibleBy7(final int number) {
        // Zero and negative multiples also pass: 0 and -14 give true, while 15 gives false.
        return number % 7 == 0;
    }

    public static Boolean isUsernameHasValidChars(final String username) {
        // The username is rejected if it contains any of . # $ % [ ] { }. StringUtils.containsAny
        // returns false for null or empty input, so those pass this check.
        return !StringUtils.containsAny(username, ".#$%[]{}");
    }

    public static Boolean isUsernameHasValidLength(final String username) {
        // The bounds are inclusive: "ab" fails, "abc" and 11 characters pass, and 12 fail. A null
        // username throws NullPointerException.
        return username.length() <= 11 && username.length() >= 3;
    }

    public static Boolean isPasswordValidLength(final String password) {
        // There is a minimum of 6 characters and no upper limit; "12345" fails and "123456"
        // passes.
        return password.length() >= 6;
    }

}
