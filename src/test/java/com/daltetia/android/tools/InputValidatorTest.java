/*
 * Pins down InputValidator's acceptance rules with edge inputs: null, empty strings, leading
 * spaces, spaces-only text and too-short phone numbers.
 */
package com.daltetia.android.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login, sign-up, profile and share forms refuse input by. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void emailNeedsNameAtAndDomainAsTyped() {
        assertTrue(InputValidator.isValidEmail("ann.lee+tags@example.co.uk"));
        assertFalse(InputValidator.isValidEmail(null));
        assertFalse(InputValidator.isValidEmail(""));
        assertFalse(InputValidator.isValidEmail("ann.example.com"));
        assertFalse(InputValidator.isValidEmail("ann@"));
        assertFalse(InputValidator.isValidEmail("@example.com"));
        assertFalse(InputValidator.isValidEmail("ann lee@example.com"));
        // A leading space fails: the address is checked as typed, without the trimming that
        // emailsMatch applies.
        assertFalse(InputValidator.isValidEmail(" ann@example.com"));
    }

    @Test
    public void minLengthCountsCharactersAsTyped() {
        assertTrue(InputValidator.hasMinLength("secret", 6));
        assertFalse(InputValidator.hasMinLength("secre", 6));
        // Six spaces pass, because length is counted without trimming.
        assertTrue(InputValidator.hasMinLength("      ", 6));
        assertFalse(InputValidator.hasMinLength("", 1));
        // null fails even when the minimum is 0.
        assertFalse(InputValidator.hasMinLength(null, 0));
    }

    @Test
    public void confirmationMatchesIgnoringCaseAndOuterSpaces() {
        // Case and surrounding spaces are ignored when comparing the two entries.
        assertTrue(InputValidator.emailsMatch("Ann@Example.com", " ann@example.com "));
        assertFalse(InputValidator.emailsMatch("ann@example.com", "anne@example.com"));
        assertFalse(InputValidator.emailsMatch("ann@example.com", null));
    }

    @Test
    public void phoneNumberMustBeValidInternationallyOrForTheDeviceCountry() {
        // Robolectric's default locale is en_US.
        assertTrue(InputValidator.isValidPhoneNumber("+33 6 12 34 56 78"));
        // This number has no country code, so it passes only as a national number for the en_US
        // locale.
        assertTrue(InputValidator.isValidPhoneNumber("(650) 253-0000"));
        // The +33 prefix is valid, but too few digits follow it.
        assertFalse(InputValidator.isValidPhoneNumber("+33 6 12"));
        assertFalse(InputValidator.isValidPhoneNumber("phone"));
        assertFalse(InputValidator.isValidPhoneNumber(""));
        assertFalse(InputValidator.isValidPhoneNumber(null));
    }
}
