/*
 * Stores a street and house number in the dataset and, when given a mode, goes on to the
 * restaurant's menu. The one-argument constructor passes a null mode, so it only saves the
 * address. On confirm, blank fields keep the dialog open. Otherwise the trimmed values are saved
 * and the dialog closes. For a RestaurantListActivity with a current restaurant list item, that
 * restaurant is then selected with startingTab.
 */
package com.telvinor.android.activity.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.content.MenuCardRVAdapter;

/**
 * Asks for the street and house number, which restaurants that deliver by polygon need. Opened for
 * a restaurant (a mode and a starting tab), it then opens that restaurant's menu.
 */
public class AddressDialog extends CleanedTakeawayDialog {
    public enum Mode {
        RESTAURANT_LIST_FAVORITES, ORDER_HISTORY
    }

    private final TakeawayActivity takeawayActivity;
    /**
     * Only records whether a mode was passed; which Mode value it was is never checked.
     */
    private final boolean openRestaurant;
    private final MenuCardRVAdapter.TabView startingTab;

    public AddressDialog(TakeawayActivity activity) {
        this(activity, null, null);
    }

    public AddressDialog(TakeawayActivity activity, Mode mode, MenuCardRVAdapter.TabView startingTab) {
        super(activity, activity.getString(R.string.restaurant_page, R.string.address_section, R.string.address_dialog_title), true);
        this.takeawayActivity = activity;
        this.openRestaurant = mode != null;
        this.startingTab = startingTab;
    }

    @Override
    public String getTag() {
        return "ADDRESS_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = getLayoutInflater().inflate(R.layout.address_dialog, null);
        final EditText street = view.findViewById(R.id.addressStreet);
        final EditText houseNumber = view.findViewById(R.id.addressHouseNumber);
        Button confirm = view.findViewById(R.id.addressConfirm);
        street.setHint(takeawayActivity.getString(R.string.restaurant_page, R.string.address_section, R.string.address_street));
        houseNumber.setHint(takeawayActivity.getString(R.string.restaurant_page, R.string.address_section, R.string.address_house_number));
        confirm.setText(takeawayActivity.getString(R.string.restaurant_page, R.string.address_section, R.string.address_confirm));
        // Prefilled from the dataset, so reopening shows the last saved address.
        street.setText(dataset.getCurrentStreet());
        houseNumber.setText(dataset.getCurrentHouseNumber());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field holding only whitespace counts as empty; the click then does nothing and
                // shows no message.
                if (street.getText().toString().trim().isEmpty() || houseNumber.getText().toString().trim().isEmpty()) {
                    return;
                }
                dataset.setCurrentStreet(street.getText().toString().trim());
                dataset.setCurrentHouseNumber(houseNumber.getText().toString().trim());
                close();
                // All three conditions must hold; otherwise the address is saved and nothing more
                // happens. With the one-argument constructor, startingTab is null but
                // openRestaurant is false.
                if (openRestaurant && takeawayActivity instanceof RestaurantListActivity && dataset.getCurrentRestaurantListItem() != null) {
                    ((RestaurantListActivity) takeawayActivity).setSelectedRestaurant(dataset.getCurrentRestaurantListItem(), startingTab);
                }
            }
        });
        return view;
    }
}
