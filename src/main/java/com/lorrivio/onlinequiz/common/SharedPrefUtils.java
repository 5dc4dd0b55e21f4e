/*
 * Wraps the app's default SharedPreferences in static getters and setters and defines the key
 * names the app stores. init must run with a Context before any get or put; until then mSharedPref
 * is null and every accessor throws NullPointerException. Each put opens its own editor and calls
 * apply, so a value is readable at once but is written to disk in the background, with no success
 * result.
 */
package com.lorrivio.onlinequiz.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SharedPrefUtils {
    /**
     * Cached for the whole process once init has run.
     */
    private static SharedPreferences mSharedPref;
    public static String PREFERENCES_FIRST_START = "firstStart";
    public static String PREFERENCES_LAUNCH_TIMES = "LAUNCH_TIMES";
    public static String PREFERENCES_LAUNCH_TIMES_ACHIEVEMENT = "LAUNCH_TIMES_ACHIEVEMENT";
    public static String PREFERENCES_LESSONS_LAUNCH_TIMES = "LESSON_LAUNCH_TIMES";
    public static String PREFERENCES_MORE_LIVES_ACTIVATED = "MORE_LIVES_ACTIVATED";
    public static String PREFERENCES_LOGO_CATEGORY_LAUNCH_TIMES = "LOGO_LAUNCH_TIMES";
    public static String PREFERENCES_QUESTION_SCORE = "QUESTIONSCORE";
    public static String PREFERENCES_TOTAL = "TOTAL";
    public static String PREFERENCES_SCORE = "SCORE";
    public static String PREFERENCES_CORRECT = "CORRECT";
    public static String PREFERENCES_FINISH = "FINISH";
    public static String PREFERENCES_CLICKED = "CLICKED";
    public static String PREFERENCES_LAUNCH_TIMES_PREMIUM_DIALOG = "LAUNCH_TIMES_PREMIUM_DIALOG";

    /**
     * Utils.writeUserInfoToSharedPreferences fills these keys, storing the SHA-256 hex of the
     * password rather than the password itself.
     */
    public static String PREFERENCES_USERNAME = "USERNAME";
    public static String PREFERENCES_PASSWORD = "PASSWORD";

    /**
     * The private constructor stops instances; callers use only the static methods.
     */
    private SharedPrefUtils() {
        //Default Constructor
    }

    /**
     * The null check makes repeated init calls harmless: the first Context's preferences are kept
     * and later calls change nothing.
     */
    public static void init(Context context) {
        if (mSharedPref == null)
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns a boxed Integer. putInteger unboxes its Integer argument, so passing null there
     * throws NullPointerException.
     */
    public static Integer getInteger(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }

    public static void putInteger(String key, Integer value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
