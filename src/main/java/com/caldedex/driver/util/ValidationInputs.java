package com.caldedex.driver.util;

/**
 * Checks of what the driver types into the forms.
 */
public class ValidationInputs {

    /** Letters, with single spaces between words. */
    public static boolean isValidName(String name) {
        return name.matches("[\\p{L}]+( [\\p{L}]+)*");
    }

    /** Letters and digits, as in a licence number. */
    public static boolean isValidNameAndNumber(String value) {
        return value.matches("[\\p{L}0-9]+");
    }
}
