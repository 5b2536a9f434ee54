/*
 * Adapts a list of MusicItem for an AdapterView, using each position as both index and id and
 * recycling rows through convertView. The list is held without copying, and getItems returns that
 * same list, so changes made through it show on the next redraw.
 */
package com.liu.night.phone.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.filterlight.R;
import com.liu.night.phone.g.MusicItem;

import java.util.List;

/**
 * Shows each track's icon and title; the playing track stands on the highlight.
 */
public class MusicAdapter extends BaseAdapter {

    private final Context context;
    private final List<MusicItem> items;

    public MusicAdapter(Context context, List<MusicItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<MusicItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different track whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        }
        MusicItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.music_icon_iv)).setImageResource(item.iconResId);
        ((TextView) convertView.findViewById(R.id.music_title_tv)).setText(item.title);
        // Resource 0 removes the background. It must be set in both cases, because a recycled row
        // may still carry the highlight of the track it showed before.
        convertView.setBackgroundResource(item.playing ? R.drawable.mode_change_btn_bg : 0);
        return convertView;
    }
}
