package com.telvinor.android.activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import com.google.maps.android.PolyUtil;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.PolygonArea;
import com.telvinor.android.data.PostcodeArea;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactFormActivity extends BasketTakeawayActivity {
	private String selectedDeliveryTime;

	//restaurant details
	private RestaurantDetails restaurant = null;
	private ArrayList<String> delivery_times = null;
	private HashMap<String, Date> deliveryTimesDateFormat = new HashMap<String, Date>();

	//function to drop repeated or lower prices following each other
	private ArrayList<BigDecimal> uniqueArrayList(ArrayList<BigDecimal> duplicateList) {
        ArrayList<BigDecimal> tmpList = new ArrayList<BigDecimal>();
        BigDecimal tmp = new BigDecimal(-1);
        for (BigDecimal fee : duplicateList) {
            // Each fee is compared with the input element just before it, not with the last kept
            // one. [1,2,2,1,3] gives [1,2,3], and [5,3,4] gives [5,4].
            if (fee.compareTo(tmp) > 0) {
                tmpList.add(fee);
            }
            tmp = fee;
        }

        return tmpList;
    }

	//function to set times for deliverytimes spinner
	private void setTimes() {
		try {
			ArrayList<DeliveryWindow> times = null;
			// "0" means closed. The user is told, and the spinner and the time map from the
			// previous call are left as they are.
			if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("0")){
				String message = getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed).replace("$restaurant", restaurant.getName());
				TakeawayAlertDialog dialog = new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activityOutofDate();
						closeTakeawayDialog();
					}
                }, null);
				showTakeawayDialog(dialog, null);
				return;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// The server time must be in yyyy-MM-dd HH:mm:ss. Otherwise the ParseException below
			// skips the whole update.
			Date currentTime = sdf.parse(dataset.getServerTime());

			// Rebuilt on each call so labels from an earlier call can't be resolved any more.
			deliveryTimesDateFormat =  new HashMap<String, Date>();
			
			ArrayList<DeliveryWindow> timesToday = new ArrayList<DeliveryWindow>();
			// ordering mode 1 uses the delivery info, every other mode the pickup info
			if (dataset.getOrderingMode() == 1) {
				if (restaurant.getDeliverInfo().getTimes_today() != null){
					times = restaurant.getDeliverInfo().getTimes_today();
				}				
			}
			else {
				if (restaurant.getPickUpInfo().getTimes_today() != null){
					times = restaurant.getPickUpInfo().getTimes_today();
				}									
			}

			if (times != null) {
				for (DeliveryWindow time : times) {
					Date endTimeDate = sdf.parse(time.getEndTime());
					// Windows that end at or before the server time are dropped.
					if (currentTime.before(endTimeDate)) {
						timesToday.add(time);
					}
				}
			}

			delivery_times = new ArrayList<String>();
			
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

			// "2" adds a prompt entry first. checkProductWithinDeliveryTime rejects it if it is
			// still selected.
			if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("2")) {
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, (dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time)));
			}
			else if (dataset.getOrderingMode() == 1 && restaurant.getOpenClosed(dataset.getOrderingMode()).equals("1")) { //only delivery offers asap
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap));
			}

			Date endTimeDate = null;
			Date startTimeDate = null;

			for (DeliveryWindow time : timesToday) {

				startTimeDate = sdf.parse(time.getStartTime());
				endTimeDate = sdf.parse(time.getEndTime());

				int deliveryTime;
				
				int mealPrepTime = (dataset.getOrderingMode() == 1) ? restaurant.getDeliverInfo().getMealPrepTime() : restaurant.getPickUpInfo().getMealPrepTime();
				
				if (mealPrepTime == 0) {
					// A meal prep time of 0 means none is configured, so the defaults are used.
					deliveryTime = (dataset.getOrderingMode() == 1) ? 45 : 25; // default meal prep time, 45 for delivery and 25 minutes pickup.
				}
				else {
					// Rounds the prep time up to a multiple of 5 minutes: 23 gives 25, and 25
					// stays 25.
					deliveryTime =  (int) Math.ceil((double) mealPrepTime / 5) * 5;
				}

				Date currentTimePlusPrep;

				// A window that hasn't started yet counts its prep time from the window start, not
				// from now.
				if (!startTimeDate.before(currentTime)) {
					currentTimePlusPrep = new Date(startTimeDate.getTime() + (deliveryTime * 60) * 1000);
				} else {
					// round the current time up to the next five minutes
					long roundMillis = 5 * 60 * 1000;
					// Rounds up to the next whole five minutes since the epoch, so 12:03:20
					// becomes 12:05:00. currentTime itself is replaced, so later windows in this
					// loop use the rounded value.
					long roundedMilliseconds = ((long) Math.ceil(currentTime.getTime() / (double)roundMillis)) * roundMillis;
					currentTime = new Date(roundedMilliseconds);
					currentTimePlusPrep = new Date(roundedMilliseconds + (long) (deliveryTime * 60) * 1000);
				}

				// steps of 15 minutes, ordering mode 3 uses steps of 5 minutes
				long incrementBy = 15;
				// Mode 3 offers 5-minute slots, and every other mode offers 15-minute slots.
				if (dataset.getOrderingMode() == 3) {
					incrementBy = 5;
				}

				Date incrementTime = currentTimePlusPrep;
				// Slots must start strictly before the window end.
				while (incrementTime.before(endTimeDate)) {
					if (incrementTime.after(currentTime)) {
						delivery_times.add(sdfTime.format(incrementTime));
						// Keyed by the HH:mm label that checkProductWithinDeliveryTime looks up
						// later. If windows overlap, the same label is added twice to the list and
						// the later Date replaces the earlier one here.
						deliveryTimesDateFormat.put(sdfTime.format(incrementTime), incrementTime);
					}
					incrementTime = new Date(incrementTime.getTime() + (incrementBy * 60) * 1000);
				}
			}


			// ASAP is the fallback, so the spinner is never empty.
			if (delivery_times.isEmpty())
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap));

			((ContactFormContent) content).setDeliveryTimes(delivery_times, this.selectedDeliveryTime);
		} catch (ParseException e) {
			// On a parse failure the spinner is not updated.
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the postcode completely matches the postcode regex.
	 * @param postcodeString Postcode.
	 * @return if postcode matches regex.
	 */
	public boolean checkPostcode(String postcodeString) {
		// Polygon-only countries accept any postcode text.
		if(dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())){
			//This country supports polygon only.
			return true;
		}
		if(dataset.getCurrentCountry() != null) {
			Pattern postcodePattern;
			// The strict regex is preferred, and the lenient one is used only when no strict one
			// is set.
			if (dataset.getCurrentCountry().getStrictPostcodeRegex() != null) {
				postcodePattern = Pattern.compile(dataset.getCurrentCountry().getStrictPostcodeRegex());
			} else {
				postcodePattern = Pattern.compile(dataset.getCurrentCountry().getLenientPostcodeRegex());
			}
			Matcher matcher = postcodePattern.matcher(postcodeString);
			// matches() requires the whole string to fit the pattern, not just a part of it.
			return matcher.matches();
		}
		// With no current country, every postcode is rejected.
		return false;
	}

	/**
	 * Checks if the given postcode is in within the delivery area.
	 * @param responsePostcode Postcode
	 * @return boolean if the provided postcode contains the current postcode of the dataset.
	 */
	public boolean checkPostcodeIsDeliveryArea(String responsePostcode){
		// Both sides are normalised the same way: trimmed, newlines removed, upper-cased with the
		// English locale.
		String postcodeResponse = responsePostcode.trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		String restaurantPostcode = dataset.getCurrentPostcode().trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		if(dataset.getCurrentCountry().getParentPostcodeRegex() != null){
			postcodeResponse = matchPostcode(postcodeResponse.replaceAll(" ", ""));
			restaurantPostcode = matchPostcode(restaurantPostcode.replaceAll(" ", ""));
		}

		//formatted, now match:
		return postcodeResponse.contains(restaurantPostcode);
	}

	/**
	 * Checks whether the given address lies in one of the restaurant's polygons and,
	 * if so, stores that polygon as the current delivery area.
	 * @param responseAddress Response address
	 */
	public void polygonMatch(String responseAddress) {
		//The dataset already has this street, nothing to look up
		if(dataset.getCurrentStreet() != null && dataset.getCurrentStreet().toLowerCase().equals(responseAddress.toLowerCase()) && dataset.getCurrentStreet().toLowerCase().contains(responseAddress.toLowerCase())){
			return;
		}
		Geocoder coder = new Geocoder(this, new java.util.Locale(dataset.getCurrentLanguage().getLanguageCode()));
		List<Address> address = new ArrayList<>();
		try {
			// At most one result is asked for. On IOException the list stays empty and the
			// delivery area is left unchanged.
			address = coder.getFromLocationName(responseAddress, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(Address location : address) {
			//only the first result with a lat long is used
			if(location.hasLatitude() && location.hasLongitude()){
				PostcodeArea corresponding = null;
				PolygonArea correspondingArea = null;
				//all the areas.
				for (PostcodeArea pocodeCost : restaurant.getPostcodeCosts()) {
					//for each area, check if they match
					for (PolygonArea pArea : pocodeCost.getPolygonAreas()) {
						//we found it!
						if (PolyUtil.containsLocation(location.getLatitude(), location.getLongitude(), pArea.getAsPolygon(), false)) {
							corresponding = pocodeCost;
							correspondingArea = pArea;
							// The first polygon in the restaurant's order wins, even if polygons
							// overlap.
							break;
						}
					}
					//if found, break.
					if(corresponding != null){
						break;
					}
				}
				//it's been found
				if(correspondingArea != null){
					DeliveryArea iArea = new DeliveryArea();
					iArea.setId(String.valueOf(correspondingArea.getId()));
					dataset.setCurrentDeliveryArea(iArea);
				}

				// Only the first geocoded result with coordinates is checked, even when it lies in
				// no polygon.
				return;
			}
		}
	}

	public void replaceDataForTesting(Dataset dataset, RestaurantDetails restaurant){
		this.dataset = dataset;
		this.restaurant = restaurant;
	}
	/**
	 * Checks whether the restaurant's polygon/postcode/minimum amount/delivery price
	 * for the given postcode is the same as for the current postcode.
	 * @return 0: no problem, 1: no matching area, 2: different minimum amount, 3: different delivery price
	 */
	public int postcodeWithinDeliveryArea(String deliveryPostcode) {
		int outcome = 0;
		String responseString = deliveryPostcode.trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		String cachedModelString = dataset.getCurrentPostcode().trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		if(dataset.getCurrentCountry().getParentPostcodeRegex() != null){
			responseString = matchPostcode(responseString.replaceAll(" ", ""));
			cachedModelString = matchPostcode(cachedModelString.replaceAll(" ", ""));
		}
		//Same postcode, all good
		if(responseString.equals(cachedModelString)){
			outcome = 0;
		} else {
			//The postcode is not equal, check if the postcode is the same as the postcode in the IDs.
			if(restaurant.getPostcodeCosts() != null) {
				for (PostcodeArea postcodeArea : restaurant.getPostcodeCosts()) {
					boolean matchesPolygon = false;
					boolean matchesPostcode = false;
					if (postcodeArea.getPolygonAreas() != null && postcodeArea.getPolygonAreas().size() > 0) {
						for (PolygonArea polygonArea : postcodeArea.getPolygonAreas()) {
							// Long.valueOf throws NumberFormatException for a non-numeric
							// postcode, and this method does not catch it.
							if (polygonArea.getId() == Long.valueOf(responseString)) {
								matchesPolygon = true;
							}
							if (matchesPolygon) {
								break;
							}
						}
					}
					if (!matchesPolygon) {
						if (postcodeArea.getPostcodeList() != null) {
							if (postcodeArea.getPostcodeList().contains(responseString)) {
								matchesPostcode = true;
							}
						}
					}
					//if it doesn't match neither, it's not the correct area, check next
					if (!matchesPolygon && !matchesPostcode) {
						continue;
					}

					//Now for the minSpend and DeliveryCosts
					if (restaurant.getMinimumAmount().compareTo(postcodeArea.getMinimumAmount()) != 0) {
						return 2;
					}

					// Delivery costs are compared for the cart total after discounts, because the
					// fee tiers depend on that total.
					BigDecimal cartTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false).subtract(CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), false));
					if (
							CartTools.calculateDeliveryCosts(restaurant.getDeliveryCosts(), cartTotal).compareTo(
									CartTools.calculateDeliveryCosts(postcodeArea.getDeliveryCosts(), cartTotal)) != 0) {
						return 3;
					} else {
						return 0;
					}
				}
				//no area matches the postcode
				return 1;
			} else {
				// If the restaurant has no per-area costs, any postcode is accepted.
				return 0;
			}
		}
		return outcome;
	}

	/**
	 * Checks whether the products in the cart can be ordered at the selected delivery time.
	 * @return an error message, or an empty string if there is no problem
	 */
	public String checkProductWithinDeliveryTime() {
		String message = "";
		try {
			DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Calendar cal = Calendar.getInstance();
			String selectedItem = ((ContactFormContent) content).getSelectedDeliveryTime();
			//If delivery time/pickup is not selected
			if (selectedItem.equals(getString(R.string.contact_page, R.string.delivery_section, (dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time)))) {
				return getString(R.string.contact_page, R.string.delivery_section, ((dataset.getOrderingMode() == 1) ? R.string.delivery_select_delivery_time_error : R.string.delivery_select_pickup_time_error));
			}

			if (selectedItem.equals(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap))) {
				// ASAP is checked against the current server time.
				cal.setTime(dateTimeFormat.parse(dataset.getServerTime()));
			} else {
				cal.setTime(deliveryTimesDateFormat.get(selectedItem));
			}

			Map<String, String> status = dataset.getCart(restaurant.getId()).checkProductWithinDeliveryTime(dataset
					.getServerTime(), cal);
			// A null status means every product is available at that time.
			if (status == null) {
				return message;
			}
			message = getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_product_time_error);
			message = message.replace("$product", status.get("product"));
			message = message.replace("$times", status.get("times"));
		} catch (ParseException e) {
			// A parse failure returns an empty message, which callers read as no problem.
			return message;
		}
		return message;
	}

	/**
	 * Enables / disables order button if:
	 * 		cart amount is greater than restaurant minimum amount
	 * 		or the ordering mode is 3
	 * 		cart is not empty
	 * 		cart contains false meal
	 */
	public void updateOrderButton() {
		boolean containsFalseMeal = false;

		if (basket != null) {
			containsFalseMeal = basket.hasInclusionProducts();
		}

		BigDecimal subTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(),true);
		BigDecimal effectiveCartTotal = subTotal.subtract(CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), true));
		((ContactFormContent)content).enableOrderButton((dataset.getOrderingMode() == 3
				|| (
				(subTotal.compareTo(BigDecimal.ZERO) >= 0)
						&& effectiveCartTotal.compareTo(restaurant.getMinimumAmount()) >= 0
						&& containsFalseMeal
		))
				&& !dataset.getCart(restaurant.getId()).isEmpty());
	}

	/**
	 * Check if the selected delivery time for order is not expired
	 * @param selectedDeliveryTime selected delivery time
	 * @return status: 0 ok, 1 closed, 2 over 24 hours
	 */
	private int getOrderStatus(String selectedDeliveryTime) {

		if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("0")) //restaurant is closed
			return 1;

		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Calendar selectedTime = Calendar.getInstance();
			selectedTime.setTime(df.parse(selectedDeliveryTime));
			Calendar serverTime = Calendar.getInstance();
			serverTime.setTime(df.parse(dataset.getServerTime()));

			if (serverTime.get(Calendar.HOUR) >= 7) {
				serverTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Calendar.HOUR is the 12-hour field (0 to 11), so the cutoff is 7 o'clock within the
			// server time's AM/PM half. At 08:30 it becomes 07:00 next morning; at 15:00 (HOUR 3)
			// it becomes 19:00 the same day. Seconds are kept.
			serverTime.set(Calendar.HOUR, 6 + 1);
			serverTime.set(Calendar.MINUTE, 0);

			if (selectedTime.getTime().after(serverTime.getTime())) {
				return 2;
			}
			// Side effect: on success the dataset's server time becomes the selected time.
			dataset.setServerTime(selectedDeliveryTime);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			return 1;
		}

		return 0;
	}
}
