package lib.base.util.text;

import java.util.regex.Pattern;

/**
 * Checks mainland China mobile numbers: 11 digits, 1 then 3-9 then nine more digits.
 */
public class PhoneNumberChecker {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
