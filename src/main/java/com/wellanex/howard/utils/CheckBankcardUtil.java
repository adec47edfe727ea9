/*
 * Validates a card number by computing the Luhn check digit of all but its last character and
 * comparing it with that last character.
 */
package com.wellanex.howard.utils;

/**
 * 银行卡校验工具类
 */
public class CheckBankcardUtil {

    /**
     * 校验银行卡卡号
     * @param cardId cardId
     * @return boolean
     */
    public static boolean checkBankCard(String cardId) {
        // cardId must hold at least one character or substring throws; a single digit leaves an
        // empty prefix, which yields 'N' and so false.
        int bit = getBankCardCheckCode(cardId
                .substring(0, cardId.length() - 1));
        if (bit == 'N') {
            return false;
        }
        return cardId.charAt(cardId.length() - 1) == bit;
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     * @param nonCheckCodeCardId nonCheckCodeCardId
     * @return char
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardId) {
        if  (nonCheckCodeCardId == null
                || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            //如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // Doubles every second digit starting from the rightmost one of the prefix and adds digit
        // sums; for the prefix 7992739871 the sum is 67, so the check digit is 10-7=3.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
