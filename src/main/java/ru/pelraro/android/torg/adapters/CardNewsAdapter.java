/*
 * Binds News items to list rows that show a title, a body and a date, inflating a row only when no
 * recycled view is given.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.News;

public class CardNewsAdapter extends ArrayAdapter<News> {
    private Context context;
    private ListView listView;

    public CardNewsAdapter(Context context, int textViewResourceId, List<News> objects, ListView view) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.listView = view;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View commentContainer = convertView;
        if (commentContainer == null) {
            // Inflated against the list view but not attached, so the list supplies layout
            // parameters for the row's root.
            commentContainer = LayoutInflater.from(context).inflate(R.layout.view_list_item_news, listView, false);
        }

        TextView title = (TextView) commentContainer.findViewById(R.id.news_title);
        title.setText(getItem(position).getTitle());
        
        TextView text = (TextView) commentContainer.findViewById(R.id.news_body);
        text.setText(getItem(position).getBody());
        
        TextView date = (TextView) commentContainer.findViewById(R.id.news_date);
        Calendar cal = Calendar.getInstance();
        // The stored date is seconds since the epoch, so "60" turns into 60000 ms.
        cal.setTimeInMillis(Long.valueOf(getItem(position).getDate()) * 1000);
        // No locale is passed, so the full month name ("MMMM") comes from the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        df.setCalendar(cal);
        date.setText(df.format(cal.getTime()));
        
        return commentContainer;
    }
}
