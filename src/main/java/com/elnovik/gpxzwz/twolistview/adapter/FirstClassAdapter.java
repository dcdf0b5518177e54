/*
 * Adapter for the left-hand list of first-level categories. Each row shows an item's name in a
 * TextView built by SecondClassAdapter.rowView, and the row whose index equals selectedPosition is
 * highlighted. setSelectedPosition only stores the index and does not refresh the list, so the new
 * highlight appears on the next redraw, for example after notifyDataSetChanged.
 */
package com.elnovik.gpxzwz.twolistview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.twolistview.model.FirstClassItem;

import java.util.List;

/**
 * 左边的一级分类列表，选中的一行白底红字，其余灰底
 */
public class FirstClassAdapter extends BaseAdapter {

    private Context context;
    private List<FirstClassItem> list;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made; no range check is
     * done on this index.
     */
    private int selectedPosition = 0;

    public FirstClassAdapter(Context context, List<FirstClassItem> list) {
        this.context = context;
        this.list = list;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast to TextView, so every row must come from rowView; both colours
        // are reset on each bind because a recycled row may still carry the old highlight.
        TextView view = convertView == null ? SecondClassAdapter.rowView(context) : (TextView) convertView;
        view.setText(list.get(position).getName());
        boolean selected = position == selectedPosition;
        view.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF2F2F2);
        view.setTextColor(context.getResources().getColor(selected ? R.color.red : R.color.text1));
        return view;
    }
}
