/*
 * Round-trips mixed Chinese and ASCII text through CryptoJSUtil's AES encrypt and decrypt with one
 * 16-character key, checking that the cipher differs from the text and decrypts back unchanged.
 */
package com.torsator.cloud.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoJSUtilTest {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void answerEncryptedWithTheKeyDecryptsToTheSameText() {
        String cipher = CryptoJSUtil.aesEncrypt("你好, hello", KEY);
        assertNotEquals("你好, hello", cipher);
        assertEquals("你好, hello", CryptoJSUtil.aesDecrypt(cipher, KEY));
    }
}
