/*
 * Shows the area names. A tap closes the dialog and passes the matching entry of
 * dataset.getDeliveryAreas() to RestaurantListActivity.parseDeliveryArea. The tapped position
 * indexes straight into that list, so areaNames must be in the same order and no longer than it.
 */
package com.telvinor.android.activity.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;

import java.util.ArrayList;

/**
 * Lets the user pick one of the delivery areas of the postcode (dataset.getDeliveryAreas(), in
 * the order of areaNames); the restaurant list is then loaded for that area.
 */
public class DeliveryAreaDialog extends CleanedTakeawayDialog {
    private final ArrayList<String> areaNames;

    public DeliveryAreaDialog(TakeawayActivity activity, String title, ArrayList<String> areaNames) {
        super(activity, title, true);
        this.areaNames = areaNames;
    }

    @Override
    public String getTag() {
        return "DELIVERY_AREA_DIALOG";
    }

    @Override
    protected View getContent() {
        // The layout's root must be a ListView, since the inflated view is cast directly.
        ListView list = (ListView) getLayoutInflater().inflate(R.layout.delivery_area_dialog, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, areaNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                close();
                // Tapping the third name passes getDeliveryAreas().get(2). From any other
                // activity, or when the dataset holds no areas, the tap only closes the dialog.
                if (activity instanceof RestaurantListActivity && dataset.getDeliveryAreas() != null) {
                    ((RestaurantListActivity) activity).parseDeliveryArea(dataset.getDeliveryAreas().get(position));
                }
            }
        });
        return list;
    }
}
