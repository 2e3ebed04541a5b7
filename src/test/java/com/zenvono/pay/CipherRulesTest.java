/*
 * Checks Des3Util against the JDK's own DESede cipher: a reference ciphertext is built with Cipher
 * directly and Base64-encoded, encrypt must give the same string, and decrypt must turn it back
 * into the plaintext.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import com.zenvono.pay.utils.Des3Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Des3Util: encrypt seals the data with the key, decrypt opens it again. */
@RunWith(RobolectricTestRunner.class)
public class CipherRulesTest {

    @Test
    public void encryptSealsWithTheKeyAndDecryptOpens() throws Exception {
        // 24 bytes, the key length DESede takes.
        String key = "0123456789abcdefghijklmn";
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
        // Uses the default transformation, so the JDK's default mode and padding define the
        // expected output.
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal("order 42".getBytes(StandardCharsets.UTF_8)));
        assertEquals(sealed, Des3Util.encrypt(key, "order 42"));
        assertEquals("order 42", Des3Util.decrypt(key, sealed));
    }
}
