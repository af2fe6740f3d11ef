/*
 * Shows an int array of seconds as list rows, each row's text being the value followed by " s", so
 * 3 shows as "3 s".
 */
package com.dalnorel.xvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.xvideo.R;

/**
 * Rows of the duration dialog: one slide time, in seconds, a row.
 */
public class AdapterListChooseTime extends BaseAdapter {
    private final int[] listTimeChoose;
    private final Context context;

    public AdapterListChooseTime(int[] listTimeChoose, Context context) {
        this.listTimeChoose = listTimeChoose;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listTimeChoose.length;
    }

    @Override
    public Object getItem(int position) {
        // The int is autoboxed, so callers get an Integer.
        return listTimeChoose[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so two rows with equal times still get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is given; the text is set every time
        // because a recycled row still shows its old value.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_time, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(listTimeChoose[position] + " s");
        return convertView;
    }
}
