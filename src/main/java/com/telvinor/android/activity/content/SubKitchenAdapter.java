/*
 * Lists cuisines for filtering as one flat list: an "all cuisines" row, then, for each added
 * section, a kitchen row followed by its sub-kitchen rows. Sections are ArrayAdapters stored in
 * insertion order, and only their counts are used; the displayed Cuisine objects are looked up in
 * kitchens and subKitchens by the section's index. The n-th section added must therefore belong to
 * kitchens[n]. Checked states are computed from the selection given at construction, and clicks
 * are passed to RestaurantListActivity as kitchen index and row.
 */
package com.telvinor.android.activity.content;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.repositories.config.country.Cuisine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The cuisine filter: an "all cuisines" row, then per kitchen a row for the kitchen and a row for
 * each of its sub-kitchens (one section each, added in kitchen order).
 */
public class SubKitchenAdapter extends BaseAdapter {
    private final RestaurantListActivity activity;
    private final ArrayList<Pair<Cuisine, Integer>> kitchens;
    private final HashMap<String, ArrayList<Cuisine>> subKitchens;
    private final Set<String> selectedSubKitchens;
    private final boolean allCuisinesSelected;
    /**
     * Insertion order matters, because locate numbers sections in this order and getItem uses that
     * number as an index into kitchens.
     */
    private final LinkedHashMap<String, ArrayAdapter<String>> sections = new LinkedHashMap<>();

    public SubKitchenAdapter(RestaurantListActivity activity, ArrayList<Pair<Cuisine, Integer>> kitchens, HashMap<String, ArrayList<Cuisine>> subKitchens, Set<String> selectedSubKitchens, boolean allCuisinesSelected) {
        this.activity = activity;
        this.kitchens = kitchens;
        this.subKitchens = subKitchens;
        this.selectedSubKitchens = selectedSubKitchens;
        this.allCuisinesSelected = allCuisinesSelected;
    }

    public void addSection(String kitchenId, ArrayAdapter<String> adapter) {
        sections.put(kitchenId, adapter);
        // Each added section grows the list, so the view is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row for "all cuisines", then, for each section, its kitchen row plus one row per
        // entry. Example: sections with 2 and 0 entries give 1 + 3 + 1 = 5 rows.
        int count = 1;
        for (ArrayAdapter<String> section : sections.values()) {
            count += 1 + section.getCount();
        }
        return count;
    }

    /**
     * {kitchen index, row in its section}: row 0 is the kitchen, sub-kitchens start at 1; {-1, 0}
     * is the "all cuisines" row.
     */
    private int[] locate(int position) {
        // Position 0 leaves rest at -1, which is the "all cuisines" row.
        int rest = position - 1;
        int kitchen = 0;
        if (rest < 0) {
            return new int[]{-1, 0};
        }
        for (ArrayAdapter<String> section : sections.values()) {
            // Example with section counts 2 and 3: position 3 gives {0, 2}, position 4 gives {1,
            // 0} and position 7 gives {1, 3}; a position past the last section throws.
            if (rest <= section.getCount()) {
                return new int[]{kitchen, rest};
            }
            rest -= section.getCount() + 1;
            kitchen++;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at[0] < 0) {
            return null;
        }
        Cuisine kitchen = kitchens.get(at[0]).first;
        // Row r of a section is the sub-kitchen at index r - 1 of the list keyed by the kitchen's
        // id as text.
        return at[1] == 0 ? kitchen : subKitchens.get(kitchen.getId() + "").get(at[1] - 1);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as the CheckedTextView it was inflated as.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        // Final so the click listener below keeps this row's location.
        final int[] at = locate(position);
        Cuisine cuisine = (Cuisine) getItem(position);
        if (cuisine == null) {
            row.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_all_cuisines));
            row.setChecked(allCuisinesSelected);
        } else if (at[1] == 0) {
            row.setText(name(cuisine) + " (" + kitchens.get(at[0]).second + ")");
            ArrayList<Cuisine> subs = subKitchens.get(cuisine.getId() + "");
            // A kitchen row is checked only when it has sub-kitchens and every one is selected; a
            // missing or empty list leaves it unchecked.
            boolean all = subs != null && !subs.isEmpty();
            for (int i = 0; all && i < subs.size(); i++) {
                all = selectedSubKitchens.contains(subs.get(i).getId() + "");
            }
            row.setChecked(all);
        } else {
            row.setText(name(cuisine));
            row.setChecked(selectedSubKitchens.contains(cuisine.getId() + ""));
        }
        // Kitchen rows and "all cuisines" use the medium indent, and sub-kitchen rows the wider
        // xxlarge indent.
        int indent = activity.getResources().getDimensionPixelSize(at[1] == 0 ? R.dimen.medium : R.dimen.xxlarge);
        row.setPadding(indent, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        // A new listener is set on each bind, replacing the one a recycled row carried.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (at[0] < 0) {
                    activity.selectKitchen(null);
                } else {
                    activity.toggleSubKitchen(at[0], at[1]);
                }
            }
        });
        return row;
    }

    private String name(Cuisine cuisine) {
        HashMap<String, String> names = cuisine.getNameByIsoCodeMap();
        // Without a name map the row shows an empty name.
        if (names == null) {
            return "";
        }
        // Uses the name for the current language's code, then falls back to the "en" entry when
        // there is no current language or no entry for it.
        String name = activity.getDataset().getCurrentLanguage() != null ? names.get(activity.getDataset().getCurrentLanguage().getLanguageCode()) : null;
        return name != null ? name : names.get("en");
    }
}
