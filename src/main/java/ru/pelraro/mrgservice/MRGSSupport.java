/*
 * Queues a support request whose GET part names the "support" action and whose POST part carries
 * the caller's parameters.
 */
package ru.pelraro.mrgservice;

import java.util.Map;

public class MRGSSupport {

    public static void sendWithEMail(String email, String subject, String text) {
        MRGSMap params = new MRGSMap();

        params.put("email", email);
        params.put("subject", subject);
        params.put("body", text);

        sendWithParams(params);
    }

    /**
     * Nests the given map under "params" and hands the request to the transfer manager's sending
     * buffer.
     */
    public static void sendWithParams(Map<Object,Object> params) {
        MRGSMap request = new MRGSMap();
        MRGSMap getParams = new MRGSMap("action", "support");
        MRGSMap args = new MRGSMap("params", params);
        request.put("GET", getParams);
        request.put("POST", args);

        MRGSTransferManager.addToSendingBuffer(request);
    }
}
