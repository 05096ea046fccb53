/*
 * Supplies a fixed list of four social networks to a list widget, one row per network, showing its
 * localized name and icon. getCount and getItem both read the same array, so row order is array
 * order. getView inflates the row layout only when no recycled view is passed in, keeps the icon
 * and name views in a ViewHolder stored as the view's tag, and then fills them by switching on the
 * network at that position.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.torg.R;

public class SharingAdapter extends BaseAdapter {

    private Context context;

    /**
     * Position in this array is the row position, for example index 2 gives the OK row. Any
     * network added here also needs a case in getView, or its row gets no text or icon of its own.
     */
    private AuthorizationStateKeeper.SocialNetworks[] socialNetworkNames = new AuthorizationStateKeeper.SocialNetworks[]{
            AuthorizationStateKeeper.SocialNetworks.Vkontakte, AuthorizationStateKeeper.SocialNetworks.Facebook,
            AuthorizationStateKeeper.SocialNetworks.OK, AuthorizationStateKeeper.SocialNetworks.Twitter};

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
        // Every row reports id 0, so callers must tell rows apart by position or by getItem, never
        // by id.
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sharing_list_item_view, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.socialNetworkIcon);
            holder.name = (TextView) convertView.findViewById(R.id.socialNetworkName);
            // The holder travels with the view, so when this view comes back as convertView the
            // child lookups are skipped.
            convertView.setTag(holder);
        } else {
            // This assumes every recycled view was created by the branch above and so carries a
            // ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // Each case overwrites both the name and the icon, which also clears whatever a recycled
        // view showed for its previous network.
        switch (getItem(position)) {
            case Vkontakte:
                holder.name.setText(convertView.getContext().getString(R.string.vkontakte_name));
                holder.icon.setImageResource(R.drawable.vkontakte);
                break;
            case Facebook:
                holder.name.setText(convertView.getContext().getString(R.string.facebook_name));
                holder.icon.setImageResource(R.drawable.facebook);
                break;
            case OK:
                holder.name.setText(convertView.getContext().getString(R.string.odnoklassniki_name));
                holder.icon.setImageResource(R.drawable.odnoklassniki);
                break;
            case Twitter:
                holder.name.setText(convertView.getContext().getString(R.string.twitter_name));
                holder.icon.setImageResource(R.drawable.twitter);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
