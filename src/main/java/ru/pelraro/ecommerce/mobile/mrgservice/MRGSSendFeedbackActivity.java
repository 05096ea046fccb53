/*
 * Builds a full-screen feedback form in code and passes the entered address, optional subject and
 * body to MRGSSupport.sendWithEMail. A caller sets the texts through the setters, which write
 * static fields, and then calls open. open starts the activity from Service's current activity and
 * adds an "isShowSubj" extra. Android then creates its own instance, whose onCreate reads that
 * extra and the static texts to lay out the views. Fixed view ids tie the parts together: the
 * layout rules refer to them, and onClick uses them to recognise the send button and to find the
 * fields again.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as its own click listener for both buttons, so onClick tells the buttons apart by view
 * id.
 */
public class MRGSSendFeedbackActivity  extends Activity implements View.OnClickListener {
	
	/**
	 * Returns a plain instance that is not attached to any window. It is used to call open and the
	 * setters, while the visible screen is a separate instance that Android creates from the
	 * intent.
	 */
	@NotNull
    public static MRGSSendFeedbackActivity create() {
        return new MRGSSendFeedbackActivity();
    }
	
	/**
	 * These default texts are static, so every instance shares them. A setter's new value appears
	 * only in views built after the call.
	 */
	private static    String  _FeedBackSendFeedBackTitle = "Send Feedback";
	private static    String  _FeedBackTitle             = "If you have any questions and/or problems, don't hesitate to contact us. Thank you.";
	private static    String  _FeedBackEmailTitle        = "Email: your@email.here";
	private static    String  _FeedBackSubjectTitle      = "Subj: Write subject of mail here";
	private static    String  _FeedBackBodyTitle         = "Body: Text of question and/or problems";
	private static    String  _FeedBackSendButton        = "Send";
	private static    String  _FeedBackCancelButton      = "Cancel";
	/**
	 * Decides whether the subject field is built. onCreate overwrites it from the intent extra
	 * before it builds any view.
	 */
	private           Boolean _FeedBackSubject		 = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subject field is built only when the launching intent has "isShowSubj" set to true.
		// Without that extra it defaults to false. The texts are static, so the setters called on
		// another instance reach the one Android creates.
		_FeedBackSubject = getIntent().getBooleanExtra("isShowSubj", false);

		// The no-title feature has to be requested before setContentView, which runs only at the
		// end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Converts dp to pixels with rounding. At density 2.0, 4dp gives (int) 8.5 = 8 and 16dp
		// gives 32. The margin gives (int) -9.5 = -9, because the cast truncates toward zero.
		float scale      = getResources().getDisplayMetrics().density;
		int   padding_sm = (int) (4  * scale + 0.5f);
		int   padding_16dp = (int) (16  * scale + 0.5f);
		int   margin_m5dp = (int) (-5  * scale + 0.5f);

		// The root fills the screen, and every child is placed by RelativeLayout rules that name
		// sibling ids. Each id set below must therefore match the ids used in the rules and in
		// onClick.
		RelativeLayout layout      = new RelativeLayout(this);
		RelativeLayout.LayoutParams hLayout      = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(hLayout);
		layout.setBackgroundColor(Color.rgb(0xE6, 0xE6, 0xEB));
		layout.setPadding(padding_16dp, padding_16dp, padding_16dp, padding_16dp);

		Button cancelButton = new Button(this);
		cancelButton.setOnClickListener(this);
		cancelButton.setId(0xBEDA001);
		cancelButton.setText(_FeedBackCancelButton);
		RelativeLayout.LayoutParams lCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lCancel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelButton.setLayoutParams(lCancel);
		layout.addView(cancelButton);

		Button sendButton = new Button(this);
		sendButton.setOnClickListener(this);
		sendButton.setId(0xBEDA002);
		// The leading spaces keep the text apart from the mail icon, which is set as the left
		// compound drawable below.
		sendButton.setText("  " + _FeedBackSendButton);
		RelativeLayout.LayoutParams lSend = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lSend.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lSend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendButton.setLayoutParams(lSend);
		@SuppressWarnings("deprecation")
		Drawable img = getResources().getDrawable( android.R.drawable.ic_dialog_email);
		sendButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		layout.addView(sendButton);

		TextView vUserInfo = new TextView(this, null, android.R.attr.textAppearanceSmall);
		vUserInfo.setId(0xBEDA003);
		vUserInfo.setText(_FeedBackTitle);
		RelativeLayout.LayoutParams lUserInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lUserInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lUserInfo.addRule(RelativeLayout.BELOW, 0xBEDA001);
		vUserInfo.setLayoutParams(lUserInfo);
		vUserInfo.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(vUserInfo);

		TextView vCaption = new TextView(this, null, android.R.attr.textAppearanceMedium);
		vCaption.setId(0xBEDA004);
		vCaption.setText(_FeedBackSendFeedBackTitle);
		RelativeLayout.LayoutParams lCaption = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the caption in the button row: level with the cancel button's top, between the two
		// buttons, and above the info text.
		lCaption.addRule(RelativeLayout.ALIGN_TOP, 0xBEDA001);
		lCaption.addRule(RelativeLayout.RIGHT_OF, 0xBEDA001);
		lCaption.addRule(RelativeLayout.LEFT_OF, 0xBEDA002);
		lCaption.addRule(RelativeLayout.ABOVE, 0xBEDA003);
		vCaption.setLayoutParams(lCaption);
		vCaption.setGravity(Gravity.CENTER);
		vCaption.setGravity(Gravity.CENTER);
		vCaption.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(vCaption);

		EditText vEmail = new EditText(this);
		vEmail.setId(0xBEDA005);
		RelativeLayout.LayoutParams lEmail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The email, subject and body fields all take their width from the info text, because
		// their left and right edges are aligned to it.
		lEmail.addRule(RelativeLayout.BELOW, 0xBEDA003);
		lEmail.addRule(RelativeLayout.ALIGN_LEFT, 0xBEDA003);
		lEmail.addRule(RelativeLayout.ALIGN_RIGHT, 0xBEDA003);
		vEmail.setLayoutParams(lEmail);
		vEmail.setMaxLines(1);
		vEmail.setBackgroundResource(android.R.drawable.editbox_background);
		vEmail.setPadding(padding_16dp, padding_sm, padding_16dp, padding_sm);
		vEmail.setHint(_FeedBackEmailTitle);
		vEmail.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_CLASS_TEXT);
		vEmail.setEms(10);
		layout.addView(vEmail);

		// Stays null when the subject is hidden. The body's BELOW rule and the lookup in onClick
		// both handle that case.
		EditText vSubject = null;
		if (_FeedBackSubject) {
			vSubject = new EditText(this);
			vSubject.setId(0xBEDA006);
			RelativeLayout.LayoutParams lSubject = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lSubject.addRule(RelativeLayout.BELOW, 0xBEDA005);
			lSubject.addRule(RelativeLayout.ALIGN_LEFT, 0xBEDA003);
			lSubject.addRule(RelativeLayout.ALIGN_RIGHT, 0xBEDA003);
			// The negative top margin pulls this field up by about 5dp, so its edit-box background
			// slightly overlaps the field above.
			lSubject.setMargins(0, margin_m5dp, 0, 0);
			vSubject.setLayoutParams(lSubject);
			vSubject.setMaxLines(1);
			vSubject.setBackgroundResource(android.R.drawable.editbox_background);
			vSubject.setPadding(padding_16dp, padding_sm, padding_16dp, padding_sm);
			vSubject.setHint(_FeedBackSubjectTitle);
			vSubject.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | EditorInfo.TYPE_CLASS_TEXT);
			vSubject.setEms(10);
			layout.addView(vSubject);
		}


		EditText vBody = new EditText(this);
		vBody.setId(0xBEDA007);
		RelativeLayout.LayoutParams lBody = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the body under the subject when the subject was built, and otherwise directly
		// under the email field.
		if (_FeedBackSubject) {
			if (vSubject != null)
				lBody.addRule(RelativeLayout.BELOW, vSubject.getId());
		} else lBody.addRule(RelativeLayout.BELOW, 0xBEDA005);
		lBody.addRule(RelativeLayout.ALIGN_LEFT, 0xBEDA003);
		lBody.addRule(RelativeLayout.ALIGN_RIGHT, 0xBEDA003);
		lBody.setMargins(0, margin_m5dp, 0, 0);
		vBody.setLayoutParams(lBody);
		vBody.setBackgroundResource(android.R.drawable.editbox_background);
		vBody.setPadding(padding_16dp, padding_sm, padding_16dp, padding_sm);
		vBody.setHint(_FeedBackBodyTitle);
		// Multi-line text input lets the body hold several paragraphs, while the email and subject
		// are limited to one line.
		vBody.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
		vBody.setEms(10);
		vBody.setVerticalScrollBarEnabled(true);
		// Starts the text at the top-left, because the body stretches over all the remaining
		// height.
		vBody.setGravity(Gravity.TOP | Gravity.LEFT);
		layout.addView(vBody);

	    setContentView(layout);
	}

	@Override
	public void onClick(@NotNull View v) {
		// Only the send button's id leads to sending. The cancel button and any other id go
		// straight to finish.
		switch(v.getId()){
        case 0xBEDA002:
            EditText mail      = (EditText) findViewById(0xBEDA005);
            // findViewById gives null here when the subject field was not built, and the subject
            // then stays an empty string.
            EditText subject   = (EditText) findViewById(0xBEDA006);
            EditText text      = (EditText) findViewById(0xBEDA007);

            // Sending needs a non-empty address and a non-empty body. If either is empty, nothing
            // is sent, but the screen still closes. No other check is made on the address, so a
            // value such as "a" passes.
            if(mail.getText().length() > 0 && text.getText().length() > 0)
            {
                String  strMail = mail.getText().toString();
                String  strSubject = "";
                if(subject != null)
                	strSubject= subject.getText().toString();
                String	strText		= text.getText().toString();

                MRGSSupport.sendWithEMail(strMail, strSubject, strText);
            }
      // The send case has no break, so control falls through to here.
      default:
          break;
		}
		// Every click closes the screen, whether or not a mail was sent.
		finish();
	}

	/**
	 * Shows the subject field by default.
	 */
	public void open() {
		open(true);
	}
	
	void open(final boolean isShowSubj) {
		// Service's current activity is needed as the context to start from, and the call does
		// nothing when none is set. The intent fetches that activity a second time.
		Activity activity = ru.pelraro.ecommerce.mobile.mrgservice.Service.instance().getActivity();
		if (activity != null) {
			Intent intent = new Intent(ru.pelraro.ecommerce.mobile.mrgservice.Service.instance().getActivity(), MRGSSendFeedbackActivity.class);
			// This extra is the only way the flag reaches the new instance, because
			// _FeedBackSubject belongs to each instance.
			intent.putExtra("isShowSubj", isShowSubj);
			activity.startActivity(intent);
		}
	}

	/**
	 * The text setters change the static fields that onCreate of the instance Android creates
	 * reads.
	 */
	public void setFeedBackSendFeedBackTitle(final String feedBackSendFeedBackTitle) {
		CustomLog.function();

		_FeedBackSendFeedBackTitle = feedBackSendFeedBackTitle;
	}

	public void setFeedBackTitle(final String  feedBackTitle) {
		CustomLog.function();

		_FeedBackTitle = feedBackTitle;
	}

	public void setFeedBackEmailTitle(final String feedBackEmailTitle) {
		CustomLog.function();

		_FeedBackEmailTitle = feedBackEmailTitle;
	}

	public void setFeedBackSubjectTitle(final String feedBackSubjectTitle) {
		CustomLog.function();

		_FeedBackSubjectTitle = feedBackSubjectTitle;
	}

	public void setFeedBackBodyTitle(final String feedBackBodyTitle) {
		CustomLog.function();

		_FeedBackBodyTitle = feedBackBodyTitle;
	}

	public void setFeedBackSendButton(final String feedBackSendButton) {
		CustomLog.function();

		_FeedBackSendButton = feedBackSendButton;
	}

	public void setFeedBackCancelButton(final String feedBackCancelButton) {
		CustomLog.function();

		_FeedBackCancelButton = feedBackCancelButton;
	}
	
	/**
	 * Sets only this instance's flag. The launched instance reads the flag from the intent extra,
	 * so open's argument decides whether the subject field appears.
	 */
	public void setFeedBackSubject(final Boolean feedbackSubject) {
		CustomLog.function();

		_FeedBackSubject = feedbackSubject;
	}
	
}
