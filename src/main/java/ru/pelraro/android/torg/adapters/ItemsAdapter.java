/*
 * Holds its own copy of the items and leaves each row's view to subclasses. getView asks newView
 * for a view of the item's type only when there is no recycled one, then always calls bindView.
 * Subclasses with several row types override getItemViewType and getViewTypeCount from
 * BaseAdapter.
 */
package ru.pelraro.android.torg.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items, whose subclasses make and fill a view for each view type.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

	/**
	 * A private copy, so later changes to the list given to the constructor do not reach the
	 * adapter.
	 */
	private final List<T> items = new ArrayList<T>();

	public ItemsAdapter(List<T> items) {
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public void addItems(List<T> items) {
		// Appends after the existing items; a null list throws NullPointerException from addAll.
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled view is reused without checking its type, so it must already fit the type of
		// this position.
		View view = convertView == null ? newView(parent, type) : convertView;
		bindView(view, type, position);
		return view;
	}

	protected abstract View newView(ViewGroup parent, int type);

	protected abstract void bindView(View view, int type, int position);
}
