/*
 * Parses dialog texts and limits from a JSON string supplied with the task, stores the result in
 * StringsObjectKeeper, and notifies registered listeners. The listener list is static, so every
 * task instance notifies the same set, which is managed through the static add and remove methods.
 * doInBackground passes listeners the activity when one is set, otherwise the context; if parsing
 * fails the exception is printed and no listener is called. onPostExecute clears IS_STARTED once
 * the background work ends.
 */
package ru.pelraro.android.sharedialog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.sharedialog.entities.RateDialogData;
import ru.pelraro.android.sharedialog.entities.ShareDialogData;

public class GetStringFromAssetsTask extends AsyncTask<GetStringFromAssetsTask.GetStringTaskData, Void, Void> {

    private static ArrayList<GetStringDataListener> getStringDataListeners = new ArrayList<GetStringDataListener>();

    /**
     * Cleared in onPostExecute; nothing in this class sets it to true.
     */
    public static boolean IS_STARTED = false;

    @Override
    protected void onPostExecute(Void aVoid) {
        IS_STARTED = false;
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(GetStringFromAssetsTask.GetStringTaskData... getStringTaskData) {

        // Only the first argument is used; serverJson must hold the whole JSON text.
        String jsonFileString = getStringTaskData[0].serverJson;

        try {
            JSONObject obj = new JSONObject(jsonFileString);
            StringsObjectKeeper.stringsObject = parseJsonObject(obj);

            // Listeners are called on the background thread, not the UI thread, over a copy, as each
            // removes itself from the list.
            for (GetStringDataListener listener : new ArrayList<GetStringDataListener>(getStringDataListeners)) {
                if (getStringTaskData[0].activity != null) {
                    listener.stringsLoaded(getStringTaskData[0].activity);
                } else {
                    listener.stringsLoaded(getStringTaskData[0].context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void addGetStringDataListener(GetStringDataListener getStringDataListener) {
        // Duplicates, judged by equals, are ignored, so a listener registered twice is still
        // called once per load.
        if (!getStringDataListeners.contains(getStringDataListener)) {
            GetStringFromAssetsTask.getStringDataListeners.add(getStringDataListener);
        }
    }

    public static void removeGetStringDataListener(GetStringDataListener getStringDataListener) {
        GetStringFromAssetsTask.getStringDataListeners.remove(getStringDataListener);
    }

    public GetStringTaskData getDataObjectInstance() {
        // GetStringTaskData is an inner class, so it can only be created through a task instance
        // like this.
        return new GetStringTaskData();
    }

    public class GetStringTaskData {
        public Context context;
        public Activity activity;
        public String serverJson;
    }

    public interface GetStringDataListener {

        public void stringsLoaded(Context ctx);

        public void stringsLoaded(Activity act);
    }

    public StringsObject parseJsonObject(JSONObject srcObject) {
        StringsObject result = new StringsObject();
        try {
            // Any missing key stops parsing and throws, so the stored strings stay as they were.
            JSONObject rateObj = srcObject.getJSONObject("rating");
            JSONObject shareObj = srcObject.getJSONObject("sharing");

            RateDialogData dialogData = new RateDialogData();
            dialogData.setDialogText(rateObj.getString("alert_message"));
            dialogData.setEventLimit(rateObj.getJSONObject("triggers").getInt("transitions"));

            ShareDialogData shareDialogData = new ShareDialogData();
            shareDialogData.setDialogText(shareObj.getString("alert_message"));
            // E.g. share_message "Try this" and identifier "abc" give the SMS text "Try this :
            // abc".
            shareDialogData.setSmsText(shareObj.getString("share_message") + " : " + shareObj.getString("identifier"));
            // The share dialog takes its event limit from rating.triggers.transitions, so both
            // dialogs end up with the same limit.
            shareDialogData.setEventLimit(rateObj.getJSONObject("triggers").getInt("transitions"));

            result.setRateDialogData(dialogData);
            result.setShareDialogData(shareDialogData);
        } catch (JSONException e) {
            // doInBackground catches this, so on any parse error the listeners are skipped.
            throw new IllegalArgumentException(e);
        }
        return result;
    }
}
