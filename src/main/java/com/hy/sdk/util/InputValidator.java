/*
 * Regex and check-digit tests for the name and ID number typed on the real-name page.
 */
package com.hy.sdk.util;

import android.text.TextUtils;

/**
 * 实名认证输入校验：姓名、18 位身份证号。
 */
public class InputValidator {

    /**
     * One weight per position of the first 17 digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 汉字姓名，2-20 个字符，少数民族姓名可用“·”分隔。
     */
    public boolean isValidName(String name) {
        return !TextUtils.isEmpty(name)
                && name.length() >= 2 && name.length() <= 20
                && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /**
     * 只校验格式：17 位数字加一位数字或 X。
     */
    public boolean isIdCardFormat(String idCard) {
        return !TextUtils.isEmpty(idCard) && idCard.matches("\\d{17}[0-9Xx]");
    }

    /**
     * 格式正确且末位符合 GB 11643 校验码。
     */
    public boolean isValidIdCard(String idCard) {
        if (!isIdCardFormat(idCard)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' yields the digit value; the format check has already ensured these
            // are digits.
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: 11010519491231002X has a weighted sum of 167, and 167 % 11 = 2 selects 'X'. A
        // lowercase x also passes because of toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
