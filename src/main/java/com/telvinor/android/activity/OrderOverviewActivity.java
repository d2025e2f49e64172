/*
 * Shows the confirmation for the dataset's current order once the activity's layout is loaded.
 * Without a current order it only calls activityOutofDate. Otherwise it replaces the restaurant's
 * cart with an empty one and fills the message from a text with placeholders. It wires a food
 * tracker link, shown only when the order has a tracker URL, and a button back to the restaurant
 * list that also drops the current order.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Order;
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity;

/**
 * Confirms the placed order (dataset's current order), empties its restaurant's basket and leads on
 * to its food tracker or back to the restaurant list.
 */
public class OrderOverviewActivity extends TakeawayActivity {

    @Override
    protected void initHeader() {
        header = new SmallHeader();
    }

    @Override
    protected void initContent() {
        content = new OverviewContent();
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        // The header is set to layout mode 0 without animation before any order check, so it is
        // set even when the screen ends early.
        header.setLayoutMode(0, false);
        Order order = dataset.getCurrentOrder();
        if (order == null) {
            // The return keeps the code below from reading a missing order.
            activityOutofDate();
            return;
        }
        // The order is placed, so its restaurant's basket starts empty again.
        if (order.getRestaurant() != null) {
            dataset.setCart(order.getRestaurant().getId(), new Cart());
        }
        View view = content.getContentLayout();
        // The "$number" and "$restaurant" placeholders are replaced in the text. Without a
        // restaurant the name becomes empty, so "Order $number at $restaurant" reads "Order 123 at
        // ".
        String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_order_success)
                .replace("$number", String.valueOf(order.getOrderNumber()))
                .replace("$restaurant", order.getRestaurant() == null ? "" : order.getRestaurant().getName());
        ((TextView) view.findViewById(R.id.order_overview_message)).setText(message);
        TextView tracker = view.findViewById(R.id.order_overview_tracker);
        tracker.setText(getString(R.string.takeaway_page, R.string.order_history_dialog_section, R.string.order_history_dialog_food_tracker));
        // TextUtils.isEmpty treats null and "" alike, so the link hides in both cases.
        tracker.setVisibility(TextUtils.isEmpty(order.getFoodTrackUrl()) ? View.GONE : View.VISIBLE);
        // The tracker gets the URL and order id as extras. The current order stays set, so
        // returning here still finds it.
        tracker.setOnClickListener(v -> startActivity(new Intent(this, FoodTrackerActivity.class)
                .putExtra("food_tracker_url_bundle_key", order.getFoodTrackUrl())
                .putExtra("order_id_bundle_key", order.getOrderId())));
        TextView home = view.findViewById(R.id.order_overview_home);
        home.setText(getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_back_to_restaurants));
        home.setOnClickListener(v -> {
            // Clearing the current order first means the overview's data is gone once the list
            // opens. FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing list instance,
            // and finish removes this screen.
            dataset.setCurrentOrder(null);
            startActivity(new Intent(this, RestaurantListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }

    /**
     * The content has a single inflated view with nothing to scroll. That is why both scroll
     * methods do nothing.
     */
    public static class OverviewContent extends TakeawayContent {
        private View view;

        @Override
        protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.order_overview_content, container, false);
            return view;
        }

        @Override
        public void scrollToTop() {
        }

        @Override
        public void stopScrolling() {
        }

        @Override
        public View getContentLayout() {
            return view;
        }
    }
}
