/*
 * Binds restaurant list entries to reusable rows. getView inflates or reuses a row, keeps its
 * child views in a RestaurantHolder stored as the row's tag, then fills the row from the item and
 * the activity's dataset: name, categories, distance, costs, delivery time, rating, open status,
 * special label and payment icons. Which containers appear depends on whether the dataset's
 * delivery type is DELIVERY and on the current country. setOpenStatus must run before
 * setRestaurantMinimumCosts, because the second reads the open-status container's visibility. Each
 * row also gets a spoken content description built from localized templates with $-placeholders,
 * including a star phrase from the static getRating.
 */
package com.telvinor.android.activity.content;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.views.TakeawayRatingView;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Row data comes from items, the list passed to the constructor, and most text and flags come from
 * activity.getDataset().
 */
public class RestaurantListAdapter extends ArrayAdapter<RestaurantListItem>
{
	/**
	 * getView indexes this list directly instead of calling getItem, so it must stay in step with
	 * the adapter's contents.
	 */
	private ArrayList<RestaurantListItem> items;
	private RestaurantListActivity activity;
	/**
	 * Maps a restaurant id to its combined sub-cuisine text, so the text is built once per id
	 * rather than on every bind.
	 */
	private Map<String, String> categoryTextMap = new HashMap<>();

	/**
	 * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
	 * The bottom minimum-amount container is null-checked before use, so a layout may omit it.
	 */
	static class RestaurantHolder
	{
		ImageView restaurantImage;
		TakeawayTextView restaurantName;
		TakeawayTextView categories;
		TakeawayTextView distance;
		TakeawayTextView restaurantAddress;
		TakeawayTextView openStatus;
		TakeawayTextView estDeliveryTime;
		TakeawayTextView deliveryCosts;
		TakeawayTextView minimumAmount;
		TakeawayTextView minimumAmountBottom;
		TakeawayRatingView reviews;
		ImageView paypalImage;
		ImageView creditcardImage;
		ImageView momoImage;
		TakeawayTextView specialLabel;

		View estDeliveryTimeContainer;
		View openStatusContainer;
		View distanceContainer;
		View deliveryCostsContainer;
		View minimumAmountContainer;
		View minimumAmountContainerBottom;
		View addressContainer;
	}

	/**
	 * The same list is handed to ArrayAdapter and kept in items, and the activity serves as both
	 * the Context and the data source.
	 */
	public RestaurantListAdapter(RestaurantListActivity activity, ArrayList<RestaurantListItem> items)
	{
		super(activity, R.layout.restaurant_list_item, items);
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Empties the ArrayAdapter's data and then the list held in items, so a later getView cannot
	 * read entries from items after a clear. A null list is tolerated.
	 */
	@Override
	public void clear()
	{
		super.clear();
		if (items != null)
		{
			items.clear();
		}
	}

	/**
	 * A new row is inflated only when convertView is null. Otherwise the holder comes from the
	 * reused row's tag, and every view is reset from the current item so no old values show.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		RestaurantHolder holder = null;
		if (rowView == null)
		{// row not available, then inflate the layout
			holder = new RestaurantHolder();
			LayoutInflater inflater = (LayoutInflater) activity
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.restaurant_list_item, null);

			// Drawing caching is turned off for each inflated row.
			rowView.setWillNotCacheDrawing(true);

			holder.restaurantImage = (ImageView) rowView
			      .findViewById(R.id.restaurantLogo);
			holder.restaurantName = (TakeawayTextView) rowView
			      .findViewById(com.vietnammm.android.R.id.restaurantName);
			holder.categories = (TakeawayTextView) rowView
			      .findViewById(R.id.categories);
			holder.distance = (TakeawayTextView) rowView
			      .findViewById(R.id.distance);
			holder.restaurantAddress = (TakeawayTextView) rowView
			      .findViewById(com.vietnammm.android.R.id.restaurantAddress);
			holder.estDeliveryTime = (TakeawayTextView) rowView
			      .findViewById(R.id.estDeliveryTime);
			holder.openStatus = (TakeawayTextView) rowView
			      .findViewById(R.id.openStatus);
			holder.deliveryCosts = (TakeawayTextView) rowView
			      .findViewById(R.id.deliveryCosts);
			holder.minimumAmount = (TakeawayTextView) rowView
			      .findViewById(R.id.minimumAmount);
			holder.minimumAmountBottom = (TakeawayTextView) rowView
			      .findViewById(R.id.minimumAmountBottom);
			holder.reviews = (TakeawayRatingView) rowView
			      .findViewById(R.id.reviews);
			holder.paypalImage = (ImageView) rowView
			      .findViewById(R.id.paypalImage);
			holder.creditcardImage = (ImageView) rowView
			      .findViewById(R.id.creditCardImage);
			holder.momoImage = (ImageView) rowView
					.findViewById(R.id.momoImage);
			holder.specialLabel = (TakeawayTextView) rowView
			      .findViewById(R.id.specialLabel);

			holder.openStatusContainer = rowView
			      .findViewById(R.id.openStatusContainer);
			holder.distanceContainer = rowView
			      .findViewById(R.id.distanceContainer);
			holder.deliveryCostsContainer = rowView
			      .findViewById(R.id.deliveryCostsContainer);
			holder.estDeliveryTimeContainer = rowView
			      .findViewById(R.id.estDeliveryTimeContainer);
			holder.minimumAmountContainer = rowView
			      .findViewById(R.id.minimumAmountContainer);
			holder.minimumAmountContainerBottom = rowView
			      .findViewById(R.id.minimumAmountContainerBottom);
			holder.addressContainer = rowView
			      .findViewById(R.id.addressContainer);
			// Stores the holder on the row so the else branch below can fetch it when the list
			// recycles this view.
			rowView.setTag(holder);
		}

		else
		{
			holder = (RestaurantHolder) rowView.getTag();
		}
		// For a position at or past the end of items, nothing is rebound, and the row keeps
		// whatever it showed before.
		if (position < items.size())
		{

			final RestaurantListItem restaurant = items.get(position);

			// isDelivery selects between two layouts. Delivery shows time, costs and minimum
			// amount, while any other type shows distance and address.
			DeliveryType deliveryType = activity.getDataset().getDeliveryType();

			boolean isDelivery = deliveryType == DeliveryType.DELIVERY;

			// Null when the address has no usable street, which hides the address and leaves it
			// blank in the spoken text.
			final String restaurantAddress = getRestaurantAddress(restaurant);

			if (restaurant != null)
			{
				activity.getDataset().loadImage(holder.restaurantImage, restaurant.getLogoImageUrl());

				holder.restaurantName.setText(restaurant.getName());
				// Can be null when the dataset has no kitchen list, which leaves the categories
				// view empty.
				holder.categories.setText(getRestaurantCategories(restaurant));
				holder.categories.setTypeface(ResourcesCompat.getFont(activity, R.font.robotoslab_regular));
				holder.distance.setText(
						activity.getDistanceString(restaurant.getDistance()));

				holder.deliveryCosts.setText(getRestaurantDeliveryCosts(restaurant));
				// Zero means no estimate and blanks the text. Otherwise every "$" in the localized
				// text is replaced by the minutes, so 25 puts "25" in its place.
				if (restaurant.getEstimatedDeliveryTime() != 0){
					holder.estDeliveryTime.setText(activity
							.getString(R.string.restaurant_page, R.string.restaurant_section,
									R.string.restaurant_minutes_abbreviation)
							.replace("$",
									String.valueOf(
											restaurant.getEstimatedDeliveryTime())));
				} else {
					holder.estDeliveryTime.setText("");
				}

				holder.reviews.initRatingView(restaurant.getRating(), restaurant.getRatingCount());

				// The visibility set here is overwritten by the assignment further down, which
				// decides the final state.
				if (restaurantAddress == null)
				{
					holder.addressContainer.setVisibility(View.GONE);
				}
				else
				{
					holder.restaurantAddress.setText(restaurantAddress);
					holder.addressContainer.setVisibility(View.VISIBLE);
				}

				// Must run before setRestaurantMinimumCosts, which chooses its top or bottom slot
				// from openStatusContainer's visibility as set here.
				setOpenStatus(holder, restaurant);

				setRestaurantMinimumCosts(holder, restaurant, isDelivery);

				// Distance shows only when the order is not delivery, the location is accurate and
				// the distance text is non-empty. For example, a pickup with an empty distance
				// string stays hidden.
				holder.distanceContainer
				      .setVisibility(!isDelivery && activity.getDataset().isLocationAccurate()
				            && holder.distance.getText().toString().length() != 0
				                  ? View.VISIBLE
				                  : View.GONE);
				// Final address visibility: shown only for non-delivery when an address string
				// exists.
				holder.addressContainer.setVisibility(
						!isDelivery && restaurantAddress != null ? View.VISIBLE : View.GONE);
				holder.estDeliveryTimeContainer
				      .setVisibility(isDelivery ? View.VISIBLE : View.GONE);
				holder.deliveryCostsContainer
				      .setVisibility(isDelivery ? View.VISIBLE : View.GONE);
				// "New" outranks "tip". An item that is both gets only the new label and its
				// background.
				if (restaurant.isNew()) {
					holder.specialLabel.setText(activity
							.getString(R.string.restaurant_page, R.string.restaurant_section,
									R.string.restaurant_new));
					holder.specialLabel
							.setBackgroundResource(R.drawable.background_restaurant_attribute_new);
					holder.specialLabel.setVisibility(View.VISIBLE);
				} else if (restaurant.isTip()) {
					holder.specialLabel.setText(activity
							.getString(R.string.restaurant_page, R.string.restaurant_section,
									R.string.restaurant_tip));
					holder.specialLabel
							.setBackgroundResource(R.drawable.background_restaurant_attribute_tip);
					holder.specialLabel.setVisibility(View.VISIBLE);
				} else {
					holder.specialLabel.setVisibility(View.GONE);
				}

				// All three icons are hidden first, so a recycled row from another country or
				// restaurant never keeps stale icons.
				holder.creditcardImage.setVisibility(View.GONE);
				holder.paypalImage.setVisibility(View.GONE);
				holder.momoImage.setVisibility(View.GONE);
				// payment method icons are only shown for country id 239
				if (activity.getDataset().isCountry(Country.COUNTRYCODE_VN) && restaurant.getPaymentMethods() != null)
				{
					// Each icon is shown only if the restaurant's payment method list holds the
					// matching id: 6, 18 or 33.
					holder.creditcardImage.setVisibility(restaurantContainsPaymentMethod(restaurant, 6)
							? View.VISIBLE : View.GONE);
					holder.paypalImage.setVisibility(restaurantContainsPaymentMethod(restaurant, 18)
							? View.VISIBLE : View.GONE);
					holder.momoImage.setVisibility(restaurantContainsPaymentMethod(restaurant, 33)
							? View.VISIBLE : View.GONE);
				}

				// The click opens the selected restaurant on the menu tab. The final restaurant
				// variable captures the item for this bind only.
				rowView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						activity.selectRestaurant(restaurant, MenuCardRVAdapter.TabView.MENU);
					}
				});
			}

			// Spoken text is assembled in this order: name, new or tip, closed or preorder time,
			// categories, ordering-mode details, then rating.
			String accessibilityDescription = holder.restaurantName.getText()
			      + ", ";
			if (restaurant.isNew())
			{
				accessibilityDescription += activity.getString(
						R.string.accessibility_page,
						R.string.accessibility_restaurant_list_section,
						R.string.accessibility_restaurant_list_new) + ", ";
			}
			else if (restaurant.isTip())
			{
				accessibilityDescription += activity.getString(
						R.string.accessibility_page,
						R.string.accessibility_restaurant_list_section,
						R.string.accessibility_restaurant_list_tip) + ", ";
			}

			if (restaurant.getOpeningStatus(deliveryType).equals(OpeningStatus.CLOSED))
			{
				accessibilityDescription += activity.getString(
						R.string.accessibility_page,
						R.string.accessibility_restaurant_list_section,
						R.string.accessibility_restaurant_list_closed)
				      + ". ";
			}
			else if (restaurant.getOpeningStatus(deliveryType).equals(
					OpeningStatus.PREORDER))
			{
				// When the opening time fails to parse as HH:mm:ss, the "unknown" order-ahead
				// phrase is used instead of a time.
				try
				{
					accessibilityDescription += activity
					      .getString(
					            R.string.accessibility_page,
									R.string.accessibility_restaurant_list_section,
									R.string.accessibility_restaurant_list_order_ahead)
					      .replace("$time", getPreOrderTime(restaurant)) + ". ";
				}
				catch (ParseException e)
				{
					accessibilityDescription += activity
					      .getString(
					            R.string.accessibility_page,
									R.string.accessibility_restaurant_list_section,
									R.string.accessibility_restaurant_list_order_ahead_unknown)
					      + ". ";
				}
			}

			// Reuses the text already shown in the categories view, so the cached category string
			// is spoken.
			accessibilityDescription += activity
			      .getString(
			            R.string.accessibility_page,
							R.string.accessibility_restaurant_list_section,
							R.string.accessibility_restaurant_list_restaurant_categories)
			      .replace("$categories", holder.categories.getText()) + ". ";

			// Ordering mode 1 adds delivery costs, delivery time and minimum order. Mode 3 adds
			// distance and address. Any other mode adds neither.
			if (activity.getDataset().getOrderingMode() == 1)
			{
				// Commas in the displayed cost become dots, so a shown "2,50" is read as "2.50".
				accessibilityDescription += activity
				      .getString(
				            R.string.accessibility_page,
							R.string.accessibility_restaurant_list_section,
							R.string.accessibility_restaurant_list_delivery_costs)
				      .replace(
				            "$costs",
				            holder.deliveryCosts.getText()
				                  .toString().replace(",", ".")) + ", ";
				// A zero estimate adds nothing, matching the blank time on screen.
				accessibilityDescription
				      += ((restaurant.getEstimatedDeliveryTime() == 0) ?
								"" :
								activity.getString(
										R.string.accessibility_page,
										R.string.accessibility_restaurant_list_section,
				            R.string.accessibility_restaurant_list_average_delivery_time)
				            .replace(
				                  "$minutes",
				                  String.valueOf(
				                        restaurant.getEstimatedDeliveryTime()))
				            + ". ");
				accessibilityDescription
				      += activity
				            .getString(
				                        R.string.accessibility_page,
										R.string.accessibility_restaurant_list_section,
				                        R.string.accessibility_restaurant_list_minimum_order_amount)
				            .replace(
				                  "$costs",
				                  activity.getCurrencyInstance(
				                        restaurant
				                              .getMinimumOrderCosts())
				                              .replace(",", ".")) + ", ";
			}

			else if (activity.getDataset().getOrderingMode() == 3)
			{
				// Below one kilometre the distance is read in metres with no decimals, so 0.45
				// becomes "450". Otherwise one decimal is kept, so 2.36 becomes "2.4".
				// DecimalFormat uses the default locale's decimal separator.
				if (restaurant.getDistance() < 1.0)
				{
					DecimalFormat df = new DecimalFormat("####");
					accessibilityDescription += activity.getString(
							R.string.accessibility_page,
							R.string.accessibility_restaurant_list_section,
							R.string.accessibility_restaurant_list_distance_m)
							.replace("$distance", df.format(restaurant.getDistance() * 1000.0)) + ", ";
				}
				else
				{
					DecimalFormat df = new DecimalFormat("#0.0");
					accessibilityDescription += activity.getString(
							R.string.accessibility_page,
							R.string.accessibility_restaurant_list_section,
							R.string.accessibility_restaurant_list_distance_km)
							.replace("$distance", df.format(restaurant.getDistance())) + ", ";
				}
				// The address label is always spoken in this mode, followed by an empty string
				// when there is no address.
				accessibilityDescription += activity.getString(
						R.string.menu_page, R.string.info_section,
						R.string.info_address) + " "
						+ ((restaurantAddress == null) ? "" : restaurantAddress) + ". ";
			}

			// The rating is halved before lookup, so a stored 7 becomes 3.5 and picks the
			// three-and-a-half-star phrase.
			accessibilityDescription += getRating(activity,
			      restaurant.getRating() / 2.0F,
			      activity.getString(
			            R.string.accessibility_page,
							R.string.accessibility_restaurant_list_section,
							R.string.accessibility_restaurant_list_rating),
					"$stars")
					+ ". ";

			rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			rowView.setContentDescription(accessibilityDescription);
		}
		// Forces the tags container to measure again after its label and icons may have changed
		// visibility. This also runs for rows that were not rebound.
		rowView.findViewById(R.id.restaurantTagsContainer).requestLayout();
		return rowView;
	}

	/**
	 * Builds the shown address. For the Vietnam country code, it is "district, street" when both
	 * are non-empty. Otherwise it is "street, city", then street alone. It returns null when the
	 * street is empty.
	 */
	private String getRestaurantAddress(RestaurantListItem restaurantListItem) {
		if (activity.getDataset().isCountry(Country.COUNTRYCODE_VN)
				&& !restaurantListItem.getAddress().getVietnamDistrictSimplified().isEmpty()
				&& !restaurantListItem.getAddress().getStreet().isEmpty()) {
			return restaurantListItem.getAddress().getVietnamDistrictSimplified()
					+ ", " + restaurantListItem.getAddress().getStreet();
		} else if (!restaurantListItem.getAddress().getStreet().isEmpty() && !restaurantListItem.getAddress().getCity().isEmpty()) {
			return restaurantListItem.getAddress().getStreet() + ", "
					+ restaurantListItem.getAddress().getCity();
		} else if (!restaurantListItem.getAddress().getStreet().isEmpty()) {
			return restaurantListItem.getAddress().getStreet();
		}
		return null;
	}

	/**
	 * A minimum delivery cost equal to zero, compared with compareTo so 0.00 also matches, shows
	 * the localized "free" text. Any other amount is formatted as currency.
	 */
	private String getRestaurantDeliveryCosts(RestaurantListItem restaurant) {
		final BigDecimal minimumDeliveryCosts = restaurant.getMinimumDeliveryCosts();
		String deliverCostsText;
		if (minimumDeliveryCosts.compareTo(BigDecimal.ZERO) == 0) {
			deliverCostsText = activity.getString(R.string.basket_page, R.string.basket_section,
					R.string.basket_free);
		} else {
			deliverCostsText = activity.getCurrencyInstance(minimumDeliveryCosts);
		}
		return deliverCostsText;
	}

	/**
	 * Builds "minimum costs" label + currency text only for amounts above zero. Otherwise the text
	 * is null and the containers hide.
	 */
	private void setRestaurantMinimumCosts(RestaurantHolder holder, RestaurantListItem restaurant, boolean isDelivery) {
		final BigDecimal minimumOrderCosts = restaurant.getMinimumOrderCosts();
		String displayedMinimumCosts = null;
		if (minimumOrderCosts.compareTo(BigDecimal.ZERO) > 0) {
			displayedMinimumCosts = activity.getString(R.string.menu_page, R.string.menu_header_section,
					R.string.menu_header_minimum_costs) + activity.getCurrencyInstance(minimumOrderCosts);
		}
		// When the open-status bar is visible and the layout has a bottom slot, the minimum amount
		// moves there and the top slot hides. Otherwise the top slot is used and the bottom slot
		// hides.
		if(holder.openStatusContainer.getVisibility()==View.VISIBLE && holder.minimumAmountContainerBottom != null){
			holder.minimumAmountContainer.setVisibility(View.GONE);
			holder.minimumAmountContainerBottom.setVisibility(
					displayedMinimumCosts == null ? View.GONE : View.VISIBLE);
			holder.minimumAmountBottom.setText(displayedMinimumCosts);
		} else {
			holder.minimumAmountContainer.setVisibility(
					displayedMinimumCosts == null ? View.GONE : View.VISIBLE);
			holder.minimumAmount.setText(displayedMinimumCosts);
			if (holder.minimumAmountContainerBottom != null) {
				holder.minimumAmountContainerBottom.setVisibility(View.GONE);
			}
		}
		// Applied last, so non-delivery hides both minimum-amount slots whichever branch ran
		// above.
		if (!isDelivery) {
			holder.minimumAmountContainer.setVisibility(View.GONE);
			if (holder.minimumAmountContainerBottom != null) {
				holder.minimumAmountContainerBottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Linear scan of the restaurant's payment method ids. Callers check that the list is non-null
	 * first.
	 */
	private boolean restaurantContainsPaymentMethod(RestaurantListItem restaurant, int paymentMethodId) {
		for (Integer paymentMethod : restaurant.getPaymentMethods()) {
			// The Integer is unboxed, so the comparison is by numeric value.
			if (paymentMethod == paymentMethodId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An open restaurant hides the status bar. Preorder shows grey text with a time when one
	 * parses. Closed shows red text.
	 */
	private void setOpenStatus(RestaurantHolder holder, RestaurantListItem restaurant) {
		final OpeningStatus openingStatus = restaurant.getOpeningStatus(activity.getDataset().getDeliveryType());
		if (openingStatus.equals(OpeningStatus.OPEN)) {
			holder.openStatusContainer.setVisibility(View.GONE);
		} else {
			String statusText = activity.getString(
					R.string.restaurant_page, R.string.restaurant_section,
					R.string.restaurant_preorder);
			// Grey is the default colour. Only the CLOSED branch switches it to red.
			int iconBackground = R.color.dark_grey;
			if (openingStatus.equals(OpeningStatus.PREORDER)) {
				// The literal opening time "undefinied", matched in any letter case, means there
				// is no time, so the plain preorder text is kept.
				if (restaurant.getOpeningTime(activity.getDataset().getDeliveryType()).equalsIgnoreCase("undefinied")){
					statusText = activity.getString(
							R.string.restaurant_page, R.string.restaurant_section,
							R.string.restaurant_preorder);
				}else{
					try {
						statusText = activity.getString(
								R.string.restaurant_page, R.string.restaurant_section,
								R.string.restaurant_preorder_time)
								.replace("$time", getPreOrderTime(restaurant));
					} catch (ParseException e) {
						statusText = activity.getString(
								R.string.restaurant_page, R.string.restaurant_section,
								R.string.restaurant_preorder);
					}
				}
			} else if (openingStatus.equals(OpeningStatus.CLOSED)) {
				statusText = activity.getString(R.string.restaurant_page, R.string.restaurant_section,
						R.string.restaurant_closed);
				iconBackground = R.color.red;
			}
			final int iconBackgroundResource;
			// From API level 23 the colour lookup takes a theme argument, passed as null here.
			// Earlier levels use the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				iconBackgroundResource = activity.getResources().getColor(iconBackground, null);
			} else {
				iconBackgroundResource = activity.getResources().getColor(iconBackground);
			}
			holder.openStatus.setText(statusText);
			holder.openStatus.setTextColor(iconBackgroundResource);
			holder.openStatus.requestLayout();
			holder.openStatusContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reformats the opening time for the dataset's delivery type from server "HH:mm:ss" to
	 * "HH:mm", so "14:30:00" becomes "14:30". It throws ParseException when the start of the text
	 * does not match.
	 */
	public String getPreOrderTime(RestaurantListItem restaurant) throws ParseException {
		SimpleDateFormat serverTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		DateFormat customTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		return customTime.format(serverTime.parseObject((restaurant.getOpeningTime(activity.getDataset().getDeliveryType()))));
	}

	/**
	 * Returns null when the dataset has no kitchen list. Otherwise it returns up to three
	 * sub-cuisines in the current language code, cached by restaurant id.
	 */
	private String getRestaurantCategories(RestaurantListItem restaurant) {
		if(activity.getDataset().getKitchenList() == null) {
			return null;
		}
		// A cached null counts as a miss, so a restaurant whose text is null is rebuilt on every
		// bind.
		if(categoryTextMap.get(restaurant.getId()) ==null){
			String combinedCategories = restaurant.getSubCuisinesText(activity.getDataset()
					.getCurrentLanguage().getLanguageCode(), 3);
			categoryTextMap.put(restaurant.getId(), combinedCategories);
			return combinedCategories;
		} else {
			return categoryTextMap.get(restaurant.getId());
		}
	}

	/**
	 * Drops all cached category texts. Until this is called, a change of language code does not
	 * alter texts already cached.
	 */
	public void clearCategoryTextMap() {
		categoryTextMap.clear();
	}

	/**
	 * Maps a 0–5 rating in half steps to a localized star phrase and puts it into originalText at
	 * the placeholder. A rating of zero returns only the no-rating phrase, without the template.
	 */
	public static String getRating(TakeawayActivity activity, double rating, String originalText, String placeholder)
	{
		String stars = "";

		if (rating == 0.0)
		{
			return activity.getString(R.string.accessibility_page, R.string.review_section,
					R.string.accessibility_review_no_rating);
		}

		// The checks use exact equality, so a value between half steps, such as 3.2, leaves stars
		// empty and the placeholder is replaced by an empty string.
		if (rating == 0.5)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_half_star);
		}
		else if (rating == 1.0)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_one_star);
		}
		else if (rating == 1.5)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_one_half_star);
		}
		else if (rating == 2.0)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_two_stars);
		}
		else if (rating == 2.5)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_two_half_stars);
		}
		else if (rating == 3.0)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_three_stars);
		}
		else if (rating == 3.5)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_three_half_stars);
		}
		else if (rating == 4.0)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_four_stars);
		}
		else if (rating == 4.5)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_four_half_stars);
		}
		else if (rating == 5.0)
		{
			stars = activity.getString(R.string.accessibility_page,
					R.string.review_section, R.string.accessibility_review_five_stars);
		}

		// With no template or no placeholder, the bare star phrase is returned.
		if (originalText == null || placeholder == null)
		{
			return stars;
		}
		return originalText.replace(placeholder, stars);
	}
}
