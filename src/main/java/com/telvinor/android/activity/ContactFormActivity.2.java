package com.telvinor.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.RestaurantAbstract;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.repositories.addresses.model.UserAddress;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactFormActivity extends BasketTakeawayActivity {
    private RestaurantDetails restaurant = null;
    private String selectedDeliveryTime;
    private ArrayList<Pair<Integer, String>> paymentMethods = null;
    private int currentPaymentMethod = -1;
    private ArrayList<BigDecimal> paymentPartsMethod = null;
    private BigDecimal selectedPaymentPart = BigDecimal.ZERO;
    private int selectedBank = -1;
    private String selectedAddressId = null;
    private Order currentOrder = null;
    private boolean layoutLoaded = false;
    private boolean addressesLoaded = false;
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<>();
    private boolean recurringPaymentSelected = false;

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        basket.setIncludeVoucherPrice(true);
        // Set before the early returns. It is true even when the country list or restaurant is
        // missing, and in that case restaurant stays null.
        layoutLoaded = true;

        if (dataset.getCountryList() == null) {
            return;
        }

        if (dataset.getCurrentRestaurant() == null) {
            return;
        }

        restaurant = dataset.getCurrentRestaurant();

        if (isTablet()) {
            header.resetSearchTexts("", "", null);
        }

        // Defaults to 0 when nothing is stored. The value is then overwritten from the bundle path
        // or the content's selection in resetTexts.
        currentPaymentMethod = (Integer) SharedPreferenceProvider.getData(
                "lastPaymentMethod", 0);
        // Sign-up checkbox
        ((ContactFormContent) content).setCheckBoxValue(
                34,
                (Boolean) SharedPreferenceProvider.getData(
                        "check_signup", false));

        // Remarks checkbox
        ((ContactFormContent) content).setCheckBoxValue(
                42,
                (Boolean) SharedPreferenceProvider.getData(
                        "check_remarks", false));

        // A restored screen skips getRestaurantDataCheckout and the recurring-payment fetch, and
        // relies on the values saved in the bundle.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            header.setLayoutMode(0, false);

            getRestaurantDataCheckout();

            if (isRecurringPayment(currentPaymentMethod)) {
                fetchRecurringPayment(currentPaymentMethod);
            }
        }
        // Runs on both the fresh path and the restored path, so the bank list is fetched again
        // whenever method 3 is current.
        if (currentPaymentMethod == 3) {
            fetchBanks();
        }
    }

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle instance) {
        currentOrder = (Order) instance.getSerializable("current_order");
        if (currentOrder != null) {
            recurringPaymentSelected = instance.getBoolean("recurringPaymentSelected");
        }
        selectedAddressId = instance.getString("selectedAddress");
        // Fills the fields before the bundle values below, so the saved remarks and voucher code
        // replace what fillForms put in.
        fillForms(true);
        if (instance.getString("remarks") != null) {
            ((ContactFormContent) content).setEditTextValue(
                    41, instance.getString(
                    "remarks"), false);
        }
        ((ContactFormContent) content)
                .setFocussedEditText(instance.getInt("focussed_edittext"));
        selectedDeliveryTime = instance.getString("selected_delivery_time");
        selectedPaymentPart = (BigDecimal) instance.getSerializable(
                "selected_payment_part");
        if (selectedPaymentPart == null) {
            selectedPaymentPart = BigDecimal.ZERO;
        }
        // Bundle.getInt yields 0 when the key is absent, not the field's initial -1.
        selectedBank = instance.getInt("selected_bank_index");
        // When no map was saved, the existing empty map is kept, so the field is never null.
        if (instance
                .getSerializable("recurring_values") != null) {
            recurringPaymentValues = (HashMap<Integer, Integer>) instance
                    .getSerializable("recurring_values");
        }

        // Voucher code field
        ((ContactFormContent) content).setEditTextValue(50,
                instance.getString("voucher_code"), false);

        // The scroll position is applied after the restaurant info is rebuilt.
        fillRestaurantInfo();

        ((ContactFormContent) content)
                .setListPosition(instance.getInt("scroll_position"));
        updateOrderButton();
        if (instance.getBoolean("maps_visible")) {
            content.showMap(false);
        }
    }

    @Override
    public void resetTexts() {
        super.resetTexts();
        if (restaurant != null) {
            // The current selections are read back from the content before fillRestaurantInfo
            // rebuilds it, so they survive the text reset.
            selectedDeliveryTime = ((ContactFormContent) content)
                    .getSelectedDeliveryTime();
            currentPaymentMethod = ((ContactFormContent) content).getSelectedPaymentMethod();
            int selectedPartMethod = ((ContactFormContent) content).getSelectedPaymentPart();
            // When there is no parts list or the index is past its end, the previous
            // selectedPaymentPart is kept.
            if (paymentPartsMethod != null && selectedPartMethod < paymentPartsMethod.size()) {
                selectedPaymentPart = paymentPartsMethod.get(selectedPartMethod);
            }

            // Stays -1 unless method 3 is among the offered payment methods.
            selectedBank = -1;
            if (paymentMethods != null && !paymentMethods.isEmpty()) {
                for (Pair<Integer, String> pair : paymentMethods) {
                    if (pair.first == 0) {
                        selectedPartMethod = ((ContactFormContent) content)
                                .getSelectedPaymentPart();
                        if (paymentPartsMethod != null
                                && selectedPartMethod < paymentPartsMethod.size()) {
                            selectedPaymentPart = paymentPartsMethod.get(selectedPartMethod);
                        }
                    } else if (pair.first == 3) {
                        selectedBank = ((ContactFormContent) content).getSelectedBank();
                    }
                }
            }

            fillRestaurantInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open map closes first, then a visible basket, and only then does the
        // screen go back.
        if (content.isMapVisible()) {
            ((ContactFormContent) content).closeMap();
        } else if (basket.getView().getVisibility() == View.VISIBLE) {
            basket.closeBasket(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void loginUserSuccessfull(UserInfo userInfo) {
        super.loginUserSuccessfull(userInfo);
        addressesLoaded = true;

        UserAddress selectedObject = null;

        // Saved addresses are matched only for restaurants without a delivery polygon. Otherwise
        // the id is looked up from the street, postcode and city fields.
        if (userInfo.getAddresses() != null && !userInfo.getAddresses().isEmpty()
                && restaurant.getPolygonStatus().equals(RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
            // Pick the matching address with the selected id, otherwise the first matching one
            if (dataset.isCountry("239")) {
                for (UserAddress address : userInfo.getAddresses()) {
                    if (address.getVietnamCity() != null
                            && address.getVietnamDistrict() != null
                            && address.getVietnamId().equals(
                            dataset.getCurrentVietnamCity().getNodeId())
                            && address.getVietnamDistrict().equals(
                            dataset.getCurrentVietnamDistrict().getNodeId())) {
                        // With a selected id, the first match is only a fallback and the loop
                        // keeps scanning for that exact id. For example, if the matches have ids
                        // "a" and "b" and the selected id is "b", "b" wins. With no selected id,
                        // the first match is taken at once.
                        if (selectedObject == null) {
                            selectedObject = address;
                            if (selectedAddressId == null || selectedAddressId.length() == 0) {
                                break;
                            }
                        }
                        if (address.getAddressId().equals(selectedAddressId)) {
                            selectedObject = address;
                            break;
                        }
                    }
                }
            } else {
                // Without a current postcode this returns before the name, email and phone fields
                // are filled, before setPaymentMethods runs and before recurring values are
                // fetched.
                if (dataset.getCurrentPostcode() == null) {
                    return;
                }
                // Both sides are trimmed, stripped of newlines and upper-cased in the English
                // locale so the comparison does not depend on the device language. Where the
                // country has a parent postcode regex, spaces are also removed and matchPostcode
                // is applied.
                String userInput = dataset.getCurrentPostcode().trim()
                        .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                    userInput = matchPostcode(userInput.replaceAll(" ", ""));
                }
                for (UserAddress address : userInfo.getAddresses()) {
                    if (address.getId() != null) {
                        String postcodeToCompare = address.getId();
                        if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                            postcodeToCompare = matchPostcode(postcodeToCompare.replaceAll(" ", ""));
                        }
                        // The same first-match-or-selected-id rule as the branch for country 239,
                        // applied to normalized postcodes instead of city and district ids.
                        if (postcodeToCompare.equals(userInput)) {
                            if (selectedObject == null) {
                                selectedObject = address;
                                if (selectedAddressId == null || selectedAddressId.length() == 0) {
                                    break;
                                }
                            }
                            if (address.getAddressId().equals(selectedAddressId)) {
                                selectedObject = address;
                                break;
                            }
                        }
                    }
                }
            }

            // Only use the matched address when the restaurant has no delivery polygon
            if (selectedObject != null && restaurant != null
                    && restaurant.getPolygonStatus().equals(RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
                setAddress(selectedObject);
            } else {
                // Clears any earlier selection when no saved address matched.
                selectedAddressId = null;
            }
        } else {
            // No usable saved addresses: look up the address id matching the street, postcode
            // and city fields
            selectedAddressId = getAddressIdByUserInputMatch(
                    ((ContactFormContent) content)
                            .getEditTextValue(0)
                            .trim(),
                    ((ContactFormContent) content)
                            .getEditTextValue(1)
                            .trim(),
                    ((ContactFormContent) content)
                            .getEditTextValue(2)
                            .trim());
        }

        // Captured before resetTexts and restored after it, so filling the fields does not move
        // the list.
        int listPosition = ((ContactFormContent) content).getScrollPosition();

        // Fill name, email and phone fields with user data
        if (userInfo.getName() != null && userInfo.getName().length() > 0) {
            ((ContactFormContent) content)
                    .setEditTextValue(
                            30, userInfo
                                    .getName(), true);
        }
        // Falls back to the user name when the account has no email.
        if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
            ((ContactFormContent) content).setEditTextValue(
                    33, userInfo.getEmail().trim(),
                    true);
        } else {
            ((ContactFormContent) content).setEditTextValue(
                    33, userInfo.getUserName().trim(), true);
        }

        HashMap<String, String> userData = dataset.getUserData();
        if (userData != null && userData.get("Phonenumber") != null
                && userData.get("Phonenumber").length() > 0) {
            ((ContactFormContent) content).setEditTextValue(
                    32,
                    userData.get("Phonenumber"), false);
        }
        content.resetTexts();

        ((ContactFormContent) content).setListPosition(listPosition);

        setPaymentMethods();

        // Recurring values are fetched only for method 18, and only when the current country lists
        // 18 as enabled.
        if (currentPaymentMethod == 18
                && dataset.getCurrentCountry().getRecurringPaymentsEnabled() != null
                && (dataset.getCurrentCountry().getRecurringPaymentsEnabled()
                .contains(currentPaymentMethod))) {
            fetchRecurringPayment(currentPaymentMethod);
        }
    }

    @Override
    public void logoutUser() {
        super.logoutUser();

        TakeawayLog.log("Checkout - user logout event");

        // The focused field is kept across resetTexts.
        int focusedEditText = ((ContactFormContent) content).getFocussedEditText();
        selectedAddressId = null;
        content.resetTexts();
        ((ContactFormContent) content).setFocussedEditText(focusedEditText);
        setPaymentMethods();

        // Drops the cached recurring values for method 18. After the next login they are fetched
        // again in loginUserSuccessfull.
        if (currentPaymentMethod == 18) {
            recurringPaymentValues.remove(currentPaymentMethod);
        }
    }

    /**
     * Fill all the required forms.
     * Field tags: 0 street, 1 postcode, 2 city, 3 suburb, 12 ward, 30 name, 31 company name,
     * 32 phone, 33 email, 41 remarks, 50 voucher code.
     *
     * @param checkIsLoggedIn when set, the saved user data is filled in whatever the login state
     *                        and the saved addresses are not fetched
     */
    private void fillForms(boolean checkIsLoggedIn) {
        HashMap<String, String> userDataHash = dataset.getUserData();
        // With no saved user data, nothing is filled, including the voucher code.
        if (userDataHash != null) {
            String countryId = dataset.getCurrentCountry().getCountryInternalCode();

            if (dataset.getCurrentStreet() != null
                    && dataset.getCurrentStreet().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(
                                0, dataset
                                        .getCurrentStreet() == null ? "" : dataset.getCurrentStreet()
                                        + (dataset.getCurrentHouseNumber() == null ? "" : " "
                                        + dataset.getCurrentHouseNumber()),
                                checkIsLoggedIn);
            }

            // Country 4 shows the delivery area name in the postcode field instead of a postcode.
            if (countryId.equals("4") && dataset.getCurrentDeliveryArea() != null) {
                ((ContactFormContent) content)
                        .setEditTextValue(1,
                                dataset.getCurrentDeliveryArea().getName(), checkIsLoggedIn);
            } else if (dataset.getCurrentPostcode() != null
                    && dataset.getCurrentPostcode().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(1,
                                dataset.getCurrentPostcode(), checkIsLoggedIn);
            }

            if (dataset.getCurrentCity() != null && dataset.getCurrentCity().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(2,
                                dataset.getCurrentCity(), checkIsLoggedIn);
            }

            // Countries 2 and 3 show the delivery area in the suburb field, or hide that field
            // when there is no area.
            if (countryId.equals("3") || countryId.equals("2")) {
                if (dataset.getCurrentDeliveryArea() != null) {
                    ((ContactFormContent) content).setEditTextValue(
                            3,
                            dataset.getCurrentDeliveryArea().getName(), checkIsLoggedIn);
                } else {
                    ((ContactFormContent) content)
                            .hideEditText(3);
                }
            }

            UserInfo user = dataset.getUserInfo();

            // The saved-data block runs only when a "Postcode" entry exists, even if that entry is
            // empty.
            if (userDataHash.get("Postcode") != null) {

                // When restoring, saved data overwrites the fields from the current search.
                if (checkIsLoggedIn) {
                    if (userDataHash.get("FullAddress") != null
                            && userDataHash.get("FullAddress").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                0,
                                userDataHash.get("FullAddress"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Postcode") != null
                            && userDataHash.get("Postcode").length() > 0) {
                        ((ContactFormContent) content)
                                .setEditTextValue(
                                        1,
                                        userDataHash.get("Postcode"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("City") != null
                            && userDataHash.get("City").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                2, userDataHash
                                        .get("City"), checkIsLoggedIn);
                    }
                    if (!countryId.equals("239")) {
                        if (userDataHash.get("Postcode") != null
                                && userDataHash.get("Postcode").length() > 0) {
                            ((ContactFormContent) content)
                                    .setEditTextValue(
                                            1,
                                            userDataHash.get("Postcode"), checkIsLoggedIn);
                        }
                        if (userDataHash.get("City") != null
                                && userDataHash.get("City").length() > 0) {
                            ((ContactFormContent) content).setEditTextValue(
                                    2, userDataHash
                                            .get("City"), checkIsLoggedIn);
                        }
                    }
                    setCountrySpecificAddress(checkIsLoggedIn);
                } else if (restaurant.getPolygonStatus().equals(
                        RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
                    // When not restoring and the restaurant has no polygon, saved data is applied
                    // only if it belongs to the searched area.
                    if (!countryId.equals("239")) {
                        String postcodeToCompare = userDataHash.get("Postcode").trim()
                                .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                        String userInput = dataset.getCurrentPostcode().trim()
                                .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                        if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                            postcodeToCompare = matchPostcode(postcodeToCompare
                                    .replaceAll(" ", ""));
                            userInput = matchPostcode(userInput.replaceAll(" ", ""));
                        }
                        // This is a containment test, not equality. A saved "1234AB" matches a
                        // typed "1234". Only empty fields are filled below, so anything the user
                        // has typed is kept.
                        if (postcodeToCompare.contains(userInput)) {
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(1))
                                    && !TextUtils.isEmpty(userDataHash.get("Postcode"))) {
                                ((ContactFormContent) content)
                                        .setEditTextValue(
                                                1,
                                                userDataHash.get("Postcode"), checkIsLoggedIn);
                            }
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(2))
                                    && !TextUtils.isEmpty(userDataHash.get("City"))) {
                                ((ContactFormContent) content).setEditTextValue(
                                        2, userDataHash
                                                .get("City"), checkIsLoggedIn);
                            }
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(0))
                                    && !TextUtils.isEmpty(userDataHash.get("FullAddress"))) {
                                ((ContactFormContent) content).setEditTextValue(
                                        0, userDataHash
                                                .get("FullAddress"), checkIsLoggedIn);
                            }
                            setCountrySpecificAddress(checkIsLoggedIn);
                        }
                    } else {
                        // For country 239, the saved data is used only when both city and district
                        // node ids equal the current ones.
                        if (dataset.getCurrentVietnamCity() != null
                                && userDataHash.get("VietnamCity") != null
                                && dataset.getCurrentVietnamDistrict() != null
                                && userDataHash.get("VietnamDistrict") != null
                                && dataset.getCurrentVietnamCity().getNodeId()
                                .equals(userDataHash.get("VietnamCity"))
                                && dataset.getCurrentVietnamDistrict().getNodeId()
                                .equals(userDataHash.get("VietnamDistrict"))) {

                            if (userDataHash.get("Ward") != null
                                    && userDataHash.get("Ward").length() > 0) {
                                ((ContactFormContent) content).setEditTextValue(
                                        12,
                                        userDataHash.get("Ward"), checkIsLoggedIn);
                            }
                            if (userDataHash.get("FullAddress") != null
                                    && userDataHash.get("FullAddress").length() > 0) {
                                ((ContactFormContent) content).setEditTextValue(
                                        0,
                                        userDataHash.get("FullAddress"), checkIsLoggedIn);
                            }
                            setCountrySpecificAddress(checkIsLoggedIn);
                        }
                    }

                } else {
                    // For restaurants with a delivery polygon, the country-specific address is
                    // applied only when the saved full address equals the current street.
                    if (userDataHash.get("FullAddress") != null
                            && userDataHash.get("FullAddress").length() > 0
                            && userDataHash.get("FullAddress").equals(
                            dataset.getCurrentStreet())) {
                        setCountrySpecificAddress(checkIsLoggedIn);
                    }
                }
                // Contact fields come from saved data when restoring or when no user is logged in.
                // For a logged-in user they are filled in loginUserSuccessfull.
                if (checkIsLoggedIn || user == null || !user.isLoggedIn()) {
                    if (userDataHash.get("Name") != null
                            && userDataHash.get("Name").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                30, userDataHash
                                        .get("Name"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Companyname") != null
                            && userDataHash.get("Companyname").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                31, userDataHash
                                        .get("Companyname"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Phonenumber") != null
                            && userDataHash.get("Phonenumber").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                32, userDataHash
                                        .get("Phonenumber"), checkIsLoggedIn);
                    }
                    if (dataset.getEmail() != null && dataset.getEmail().length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                33, dataset.getEmail(),
                                checkIsLoggedIn);
                    }
                }

            }

            // Saved addresses are requested only on a fresh fill for a logged-in user.
            if (!checkIsLoggedIn && user != null && user.isLoggedIn()) {
                // check if we have saved addresses and use them
                getUserAddresses();
            }

            // A saved remark also switches the remark saver on.
            if (userDataHash.get("Remarks") != null
                    && userDataHash.get("Remarks").length() > 0) {
                ((ContactFormContent) content).setRemarkSaverEnabled(true);
                ((ContactFormContent) content).setEditTextValue(
                        41,
                        userDataHash.get("Remarks"), checkIsLoggedIn);
            }
            // Refreshes the texts so a selected saved address is reflected.
            if (selectedAddressId != null) {
                content.resetTexts();
            }

            // Restoring a cart voucher here runs after all address fields are filled. restoreState
            // then overrides it with the bundle's voucher code.
            Cart restaurantCart = dataset.getCart(restaurant.getId());
            if (restaurantCart.getVoucher() != null) {
                ((ContactFormContent) content).setEditTextValue(50,
                        restaurantCart.getVoucher().getVoucherCode(), false);
            }
        }
    }
}
