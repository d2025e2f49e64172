package com.telvinor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.data.ActiveDiscount;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.Menu;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.repositories.enums.OpeningStatus;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The opened basket: one line per cart product (remove button, editable remark), then discounts,
 * bag, delivery, voucher and transaction costs and the total, and the order button.
 */
public class TakeawayBasket extends Fragment {
    /**
     * The host is cast in onAttach, so this fragment must be attached to a BasketTakeawayActivity.
     */
    private BasketTakeawayActivity activity;
    private Dataset dataset;
    private RestaurantDetails restaurant;
    /**
     * Re-read from the dataset by refresh before most uses, so assigning it through setCart lasts
     * only until the next refresh.
     */
    private Cart cart;
    /**
     * Whether the voucher reduces the total and shows as its own row.
     */
    private boolean includeVoucherPrice = false;
    /**
     * The first part is the payment method id used for transaction costs. While unset, -1 is used,
     * which adds no costs.
     */
    private Pair<Integer, String> paymentMethod;
    /**
     * Remarks saved by cart position. They are applied once by fillBasket, then cleared.
     */
    private ArrayList<String> restoredRemarks;
    /**
     * Holds both the product lines and the cost rows, rebuilt by each fillBasket.
     */
    private LinearLayout lines;
    private TextView message;
    private Button orderButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BasketTakeawayActivity) context;
        dataset = activity.getDataset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.takeaway_basket, container, false);
        lines = view.findViewById(R.id.basketLines);
        message = view.findViewById(R.id.basketMessage);
        orderButton = view.findViewById(R.id.basketOrderButton);
        // The close button fades out, whereas order() closes without animation.
        view.findViewById(R.id.basketCloseButton).setOnClickListener(v -> closeBasket(true));
        orderButton.setOnClickListener(v -> order());
        // The order button leads to checkout, so it is only shown on the menu.
        orderButton.setVisibility(activity instanceof MenuCardActivity ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Does nothing before the view exists or after it is destroyed.
     */
    public void setVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    public void setRestaurant(RestaurantDetails restaurant) {
        this.restaurant = restaurant;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public boolean isIncludeVoucherPrice() {
        return includeVoucherPrice;
    }

    public void setIncludeVoucherPrice(boolean includeVoucherPrice) {
        this.includeVoucherPrice = includeVoucherPrice;
    }

    public Pair<Integer, String> getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Pair<Integer, String> paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * True when a product counts towards the minimum order amount.
     */
    public boolean hasInclusionProducts() {
        // Refreshed first, so the answer is about the dataset's current cart. A missing or empty
        // cart gives false.
        refresh();
        if (cart != null) {
            for (Product product : cart.getProductList()) {
                if (!product.shouldExcludeFromMinimum()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remarks are stored in cart order under "basket_remarks". Nothing is stored when there is no
     * cart, and restore then finds null.
     */
    public void instanceSaveRemarks(Bundle outState) {
        refresh();
        if (cart != null) {
            ArrayList<String> remarks = new ArrayList<>();
            for (Product product : cart.getProductList()) {
                remarks.add(product.getRemark());
            }
            outState.putStringArrayList("basket_remarks", remarks);
        }
    }

    /**
     * The remarks are put back on the cart lines by the next fillBasket.
     */
    public void instanceRestoreRemarks(Bundle savedInstanceState) {
        // A bundle without the key yields null, which fillBasket treats as nothing to restore.
        restoredRemarks = savedInstanceState.getStringArrayList("basket_remarks");
    }

    public void resetRemarks() {
        restoredRemarks = null;
    }

    /**
     * Only acts while the basket is visible, so repeated calls are harmless.
     */
    public void closeBasket(boolean animate) {
        if (getView() == null || getView().getVisibility() != View.VISIBLE) {
            return;
        }
        // Cancels a running animation on the view before the new close starts.
        getView().clearAnimation();
        if (animate) {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            getView().startAnimation(fadeOut);
        } else {
            setVisibility(View.GONE);
        }
        // Called at once, not when the fade ends, so the basket moves to the side while still
        // fading.
        activity.moveBasketToSide();
    }

    /**
     * Switches to the ordering mode; products without a size for it are removed first, after the
     * user agrees (showAlert) or silently.
     */
    public void checkContents(final int orderingMode, final boolean showAlert) {
        // Unavailable means the product's selected size is not available for the new mode. The
        // check runs against the freshly read cart.
        refresh();
        final ArrayList<Product> unavailable = new ArrayList<>();
        if (cart != null) {
            for (Product product : cart.getProductList()) {
                if (!product.getSelectedSize().isAvailableFor(orderingMode)) {
                    unavailable.add(product);
                }
            }
        }
        // With nothing to remove, or when no alert is wanted, the removal and the mode switch
        // happen at once without asking.
        if (unavailable.isEmpty() || !showAlert) {
            if (cart != null) {
                cart.getProductList().removeAll(unavailable);
            }
            // The same mode again would reset the texts, which reloads a menu without cache key and reorders it.
            if (orderingMode != dataset.getOrderingMode()) {
                activity.switchOrderingMode(orderingMode, showAlert);
            }
            activity.updateBasket(false, true);
            return;
        }
        // The names are joined with ", ", so "Pizza" and "Cola" become "Pizza, Cola" for the
        // "$products" placeholder.
        StringBuilder names = new StringBuilder();
        for (Product product : unavailable) {
            names.append(names.length() > 0 ? ", " : "").append(product.getName());
        }
        // Confirming removes the listed products and then always switches the mode, with the alert
        // flag set to true.
        View.OnClickListener remove = v -> {
            activity.closeTakeawayDialog();
            cart.getProductList().removeAll(unavailable);
            activity.switchOrderingMode(orderingMode, true);
            activity.updateBasket(false, true);
        };
        // Declining keeps the cart and the mode. Only the header texts are reset.
        View.OnClickListener stay = v -> {
            activity.closeTakeawayDialog();
            activity.getHeader().resetTexts();
        };
        activity.showTakeawayDialog(new TakeawayAlertDialog(activity, activity.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_products_unavailable).replace("$products", names), remove, stay), null);
    }

    /**
     * Rebuilds the whole basket from the dataset's current restaurant cart. It lists the product
     * lines, then the subtotal, discounts, bag, delivery (mode 1 only), voucher, transaction costs
     * and total rows. It then sets the message and the order button state. It returns quietly
     * before the view, restaurant or cart exist.
     */
    public void fillBasket() {
        refresh();
        if (lines == null || restaurant == null || cart == null) {
            return;
        }
        int mode = dataset.getOrderingMode();
        Menu menu = dataset.getMenucard(restaurant.getId());
        lines.removeAllViews();
        // Remarks are matched by position, so they are only applied when the counts agree. If
        // products were added or removed in between, the saved remarks are dropped.
        if (restoredRemarks != null && restoredRemarks.size() == cart.getSize()) {
            for (int i = 0; i < cart.getSize(); i++) {
                cart.getProductList().get(i).setRemark(restoredRemarks.get(i));
            }
        }
        // Cleared in every case, so a later fill never reapplies stale remarks.
        restoredRemarks = null;

        ((TextView) getView().findViewById(R.id.basketTitle)).setText(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_title));
        for (final Product product : new ArrayList<>(cart.getProductList())) {
            View line = getLayoutInflater().inflate(R.layout.basket_item, lines, false);
            // The line price is the product price for the mode plus each selected choice. For
            // example, 8.50 with choices of 1.00 and 0.50 shows 10.00 under the name "Pizza\n+
            // Cheese\n+ Olives".
            BigDecimal price = product.getPrice(mode);
            StringBuilder name = new StringBuilder(product.getName());
            for (Choice choice : product.getSelectedChoices()) {
                name.append("\n+ ").append(choice.getName());
                price = price.add(choice.getPrice(mode));
            }
            ((TextView) line.findViewById(R.id.basketItemName)).setText(name);
            ((TextView) line.findViewById(R.id.basketItemPrice)).setText(activity.getCurrencyInstance(price));
            // Removing a product rebuilds the basket through the activity.
            line.findViewById(R.id.basketItemRemove).setOnClickListener(v -> {
                cart.getProductList().remove(product);
                activity.updateBasket(false, true);
            });
            EditText remark = line.findViewById(R.id.basketItemRemark);
            remark.setHint(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_remark_hint));
            remark.setText(product.getRemark());
            // Each edit is written straight to the product, so remarks survive a rebuild without
            // any save step.
            remark.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    product.setRemark(s.toString());
                }
            });
            lines.addView(line);
        }

        BigDecimal productsTotal = CartTools.calculateCartTotal(cart, mode, false);
        addRow(R.string.basket_subtotal, productsTotal);
        ArrayList<ActiveDiscount> discounts = new ArrayList<>();
        CartTools.calculateAllDiscounts(restaurant, menu, cart, discounts, mode, false);
        for (ActiveDiscount discount : discounts) {
            // Discount amounts are shown negated, so a discount of 2.00 reads -2.00.
            addRow(discount.getDiscount().getName(), discount.getAmount().negate());
        }
        // The bag cost depends on the number of products and the product subtotal. The row appears
        // only when the cost is positive.
        BigDecimal bag = CartTools.calculatePlasticBagCosts(menu, mode, cart.getSize(), productsTotal);
        if (bag.signum() > 0) {
            addRow(R.string.basket_plastic_bag, bag);
        }
        // With no payment method chosen, -1 is passed on, which adds no transaction costs.
        int method = paymentMethod != null ? paymentMethod.first : -1;
        // An empty basket costs nothing: calculateOrderTotal would still add the delivery costs.
        BigDecimal total = cart.isEmpty() ? BigDecimal.ZERO : CartTools.calculateOrderTotal(restaurant, menu, cart, mode, includeVoucherPrice, method);
        if (mode == 1 && !cart.isEmpty()) {
            // Delivery costs depend on the amount after bag and discounts. For example, 20.00 of
            // products plus a 0.10 bag minus a 2.00 discount gives 18.10 as the base.
            BigDecimal beforeDelivery = productsTotal.add(bag).subtract(CartTools.calculateAllDiscounts(restaurant, menu, cart, null, mode, false));
            BigDecimal delivery = CartTools.calculateDeliveryCosts(restaurant.getDeliveryCosts(), beforeDelivery);
            // The value text replaces the currency format, so free delivery shows the free text
            // instead of 0.00.
            addRow(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_delivery_costs), null,
                    delivery.signum() == 0 ? activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_free) : activity.getCurrencyInstance(delivery));
        }
        // Voucher and transaction costs as calculateOrderTotal counts them: the voucher on the total
        // with delivery, the costs on the total after the voucher (method -1 adds none).
        BigDecimal voucher = includeVoucherPrice ? CartTools.calculateVoucherDiscountAmount(cart.getVoucher(), cart, CartTools.calculateOrderTotal(restaurant, menu, cart, mode, false, -1)) : BigDecimal.ZERO;
        if (voucher.signum() > 0) {
            addRow(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_voucher), voucher.negate());
        }
        BigDecimal costs = CartTools.calculateTransactionCosts(restaurant.getPaymentMethods(), method, CartTools.calculateOrderTotal(restaurant, menu, cart, mode, includeVoucherPrice, -1));
        if (!cart.isEmpty() && costs.signum() > 0) {
            addRow(R.string.basket_transaction_costs, costs);
        }
        addRow(R.string.basket_total, total);

        // The restaurant counts as closed only when its status for the mode equals the CLOSED
        // status as a string. A missing status counts as open.
        boolean closed = restaurant.getOpenClosed(mode) != null && restaurant.getOpenClosed(mode).equals(String.valueOf(OpeningStatus.CLOSED.getStatus()));
        BigDecimal minimum = restaurant.getMinimumAmount();
        // Both terms are called with the minimum flag set to true, so the amount is what counts
        // towards the minimum order.
        BigDecimal effective = CartTools.calculateCartTotal(cart, mode, true).subtract(CartTools.calculateAllDiscounts(restaurant, menu, cart, null, mode, true));
        // The minimum applies in mode 1 only, and only when the restaurant has one.
        boolean belowMinimum = mode == 1 && minimum != null && effective.compareTo(minimum) < 0;
        if (cart.isEmpty()) {
            message.setText(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_basket_empty));
        } else if (belowMinimum) {
            // Every "$" in the text is replaced by the shortfall. With a 15.00 minimum and 12.50
            // counted, it shows 2.50.
            message.setText(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_minimum_not_reached).replace("$", activity.getCurrencyInstance(minimum.subtract(effective))));
        } else {
            message.setText("");
        }
        orderButton.setText(activity.getString(R.string.basket_page, R.string.basket_section, R.string.basket_order_button));
        // All four conditions must hold. hasInclusionProducts refreshes the cart again, but that
        // does not change the lines already built.
        orderButton.setEnabled(!cart.isEmpty() && !belowMinimum && !closed && hasInclusionProducts());
    }

    private void addRow(int name, BigDecimal value) {
        // Resolves the name from the basket page and section, for the rows whose names are fixed
        // texts.
        addRow(activity.getString(R.string.basket_page, R.string.basket_section, name), value, null);
    }

    private void addRow(String name, BigDecimal value) {
        addRow(name, value, null);
    }

    /**
     * A non-null valueText is shown as given, and value is then not read. Otherwise value is
     * formatted as currency.
     */
    private void addRow(String name, BigDecimal value, String valueText) {
        View row = getLayoutInflater().inflate(R.layout.basket_total_row, lines, false);
        ((TextView) row.findViewById(R.id.basketRowName)).setText(name);
        ((TextView) row.findViewById(R.id.basketRowValue)).setText(valueText != null ? valueText : activity.getCurrencyInstance(value));
        lines.addView(row);
    }

    private void refresh() {
        // Before onAttach there is no dataset, and the fields keep whatever was set directly.
        if (dataset == null) {
            return;
        }
        if (restaurant == null) {
            // A restaurant set through setRestaurant is kept; the dataset's current one only fills
            // a missing value.
            restaurant = dataset.getCurrentRestaurant();
        }
        // The activity may replace the restaurant's cart (reorder), so the current one is read.
        if (restaurant != null) {
            cart = dataset.getCart(restaurant.getId());
        }
    }

    private void order() {
        // The basket is hidden without fading before the form opens. The slide transition is
        // applied right after the start.
        closeBasket(false);
        startActivity(new Intent(activity, ContactFormActivity.class));
        activity.overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
    }
}
