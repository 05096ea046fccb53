package ru.pelraro.android.social.sharing.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signature {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String calculateHashMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the number positive. "%032x" pads leading zeros, so a digest starting
            // with 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Wrapped as an unchecked exception, so callers need not catch it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA1 of the data under the key (RFC 2104), in Base64.
     */
    public static String calculateRFC2104HMAC(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key's UTF-8 bytes are the HMAC key.
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // NO_WRAP leaves out line breaks, so the result fits in one header or parameter.
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
