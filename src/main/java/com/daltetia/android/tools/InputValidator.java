/*
 * Static, stateless checks that return a boolean instead of throwing, so a form can test its
 * fields one by one.
 */
package com.daltetia.android.tools;

import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * The rules the sign-up, login, password, profile and share forms check their fields with. Each
 * rule refuses null.
 */
public class InputValidator {

    /** An address such as name@example.com, taken as typed (no trimming). */
    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to fit the pattern, so a leading or trailing space
        // fails.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least minLength characters, as typed. */
    public static boolean hasMinLength(String text, int minLength) {
        return text != null && text.length() >= minLength;
    }

    /** The address and its confirmation are the same once trimmed, ignoring case. */
    public static boolean emailsMatch(String email, String confirmation) {
        return email != null && confirmation != null && email.trim().equalsIgnoreCase(confirmation.trim());
    }

    /**
     * A phone number valid for its country: in international form ("+33 6 12 34 56 78"), or in the
     * national form of the device's country.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The device locale's country is the region for numbers without a leading plus, while
            // numbers with one carry their own country code.
            Phonenumber.PhoneNumber parsed = util.parse(phoneNumber, Locale.getDefault().getCountry());
            // Parsing accepts only the shape, and isValidNumber also checks length and prefixes
            // against the number's region.
            return util.isValidNumber(parsed);
        } catch (NumberParseException e) {
            // Text that cannot be read as a number at all counts as invalid rather than raising an
            // error.
            return false;
        }
    }
}
