/*
 * Drives the rate and share dialogs of the launched main screen against ApiServer. The share
 * question should appear only on the tenth event, and the rate question when the stored count is
 * already past its limit. In the rating form, 5 stars should lead to the store page and 2 stars
 * with a title and comment to a review posted to the server. shown() settles background work
 * before taking the latest dialog, so each check sees the dialog made by the step just before it.
 */
package ru.pelraro.android.sharedialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.TorgApplication;
import ru.pelraro.android.torg.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndShareDialogsTest {

    /**
     * Settles first, so a dialog posted to the main looper has been created before the latest one
     * is read.
     */
    private static AlertDialog shown() {
        ApiStandIn.settle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * forceShowDialogAndResetCount shows the rate question whatever the count is; clicking its
     * positive button opens the rating form, which is returned.
     */
    private static AlertDialog chooser(MainActivity main) {
        RateDialog.rate(main, TorgApplication.serverJson).forceShowDialogAndResetCount(main);
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDialogsAskAfterTheirEventsAndRatingsGoToTheStoreOrTheReviewServer() throws Exception {
        MainActivity main = ApiStandIn.launch();
        ApiServer server = ApiStandIn.start(RuntimeEnvironment.getApplication());

        ShareDialog share = ShareDialog.shared(main, TorgApplication.serverJson);
        // Kept so that an identity comparison can show no new dialog appeared during the first
        // nine events.
        AlertDialog before = shown();
        for (int i = 0; i < 9; i++) {
            share.event(main, new byte[0], "", TorgApplication.getSocialNetworksParameters(main));
        }
        assertTrue("the ninth event does not ask yet", shown() == before);
        share.event(main, new byte[0], "", TorgApplication.getSocialNetworksParameters(main));
        AlertDialog askShare = shown();
        assertEquals("Расскажите друзьям о приложении!", shadowOf(askShare).getMessage().toString());
        askShare.dismiss();

        // Writes 15 straight into the preferences named after the package, so the single rate
        // event below already finds the count past its limit.
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt("RateDialogEventCount", 15).commit();
        RateDialog.rate(main, TorgApplication.serverJson).event(main);
        AlertDialog askRate = shown();
        assertEquals("a count past the limit asks too", "Вам нравится приложение? Оцените его!",
                shadowOf(askRate).getMessage().toString());
        askRate.dismiss();

        // Setting 5 stars alone, with no button click, is expected to start the store activity and
        // post no review.
        AlertDialog high = chooser(main);
        ((RatingBar) shadowOf(high).getView().findViewById(R.id.ratingBar)).setRating(5);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=ru.pelraro.android.torg", store.getDataString());
        assertTrue(server.reviews.isEmpty());

        AlertDialog low = chooser(main);
        View form = shadowOf(low).getView();
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(2);
        ((EditText) form.findViewById(R.id.rateTitle)).setText("Медленно");
        ((EditText) form.findViewById(R.id.rateComment)).setText("Долго грузится каталог");
        // For a low rating the positive button sends the form; the settle lets the background post
        // reach the server before it is counted.
        low.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiStandIn.settle();
        assertEquals(1, server.reviews.size());
        // Each recorded review holds the body under "request" and the headers under "header";
        // "rate" arrives as a JSON number, so it is compared as a double.
        Map<String, Object> review = (Map<String, Object>) server.reviews.get(0).get("request");
        assertEquals(2.0, ((Number) review.get("rate")).doubleValue(), 0);
        assertEquals("Медленно", review.get("subject"));
        assertEquals("Долго грузится каталог", review.get("opinion"));
        assertEquals("EC_TORG", ((Map<String, Object>) server.reviews.get(0).get("header")).get("client_code"));
    }
}
