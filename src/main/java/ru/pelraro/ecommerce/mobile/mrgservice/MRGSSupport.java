/*
 * Packs an email address, subject and body into a support request and queues it for sending
 * through TransferManager.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.Map;

class MRGSSupport {

    public static void sendWithEMail(String email, String subject, String body) {
        CustomMap params = new CustomMap();

        params.put("email", email);
        params.put("subject", subject);
        params.put("body", body);

        sendWithParams(params);
    }

    private static void sendWithParams(Map<Object, Object> params) {

        CustomMap params2Send = new CustomMap();
        // The action "support" goes in the GET part, and the user's fields go under "params" in
        // the POST part.
        params2Send.put("GET", new CustomMap("action", "support"));
        params2Send.put("POST", new CustomMap("params", params));

        TransferManager.addToSendingBuffer(params2Send);
    }
}
