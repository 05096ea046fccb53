/*
 * Holds the rate dialog text and event limit, which Gson fills from the JSON keys dialog_text and
 * transitions; a missing key leaves the empty-string or zero default in place.
 */
package ru.pelraro.android.sharedialog.entities;

import com.google.gson.annotations.SerializedName;

public class RateDialogData {
	@SerializedName("dialog_text")
	private String dialogText = "";
	@SerializedName("transitions")
	private int eventLimit = 0;
	
	public int getEventLimit() {
		return eventLimit;
	}
	public void setEventLimit(int eventLimit) {
		this.eventLimit = eventLimit;
	}
	public String getDialogText() {
		return dialogText;
	}
	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}
}
