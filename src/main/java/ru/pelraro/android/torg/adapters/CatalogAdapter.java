/*
 * Shows the root categories, one reusable row each with the category name and a left icon. The
 * icon is the drawable named "catalog_" plus the id, so id 12 looks up catalog_12. getIdentifier
 * gives 0 when there is no such drawable, and then the default icon is used. setItems replaces the
 * whole list and refreshes the list view.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.TopCategoryV2;

/**
 * The root categories of the catalogue, each with the icon named catalog_<id>, or the default
 * icon where there is none.
 */
public class CatalogAdapter extends BaseAdapter {

	private final Context context;
	private List<TopCategoryV2> items = new ArrayList<TopCategoryV2>();

	public CatalogAdapter(Context context, List<TopCategoryV2> items) {
		this.context = context;
		setItems(items);
	}

	public void setItems(List<TopCategoryV2> items) {
		// Null becomes an empty list, so getCount never fails; any other list is kept as passed,
		// not copied.
		this.items = items == null ? new ArrayList<TopCategoryV2>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TopCategoryV2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.view_list_item_catalog, parent, false);
		TextView name = (TextView) view.findViewById(R.id.catalog_item);
		TopCategoryV2 category = getItem(position);
		name.setText(category.getName());
		int icon = context.getResources().getIdentifier("catalog_" + category.getId(), "drawable", context.getPackageName());
		// Only the left drawable is set; the other three sides are cleared.
		name.setCompoundDrawablesWithIntrinsicBounds(icon > 0 ? icon : R.drawable.cat_default_normal, 0, 0, 0);
		return view;
	}
}
