/*
 * Lists the user's past orders a page at a time, fetched through LegacyTools. Tapping an order
 * shows its products and buttons to reorder it or show the route to its restaurant. restoreDialog
 * clears the dataset's stored history and requests the first page, and the scroll listener asks
 * for more when the end of the list is visible. addOrders appends each page's orders and rows in
 * step, so a row's position indexes its Order. updateAdapterForDetails then renders the tapped
 * order. The loading and lastPageEmpty flags allow only one request at a time and stop paging
 * after an empty page.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;

import java.util.ArrayList;

/**
 * The user's past orders, loaded page by page while scrolling; tapping one loads its details, from
 * which the order can be placed again or the route to its restaurant shown.
 */
public class OrderHistoryDialog extends CleanedTakeawayDialog {

    /**
     * Display strings for the adapter, one for each entry in orders at the same index.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private final ArrayList<Order> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView details;
    private View actions;
    /**
     * Set when a row is tapped, before its details are requested. updateAdapterForDetails and both
     * action buttons read it.
     */
    private Order selectedOrder;
    /**
     * Number of the last page requested. It starts at 0, so the first request is page 1.
     */
    private int page = 0;
    /**
     * True from a request until addOrders runs. onScroll fires many times while the end is
     * visible, and this flag stops those calls from sending duplicate requests.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty. After that, this dialog instance requests no more pages.
     */
    private boolean lastPageEmpty = false;

    public OrderHistoryDialog(Activity activity) {
        super(activity, ((com.telvinor.android.data.Dataset) activity.getApplication()).getString(
                R.string.takeaway_page, R.string.order_history_dialog_section, R.string.order_history_dialog_title), true, true);
    }

    @Override
    public String getTag() {
        return "ORDER_HISTORY_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_history_dialog, null);
        details = view.findViewById(R.id.orderDetails);
        actions = view.findViewById(R.id.orderActions);
        TextView reorder = view.findViewById(R.id.reorderButton);
        reorder.setText(dataset.getString(R.string.takeaway_page, R.string.order_history_dialog_section, R.string.order_history_dialog_reorder));
        reorder.setOnClickListener(v -> {
            // The dialog is dismissed first. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
            // RestaurantListActivity in the task and closes whatever is above it. The order's
            // postcode, restaurant id and formatted order go along as extras.
            dismiss();
            activity.startActivity(new Intent(activity, RestaurantListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("postcode", selectedOrder.getAddress().getPostcode())
                    .putExtra("restaurant_id", selectedOrder.getRestaurant().getId())
                    .putExtra("order_list", selectedOrder.getFormattedOrder()));
        });
        TextView route = view.findViewById(R.id.routeButton);
        route.setText(dataset.getString(R.string.takeaway_page, R.string.order_history_dialog_section, R.string.order_history_dialog_route));
        route.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("restName", selectedOrder.getRestaurant().getName());
            bundle.putString("restStreet", selectedOrder.getRestaurant().getStreet());
            // Restaurant coordinates are stored as strings and parsed here. A non-numeric value
            // throws NumberFormatException before the dialog is dismissed; the delivery address
            // coordinates are already doubles.
            bundle.putDouble("restLat", Double.parseDouble(selectedOrder.getRestaurant().getLatitude()));
            bundle.putDouble("restLng", Double.parseDouble(selectedOrder.getRestaurant().getLongitude()));
            bundle.putDouble("latitude", selectedOrder.getAddress().getLatitude());
            bundle.putDouble("longitude", selectedOrder.getAddress().getLongitude());
            // The dialog is dismissed, then the bundle is stored on the host activity, and then
            // its map is opened.
            dismiss();
            ((TakeawayActivity) activity).setOrderHistoryBundle(bundle);
            ((TakeawayActivity) activity).getContent().showMap(true);
        });
        ListView list = view.findViewById(R.id.orderList);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // rows and orders are filled in the same order, so the row position picks the matching
            // Order. getOrderDetails receives this order, and updateAdapterForDetails later
            // renders its products.
            selectedOrder = orders.get(position);
            LegacyTools.getInstance().getOrderDetails(activity, dataset.getUserInfo(), selectedOrder);
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This fires once the last item is visible. For example, first 10, visible 5 and
                // total 15 gives 15 >= 15. The total > 0 check keeps an empty list from
                // triggering, and loadNextPage's flags absorb the repeated calls.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        return view;
    }

    @Override
    public void restoreDialog(Bundle savedState) {
        // Clears the dataset's stored history, then starts paging from the page counter. On a new
        // dialog the counter is 0, so page 1 is requested.
        dataset.setOrderHistory(null);
        loadNextPage();
    }

    private void loadNextPage() {
        if (!loading && !lastPageEmpty) {
            loading = true;
            // Incremented before the request, so pages are numbered from 1.
            page++;
            LegacyTools.getInstance().loadOrderHistoryPage(activity, page);
        }
    }

    public void addOrders(ArrayList<Order> orderList, int position, boolean scroll) {
        // Clearing loading lets the next scroll to the end request another page. An empty result
        // sets lastPageEmpty and ends paging.
        loading = false;
        lastPageEmpty = orderList.isEmpty();
        for (Order order : orderList) {
            orders.add(order);
            // Each row is the restaurant name, or the order id when the order has no restaurant,
            // followed by the delivery time on a second line.
            rows.add((order.getRestaurant() != null ? order.getRestaurant().getName() : order.getId())
                    + "\n" + order.getDeliveryTime());
        }
        adapter.notifyDataSetChanged();
        // orders can only be empty here when the very first page came back empty, because paging
        // stops after any empty page.
        if (orders.isEmpty()) {
            details.setText(dataset.getString(R.string.takeaway_page, R.string.order_history_dialog_section,
                    R.string.order_history_dialog_no_orders));
        }
    }

    public void updateAdapterForDetails() {
        // Refreshes the list, then lists the tapped order's product names one per line. trim drops
        // the trailing newline. The action row is shown only when the order has both an address
        // and a restaurant, because both buttons dereference them.
        adapter.notifyDataSetChanged();
        if (selectedOrder != null) {
            StringBuilder text = new StringBuilder();
            for (Product product : selectedOrder.getProducts()) {
                text.append(product.getName()).append('\n');
            }
            details.setText(text.toString().trim());
            actions.setVisibility(selectedOrder.getAddress() != null && selectedOrder.getRestaurant() != null ? View.VISIBLE : View.GONE);
        }
    }
}
