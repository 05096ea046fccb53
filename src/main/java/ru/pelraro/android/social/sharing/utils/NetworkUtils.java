package ru.pelraro.android.social.sharing.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkUtils {

    /**
     * Percent-encoding of RFC 3986 as OAuth 1.0 signs with it: only letters, digits and "-._~"
     * stay as they are. A null value gives "".
     */
    public static String percentEncode(String value, String charset) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder turns a space into "+", keeps "*" and encodes "~". For example, "a b*c~"
            // becomes "a+b*c%7E", which then becomes "a%20b%2Ac~". A literal "+" is already "%2B",
            // so only spaces are replaced.
            return URLEncoder.encode(value, charset).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is the caller's error.
            throw new IllegalArgumentException(e);
        }
    }

    public static String percentEncodeInUtf8(String value) {
        return percentEncode(value, "UTF-8");
    }

    /**
     * Null when the text is not an address.
     */
    public static URL getUrlForString(String url) {
        try {
            // Malformed text and null both give null.
            return new URL(url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when no connection can be opened.
     */
    public static HttpURLConnection getHttpUrlConnectionForUrl(URL url) {
        try {
            // A URL that is not HTTP fails the cast and also gives null.
            return (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read blocks until at least one byte arrives, so only the end of the stream ends the
        // loop.
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        stream.close();
        // Decoded as UTF-8 whatever charset the answer declares.
        return out.toString("UTF-8");
    }
}
