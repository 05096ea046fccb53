/*
 * Lists city rows from a DaoCursor built over the given ORMLite DAO, showing the city with its
 * country and region when these are not empty. Counts and items come straight from the cursor, and
 * setNewCursor can swap in another non-null cursor.
 */
package ru.pelraro.android.torg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.dao.CityEntity;
import ru.pelraro.android.torg.dao.DaoCursor;

public class CitiesAdapter extends BaseAdapter {

    /**
     * Source of counts and items; it stays null when the constructor gets a null DAO, and getCount
     * and getItem need it set.
     */
    private DaoCursor<CityEntity, Integer> cursor;

    public CitiesAdapter(Dao<CityEntity, Integer> dao) {
        super();
        if (dao != null) {
            this.cursor = getCursor(dao);
        }
    }

    public void updateCursor() {
        // Passes the current cursor back to setNewCursor, so the adapter keeps the same cursor
        // object.
        setNewCursor(cursor);
    }

    public DaoCursor<CityEntity, Integer> getCursor() {
        return cursor;
    }

    public void setNewCursor(DaoCursor<CityEntity, Integer> cursor) {
        // A null cursor is ignored, leaving the current one in place.
        if (cursor != null) {
            this.cursor = cursor;
        }
    }

    private DaoCursor<CityEntity, Integer> getCursor(Dao<CityEntity, Integer> dao) {
        return new DaoCursor<CityEntity, Integer>(dao);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public CityEntity getItem(int position) {
        return cursor.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_city_adapter_item, parent,
                    false);
            holder = new ViewHolder();
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.country = (TextView) convertView.findViewById(R.id.country);
            holder.region = (TextView) convertView.findViewById(R.id.region);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CityEntity city = getItem(position);
        holder.city.setText(city.getCity());
        // An empty country or region hides its view. Both branches set the visibility, so a
        // recycled row never keeps a label hidden or shown from a previous city.
        if (!city.getCountry().equals("")) {
            holder.country.setText(city.getCountry());
            holder.country.setVisibility(View.VISIBLE);
        } else {
            holder.country.setVisibility(View.GONE);
        }
        if (!city.getRegion().equals("")) {
            holder.region.setText(city.getRegion());
            holder.region.setVisibility(View.VISIBLE);
        } else {
            holder.region.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView city;
        public TextView country;
        public TextView region;
    }
}
