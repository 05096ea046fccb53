package ru.pelraro.android.torg.adapters;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager adapter that inflates one layout per page and keeps the pages it shows in views.
 */
public abstract class ViewPagerAdapter<T> extends PagerAdapter {

	/**
	 * May be null; the pager then has no pages.
	 */
	private final List<T> items;

	protected final SparseArray<View> views = new SparseArray<View>();

	public ViewPagerAdapter(List<T> items) {
		this.items = items;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is not attached while inflating; it is added to the container only after it is
		// bound.
		View view = LayoutInflater.from(container.getContext()).inflate(getLayoutResId(), container, false);
		// views holds only the pages that exist right now; a page the pager has destroyed is not
		// in it.
		views.put(position, view);
		bindView(view, position, getItem(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's key object is the view itself.
		return view == object;
	}

	/**
	 * Pages are built again on each change, so a page's badge follows notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	protected abstract void bindView(View view, int position, T item);

	protected abstract int getLayoutResId();
}
