/*
 * Backs a grid of player choices, drawing each PlayerOption's icon and name and highlighting one
 * position with a light gray background. The highlight comes from selectedPosition, which starts
 * at 0. setSelectedPosition changes it and notifies the grid so that visible cells are rebound.
 */
package com.lorratec.streamzz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PlayerGridAdapter extends BaseAdapter {
    private Context context;
    private List<PlayerOption> items;
    private int selectedPosition = 0;

    public PlayerGridAdapter(Context context, List<PlayerOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PlayerOption getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled cells are reused as given, and each call resets both the content and the
        // background. A cell highlighted at an earlier position is therefore cleared when it is
        // bound to a different one.
        if (view == null) {
            view = View.inflate(context, R.layout.player_grid_item_layout, null);
        }
        PlayerOption option = getItemAt(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_1);
        TextView textView = (TextView) view.findViewById(R.id.textview_1);
        imageView.setImageResource(option.getIconResId());
        textView.setText(option.getName());
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rootlayout);
        if (selectedPosition == position) {
            layout.setBackgroundColor(Color.LTGRAY);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * The value is not range-checked, so a position outside the list simply highlights nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
