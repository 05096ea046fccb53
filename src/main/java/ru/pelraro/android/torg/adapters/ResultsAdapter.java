/*
 * Shows delivery search results in a list, either as goods/offer rows with logo, price and rating,
 * or, once setIsFromCardActivity(true) is set, as store-offer rows with phone and site buttons.
 * getItemViewType picks the row type, newView inflates a layout and tags it with a matching
 * holder, and bindView fills it through fillBestGoodView or fillOfferView. Offer rows fetch offer
 * details on first tap through GetOfferInfo and cache them in offerInfos. The phone and site
 * actions then read that cache, either right away or from the callback that runs after the fetch.
 * Row clicks open a card or offer screen through onBestGoodClick.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;

import org.lucasr.smoothie.ItemLoader;
import org.lucasr.smoothie.ItemManager;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.CardActivity;
import ru.pelraro.android.torg.activities.OfferActivity;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.entities.OffersItem;
import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.server.callstore.CallStoreServerResponse;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.server.offerDetails.IOfferDetailsService;
import ru.pelraro.android.torg.server.offerDetails.OfferDetailsServerResponse;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.PreferencesService;
import ru.pelraro.android.torg.utils.AsyncTask;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;
import ru.pelraro.ecommerce.mobile.SpyMonitor;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;

/**
 * Адаптер для результатов
 */
public class ResultsAdapter extends LoadableAdapter<DeliveryResult> implements AdapterView.OnItemClickListener {

    /**
     * Row type values; together with getViewTypeCount they must stay inside the 0 to count-1 range
     * that Android adapters require.
     */
    protected final static int TYPE_NORMAL = 1;
    protected final static int TYPE_FROM_CARD_ACTIVITY = 2;
    /**
     * When true, every non-loading row is bound as an offer row; read on each getItemViewType
     * call.
     */
    private boolean isFromCardActivity = false;

    /**
     * Values for adapterFor, used only to choose the event name logged when a goods row is opened.
     */
    public final static int BEST_PRICE = 1;
    public final static int HIT = 2;
    private IImageCache imageCache;
    /**
     * Zero unless set by the three-argument constructor, which makes onBestGoodClick log the
     * default event.
     */
    private int adapterFor;
    /**
     * Created lazily in newView because it needs a Context; bindView relies on newView having run
     * first.
     */
    private PreferencesService preferencesService;

    /**
     * Offer details keyed by offer id, filled by GetOfferInfo and read by the site and phone
     * handlers; entries stay for the adapter's lifetime.
     */
    private HashMap<String, OffersItem> offerInfos = new HashMap<String, OffersItem>();
    /**
     * Set either by injection or by the four-argument constructor; the other constructors leave it
     * to injection.
     */
    @Inject
    private ICallStoreService callStoreService;

    @Inject
    private IOfferDetailsService offerDetailsService;

    private Informer informer;

    public ResultsAdapter(List<DeliveryResult> list, IImageCache imageCache) {
        super(list);
        this.imageCache = imageCache;
    }

    public ResultsAdapter(List<DeliveryResult> list, IImageCache imageCache, ICallStoreService callStoreService, IOfferDetailsService offerDetailsService) {
        super(list);
        this.imageCache = imageCache;
        this.callStoreService = callStoreService;
        this.offerDetailsService = offerDetailsService;
    }

    public ResultsAdapter(List<DeliveryResult> list, IImageCache imageCache, int adapterFor) {
        this(list, imageCache);
        this.adapterFor = adapterFor;
    }


    public void setIsFromCardActivity(boolean value) {
        isFromCardActivity = value;
    }

    /**
     * Builds a smoothie ItemManager that loads row images off the UI thread with
     * ResultsAdapterListLoader, preloading 5 rows ahead on 4 threads.
     */
    public ItemManager getItemManager(Context context) {
        ItemLoader<String, Bitmap> itemLoader = new ResultsAdapterListLoader(context, imageCache);
        ItemManager.Builder builder = new ItemManager.Builder(itemLoader);
        builder.setPreloadItemsEnabled(true).setPreloadItemsCount(5);
        builder.setThreadPoolSize(4);
        return builder.build();
    }

    /**
     * Прийем для оптимизации скорости отрисовки - каждый раз не искать View
     */
    static public class ViewHolder {
        ImageView logo;
        TextView name;
        TextView price;
        TextView additionalField;
        CircleRatingBar ratingBar;
    }

    /**
     * Public and static so other lists with the same row layout can reuse the holder and
     * fillBestGoodView.
     */
    public static void setBestGoodHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.logo = (ImageView) view.findViewById(R.id.card_logo);
        holder.name = (TextView) view.findViewById(R.id.good_name);
        holder.price = (TextView) view.findViewById(R.id.good_price);
        holder.additionalField = (TextView) view.findViewById(R.id.additional_delivery_field);
        holder.ratingBar = (CircleRatingBar) view.findViewById(R.id.good_rating);
        view.setTag(holder);
    }

    @Override
    protected View newView(ViewGroup parent, int type) {
        // Created here, not in a constructor, since this is the first place a Context is at hand.
        if (preferencesService == null) {
            preferencesService = new PreferencesService(parent.getContext());
        }
        View view = null;
        switch (type) {
            case TYPE_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_results_delivery, null);
                setBestGoodHolder(view);
                break;

            case TYPE_FROM_CARD_ACTIVITY:
                // Offer rows use a separate layout and OfferViewHolder, so the displayItem method
                // of ResultsAdapterListLoader never matches their tag.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_offers_list_item_2, null);
                setOfferViewHolder(view);
                break;

            default:
                // Types other than the two above, such as the base class's loading row, are
                // inflated by LoadableAdapter.
                view = super.newView(parent, type);
        }
        return view;
    }

    private void setOfferViewHolder(View view) {
        OfferViewHolder offerViewHolder = new OfferViewHolder();
        offerViewHolder.phoneButton = (ImageView) view.findViewById(R.id.phoneButton);
        offerViewHolder.siteButton = (ImageView) view.findViewById(R.id.siteButton);
        offerViewHolder.price = (TextView) view.findViewById(R.id.price);
        offerViewHolder.deliveryPrice = (TextView) view.findViewById(R.id.deliveryPrice);
        offerViewHolder.storeRating = (CircleRatingBar) view.findViewById(R.id.rating);
        offerViewHolder.storeName = (TextView) view.findViewById(R.id.storeName);
        offerViewHolder.callProgressbar = (ProgressBar) view.findViewById(R.id.callProgressbar);
        offerViewHolder.siteProgressBar = (ProgressBar) view.findViewById(R.id.siteProgressbar);
        view.setTag(offerViewHolder);
    }

    /**
     * The view must carry a ViewHolder tag from setBestGoodHolder, otherwise the cast fails.
     */
    public static void fillBestGoodView(PreferencesService preferencesService, View view, IImageCache imageCache, DeliveryResult result) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (result.getImage() == null) {
            holder.logo.setImageResource(R.drawable.image_stub);
        } else {
            // A memory-cache hit is shown at once; on a miss the cache loads the bitmap into the
            // ImageView itself.
            Bitmap b = imageCache.loadBitmapFromMemoryCache(result.getImage());
            if (b == null) {
                imageCache.loadBitmap(result.getImage(), holder.logo);
            } else {
                holder.logo.setImageBitmap(b);
            }
        }

        holder.name.setText(result.getGoodsName());
        // A goods id marks a product card; without it the row is a single store offer.
        boolean haveGoodId = result.getGoodsId() != null;
        if (haveGoodId) { // Here is good data
            holder.additionalField.setText(result.getOffersCount() + " " + Utils.getOffersSuffix(view.getContext(), result.getOffersCount()));
            // With no vendor id, a product shows its "from" price and its offer count. With a
            // vendor id set, it shows the exact price and hides the count.
            if(preferencesService.getVendorId() == null) {
                holder.price.setText(Utils.cardPriceConverterFrom(view.getContext(), result.getPriceBracket().getFrom(), result.getCurrency()));
                holder.additionalField.setVisibility(View.VISIBLE);
            } else {
                holder.price.setText(Utils.offerPriceConverter(result.getPrice(), result.getCurrency()));
                holder.additionalField.setVisibility(View.GONE);
            }
            holder.ratingBar.setType(CircleRatingBar.TYPE_ORANGE);
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText(Utils.offerPriceConverter(result.getPrice(), result.getCurrency()));
            holder.additionalField.setText(result.getStoreName());
            // For a single offer, the store name and rating are shown only when no vendor id is
            // set.
            if(preferencesService.getVendorId() == null) {
                holder.additionalField.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.additionalField.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.GONE);
            }
            holder.ratingBar.setType(CircleRatingBar.TYPE_BLUE);
        }

        if (result.getRating() != null) {
            holder.ratingBar.setRating(result.getRating().floatValue());
        } else {
            holder.ratingBar.setRating(0);
        }
        // Step 0.1 lets a rating like 4.3 show in tenths instead of whole steps.
        holder.ratingBar.setStepSize(0.1f);
    }

    private class OfferViewHolder {
        ImageView siteButton;
        ImageView phoneButton;
        TextView price;
        TextView deliveryPrice;
        CircleRatingBar storeRating;
        TextView storeName;
        ProgressBar callProgressbar;
        ProgressBar siteProgressBar;
    }

    /**
     * Runs the call-store request for an offer, then dials the offer's phone number or shows a
     * toast on devices without telephony.
     */
    private class CallStoreTask extends AsyncTask<String, Void, CallStoreServerResponse> {
        private static final int DELAY = 15000;
        private Handler handler = new Handler();
        /**
         * After 15000 ms this cancels the task and runs onPostExecute with null. The button is
         * restored and the dial step still runs, with no server response.
         */
        private Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                CallStoreTask.this.cancel(true);
                CallStoreTask.this.onPostExecute(null);
            }
        };
        private ProgressBar callProgressBar;
        private View callButton;
        private OffersItem currentOfferItem;
        private Context context;

        private CallStoreTask(ProgressBar callProgressBar, View callButton, OffersItem currentOfferItem, Context context) {
            this.callProgressBar = callProgressBar;
            this.callButton = callButton;
            this.currentOfferItem = currentOfferItem;
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            // The button is hidden and disabled while the request runs, so a second tap cannot
            // start another task.
            callButton.setEnabled(false);
            callProgressBar.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.GONE);
            handler.postDelayed(delayRunnable, DELAY);
        }

        @Override
        protected CallStoreServerResponse doInBackground(String... strings) {
            String offerId = strings[0];
            return callStoreService.performRequest(offerId);
        }

        @Override
        protected void onPostExecute(CallStoreServerResponse result) {
            // Removing the timeout here stops it firing after a normal finish.
            handler.removeCallbacks(delayRunnable);
            callButton.setEnabled(true);
            callButton.setVisibility(View.VISIBLE);
            callProgressBar.setVisibility(View.GONE);
            // The number comes from the cached offer details, not from the server response, so a
            // null result still dials.
            String phoneNumber = Utils.formatPhoneNumber(currentOfferItem.getPhone());
            boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (hasTelephony) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            } else {
                informer = new Informer(context);
                informer.showToast(R.string.device_without_telephony);
                StringBuilder phone_text = new StringBuilder(phoneNumber);
                if (phone_text.length() >= 12)
                    phone_text.insert(2, '(').insert(6, ')').insert(10, '-').insert(13, '-');
            }
        }
    }

    /**
     * Fetches offer details for one offer id, caches them in offerInfos, then runs the given
     * callback on the UI thread.
     */
    private class GetOfferInfo extends AsyncTask<String, Void, OfferDetailsServerResponse> {
        private View button;
        private ProgressBar progressBar;
        private Runnable runnable;

        private GetOfferInfo(View button, ProgressBar progressBar, Runnable runnable) {
            this.button = button;
            this.progressBar = progressBar;
            this.runnable = runnable;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is hidden while the progress bar spins, and both are restored in
            // onPostExecute whether or not the fetch worked.
            button.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected OfferDetailsServerResponse doInBackground(String... strings) {
            return offerDetailsService.performRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(OfferDetailsServerResponse result) {
            super.onPostExecute(result);
            button.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The callback runs only when details arrived, so an empty or failed response just
            // restores the button.
            if (result != null && result.getResponse() != null) {
                // The key is the offer id from the response; the callbacks look up
                // item.getOfferId(), which must match it.
                offerInfos.put(result.getResponse().getOfferId(), result.getResponse());
                runnable.run();
            }
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled row always acts for the item it
     * currently shows.
     */
    private void fillOfferView(View view, final DeliveryResult item) {
        final OfferViewHolder holder = (OfferViewHolder) view.getTag();
        if (item != null) {
            holder.price.setText(Utils.offerPriceConverter(item.getPrice(), item.getCurrency()));
            if (item.getRating() != null) {
                holder.storeRating.setRating(item.getRating().floatValue());
            } else {
                holder.storeRating.setRating(0);
            }
            holder.storeRating.setType(CircleRatingBar.TYPE_BLUE);
            holder.storeRating.setStepSize(0.1f);
            holder.storeName.setText(item.getStoreName());

            holder.siteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The first tap fetches details and then opens the site; later taps use the
                    // cached entry directly.
                    if (offerInfos.get(item.getOfferId()) != null) {
                        goToSite(item.getOfferId(), v.getContext());
                    } else {
                        new GetOfferInfo(holder.siteButton, holder.siteProgressBar, new Runnable() {
                            @Override
                            public void run() {
                                goToSite(item.getOfferId(), v.getContext());
                            }
                        }).execute(item.getOfferId());
                    }
                }
            });
            holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same cache-first pattern as the site button; the call statistics are sent
                    // only once the call task is started.
                    if (offerInfos.get(item.getOfferId()) != null) {
                        new CallStoreTask(holder.callProgressbar, holder.phoneButton, offerInfos.get(item.getOfferId()), v.getContext()).execute(item.getOfferId());
                        sendCallToStoreStatistics();
                    } else {
                        new GetOfferInfo(holder.phoneButton, holder.callProgressbar, new Runnable() {
                            @Override
                            public void run() {
                                new CallStoreTask(holder.callProgressbar, holder.phoneButton, offerInfos.get(item.getOfferId()), v.getContext()).execute(item.getOfferId());
                                sendCallToStoreStatistics();
                            }
                        }).execute(item.getOfferId());
                    }

                }
            });
        }
    }

    /**
     * Records a phone request both in the metrics service and as an "OfferCardCall" event.
     */
    private void sendCallToStoreStatistics() {
        Metrics.addMetric(Metric.REQUEST_FOR_PHONE);
        SpyMonitor.logEvent("OfferCardCall");
    }

    private void goToSite(String offerId, Context context) {
        // Does nothing when details for the offer are not cached or the context is gone.
        if (offerInfos.get(offerId) != null && context != null) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(offerInfos.get(offerId).getUrl()));
            context.startActivity(intent);
            SpyMonitor.logEvent("OfferCardSite");
        }
    }

    @Override
    public int getViewTypeCount() {
        // Row types 1 and 2 must be below this count, so 3 covers the range 0 to 2.
        return 3;
    }

    @Override
    protected void bindView(View v, int type, int pos) {
        // For TYPE_NORMAL, preferencesService was set by newView, which runs before any bind.
        switch (type) {
            case TYPE_NORMAL:
                DeliveryResult result = getItem(pos);
                fillBestGoodView(preferencesService, v, imageCache, result);
                break;
            case TYPE_FROM_CARD_ACTIVITY:
                final DeliveryResult item = getItem(pos);
                fillOfferView(v, item);
                break;

            default:
                super.bindView(v, type, pos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The base class gives TYPE_LOADING for its loading row and -1 for an ordinary item, as
        // the checks below assume. Example: with isFromCardActivity set, -1 becomes 2; without it,
        // -1 becomes 1 and TYPE_LOADING is kept.
        int type = super.getItemViewType(position);
        if (type != TYPE_LOADING && isFromCardActivity) {
            type = TYPE_FROM_CARD_ACTIVITY;
        } else if (type == -1) {
            type = TYPE_NORMAL;
        }
        return type;
    }

    /**
     * A goods id takes precedence: the row opens CardActivity and logs an event chosen by
     * adapterFor. Otherwise an offer id opens OfferActivity, and with neither id a click does
     * nothing.
     */
    public static void onBestGoodClick(View view, DeliveryResult result, int adapterFor) {
        Context context = view.getContext();
        if (null != context) {
            if (null != result.getGoodsId()) {
                Intent intent = new Intent(view.getContext(), CardActivity.class);
                intent.putExtra("cardName", result.getGoodsName());
                intent.putExtra("cardId", result.getGoodsId());
                context.startActivity(intent);
                switch (adapterFor) {
                    case BEST_PRICE:
                        SpyMonitor.logEvent("PriceGood");
                        break;
                    case HIT:
                        SpyMonitor.logEvent("HitGood");
                        break;
                    default:
                        SpyMonitor.logEvent("GoodCard");
                }
            } else if (null != result.getOfferId()) {
                Intent intent = new Intent(view.getContext(), OfferActivity.class);
                intent.putExtra("offerId", result.getOfferId());
                intent.putExtra("offerName", result.getGoodsName());
                intent.putExtra("storeName", result.getStoreName());
                SpyMonitor.logEvent("OfferCard");
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // The item is read through the list's own adapter, so positions match even when that
        // adapter wraps this one.
        DeliveryResult result = (DeliveryResult) parent.getAdapter().getItem(i);
        onBestGoodClick(view, result, adapterFor);
    }
}
