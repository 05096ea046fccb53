/*
 * Fetches a promo catalogue over HTTPS on a background thread and reports the outcome to the
 * current activity when it implements MRGSPromoDelegate. getPromo builds the request URL from
 * device and app data and downloads it with loadUrl, which returns any failure as an
 * "Error:"-prefixed string. It then uses getErrorMsg and JSON parsing to tell success from
 * failure. On success parseAppsInfo refills the shared mIdsMap from banner id to MRGS id, which
 * promoClick later reads to queue a click report through TransferManager. Delegate callbacks are
 * posted to the UI thread.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSPromo {

    /**
     * Marks a loadUrl result as an error rather than a response body; getErrorMsg strips this same
     * constant, so both sides must keep using it.
     */
    private final static String ERROR_TAG = "Error:";

    /**
     * Implemented by the activity to receive promo results; both callbacks are invoked on the UI
     * thread.
     */
    public interface MRGSPromoDelegate
    {
        void loadDataSuccess(CustomMap json, String sJson);
        void loadDataFail(String error);
    }

    /**
     * Maps banner id strings to MRGS id strings; it is written by the loader thread and read by
     * promoClick, so each access holds its monitor.
     */
    private static final CustomMap mIdsMap = new CustomMap();

    // =============================================================================================

    public static void getPromo() {
        // Network and parsing run off the calling thread; each call starts a new thread, so
        // overlapping calls each clear and refill mIdsMap.
        new Thread(new Runnable() {
            public void run() {

                String request = getRequest();
                String s = loadUrl(request);
                CustomMap json = MRGSJson.mapWithString(s);

                // Error text wins over parsing: a body beginning with "Error:", even on HTTP 200,
                // is reported as a failure, and a body that is neither an error nor parseable JSON
                // is reported as "invalid response".
                String errorMsg = getErrorMsg(s);
                if (errorMsg == null && json == null) {
                    errorMsg = "invalid response";
                }

                if (errorMsg == null) {
                    // The id map is refilled before success is posted, so a click handled after
                    // loadDataSuccess sees the new ids.
                    parseAppsInfo(json);
                    success(json, s);
                } else {
                    fail(errorMsg);
                }
            }
        }).start();
    }

    public static void promoShow(int[] appids) {
        evenyNotifier("show", appids);
    }

    private static void promoClick(int appId) {
        int [] appids = {appId};
        evenyNotifier("click", appids);

        Object clickedMRGSAppId = null;
        synchronized (mIdsMap) {
            // Keys are stored as strings, so the int is turned into its decimal text; for example
            // 42 looks up "42".
            clickedMRGSAppId = mIdsMap.valueForKey("" + appId);
        }

        // A click on a banner absent from the last loaded catalogue sends nothing.
        if (clickedMRGSAppId != null) {
            CustomMap params2Send = new CustomMap();

            CustomMap dictParams = new CustomMap();
            CustomMap dictPost = new CustomMap();
            CustomMap otherTranferParams = new CustomMap();

            dictParams.put("action", "appBannerClick");
            dictPost.put("MRGSAppId", clickedMRGSAppId);
            otherTranferParams.put("SEND_NOW", true);

            // Same GET, POST and SENDING_PARAMS layout as the promo code requests, with SEND_NOW
            // set to true.
            params2Send.put("GET", dictParams);
            params2Send.put("POST", dictPost);
            params2Send.put("SENDING_PARAMS", otherTranferParams);

            TransferManager.addToSendingBuffer(params2Send);
        }
    }

    // Event notification is currently a no-op.
    private static void evenyNotifier(String action, int [] appids) {
    }

    private static void parseAppsInfo(@NotNull CustomMap json) {
        synchronized (mIdsMap) {
            // Old ids are dropped first, so a response without "sections" leaves the map empty.
            mIdsMap.clear();
        }

        CustomList sections = (CustomList) json.valueForKey("sections");
        if (sections == null) {
            return;
        }

        // The outer loop runs over the two keys and the inner one over sections, so every
        // "all-apps" entry is added before any "slot-apps" entry.
        for (String str : new String[] { "all-apps", "slot-apps" }) {
            for (Object obj : sections) {
                CustomMap map = (CustomMap) obj;
                CustomMap allMap = (CustomMap) map.valueForKey(str);
                // A section lacking the current key gives null, which parseProductsMap ignores.
                parseProductsMap(allMap);
            }
        }
    }

    /**
     * Collects bannerID to mrgs_id pairs from both the games and apps lists; entries missing
     * either value are skipped, and both values are stored via toString, so numeric ids become
     * their text.
     */
    private static void parseProductsMap(@Nullable CustomMap dict)
    {
        if (dict != null) {
            CustomList games = (CustomList) dict.valueForKey("games");
            CustomList apps = (CustomList) dict.valueForKey("apps");

            if (games != null) {
                for (Object obj : games) {
                    CustomMap map = (CustomMap) obj;
                    Object keyObject = map.valueForKey("bannerID");
                    Object valueObject = map.valueForKey("mrgs_id");

                    if ((keyObject != null) && (valueObject != null)) {
                        synchronized (mIdsMap) {
                            mIdsMap.addObject(keyObject.toString(), valueObject.toString());
                        }
                    }
                }
            }

            if (apps != null) {
                for (Object obj : apps) {
                    CustomMap map = (CustomMap) obj;
                    Object keyObject = map.valueForKey("bannerID");
                    Object valueObject = map.valueForKey("mrgs_id");


                    if ((keyObject != null) && (valueObject != null)) {
                        synchronized (mIdsMap) {
                            mIdsMap.addObject(keyObject.toString(), valueObject.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the response body on HTTP 200 or, for any other outcome, ERROR_TAG followed by a
     * message, so it never returns null. Reachability is checked first, so an offline device gets
     * a fixed message without a request being made.
     */
    private static String loadUrl(String url) {

        String errorResult = null;

        if (isInternetConnection()) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;

            try {
                response = httpclient.execute(new HttpGet(url));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString() decodes the bytes with the platform default
                    // charset.
                    return out.toString();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    String error = "can`t load, httpstatus = " + statusLine.getStatusCode() + "; url = " + url;
                    // A non-200 status becomes an IOException carrying the reason phrase, so it
                    // ends up in the IOException handler below.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                CustomLog.error(e);
                errorResult = e.getLocalizedMessage();
            } catch (IOException e) {
                CustomLog.error(e);
                errorResult = e.getLocalizedMessage();
            } catch (Exception e) {
                CustomLog.error(e);
                errorResult = e.getLocalizedMessage();
            }
        } else {
            errorResult = "no internet connection";
        }

        // If the exception had no message, concatenation yields the text "Error:null".
        return  ERROR_TAG + errorResult;
    }

    @Nullable
    private static String getErrorMsg(@NotNull String response) {

        String errorMsg = null;
        // The length check keeps substring in range; for example "Error:timeout" gives "timeout",
        // "Error:" gives an empty message, and "Err" gives null.
        if ((response.length() >= ERROR_TAG.length())
                && response.substring(0, ERROR_TAG.length()).equals(ERROR_TAG)
                ) {

            errorMsg = response.substring(ERROR_TAG.length(), response.length());
        }
        return errorMsg;
    }

    /**
     * Builds the promo URL from device and app details. The query is the key=value pairs, each value
     * URL-encoded, joined with '&' in the map's iteration order.
     */
    private static String getRequest()
    {
        String pattern = null;
        String result = "";

        CustomMap dictScope = new CustomMap();
        dictScope.addObject("sections", "");
        dictScope.addObject("os", Device.instance().getSystemName());
        String OSver = Device.instance().getSystemVersion();
        dictScope.addObject("osver", OSver);
        dictScope.addObject("app", Application.instance().getApplicationBundleIdentifier());
        dictScope.addObject("euname", Device.instance().getName());
        dictScope.addObject("appver", Application.instance().getApplicationVersion());
        dictScope.addObject("deviceId", Device.instance().getOpenUDID());
        dictScope.addObject("manufacture", Build.MANUFACTURER);
        dictScope.addObject("lang", Device.instance().getLanguage());
        dictScope.addObject("location", "");
        dictScope.addObject("w", Device.instance().getApplicationWidth());
        dictScope.addObject("h", Device.instance().getApplicationHeight());

        for (Object objKey : dictScope.keySet()) {
            result += String.format("%s=%s&", objKey, Uri.encode(String.valueOf(dictScope.get(objKey))));
        }
        // Drops the trailing '&' left by the loop; for example "a=1&b=2&" becomes "a=1&b=2". The
        // map always has entries here, so result is never empty.
        result = result.substring(0, result.length() - 1);

        pattern = String.format("https://ads.example/mobile/%s?%s", "5419", result);
        return pattern;
    }

    private static boolean isInternetConnection() {
        // Any reachability value above zero counts as connected.
        return Device.instance().getReachability() > 0;
    }

    // =============================================================================================

    private static void success(final CustomMap json, final String sJson) {
        // The activity is read once, on the loader thread. If none is set, or it does not
        // implement MRGSPromoDelegate, the result is dropped without notice.
        final Activity activity = Service.instance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof MRGSPromoDelegate) {
                        MRGSPromoDelegate delegate = (MRGSPromoDelegate) activity;
                        delegate.loadDataSuccess(json, sJson);
                    }
                }
            });
        }
    }

    private static void fail(final String error) {
        // Mirrors success, delivering the error text instead of the parsed data.
        final Activity activity = Service.instance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof MRGSPromoDelegate) {
                        MRGSPromoDelegate delegate = (MRGSPromoDelegate) activity;
                        delegate.loadDataFail(error);
                    }
                }
            });
        }
    }

}
