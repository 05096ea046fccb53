/*
 * Shows search suggestions as text rows, each with an icon at the end chosen by the pair's
 * boolean: true selects the net_suggest drawable and false selects history_suggest.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.torg.R;

public class SearchSuggestAdapter extends ArrayAdapter<Pair<String,Boolean>>  {
	
	private Context context;
	/**
	 * The caller's list, read directly for the row count and row contents.
	 */
	private List<Pair<String,Boolean>> objects;
	
	public SearchSuggestAdapter(Context context, List<Pair<String,Boolean>> objects) {
		super(context, 0, objects);
		this.context = context;
		this.objects = objects;
		// Changes made through the ArrayAdapter's mutation methods refresh the list automatically.
		this.setNotifyOnChange(true);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}
	@Override
	public Pair<String,Boolean>  getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView outView;

		// Rows are inflated once and then reused, with their text and icon reset on each bind.
		if( convertView == null ) 
			outView = (TextView)LayoutInflater.from(context).inflate(R.layout.view_list_item_search_suggest,parent, false);		
		else 
			outView = (TextView)convertView;
		outView.setText(objects.get(position).first);
		if (objects.get(position).second)
			outView.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(R.drawable.net_suggest), null);
		else outView.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(R.drawable.history_suggest), null);
		return outView;
	}
	

}
