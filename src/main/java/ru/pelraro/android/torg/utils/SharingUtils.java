/*
 * Posts a message with photo bytes and a photo URL to a social network chosen by the user.
 * showShareDialog lists the networks from SharingAdapter in a dialog, and a click calls sharePhoto
 * and closes the dialog. sharePhoto posts at once when the network is already authorized.
 * Otherwise it registers a listener and starts authorization with parameters read from string
 * resources, and the listener posts once authorization succeeds. The post itself runs in
 * SharePhotoTask, off the main thread.
 */
package ru.pelraro.android.torg.utils;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.SharingAdapter;
import ru.pelraro.android.torg.mixin.Informer;

public class SharingUtils {
	public static void sharePhoto(FragmentActivity activity, String message, byte[] photo, String photoUrl, AuthorizationStateKeeper.SocialNetworks socialNetwork) {
		// Each call makes a new Sharing object; the listener captures this same instance, so the
		// post uses the object that was authorized.
		Sharing sharing = new Sharing();
		if (!sharing.isAuthorized(socialNetwork)) {
			// The listener is registered before authorize is called, so the success or error
			// callback reaches it.
			sharing.addAuthorizationListener(new AuthorizationStateKeeper.AuthorizationListener() {
				
				@Override
				public void authorized(AuthorizationStateKeeper.SocialNetworks socialNetworks) {
					PostPhotoInUserStreamRequest request = new PostPhotoInUserStreamRequest();
					request.setMessage(message);
					request.setPhotoData(photo);
					request.setPhotoUrl(photoUrl);
					
					(new SharePhotoTask(request, socialNetwork, sharing)).execute();
				}
				
				@Override
				public void authorizationError(AuthorizationStateKeeper.SocialNetworks socialNetworks) {
					// An authorization failure only shows a toast; nothing is posted.
					new Informer(activity).showToast("Не удалось авторизоваться");
				}
			});
			// The five constructor arguments are filled differently per network, some with null or
			// empty strings; a network value with no case here starts no authorization and posts
			// nothing.
			switch (socialNetwork) {
			case Vkontakte:
				sharing.authorize(activity, socialNetwork, 
						new AuthorizationParameters(
							activity.getString(R.string.vk_app_id),
							activity.getString(R.string.vk_redirect_uri),
							null,
							null,
							null));
				
				break;
			case OK:
				sharing.authorize(activity, socialNetwork, 
						new AuthorizationParameters(
							activity.getString(R.string.ok_app_id),
							activity.getString(R.string.ok_redirect_uri),
							activity.getString(R.string.ok_secret_key),
							null,
							activity.getString(R.string.ok_public_key)));
				
				break;
			case Facebook:
				sharing.authorize(activity, socialNetwork,
						new AuthorizationParameters(
							activity.getString(R.string.facebook_app_id),
							activity.getString(R.string.facebook_redirect_url),
							"",
							"",
							""));
				
				break;
			case Twitter:
				sharing.authorize(activity, socialNetwork, 
						new AuthorizationParameters(
								null,
								activity.getString(R.string.twitter_redirect_uri),
								activity.getString(R.string.twitter_consumer_key),
								activity.getString(R.string.twitter_consumer_secret_key),
								""));
				
				break;
			}
		} else {
			// Already authorized: builds the same request as the success callback does and posts
			// it directly.
			PostPhotoInUserStreamRequest request = new PostPhotoInUserStreamRequest();
			request.setMessage(message);
			request.setPhotoData(photo);
			request.setPhotoUrl(photoUrl);
			
			(new SharePhotoTask(request, socialNetwork, sharing)).execute();
		}
	}
	
	public static void showShareDialog(FragmentActivity activity, String message, byte[] photo, String photoUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog is created before the click listener so the handler can dismiss it after
		// sharing starts.
		AlertDialog dialog = builder.create();
		final ListView listView = new ListView(activity);
		SharingAdapter adapter = new SharingAdapter(activity);
		listView.setAdapter(adapter);
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item at the clicked position is passed as the target SocialNetworks
				// value.
				SharingUtils.sharePhoto(activity, message, photo, photoUrl, adapter.getItem(position));
				dialog.dismiss();
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
		dialog.setView(listView);
		dialog.show();
	}
	
	/**
	 * Runs Sharing.sharePhoto on a background thread and returns nothing to the caller, so no
	 * success or failure is reported.
	 */
	private static class SharePhotoTask extends AsyncTask<Void, Void, Void> {
		private AuthorizationStateKeeper.SocialNetworks socialNetwork;
		private PostPhotoInUserStreamRequest request;
		private Sharing sharePhotoObject;
		
		public SharePhotoTask(PostPhotoInUserStreamRequest request, AuthorizationStateKeeper.SocialNetworks socialNetwork, Sharing sharePhotoObject) {
			this.socialNetwork = socialNetwork;
			this.request = request;
			this.sharePhotoObject = sharePhotoObject; 
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			sharePhotoObject.sharePhoto(request, socialNetwork);
			return null;
		}
		
	}
}
