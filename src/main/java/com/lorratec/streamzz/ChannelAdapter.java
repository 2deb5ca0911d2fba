/*
 * Adapter that binds a list of Channel objects to row views. Each row shows the name and a logo
 * loaded by Picasso. Depending on the constructor flags, it also shows a favourite marker and a
 * lock icon, worked out on every bind from string sets in the default SharedPreferences. Rows are
 * recycled through a ViewHolder stored as the view's tag. The list is held by reference, so its
 * size and contents are read at each call.
 */
package com.lorratec.streamzz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private List<Channel> channels;
    private int itemLayout;
    private boolean showFavourites, showLock;
    private SharedPreferences preferences;

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public ChannelAdapter(Context context, List<Channel> channels, int itemLayout, boolean showFav, boolean showLock) {
        this.context = context;
        this.channels = channels;
        this.itemLayout = itemLayout;
        this.showFavourites = showFav;
        this.showLock = showLock;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a channel if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when there is no recycled view. The holder saves repeating the
        // findViewById lookups on later binds.
        if (convertView == null) {
            convertView = View.inflate(context, itemLayout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Channel channel = getChannel(position);

        viewHolder.nameView.setText(channel.getName());

        if (showFavourites) {
            // Ids are stored as strings, so the numeric id is converted before the lookup. A
            // missing key yields an empty set, which hides the marker.
            Set<String> favSet = preferences.getStringSet(context.getString(R.string.key_favourite_channel_ids), new HashSet<String>());
            if (favSet.contains("" + channel.getId()))
                viewHolder.favouriteView.setVisibility(View.VISIBLE);
            else viewHolder.favouriteView.setVisibility(View.INVISIBLE);
        }

        if (showLock) {
            // These category ids use the same key that SettingsActivity's multi-select list
            // writes.
            Set<String> lockedCategoryIds = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(context.getString(R.string.key_category_lock), new HashSet<String>());
            // The lock shows only when the category is in the locked set and not in
            // SolidIPTV.unlockedCategoryIds.
            if (lockedCategoryIds.contains("" + channel.getCategoryId()) && !SolidIPTV.unlockedCategoryIds.contains(channel.getCategoryId())) {
                viewHolder.lockView.setVisibility(View.VISIBLE);
            } else viewHolder.lockView.setVisibility(View.GONE);
        }

        try {
            // Cancels any pending load for a recycled ImageView, so a logo requested for an
            // earlier row cannot land in this one.
            Picasso.with(context).cancelRequest(viewHolder.logoView);
            Picasso.with(context).load(channel.getLogo()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.logoView);
        } catch (Exception e) {

            // If the load call throws, the placeholder is set directly.
            viewHolder.logoView.setImageResource(R.drawable.placeholder);
        }

        return convertView;
    }

    /**
     * Only rows inflated after this call use the new layout. Recycled rows keep the layout they
     * were created with.
     */
    public void setItemLayout(int itemLayoutResId) {
        itemLayout = itemLayoutResId;
    }

    private class ViewHolder {
        ImageView logoView, favouriteView, lockView;
        TextView nameView;
        RelativeLayout mainView;

        ViewHolder(View convertView) {
            logoView = (ImageView) convertView.findViewById(R.id.imageview_channel);
            favouriteView = (ImageView) convertView.findViewById(R.id.imageview_favourite);
            lockView = (ImageView) convertView.findViewById(R.id.imageview_lock);
            nameView = (TextView) convertView.findViewById(R.id.textview_channel_name);
            mainView = (RelativeLayout) convertView.findViewById(R.id.main);
        }
    }
}
