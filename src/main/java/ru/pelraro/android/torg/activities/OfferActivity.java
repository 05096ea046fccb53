/*
 * Shows the full card of one offer. The launching intent supplies the offer id, store name and
 * offer name, and a loader fetches the offer through the injected details service. fillFields then
 * fills the price, rating, store count, gallery, comments and action buttons from the result. The
 * loaded item is kept in currentOfferItem, and every click listener reads it only when clicked, so
 * the listeners exist only after a non-null load. The call button either opens the offer's site
 * or, when a phone number is present, starts CallStoreTask, which calls the call-store service
 * before dialing and gives up after a fixed delay.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.android.sharedialog.RateDialog;
import ru.pelraro.android.sharedialog.ShareDialog;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.TorgApplication;
import ru.pelraro.android.torg.entities.OffersItem;
import ru.pelraro.android.torg.server.callstore.CallStoreServerResponse;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.server.offerDetails.IOfferDetailsService;
import ru.pelraro.android.torg.server.offerDetails.OfferDetailsServerResponse;
import ru.pelraro.android.torg.utils.AsyncTask;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.SharingUtils;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;
import ru.pelraro.android.torg.widgets.GalleryPager;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.SpyMonitor;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;

/**
 * The type argument is the loader's result type: performLoaderOperation produces an OffersItem and
 * onLoadFinished receives it.
 */
public class OfferActivity extends AbstractSidebarActivity<OffersItem> {

    private TextView ratingText;

    private View captionContainer;

    private String storeName;
    private String offerName;

    /**
     * Null until the loader finishes; set again on each load result, including a null one.
     */
    private OffersItem currentOfferItem;

    @Inject
    private ICallStoreService callStoreService;

    @Inject
    private IOfferDetailsService offerDetailsService;

    private Button callButton;
    private ProgressBar callProgressbar;
    private Button goToSite;
    private TextView priceText;
    private GalleryPager gallery;
    private CircleRatingBar offerRating;
    private TextView offerShopCount;
    private View showStoreOnMap;
    private View showStoreOnMapContainer;
    private TextView offerCommentsCount;

    private TextView commentsLabel;

    private TextView storeNameTextView;
    private View viewContainer;
    private View viewHidder;
    private View sharingItem;
    private boolean show1 = false;
    private boolean galleryOn = false;

    private int displayWidth;
    private String offerId;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public OffersItem getCurrentOfferItem() {
        return currentOfferItem;
    }

    public void setCurrentOfferItem(OffersItem currentOfferItem) {
        this.currentOfferItem = currentOfferItem;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    @Override
    public View getViewHidder() {
        return viewHidder;
    }

    @Override
    protected View getViewCaption() {
        return captionContainer;
    }

    @Override
    public View getViewContainer() {
        return viewContainer;
    }

    @Override
    public void retrieveParams(Intent intent) {

        // offerId is what performLoaderOperation later sends to the details service.
        setOfferId(intent.getExtras().getString("offerId"));
        setStoreName(intent.getExtras().getString("storeName"));
        setOfferName(intent.getExtras().getString("offerName"));

        storeNameTextView.setText(getOfferName());

        captionText.setText(getStoreName());
        // The cast requires the caption view to be a TorgTextView.
        Utils.resizeTextView((TorgTextView)captionText);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_offer);
        gallery = (GalleryPager) findViewById(R.id.card_images);
        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);

        //inflating data values of store:
        goToSite = (Button) findViewById(R.id.go_to_offer_site);
        priceText = (TextView) findViewById(R.id.offer_price_text);
        offerRating = (CircleRatingBar) findViewById(R.id.offer_rating);
        offerShopCount = (TextView) findViewById(R.id.offer_stores_count);
        callButton = (Button) findViewById(R.id.offer_call_button);
        callProgressbar = (ProgressBar) findViewById(R.id.offer_call_progressbar);
        offerCommentsCount = (TextView) findViewById(R.id.offer_comments_count);
        ratingText = (TextView) findViewById(R.id.offer_rating_text);
        storeNameTextView = (TextView) findViewById(R.id.store_name);
        showStoreOnMap = findViewById(R.id.show_offer_on_map);
        showStoreOnMapContainer = findViewById(R.id.showStoreOnMapContainer);
        commentsLabel = (TextView) findViewById(R.id.comments_label);

        captionContainer = findViewById(R.id.caption_container);
        sharingItem = findViewById(R.id.sharingContainer);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Starts the details fetch right away with loader id 0; its result arrives in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
        displayWidth = getResources().getDisplayMetrics().widthPixels;

        RateDialog.rate(this, TorgApplication.serverJson).event(this);
        // The share dialog is set up here with an empty byte array and empty string; the real
        // image bytes are passed only when the user taps the sharing item.
        ShareDialog.shared(this, TorgApplication.serverJson).event(this, new byte[0], "", TorgApplication.getSocialNetworksParameters(this));

        Metrics.addMetric(Metric.GOOD_OFFER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the gallery out of sidebar sliding while the activity is resumed; onStop removes
        // it again, so the registration does not outlive the visible screen.
        sidebar.addIgnoreSlidingView(gallery);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sidebar.removeIgnoredSlidingView(gallery);
    }

    @Override
    public OffersItem performLoaderOperation(Bundle args) {
        OfferDetailsServerResponse response = offerDetailsService.performRequest(offerId);
        return response == null ? null : response.getResponse();
    }

    @Override
    public boolean loaderPreExecute() {
        boolean connectionExists = true;
        if(!Utils.isOnline(this)) {
            informer.showToast(R.string.offline_error);
            connectionExists = false;
        }
        return connectionExists;
    }

    @Override
    public void onLoadFinished(Loader<OffersItem> loader, final OffersItem result) {
        super.onLoadFinished(loader, result);
        currentOfferItem = result;
        fillFields();
    }

    /**
     * Every step is skipped when the load produced no item, leaving the views as the layout
     * defined them.
     */
    private void fillFields() {
        if (currentOfferItem != null) {

            View.OnClickListener callClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The offer id is read from the loaded item at click time, not from the
                    // offerId extra.
                    new CallStoreTask().execute(currentOfferItem.getOfferId() );
                    Metrics.addMetric(Metric.REQUEST_FOR_PHONE);
                    SpyMonitor.logEvent("OfferCardCall");
                }
            };

            View.OnClickListener siteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentOfferItem.getUrl()));
                    startActivity(browserIntent);
                    SpyMonitor.logEvent("OfferCardSite");
                }
            };

            // A null result means there is no usable phone, and the call button then takes over
            // the site action.
            String phoneNumber = Utils.formatPhoneNumber(currentOfferItem.getPhone());

            goToSite.setText(getString(R.string.label_offer_site));

            // Without a phone, the single visible button opens the site and the separate site
            // button and its divider are hidden. With a phone, the call button runs CallStoreTask
            // and the site button is shown next to it.
            if (phoneNumber == null) {
                callButton.setOnClickListener(siteClickListener);
                callButton.setText(R.string.label_offer_site);
                goToSite.setVisibility(View.GONE);
                findViewById(R.id.go_to_offer_site_divider).setVisibility(View.GONE);
            } else {
                callButton.setOnClickListener(callClickListener);
                callButton.setText(R.string.label_offer_call);
                goToSite.setVisibility(View.VISIBLE);
                findViewById(R.id.go_to_offer_site_divider).setVisibility(View.VISIBLE);
                goToSite.setOnClickListener(siteClickListener);
            }

            priceText.setText(Utils.cardPriceConverter(this, this.getCurrentOfferItem().getPrice(), this.getCurrentOfferItem().getCurrency()));
            offerRating.setType(CircleRatingBar.TYPE_BLUE);
            // getRating() must be non-null here and below, since it is unboxed.
            offerRating.setRating(currentOfferItem.getRating().floatValue());
            offerRating.setStepSize(0.1f);

            // With zero or fewer stores, the map container is hidden; the map button is also
            // disabled below. The listener is attached either way.
            if (this.getCurrentOfferItem().getStoresCount() <= 0) {
                showStoreOnMapContainer.setVisibility(View.GONE);
            }
            showStoreOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), StoresMapActivity.class);
                    intent.putExtra("closest", true);
                    intent.putExtra("offerId", currentOfferItem.getOfferId());

                    startActivity(intent);
                }
            });

            if (this.getCurrentOfferItem().getStoresCount() < 1) {
                showStoreOnMap.setEnabled(false);
            } else {
                showStoreOnMap.setEnabled(true);
            }

            // Concatenating with an empty string turns the int into text, for example 3 becomes
            // "3". A count of exactly zero hides the label.
            offerShopCount.setText(""+currentOfferItem.getStoresCount().intValue());
            if(currentOfferItem.getStoresCount().intValue() == 0){
                offerShopCount.setVisibility(View.GONE);
            }

            // When the item has no picture list but does have a single image, the gallery shows
            // just that image. When a picture list exists, it shows the whole list. When neither
            // exists, the gallery is left as it was.
            if(this.getCurrentOfferItem().getPictures() == null && this.getCurrentOfferItem().getImage() != null) {
                gallery.setItems(Arrays.asList(this.getCurrentOfferItem().getImage()),
                    ImageView.ScaleType.FIT_CENTER,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A gallery tap opens GalleryActivity only when galleryOn is true. It
                            // passes every picture url and the goods name.
                            if (galleryOn) {
                                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                intent.putStringArrayListExtra("urls", new ArrayList<String>(getCurrentOfferItem().getPictures()));
                                intent.putExtra("name", getCurrentOfferItem().getGoodsName());
                                startActivity(intent);
                            }
                        }
                    });
            } else if (this.getCurrentOfferItem().getPictures() != null) {

                gallery.setItems(this.getCurrentOfferItem().getPictures(),
                    ImageView.ScaleType.FIT_CENTER,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (galleryOn) {
                                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                intent.putStringArrayListExtra("urls", new ArrayList<String>(getCurrentOfferItem().getPictures()));
                                intent.putExtra("name", getCurrentOfferItem().getGoodsName());
                                startActivity(intent);
                            }
                        }
                    });
            }

            // Builds "по N" plus a suffix chosen for N. For zero comments the text is replaced by
            // the no-comments string, and the label switches to the rate string and is disabled
            // without a click listener.
            offerCommentsCount.setText("по " + currentOfferItem.getCommentsCount() + Utils.getCommentsSuffixDative(currentOfferItem.getCommentsCount().intValue()));
            if(currentOfferItem.getCommentsCount().intValue() == 0){
                offerCommentsCount.setText(R.string.no_comments);
                commentsLabel.setText(R.string.rate);
                commentsLabel.setEnabled(false);
            } else{
                commentsLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CommentsActivity.class);
                        intent.putExtra("offerId", currentOfferItem.getOfferId());
                        intent.putExtra("cardName", getStoreName());
                        intent.putExtra("commentsCount", String.valueOf(currentOfferItem.getCommentsCount()));
                        startActivity(intent);

                        SpyMonitor.logEvent("OfferCardReview");
                    }
                });

                // Pressing the label marks the count, the rating text and the label as selected
                // together so they highlight as one. ACTION_UP runs performClick and then falls
                // through to clear the selection, like CANCEL and OUTSIDE. Returning true consumes
                // every event, so the click listener fires only through that performClick.
                commentsLabel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                offerCommentsCount.setSelected(true);
                                ratingText.setSelected(true);
                                v.setSelected(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.performClick();
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                offerCommentsCount.setSelected(false);
                                ratingText.setSelected(false);
                                v.setSelected(false);
                                break;
                        }
                        return true;
                    }
                });
            }

            // The whole comments row is shown only when the preferences hold no vendor id.
            if(preferencesService.getVendorId() == null) {
                ((View)commentsLabel.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View)commentsLabel.getParent()).setVisibility(View.GONE);
            }

            // Truncates the rating to one decimal place: 4.37 becomes 43.7, then (int) gives 43,
            // then 43 / 10d gives 4.3.
            ratingText.setText("" + (int)(this.getCurrentOfferItem().getRating() * 10 ) / 10d);
            sharingItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String imageUrl = "";
                    if (getCurrentOfferItem().getImage() != null) {
                        imageUrl = getCurrentOfferItem().getImage();
                    }

                    // Shares the bitmap of the gallery page currently shown, encoded by
                    // getBytesFromBitmap, plus the offer's image url or an empty string when it
                    // has none.
                    SharingUtils.showShareDialog(OfferActivity.this, "", getBytesFromBitmap(gallery.getAdapter().getItemImage(gallery.getCurrentItem())), imageUrl);
                }
            });
        }
    } 

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory; the bitmap must be non-null.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Created fresh on each call-button tap. The Handler is built in the field initializer, so it
     * posts to the looper of the thread that constructs the task.
     */
    private class CallStoreTask extends AsyncTask<String, Void, CallStoreServerResponse> {

        private Handler handler = new Handler();
        /**
         * Timeout in milliseconds: 15 seconds.
         */
        private static final int DELAY = 15000;

        /**
         * On timeout, cancels the request and runs onPostExecute(null) directly, so the button is
         * restored and the call still proceeds without a server answer.
         */
        private Runnable delayRunnable = new Runnable() {

            @Override
            public void run() {
                cancel(true);
                onPostExecute(null);
            }
        };

        @Override
        protected void onPreExecute() {
            // Blocks repeated taps while the request runs and shows the loading text and spinner.
            callButton.setEnabled(false);
            callButton.setText(R.string.loading_number);
            callProgressbar.setVisibility(View.VISIBLE);
            handler.postDelayed(delayRunnable, DELAY);
        }

        @Override
        protected CallStoreServerResponse doInBackground(String... params) {
            String offerId = params[0];
            return callStoreService.performRequest(offerId);
        }

        /**
         * The result is not read; dialing uses the phone stored on the loaded offer.
         */
        @Override
        protected void onPostExecute (CallStoreServerResponse result) {
            // Removing the pending timeout here prevents onPostExecute from running a second time
            // after an on-time result.
            handler.removeCallbacks(delayRunnable);
            // Skips all UI work and dialing if the activity is already closing.
            if(!isFinishing()) {
                callButton.setEnabled(true);
                callButton.setText(R.string.label_offer_call);
                callProgressbar.setVisibility(View.GONE);
                String phoneNumber = Utils.formatPhoneNumber(currentOfferItem.getPhone());

                boolean hasTelephony = OfferActivity.this.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if (hasTelephony) {
                    // ACTION_CALL places the call directly instead of opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } else {
                    informer.showToast(R.string.device_without_telephony);
                    StringBuilder sb = new StringBuilder(phoneNumber);
                    // Numbers of 12 or more characters are grouped by four inserts at fixed
                    // positions: "+71234567890" becomes "+7(1234567890", then "+7(123)4567890",
                    // then "+7(123)456-7890", then "+7(123)456-78-90". Shorter numbers are shown
                    // unchanged.
                    if (sb.length() >= 12) {
                        sb.insert(2, '(').insert(6, ')').insert(10, '-').insert(13, '-');
                    }
                    callButton.setText(sb);
                    // On devices without telephony the button is restyled as plain bold black text
                    // with no background, so it reads as the number itself.
                    callButton.setTextAppearance(getApplicationContext(), R.style.mediumBlackText);
                    callButton.setTypeface(null, Typeface.BOLD);
                    callButton.setBackgroundDrawable(null);

                }
            }
        }
    }

}
