/*
 * List adapter that shows one row for each of four fixed social networks, with an icon and a
 * label. It reuses inflated rows through a ViewHolder kept in the view tag, and getItem returns
 * the network enum, which click handlers use to learn which network was picked.
 */
package ru.pelraro.android.sharedialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;

public class SharingAdapter extends BaseAdapter {

    /**
     * Array order is the row order, and its length is getCount.
     */
    private AuthorizationStateKeeper.SocialNetworks[] socialNetworkNames = {AuthorizationStateKeeper.SocialNetworks.Vkontakte,
                                                    AuthorizationStateKeeper.SocialNetworks.Facebook,
                                                    AuthorizationStateKeeper.SocialNetworks.OK,
                                                    AuthorizationStateKeeper.SocialNetworks.Twitter};
    private Context context;

    public SharingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return socialNetworkNames.length;
    }

    @Override
    public AuthorizationStateKeeper.SocialNetworks getItem(int position) {
        return socialNetworkNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; callers identify rows by position through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates the row only when there is no recycled view; the holder saved in the tag
            // spares findViewById on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.sharing_list_item_view,
                                                                null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.socialNetworkIcon);
            holder.name = (TextView) convertView.findViewById(R.id.socialNetworkName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sets the label and icon for the network at this position; a recycled row is fully
        // overwritten for each of the four values.
        switch (getItem(position)) {
            case Vkontakte:
                holder.name.setText("Вконтакте");
                holder.icon.setImageResource(R.drawable.vkontakte);
                break;
            case Facebook:
                holder.name.setText("Facebook");
                holder.icon.setImageResource(R.drawable.facebook);
                break;
            case OK:
                holder.name.setText("Одноклассники");
                holder.icon.setImageResource(R.drawable.odnoklassniki);
                break;
            case Twitter:
                holder.name.setText("Twitter");
                holder.icon.setImageResource(R.drawable.twitter);
                break;
            default:
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView name;
    }

}
