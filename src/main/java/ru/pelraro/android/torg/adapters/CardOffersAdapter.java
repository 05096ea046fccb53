/*
 * Lists a card's offers, one row per store with its name, price and rating, on top of
 * LoadableAdapter. A row that is not loaded yet can have a null item. getItemViewType maps the
 * base class's -1 to TYPE_NORMAL, and newView builds those rows with a ViewHolder tag; other types
 * go back to the base class. getView fills the held views, and onItemClick opens OfferActivity for
 * an offer that has an id.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.OfferActivity;
import ru.pelraro.android.torg.entities.CardOffer;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

public class CardOffersAdapter extends LoadableAdapter<CardOffer>
        implements AdapterView.OnItemClickListener {
    /**
     * Caches one row's child views so rebinding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        ImageView phoneButton;
        ImageView siteButton;
        TextView price;
        TextView deliveryPrice;
        CircleRatingBar storeRating;
        TextView storeName;
    }

    /**
     * View type for an ordinary offer row.
     */
    protected static final int TYPE_NORMAL = 1;

    public CardOffersAdapter(List<CardOffer> items) {
        super(items);
    }

    @Override
    public int getViewTypeCount() {
        // Declares two view types: TYPE_NORMAL plus any other value the base class may report.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a base result of -1 is remapped to TYPE_NORMAL; every other value is passed through
        // unchanged.
        int type = super.getItemViewType(position);
        if (type == -1) {
            type = TYPE_NORMAL;
        }
        return type;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int type) {
        View view;
        switch (type) {
            case TYPE_NORMAL:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_offers_list_item_2, null);
                // The holder tag must be present, because getView reads it from every recycled
                // view.
                setHolder(view);
                break;
            default:
                view = super.newView(viewGroup, type);
        }
        return view;
    }

    private void setHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.phoneButton = (ImageView) view.findViewById(R.id.phoneButton);
        holder.siteButton = (ImageView) view.findViewById(R.id.siteButton);
        holder.price = (TextView) view.findViewById(R.id.price);
        holder.deliveryPrice = (TextView) view.findViewById(R.id.deliveryPrice);
        holder.storeRating = (CircleRatingBar) view.findViewById(R.id.rating);
        holder.storeName = (TextView) view.findViewById(R.id.storeName);
        view.setTag(holder);
    }

    @Override
    @Nullable
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CardOffer item = getItem(position);
        ViewHolder holder;
        // getView inflates the same row layout itself when no view is given, and it treats any
        // recycled view as carrying a ViewHolder tag.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.card_offers_list_item_2, null);
            holder = new ViewHolder();

            holder.phoneButton = (ImageView) convertView.findViewById(R.id.phoneButton);
            holder.siteButton = (ImageView) convertView.findViewById(R.id.siteButton);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.deliveryPrice = (TextView) convertView.findViewById(R.id.deliveryPrice);
            holder.storeRating = (CircleRatingBar) convertView.findViewById(R.id.rating);
            holder.storeName = (TextView) convertView.findViewById(R.id.storeName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The offer holds no delivery price, so that field is left as the layout gives it.
        if (item != null) {
            holder.storeName.setText(item.getStoreName());
            // Price text is formatted from the price and currency together by
            // Utils.offerPriceConverter.
            holder.price.setText(Utils.offerPriceConverter(item.getPrice(), item.getCurrency()));
            // A missing rating shows as 0 rather than keeping a recycled row's value.
            if (item.getRating() != null) {
                holder.storeRating.setRating(item.getRating().floatValue());
            } else {
                holder.storeRating.setRating(0f);
            }
            // Colour and step are set again on every bind, whatever the row showed before.
            holder.storeRating.setType(CircleRatingBar.TYPE_BLUE);
            holder.storeRating.setStepSize(0.1f);
        } else {
            // A row not loaded yet shows nothing of the offer a recycled view held.
            holder.storeName.setText("");
            holder.price.setText("");
            holder.storeRating.setRating(0f);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
        // Rows with no item or no offer id ignore the tap.
        if (getItem(position) !=null && getItem(position).getOfferId()!=null){
            final Intent intent = new Intent(view.getContext(), OfferActivity.class);
            // OfferActivity receives the offer id and the goods and store names as extras.
            intent.putExtra("offerId", getItem(position).getOfferId());
            intent.putExtra("offerName", getItem(position).getGoodsName());
            intent.putExtra("storeName", getItem(position).getStoreName());
            // The event is logged before the activity starts.
            SpyMonitor.logEvent("OfferCard");
            view.getContext().startActivity(intent);
        }
    }
}
