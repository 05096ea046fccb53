/*
 * Binds Comment items to list rows that show a rating, the author, the body and a formatted date,
 * and reuses recycled row views. The isCard flag passed to the constructor picks one rating bar
 * colour for every row.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.Comment;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.widgets.CircleRatingBar;

public class CardCommentsAdapter extends ArrayAdapter<Comment> {
    private Context context;
    boolean isCard;

    public CardCommentsAdapter(Context context, int textViewResourceId, List<Comment> objects, boolean isCard) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.isCard = isCard;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View commentContainer = convertView;
        if (commentContainer == null) {
            commentContainer = LayoutInflater.from(context).inflate(R.layout.view_list_item_comment, null, false);
        }
    	CircleRatingBar rating = (CircleRatingBar) commentContainer.findViewById(R.id.comment_rating);
    	// Orange for card comments, blue otherwise. The colour is set on every bind because a
    	// recycled row may come from either kind.
    	if (isCard) {
    		rating.setType(CircleRatingBar.TYPE_ORANGE);
    	} else {
    		rating.setType(CircleRatingBar.TYPE_BLUE);
    	}
        // The rating is converted to a float for the bar, and the step of 0.1 lets fractional
        // ratings show.
        rating.setRating(getItem(position).getRating().floatValue());
        rating.setStepSize(0.1f);
        
        TextView author = (TextView) commentContainer.findViewById(R.id.comment_author);
        author.setText(getItem(position).getAuthor());
        
        TextView text = (TextView) commentContainer.findViewById(R.id.comment_body);
        text.setText(getItem(position).getBody());
        
        TextView date = (TextView) commentContainer.findViewById(R.id.comment_date);
        Calendar cal = Calendar.getInstance();
        // The date is a string of seconds since the epoch: "100" becomes 100000 ms. A non-numeric
        // string makes Long.valueOf throw.
        cal.setTimeInMillis(Long.valueOf(getItem(position).getDate()) * 1000);
        // A new formatter is built for each row, with Constants.LOCALE deciding the abbreviated
        // month name.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Constants.LOCALE);
        df.setCalendar(cal);
        date.setText(df.format(cal.getTime()));
        
        return commentContainer;
    }
}
