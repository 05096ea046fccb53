/*
 * Uploads logged waypoints to a stats server as JSON carried in GET query strings. sendWaypoints
 * makes sure a persistent install id exists in shared preferences, splits the rows it reads into
 * batches whose URL stays under 4096 bytes, and hands each batch to doRequest. It deletes the rows
 * only when every request returned a 2xx status.
 */
package ru.pelraro.android.logger.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.logger.Constants;
import ru.pelraro.android.logger.database.DBHelper;
import ru.pelraro.android.logger.database.WaypointEntity;

public class WaypointSender {
    /**
     * Static, so the value set before sendWaypoints runs goes out as the app field of every batch.
     */
    public static String app = "";
    public final static String APP = "app";
    private final static String GUID = "guid";

    public void sendWaypoints(Context context){
        UUID uuid = UUID.randomUUID();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A fresh random UUID is the default, so getting it back means no id was stored yet; it is
        // then saved so later calls reuse it.
        String uid = prefs.getString(Constants.UID, uuid.toString());
        if (uid.equals(uuid.toString())) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(Constants.UID, uid);
            ed.commit();
        }

        // Up to 50 rows are read, and deleted only once every request for them has succeeded.
        ArrayList<WaypointEntity> arr = DBHelper.getInstance(context).getRows(50);
        if(arr.size() == 0) {
            return;
        }
        boolean sent = true;

        String uriStart = "http://stats.example/stat?version=1.0.0&data=";
        JSONObject requestData = new JSONObject();
        JSONArray waypoints = null;
        String testRequestDataString = null;
        String url = "";
        try {
            requestData.accumulate(APP, app);
            requestData.accumulate(GUID, uid);
            waypoints = new JSONArray();
            url = uriStart + URLEncoder.encode(requestData.toString());

            for(WaypointEntity wpData:arr) {
                JSONObject waypoint = new JSONObject();
                waypoint.accumulate("t", wpData.type);
                waypoint.accumulate("d", wpData.date);
                waypoint.accumulate("p", wpData.parameters);

                waypoints.put(waypoint);

                // Removing first is needed because accumulate on an existing key would add to the
                // old value rather than replace it.
                requestData.remove("data");
                requestData.accumulate("data", waypoints);

                testRequestDataString = URLEncoder.encode(requestData.toString());
                // Send the collected batch once the request URL would reach 4096 bytes
                if(uriStart.getBytes().length + testRequestDataString.getBytes().length >= 4096) {
                    // The waypoint that crossed the limit is not in url; it starts the next batch.
                    sent &= doRequest(url);
                    waypoints = new JSONArray();
                    waypoints.put(waypoint);
                    requestData.remove("data");
                    requestData.accumulate("data", waypoints);
                    url = uriStart + URLEncoder.encode(requestData.toString());
                } else {
                    // Under the limit the tested string becomes url, so url holds every waypoint
                    // of the current batch.
                    url = uriStart + testRequestDataString;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // doRequest runs first, so the last batch is sent even after an earlier failure;
        // deleteRows gets the number of rows read, e.g. 50 for a full block.
        if (doRequest(url) && sent) {
            DBHelper.getInstance(context).deleteRows(arr.size());
        }
    }

    private boolean doRequest(String url) {
        URL urlObject = null;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            urlConnection.disconnect();
            // Integer division keeps only the status class: 204 / 100 is 2 and counts as success,
            // while 302 or 404 do not.
            return code / 100 == 2;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
