/*
 * A caller builds one request by adding headers, params and files, then calls execute, which
 * builds the body, posts it over HttpURLConnection and keeps the status code and decoded answer
 * for getResponseCode and getResponse. The lists keep insertion order and are sent in that order,
 * and duplicate names are all sent. Whether any file was added decides both the body format and
 * the Content-Type. Each instance holds the state of one request, while tester is static and
 * shared by all of them.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request of the SDK: headers, form parameters and an optional file, posted as a form
 * or, with a file, as multipart/form-data.
 */
class RestClient {

    enum RequestMethod {
        POST
    }

    /**
     * Told of each answer the SDK decodes; null unless a caller sets it.
     */
    interface Tester {
        void response(String response, boolean failed);
    }

    /**
     * Static, so one Tester set here is shared by every RestClient.
     */
    static Tester tester;

    private static final int TIMEOUT = 30000;
    /**
     * The same constant is used in the Content-Type header and between the parts, so the two
     * always match.
     */
    private static final String BOUNDARY = "----MRGSBoundary4k2Xq9";

    private final String url;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<String[]> files = new ArrayList<String[]>();
    private String response;
    /**
     * Stays 0 until a call to execute gets a status from the server.
     */
    private int responseCode;

    RestClient(String url) {
        this.url = url;
    }

    void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    void addFile(String name, String path) {
        files.add(new String[]{name, path});
    }

    String getResponse() {
        return response;
    }

    int getResponseCode() {
        return responseCode;
    }

    /**
     * The body is built before the connection is opened, so an unreadable file throws before
     * anything is sent.
     */
    void execute(RequestMethod method, boolean useSsl) throws Exception {
        // For example, params ("a","x y") and ("b",null) with no files give the body "a=x+y".
        byte[] body = files.isEmpty() ? form().getBytes("UTF-8") : multipart();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            for (String[] header : headers) {
                connection.setRequestProperty(header[0], header[1]);
            }
            connection.setDoOutput(true);
            // This is set after the header loop, so it replaces any Content-Type a caller added
            // with addHeader.
            connection.setRequestProperty("Content-Type", files.isEmpty() ? "application/x-www-form-urlencoded"
                    : "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            responseCode = connection.getResponseCode();
            // For a status of 400 or above the error stream is read; if that stream is null,
            // response becomes null instead of throwing.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in == null ? null : new String(read(in), "UTF-8");
        } finally {
            // Runs even when writing or reading throws; in that case responseCode and response
            // keep their earlier values.
            connection.disconnect();
        }
    }

    private String form() {
        StringBuilder form = new StringBuilder();
        for (String[] param : params) {
            // A null value drops the whole pair, name included; only the first kept pair goes
            // without a leading "&".
            if (param[1] != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encodeUTF8(param[0])).append('=').append(URLEncoder.encodeUTF8(param[1]));
            }
        }
        return form.toString();
    }

    private byte[] multipart() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] param : params) {
            if (param[1] != null) {
                // In multipart, names and values are written as they are, without URL encoding.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
            }
        }
        for (String[] file : files) {
            // The text after the last '/' is used, so "/data/x/log.txt" gives "log.txt"; a path
            // with no '/' is used whole, because lastIndexOf returns -1.
            String fileName = file[1].substring(file[1].lastIndexOf('/') + 1);
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(read(new FileInputStream(file[1])));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The delimiter with a trailing "--" closes the body after the last part.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns 0 or -1, then closes the stream, which also closes the file
        // streams opened by multipart.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
