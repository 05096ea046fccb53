/*
 * Gson-mapped holder for the rating-dialog and sharing-dialog data parsed from JSON under the keys
 * "rating_dialog" and "sharing_dialog". The no-argument constructor fills empty defaults, which
 * Gson can use, so a section missing from the JSON keeps an empty object rather than null.
 */
package ru.pelraro.android.sharedialog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.pelraro.android.sharedialog.entities.RateDialogData;
import ru.pelraro.android.sharedialog.entities.ShareDialogData;

public class StringsObject implements Serializable {

    private String applicationName;
    @SerializedName("rating_dialog")
    private RateDialogData rateDialogData;
    @SerializedName("sharing_dialog")
    private ShareDialogData shareDialogData;

    StringsObject() {
        applicationName = "";
        rateDialogData = new RateDialogData();
        shareDialogData = new ShareDialogData();
    }

    public RateDialogData getRateDialogData() {
        return rateDialogData;
    }

    public void setRateDialogData(RateDialogData rateDialogData) {
        this.rateDialogData = rateDialogData;
    }

    public ShareDialogData getShareDialogData() {
        return shareDialogData;
    }

    public void setShareDialogData(ShareDialogData shareDialogData) {
        this.shareDialogData = shareDialogData;
    }

}
