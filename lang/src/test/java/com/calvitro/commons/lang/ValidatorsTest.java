/*
 * Checks, through the singleton validators, that a password is accepted only when it is long
 * enough, has every required character type and differs from the email, and that email syntax is
 * checked. Each refusal must raise an InvalidPasswordException whose message contains a given
 * reason text.
 */
package com.calvitro.commons.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValidatorsTest {

    /**
     * Passes only when validatePassword throws InvalidPasswordException and its message holds the
     * reason; an accepted password reaches fail instead.
     */
    private static void assertRefused(final String password, final String email, final String reason) {
        try {
            PasswordValidator.getInstance().validatePassword(password, email);
            fail("refused: " + password);
        } catch (final InvalidPasswordException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(reason));
        }
    }

    @Test
    public void passwordsNeedLengthAllCharacterTypesAndMustDifferFromTheEmail() {
        PasswordValidator.getInstance().validatePassword("Secret-2024!", "alice@example.com");
        assertRefused("", "alice@example.com", "Password cannot be null or empty");
        // An email of a single space counts as empty.
        assertRefused("Secret-2024!", " ", "Email cannot be null or empty");
        assertRefused("Sh0rt!", "alice@example.com", "at least 10 characters");
        // The reason ends with a line break, so the message must hold this text followed by a
        // newline.
        assertRefused("secret-2024!", "alice@example.com", "Uppercase letters\n");
        // The password differs from the email only in letter case and meets the other rules, so
        // this refusal shows the comparison ignores case.
        assertRefused("Alice@Ex4mple.com", "alice@ex4mple.com", "not the same as the user email");
    }

    @Test
    public void emailAddressesAreValidated() {
        assertTrue(CustomEmailValidator.getInstance().isValid("alice@example.com"));
        assertFalse(CustomEmailValidator.getInstance().isValid("alice@"));
        assertFalse(CustomEmailValidator.getInstance().isValid(null));
    }
}
