/*
 * Shows a mixed list in which each item is a Pair: the first element is the row type (header, card
 * or best price) and the second is the row's data, either a String title, a DeliveryResult or a
 * BestPriceDeliveryResult. newView inflates a layout for each type and sets a holder as the view's
 * tag. bindView reads that tag back and fills the text fields, so newView must have tagged a view
 * before bindView sees it. Logos are not set here. When the image is missing from the memory
 * cache, the old logo is cleared, and the ItemManager from getItemManager uses a
 * ListGroupAdapterLoader to fetch and show the bitmap.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lucasr.smoothie.ItemManager;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.BestPriceDeliveryResult;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;

public class ListGroupAdapter extends ItemsAdapter<Pair<Integer, Object>> {

	
	/**
	 * These values are stored as the Pair's first element and returned directly by
	 * getItemViewType, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_CARD = 1;
	public static final int TYPE_BEST_PRICE = 2;
	private IImageCache imageCache;
	
	public ListGroupAdapter(List<Pair<Integer, Object>> items, IImageCache imageCache) {
		super(items);
		this.imageCache = imageCache;
	}

	/**
	 * Preloads five items ahead on a pool of four threads. The loader gets this adapter's image
	 * cache, so its memory lookups match the cache-miss checks in fillCardView and bindView.
	 */
	public ItemManager getItemManager(Context context) {
		ListGroupAdapterLoader loader = new ListGroupAdapterLoader(context,
				imageCache);
		ItemManager.Builder builder = new ItemManager.Builder(loader);
		builder.setPreloadItemsEnabled(true).setPreloadItemsCount(5);
		builder.setThreadPoolSize(4);
		return builder.build();

	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Any first element outside 0..2 would break the ListView rule that a view type is below
		// getViewTypeCount().
		return (Integer) getItem(position).first;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItem(position).first != TYPE_HEADER;
	}

	/**
	 * Shared base so that ListGroupAdapterLoader.displayItem can reach the logo of any tagged row
	 * without knowing the row's type.
	 */
	public static class BaseViewHolder {
		public ImageView logo;
	}

	/**
	 * The view must already carry a ResultsViewHolder tag from setCardHolder. The logo is cleared
	 * only on a memory-cache miss, so a recycled row stops showing the previous item's image until
	 * the loader delivers the new one.
	 */
	public static void fillCardView(View view, IImageCache imageCache,
			DeliveryResult item) {
		ResultsViewHolder holder = ((ResultsViewHolder) view.getTag());
		if (imageCache.loadBitmapFromMemoryCache(item.getImage()) == null) {
			holder.logo.setImageDrawable(null);
		}
		holder.name.setText(item.getGoodsName());
		// A non-null goods id marks a product card, which shows the low end of its price range,
		// the offers count with a suffix and an orange rating. Otherwise the row is a single
		// offer, which shows its own price, the store name and a blue rating.
		if (item.getGoodsId() != null) {
			holder.price.setText(Utils.cardPriceConverterFrom(view
					.getContext(), item.getPriceBracket().getFrom(), item
					.getCurrency()));
			holder.additionalField.setText(item.getOffersCount() + " "
					+ Utils.getOffersSuffix(view.getContext(), item.getOffersCount()));
			holder.ratingBar
					.setType(CircleRatingBar.TYPE_ORANGE);
		} else {
			holder.price.setText(Utils.offerPriceConverter(item.getPrice(),
					item.getCurrency()));
			holder.additionalField.setText(item.getStoreName());
			holder.ratingBar
					.setType(CircleRatingBar.TYPE_BLUE);
		}
		holder.ratingBar.setRating(item.getRating().floatValue());
		holder.ratingBar.setStepSize(0.1f);
	}

	@Override
	protected void bindView(View view, int type, int position) {
		switch (type) {
		case TYPE_HEADER:
			HeaderHolder header = (HeaderHolder) view.getTag();
			final String item = (String) getItem(position).second;
			// Header items are plain strings, shown upper-cased.
			header.title.setText(item.toUpperCase());
			break;
		case TYPE_CARD:
			final DeliveryResult card = (DeliveryResult) getItem(position).second;
			fillCardView(view, imageCache, card);
			break;
		case TYPE_BEST_PRICE:
			BestPriceViewHolder holder = (BestPriceViewHolder) view.getTag();
			final BestPriceDeliveryResult bestPrice = (BestPriceDeliveryResult) getItem(
					position).second;
			if (imageCache.loadBitmapFromMemoryCache(bestPrice.getImage()) == null) {
				holder.logo.setImageDrawable(null);
			}
			holder.name.setText(bestPrice.getGoodsName());
			// Same split on goods id as fillCardView, but a product shows its average price and a
			// model-count suffix instead.
			boolean isGood = bestPrice.getGoodsId() != null;

			if (isGood) {
				holder.price.setText(Utils.cardPriceConverterFrom(view.getContext(), bestPrice.getPriceAvg(),
						bestPrice.getCurrency()));
				holder.additionalField.setText(bestPrice.getOffersCount()
						+ Utils.getModelSuffix(bestPrice.getOffersCount()));
			} else {
				holder.price.setText(Utils.offerPriceConverter(
						bestPrice.getPrice(), bestPrice.getCurrency()));
				holder.additionalField.setText(bestPrice.getStoreName());
			}
			// Always shown with a minus sign, and intValue truncates, so a change of 12.7 shows as
			// -12%.
			holder.priceChanging.setText("-" + bestPrice.getPriceChange().intValue() + "%");
			break;
		}

	}

	/**
	 * Returns the same view it was given. A null view comes back unchanged with no holder
	 * attached.
	 */
	public static View setCardHolder(View view) {
		ResultsViewHolder holder = new ResultsViewHolder();
		if (view != null) {
			holder.logo = (ImageView) view.findViewById(R.id.card_logo);
			holder.name = (TextView) view.findViewById(R.id.good_name);
			holder.price = (TextView) view.findViewById(R.id.good_price);
			holder.additionalField = (TextView) view
					.findViewById(R.id.additional_delivery_field);
			holder.ratingBar = (CircleRatingBar) view
					.findViewById(R.id.good_rating);
			view.setTag(holder);
		}
		return view;
	}

	@Override
	protected View newView(ViewGroup viewGroup, int type) {
		View view = null;
		switch (type) {
		case TYPE_HEADER:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.view_caption_list_group, null);
			HeaderHolder viewHolder = new HeaderHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.groupname);
			view.setTag(viewHolder);
			break;
		case TYPE_CARD:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.view_list_item_results_delivery, null);
			if (view != null) {
				// A clickable row view would take clicks itself instead of leaving them to the
				// list's item handling.
				view.setClickable(false);
			}
			view = setCardHolder(view);
			break;
		case TYPE_BEST_PRICE:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.view_list_item_best_price, null);
			BestPriceViewHolder holder = new BestPriceViewHolder();
			view.setClickable(false);
			holder.logo = (ImageView) view.findViewById(R.id.card_logo);
			holder.name = (TextView) view.findViewById(R.id.good_name);
			holder.price = (TextView) view.findViewById(R.id.good_price);
			holder.additionalField = (TextView) view.findViewById(R.id.additional_delivery_field);
			holder.priceChanging = (TextView) view.findViewById(R.id.price_change);
			view.setTag(holder);
			break;
		// Any other type returns a null view.
		default:
			break;
		}
		return view;
	}

	/**
	 * Unlike ResultsViewHolder, this holder has no rating bar but adds the price-change field.
	 */
	public class BestPriceViewHolder extends BaseViewHolder {
		TextView name;
		TextView price;
		TextView priceChanging;
		TextView additionalField;
	}

	public class HeaderHolder extends BaseViewHolder {
		TextView title;
	}

	public static class ResultsViewHolder extends BaseViewHolder {
		public TextView name;
		public TextView price;
		public TextView additionalField;
		public CircleRatingBar ratingBar;
	}

}
