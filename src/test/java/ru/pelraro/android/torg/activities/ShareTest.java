/*
 * Exercises sharing an offer's photo to social networks. A click on the offer's sharing area opens
 * a dialog listing four networks, and picking one starts AuthorizationFragment, whose WebView
 * loads that network's authorise address. The test feeds the WebViewClient a redirect carrying an
 * access token, which closes the login screen. Neither network can be reached, so the post then
 * fails and the stored token for that network reads empty. In the Facebook round the login screen
 * is paused, stopped and restarted before the redirect.
 */
package ru.pelraro.android.torg.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;
import ru.pelraro.android.social.sharing.fragments.AuthorizationFragment;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Opens the network chooser on the offer screen, clicks the row whose item is the given enum
     * constant, and builds the login activity from the intent the offer started. With switchAway
     * it walks that activity from pause back to resume once. It returns the WebView found as the
     * first child of the first child of the content view, which ties the helper to that layout
     * nesting.
     */
    private static WebView authorise(OfferActivity offer, SocialNetworks network, boolean switchAway) {
        offer.findViewById(R.id.sharingContainer).performClick();
        AlertDialog networks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(networks).getView();
        // The chooser must list exactly four networks; a different count fails here before any
        // network is picked.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by identity with the enum constant, so a row matches only if the
            // adapter holds that constant itself; with no match nothing is clicked and no login
            // intent is started.
            if (list.getAdapter().getItem(i) == network) {
                list.performItemClick(null, i, i);
            }
        }
        Intent authorisation = shadowOf(offer).getNextStartedActivity();
        ActivityController<AuthorizationFragment> controller = Robolectric.buildActivity(AuthorizationFragment.class, authorisation).setup();
        if (switchAway) {
            controller.pause().stop().restart().start().resume();
        }
        AuthorizationFragment screen = controller.get();
        return (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void anOffersPhotoGoesToANetworkAfterItsAuthorisation() throws Exception {
        ApiStandIn.launch();
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("offerId", "o1").putExtra("storeName", "Электромир").putExtra("offerName", "Смартфон Альфа 5")).setup().get();
        ApiStandIn.settle();
        WebView web = authorise(offer, SocialNetworks.Vkontakte, false);
        String address = shadowOf(web).getLastLoadedUrl();
        // Passing address as the message shows the URL actually loaded when the prefix check
        // fails; only the start is checked, so the parameters after redirect_uri may vary.
        assertTrue(address, address.startsWith("https://oauth.vk.com/authorize?client_id=YOUR_VK_APP_ID&scope=wall,friends,photos,offline&redirect_uri=https://oauth.vk.com/blank.html"));

        // Calling shouldOverrideUrlLoading directly plays the redirect the WebView would see after
        // a successful VK login, with the token in the fragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://oauth.vk.com/blank.html#access_token=token-1&expires_in=0&user_id=7");
        // The WebView's context is the login activity, so its finishing shows the client
        // recognised the redirect.
        assertTrue(((android.app.Activity) web.getContext()).isFinishing());
        ApiStandIn.settle();
        // VK cannot be reached here: the post fails, its token is dropped and the failure is shown
        assertEquals("", AccessTokenKeeper.getAccessToken(SocialNetworks.Vkontakte));
        // Exactly one toast has been shown by this point: the failure of the VK post.
        assertEquals(1, ShadowToast.shownToastCount());

        // nor can Facebook, whose post is one request that gets no answer; the user left the login
        // screen and came back before it answered
        web = authorise(offer, SocialNetworks.Facebook, true);
        // Facebook's success address differs from VK's, so the client must recognise each
        // network's own redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/connect/login_success.html#access_token=token-2&expires_in=0");
        assertTrue(((android.app.Activity) web.getContext()).isFinishing());
        ApiStandIn.settle();
        // The Facebook token is likewise emptied once its post goes unanswered.
        assertEquals("", AccessTokenKeeper.getAccessToken(SocialNetworks.Facebook));
    }
}
