/*
 * Checks whether a string is a mainland mobile number, ignoring surrounding whitespace.
 */
package app.util2;

import java.util.regex.Pattern;

public class PhoneUtils {
    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        // Surrounding spaces are trimmed before matching, so a padded eleven-digit number passes;
        // null is rejected.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isValid(String phone) {
        return isValidPhone(phone);
    }
}
