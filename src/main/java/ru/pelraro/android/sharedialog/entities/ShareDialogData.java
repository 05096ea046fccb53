/*
 * Holds the share dialog text, an SMS text and an event limit, which Gson fills from the JSON keys
 * dialog_text, sms_text and transitions.
 */
package ru.pelraro.android.sharedialog.entities;

import com.google.gson.annotations.SerializedName;

public class ShareDialogData {
	@SerializedName("dialog_text")
	private String dialogText = "";
	@SerializedName("sms_text")
	private String smsText = "";
	/**
	 * This uses the same JSON key as RateDialogData, so both types read their limit from
	 * transitions; it defaults to zero.
	 */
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
	public String getSmsText() {
		return smsText;
	}
	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}
}
