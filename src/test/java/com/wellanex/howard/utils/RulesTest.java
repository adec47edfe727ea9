/*
 * Checks two helpers under Robolectric: the bank card check against the Luhn check digit, and how
 * a remaining time in milliseconds is split into hour, minute and second texts.
 */
package com.wellanex.howard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: the bank card check of "bind bank card", the countdown texts of the draw screens. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bankCardNumberPassesOnlyWithItsLuhnCheckDigit() {
        assertTrue(CheckBankcardUtil.checkBankCard("6222600260001072444"));
        assertTrue(CheckBankcardUtil.checkBankCard("4111111111111111"));
        // The last digit is raised by one, so the Luhn sum no longer ends in zero.
        assertFalse(CheckBankcardUtil.checkBankCard("6222600260001072445"));
        // Changing the second-to-last digit, which Luhn doubles, also breaks the sum.
        assertFalse(CheckBankcardUtil.checkBankCard("6222600260001072454"));
        assertFalse(CheckBankcardUtil.checkBankCard("62226002600a1072444"));
    }

    @Test
    public void countdownTextsSplitTheRemainingTime() {
        long left = TimeTools.strToMillis("2026-01-02 10:00:00") - TimeTools.strToMillis("2026-01-01 08:58:57");
        // 25 h 1 min 3 s, with the 63 s written as 61 s plus 2 s.
        assertEquals(25 * 3600_000L + 61_000L + 2_000L, left);
        // Hours are not folded into days, so 25 stays; minutes and seconds are zero-padded.
        assertEquals("25: 01: 03", TimeTools.getHours(left));
        // A date without its time part yields 0.
        assertEquals(0, TimeTools.strToMillis("2026-01-02"));
        TextView h = new TextView(RuntimeEnvironment.getApplication());
        TextView m = new TextView(RuntimeEnvironment.getApplication());
        TextView s = new TextView(RuntimeEnvironment.getApplication());
        // 3 h 5 s gives 03, 00 and 05, each in its own view.
        TimeTools.setCountTime(3 * 3600_000L + 5_000L, h, m, s);
        assertEquals("03", h.getText().toString());
        assertEquals("00", m.getText().toString());
        assertEquals("05", s.getText().toString());
    }
}
