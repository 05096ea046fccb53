/*
 * Holds three public string constants, which Java inlines at compile time wherever they are used.
 */
package ru.pelraro.android.social.sharing.utils;

public class Constants {

    public static final String SOCIAL_NETWORK = "social_network";
    public static final String BUNDLE_PARAMETER = "bundle_parameter";
    public static final String IMAGE_URL_PARAMETER = "image_url";
}
