package ru.pelraro.ecommerce.mobile.mrgservice;

/**
 * The SDK's keys for its encrypted buffers and requests. Their values are not part of this code:
 * placeholders stand in their place, and show_encript_string gives a key as it is.
 */
class Define {
    /**
     * Package-private like the class, so these keys are reachable only from classes of this
     * package.
     */
    static final String ENCRIPT_BUFFER = "YOUR_ENCRIPT_BUFFER_KEY";
    static final String SERVER_ENCRYPT = "YOUR_SERVER_ENCRYPT_KEY";
    static final String SERVER_ENCRYPT_IN = "YOUR_SERVER_ENCRYPT_IN_KEY";
    static final String PASTEBOARD_ENCRYPT_USERS = "YOUR_PASTEBOARD_ENCRYPT_USERS_KEY";
    static final String LOGSERVICE_PASSWORD_KEY = "YOUR_LOGSERVICE_PASSWORD_KEY";

    static String show_encript_string(String key) {
        return key;
    }
}
