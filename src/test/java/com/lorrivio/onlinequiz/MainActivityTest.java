/*
 * Tests the sign-in screen. A new name creates the user, a wrong password or a too-short name is
 * refused with a toast, the guest button reaches Home, and a stored returning user skips the
 * screen. signIn() builds MainActivity, fills both fields, clicks sign-in and idles, so the
 * database work the click starts has finished before the caller asserts.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MainActivityTest extends AppTestBase {

    private MainActivity signIn(String userName, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) main.findViewById(R.id.edtPassword)).setText(password);
        main.findViewById(R.id.btnSignIn).performClick();
        idle();
        return main;
    }

    @Test
    public void newUserSignsUpAndHomeGreetsThem() {
        MainActivity main = signIn("ann", "secret1");

        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The new user is stored under Users/ann, with the password as typed.
        assertEquals("secret1", ((Map<?, ?>) read("Users/ann")).get("password"));
        assertEquals("ann", prefs().getString(SharedPrefUtils.PREFERENCES_USERNAME, null));
        // The typed password is the default here, so a missing preference fails too: a value must
        // be stored, and it must differ from the typed text.
        assertNotEquals("secret1", prefs().getString(SharedPrefUtils.PREFERENCES_PASSWORD, "secret1"));

        // With currentUser cleared, Home sets it again by itself, and its title then greets ann.
        Common.currentUser = null;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        assertEquals("Hi, ann", home.getSupportActionBar().getTitle().toString());
        assertEquals("ann", Common.currentUser.getUserName());
    }

    @Test
    public void wrongPasswordAndShortNameAreRefused() {
        // ann already exists with secret1, so secret2 counts as a mismatch, not as a sign-up.
        write("Users/ann", new User("ann", "secret1"));

        MainActivity main = signIn("ann", "secret2");
        assertEquals(string(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(main.isFinishing());

        // ab has two characters, one below the minimum of three, and must create no Users/ab
        // record.
        signIn("ab", "secret1");
        assertEquals(string(R.string.invalid_username_length), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertNull(read("Users/ab"));
    }

    @Test
    public void guestReachesHomeWithoutAName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnGuest).performClick();

        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // An empty default means that a missing name also passes; the guest writes nothing under
        // Users.
        assertEquals("", prefs().getString(SharedPrefUtils.PREFERENCES_USERNAME, ""));
        assertNull(read("Users"));
    }

    @Test
    public void returningUserGoesStraightToHome() {
        signedIn("ann");
        // A signed-in user plus a first-start flag of false makes MainActivity forward to Home
        // during setup, without any click.
        prefs().edit().putBoolean(SharedPrefUtils.PREFERENCES_FIRST_START, false).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
