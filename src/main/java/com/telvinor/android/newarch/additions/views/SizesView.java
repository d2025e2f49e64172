/*
 * Builds a spinner over a product's sizes and adds it to the container, passing selections to the
 * caller's listener. The adapter items are the ProductSize objects, so the listener can get the
 * chosen size from the adapter by position. Each row shows the size's name.
 */
package com.telvinor.android.newarch.additions.views;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.telvinor.android.repositories.menu.model.products.ProductSize;

import java.util.List;

/**
 * A spinner of the product's sizes in the given container; its adapter items are the sizes.
 */
public class SizesView {

    public SizesView(RelativeLayout container, List<ProductSize> sizes, AdapterView.OnItemSelectedListener listener) {
        Spinner spinner = new Spinner(container.getContext());
        spinner.setAdapter(new ArrayAdapter<ProductSize>(container.getContext(), android.R.layout.simple_spinner_dropdown_item, sizes) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                // The cast holds because the row layout's root view is a text view.
                android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }

            @Override
            public android.view.View getDropDownView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                // Dropdown rows use the same view, so they show size names too.
                return getView(position, convertView, parent);
            }
        });
        spinner.setOnItemSelectedListener(listener);
        container.addView(spinner);
    }
}
