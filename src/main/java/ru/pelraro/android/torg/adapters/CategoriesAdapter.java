/*
 * Shows each subcategory's name in its own row layout, reusing recycled rows. The 0 resource
 * passed to ArrayAdapter is never inflated, because getView inflates its own layout.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.CategoryV2;

/**
 * The subcategories of a catalogue category, by name.
 */
public class CategoriesAdapter extends ArrayAdapter<CategoryV2> {

	public CategoriesAdapter(Context context, List<CategoryV2> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its text is replaced.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_catalog_category, parent, false);
		((TextView) view.findViewById(R.id.category_name)).setText(getItem(position).getName());
		return view;
	}
}
