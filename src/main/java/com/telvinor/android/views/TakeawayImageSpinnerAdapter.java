/*
 * Binds each spinner item to one of two row layouts: the closed spinner uses the selected layout
 * and the open list uses the dropdown layout. Both paths go through bind, which reuses a recycled
 * row only when its tag holds the same layout id and otherwise inflates a new row.
 */
package com.telvinor.android.views;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvinor.android.activity.TakeawayActivity;

import java.util.ArrayList;

/**
 * Spinner rows of an image and a label. Each item pairs a drawable id, written as a string, with
 * its label; rows show them in android.R.id.icon and android.R.id.text1.
 */
public class TakeawayImageSpinnerAdapter extends ArrayAdapter<Pair<String, String>> {

    private final int selectedLayout;
    private final int dropdownLayout;

    public TakeawayImageSpinnerAdapter(TakeawayActivity activity, int selectedLayout, int dropdownLayout,
                                       ArrayList<Pair<String, String>> items) {
        super(activity, selectedLayout, items);
        this.selectedLayout = selectedLayout;
        this.dropdownLayout = dropdownLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, selectedLayout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, dropdownLayout);
    }

    private View bind(int position, View view, ViewGroup parent, int layout) {
        // The tag records which layout built the view, because the spinner can hand back a row
        // built from the other layout. A mismatch, or a view with no tag, leads to a fresh
        // inflate.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = android.view.LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setTag(layout);
        }
        Pair<String, String> item = getItem(position);
        ImageView image = view.findViewById(android.R.id.icon);
        if (image != null) {
            // parseInt throws NumberFormatException when the pair's first value is not a whole
            // number.
            image.setImageResource(Integer.parseInt(item.first));
        }
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(item.second);
        }
        return view;
    }
}
