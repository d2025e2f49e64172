/*
 * Builds the checkout form and gives ContactFormActivity access to it by numeric keys. Each entry
 * of FIELDS becomes an EditText, visible only for the base fields and the extras of the current
 * country. Checkboxes 34, 42 and 43 sit in a second key map, and key 40 stands for the delivery
 * time spinner when focusing. The activity fills the spinners through the set methods and reads
 * the choices back through the getters. Every spinner selection asks the activity to update the
 * basket, and a payment method selection also refreshes its message, bank and cash choices and
 * recurring data.
 */
package com.telvinor.android.activity.content;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.ContactFormActivity;
import com.telvinor.android.data.Bank;
import com.telvinor.android.repositories.addresses.model.UserAddress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The checkout form: address and contact fields addressed by numeric keys, delivery time, payment
 * choices, voucher and the order button. Its choices go to ContactFormActivity.
 */
public class ContactFormContent extends TakeawayContent {

    /**
     * Pairs of field key and hint text, in the order shown on screen. The keys are not sorted;
     * street (0) comes before postcode (1) and after name (30).
     */
    private static final int[][] FIELDS = {
            {30, R.string.checkout_field_name}, {31, R.string.checkout_field_company}, {0, R.string.checkout_field_street},
            {4, R.string.checkout_field_flat}, {5, R.string.checkout_field_house_name}, {6, R.string.checkout_field_entrance},
            {7, R.string.checkout_field_stock}, {8, R.string.checkout_field_door}, {9, R.string.checkout_field_floor},
            {10, R.string.checkout_field_access_code}, {11, R.string.checkout_field_intercom}, {12, R.string.checkout_field_ward},
            {14, R.string.checkout_field_apartment}, {15, R.string.checkout_field_room}, {16, R.string.checkout_field_hotel},
            {17, R.string.checkout_field_building}, {18, R.string.checkout_field_compound_name},
            {19, R.string.checkout_field_compound_address}, {1, R.string.checkout_field_postcode}, {2, R.string.checkout_field_city},
            {3, R.string.checkout_field_area}, {32, R.string.checkout_field_phone}, {33, R.string.checkout_field_email},
            {41, R.string.checkout_field_remarks}, {50, R.string.checkout_field_voucher}};

    /** The fields every country shows; the others show in the countries whose branches of ContactFormActivity fill them. */
    private static final int[] BASE_FIELDS = {30, 31, 0, 1, 2, 32, 33, 41, 50};

    /**
     * Holds an EditText for every key in FIELDS, hidden ones included, so reads and writes by key
     * work in every country.
     */
    private final SparseArray<EditText> editTexts = new SparseArray<>();
    private final SparseArray<CheckBox> checkBoxes = new SparseArray<>();
    private ScrollView scrollView;
    private Spinner deliveryTimes, paymentMethodSpinner, paymentParts, banks;
    private TextView paymentMessage, voucherMessage;
    private Button orderButton;
    private ArrayList<Pair<Integer, String>> paymentMethods = new ArrayList<>();
    private ArrayList<Pair<Integer, String>> paymentMessages = new ArrayList<>();
    private String selectedResidence = "";
    /**
     * -1 while no field has had focus. Key 40 means the delivery time spinner.
     */
    private int focussedEditText = -1;
    /**
     * The method whose saved details checkbox 43 refers to; set by
     * setRecurringPaymentSaverEnabled.
     */
    private int recurringPaymentMethod = -1;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_form_content, container, false);
        // The hosting activity must be a ContactFormActivity.
        final ContactFormActivity form = (ContactFormActivity) activity;
        scrollView = view.findViewById(R.id.contact_scroll);
        LinearLayout fields = view.findViewById(R.id.contact_fields);
        List<Integer> shown = new ArrayList<>();
        for (int key : BASE_FIELDS) shown.add(key);
        // Without a current country the code is "", which matches no case and adds no extra
        // fields.
        for (int key : countryFields(dataset.getCurrentCountry() == null ? "" : dataset.getCurrentCountry().getCountryInternalCode())) shown.add(key);
        for (int[] field : FIELDS) {
            final EditText editText = new EditText(activity);
            editText.setVisibility(shown.contains(field[0]) ? View.VISIBLE : View.GONE);
            editText.setHint(activity.getString(R.string.contact_page, R.string.checkout_section, field[1]));
            final int key = field[0];
            // Focus is only recorded, never cleared, so the value stays on the last field that had
            // focus.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) focussedEditText = key;
            });
            editTexts.put(key, editText);
            fields.addView(editText);
        }
        checkBoxes.put(34, (CheckBox) view.findViewById(R.id.contact_newsletter));
        checkBoxes.put(42, (CheckBox) view.findViewById(R.id.contact_save_remarks));
        checkBoxes.put(43, (CheckBox) view.findViewById(R.id.contact_save_payment));
        CheckBox terms = view.findViewById(R.id.contact_terms);
        // The terms checkbox is not in the key map. Its state goes straight to the activity's
        // preferences.
        terms.setOnCheckedChangeListener((b, checked) -> form.setTermsPrefsValue(checked));
        checkBoxes.get(43).setOnCheckedChangeListener((b, checked) -> form.storeRecurringCheckbox(recurringPaymentMethod, checked));
        // A long press deletes the saved recurring payment; returning true consumes the press.
        checkBoxes.get(43).setOnLongClickListener(v -> { form.deleteRecurringPayment(); return true; });
        deliveryTimes = view.findViewById(R.id.contact_delivery_time);
        paymentMethodSpinner = view.findViewById(R.id.contact_payment_method);
        paymentMessage = view.findViewById(R.id.contact_payment_message);
        paymentParts = view.findViewById(R.id.contact_payment_part);
        banks = view.findViewById(R.id.contact_bank);
        voucherMessage = view.findViewById(R.id.contact_voucher_message);
        orderButton = view.findViewById(R.id.contact_order_button);
        AdapterView.OnItemSelectedListener update = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Only the payment method spinner refreshes the payment message and choices. Every
                // spinner, this one included, ends with a basket update.
                if (parent == paymentMethodSpinner) {
                    int method = getSelectedPaymentMethod();
                    paymentMessage.setText(messageOf(method));
                    showPaymentChoices(method);
                    // Method 3 is the one whose choice shows the bank spinner, so its banks are
                    // fetched on selection.
                    if (method == 3) form.fetchBanks();
                    if (form.isRecurringPayment(method)) form.fetchRecurringPayment(method);
                }
                form.updateBasket(false, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        for (Spinner spinner : new Spinner[]{deliveryTimes, paymentMethodSpinner, paymentParts, banks}) {
            spinner.setOnItemSelectedListener(update);
        }
        // The voucher code is trimmed before checking, so " ABC " is sent as "ABC".
        view.findViewById(R.id.contact_voucher_button).setOnClickListener(v -> form.checkVoucher(getEditTextValue(50).trim()));
        // Tapping the shown voucher message removes the voucher.
        voucherMessage.setOnClickListener(v -> form.removeVoucher());
        orderButton.setOnClickListener(v -> form.placeOrder());
        return view;
    }

    /** The extra address fields of a country (internal code), as ContactFormActivity fills, clears and reads them. */
    private int[] countryFields(String country) {
        // The keys only decide visibility, so their order here has no effect; the fields keep
        // their FIELDS order. Country "239" adds nine fields. "2" adds field 9 next to 3 unless
        // the dataset reports lieferserviceDE.
        switch (country) {
            case "5": return new int[]{6, 7, 8};
            case "180": return new int[]{4, 10, 9};
            case "2": return dataset.isLieferserviceDE() ? new int[]{3} : new int[]{3, 9};
            case "3": return new int[]{3};
            case "181": return new int[]{9};
            case "45": return new int[]{6, 9, 14};
            case "184": return new int[]{6, 9, 14, 11};
            case "239": return new int[]{12, 4, 14, 9, 15, 16, 17, 18, 19};
            default: return new int[0];
        }
    }

    /** The bank spinner shows for iDEAL (3) only, the cash amount to pay with for cash (0) only. */
    private void showPaymentChoices(int method) {
        // A spinner with no items stays hidden even for its method.
        banks.setVisibility(method == 3 && banks.getCount() > 0 ? View.VISIBLE : View.GONE);
        paymentParts.setVisibility(method == 0 && paymentParts.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private String messageOf(int method) {
        for (Pair<Integer, String> message : paymentMessages) {
            // The first message whose method id matches wins; no match gives "".
            if (message.first == method) return message.second;
        }
        return "";
    }

    private <T> void fill(Spinner spinner, List<T> items, int selected) {
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items));
        // An empty list hides the spinner. A selection outside the list, such as -1 from indexOf,
        // is skipped, which leaves the adapter's first item selected.
        spinner.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        if (selected >= 0 && selected < items.size()) spinner.setSelection(selected);
    }

    public String getEditTextValue(int key) {
        EditText editText = editTexts.get(key);
        // An unknown key reads as "".
        return editText == null ? "" : editText.getText().toString();
    }

    public void setEditTextValue(int key, String value, boolean updateView) {
        EditText editText = editTexts.get(key);
        if (editText != null) editText.setText(value);
    }

    public void hideEditText(int key) {
        editTexts.get(key).setVisibility(View.GONE);
    }

    public boolean getCheckBoxValue(int key) {
        return checkBoxes.get(key).isChecked();
    }

    public void setCheckBoxValue(int key, boolean value) {
        checkBoxes.get(key).setChecked(value);
    }

    public int getFocussedEditText() {
        return focussedEditText;
    }

    public void setFocussedEditText(int key) {
        focussedEditText = key;
        // Key 40 focuses the delivery time spinner, and other keys their field. A key with no view
        // only updates the stored key.
        View view = key == 40 ? deliveryTimes : editTexts.get(key);
        if (view != null) {
            view.requestFocusFromTouch();
            // requestFocusFromTouch focuses the view even in touch mode. The scroll then goes to
            // the view's top edge within its parent.
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    public int getScrollPosition() {
        return scrollView.getScrollY();
    }

    public void setListPosition(int position) {
        // Posted so the scroll runs after the pending layout, when the content has its height.
        scrollView.post(() -> scrollView.scrollTo(0, position));
    }

    public int getSelectedPaymentMethod() {
        int position = paymentMethodSpinner.getSelectedItemPosition();
        // Maps the spinner position back to a method id, or -1 when nothing is selected or the
        // list changed.
        return position >= 0 && position < paymentMethods.size() ? paymentMethods.get(position).first : -1;
    }

    public int getSelectedPaymentPart() {
        // A missing selection (-1) is read as the first part.
        return Math.max(paymentParts.getSelectedItemPosition(), 0);
    }

    public int getSelectedBank() {
        // The raw position: -1 when nothing is selected, otherwise an index into the dataset's
        // banks.
        return banks.getSelectedItemPosition();
    }

    public String getSelectedDeliveryTime() {
        Object item = deliveryTimes.getSelectedItem();
        return item == null ? null : item.toString();
    }

    public void setSelectedDeliveryTimeIndex(int index) {
        deliveryTimes.setSelection(index);
    }

    public String getSelectedResidence() {
        return selectedResidence;
    }

    public void setSelectedResidence(String residence, UserAddress address) {
        selectedResidence = residence == null ? "" : residence;
    }

    public boolean isNewsLetterEnabled() {
        return getCheckBoxValue(34);
    }

    public boolean isRemarkSaverEnabled() {
        return getCheckBoxValue(42);
    }

    public void setRemarkSaverEnabled(boolean enabled) {
        setCheckBoxValue(42, enabled);
    }

    public void setVoucherMessage(String message) {
        voucherMessage.setText(message);
        voucherMessage.setVisibility(View.VISIBLE);
    }

    public void removeVoucherMessage() {
        voucherMessage.setVisibility(View.GONE);
    }

    public void setBanks(int selectedIndex) {
        List<String> names = new ArrayList<>();
        // Items are cast to Bank, so the dataset's bank list must hold Bank objects.
        for (Object bank : dataset.getBanks()) {
            names.add(((Bank) bank).getName());
        }
        fill(banks, names, selectedIndex);
        // Visibility is recomputed because the bank spinner may have gained or lost items.
        showPaymentChoices(getSelectedPaymentMethod());
    }

    public void setDeliveryTimes(ArrayList<String> times, String selected) {
        // An unknown or null selected time gives -1 from indexOf, which leaves the first time
        // selected.
        fill(deliveryTimes, times, times.indexOf(selected));
    }

    public void setPaymentMethods(ArrayList<Pair<Integer, String>> methods, ArrayList<Pair<Integer, String>> messages, int current) {
        paymentMethods = methods;
        // A null message list becomes an empty one, so messageOf always has a list to search.
        paymentMessages = messages == null ? new ArrayList<>() : messages;
        List<String> names = new ArrayList<>();
        // The method whose id equals current is selected, else the first. For example, [(0,
        // "Cash"), (3, "iDEAL")] with current 3 selects position 1.
        int selected = 0;
        for (Pair<Integer, String> method : methods) {
            if (method.first == current) selected = names.size();
            names.add(method.second);
        }
        fill(paymentMethodSpinner, names, selected);
        paymentMessage.setText(messageOf(getSelectedPaymentMethod()));
        showPaymentChoices(getSelectedPaymentMethod());
    }

    public void setPaymentParts(ArrayList<BigDecimal> parts, BigDecimal selected, BigDecimal orderTotal) {
        List<String> amounts = new ArrayList<>();
        for (BigDecimal part : parts) {
            amounts.add(activity.getCurrencyInstance(part));
        }
        // indexOf compares with BigDecimal.equals, which includes scale, so a selected 10.0 does
        // not match a part of 10.00 and the first part is selected.
        fill(paymentParts, amounts, parts.indexOf(selected));
        showPaymentChoices(getSelectedPaymentMethod());
    }

    public void setRecurringPaymentSaverEnabled(int state, int paymentMethod) {
        // Set before setChecked below, because the checked-change listener stores the value under
        // this method.
        recurringPaymentMethod = paymentMethod;
        CheckBox saver = checkBoxes.get(43);
        // State 0 hides the checkbox, state 1 offers to save details, and any other state offers
        // to use saved details.
        saver.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        saver.setText(activity.getString(R.string.contact_page, R.string.payment_section,
                state == 1 ? R.string.payment_save_details : R.string.payment_use_saved_details));
        saver.setChecked(((ContactFormActivity) activity).retreiveRecurringCheckbox(paymentMethod));
    }

    public void enableOrderButton(boolean enabled) {
        orderButton.setEnabled(enabled);
    }

    public void clearMap() {
        // Clears the inherited map, if one exists.
        if (maps != null) maps.clear();
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void stopScrolling() {
        // Scrolls by zero pixels through the smooth scroll path.
        scrollView.smoothScrollBy(0, 0);
    }

    @Override
    public View getContentLayout() {
        return scrollView;
    }
}
