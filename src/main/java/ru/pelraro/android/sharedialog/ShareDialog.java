/*
 * Decides when to ask the user to share the app, and shows that prompt. It counts events and timed
 * usage across launches. The single instance from shared() loads the dialog texts and the event
 * limit through GetStringFromAssetsTask and receives them in stringsLoaded. Until then the limit
 * is 0, so no count-based prompt fires. event() raises a persisted count, and
 * startEventTimer/stopEventTimer add up persisted running time; when either passes its threshold,
 * scaled by a persisted multiplier, the dialog is posted to the handler's thread. Yes raises the
 * multiplier and opens sharing, No turns events off until a new app version, and Later changes
 * nothing.
 */
package ru.pelraro.android.sharedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;

public class ShareDialog implements GetStringFromAssetsTask.GetStringDataListener {

    /**
     * Amount added to the stored multiplier on each Yes press; see increaseEventLimitMultiplier
     * for the sequence it produces.
     */
    private static final int MULTIPLIER = 10;

    /**
     * Lazily created by shared(). It is also the listener registered with GetStringFromAssetsTask
     * and removed in stringsLoaded.
     */
    private static ShareDialog self;

    /**
     * Events needed before a prompt at multiplier 1. It is kept only in memory and stays 0 until
     * stringsLoaded copies it from the loaded data, which blocks count-based prompts.
     */
    private int eventCountLimit;
    /**
     * Milliseconds of timer running needed before a prompt at multiplier 1. It stays 0 unless
     * setEventTimerLimit is called, and then the timer fires at once.
     */
    private long eventTimerLimit;
    /**
     * Wall-clock time at which the current timer was scheduled; stopEventTimer adds the span since
     * then to the stored passed time.
     */
    private long startTime;

    /**
     * Text put into the system share chooser, taken from the loaded SMS text.
     */
    private String message;
    private String question;

    /**
     * Button and app-name string resources set by setStrings, which must run before any dialog or
     * chooser is shown because they are resolved with getString.
     */
    private int yesResId;
    private int noResId;
    private int laterResId;
    private int appResId;

    /**
     * Replaced on every shared() call and reused whenever showDialog has to reload the strings.
     */
    private String serverJson = "";
    /**
     * Set when showDialog defers a show to reload empty texts; stringsLoaded(Activity) clears it
     * and shows the dialog.
     */
    private boolean isNeedShow = false;
    /**
     * Stays true until stringsLoaded runs. While it is true, showDialog reloads instead of showing
     * when the dialog or SMS text is empty.
     */
    private boolean isNeedUpdate = true;

    /**
     * At most one timer is pending; null means none is scheduled, and startEventTimer relies on
     * that.
     */
    private Timer timer;

    /**
     * Authorization parameters per social network, read by SharingUtils when posting and by the
     * timer's show. The photo form of event() replaces the whole map.
     */
    public static Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters =
                        new HashMap<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters>();

    /**
     * A Handler built with no looper argument binds to the thread that constructs it. Posting
     * dialog creation through it lets Timer-thread callbacks show a dialog on that thread.
     */
    private Handler handler;

    private ShareDialog() {
        handler = new Handler();
    }

    /**
     * Returns the shared ShareDialog instance, creating it on first use.
     *
     * @param context - The application's context.
     * @param serverJson - JSON passed to GetStringFromAssetsTask to load the dialog strings.
     * @return ShareDialog
     */
    public static ShareDialog shared(Context context, String serverJson) {
        if (self == null) {
            self = new ShareDialog();
        }
        // Every call overwrites the JSON, even when the instance already exists.
        self.serverJson = serverJson;

        // A version change turns events back on and zeroes the count; the multiplier and the
        // passed time are kept.
        if (self.isNewApplicationVersion(context)) {
            self.setEventEnabled(context, true);
            self.setEventCount(context, 0);
        }

        if (StringsObjectKeeper.stringsObject == null) {
            // Listens to a load that another dialog already started, too.
            GetStringFromAssetsTask.addGetStringDataListener(self);
            // The shared flag lets only the first caller start a load; later callers rely on the
            // listener added above.
            if (!GetStringFromAssetsTask.IS_STARTED) {
                GetStringFromAssetsTask.IS_STARTED = true;
                ShareDialog.startGetStringsTask(context, serverJson);
            }
        } else if (self.isNeedUpdate) {
            // The strings were loaded for another dialog, so this one reads them now.
            self.stringsLoaded(context);
        }
        return self;
    }

    /**
     * Writes the current versionName on every call, then compares it with the value read before
     * the write. The result is false only when the two strings are equal. For example, stored
     * "1.2" with current "1.2" gives false, and "1.2" with "1.3" gives true.
     */
    private boolean isNewApplicationVersion(Context context) {
        boolean isNewVersion = true;
        String currentVersion = "";
        try {
            currentVersion = context.getPackageManager()
                                    .getPackageInfo(
                                        context.getPackageName(),
                                        0
                                    ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read before the write below; otherwise the comparison would always see the current
        // version.
        String prevVersion = getPreferences(context).getString("ShareDialogAppVersion", "-1");

        // Because the current version is stored here, a second call under the same version returns
        // false, so shared() resets the count only once per version.
        getEditor(context).putString("ShareDialogAppVersion", currentVersion).commit();
        // Equal strings always satisfy the first clause as well, since they are either shorter
        // than 3 characters or share their first two.
        if ((currentVersion.length() < 3 || prevVersion.length() < 3
                || currentVersion.substring(0, 2).equals(prevVersion.substring(0, 2)))
                && prevVersion.equals(currentVersion)) {
            isNewVersion = false;
        }

        return isNewVersion;
    }

    /**
     * Returns true if the next event will show the ShareDialog.
     */
    public boolean isBeforeShowing(Context context) {
        // The comparison is one below the threshold. With limit 5 it is true at count 4 for
        // multiplier 1 and at count 49 for multiplier 10. With limit 0 it would need count -1, so
        // it stays false.
        int event = getEventCount(context);
        int multiplier = getEventLimitMultiplier(context);
        return (event == eventCountLimit * multiplier - 1);
    }

    /**
     * Resets the count of events and the timer, then starts the timer again.
     */
    public void reset(final FragmentActivity activity) {
        // The timer is cancelled and nulled before it is restarted; otherwise startEventTimer's
        // null check would keep the old one. Passed time is zeroed so that a full interval runs
        // again.
        setEventCount(activity, 0);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setPassedTime(activity, 0);
        startEventTimer(activity);
    }

    /**
     * Increases the count of events and checks if it is a time to show the ShareDialog.
     * If the count of events reaches the limit then shows the ShareDialog.
     */
    public void event(final Activity activity, final byte[] photo, final String photoUrl,
                    final Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters) {
        if (isEventEnabled(activity)) {
            // Stored statically so that the timer's show and SharingUtils see the same map.
            ShareDialog.socialNetworksAuthorizationParameters = socialNetworksAuthorizationParameters;
            int eventCount = getEventCount(activity);
            eventCount++;
            // The count is persisted before the check, so it survives across launches even when no
            // dialog is shown.
            setEventCount(activity, eventCount);
            checkEventCount(activity, photo, photoUrl, socialNetworksAuthorizationParameters);
        }
    }

    public void event(final FragmentActivity activity) {
        if (isEventEnabled(activity)) {
            int eventCount = getEventCount(activity);
            eventCount++;
            setEventCount(activity, eventCount);
            checkEventCount(activity);
        }
    }

    private void checkEventCount(final FragmentActivity activity) {
        int event = getEventCount(activity);
        int multiplier = getEventLimitMultiplier(activity);
        // A count already past the threshold, after the limit or multiplier changed, fires too; a
        // limit of 0 means the strings have not loaded yet.
        if (eventCountLimit > 0 && event >= eventCountLimit * multiplier) {
            // The count is zeroed before showing, so the next cycle starts from 0 whichever button
            // is pressed. Example: limit 5 and multiplier 10 fire on the 50th event.
            setEventCount(activity, 0);
            showDialog(activity);
        }
    }

    private void checkEventCount(final Activity activity, final byte[] photo, final String photoUrl,
                                final Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters) {
        int event = getEventCount(activity);
        int multiplier = getEventLimitMultiplier(activity);
        if (eventCountLimit > 0 && event >= eventCountLimit * multiplier) {
            setEventCount(activity, 0);
            showDialog(activity, photo, photoUrl, socialNetworksAuthorizationParameters);
        }
    }

    /**
     * Fills the task's activity field; showDialog uses this form when it defers a show for a
     * reload.
     */
    private static void startGetStringsTask(final Activity context, final String serverJson) {
        GetStringFromAssetsTask getStringFromAssetsTask = new GetStringFromAssetsTask();
        GetStringFromAssetsTask.GetStringTaskData getStringTaskData = getStringFromAssetsTask.getDataObjectInstance();
        getStringTaskData.activity = context;
        getStringTaskData.serverJson = serverJson;
        getStringFromAssetsTask.execute(getStringTaskData);
    }

    /**
     * Fills the task's context field; shared() uses this form.
     */
    private static void startGetStringsTask(final Context context, final String serverJson) {
        GetStringFromAssetsTask getStringFromAssetsTask = new GetStringFromAssetsTask();
        GetStringFromAssetsTask.GetStringTaskData getStringTaskData = getStringFromAssetsTask.getDataObjectInstance();
        getStringTaskData.context = context;
        getStringTaskData.serverJson = serverJson;
        getStringFromAssetsTask.execute(getStringTaskData);
    }

    public void forceShowDialogAndResetCount(Activity activity,
            Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters) {
        // The empty array and "" are non-null, so Yes opens the social-network list rather than
        // the system chooser.
        showDialog(activity, new byte[]{}, "", socialNetworksAuthorizationParameters);
    }

    public void forceShowDialogAndResetCount(final Activity activity) {
        // Null photo and URL make the Yes button fall back to the system share chooser.
        showDialog(activity, null, null, null);
    }

    private void showDialog(final FragmentActivity activity) {
        showDialog(activity, null, null, null);
    }

    private void showDialog(final Activity activity,
            Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters) {
        showDialog(activity, new byte[]{}, "", socialNetworksAuthorizationParameters);
    }

    private void showDialog(final Activity activity, final byte[] photo, final String photoUrl,
            final Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> socialNetworksAuthorizationParameters) {
        // Texts are re-read on each show, so later loaded data is picked up. If no strings are
        // loaded, the current fields are used as they are.
        if (StringsObjectKeeper.stringsObject != null) {
            question = StringsObjectKeeper.stringsObject.getShareDialogData().getDialogText();
            message = StringsObjectKeeper.stringsObject.getShareDialogData().getSmsText();
            if (isNeedUpdate) {
                // Empty texts while an update is still pending trigger a reload instead of a show.
                // The deferred show later passes an empty photo and "" rather than this call's
                // arguments.
                if (question == null || question.equals("") || message == null
                                || message.equals("")) {
                    isNeedShow = true;
                    startGetStringsTask(activity, serverJson);
                    return;
                }
            }
        }
        // The dialog is built inside the Runnable because this method can run on the Timer thread.
        Runnable d = new Runnable() {
            @Override
            public void run() {
                StyleableDialog dialog = new StyleableDialog(activity, R.style.AnimationDialog);
                dialog.setMessage(question);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        activity.getString(yesResId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Raising the multiplier before sharing lengthens both the event
                                // and the timer thresholds for later cycles.
                                increaseEventLimitMultiplier(
                                        ((AlertDialog) dialog).getContext()
                                );

                                // Both values must be non-null to offer the social-network list;
                                // otherwise the plain-text system chooser is used.
                                if (photo != null && photoUrl != null) {
                                    SharingUtils.showShareDialog(activity, photo, photoUrl);
                                } else {
                                    showIntentChooser(activity);
                                }
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        activity.getString(laterResId),
                        new DialogInterface.OnClickListener() {
                            // Later changes no stored state; the dialog just closes.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        activity.getString(noResId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Persists the disabled flag. event(), startEventTimer and
                                // stopEventTimer then do nothing until shared() sees a new app
                                // version.
                                setEventEnabled(
                                        ((AlertDialog) dialog).getContext(), false);
                            }
                        });
                // Back press dismisses the dialog with the same effect as Later.
                dialog.setCancelable(true);
                dialog.show();

            }
        };
        handler.post(d);
    }

    /**
     * Uses the app-name resource as both the subject and the chooser title, and the loaded SMS
     * text as the body.
     */
    private void showIntentChooser(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(appResId));
        intent.putExtra(Intent.EXTRA_TEXT, message);

        context.startActivity(Intent.createChooser(intent, context.getString(appResId)));
    }

    /**
     * Starts the timer which shows the ShareDialog once the timer limit, multiplied by the
     * current multiplier, has passed.
     */
    public void startEventTimer(final FragmentActivity context) {
        if (isEventEnabled(context)) {
            if (timer == null) {
                startTime = System.currentTimeMillis();
                long passedTime = getPassedTime(context);
                int multiplier = getEventLimitMultiplier(context);
                // Remaining delay: limit × multiplier − already passed time, floored at 0.
                // Example: 120000 ms limit, multiplier 1 and 30000 ms passed give 90000 ms.
                long dt = eventTimerLimit * multiplier - passedTime;

                if (dt < 0) {
                    dt = 0;
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Cleared first so that startEventTimer can schedule a new timer; this
                        // task runs once and is not rescheduled.
                        timer = null;
                        setPassedTime(context, 0);
                        // The share dialog is skipped while the rating dialog from RateDialog.rate
                        // reports it is showing; the passed time is still zeroed.
                        if (!RateDialog.rate(context, serverJson).isShowing()) {
                            showDialog(context, socialNetworksAuthorizationParameters);
                        }
                    }
                }, dt);
            }
        }
    }

    /**
     * Stops the event timer and stores the time that has passed.
     */
    public void stopEventTimer(final Context context) {
        if (isEventEnabled(context)) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                // Adds this run to the stored total so that a later start resumes rather than
                // restarts. Example: 30000 ms stored plus 20000 ms of running gives 50000 ms.
                long dt = System.currentTimeMillis() - startTime;
                long passedTime = getPassedTime(context) + dt;

                setPassedTime(context, passedTime);
            }
        }
    }

    /**
     * Multiplier sequence on successive Yes presses: 1, 10, 20, 30, and so on.
     */
    private void increaseEventLimitMultiplier(Context context) {
        int multiplier = getEventLimitMultiplier(context);

        if (multiplier == 1) {
            multiplier = MULTIPLIER;
        } else {
            multiplier += MULTIPLIER;
        }

        setEventLimitMultiplier(context, multiplier);
    }

    /**
     * Sets strings for your buttons.
     *
     * @param yesResId - positive button string resource id.
     * @param noResId - negative button string resource id.
     * @param laterResId - neutral button string resource id.
     * @param appResId - application name string resource id.
     */
    public void setStrings(int yesResId, int noResId, int laterResId, int appResId) {
        this.yesResId = yesResId;
        this.noResId = noResId;
        this.laterResId = laterResId;
        this.appResId = appResId;
    }

    private void setEventEnabled(Context context, boolean value) {
        getEditor(context).putBoolean("ShareDialogEventEnabled", value).commit();
    }

    private boolean isEventEnabled(Context context) {
        return getPreferences(context).getBoolean("ShareDialogEventEnabled", true);
    }

    private void setEventLimitMultiplier(Context context, int value) {
        getEditor(context).putInt("ShareDialogEventLimitMultiplier", value).commit();
    }

    private int getEventLimitMultiplier(Context context) {
        return getPreferences(context).getInt("ShareDialogEventLimitMultiplier", 1);
    }

    /**
     * Called only from stringsLoaded, with the limit from the loaded data.
     */
    private void setEventCountLimit(int limit) {
        eventCountLimit = limit;
    }

    /**
     * Sets the event timer limit, for example if it should show the dialog once in 2 minutes
     * then pass 120000 millis (120 secs) to this method.
     */
    public void setEventTimerLimit(long limit) {
        eventTimerLimit = limit;
    }

    private void setEventCount(Context context, int value) {
        getEditor(context).putInt("ShareDialogEventCount", value).commit();
    }

    private int getEventCount(Context context) {
        return getPreferences(context).getInt("ShareDialogEventCount", 0);
    }

    private long getPassedTime(Context context) {
        return getPreferences(context).getLong("ShareDialogPassedTime", 0);
    }

    private void setPassedTime(Context context, long value) {
        getEditor(context).putLong("ShareDialogPassedTime", value).commit();
    }

    /**
     * All keys live in a private preferences file named after the package; every setter commits
     * synchronously.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    @Override
    public void stringsLoaded(Context context) {
        // Unregistering stops later loads from calling back. Clearing isNeedUpdate stops
        // showDialog from reloading on empty texts.
        GetStringFromAssetsTask.removeGetStringDataListener(ShareDialog.self);
        isNeedUpdate = false;
        // Setting a non-zero limit here is what enables count-based prompts.
        setEventCountLimit(StringsObjectKeeper.stringsObject.getShareDialogData().getEventLimit());
        question = StringsObjectKeeper.stringsObject.getShareDialogData().getDialogText();
        message = StringsObjectKeeper.stringsObject.getShareDialogData().getSmsText();
    }

    @Override
    public void stringsLoaded(Activity context) {
        GetStringFromAssetsTask.removeGetStringDataListener(ShareDialog.self);
        isNeedUpdate = false;
        setEventCountLimit(StringsObjectKeeper.stringsObject.getShareDialogData().getEventLimit());
        question = StringsObjectKeeper.stringsObject.getShareDialogData().getDialogText();
        message = StringsObjectKeeper.stringsObject.getShareDialogData().getSmsText();
        // Completes a show that showDialog put off for a reload, using the stored parameter map.
        if (isNeedShow) {
            isNeedShow = false;
            showDialog(context, ShareDialog.socialNetworksAuthorizationParameters);
        }
    }
}
