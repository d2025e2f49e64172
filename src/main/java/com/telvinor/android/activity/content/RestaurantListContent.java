/*
 * Builds the restaurant list screen and keeps it in step with the data that RestaurantListActivity
 * pushes in. initLayout inflates either the wide tablet layout or the phone layout, and wires the
 * map, sort, filter and search buttons and a side drawer of cuisines; it must run first because
 * every later method uses the view fields it assigns. Restaurants arrive through setRestaurantList
 * or updateDiscountList, which share one ListView and each drop the other's adapter. Cuisines
 * arrive through setKitchenList and sorting options through setSortingList. User choices go back
 * to the activity through selectSortingMethod, and selectedSubKitchen decides whether the filter
 * button stays highlighted after the drawer closes or the screen resumes.
 */
package com.telvinor.android.activity.content;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.enums.SortingValue;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.views.TakeawayButton;
import com.telvinor.android.views.TakeawayEditText;
import com.telvinor.android.views.TakeawayImageSpinnerAdapter;
import com.telvinor.android.views.TakeawayLabelSpinnerAdapter;
import com.telvinor.android.views.TakeawaySpinner;
import com.telvinor.android.views.TakeawaySpinner.OnSpinnerEventsListener;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The screen uses the wide layout on any tablet except a 7-inch tablet held in portrait, which
 * gets the phone layout. Several methods below repeat that same test to decide which views exist.
 */
public class RestaurantListContent extends TakeawayContent {

	/**
	 * Only one of these two adapters is non-null at a time. Each update method nulls the other
	 * one, so switching between the normal and the deals list always builds a fresh adapter and
	 * sets it on the ListView.
	 */
	private RestaurantListAdapter restaurantAdapter = null;
	private RestaurantListAdapter discountAdapter = null;

	private View listViewContainer;

	private LinearLayout listHeader;
	private LinearLayout listFooter;

	private LinearLayout dealsHeader;

	private TakeawayTextView dealsNearYou;

	private LinearLayout dealsFooter;
	private ImageView sortingImage;
	private TakeawaySpinner sortingSpinner;
	private TakeawayImageSpinnerAdapter sortingAdapter;
	/**
	 * Spinner position i maps to sortingMethods.get(i). This holds only while every entry matches
	 * one of the switch cases in setSortingList, because the default case adds no spinner row.
	 */
	private ArrayList<SortingValue> sortingMethods;

	// views
	private View mapButton, sortingButton, filterButton;
	private TextView mapTitle, sortingTitle, filterTitle;
	private TextView searchTitle;
	private TakeawayEditText searchText;
	private AppCompatImageView clearSearchText;

	/**
	 * This is the number of selected main cuisines plus selected sub-cuisines, as counted in
	 * setKitchenList. Any value above zero keeps the filter button highlighted when the drawer
	 * closes and on resume.
	 */
	private int selectedSubKitchen;

	private TakeawayLabelSpinnerAdapter kitchenAdapter;

	//Map and Sub Kitchen List specific fields
	private TakeawayTextView totalDeals;
	private TakeawayTextView subKitchenListHeaderText, subKitchenListSubHeaderText;
	private LinearLayout subKitchenListHeader;
	private TakeawayButton closeSubKitchenListButton;

	@SuppressLint({ "InlinedApi", "InflateParams" })
	@Override
	protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		TakeawayLog.log("Screen: Restaurant List");
		View contentView;

		// In the wide layout, the header views and the tab titles come from tablet resources, and
		// searchText, searchContainer and clearSearchText stay unassigned. In the phone layout the
		// four titles stay null, which is why resetTexts and the sort listener check them for
		// null.
		if(dataset.isTablet() && (!dataset.is7inchTablet() || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)){
			contentView = inflater.inflate(R.layout.restaurant_list_content_tablet, container, false);
			// These pieces are inflated without a parent because they are attached later, as list
			// headers, footers or children of wrapper layouts.
			subKitchenListHeader = (LinearLayout) inflater.inflate(R.layout.restaurant_list_kitchen_header_tablet, null);
			dealsHeader = (LinearLayout) inflater.inflate(R.layout.restaurant_list_deals_header_tablet, null);
			dealsNearYou = dealsHeader.findViewById(R.id.dealsNearYou);
			dealsFooter = (LinearLayout) inflater.inflate(R.layout.restaurant_list_deals_footer_tablet, null);
			filterTitle = contentView.findViewById(R.id.filterTitle);
			mapTitle = contentView.findViewById(R.id.mapTitle);
			searchTitle = contentView.findViewById(R.id.searchTitle);
			sortingTitle = contentView.findViewById(R.id.sortingTitle);
		}else{
			contentView = inflater.inflate(R.layout.restaurant_list_content, container, false);
			subKitchenListHeader = (LinearLayout) inflater.inflate(R.layout.restaurant_list_kitchen_header, null);
			dealsHeader = (LinearLayout) inflater.inflate(R.layout.restaurant_list_deals_header, null);
			dealsFooter = (LinearLayout) inflater.inflate(R.layout.restaurant_list_deals_footer, null);

			searchContainer = contentView.findViewById(R.id.search_container);
			subNavigationHeader = contentView.findViewById(R.id.subNavigationHeader);
			searchText = searchContainer.findViewById(R.id.searchText);
			// Puts a scaled search icon at the right end of the inline search field.
			searchText.setCompoundDrawables(null, null, activity.createScaledBitmap(R.drawable.search_icon, R.dimen.medium, R.dimen.large), null, activity.getResources().getDimensionPixelSize(R.dimen.small));
			clearSearchText = searchContainer.findViewById(R.id.clearSearchText);
		}

		// A 7-inch tablet in portrait took the phone branch above, so searchText is assigned here.
		// The height is converted from 40dp to pixels, while the 16 margins are set as raw pixel
		// values.
		if(dataset.is7inchTablet() && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			searchText.setMinimumHeight(40);
			LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) searchText.getLayoutParams());
			layoutParams.topMargin = 16;
			layoutParams.bottomMargin = 16;
			layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
			searchText.setLayoutParams(layoutParams);
		}

		listViewContainer = contentView;
		listViewLayout = contentView.findViewById(R.id.listLayout);
		// A transparent scrim keeps the list behind the open cuisine drawer from being darkened.
		listViewLayout.setScrimColor(Color.TRANSPARENT);
		listViewLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Dragging the drawer hides the keyboard and highlights the filter button at once.
				// onDrawerClosed then removes the highlight again unless some cuisine is selected.
				activity.dismissKeyboard();
				filterButton.setSelected(true);
			}

			@Override
			public void onDrawerOpened(View drawerView) {}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (selectedSubKitchen > 0) {
					filterButton.setSelected(true);
				} else {
					resetFilterButton();
				}

			}
		});

		subKitchenList = contentView.findViewById(R.id.subKitchenList);
		subKitchenListHeaderText = subKitchenListHeader.findViewById(R.id.subKitchenListHeaderText);
		subKitchenListSubHeaderText = subKitchenListHeader.findViewById(R.id.subKitchenListSubHeaderText);
		closeSubKitchenListButton = subKitchenListHeader.findViewById(R.id.closeSubKitchenListButton);
		closeSubKitchenListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSubKitchenWindow();
			}
		});

		// The drawer's header row is attached here, before setKitchenList gives subKitchenList its
		// adapter.
		subKitchenList.addHeaderView(subKitchenListHeader);

		mapButton = contentView.findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TakeawayLog.log("Restaurant List - Map button clicked." );
				activity.dismissKeyboard();
				// With no Play Services, or with accessibility enabled, a click on the map button
				// only logs and hides the keyboard. When the map is visible, closeMap ends by
				// calling setMapButtonInactive, so the button finishes inactive. When it is
				// hidden, showMap calls setMapButtonActive, so the button finishes active.
				if (dataset.checkPlayServices() && !dataset.isAccessibilityEnabled()) {

					if (mapsLayout.getVisibility() == View.VISIBLE) {
						setMapButtonActive();
						closeMap();
					} else {
						setMapButtonInactive();
						showMap(true);
					}
				}
			}
		});

		// Each content description below is a label and a hint joined by a comma. Both are read
		// through the activity's three-resource getString overload.
		String descriptionMapButton = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button);
		String hintMapButton = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_hint);
		mapButton.setContentDescription(descriptionMapButton + ", " + hintMapButton);

		sortingSpinner = contentView.findViewById(R.id.sortingSpinner);
		sortingSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {

			@Override
			public void onSpinnerOpened() {
				// Opening the dropdown highlights the sort button and tints its icon dark grey.
				// Closing it on position 0 undoes both through deselectSortingButton, while any
				// other position keeps the highlight.
				sortingButton.setSelected(true);
				sortingImage.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
				TakeawayLog.log("Restaurant List - sorting spinner opened");
			}

			@Override
			public void onSpinnerClosed() {
				if (sortingSpinner.getSelectedItemPosition() == 0) {
					deselectSortingButton();
				}
				TakeawayLog.log("Restaurant List - sorting spinner closed");
			}
		});

		sortingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

				((RestaurantListActivity) activity).selectSortingMethod(sortingMethods.get(pos));

				if (pos == 0) {

					if (sortingTitle != null) {
						sortingTitle.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_subnav_sort));
					}
					sortingImage.setImageDrawable(VectorDrawableCompat.create(getActivity().getResources(), R.drawable.ic_sorting,null));
					sortingImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
					deselectSortingButton();

				} else {
					if (sortingTitle != null) {
						sortingTitle.setText(((Pair<String, String>) adapterView.getItemAtPosition(pos)).second);
					}
					// Pair.first holds a drawable resource id stored as a decimal string by
					// setSortingList. It is parsed back into an int here.
					VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), Integer.parseInt(((Pair<String, String>) adapterView.getItemAtPosition(pos)).first),null);
					sortingImage.setImageDrawable(drawable);
					if (sortingSpinner.getSelectedItemPosition() == 0) {
						sortingImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
					} else {
						sortingImage.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
					}

					EventTrackerManager.trackSortingRestaurantList();
				}

				TakeawayLog.log("Restaurant List - sorting spinner item selected pos:"+pos);
				String description = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_button);
				String hint = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_hint);
				// The spoken description includes the selected item, which is the row's Pair
				// rendered through its toString.
				sortingSpinner.setContentDescription(description + ", " + sortingSpinner.getSelectedItem() + ". " + hint);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				//Do nothing.
			}

		});

		sortingButton = contentView.findViewById(R.id.sortButton);
		sortingImage = contentView.findViewById(R.id.sortingImage);
		sortingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the sort dropdown. If the map is showing, it also clicks the map button,
				// whose handler closes the map in that state.
				sortingSpinner.performClick();

				if(mapsLayout.getVisibility() == View.VISIBLE){
					mapButton.performClick();
				}
			}
		});

		String sortButtonDescription = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_button);
		String sortButtonHint = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_hint);
		sortingButton.setContentDescription(sortButtonDescription + ", "+sortButtonHint);

		filterButton = contentView.findViewById(com.vietnammm.android.R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TakeawayLog.log("Restaurant List - filter button clicked" );
				activity.dismissKeyboard();
				// Opens the cuisine drawer. It then closes the map, if it is visible, the same way
				// the sort button does.
				showSubKitchenWindow();

				if(mapsLayout.getVisibility() == View.VISIBLE){
					mapButton.performClick();
				}
			}
		});
		String description = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_cuisine_button);
		String hint = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_cuisine_hint);
		filterButton.setContentDescription(description + ", "+hint);


		searchButton = contentView.findViewById(com.vietnammm.android.R.id.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TakeawayLog.log("Restaurant List - search button clicked" );

				if(mapsLayout.getVisibility() == View.VISIBLE){
					mapButton.performClick();
				}

				// In the wide layout, the search field lives in the activity header, so focus
				// moves there and this button is reset. On phones, the sub-navigation bar is
				// swapped for the inline search container, and the keyboard is opened on
				// searchText.
				if(dataset.isTablet() && (!dataset.is7inchTablet() || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)){
					activity.getHeader().focusOnSearchText();
					searchButton.setSelected(false);
					searchButton.setBackground(getResources().getDrawable(R.drawable.list_item_selector_dark_grey));

				}else{
					subNavigationHeader.setVisibility(View.GONE);
					searchContainer.setVisibility(View.VISIBLE);
					searchButton.setSelected(true);
					searchButton.setBackgroundColor(getResources().getColor(R.color.white));
					activity.showKeyboard(searchText);
				}
			}
		});
		String descriptionSearch = activity.getString(R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_search_field);
		String hintSearch = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_search_hint);
		searchButton.setContentDescription(descriptionSearch + ", " + hintSearch);

		totalDeals = dealsHeader.findViewById(R.id.totalDeals);

		dealsShowAll = dealsFooter.findViewById(R.id.showAll);
		// The pressed state is driven by hand, and every touch is consumed because the method
		// returns true. Releasing the finger clears the press and calls onBackPressed, while a
		// cancelled gesture only clears the press.
		dealsShowAll.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					dealsShowAll.setPressed(true);
					dealsShowAll.requestLayout();
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					dealsShowAll.setPressed(false);
					dealsShowAll.requestLayout();
					activity.onBackPressed();
				}else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
					dealsShowAll.setPressed(false);
					dealsShowAll.requestLayout();
				}


				return true;
			}
		});

		list = contentView.findViewById(R.id.listView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// dealsHeader is wrapped in a LinearLayout that stays registered as the list header.
			// updateDiscountList and setRestaurantList can then show or hide dealsHeader without
			// adding or removing header views.
			listHeader = new LinearLayout(this.activity);
		} else {
			listHeader = new LinearLayout(this.activity);
		}
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		listHeader.setLayoutParams(params);
		listHeader.setOrientation(LinearLayout.VERTICAL);
		listHeader.addView(dealsHeader);
		// The header is added as non-selectable. It still takes ListView position 0, so positions
		// from getFirstVisiblePosition and setSelection include it.
		list.addHeaderView(listHeader, null, false);

		listFooter = new LinearLayout(this.activity);
		listFooter.setLayoutParams(params);
		listFooter.setOrientation(LinearLayout.VERTICAL);
		listFooter.addView(dealsFooter);
		list.addFooterView(listFooter, null, false);
		// setRestaurantList and scrollToTop detach the scroll listener and then call
		// setListScroller again to restore it.
		setListScroller(list);
		initMapsLayout();

		return contentView;
	}

	@Override
	protected void initMapsLayout(){
		super.initMapsLayout();
		TakeawayLog.log("Restaurant List - init map layout");
		mapCloseButton.setText(activity.getString(R.string.restaurant_page, R.string.map_section, R.string.map_section_back));
		RelativeLayout.LayoutParams mapsLayoutParams = (RelativeLayout.LayoutParams) mapsLayout.getLayoutParams();
		// Pushes the map below the top bar by 64dp in the wide layout or 48dp otherwise, converted
		// to pixels with displayMetrics.
		mapsLayoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (activity.isTablet() && (!dataset.is7inchTablet() || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)?64:48), displayMetrics), 0, 0);
		mapsLayout.setLayoutParams(mapsLayoutParams);
	}

	@Override
	public void resetTexts(){
		super.resetTexts();

		TakeawayLog.log("Restaurant List - reset all filters");


		if(filterTitle != null){
			filterTitle.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_subnav_filter));
		}


		if(mapTitle != null){
			mapTitle.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_subnav_mapview));
		}

		if(searchTitle != null){
			searchTitle.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_subnav_search));
		}

		if(sortingTitle != null){
			sortingTitle.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_subnav_sort));
		}

		subKitchenListHeaderText.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_type_food));

		String subKitchenHeaderHint = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_cuisine_hint);
		subKitchenListSubHeaderText.setText(subKitchenHeaderHint);

		dealsShowAll.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_show_all));

		if(activity.isTablet() && (!dataset.is7inchTablet() || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)){
			dealsNearYou.setText(activity.getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_deals_near_you));
		}

		String description = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_button);
		String hint = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_sort_hint);
		sortingSpinner.setContentDescription(description + ", " + sortingSpinner.getSelectedItem() + ". " + hint);

		String hintClose = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_button);
		String hintCloseCuisine = activity.getString(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_filter_close_hint);
		closeSubKitchenListButton.setContentDescription(hintClose + ". " + hintCloseCuisine);

		resetAccessibilityDescriptions();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Brings the filter highlight back in line with selectedSubKitchen when the screen returns
		// to the foreground.
		if (selectedSubKitchen > 0) {
			filterButton.setSelected(true);
		} else {
			resetFilterButton();
		}
	}

	public void resetFilterButton(){
		filterButton.setSelected(false);
	}

	@Override
	public void showMap(boolean animate){
		// Records a switch to the "map" view under the current ordering mode, marks the button
		// active and leaves the animation to the base class.
		EventTrackerManager.trackMapToggle(dataset.getOrderingMode(), "map");
		setMapButtonActive();
		super.showMap(animate);
	}

	@Override
	public void closeMap(){
		TakeawayLog.log("Restaurant List - close map button clicked" );
		EventTrackerManager.trackMapToggle(dataset.getOrderingMode(), "list");
		// Clears the base class's restaurants reference and resets the map button before the base
		// class closes the map. A "list" toggle event is tracked first.
		restaurants = null;
		setMapButtonInactive();
		super.closeMap();
	}

	/**
	 * Marks the map button as the active tab with a white background. Its spoken hint switches to
	 * the close-map hint, which setMapButtonInactive swaps back.
	 */
	private void setMapButtonActive(){
		mapButton.setSelected(true);
		mapButton.setBackgroundColor(getResources().getColor(R.color.white));

		String description = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button);
		String hint = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_close_hint);
		mapButton.setContentDescription(description + ", " + hint);
	}

	private void setMapButtonInactive(){
		mapButton.setSelected(false);
		mapButton.setBackground(getResources().getDrawable(R.drawable.list_item_selector_dark_grey));

		String description = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button);
		String hint = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_hint);
		mapButton.setContentDescription(description + ", " + hint);
	}

	@Override
	public View getContentLayout() {
		return listViewContainer;
	}

	/**
	 * Switches the list to normal mode: the deals header and footer are hidden and any deals
	 * adapter is dropped. The scroll listener stays detached while the rows are replaced and the
	 * scroll position is restored, and is attached again at the end. When an adapter is reused,
	 * list is iterated, so it must not be null. An empty list leaves the adapter empty.
	 */
	public void setRestaurantList(ArrayList<RestaurantListItem> list, int scrollPosition) {
		this.list.setOnScrollListener(null);
		discountAdapter = null;
		dealsHeader.setVisibility(View.GONE);
		dealsFooter.setVisibility(View.GONE);
		if (restaurantAdapter != null) {
			restaurantAdapter.clear();
			for (RestaurantListItem item : list) {
				restaurantAdapter.add(item);
			}
			restaurantAdapter.notifyDataSetChanged();
		} else {
			restaurantAdapter = new RestaurantListAdapter((RestaurantListActivity) this.activity, list);
			this.list.setAdapter(restaurantAdapter);
		}

		restaurantAdapter.clearCategoryTextMap();

		// scrollPosition is normally a value from getListPosition, so it counts the header row the
		// same way setSelection does.
		this.list.setSelection(scrollPosition);
		setListScroller(this.list);
	}

	/**
	 * The returned position counts the header row, so it can be passed straight back as the
	 * scrollPosition argument.
	 */
	public int getListPosition() {
		return list.getFirstVisiblePosition();
	}

	public void resetListPosition() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A one-millisecond duration makes the smooth scroll to the top effectively instant on
			// newer APIs. Older APIs use a plain jump.
			list.smoothScrollToPositionFromTop(0, 0, 1);
		} else {
			list.setSelection(0);
		}
	}

	/**
	 * Switches the list to deals mode and shows the header and footer. The header message is
	 * filled by text replacement: for example, with totalDeals 12, a current city "City" and a
	 * location id "42", "$deals" becomes "12" and "$location" becomes "City (42)". Without a city,
	 * "$location" becomes just "42".
	 */
	public void updateDiscountList(ArrayList<RestaurantListItem> list, int totalDeals, int scrollPosition) {
		restaurantAdapter = null;
		dealsHeader.setVisibility(View.VISIBLE);
		dealsFooter.setVisibility(View.VISIBLE);
		String totalDealsString = activity.getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_total_deals_message).replace("$deals", Integer.toString(totalDeals));

		String location;
		// The location is the district node id in Vietnam, otherwise the current delivery area id,
		// and otherwise the current postcode.
		if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
			location = dataset.getCurrentVietnamDistrict().getNodeId();
		} else if (dataset.getCurrentDeliveryArea() != null) {
			location = dataset.getCurrentDeliveryArea().getId();
		} else {
			location = dataset.getCurrentPostcode();
		}

		if (dataset.getCurrentCity() != null) {
			totalDealsString = totalDealsString.replace("$location", dataset.getCurrentCity() + " (" + location + ")");
		} else {
			totalDealsString = totalDealsString.replace("$location", location);
		}

		this.totalDeals.setText(totalDealsString);

		if (discountAdapter != null) {
			discountAdapter.clear();
			for (RestaurantListItem item : list) {
				discountAdapter.add(item);
			}
			discountAdapter.notifyDataSetChanged();
		} else {
			discountAdapter = new RestaurantListAdapter((RestaurantListActivity) this.activity, list);
			this.list.setAdapter(discountAdapter);
		}
		this.list.setSelection(scrollPosition);
	}

	/**
	 * Rebuilds the cuisine data and the drawer. The call is ignored when the activity is gone or
	 * finishing, or when kitchenList is null. Row 0 is always the "all cuisines" entry with the
	 * total count and a null id, so cuisine rows start at index 1. For example, kitchenList [(id
	 * 5, 12), (id 9, 3)] with totalCount 15 yields ids [null, "5", "9"] and names ending in
	 * "(15)", "(12)" and "(3)".
	 */
	public void setKitchenList(final ArrayList<Pair<Cuisine, Integer>> kitchenList, final HashMap<String, ArrayList<Cuisine>> subCuisinesMap, int totalCount, Set<String> selectedKitchenList, Set<String> selectedSubKitchenList, String kitchenId, int subKitchenListScrollPosition) {

		if (activity == null || activity.isFinishing() || kitchenList == null) {
			return;
		}

		ArrayList<String> kitchenNames = new ArrayList<>();
		final ArrayList<String> kitchenIds = new ArrayList<>();

		kitchenNames.add(activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_all_cuisines) + " (" + totalCount + ")");
		kitchenIds.add(null);

		for (Pair<Cuisine, Integer> kitchen : kitchenList) {
			Cuisine cuisine = kitchen.first;
			// Each name uses the current language when the cuisine has a name for it. Otherwise it
			// falls back to the "en" entry.
			if (dataset.getCurrentLanguage() != null && cuisine.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode()) != null) {
				kitchenNames.add(cuisine.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode()) + " (" + kitchen.second + ")");
			} else {
				kitchenNames.add(cuisine.getNameByIsoCodeMap().get("en") + " (" + kitchen.second + ")");
			}
			kitchenIds.add(cuisine.getId() + "");
		}

		// For example, 2 selected main cuisines plus 1 selected sub-cuisine gives 3, so the filter
		// button stays highlighted.
		selectedSubKitchen = selectedSubKitchenList.size() + selectedKitchenList.size();

		int selectedMainKitchenPos = -1;
		String kitchenSelectedTxt = activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_filtered_cuisines);

		// A null kitchenId leaves the position at -1, and an empty string means "all cuisines" at
		// position 0. For any other id, i is incremented before the compare, which skips the "all"
		// row. In the example above, "9" gives position 2.
		if (kitchenId != null) {
			if (kitchenId.length() == 0) {
				selectedMainKitchenPos = 0;
			} else {
				int i = 0;
				for (Pair<Cuisine, Integer> k : kitchenList) {
					i++;
					if ((k.first.getId() + "").equals(kitchenId)) {
						selectedMainKitchenPos = i;
						break;
					}
				}
			}
		}

		// When the id is not in this result's cuisines, its name is looked up in the full cuisine
		// list and shown with a zero count as the selected label. If it is not found there either,
		// the generic "filtered cuisines" text stays.
		if (selectedMainKitchenPos == -1 && kitchenId != null) {
			for (Cuisine c : dataset.getKitchenList()) {
				if ((c.getId() + "").equals(kitchenId)) {
					if (dataset.getCurrentLanguage() != null && c.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode()) != null) {
						kitchenSelectedTxt = c.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode()) + " (0)";
					} else {
						kitchenSelectedTxt = c.getNameByIsoCodeMap().get("en") + " (0)";
					}
					break;
				}
			}

		}

		// Uses the "selected" spinner layout only when the chosen cuisine was found among the
		// current rows or "all" was chosen.
		kitchenAdapter = new TakeawayLabelSpinnerAdapter(activity, selectedMainKitchenPos >= 0 ? R.layout.takeaway_spinner_blue_selected : R.layout.takeaway_spinner_blue_label, R.layout.takeaway_spinner_blue_dropdown, kitchenNames, kitchenSelectedTxt);

		// The last argument is true only when kitchenId is the empty string, meaning "all
		// cuisines" is selected.
		SubKitchenAdapter adapter = new SubKitchenAdapter((RestaurantListActivity) activity, kitchenList, subCuisinesMap, selectedSubKitchenList, (kitchenId != null && kitchenId.length() == 0));

		for (Pair<Cuisine, Integer> kitchen : kitchenList) {
			ArrayList<String> subsSection = new ArrayList<>();
			// subCuisinesMap needs an entry for every cuisine id in kitchenList, because a missing
			// key yields null and the for-each would throw. Each section lists its sub-cuisines by
			// id string.
			for (Cuisine subKitchen : subCuisinesMap.get(kitchen.first.getId() + "")) {
				subsSection.add(subKitchen.getId() + "");
			}
			adapter.addSection(kitchen.first.getId() + "", new ArrayAdapter<>(activity, R.layout.menu_card_item, subsSection));
		}

		subKitchenList.setAdapter(adapter);
		// Restores the drawer's previous scroll offset, typically a value read from
		// getSubKitchenListPosition.
		subKitchenList.setSelection(subKitchenListScrollPosition);

		OnItemSelectedListener listener = new OnItemSelectedListener() {

			int count = 0;

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

				count++;
				if (v == null) {
					return;
				}
				if (count > 1) {
					String kitchenId = kitchenIds.get(position);
					((RestaurantListActivity)activity).selectKitchen(kitchenId);
				}

				resetAccessibilityDescriptions();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				// Do nothing.
			}
		};

		kitchenAdapter.notifyDataSetChanged();

		resetAccessibilityDescriptions();
	}

	public boolean isSubKitchenWindowVisible() {
		return listViewLayout.isDrawerOpen(subKitchenList);
	}

	/**
	 * Does nothing when the drawer is already open. Otherwise it notifies the header, opens the
	 * drawer and scrolls the drawer back to its top.
	 */
	public void showSubKitchenWindow() {

		if (!isSubKitchenWindowVisible()) {
			activity.getHeader().callback(true);
			listViewLayout.openDrawer(subKitchenList);
			subKitchenList.setSelection(0);
		}
	}

	public void closeSubKitchenWindow() {
		resetAccessibilityDescriptions();
		if (isSubKitchenWindowVisible()) {
			listViewLayout.closeDrawer(subKitchenList);
		}
	}

	public int getSubKitchenListPosition() {
		return subKitchenList.getFirstVisiblePosition();
	}

	/**
	 * The methods are stored before the finishing check, so getSelectedSortingMethod and the
	 * selection listener index the newest list even when the rows are not rebuilt. Each row pairs
	 * a drawable id, as a string, with a localized label. The onItemSelected listener reads that
	 * pair back.
	 */
	public void setSortingList(ArrayList<SortingValue> sortingMethods, int selectedMethod) {

		this.sortingMethods = sortingMethods;
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ArrayList<Pair<String, String>> names = new ArrayList<Pair<String, String>>();
		for (SortingValue sorting : sortingMethods) {

			switch (sorting) {
			case ALPHABETICAL:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_alphabet), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_alphabetical)));
				break;
			case AVERAGE_PRICE:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_money), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_avg_price)));
				break;
			case DELIVERY_COST:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_delivery), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_delivery_costs)));
				break;
			case DISTANCE:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_pick_up), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_distance)));
				break;
			case ESTIMATED_DELIVERY_TIME:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_delivery_time_sort), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_delivery_time)));
				break;
			case MINIMAL_ORDER:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_min_order), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_min_amount)));
				break;
			case RELEVANT:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_house), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_relevant)));
				break;
			case REVIEW:
				names.add(new Pair<String, String>(Integer.toString(R.drawable.ic_ta_star), activity.getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_sort_rated)));
				break;
			default:
				break;
			}


		}


		sortingAdapter = new TakeawayImageSpinnerAdapter((TakeawayActivity) this.getActivity(),
				R.layout.takeaway_spinner_black_selected_image,
				R.layout.takeaway_spinner_black_dropdown_image_small, names);

		sortingSpinner.setAdapter(sortingAdapter);
		sortingSpinner.setSelection(selectedMethod);

		// The refresh is posted to the next pass of the UI thread. It re-checks that the activity
		// is not finishing and that this content is still added, since either can change before it
		// runs.
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				if(!activity.isFinishing() && isAdded()){
					sortingAdapter.notifyDataSetChanged();
				}
			}
		};
		sortingSpinner.post(runnable);
	}

	/**
	 * Only an explicit choice beyond position 0 is read from sortingMethods. Otherwise ordering
	 * mode 1 yields RELEVANT and any other mode yields DISTANCE. For example, position 3 returns
	 * sortingMethods.get(3), while position 0 in mode 1 returns RELEVANT, whatever entry 0 holds.
	 */
	public SortingValue getSelectedSortingMethod() {
		if(sortingMethods != null && sortingSpinner.getSelectedItemPosition() > 0){
			return sortingMethods.get(sortingSpinner.getSelectedItemPosition());
		}
		if(dataset.getOrderingMode() == 1){
			return SortingValue.RELEVANT;
		}
		return SortingValue.DISTANCE;
	}

	public String getHeaderSearchText() {
		// Returns an empty string in the wide layout, where the inline search field does not
		// exist.
		return searchText == null ? "":searchText.getText().toString();
	}

	private TextWatcher editTextWatcher;
	private TextWatcher requestFocusWatcher;
	/**
	 * Applies only where the inline search field exists. The previous watchers are removed before
	 * setText, so the new initial text does not reach them and repeated calls do not stack
	 * watchers. tw is attached after setText, so it first fires on the user's next edit.
	 */
	public void resetEditSearchText(String text, String hint, TextWatcher tw) {
		if(!dataset.isTablet() || (dataset.is7inchTablet() && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)){
			if(editTextWatcher != null){
				searchText.removeTextChangedListener(editTextWatcher);
			}
			if(requestFocusWatcher != null){
				searchText.removeTextChangedListener(requestFocusWatcher);
			}
			searchText.setText(text);
			searchText.setHint(hint);
			searchText.setEditTextImeOption(EditorInfo.IME_ACTION_DONE);
			searchText.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back and search keys hide the keyboard and drop focus. Returning false lets
					// the key continue to its normal handling, so back still reaches the activity.
					if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
						InputMethodManager inputMgr = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(searchText.getWindowToken(), 4);
						searchText.clearFocus();
					}
					return false;
				}
			});

			searchText.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done, or an Enter key reported as IME_NULL, hides the keyboard and clears
					// focus. Returning false keeps the default editor-action behaviour.
					if (actionId == EditorInfo.IME_NULL  ||
							actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager inputMgr = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(searchText.getWindowToken(), 4);
						searchText.clearFocus();

					}
					return false;
				}
			});

			this.editTextWatcher = tw;

			this.requestFocusWatcher = new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				}

			};

			if(this.editTextWatcher != null){
				searchText.addTextChangedListener(editTextWatcher);
			}
			searchText.addTextChangedListener(requestFocusWatcher);

			searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						activity.getHeader().setLayoutMode(0, true);
					}
				}
			});

			// Closing the inline search restores the sub-navigation bar and the normal search
			// button look. Setting the text to "" passes through the watchers attached above, so
			// tw sees the search being cleared.
			clearSearchText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.dismissKeyboard();
					searchContainer.setVisibility(View.GONE);
					subNavigationHeader.setVisibility(View.VISIBLE);
					searchText.setText("");
					searchButton.setSelected(false);
					searchButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.list_item_selector_dark_grey));
				}
			});

			String description = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_clear_button);
			String hintClear = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_clear_hint);
			clearSearchText.setContentDescription(description + ", " + hintClear);
		}
	}


	@Override
	protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(activity.getHeader().isAnimating()){
			return;
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void stopScrolling() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			list.smoothScrollBy(0, 0);
		} else {
			list.scrollBy(0, 0);
		}
	}

	@Override
	public void scrollToTop() {
		// The scroll listener is detached before the jump to the top. It is re-attached in a
		// posted runnable, so it comes back only on a later pass of the UI thread.
		list.setOnScrollListener(null);
		this.list.setSelection(0);
		final Runnable runnable = new Runnable() {
			public void run() {
				setListScroller(list);
			}
		};
		list.post(runnable);
	}

	public boolean isSortingButtonSelected() {
		return sortingButton.isSelected();
	}

	public boolean isFilterButtonSelected() {
		return filterButton.isSelected();
	}

	public void setSortingButtonSelected(){
		sortingButton.setSelected(true);
	}

	public void setFilterButtonSelected(){
		filterButton.setSelected(true);
	}

	/**
	 * Undoes onSpinnerOpened: the button loses its highlight and the icon returns to white.
	 */
	private void deselectSortingButton() {
		sortingButton.setSelected(false);
		sortingImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	}

	private void resetAccessibilityDescriptions(){
	}

}
