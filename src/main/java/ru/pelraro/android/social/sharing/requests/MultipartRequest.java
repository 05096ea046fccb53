/*
 * A holder filled through setters and read by RequestsApi.makeMultipartRequest. That method posts
 * to url and writes data, fieldName and fileName into the file part. postData and requestProperty
 * may be left alone. The header map starts empty rather than null, so callers can put headers into
 * getRequestProperty without creating a map first.
 */
package ru.pelraro.android.social.sharing.requests;

import java.util.HashMap;

/**
 * A multipart/form-data upload of one file, with optional form fields ("a=1&b=2") and headers.
 */
public class MultipartRequest {
    private String url;
    private byte[] data;
    private String fieldName;
    private String fileName;
    /**
     * Split on '&' and then on each pair's first '=', with no decoding, so a value cannot itself
     * contain '&'.
     */
    private String postData;
    private HashMap<String, String> requestProperty = new HashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(HashMap<String, String> requestProperty) {
        // A null map makes execute send no extra headers.
        this.requestProperty = requestProperty;
    }
}
