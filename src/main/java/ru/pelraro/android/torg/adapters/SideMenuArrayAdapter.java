/*
 * Builds the rows of a side menu from a caller-supplied list of SideBarEntry objects, choosing a
 * layout by each entry's viewStyle. getView inflates a new row on every call and binds the title,
 * a status image, an icon and a notification badge. Images that come from a URL are fetched
 * through an ImageCache and applied later in callbacks. setNotificationState changes an entry in
 * place, so the new badge appears only when its row is next built.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.SideBarEntry;
import ru.pelraro.android.torg.service.IImageCache;
import ru.pelraro.android.torg.service.ImageCache;

public class SideMenuArrayAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<SideBarEntry> items = new ArrayList<SideBarEntry>();
    private IImageCache imageCache;

    public SideMenuArrayAdapter(Context context, ArrayList<SideBarEntry> objects) {
        super();
        this.context = context;
        // The caller's list is kept as a reference, not copied, so later changes to it show up
        // here after the list view refreshes.
        items = objects;
        // The adapter creates its own cache instead of receiving the one bound for injection.
        imageCache = new ImageCache();
    }

    public void setNotificationState(int itemPos, boolean isShow, String text) {
        // A position outside the list throws IndexOutOfBoundsException; the null check only covers
        // null entries inside the list.
        SideBarEntry item = items.get(itemPos);
        if (item != null) {
            item.isNotificationEnabled = isShow;
            // No notifyDataSetChanged is called here, so the caller must refresh the list to
            // redraw the badge.
            item.textForNotification = text;
        }
    }

    private class ViewHolder {
        ImageView icon;
        public ImageView status;
        TextView text;
        TextView notification;
    }

    public int getCount() {
        return items.size();
    }

    public SideBarEntry getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // style 3 is the copyright footer, which is not clickable
        return getItem(position).viewStyle != SideBarEntry.COPYRIGHT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final SideBarEntry item = getItem(position);

        // A new holder is made per call and convertView is never reused, so each row is inflated
        // from scratch and each image callback writes only into the row it was created for.
        final ViewHolder holder = new ViewHolder();

        View rowView;

        // styles: 3 - copyright footer, 1 - section title, 0 - promo item, others - regular menu item
        if (item.viewStyle == SideBarEntry.COPYRIGHT) {
            rowView = LayoutInflater.from(context).inflate(R.layout.copyright_layout, parent, false);
        }
        else
        {
            if (item.viewStyle == SideBarEntry.PROMO_HEADER) {
                rowView = LayoutInflater.from(context).inflate(R.layout.sidebar_title, parent, false);
                // Header rows have only a title view, which is why the later binding stops at the
                // text for this style.
                holder.text = (TextView) rowView.findViewById(R.id.item_title);
            }
            else {
                if (item.viewStyle == SideBarEntry.PROMO) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.side_bar_promo_item, parent, false);
                }
                else {
                    rowView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
                }
                // Promo and regular layouts must both contain these four ids, because the binding
                // below uses them without null checks.
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                holder.status = (ImageView) rowView.findViewById(R.id.status);
                holder.notification = (TextView) rowView.findViewById(R.id.notificationView);
                holder.text = (TextView) rowView.findViewById(R.id.item_title);
            }
            rowView.setTag(holder);

            holder.text.setText(item.text);
            if (item.viewStyle != SideBarEntry.PROMO_HEADER) {
                // The status image is made visible only after its bitmap has loaded, and only for
                // entries with a status URL.
                if (item.statusUrl != null) {
                    imageCache.loadBitmap(item.statusUrl, holder.status, new IImageCache.ImageCallback() {
                        @Override
                        public void onImageLoaded(Drawable image, String url) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setImageDrawable(image);
                        }
                    });
                }
                // A nonzero local resource takes priority; 0 means none, so the icon is then
                // loaded from drawableUrl.
                if (item.drawableResource != 0) {
                    holder.icon.setImageResource(item.drawableResource);
                }
                else {
                    imageCache.loadBitmap(item.drawableUrl, holder.icon, new IImageCache.ImageCallback() {
                        @Override
                        public void onImageLoaded(Drawable image, String url) {
                            holder.icon.setImageDrawable(image);
                        }
                    });
                }
                // The badge is hidden with GONE so that it takes no space in the row when
                // disabled.
                if (item.isNotificationEnabled) {
                    holder.notification.setVisibility(View.VISIBLE);
                    holder.notification.setText(item.textForNotification);
                }
                else {
                    holder.notification.setVisibility(View.GONE);
                }
            }
        }
        return rowView;
    }
}
