/*
 * Adapter for the right-hand list of second-level categories, with one TextView row per item
 * showing its name. The static rowView helper defines the row style and is also used by
 * FirstClassAdapter, so a style change here affects both lists.
 */
package com.elnovik.gpxzwz.twolistview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.twolistview.model.SecondClassItem;

import java.util.List;

/**
 * 右边的二级分类列表，每行一个名称
 */
public class SecondClassAdapter extends BaseAdapter {

    private Context context;
    private List<SecondClassItem> list;

    public SecondClassAdapter(Context context, List<SecondClassItem> list) {
        this.context = context;
        this.list = list;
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
        // convertView is cast straight to TextView, which holds only while every row is created by
        // rowView.
        TextView view = convertView == null ? rowView(context) : (TextView) convertView;
        view.setText(list.get(position).getName());
        return view;
    }

    /**
     * Padding is 14dp converted to pixels by screen density (density 2.0 gives 28px). Text size 15
     * is in the default sp unit, and the starting colour is text1.
     */
    static TextView rowView(Context context) {
        TextView view = new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(15);
        view.setTextColor(context.getResources().getColor(R.color.text1));
        return view;
    }
}
