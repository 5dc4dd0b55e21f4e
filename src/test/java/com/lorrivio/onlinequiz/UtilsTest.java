/*
 * Checks the sign-up rules at their edges. A user name has 3 to 11 characters and may contain an
 * underscore and digits but none of . # $ % [ ] { }. A password needs at least 6 characters.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrivio.onlinequiz.common.Utils;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void userNameAndPasswordRulesAtTheirBounds() {
        assertFalse(Utils.isUsernameHasValidLength("ab"));
        assertTrue(Utils.isUsernameHasValidLength("abc"));
        assertTrue(Utils.isUsernameHasValidLength("abcdefghijk"));
        assertFalse(Utils.isUsernameHasValidLength("abcdefghijkl"));
        assertTrue(Utils.isUsernameHasValidChars("ann_1"));
        for (char c : ".#$%[]{}".toCharArray())
            assertFalse(Utils.isUsernameHasValidChars("an" + c + "n"));
        assertFalse(Utils.isPasswordValidLength("12345"));
        assertTrue(Utils.isPasswordValidLength("123456"));
    }
}
