/*
 * Fetches promotional data for the current activity and reports banner clicks. getPromo runs on a
 * new thread: getRequest builds a GET URL from device and app details plus the activity's promo
 * slot, loadUrl downloads it, and the text is parsed as JSON. success then posts both the map and
 * the raw text to the activity on the UI thread when it implements MRGSPromoDelegate. promoClick
 * looks up an app id for the promo id in mIdsMap, reading it under the map's own lock, and queues
 * a click report.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.hockeyapp.android.ExceptionHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jetbrains.annotations.Nullable;

public class Promo {
    private static final String ERROR_TAG = "Error:";
    /**
     * Maps promo ids, stored as their decimal text, to app ids. Reads lock on the map itself.
     */
    private static final CustomMap mIdsMap = new CustomMap();


    public static void getPromo() {
        new Thread(new Runnable() {
            public void run() {
                String url = null;
                String response = null;
                // Any exception in these steps is passed to ExceptionHandler.saveException with
                // the URL and the raw response attached, instead of being thrown.
                try {
                    url = getRequest();
                    response = loadUrl(url);
                    CustomMap responseMap = MRGSJson.mapWithString(response);
                    success(responseMap, response);
                } catch (Exception e) {
                    ExceptionHandler.saveException(new RuntimeException(
                            "request: " + url + "response: " + response, e), null);
                }
            }
        }).start();
    }

    public static void promoClick(int idPromo) {
        Object clickedMrgsAppId = null;
        synchronized(mIdsMap) {
            // Promo 42 is looked up as the key "42". An id with no entry sends nothing.
            clickedMrgsAppId = mIdsMap.valueForKey("" + idPromo);
        }
        if (clickedMrgsAppId != null) {
            CustomMap params2Send = new CustomMap();
            // Same layout as Service's tracking report: the action goes under GET, the app id
            // under POST and a SEND_NOW flag under SENDING_PARAMS.
            params2Send.put("GET", new CustomMap("action", "appBannerClick"));
            params2Send.put("POST", new CustomMap("MRGSAppId", clickedMrgsAppId));
            params2Send.put("SENDING_PARAMS", new CustomMap("SEND_NOW", true));
            TransferManager.addToSendingBuffer(params2Send);
        }
    }

    /**
     * Returns the body only for HTTP 200. Every other outcome, including no connection, returns
     * "Error:" followed by a message instead of throwing, so callers receive both kinds of result
     * as plain text.
     */
    private static String loadUrl(String url) {
        String error = null;

        if (isInternetConnection()) {
            HttpClient httpclient;
            httpclient = new DefaultHttpClient();

            try {
                HttpGet request = new HttpGet(url);
                HttpResponse response = httpclient.execute(request);

                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    return out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // The reason phrase of a non-200 status becomes the error text through the
                    // IOException catch below.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                CustomLog.error(e);
                error = e.getLocalizedMessage();
            } catch (IOException e) {
                CustomLog.error(e);
                error = e.getLocalizedMessage();
            } catch (Exception e) {
                CustomLog.error(e);
                error = e.getLocalizedMessage();
            }
        } else {
            error = "no internet connection";
        }
        return ERROR_TAG + error;
    }

    /**
     * Null or empty values are skipped, so sections and location never appear. Pairs follow
     * HashMap order, which is unspecified.
     */
    private static String getRequest() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("sections", "");
        paramsMap.put("os", Device.instance().getSystemName());
        paramsMap.put("osver", Device.instance().getSystemVersion());
        paramsMap.put("app", Application.instance().getApplicationBundleIdentifier());
        paramsMap.put("euname", Device.instance().getName());
        paramsMap.put("appver", Application.instance().getApplicationVersion());
        paramsMap.put("device_id", Device.instance().getOpenUDID());
        paramsMap.put("android_id", Device.instance().getAndroidId());
        paramsMap.put("manufacture", Build.MANUFACTURER);
        paramsMap.put("lang", Device.instance().getLanguage());
        paramsMap.put("location", "");
        paramsMap.put("w", String.valueOf(Device.instance().getApplicationWidth()));
        paramsMap.put("h", String.valueOf(Device.instance().getApplicationHeight()));

        String params = "";
        for (String key : paramsMap.keySet()) {
            String value = paramsMap.get(key);
            if (!Utils.isNullOrEmpty(value)) {
                params += String.format("%s=%s&", key, value);
            }
        }
        // Drops the trailing '&'. w and h always have text, so the string is never empty here.
        params = params.substring(0, params.length() - 1);
        // Only spaces are escaped, as '+'; every other character goes into the URL as is.
        params = params.replaceAll(" ", "+");
        String url = "";
        try {
            // If the context is not an Activity, the cast throws, the error is logged and an empty
            // URL is returned.
            Activity activity =  (Activity)Service.instance().getContext();
            String slotName = null;
            if (activity instanceof MRGSPromoDelegate) {
                slotName = ((MRGSPromoDelegate)activity).getPromoSlot();
            }
            url = String.format("https://ad.pelraro.ru/mobile/%s?%s",  slotName ,params );
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return url;
    }

    /**
     * Any reachability value above 0 counts as connected.
     */
    private static boolean isInternetConnection() {
        return Device.instance().getReachability() > 0;
    }


    /**
     * An activity that implements this supplies the slot placed in the URL path and receives the
     * loaded data.
     */
    public interface MRGSPromoDelegate {
        public void loadDataSuccess(@Nullable CustomMap json, String sJson);
        public String getPromoSlot();
    }


    /**
     * Called from the loader thread, so delivery is posted to the UI thread. A context that is not
     * an Activity makes the cast throw into getPromo's catch, and a null context delivers nothing.
     */
    private static void success(@Nullable final CustomMap json, final String sJson) {
        final Activity activity = ((Activity)Service.instance().getContext());
        if (activity!=null) {
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    if (activity instanceof MRGSPromoDelegate) {
                        ((MRGSPromoDelegate) activity).loadDataSuccess(json, sJson);
                    }
                }
            });
        }
    }
}
