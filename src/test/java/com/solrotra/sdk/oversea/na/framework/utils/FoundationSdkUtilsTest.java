/*
 * Checks SDKUtils' string helpers on fixed inputs, with no Android state involved beyond the
 * Robolectric runner.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SDKUtils: local-info encoding round trip and the masking of email and phone. */
@RunWith(RobolectricTestRunner.class)
public class FoundationSdkUtilsTest {

    @Test
    public void encodeDecodeRoundTrip() {
        // The input holds '+', '/', '=' and non-ASCII characters, and all of them must survive the
        // round trip.
        String json = "{\"uname\":\"player+1/2=3\",\"token\":\"\u00e9\u4e2d\"}";
        String encoded = SDKUtils.encodeLocalInfo(json);
        // The encoded form may use only letters, digits, '_' and '-'.
        assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
        assertEquals(json, SDKUtils.decodeLocalInfo(encoded));
    }

    @Test
    public void masksMiddleOfEmailAndPhone() {
        // Emails keep the first two characters of the local part, or the only one, and add four
        // asterisks. Phones keep the first two and last two digits, and keep a prefix up to the
        // hyphen whole, as in "86-13****78".
        assertEquals("aa****@x.com", SDKUtils.encryptEmail("aaaa@x.com"));
        assertEquals("a****@x.com", SDKUtils.encryptEmail("a@x.com"));
        assertEquals("12****12", SDKUtils.encryptPhone("1212121212"));
        assertEquals("86-13****78", SDKUtils.encryptPhone("86-13812345678"));
    }
}
