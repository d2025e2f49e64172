package com.telvinor.android.activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Address;
import com.telvinor.android.data.Bank;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.enums.OpeningStatus;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout form: checks the contact and delivery data for one restaurant's cart and turns it into
 * an order.
 */
public class ContactFormActivity extends BasketTakeawayActivity {
    // the restaurant that should be ordered from
    private RestaurantDetails restaurant = null;
    // the delivery time
    private String selectedDeliveryTime;

    // stores the current selected payment method
    private int currentPaymentMethod = -1;

    // the selectable payment part amounts
    private ArrayList<BigDecimal> paymentPartsMethod = null;

    // stores the current selected bank in the list of banks, -1 if not set
    private int selectedBank = -1;

    // stores the current selected address, null if not set
    private String selectedAddressId = null;

    private int orderCounter = 0;

    /**
     * Filled by prepareOrder only after every check passes.
     */
    private Order currentOrder = null;

    /**
     * Read from checkbox 43 each time prepareOrder runs.
     */
    private boolean recurringPaymentSelected = false;

    /**
     * Validates the cart, the delivery address, contact details and payment choices, then fills in
     * the current order or focuses the first invalid field.
     */
    private boolean prepareOrder() {
        TakeawayLog.log("Checks if the order is OK and then place it");
        if (orderCounter == 0 && dataset.getCurrentCountry() != null) {
            orderCounter++;
            int orderingMode = dataset.getOrderingMode();
            ContactFormContent content = (ContactFormContent) this.content;
            currentPaymentMethod = content.getSelectedPaymentMethod();
            // The checkbox state and payment method are stored in fields before validation, so
            // they keep these values even when the order fails.
            recurringPaymentSelected = content.getCheckBoxValue(43);
            String countryCode = dataset.getCurrentCountry().getCountryInternalCode();
            // The discount and total are computed before the empty-cart check, so both are also
            // computed for an empty cart.
            BigDecimal discount = CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, orderingMode, true);
            // The total is the cart total minus all discounts, rounded. It is used only for the
            // delivery minimum. For example, a cart of 12.50 with 2.00 discount gives 10.50, which
            // is rejected against a minimum of 15.00.
            BigDecimal total = CartTools.roundAmount(CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), orderingMode, true).subtract(discount));

            // cart must not be empty
            if (dataset.getCart(restaurant.getId()).isEmpty()) {
                Toast.makeText(this, getString(R.string.basket_page, R.string.basket_section, R.string.basket_basket_empty), Toast.LENGTH_SHORT).show();
                clearOrder();
                return false;

            } else if (orderingMode == 1 && total.compareTo(restaurant.getMinimumAmount()) < 0) {
                String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_minimum_error);
                message = message.replace("$restaurant", restaurant.getName());
                message = message.replace("$costs", getCurrencyInstance(restaurant.getMinimumAmount()));
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK sends the user back to the basket so the cart can be filled up to the
                        // minimum.
                        showBasket();
                        closeTakeawayDialog();
                    }
                };
                // The dialog has only an OK action. Validation stops here and the order is
                // cleared.
                showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, null), null);
                clearOrder();
                return false;
            } else {
                Address address = new Address();
                address.setId(selectedAddressId);

                boolean success = true;
                int focus = -1;

                if (orderingMode == 1) {
                    // Country 239 uses the stored city and district in place of a typed postcode
                    // and city. The postcode and city checks below skip it for the same reason.
                    if (!countryCode.equals("239")) {
                        // Upper-casing uses Locale.ENGLISH so the result does not depend on
                        // device-specific case rules.
                        address.setPostcode(content.getEditTextValue(1).toUpperCase(Locale.ENGLISH).trim());
                    } else {
                        address.setVietnamCity(dataset.getCurrentVietnamCity());
                        address.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
                    }
                    address.setStreet(content.getEditTextValue(0).trim());
                    address.setFlatNumber(content.getEditTextValue(4).trim());
                    address.setHouseName(content.getEditTextValue(5).trim());
                    address.setEntrance(content.getEditTextValue(6).trim());
                    address.setStock(content.getEditTextValue(7).trim());
                    address.setDoor(content.getEditTextValue(8).trim());
                    address.setAccessCode(content.getEditTextValue(10).trim());
                    address.setIntercom(content.getEditTextValue(11).trim());
                    address.setFloor(content.getEditTextValue(9).trim());
                    address.setWard(content.getEditTextValue(12).trim());
                    address.setResidence(content.getSelectedResidence().trim());
                    address.setApartmentName(content.getEditTextValue(14).trim());
                    address.setRoomNumber(content.getEditTextValue(15).trim());
                    address.setHotelName(content.getEditTextValue(16).trim());
                    address.setRoomNumber(content.getEditTextValue(15).trim());
                    address.setBuildingName(content.getEditTextValue(17).trim());
                    address.setCompoundName(content.getEditTextValue(18).trim());
                    address.setCompoundAddress(content.getEditTextValue(19).trim());
                    address.setCompanyName(content.getEditTextValue(31).trim());
                    address.setLatitude(dataset.getSelectedLatitude());
                    address.setLongitude(dataset.getSelectedLongitude());
                    if (!countryCode.equals("239")) {
                        address.setCity(content.getEditTextValue(2).trim());
                    }

                    // check if the given postcode, address and city are OK
                    if (address.getStreet().length() == 0 || !address.getStreet().matches(".*\\d+.*") || (!countryCode.equals("45") && !address.getStreet().matches(".*[A-Za-z]+.*")) || (countryCode.equals("45") && !address.getStreet().matches(".*[A-Za-z\\u0400-\\u04FF]+.*"))) {
                        // for Vietnam a non-empty street is enough
                        if (!(countryCode.equals("239") && address.getStreet().length() > 0)) {
                            // The street fails when it is empty, has no digit, or has no letter.
                            // Cyrillic letters also count for country 45. For example, "Main
                            // Street" fails because it has no digit, and "12" fails because it has
                            // no letter. For country 239 only an empty street fails.
                            success = false;
                            focus = 0;
                        }
                    }
                    if (!countryCode.equals("239") && address.getCity().length() == 0) {
                        success = false;
                        // Focus is set only while it is still -1, so the first failed check picks
                        // the field. The check order is street 0, city 2, postcode 1, name 30,
                        // phone 32, e-mail 33, time 40 and voucher 50. Reordering the checks
                        // changes which field gets focus.
                        if (focus == -1) {
                            focus = 2;
                        }
                    }

                    // validate extra address
                    String extraAddress = address.getExtraAddressJSON(countryCode, dataset.isLieferserviceDE());
                    // The extra address must parse as a JSON object. If it does not, the order
                    // fails without moving focus, because no single field is to blame.
                    if (extraAddress.length() > 0) {
                        try {
                            new JSONObject(extraAddress);
                        } catch (JSONException e) {
                            Dataset.log(e.getMessage());
                            success = false;
                        }
                    }

                    // validate post code and delivery area
                    if (!countryCode.equals("239")) {
                        // The selected delivery area is copied onto the address only when one is
                        // set. Otherwise the address keeps none.
                        if (dataset.getCurrentDeliveryArea() != null) {
                            address.setDeliveryArea(dataset.getCurrentDeliveryArea());
                        }
                        // If the postcode format check fails, the delivery area checks below are
                        // skipped entirely.
                        if (!checkPostcode(address.getPostcode())) {
                            success = false;
                            if (focus == -1) {
                                focus = 1;
                            }
                        } else if (dataset.getCurrentCountry() == null || !CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                            // This area check runs only when the country is not polygon-only. When
                            // a delivery area is selected, the postcode must lie in it. If not,
                            // the order stops with a dialog.
                            if (dataset.getCurrentDeliveryArea() != null && !checkPostcodeIsDeliveryArea(address.getPostcode())) {
                                TakeawayLog.log("Prepare order - delivery are not valid event.");
                                String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_delivery_area_error);
                                message = message.replace("$area", dataset.getCurrentDeliveryArea().getName());
                                message = message.replace("$postcode", address.getPostcode());
                                // OK puts focus back on the postcode field, field 1, so the user
                                // can correct it.
                                View.OnClickListener okListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                        closeTakeawayDialog();
                                    }
                                };
                                View.OnClickListener cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel clears the stored street, city, formatted address
                                        // and coordinates. It then reopens the restaurant list for
                                        // the typed postcode and passes on the restaurant id and
                                        // the formatted cart. CLEAR_TOP removes the activities
                                        // above that list.
                                        dataset.setCurrentFormattedAddress(null);
                                        dataset.setCurrentStreet(null);
                                        dataset.setCurrentCity(null);
                                        dataset.setSelectedLatitude(0);
                                        dataset.setSelectedLongitude(0);
                                        Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                        // The listener captures address, so that local must stay
                                        // effectively final and must not be reassigned anywhere in
                                        // this method.
                                        mainListIntent.putExtra("postcode", address.getPostcode());
                                        mainListIntent.putExtra("isGeoPostcode", false);
                                        mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                        // add order (if any) to main restaurant list intent
                                        Order order = new Order();
                                        order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                        mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                        mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainListIntent);
                                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                        closeTakeawayDialog();
                                    }
                                };
                                showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, cancelListener), null);
                                clearOrder();
                                return false;
                            } else {
                                // Only results 1, 2 and 3 stop the order with a dialog. Any other
                                // value falls through the empty default and validation goes on
                                // with the name, phone and e-mail checks.
                                int ok = postcodeWithinDeliveryArea(address.getPostcode());
                                switch (ok) {
                                    case 1:
                                        // postcode not within the delivery area
                                        String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_not_within_error);
                                        // In this message the $area placeholder is filled with the
                                        // postcode, not with an area name.
                                        message = message.replace("$area", address.getPostcode());
                                        message = message.replace("$restaurant", restaurant.getName());
                                        View.OnClickListener okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        View.OnClickListener cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, cancelListener), null);

                                        clearOrder();
                                        return false;

                                    case 2:
                                        // minimum order amount false
                                        TakeawayLog.log("Prepare order : minimum order amount check failed.");
                                        // Cases 2 and 3 reuse the okListener and cancelListener
                                        // variables declared in case 1. All cases of a switch
                                        // share one scope, so they are reassigned here, not
                                        // declared again.
                                        okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_minimum_error), okListener, cancelListener), null);
                                        clearOrder();
                                        return false;

                                    case 3:
                                        // delivery costs false
                                        TakeawayLog.log("Prepare order : delivery costs check failed.");
                                        okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_delivery_costs_error), okListener, cancelListener), null);
                                        clearOrder();
                                        return false;
                                    default:
                                }
                            }
                        }
                    }
                } else {
                    // pickup orders carry no delivery address
                    address.setStreet("");
                    address.setHouseNumber("");
                    address.setVietnamCity(dataset.getCurrentVietnamCity());
                    address.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
                    address.setPostcode((dataset.getCurrentPostcode() != null) ? dataset.getCurrentPostcode() : "");
                    address.setDeliveryArea(dataset.getCurrentDeliveryArea());
                    address.setCity("");
                }

                // check if the name is OK
                String name = content.getEditTextValue(30).trim();
                if (name.length() == 0) {
                    success = false;
                    if (focus == -1) {
                        focus = 30;
                    }
                }

                // check if the phone number is OK
                address.setPhonenumber(content.getEditTextValue(32).trim());
                if (address.getPhonenumber().length() == 0) {
                    success = false;
                    if (focus == -1) {
                        focus = 32;
                    }
                }

                // check if the e-mail address is valid
                String email = content.getEditTextValue(33).trim();
                if (!checkEmailAddress(email)) {
                    success = false;
                    if (focus == -1) {
                        focus = 33;
                    }
                }

                // This local hides the field of the same name. Only the local reaches the order,
                // and the field is not updated here.
                String selectedDeliveryTime = content.getSelectedDeliveryTime();
                if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals(String.valueOf(OpeningStatus.PREORDER.getStatus()))) {
                    // While the restaurant is in preorder status, a time that still equals the
                    // select-time prompt only marks field 40 as the focus target. It does not
                    // clear success by itself.
                    if (getString(R.string.contact_page, R.string.delivery_section, dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time).equals(selectedDeliveryTime)) {
                        if (focus == -1) {
                            focus = 40;
                        }
                    }
                }

                // check if the delivery time is OK
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                try {
                    simpleDateFormat.parseObject(selectedDeliveryTime);
                } catch (ParseException e) {
                    selectedDeliveryTime = "";
                }

                String paymentPart = "";
                // payment part amount for payment method 0
                if (currentPaymentMethod == 0) {
                    // For payment method 0, part index 0 means no part amount was chosen, so the
                    // payment part stays empty.
                    if (content.getSelectedPaymentPart() == 0) {
                        paymentPart = "";
                    } else {
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
                        dfs.setDecimalSeparator(',');
                        dfs.setGroupingSeparator('.');
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(dfs);
                        df.setMinimumFractionDigits(2);
                        df.setMaximumFractionDigits(2);
                        df.setGroupingUsed(false);
                        df.setDecimalSeparatorAlwaysShown(true);
                        // The amount is formatted with a comma decimal point and no grouping, then
                        // turned into a dot-decimal string. This keeps the result the same
                        // whatever the device locale is. For example, 25 gives "25,00" and then
                        // "25.00". DecimalFormat rounds half-even, so 12.345 gives "12.34".
                        paymentPart = df.format(paymentPartsMethod.get(content.getSelectedPaymentPart())).replace(".", "").replace(',', '.').trim();
                    }
                }

                // if payment method is ideal then a bank must have been chosen
                String bankId = "";
                if (currentPaymentMethod == 3) {
                    int bank = content.getSelectedBank();
                    // iDEAL (method 3) needs a bank index of at least 0, a loaded bank list and a
                    // non-null entry. Without them the method returns at once, before any focus is
                    // set, even if other fields were also invalid.
                    if (bank >= 0 && dataset.getBanks() != null && dataset.getBanks().get(bank) != null) {
                        bankId = ((Bank) dataset.getBanks().get(bank)).getBankId();
                    } else {
                        clearOrder();
                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_ideal_no_bank_error), null, null), null);
                        return false;
                    }
                }

                Cart cart = dataset.getCart(restaurant.getId());
                // A voucher is invalid when checkVoucherValid returns non-empty text. That sends
                // focus to field 50.
                if (cart.getVoucher() != null && checkVoucherValid().length() > 0) {
                    if (focus == -1) {
                        focus = 50;
                    }
                    success = false;
                }

                String remarks = content.getEditTextValue(41).trim();

                // The newsletter choice is sent as the string "1" or "0".
                String newsLetterUpdate = "0";
                if (content.isNewsLetterEnabled()) {
                    newsLetterUpdate = "1";
                }

                //get firebase id
                String firebaseId = notificationHelper.getFirebaseToken(this);

                // Company name is read again from field 31, the same field as the address company
                // name above.
                String companyName = content.getEditTextValue(31).trim();

                // User data is stored only when every check passed. Which keys are saved depends
                // on the country code.
                if (success) {
                    // save the user data to the dataset
                    HashMap<String, String> additionalUserData = new HashMap<String, String>();
                    additionalUserData.put("Name", name);
                    additionalUserData.put("Companyname", companyName);
                    additionalUserData.put("Phonenumber", address.getPhonenumber());
                    dataset.setEmail(email);
                    additionalUserData.put("FullAddress", address.getStreet());
                    if (countryCode.equals("239")) {
                        // For country 239 the current city and district must be set, because their
                        // node ids are read here without a null check.
                        additionalUserData.put("VietnamCity", dataset.getCurrentVietnamCity().getNodeId());
                        additionalUserData.put("VietnamDistrict", dataset.getCurrentVietnamDistrict().getNodeId());
                        additionalUserData.put("Ward", address.getWard());
                        additionalUserData.put("Residence", address.getResidence());
                        additionalUserData.put("ApartmentName", address.getApartmentName());
                        additionalUserData.put("Floor", address.getFloor());
                        additionalUserData.put("RoomNumber", address.getRoomNumber());
                        additionalUserData.put("HotelName", address.getHotelName());
                        additionalUserData.put("BuildingName", address.getBuildingName());
                        additionalUserData.put("CompoundName", address.getCompoundName());
                        additionalUserData.put("CompoundAdress", address.getCompoundAddress());
                    } else {
                        additionalUserData.put("Postcode", address.getPostcode());
                        additionalUserData.put("City", address.getCity());
                        if (countryCode.equals("5")) {
                            additionalUserData.put("Entrance", address.getEntrance());
                            additionalUserData.put("Stock", address.getStock());
                            additionalUserData.put("Door", address.getDoor());
                        } else {
                            if (countryCode.equals("180")) {
                                additionalUserData.put("Flatnumber", address.getFlatNumber());
                                additionalUserData.put("Accesscode", address.getAccessCode());
                                additionalUserData.put("Floor", address.getFloor());

                            } else {
                                // For country 2, floor is saved only when isLieferserviceDE is
                                // false.
                                if (countryCode.equals("2") && !dataset.isLieferserviceDE()) {
                                    additionalUserData.put("Floor", address.getFloor());

                                } else {
                                    if (countryCode.equals("181")) {
                                        additionalUserData.put("Floor", address.getFloor());
                                    } else if (countryCode.equals("45")) {
                                        additionalUserData.put("Entrance", address.getEntrance());
                                        additionalUserData.put("Floor", address.getFloor());
                                        additionalUserData.put("ApartmentName", address.getApartmentName());
                                    } else if (countryCode.equals("184")) {
                                        additionalUserData.put("Entrance", address.getEntrance());
                                        additionalUserData.put("Floor", address.getFloor());
                                        additionalUserData.put("ApartmentName", address.getApartmentName());
                                        additionalUserData.put("Intercom", address.getIntercom());
                                    }
                                }
                            }
                        }
                    }
                    dataset.setUserData(additionalUserData);
                    dataset.writeUserData();

                    // assemble the order
                    currentOrder = new Order();
                    currentOrder.setName(name);
                    currentOrder.setCompanyName(companyName);
                    currentOrder.setAddress(address);
                    currentOrder.setEMail(email);
                    currentOrder.setDeliveryTime(selectedDeliveryTime);
                    currentOrder.setPaymentPart(paymentPart);
                    currentOrder.setPaymentMethod(Integer.toString(currentPaymentMethod));
                    currentOrder.setBankId(bankId);
                    currentOrder.setRemarks(remarks);
                    currentOrder.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                    currentOrder.setFoodTrackerId(firebaseId);
                    currentOrder.setNewsLetter(newsLetterUpdate);
                    currentOrder.setRestaurant(restaurant);
                    if (cart.getVoucher() != null) {
                        currentOrder.setVoucherCode(cart.getVoucher().getVoucherCode());
                    }
                    // The delivery method is "0" for ordering mode 1 (delivery) and "1" otherwise.
                    // It runs opposite to the ordering mode.
                    currentOrder.setDeliveryMethod(orderingMode == 1 ? "0" : "1");
                } else {
                    // On failure the first invalid field gets focus. That happens only when a
                    // check set one; the JSON check alone leaves focus at -1.
                    if (this.orderCounter != 0) {
                        if (focus > -1) {
                            content.setFocussedEditText(focus);
                        }
                        clearOrder();
                    }
                }
                return success;
            }
        }
        // Reached when a check is already counted or no country is set.
        return false;
    }

}
