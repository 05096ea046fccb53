package ru.pelraro.ecommerce.mobile.mrgservice;

import java.io.UnsupportedEncodingException;

class URLEncoder {

    /**
     * Form encoding of the UTF-8 bytes, "a b&c" giving "a+b%26c".
     */
    static String encodeUTF8(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }
}
