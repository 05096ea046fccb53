/*
 * Holds the framework build number, framework version and protocol version as string constants.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

class MRGSVersion {
    public static final String FRAMEWORK_BUILD = "1867";
    public static final String FRAMEWORK_VERSION = "2.2.9";
    public static final String PROTOCOL_VERSION = "2.0";
}
