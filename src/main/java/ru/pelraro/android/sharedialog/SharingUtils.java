/*
 * Runs photo sharing to a chosen social network. showShareDialog lists the networks; a pick closes
 * the list and opens a message-entry dialog. Its OK button calls sharePhoto with the typed text
 * and that network's parameters from ShareDialog's static map. sharePhoto authorizes first when
 * needed, then posts the request on a background AsyncTask so that network work stays off the UI
 * thread.
 */
package ru.pelraro.android.sharedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;

public class SharingUtils {

    public static void sharePhoto(final Activity activity, final String message,
                                final byte[] photo, final String photoUrl,
                                final AuthorizationStateKeeper.SocialNetworks socialNetwork,
                                AuthorizationParameters parameters) {
        final Sharing sharing = new Sharing();
        // Sets the static application context on Sharing before any authorization or sharing call
        // uses it.
        Sharing.applicationContext = activity.getApplicationContext();

        if (!sharing.isAuthorized(socialNetwork)) {
            // The listener is added before authorize is called, so it is in place when
            // authorization completes; on success it builds and sends the same request as the
            // authorized branch.
            sharing.addAuthorizationListener(new AuthorizationStateKeeper.AuthorizationListener() {
                @Override
                public void authorized(AuthorizationStateKeeper.SocialNetworks socialNetworks) {
                    PostPhotoInUserStreamRequest request = new PostPhotoInUserStreamRequest();
                    request.setMessage(message);
                    request.setPhotoData(photo);
                    request.setPhotoUrl(photoUrl);
                    new SharePhotoTask(request, socialNetwork, sharing).execute();
                }

                @Override
                public void authorizationError(AuthorizationStateKeeper.SocialNetworks socialNetworks) {
                    // Shows a short toast when authorization fails; nothing is posted.
                    Toast.makeText(activity, "Не удалось авторизоваться", Toast.LENGTH_SHORT)
                                .show();
                }
            });
            sharing.authorize(activity, socialNetwork,
                    parameters == null ? new AuthorizationParameters("", "", "", "", "") : parameters);
        } else {
            PostPhotoInUserStreamRequest request = new PostPhotoInUserStreamRequest();
            request.setMessage(message);
            request.setPhotoData(photo);
            request.setPhotoUrl(photoUrl);
            new SharePhotoTask(request, socialNetwork, sharing).execute();
        }
    }

    public static void showShareDialog(final Activity activity, final byte[] photo,
                                        final String photoUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();

        ListView listView = new ListView(activity);

        final SharingAdapter adapter = new SharingAdapter(activity);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the message dialog for the picked network, then closes the list.
                showEnterMessageDialog(adapter.getItem(position), activity, photo, photoUrl);
                dialog.dismiss();
            }
        });
        dialog.setView(listView);
        dialog.show();
    }

    private static void showEnterMessageDialog(final AuthorizationStateKeeper.SocialNetworks socialNetwork,
                                                final Activity activity, final byte[] photo,
                                                final String photoUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();

        View messageDialogView = LayoutInflater.from(activity)
                                .inflate(R.layout.enter_message_dialog, null);
        final EditText messageBox = (EditText) messageDialogView.findViewById(R.id.messageBox);

        dialog.setView(messageDialogView);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Отмена",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ОК",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the typed message at press time. A network absent from
                        // ShareDialog's map yields null, which sharePhoto replaces.
                        sharePhoto(activity, messageBox.getText().toString(), photo,
                                    photoUrl, socialNetwork,
                                    ShareDialog.socialNetworksAuthorizationParameters
                                    .get(socialNetwork));
                    }
                });
        dialog.show();
    }

    /**
     * Runs the blocking share call on a background thread; its result is ignored and nothing runs
     * on completion.
     */
    private static class SharePhotoTask extends AsyncTask<Void, Void, Void> {

        private PostPhotoInUserStreamRequest request;
        private AuthorizationStateKeeper.SocialNetworks socialNetwork;
        private Sharing sharePhotoObject;

        public SharePhotoTask(PostPhotoInUserStreamRequest request, AuthorizationStateKeeper.SocialNetworks socialNetwork,
                            Sharing sharePhotoObject) {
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
