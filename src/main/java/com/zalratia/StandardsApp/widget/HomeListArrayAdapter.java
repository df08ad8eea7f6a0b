/*
 * Turns each string of the list into a row by inflating the layout passed in and setting its title
 * view. Recycled rows are reused through a ViewHolder kept as the view's tag, so findViewById and
 * the typeface lookup happen only once per inflated row.
 */
package com.zalratia.StandardsApp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.FontHelper;

import java.util.ArrayList;

/**
 * Rows of the phone home screen's section list, one title per section name. The list is shared
 * with the caller, which changes it and calls notifyDataSetChanged.
 */
public class HomeListArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the constructor's textViewResourceId, which getView inflates as a whole row layout;
     * that layout must contain a TextView with id title.
     */
    private int layoutResource;

    public HomeListArrayAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.layoutResource = textViewResourceId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent lets the layout's root LayoutParams be resolved, while false leaves
            // adding the row to the list itself.
            convertView = this.inflater.inflate(this.layoutResource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // The typeface is set once at inflation, not on every bind, since a recycled row keeps
            // it.
            holder.title.setTypeface(FontHelper.getCellTitleTypeface(this.context));
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so this cast holds as
            // long as only this adapter supplies rows to the list.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(getItem(position));

        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
    }
}
