/*
 * Stateless checks for identity and phone numbers, plus helpers that shorten or mask card and
 * phone numbers for display.
 */
package com.ralnebex.redpacketui.utils;

import android.text.TextUtils;

public class ValidateUtils {
    /**
     * Weights of the first 17 digits of an 18-digit ID number (GB 11643).
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11: remainder 0 requires '1' and remainder 2 requires
     * 'X'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 15 digits, or 17 digits plus the matching check digit (0-9 or X).
     */
    public static boolean isIdCardNumber(String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            return false;
        }
        if (idNumber.length() == 15) {
            // A 15-digit number is checked only for being all digits; it has no check digit.
            return idNumber.matches("\\d{15}");
        }
        // A lowercase x is accepted here and upper-cased before the comparison.
        if (idNumber.length() != 18 || !idNumber.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already ensured these 17 are digits, so char minus '0' is the digit's
            // value.
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // matches needs the whole string to fit, so a twelfth digit or a space fails.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("1\\d{10}");
    }

    /**
     * The last four digits of a card number.
     */
    public static String getCardSuffix(String cardNumber) {
        // A null or short number comes back unchanged, e.g. "123".
        if (cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }
        return cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * 13812341234 becomes 138****1234. A number already masked, or too short to mask, is
     * returned as it is.
     */
    public static String maskPhoneNo(String phoneNo) {
        // A "*" counts as already masked. Below 8 characters no masking is done.
        if (phoneNo == null || phoneNo.contains("*") || phoneNo.length() < 8) {
            return phoneNo;
        }
        StringBuilder masked = new StringBuilder(phoneNo.substring(0, 3));
        // Everything between the first 3 and last 4 characters becomes a star: 11 digits give 4
        // stars, 8 give 1.
        for (int i = 3; i < phoneNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(phoneNo.substring(phoneNo.length() - 4)).toString();
    }
}
