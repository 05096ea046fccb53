/*
 * Adds an optional loading row after ItemsAdapter's items. While setLoadable(true) is in effect,
 * getCount reports one extra last position whose item is null and whose type is TYPE_LOADING.
 * Binding a view calls load, which fires the OnLoadListener only while the isLoading flag is
 * clear. The caller must call loadComplete after each load so that the next one can fire.
 */
package ru.pelraro.android.torg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.android.torg.R;

public abstract class LoadableAdapter<T> extends ItemsAdapter<T> {

	public static interface OnLoadListener {
		public void onLoad();
	}

	public LoadableAdapter(List<T> items) {
		super(items);
	}

	protected static final int TYPE_LOADING = 0;

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	private OnLoadListener onLoadListener;
	private boolean isLoadable;
	private boolean isLoading;

	@Override
	public int getCount() {
		// With 10 items and loading enabled the count is 11, and position 10 is the footer.
		int count = super.getCount();
		if (isLoadable) {
			count++;
		}
		return count;
	}

	public void setLoadable(boolean b) {
		isLoadable = b;
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		// The position just past the base items is the footer, which has no item.
		return (position == super.getCount()) ? null : super.getItem(position);
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_LOADING:
			return false;
		default:
			return true;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position of a loadable adapter is TYPE_LOADING. Every other row returns
		// -1, which is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle those
		// views.
		if (position == getCount() - 1) {
			return isLoadable ? TYPE_LOADING : -1;
		}
		return -1;
	}

	@Override
	protected View newView(ViewGroup viewGroup, int type) {
		return LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.view_list_footer_dark, null);
	}

	@Override
	protected void bindView(View view, int type, int position) {
		// Binding the footer is what requests more data.
		load();
	}

	protected void load() {
		// Repeated binds while a load is running do not notify the listener again.
		if (!isLoading) {
			isLoading = true;
			if (onLoadListener != null) {
				onLoadListener.onLoad();
			}
		}
	}

	public void loadComplete() {
		isLoading = false;
	}

}
