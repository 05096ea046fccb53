/*
 * Holds one static helper that treats null and zero-length strings alike.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

public class Utils {

    public static boolean isNullOrEmpty(String source) {
        return source == null || source.length() == 0;
    }
}
