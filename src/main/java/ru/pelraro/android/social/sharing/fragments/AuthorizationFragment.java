/*
 * Activity that shows a social network's web login page and closes itself once that login succeeds
 * or fails. onCreate reads which network to use from the launching intent, picks the matching
 * authorizator, and builds a frame with a WebViewWithProgressBar under a thin horizontal progress
 * bar. onResume hands the web view to the authorizator. Between onStart and onStop the activity is
 * registered with AuthorizationStateKeeper, whose callbacks finish it for events about its own
 * network.
 */
package ru.pelraro.android.social.sharing.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.WebViewWithProgressBar;
import ru.pelraro.android.social.sharing.network.SocialNetworkAuthorizator;
import ru.pelraro.android.social.sharing.network.facebook.FacebookAuthorizator;
import ru.pelraro.android.social.sharing.network.mymail.MyMailAuthorizator;
import ru.pelraro.android.social.sharing.network.odnoklassniki.OkAuthorizator;
import ru.pelraro.android.social.sharing.network.twitter.TwitterAuthorizator;
import ru.pelraro.android.social.sharing.network.vkontakte.VkontakteAuthorizator;

public class AuthorizationFragment extends Activity implements
		AuthorizationStateKeeper.AuthorizationListener {

	private AuthorizationStateKeeper.SocialNetworks socialNetwork = null;

	private SocialNetworkAuthorizator authorizator = null;

	private WebViewWithProgressBar webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Authorizators read this shared static context when saving tokens, and skip saving when
		// it is null, so it must be set before any authorization runs.
		Sharing.applicationContext = getApplicationContext();
		if (getIntent() != null && getIntent().getBundleExtra("bundle_parameter") != null) {
			// The network comes from the "social_network" value inside the "bundle_parameter"
			// bundle extra. The switch below needs it to be non-null.
			this.socialNetwork = (AuthorizationStateKeeper.SocialNetworks) getIntent().getBundleExtra("bundle_parameter").getSerializable("social_network");
		}

		// Maps each network constant to its authorizator. onResume later uses the chosen one.
		switch (this.socialNetwork) {
		case Vkontakte:
			this.authorizator = new VkontakteAuthorizator();
			break;

		case Facebook:
			this.authorizator = new FacebookAuthorizator();
			break;

		case Twitter:
			this.authorizator = new TwitterAuthorizator();
			break;

		case OK:
			this.authorizator = new OkAuthorizator();
			break;

		case MyMail:
			this.authorizator = new MyMailAuthorizator();
			break;
		}


		//установить содержимое activity
		FrameLayout layout = new FrameLayout(this);
		// Full-width, 7-pixel horizontal bar with a maximum of 100, which matches the 0 to 100
		// progress the web client reports. It is added after the web view, so the FrameLayout
		// draws it on top.
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 7));
		progressBar.setMax(100);
		this.webView = new WebViewWithProgressBar(this);
		webView.setProgressBar(progressBar);
		layout.addView(webView);
		layout.addView(progressBar);
		setContentView(layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here is paired with removal in onStop, so callbacks arrive only while the
		// activity is started.
		AuthorizationStateKeeper.addAuthorizationListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the authorizator reloads its dialog URL each time the activity
		// comes back to the foreground.
		this.authorizator.authorize(this.webView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.webView != null) {
			this.webView.saveState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AuthorizationStateKeeper.removeAuthorizationListener(this);
	}

	public void authorized(AuthorizationStateKeeper.SocialNetworks socialNetwork) {
		// The isFinishing check keeps a second event from calling finish again. Events for other
		// networks are ignored.
		if (!isFinishing() && socialNetwork.equals(this.socialNetwork)) {
			finish();
		}
	}

	public void authorizationError(AuthorizationStateKeeper.SocialNetworks socialNetworks) {
		if (!isFinishing() && this.socialNetwork.equals(socialNetworks)) {
			finish();
		}
	}
}
