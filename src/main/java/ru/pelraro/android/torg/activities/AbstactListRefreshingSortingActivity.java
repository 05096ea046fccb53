package ru.pelraro.android.torg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.utils.Constants;

/**
 * A paged list that the user sorts by price, up or down, or by popularity, the server's own
 * order. A new order reloads the list from its first page.
 */
public abstract class AbstactListRefreshingSortingActivity<T> extends AbstractListRefreshingActivity<T> {

	/**
	 * True for prices up, false for down, null for popularity.
	 */
	protected Boolean isAscending;

	/**
	 * Subclasses hold the order. A tap stores it here before showSort reads it back.
	 */
	public abstract Boolean getAscending();

	public abstract void setAscending(Boolean ascending);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View byPrice = findViewById(R.id.sortByPrice);
		View byPopularity = findViewById(R.id.sortByPopularity);
		// A layout without both sort buttons gets no sorting, and showSort is skipped, since it
		// needs the arrows.
		if (byPrice == null || byPopularity == null) {
			return;
		}
		byPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From popularity or from prices down, a tap sorts up; from up, it sorts down.
				sort(getAscending() == null || !getAscending());
			}
		});
		byPopularity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort(null);
			}
		});
		showSort();
	}

	/**
	 * The results adapter's loading row asks for the next page.
	 */
	@Override
	protected boolean pagesOnScroll() {
		return false;
	}

	private void sort(Boolean ascending) {
		setAscending(ascending);
		showSort();
		Bundle params = new Bundle();
		if (ascending != null) {
			// Leaving out the sort parameter asks for popularity.
			params.putString(Constants.PARAM_SORT, ascending ? "asc" : "desc");
		}
		params.putBoolean(Constants.PARAM_INVERSE, true);
		// restartLoader makes a new loader with these params; initLoader would keep the old ones.
		getSupportLoaderManager().restartLoader(0, params, this).forceLoad();
	}

	private void showSort() {
		ImageView priceArrow = (ImageView) findViewById(R.id.sortByPriceArrow);
		// INVISIBLE rather than GONE keeps the arrow's space, so the buttons do not shift.
		priceArrow.setVisibility(getAscending() == null ? View.INVISIBLE : View.VISIBLE);
		if (getAscending() != null) {
			// Checked for null first, because unboxing null would throw.
			priceArrow.setImageResource(getAscending() ? R.drawable.circle_arrow_up : R.drawable.circle_arrow_down);
		}
		findViewById(R.id.sortByPopularityArrow).setVisibility(getAscending() == null ? View.VISIBLE : View.INVISIBLE);
	}
}
