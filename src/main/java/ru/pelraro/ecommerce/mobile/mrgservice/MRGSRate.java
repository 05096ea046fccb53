/*
 * Shows a rate-the-app dialog with an optional feedback entry, and records in user defaults once
 * the user chooses to rate. open checks that flag, builds the list from the configured texts and
 * dispatches the chosen index to rateNow or showFeedback. showFeedback hands the feedback texts to
 * MRGSSendFeedbackActivity. All texts start with English defaults and can be replaced through the
 * setters before open is called.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSRate
{
    private String _alertTitle     = "If you like our application, please rate it. Thanks!";
    private String _alertRateButton = "Rate Now";
    private String _alertFeedbackButton = "Send Feedback";
    private String _alertCancelButton = "No, Thanks";
    private String _FeedBackSendFeedBackTitle   = "Send Feedback";
    private String _FeedBackTitle               = "If you have any questions and/or problems, don't hesitate to contact us. Thank you.";
    private String _FeedBackEmailTitle          = "Email:";
    private String _FeedBackSubjectTitle        = "Subject:";
    private String _FeedBackBodyTitle           = "Body:";
    private String _FeedBackSendButton          = "Send";
    private String _FeedBackCancelButton        = "Cancel";
    /**
     * Passed to the feedback screen through setFeedBackSubject.
     */
    private Boolean _FeedBackSubject            = false;
    /**
     * When null, rateNow builds a store link from the bundle identifier instead.
     */
    @Nullable private String _rateURL = null;

    @NotNull
    public static MRGSRate create() {
        return new MRGSRate();
    }

    @Nullable
    Activity getActivity() {
        return Service.instance().getActivity();
    }

    public void open(boolean showFeedback) {
        CustomLog.function();

        // The "MRGSRateIT" flag is set only by the rate choice, so cancelling or choosing feedback
        // lets the dialog appear again on a later call.
        if (!this.isRated()) {
            List<String> items = new ArrayList<String>();
            items.add(_alertRateButton);
            if (showFeedback) {
                items.add(_alertFeedbackButton);
            }

            Activity act = this.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(_alertTitle);
            // List position decides the action: index 0 is always rate, and index 1 exists only
            // when showFeedback is true.
            CharSequence [] cs = items.toArray(new CharSequence[items.size()]);
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0: {
                            rateNow(_rateURL);
                            // The flag is written even when rateNow finds no activity to start the
                            // intent from.
                            Mrgs.setUserDefaults("MRGSRateIT", true);
                            break;
                        }
                        case 1: {
                            showFeedback();
                            break;
                        }
                    }
                }
            }).setCancelable(true);
            // The cancel button has no listener, so it only closes the dialog and leaves the flag
            // unset.
            builder.setNegativeButton(_alertCancelButton, null);

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            CustomLog.v("RateIt has already been used!");
        }
    }

    /**
     * Copies the current feedback texts into a new feedback screen and opens it.
     */
    void showFeedback() {
        CustomLog.function();
        MRGSSendFeedbackActivity feedBack = MRGSSendFeedbackActivity.create();
        feedBack.setFeedBackSendFeedBackTitle(_FeedBackSendFeedBackTitle);
        feedBack.setFeedBackBodyTitle(_FeedBackBodyTitle);
        feedBack.setFeedBackCancelButton(_FeedBackCancelButton);
        feedBack.setFeedBackEmailTitle(_FeedBackEmailTitle);
        feedBack.setFeedBackSendButton(_FeedBackSendButton);
        feedBack.setFeedBackSubject(_FeedBackSubject);
        feedBack.setFeedBackTitle(_FeedBackTitle);
        feedBack.setFeedBackSubjectTitle(_FeedBackSubjectTitle);
        feedBack.open();
    }

    boolean isRated() {
        CustomLog.function();
        // Returns false when nothing has been stored under the key.
        return Mrgs.getUserDefaults("MRGSRateIT", false);
    }

    private static void rateNow(@Nullable String rateURL) {
        CustomLog.function();

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse((rateURL == null) ? "market://details?id=" + Application.instance().getApplicationBundleIdentifier() : rateURL));
        Activity activity = Service.instance().getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public void setAlertTitle(String text) {
        CustomLog.function();
        this._alertTitle = text;
    }

    public void setAlertRateButton(String text) {
        CustomLog.function();
        _alertRateButton = text;
    }

    public void setAlertFeedbackButton(String text) {
        CustomLog.function();
        _alertFeedbackButton = text;
    }

    public void setAlertCancelButton(String text) {
        CustomLog.function();
        _alertCancelButton = text;
    }

    public void setFeedBackSendFeedBackTitle(String text) {
        CustomLog.function();
        _FeedBackSendFeedBackTitle = text;
    }

    public void setFeedBackTitle(String text) {
        CustomLog.function();
        _FeedBackTitle = text;
    }

    public void setFeedBackEmailTitle(String text) {
        CustomLog.function();
        _FeedBackEmailTitle = text;
    }

    public void setFeedBackSubjectTitle(String text) {
        CustomLog.function();
        _FeedBackSubjectTitle = text;
    }

    public void setFeedBackBodyTitle(String text) {
        CustomLog.function();
        _FeedBackBodyTitle = text;
    }

    public void setFeedBackSendButton(String text) {
        CustomLog.function();
        _FeedBackSendButton = text;
    }

    public void setFeedBackCancelButton(String text) {
        CustomLog.function();
        _FeedBackCancelButton = text;
    }

    public void setFeedBackSubject(Boolean show) {
        CustomLog.function();
        _FeedBackSubject = show;
    }

    public void setRateURL(String text) {
        CustomLog.function();
        _rateURL = text;
    }
}
