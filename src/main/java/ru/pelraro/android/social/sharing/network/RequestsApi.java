/*
 * Sends HTTP requests through one private execute method that the GET, form POST and multipart
 * entry points share. execute opens the connection through NetworkUtils and applies the timeouts.
 * It copies any headers, writes a body only when one is given, and reads the answer as UTF-8 text.
 * An address that cannot be parsed or opened gives null. A status of 400 or above, or any
 * exception, is logged and also gives null. Once a connection exists, the finally block
 * disconnects it on every path.
 */
package ru.pelraro.android.social.sharing.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.social.sharing.requests.MultipartRequest;
import ru.pelraro.android.social.sharing.utils.NetworkUtils;

/**
 * HTTP calls of the social network APIs. Each returns the answer's body, or null when the request
 * fails or the server answers with an error status.
 */
public class RequestsApi {

    private static final String TAG = "RequestsApi";
    /**
     * Milliseconds, so connecting and reading may each take up to 30 seconds.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Marks where each part of a multipart body starts and ends, so it must not occur inside the
     * uploaded bytes or field values.
     */
    private static final String BOUNDARY = "----SharingBoundary7MA4YWxkTrZu0gW";

    public String makeGetRequest(String url) {
        return execute(url, "GET", null, null, null);
    }

    public String makePostRequest(String url, HashMap<String, String> requestProperties, String body) {
        // A null body skips the output step in execute, so no Content-Type is sent. getBytes()
        // uses the platform default charset, which is UTF-8 on Android.
        return execute(url, "POST", requestProperties, "application/x-www-form-urlencoded",
                body == null ? null : body.getBytes());
    }

    public String makeMultipartRequest(MultipartRequest request) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (request.getPostData() != null) {
                // Each pair is split at its first '=', so "a=1&b=2" gives the fields a and b, with
                // values written undecoded. A pair without '=' makes substring throw, and the
                // catch below then returns null.
                for (String pair : request.getPostData().split("&")) {
                    int eq = pair.indexOf('=');
                    body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq)
                            + "\"\r\n\r\n" + pair.substring(eq + 1) + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part comes after all form fields and is typed as octet-stream under the
            // request's field and file names.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + request.getFieldName()
                    + "\"; filename=\"" + request.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(request.getData());
            // The trailing "--" after the boundary marks the last part.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return execute(request.getUrl(), "POST", request.getRequestProperty(),
                    "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "Cannot build the upload", e);
            return null;
        }
    }

    private String execute(String url, String method, Map<String, String> properties, String contentType, byte[] body) {
        URL address = NetworkUtils.getUrlForString(url);
        HttpURLConnection connection = address == null ? null : NetworkUtils.getHttpUrlConnectionForUrl(address);
        if (connection == null) {
            return null;
        }
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (properties != null) {
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set before getOutputStream, because opening the stream connects and request
                // headers can no longer be changed after that.
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet. Error statuses are turned
            // into null here, before getInputStream is read.
            if (connection.getResponseCode() >= 400) {
                Log.e(TAG, method + " " + url + " answered " + connection.getResponseCode());
                return null;
            }
            return NetworkUtils.decodeFromStream(connection.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed", e);
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
