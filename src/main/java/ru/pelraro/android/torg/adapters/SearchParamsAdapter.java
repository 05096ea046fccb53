/*
 * Backs an expandable list of search filters in which each group is a range filter (a seek bar
 * plus two number fields) or a multiple-choice filter (check boxes), and collects what the user
 * picks in the shared results list. Each results entry is a map with "type", "name" and "value"
 * keys: the value is a Pair of min and max for a range, or an ArrayList of item ids for a multiple
 * choice. Row binders read that list to restore a row's state, and widget listeners write back
 * into it. The per-group general flags decide whether a multiple group lists only main items or
 * all items, and a footer row flips that flag. getPreparedResults turns the collected entries into
 * plain string maps.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.SearchParam;
import ru.pelraro.android.torg.widgets.RangeSeekBar;

public class SearchParamsAdapter extends BaseExpandableListAdapter {

	private static final int TYPE_MULTIPLE = 1;
	private static final int TYPE_RANGE = 0;
	private static final int FOOTER = 2;
	/**
	 * Not read anywhere in this class.
	 */
	Pair<Integer, Integer> editedValue = new Pair<Integer, Integer>(0, 0);
	private List<SearchParam> paramList;
	/**
	 * One flag per parameter, in the same order as paramList; true means the group lists only its
	 * main items.
	 */
	private List<Boolean> general;
	/**
	 * Shared selection state, read when rows are bound and written by the seek bar and check box
	 * listeners; at most one entry is looked up per parameter name.
	 */
	private ArrayList<HashMap> results;
	private final ExpandableListView listView;
	private Context context;


    public ArrayList<HashMap> getResults() {
        return results;
    }

    /**
     * Turns each entry into a string map: a multiple entry's ids are joined with ";", so ids a and
     * b become "a;b;", and a range becomes "min;max", such as "100;5000". A multiple entry whose
     * joined text is empty, which happens after all its boxes are unchecked, is dropped. Any other
     * value type throws.
     */
    public ArrayList<HashMap<String, String>> getPreparedResults() {
        List<HashMap> temp = getResults();
        ArrayList<HashMap<String, String>> res = new ArrayList<HashMap<String, String>>();
        for (HashMap entry: temp) {
            if (entry.get("value") instanceof ArrayList) {
                ArrayList<String> val = (ArrayList<String>) entry.get("value");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type","multiple");
                map.put("name", (String)entry.get("name"));
                String array = "";
                for (String element : val) {
                    array += element + ";";
                }
                if (array.length() > 1) {
                    map.put("value", array);
                    res.add(map);
                }
            }
            else {
                if (entry.get("value") instanceof Pair<?, ?>) {
                    Pair<Integer, Integer> range = (Pair<Integer, Integer>) entry.get("value");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "range");
                    map.put("name", (String) entry.get("name"));
                    map.put("value", String.valueOf(range.first) + ";" + String.valueOf(range.second));
                    res.add(map);
                }
                else throw new RuntimeException();
            }
        }
        // Removes the trailing ";" only from maps whose type string equals the text of the
        // MULTIPLE constant; the maps built above store "multiple".
        for (HashMap map : res) {
            if (map.get("type").equals(SearchParam.ParamType.MULTIPLE.toString()) && ((String)map.get("value")).length()>1 ) {
                String m = (String) map.get("value");
                m = m.substring(0, m.length() - 1);
                map.put("value", m);
            }
        }
        return res;
    }

    public SearchParamsAdapter(Context ctx, List<SearchParam> params, ExpandableListView listView) {
		// Null params or context throws at once.
		if (params == null || ctx== null) throw new RuntimeException();
        paramList = params;
		this.context = ctx;
        results = new ArrayList<HashMap>();
		general = new ArrayList<Boolean>();
		// Every group starts in the general state, showing only main items.
		for (SearchParam param:params) {
			general.add(true);
		}
		this.listView = listView;

	}
	
	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type;
		// The child type must agree with getChildrenCount: a range group has one range row, and in
		// a multiple group any index past the visible items is the footer. For example, with two
		// main items and general set, child 2 is the footer.
		if (paramList.get(groupPosition).getType().equals(SearchParam.ParamType.RANGE.toString())) {
			type = TYPE_RANGE;
		}
		else if (paramList.get(groupPosition).getType().equals(SearchParam.ParamType.MULTIPLE.toString())) {
			if (general.get(groupPosition))
			type = (childPosition >= getMainList(paramList.get(groupPosition)).size() ? FOOTER : TYPE_MULTIPLE);
			else 
				type = (childPosition >= paramList.get(groupPosition).getValues().size() ? FOOTER : TYPE_MULTIPLE);
		}
		else {
			// A parameter type other than range or multiple is rejected.
			throw new RuntimeException();
		}
		return type;
	}
	
	/**
	 * Holds a view for each of the three child types, so a recycled row always has the view that
	 * its type needs.
	 */
	public static class ViewHolder {
		public TextView showAll;
		public View rangeView;
		public View multipleView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		ViewHolder viewHolder;
		// The list recycles a convertView only into a row of the same child type, so the view
		// built here stays the one for that type.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case FOOTER:
				convertView = LayoutInflater.from(context).inflate(R.layout.view_footer_show_all, null, false);
				viewHolder.showAll = (TextView) convertView;
				viewHolder.rangeView = LayoutInflater.from(context).inflate(R.layout.view_controller_range, null, false);
				viewHolder.multipleView = LayoutInflater.from(context).inflate(R.layout.view_controller_multiple_item, null, false);
				break;
			case TYPE_RANGE:
				convertView = LayoutInflater.from(context).inflate(R.layout.view_controller_range, null, false);
				viewHolder.rangeView = convertView;
				viewHolder.multipleView = LayoutInflater.from(context).inflate(R.layout.view_controller_multiple_item, null, false);
				viewHolder.showAll = (TextView) LayoutInflater.from(context).inflate(R.layout.view_footer_show_all, null, false);
				break;
			case TYPE_MULTIPLE:
				convertView = LayoutInflater.from(context).inflate(R.layout.view_controller_multiple_item, null, false);
				viewHolder.multipleView = convertView;
				viewHolder.rangeView = LayoutInflater.from(context).inflate(R.layout.view_controller_range, null, false);
				viewHolder.showAll = (TextView) LayoutInflater.from(context).inflate(R.layout.view_footer_show_all, null, false);
				break;
			}
			convertView.setTag(viewHolder);
		}
		else viewHolder = (ViewHolder) convertView.getTag();
		
		switch (type) {
			case FOOTER:
				processFooterType(viewHolder.showAll, paramList.get(groupPosition), groupPosition);
				break;
			case TYPE_RANGE:
				processRangeTypeGroup(viewHolder.rangeView, paramList.get(groupPosition));
				break;
			case TYPE_MULTIPLE:
				if (general.get(groupPosition)) {
					processMultipleTypeGroup(viewHolder.multipleView, paramList.get(groupPosition),getMainList(paramList.get(groupPosition)).get(childPosition));

				} else
					processMultipleTypeGroup(viewHolder.multipleView, paramList.get(groupPosition), childPosition);
				// Also rebinds the footer label and click handler on the holder's showAll view.
				processFooterType(viewHolder.showAll, paramList.get(groupPosition), groupPosition);
				break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		SearchParam param = paramList.get(groupPosition);
		// A range group has one child. A multiple group with no values has none. When some items
		// are not main, the visible items are followed by one footer row. For example, 5 values
		// with 2 main give 3 children in the general state and 6 once all are shown. When every
		// item is main, all values are shown and there is no footer.
		return ((param.getType().equals(SearchParam.ParamType.MULTIPLE.toString())) ? (param.getValues()==null ? 0 : (hasGeneral(param) ? (general.get(groupPosition) ? getMainList(paramList.get(groupPosition)).size()+1 : (param.getValues().size()+1)): param.getValues().size())) : 1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return paramList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return paramList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The arrow icon and background follow the parameter's own expanded flag, not the isExpanded
	 * argument.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_params_group_caption, null, false);
        }
		final ImageView imageView;
		TextView textView = (TextView) convertView.findViewById(R.id.param_group_name);
		imageView = (ImageView) convertView.findViewById(R.id.arrow);
		// The arrow is stored as the tag so the group click listener can reach it from the clicked
		// view.
		convertView.setTag(imageView);
		boolean expanded = paramList.get(groupPosition).isExpanded();
		if (!expanded) {	
			imageView.setImageResource(R.drawable.circle_arrow_up);
			convertView.setBackgroundColor(Color.WHITE);
		}
		else {	
			imageView.setImageResource(R.drawable.circle_arrow_down);
			convertView.setBackgroundColor(0xFFF1F1F1);
		}
		textView.setText(paramList.get(groupPosition).getTitle());
		// Each call replaces the single listener on the list view, and that listener works only
		// from the click arguments, so it serves every group.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {		
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {	
				ImageView imageView = (ImageView) v.getTag();
				boolean expanded = paramList.get(groupPosition).isExpanded();
				paramList.get(groupPosition).setExpanded(!expanded);
				if (!expanded) {
					imageView.setImageResource(R.drawable.circle_arrow_up);
					v.setBackgroundColor(Color.WHITE);
				}
				else {
					imageView.setImageResource(R.drawable.circle_arrow_down);
					v.setBackgroundColor(0xFFF1F1F1);
				}
				// Returning false lets the list view still expand or collapse the group after the
				// flag and icon are toggled.
				return false;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Compares the parameter's toString with the MULTIPLE text, not its getType.
		return paramList.get(groupPosition).toString().equals(SearchParam.ParamType.MULTIPLE.toString());
	}

	
	/**
	 * Fills a range row from the saved entry, or from the parameter bounds the first time, and
	 * wires the seek bar and both text fields to write back.
	 */
	private View processRangeTypeGroup(View view, final SearchParam param) {
		final EditText minText = (EditText) view.findViewById(R.id.slider_min);
		final EditText maxText = (EditText) view.findViewById(R.id.slider_max);
		int minValue = 0;
		int maxValue = 0;
		ArrayList<HashMap> savedResults = getResults();
		for (HashMap entry: savedResults) {
			if (entry.get("name").equals(param.getName())) {
				Pair<Integer, Integer> range = (Pair<Integer, Integer>) entry.get("value");
				minValue = range.first;
				maxValue = range.second;
				break;
			}
		}
		// A saved range of 0 to 0 is taken as no saved range: the fields are filled from the
		// parameter bounds and a new entry with those bounds is appended.
		if (minValue==0 && maxValue==0) {
			minValue = (int) param.getMinValue();
			maxValue = (int) param.getMaxValue();
			HashMap<String,Object> newEntry = new HashMap<String,Object>();
			newEntry.put("type", param.getType());
			newEntry.put("name", param.getName());
			newEntry.put("value", new Pair<Integer, Integer>((int) param.getMinValue(), (int) param.getMaxValue()));
			savedResults.add(newEntry);
		}
		minText.setText(String.valueOf(minValue));
		maxText.setText(String.valueOf(maxValue));
		final RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.range_seek_bar);
		// The seek bar's lower bound is at least 1, even when the parameter minimum is 0 or
		// negative.
		int minPriceValue = 1;
		if ((int) param.getMinValue() > 0) minPriceValue = (int) param.getMinValue();
		rangeSeekBar.set(minPriceValue, (int) param.getMaxValue(), context);
		rangeSeekBar.setTag("rangeSeekBar");
		rangeSeekBar.setNotifyWhileDragging(true);
		// While dragging, only the two text fields follow the thumbs; results are updated once,
		// when dragging finishes.
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {		    
			@Override
		    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
		    		Integer minValue, Integer maxValue) {
				minText.setText(String.valueOf(minValue));
				maxText.setText(String.valueOf(maxValue));
		    }

            @Override
            public void onFinished(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Removes the old entry for this parameter and appends a new one, so the list
                // keeps a single entry per name; the loop breaks right after the removal so
                // iteration does not continue over the changed list.
                ArrayList<HashMap> savedResults = getResults();
                for (HashMap<String, String> entry: savedResults) {
                    if (entry.get("name").equals(param.getName())) {
                        savedResults.remove(entry);
                        break;
                    }
                }
                HashMap<String,Object> newEntry = new HashMap<String,Object>();
                newEntry.put("type", param.getType());
                newEntry.put("name", param.getName());
                newEntry.put("value", new Pair<Integer, Integer>(minValue, maxValue));
                savedResults.add(newEntry);
            }
        });

        // Typed values are checked and pushed to the seek bar only when a field loses focus.
        minText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused) { // не в фокусе
                    check(minText, param, rangeSeekBar, true);
                }

            }
        });

        maxText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused) { // не в фокусе
                    check(maxText, param, rangeSeekBar, false);
                }
            }
        });


        // Each edit is reformatted with digit grouping, such as 1234567 shown as 1 234 567.
        minText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                format(editable, minText);
            }
        });

        maxText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                format(editable, maxText);
            }
        });
		return view;
	}



    // Strips leading zeros and groups the digits in threes separated by spaces.
    private void format(Editable editable, EditText editText) {
        // Spaces are removed, leading zeros are removed, an empty result becomes "0", and a space
        // is inserted before every third digit counted from the right.
        int oldSelection = editText.getSelectionStart();
        String number = editable.toString();
        while (number.indexOf(" ") != -1) {
            number = number.replaceAll(" ", "");
        }

        while (number.length() != 0 && (number.charAt(0) == '0' || number.charAt(0) == ' ')) {
            number = number.substring(1, number.length());
            oldSelection++;
        }
        if (number.length() == 0) number = "0";

        int lastCommaAfter = 4;

        // lastCommaAfter steps by 4 because each inserted space adds a character. Trace with
        // "1234567": at 4, "1234 567"; at 8, "1 234 567"; at 12 the text of 9 characters ends the
        // loop.
        while (number.length() >= lastCommaAfter) {
            if (number.charAt(number.length() - lastCommaAfter) != ' ') {
                number = number.substring(0, number.length() - lastCommaAfter + 1)
                        + " "
                        + number.substring(number.length() - lastCommaAfter + 1, number.length());
                lastCommaAfter += 4;
            }
            else {
                lastCommaAfter += 4;
            }

        }

        String str[] = {
                editable.toString(),
                number
        };

        for (int i = 0; i < str.length; i++) {
            StringBuffer s1 = new StringBuffer(str[i]);
            s1.trimToSize();
            str[i] = s1.toString();
        }
        // Setting the text fires this watcher again, but the second pass produces the same string
        // and stops here, so the change does not repeat forever.
        if (!str[0].equalsIgnoreCase(str[1])) {
            editText.setText(number);
            if (oldSelection != 0) {
                // Shifts the cursor by how much the text grew or shrank, and sets it only while it
                // stays strictly inside the new text.
                oldSelection = oldSelection + str[1].length() - str[0].length();
            }
            if (oldSelection > 0 && oldSelection < number.length()) {
                editText.setSelection(oldSelection);
            }
        }
    }


    /**
     * Clamps a typed value to the parameter bounds, rewrites the field when the value was clamped,
     * and moves the matching seek bar thumb.
     */
    private void check(EditText editText, SearchParam param, RangeSeekBar rangeSeekBar, boolean isMin) {
        Integer value;
        Integer source;
        try {
            // Grouping spaces are removed before parsing, so "5 000" reads as 5000.
            source = Integer.valueOf(editText.getText().toString().replaceAll(" ", ""));
            // A value equal to either bound returns without touching the seek bar.
            if (source == param.getMinValue() ) {
                return;
            }
            else if (source == param.getMaxValue()) {
                return;
            }

        }
        catch (Exception e) {
            // Text that cannot be parsed, including an empty field, falls back to the bound for
            // that field: min for the min field, max for the max field.
            if (isMin) source = (int) param.getMinValue();
            else source = (int) param.getMaxValue();
        }

        try {
            value = source;
            // For example, with bounds 100 to 1000, typing 5 000 sets the field to 1000, which the
            // text watcher then shows as 1 000.
            if (value < param.getMinValue()) {
                value = (int) param.getMinValue();
                editText.setText(String.valueOf(value));
            }
            if (value > param.getMaxValue()) {
                value = (int) param.getMaxValue();
                editText.setText(String.valueOf(value));
            }
            if (isMin) {
                rangeSeekBar.setSelectedMinValue(value, false);

            } else {
                rangeSeekBar.setSelectedMaxValue(value, false);
            }
        }
        catch (Exception e) {
            //nothing
        }


    }

	/**
	 * Binds a check box row by its index in the full value list; getChildView uses it when the
	 * group shows all items.
	 */
	private View processMultipleTypeGroup(View view, final SearchParam groupName, final int child) {
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.param_value);
		// The old listener is removed before the box is reset, so the reset on a recycled row does
		// not change another item's selection.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(false);
		ArrayList<HashMap> savedResults = getResults();
		for (HashMap<String,Object> entry: savedResults) {
			if (entry.get("name").equals(groupName.getName())) {
				ArrayList<String> subVals = (ArrayList<String>) entry.get("value");
				String groupId = groupName.getValues().get(child).getId();
				checkBox.setChecked(subVals.contains(groupId));
				break;
			}
		}
		TextView textView = (TextView) view.findViewById(R.id.param_name);
		textView.setText(groupName.getValues().get(child).getName());
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				ArrayList<HashMap> savedResults = getResults();
				HashMap<String,Object> value = null;
				for (HashMap<String,Object> entry: savedResults) {
					if (entry.get("name").equals(groupName.getName())) {
						value = entry;
						break;
					}
				}
				// Checking creates this parameter's entry if it is missing and adds the id once.
				// Unchecking removes the id but keeps the entry, even when its list becomes empty.
				if (b) {
					if (value == null) {
						value = new HashMap<String,Object>();
						value.put("type", groupName.getType());
						value.put("name", groupName.getName());
						value.put("value", new ArrayList<String>());
						savedResults.add(value);
					}
					ArrayList<String> subgroupValues = (ArrayList<String>) value.get("value");
					if (!subgroupValues.contains(groupName.getValues().get(child).getId()))
						subgroupValues.add(groupName.getValues().get(child).getId());
					value.put("value", subgroupValues);
				}
				else if (value != null){
					ArrayList<String> subgroupValues = (ArrayList<String>) value.get("value");
					if (subgroupValues.contains(groupName.getValues().get(child).getId())) 
						subgroupValues.remove(groupName.getValues().get(child).getId());
					value.put("value", subgroupValues);
				}
			}
		});
		// A tap anywhere on the row toggles the box, which runs the listener above.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				checkBox.setChecked(!checkBox.isChecked());				
			}
		});
		return view;
	}
	
	/**
	 * Same binding as the index version, but for an item from the main list; getChildView uses it
	 * when the group shows only main items.
	 */
	private View processMultipleTypeGroup(View view, final SearchParam groupName, final SearchParam.SearchParamItem item) {
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.param_value);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(false);
		ArrayList<HashMap> savedResults = getResults();
		for (HashMap<String,Object> entry: savedResults) {
			if (entry.get("name").equals(groupName.getName())) {
				ArrayList<String> subVals = (ArrayList<String>) entry.get("value");
				String groupId = item.getId();
				checkBox.setChecked(subVals.contains(groupId));
				break;
			}
		}
		final TextView textView = (TextView) view.findViewById(R.id.param_name);
		textView.setText(item.getName());
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				ArrayList<HashMap> savedResults = getResults();
				HashMap<String,Object> value = null;
				for (HashMap<String,Object> entry: savedResults) {
					if (entry.get("name").equals(groupName.getName())) {
						value = entry;
						break;
					}
				}
				if (b) {
					if (value == null) {
						value = new HashMap<String,Object>();
						value.put("type", groupName.getType());
						value.put("name", groupName.getName());
						value.put("value", new ArrayList<String>());
						savedResults.add(value);
					}
					ArrayList<String> subgroupValues = (ArrayList<String>) value.get("value");
					if (!subgroupValues.contains(item.getId()))
						subgroupValues.add(item.getId());
					value.put("value", subgroupValues);
				}
				else if (value != null){
					ArrayList<String> subgroupValues = (ArrayList<String>) value.get("value");
					if (subgroupValues.contains(item.getId())) 
						subgroupValues.remove(item.getId());
					value.put("value", subgroupValues);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				checkBox.setChecked(!checkBox.isChecked());				
			}
		});
		// Pressing highlights the row. Releasing calls performClick and then falls through to
		// clear the highlight. Returning true consumes every touch event, so the row's click comes
		// only from this performClick.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textView.setSelected(true);
					view.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
					view.performClick();
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					textView.setSelected(false);
					view.setSelected(false);
					break;
				}
				return true;
			}
		});
		return view;
	}

	
	/**
	 * The footer flips the group between main items only and all items. notifyDataSetChanged makes
	 * the list ask for the child count and types again.
	 */
	private View processFooterType(final TextView view, SearchParam param, final int groupPosition) {
		if (general.get(groupPosition)) {
			view.setText(R.string.label_show_all);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					general.set(groupPosition, false);
					notifyDataSetChanged();
				}
			});
		}
		else 	{
			view.setText(R.string.label_show_general);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					general.set(groupPosition, true);
					notifyDataSetChanged();
				}
			});

		}
		return null;
	}

	
	/**
	 * Returns a new list of the main items, in their original order; it is empty when the
	 * parameter has no values.
	 */
	private List<SearchParam.SearchParamItem> getMainList(SearchParam param) {
		List<SearchParam.SearchParamItem> list = new ArrayList<SearchParam.SearchParamItem>();
		if (param.getValues() != null) 
		for (SearchParam.SearchParamItem item:param.getValues()) {
			if (item.isMain())
				list.add(item);
		}
		return list;
		
	}
	
	/**
	 * True when at least one item is not main, meaning a footer is needed to reach the rest; false
	 * for a null parameter or null values.
	 */
	private boolean hasGeneral(SearchParam param) {
		boolean result = false;
		if (param != null && param.getValues() != null) 
			for (SearchParam.SearchParamItem item:param.getValues()) {
				if (!item.isMain()) {
					result = true;
					break;
				}
			}
		return result;
	}
}
