/*
 * Plain JUnit checks, with no Android runtime, of CryptoUtil.encoder, of ValidateUtil's
 * mobile-number and digit checks, and of BadgeFormatter.format.
 */
package com.melritix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that log-in, registration and the message badge rest on. */
public class AccountRulesTest {

    @Test
    public void passwordIsSentAsItsMd5() {
        // A fixed input pins the exact hex output, and the second line shows that non-ASCII input
        // gives the same result on every call.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CryptoUtil.encoder("123456"));
        assertEquals(CryptoUtil.encoder("密码abc"), CryptoUtil.encoder("密码abc"));
    }

    @Test
    public void phoneAndCodeRules() {
        assertTrue(ValidateUtil.isMobileNumber("13800000001"));
        // The cases show that a number starting with 2, one with ten digits, one containing a
        // letter, and null all fail.
        assertFalse(ValidateUtil.isMobileNumber("23800000001"));
        assertFalse(ValidateUtil.isMobileNumber("1380000000"));
        assertFalse(ValidateUtil.isMobileNumber("1380000000a"));
        assertFalse(ValidateUtil.isMobileNumber(null));
        assertTrue(ValidateUtil.isNumber("036512"));
        assertFalse(ValidateUtil.isNumber("12a4"));
        // isNumber accepts leading zeros but rejects an empty string.
        assertFalse(ValidateUtil.isNumber(""));
    }

    @Test
    public void badgeShowsTheCountUpTo99() {
        assertEquals("7", BadgeFormatter.format(7));
        assertEquals("99", BadgeFormatter.format(99));
        // Counts above 99 become "99+", while 99 itself is still shown in full.
        assertEquals("99+", BadgeFormatter.format(100));
    }
}
