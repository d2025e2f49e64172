/*
 * Shows a fixed text on the closed spinner and the item names in its open list. Each goes through
 * bind with its own layout, and a recycled row is reused only when its tag matches that layout.
 */
package com.telvinor.android.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner of labels: closed it shows the selected text, open it lists the names. Rows show their
 * text in android.R.id.text1, or are the TextView themselves.
 */
public class TakeawayLabelSpinnerAdapter extends ArrayAdapter<String> {

    private final int layout;
    private final int dropdownLayout;
    private final String selectedText;

    public TakeawayLabelSpinnerAdapter(Activity activity, int layout, int dropdownLayout,
                                       ArrayList<String> names, String selectedText) {
        super(activity, layout, names);
        this.layout = layout;
        this.dropdownLayout = dropdownLayout;
        this.selectedText = selectedText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is ignored: the closed spinner always shows selectedText, whichever item is
        // selected.
        return bind(selectedText, convertView, parent, layout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(getItem(position), convertView, parent, dropdownLayout);
    }

    private View bind(String label, View view, ViewGroup parent, int rowLayout) {
        // A row built from the other layout carries the other tag and is replaced.
        if (view == null || !Integer.valueOf(rowLayout).equals(view.getTag())) {
            view = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            view.setTag(rowLayout);
        }
        // If a row layout's root is not a TextView, the layout must contain android.R.id.text1, or
        // the next line throws a NullPointerException.
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        text.setText(label);
        return view;
    }
}
