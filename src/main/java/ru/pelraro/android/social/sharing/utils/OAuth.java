/*
 * Returns a signed random long as decimal text, drawn from a new SecureRandom on each call.
 */
package ru.pelraro.android.social.sharing.utils;

import java.security.SecureRandom;

public class OAuth {

    public static String generateNonce() {
        SecureRandom random = new SecureRandom();
        return Long.toString(random.nextLong());
    }
}
