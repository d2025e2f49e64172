/*
 * Base fragment for the scrollable restaurant screens: it turns list and scroll-view movement into
 * calls to the activity header, and it runs an embedded map of restaurants. Subclasses inflate
 * their own layout and call setListScroller and initMapsLayout; after that, showMap adds a map
 * fragment, and setMapView fills it with one pinned restaurant or with clustered pins. Tapping a
 * pin selects that restaurant: it gets its own marker, the info box below the map slides in, and
 * checkMyLocationBeforeRouting may draw a biking route through showRoute. The maps,
 * clusterManager, selectedRestaurant, selectedMarker and currentShownRoute fields are shared by
 * all of these paths. closeMap tears this map state down again.
 */
package com.telvinor.android.activity.content;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.telvinor.android.R;
import com.telvinor.android.activity.BasketTakeawayActivity;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.dialog.OrderHistoryDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.restaurant.model.RestaurantAbstract;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.ui.widget.ExtensionsKt;
import com.telvinor.android.ui.widget.TakeawayButton;
import com.telvinor.android.ui.widget.TakeawayRestaurantCardView;
import com.telvinor.android.views.MapWrapperLayout;
import com.telvinor.android.views.ScrollViewListener;
import com.telvinor.android.views.TakeawayScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for a layout with scrollview
 */
public abstract class TakeawayContent extends Fragment implements ScrollViewListener {

    /**
     * Set in onAttach by casting the host, so any activity hosting this fragment must be a
     * TakeawayActivity or the attach fails with a ClassCastException.
     */
    protected TakeawayActivity activity;
    protected Dataset dataset;
    /**
     * Restaurants drawn by the last multi-restaurant rebuild in setMapView. setMapView compares a
     * new list against it to skip redundant rebuilds, and onSwitchOrderingMode re-filters it.
     */
    protected List<RestaurantListItem> restaurants;
    protected ScrollView scroll;
    protected ListView list;
    protected ListView subKitchenList;
    protected LinearLayout subNavigationHeader;
    protected Button dealsShowAll;
    protected DrawerLayout listViewLayout;
    protected RelativeLayout mapsLayout;
    protected TakeawayButton mapCloseButton;
    protected View searchButton;
    protected LinearLayout searchContainer;
    protected DisplayMetrics displayMetrics;
    protected MapWrapperLayout mapsContent;
    protected FrameLayout mapsRestaurantInfoContainer;
    /**
     * Created anew on every multi-restaurant rebuild and set to null when the map closes. Methods
     * that touch clusters first check it for null.
     */
    private ClusterManager<RestaurantClusterItem> clusterManager;
    /**
     * Non-null only between the getMapAsync callback in showMap and the end of the fade-out in
     * closeMap. Code that runs later, such as route and location callbacks, checks it again before
     * drawing.
     */
    protected GoogleMap maps;
    /**
     * Restaurant whose pin is drawn as a separate highlighted marker and whose details fill the
     * info box. It is null when nothing is selected.
     */
    private RestaurantListItem selectedRestaurant;
    private TakeawayRestaurantCardView restaurantInfoView;
    /**
     * Polylines of the route now on the map. They are removed by clearPolyline, which runs before
     * any new route is added and when the view is destroyed.
     */
    protected List<Polyline> currentShownRoute;
    protected SupportMapFragment mMapFragment;
    /**
     * Consumed by the camera step in setMapView, which animates when this is true and jumps
     * otherwise, then sets it back to true.
     */
    protected boolean animateMapCamera = true;
    /**
     * When set, the one-shot camera move to the first location fix uses zoom 13 instead of 14.3.
     */
    protected boolean isEmulator = Build.FINGERPRINT.startsWith("generic");
    /**
     * Saved by closeMap. On later multi-restaurant rebuilds it takes priority over the computed
     * center and over a preselected restaurant.
     */
    private CameraPosition previousCameraPosition = null;
    /**
     * Highlighted marker for selectedRestaurant, kept outside the cluster manager so it is never
     * merged into a cluster.
     */
    private Marker selectedMarker;
    /**
     * When true, routes follow every location update; when false, checkMyLocationBeforeRouting
     * routes once and unregisters its listener.
     */
    private boolean useGps;
    /**
     * Kept so that a second setListScroller call on a RecyclerView can remove the previous
     * listener instead of stacking another one.
     */
    protected RecyclerView.OnScrollListener rvScrollListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity and its dataset are cached here because every later callback, including map
        // and animation callbacks, reads them through these fields.
        this.activity = (TakeawayActivity) activity;
        dataset = this.activity.getDataset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filled before initLayout runs so that subclasses and the scroll listeners can convert dp
        // thresholds to pixels.
        displayMetrics = activity.getResources().getDisplayMetrics();
        return initLayout(inflater, container, savedInstanceState);
    }

    /**
     * Subclasses inflate and return the content view here and usually wire setListScroller and
     * initMapsLayout during this call.
     */
    protected abstract View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The route polylines belong to the map shown inside this view, so they are removed
        // together with it.
        clearPolyline();
    }

    /**
     * init the list view listener
     *
     * @param listView the listView
     */
    protected void setListScroller(final ListView listView) {
        if (listView != null) {
            // Counted once when the listener is installed. onScroll only reacts when more rows are
            // visible than headers and footers alone, so a list showing just those rows never
            // changes the header.
            final int headerAndFooterCount = listView.getHeaderViewsCount()
                    + listView.getFooterViewsCount();

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                // Starting position and top offset of the first row, used to tell scroll direction
                // on the first onScroll call.
                private int oldFirstVisibleItem = listView.getFirstVisiblePosition();
                private int oldTop = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
                // Stays false until a finger drag starts, so layout passes and setSelection calls
                // made before any touch leave the header alone. Once set, it stays true for later
                // flings too.
                private boolean userScrolled = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    activity.dismissKeyboard();
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Header calls made while the header is animating are dropped, and the old
                    // position is not updated either.
                    if (activity.getHeader().isAnimating()) {
                        return;
                    }
                    if (userScrolled) {
                        View firstVisibleChild = view.getChildAt(0);
                        int top = firstVisibleChild == null ? 0 : firstVisibleChild.getTop();
                        boolean scrolledMinimum = true;
                        boolean scrolledUp = false;
                        boolean scrolledDown = false;
                        // Within the same first row, direction comes from its top offset. A drag
                        // smaller than 12 raw pixels on phones, or 20 on tablets, is ignored:
                        // moving top from -30 to -40 is 10 px, so nothing happens.
                        if (firstVisibleItem == oldFirstVisibleItem) {
                            int pixelScrolledMinimum = activity.isTablet() ? 20 : 12;
                            scrolledMinimum = Math.abs(top - oldTop) >= pixelScrolledMinimum;
                            if (top > oldTop) {
                                scrolledUp = true;
                            } else if (top < oldTop) {
                                scrolledDown = true;
                            }
                        } else if (firstVisibleItem > oldFirstVisibleItem) {
                            scrolledDown = true;
                        } else {
                            scrolledUp = true;
                        }

                        if (visibleItemCount > headerAndFooterCount && scrolledMinimum) {
                            // At the top of the list, scrolling up gives callback(true) while the
                            // first row is still pushed above -56 dp (-78 dp on tablets), and
                            // callback(false) once it comes back. At density 2, top -150 px
                            // against -112 px gives true, and top -50 gives false.
                            if (firstVisibleItem == 0 && firstVisibleChild != null) {
                                if (scrolledUp) {
                                    int calculatedPixels = activity.isTablet() ? -78 : -56;
                                    if (top < Tools.dpToPx(calculatedPixels, displayMetrics)) {
                                        activity.getHeader().callback(true);
                                    } else {
                                        activity.getHeader().callback(false);
                                    }
                                }
                            } else if (scrolledDown) {
                                activity.getHeader().callback(true);
                            }
                        }
                        // The old position is only updated while userScrolled is set, so the first
                        // measured delta after a drag starts is taken from the position recorded
                        // when the listener was installed.
                        oldFirstVisibleItem = firstVisibleItem;
                        oldTop = top;
                    }
                    // Subclasses always get this template call, even when the header logic above
                    // was skipped.
                    onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    /**
     * This method provides the scroll listener that is typically being used in the RA for Scrolling logics.
     * Takes care of not attaching multiple times and removes the old one if configured
     *
     * @param recyclerView to attach the scroll listener
     */
    protected void setListScroller(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Removing the stored listener first means that calling this again, on the same or
            // another RecyclerView, leaves this fragment with one active listener.
            if (rvScrollListener != null) {
                recyclerView.removeOnScrollListener(rvScrollListener);
            }
            rvScrollListener = new RecyclerView.OnScrollListener() {
                private boolean userScrolled;
                private int userScrollStart;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The cast requires the RecyclerView to use a LinearLayoutManager; any other
                    // layout manager makes this throw.
                    int firstVisibleInListview = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastVisibleInListview = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    activity.isTablet();
                    if (userScrolled && !activity.getHeader().isAnimating()) {
                        // The direction comes from the sign of dy alone: dy > 0 (content moving
                        // up) calls callback(true), and dy <= 0 calls callback(false). No pixel
                        // minimum applies here, unlike the ListView path.
                        activity.getHeader().callback(dy > 0);
                    }
                    // The visible count is derived from the visible range. First 3 and last 7
                    // gives 7 + 1 - 3 = 5 items.
                    onListScroll(recyclerView, firstVisibleInListview, lastVisibleInListview + 1 - firstVisibleInListview, recyclerView.getAdapter().getItemCount());
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    activity.dismissKeyboard();
                    // Only a drag marks the list as user-scrolled, so the header stays untouched
                    // during programmatic scrolls until the user first drags.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userScrolled = true;
                    }
                }
            };

            recyclerView.addOnScrollListener(rvScrollListener);
        }
    }

    /**
     * Called when some list got the list scroll action
     *
     * @param view             the view
     * @param firstVisibleItem the firstVisibleItem
     * @param visibleItemCount the visibleItemCount
     * @param totalItemCount   the totalItemCount
     */
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /** template method **/
    }

    /**
     * Similar to {@link #onListScroll(AbsListView, int, int, int)} but for a Recycler View
     *
     * @param view             the view in this case Recycler View
     * @param firstVisibleItem the firstVisibleItem
     * @param visibleItemCount the visibleItemCount
     * @param totalItemCount   the totalItemCount
     */
    protected void onListScroll(RecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /** template method **/
    }

    @Override
    public void onScrollChanged(TakeawayScrollView scrollView, int x, int y, int oldx, int oldy) {
        // For plain scroll views the header state depends only on the absolute offset y, not on
        // direction. At most 56 dp (78 dp on tablets) gives callback(false); anything beyond gives
        // callback(true). At density 3 on a phone, y = 168 px still gives false and y = 169 gives
        // true.
        if (activity.getHeader().isAnimating()) {
            return;
        }
        int pixelScrolledMinimum = activity.isTablet() ? 78 : 56;
        if (y <= Tools.dpToPx(pixelScrolledMinimum, displayMetrics)) {
            activity.getHeader().callback(false);
        } else {
            activity.getHeader().callback(true);
        }
    }

    /**
     * Init the map layout
     */
    protected void initMapsLayout() {
        // mapsLayout is looked up in the activity's main layout, outside this fragment's own view.
        // The layout must hold mapsLayout with mapsContainer, mapsRestaurantInfoContainer and
        // mapsCloseButton. This must run before showMap or closeMap, which use these views.
        mapsLayout = activity.findViewById(R.id.mainLayout).findViewById(R.id.mapsLayout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapsLayout.getLayoutParams();
        // Zeroing the margins lets the map layout fill its parent.
        params.setMargins(0, 0, 0, 0);
        mapsLayout.setLayoutParams(params);

        mapsContent = mapsLayout.findViewById(R.id.mapsContainer);
        mapsRestaurantInfoContainer = mapsLayout.findViewById(R.id.mapsRestaurantInfoContainer);
        mapCloseButton = mapsLayout.findViewById(R.id.mapsCloseButton);
        mapCloseButton.setOnClickListener(v -> closeMap());
        // The map stays hidden until showMap's ready callback makes it visible.
        mapsLayout.setVisibility(View.GONE);
    }

    /**
     * Return if the map is already visible
     */
    public boolean isMapVisible() {
        // All three parts are checked, so the map counts as visible only after getMapAsync has
        // delivered a map and before closeMap clears it.
        return mapsLayout != null && mapsLayout.getVisibility() == View.VISIBLE && maps != null;
    }

    /**
     * Show the map
     * @param animate whether the map camera is animated
     */
    public void showMap(boolean animate) {
        // Without content the map is not shown. getContentLayout is also what closeMap brings back
        // to the front.
        if (getContentLayout() != null) {
            activity.getHeader().setLayoutMode(0, true);
            if (activity instanceof BasketTakeawayActivity) {
                ((BasketTakeawayActivity) activity).setBasketVisibility(View.GONE);
            }
            // A new map fragment is created on every call. closeMap removes the one stored in
            // mMapFragment, so showMap and closeMap are expected to alternate.
            mMapFragment = com.google.android.gms.maps.SupportMapFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.mapsContainer, mMapFragment);
            transaction.commit();
            // attach the map fragment right away
            getFragmentManager().executePendingTransactions();

            // The map arrives asynchronously. Until this callback runs, maps stays null and
            // setMapView ignores calls, so callers fill the map after the map is ready, for
            // example from onShowMapAnimationEnd.
            mMapFragment.getMapAsync(googleMap -> {
                maps = googleMap;
                if (maps != null) {
                    maps.setOnMapClickListener(latLng -> {
                        // A tap on empty map area removes the route, except when order-history
                        // data is present; the selection is cleared in both cases.
                        if (activity.getOrderHistoryBundle() == null) {
                            clearPolyline();
                        }
                        resetSelectedRestaurant();
                    });
                    // Both branches pass the sum of two dimension resources, a larger pair on
                    // tablets, as the second init argument of mapsContent.
                    if (activity.isTablet()) {
                        mapsContent.init(maps, getResources().getDimensionPixelSize(R.dimen.xxlarge) + getResources().getDimensionPixelSize(R.dimen.large));
                    } else {
                        mapsContent.init(maps, getResources().getDimensionPixelSize(R.dimen.xlarge) + getResources().getDimensionPixelSize(R.dimen.medium));
                    }

                    mapsLayout.setVisibility(View.VISIBLE);
                    activity.bringToFront(mapsLayout);
                    activity.onShowMapAnimationEnd();
                }
            });
            // Stored for the next setMapView rebuild, which reads it for its first camera move.
            animateMapCamera = animate;
        }
    }

    /**
     * Clear and remove routes
     */
    public void clearPolyline() {
        // The list is emptied but kept, so showRoute can reuse it for the next route.
        if (currentShownRoute != null) {
            for (Polyline polyline : currentShownRoute) polyline.remove();
            currentShownRoute.clear();
        }
    }

    /**
     * Show route
     */
    private void showRoute(double latRestaurant, double lngRestaurant, double latDestination, double lngDestination) {
        TakeawayLog.log("Map : Show route");

        // A restaurant coordinate of exactly 0.0 in either axis means the restaurant has no usable
        // position. The route is then removed instead of requested.
        if (latRestaurant == 0.0 || lngRestaurant == 0.0) {
            clearPolyline();
            return;
        }
        // The route goes from the given start point to the restaurant. The argument order is
        // restaurant first, but the waypoint order is the reverse.
        LatLng origin = new LatLng(latDestination, lngDestination);
        LatLng dest = new LatLng(latRestaurant, lngRestaurant);
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.BIKING)
                .key(getString(R.string.google_services_api_key))
                .waypoints(origin, dest)
                .withListener(new RoutingListener() {

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingFailure(RouteException e) {
                    }

                    @Override
                    public void onRoutingCancelled() {
                    }

                    // Each route in turn clears the previous polylines before adding its own, so
                    // only the last route in the list stays on the map.
                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                        for (Route route : routes) {
                            PolylineOptions polyOptions = new PolylineOptions();
                            polyOptions.color(activity.getResources().getColor(R.color.secondary_color));
                            polyOptions.width(10);
                            for (LatLng point : route.getPoints()) {
                                polyOptions.add(point);
                            }
                            // The map may have been closed while the route request was running.
                            // Its result is then dropped.
                            if (maps != null) {
                                clearPolyline();
                                if (currentShownRoute == null) {
                                    currentShownRoute = new ArrayList<>();
                                }
                                Polyline polyline = maps.addPolyline(polyOptions);
                                currentShownRoute.add(polyline);
                            }
                        }
                    }
                }).build();
        // The request runs asynchronously. Only onRoutingSuccess has any effect; start, failure
        // and cancellation are ignored, so a failed request leaves any earlier route cleared or
        // unchanged.
        routing.execute();
    }

    public void closeMap() {
        final View content = getContentLayout();
        if (content != null) {
            if (maps != null) {
                // The camera is saved before teardown so the next multi-restaurant setMapView can
                // restore the same view.
                previousCameraPosition = maps.getCameraPosition();
            }
            activity.getHeader().setLayoutMode(0, true);

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
            anim.setFillAfter(false);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment removal and the state reset wait for the fade-out, so the map
                    // stays visible while it fades.
                    if (mapsRestaurantInfoContainer != null) {
                        mapsRestaurantInfoContainer.removeAllViews();
                    }
                    //on animation end remove the mMapFragment from the container
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(mMapFragment);
                    transaction.commit();

                    clearPolyline();
                    mapsLayout.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    activity.bringToFront(content);
                    // Clearing maps and clusterManager makes isMapVisible false and makes
                    // setMapView and the selection methods return early until showMap runs again.
                    maps = null;
                    clusterManager = null;

                    if (activity instanceof BasketTakeawayActivity) {
                        ((BasketTakeawayActivity) activity).setBasketVisibility(View.VISIBLE);
                    }
                    // When the map was opened from order history, that dialog is shown again with
                    // the same data, and the data is then cleared so a later close does not reopen
                    // it.
                    if (activity.getOrderHistoryBundle() != null) {
                        activity.showTakeawayDialog(new OrderHistoryDialog(activity), activity.getOrderHistoryBundle());
                        activity.setOrderHistoryBundle(null);
                    }
                }
            });
            mapsLayout.startAnimation(anim);
            animateMapCamera = true;
            // The selection is dropped at once, before the animation ends. selectedMarker is not
            // touched here; the next setMapView rebuild clears it.
            selectedRestaurant = null;
        }
    }

    /**
     * Show and update the address info block within the map
     */
    public void showRestaurantAddressInfo(RestaurantAbstract restaurant) {
        if (mapsRestaurantInfoContainer == null) {
            return;
        }

        mapsRestaurantInfoContainer.removeAllViews();
        // The box is placed back in its resting position in case an earlier selection animation
        // had slid it out.
        mapsRestaurantInfoContainer.setTranslationY(0);

        // The layout is inflated directly into the container, so the returned view is the
        // container and the lookups below search within it.
        View view = activity.getLayoutInflater().inflate(R.layout.menu_card_info_address, mapsRestaurantInfoContainer);

        TextView address = view.findViewById(R.id.addressText);
        TextView postCode = view.findViewById(R.id.postcodeText);
        TextView opensAtTextView = view.findViewById(R.id.opensAt);

        String addressNew = restaurant.getAddress().getFormattedAddress();
        // A blank or whitespace-only address falls back to a localized "no address" text.
        if (addressNew.trim().length() > 0) {
            address.setText(addressNew);
        } else {
            address.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_restaurant_no_address));
        }
        // Postcode is filled from the address id and only made visible when that id is non-empty;
        // otherwise the layout's own visibility applies.
        if (!restaurant.getAddress().getId().isEmpty()) {
            postCode.setText(restaurant.getAddress().getId());
            postCode.setVisibility(View.VISIBLE);
        }
        // The opens-at line stays empty, and so is not shown, for open restaurants. It shows a
        // closed text for CLOSED, and an order-ahead text for PREORDER.
        String openAt = "";
        final DeliveryType deliveryType = dataset.getDeliveryType();
        if (restaurant.getOpeningStatus(deliveryType).equals(OpeningStatus.CLOSED)) {
            openAt = activity.getString(R.string.accessibility_page,
                    R.string.accessibility_restaurant_list_section,
                    R.string.accessibility_restaurant_list_closed);
        } else if (restaurant.getOpeningStatus(deliveryType).equals(OpeningStatus.PREORDER)) {
            String time = "";
            // Only list items carry an opening time. For other restaurant types time stays empty
            // and the "unknown time" variant is used.
            if (restaurant instanceof RestaurantListItem) {
                time = ((RestaurantListItem) restaurant).getOpeningTime(deliveryType);
            }
            if (!TextUtils.isEmpty(time)) {
                openAt = activity.getString(R.string.accessibility_page,
                        R.string.accessibility_restaurant_list_section,
                        R.string.accessibility_restaurant_list_order_ahead).replace("$time", time);
            } else {
                openAt = activity.getString(R.string.accessibility_page,
                        R.string.accessibility_restaurant_list_section,
                        R.string.accessibility_restaurant_list_order_ahead_unknown);
            }
        }
        if (!TextUtils.isEmpty(openAt)) {
            opensAtTextView.setText(openAt);
            opensAtTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * updates the restaurantInfoBox
     * @param restaurant the restaurant to show
     */
    public void updateRestaurantInfoBox(RestaurantListItem restaurant) {
        // With no container, or no restaurant to show, the box is left as it is.
        if (mapsRestaurantInfoContainer == null || restaurant == null) {
            return;
        }
        // The card view is created once and then reused. Later calls expect the container's first
        // child to be that card.
        if (mapsRestaurantInfoContainer.getChildCount() == 0) {
            restaurantInfoView = new TakeawayRestaurantCardView(getContext());
            restaurantInfoView.setShadowEnabled(true);
            mapsRestaurantInfoContainer.addView(restaurantInfoView);
        } else {
            restaurantInfoView = (TakeawayRestaurantCardView) mapsRestaurantInfoContainer.getChildAt(0);
        }
        // Tapping the card is ignored while order-history data is present. Otherwise it opens the
        // restaurant's menu and clears the map selection; this cast requires the host to be a
        // RestaurantListActivity.
        restaurantInfoView.setOnClickListener(v -> {
            if (activity.getOrderHistoryBundle() == null) {
                ((RestaurantListActivity) activity).setSelectedRestaurant(restaurant, MenuCardRVAdapter.TabView.MENU);
                resetSelectedRestaurant();
            }
        });
        restaurantInfoView.setRestaurantLogo(restaurant.getLogoImageUrl());
        // The stored rating is halved for the star widget, so a value of 8 is shown as 4 stars.
        restaurantInfoView.setRatingStars(restaurant.getRating() / 2);
        restaurantInfoView.setRatingText(String.format("(%s)", restaurant.getRatingCount()));
        restaurantInfoView.setBadgeVisible(restaurant.isTip() || restaurant.isNew());
        restaurantInfoView.setBadgeText(R.string.restaurant_page, R.string.restaurant_section, (restaurant.isTip() ? R.string.restaurant_tip : R.string.restaurant_new));
        restaurantInfoView.setBadgeBackground(restaurant.isTip() ? R.drawable.background_rounded_corners_primary : R.drawable.background_rounded_corners_green);
        // The favorites key joins country code and restaurant id with fixed letters. Country code
        // 1 and restaurant id 42 give "C1R42".
        String idForFavorites = "C" + dataset.getCurrentCountry().getCountryInternalCode() + "R" + restaurant.getId();
        restaurantInfoView.setFavorite(dataset.getFavorites().containsKey(idForFavorites));
        restaurantInfoView.setRestaurantName(restaurant.getName());
        restaurantInfoView.setCuisines(restaurant.getSubCuisinesText(activity.getDataset().getCurrentLanguage().getLanguageCode(), 3));

        final DeliveryType deliveryType = dataset.getDeliveryType();
        // The opens-at row uses a red closed text for CLOSED and a green order-ahead text for
        // PREORDER, with the time substituted for $time. For any other status the row is hidden.
        if (restaurant.getOpeningStatus(deliveryType) == OpeningStatus.CLOSED) {
            restaurantInfoView.setOpensAtVisible(true);
            restaurantInfoView.setOpensAtColor(R.color.red_pink);
            restaurantInfoView.setOpensAtText(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_closed);
        } else if (restaurant.getOpeningStatus(deliveryType) == OpeningStatus.PREORDER) {
            restaurantInfoView.setOpensAtVisible(true);
            restaurantInfoView.setOpensAtColor(R.color.tealish_green);
            String time = restaurant.getOpeningTime(deliveryType);
            if (!TextUtils.isEmpty(time)) {
                Map<String, String> params = new HashMap<>();
                params.put("$time", time);
                restaurantInfoView.setOpensAtText(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_order_ahead, params);
            } else {
                restaurantInfoView.setOpensAtText(R.string.accessibility_page, R.string.accessibility_restaurant_list_section, R.string.accessibility_restaurant_list_order_ahead_unknown);
            }
        } else {
            restaurantInfoView.setOpensAtVisible(false);
        }
        BigDecimal deliveryCost = restaurant.getMinimumDeliveryCosts();
        // compareTo ignores scale, so a cost of 0.00 counts as zero and shows the localized "free"
        // text instead of a formatted amount.
        if (deliveryCost.compareTo(BigDecimal.ZERO) == 0) {
            restaurantInfoView.setDeliveryCosts(R.string.basket_page, R.string.basket_section, R.string.basket_free);
        } else {
            restaurantInfoView.setDeliveryCosts(activity.getCurrencyInstance(deliveryCost));
        }
        // An estimated delivery time of 0 is treated as unknown and leaves the time text empty.
        if (restaurant.getEstimatedDeliveryTime() != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("$", String.valueOf(restaurant.getEstimatedDeliveryTime()));
            restaurantInfoView.setDeliveryTime(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_minutes_abbreviation, params);
        } else {
            restaurantInfoView.setDeliveryTime("");
        }
        BigDecimal minimumValue = restaurant.getMinimumOrderCosts();
        // The minimum order line is shown only for a strictly positive amount; zero hides it.
        if (minimumValue.compareTo(BigDecimal.ZERO) > 0) {
            restaurantInfoView.setMinimumOrderValueText(R.string.menu_page, R.string.menu_header_section, R.string.menu_header_minimum_costs, null, activity.getCurrencyInstance(minimumValue));
            restaurantInfoView.setMinimumOrderValueVisible(true);
        } else {
            restaurantInfoView.setMinimumOrderValueVisible(false);
        }
        String distance = activity.getDistanceString(restaurant.getDistance());
        restaurantInfoView.setPickupAddressText(restaurant.getAddress().getFormattedAddress());
        // A null distance string falls back to the localized "distance unknown" text.
        if (distance == null) {
            restaurantInfoView.setPickupDistanceText(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_distance_unknown);
        } else {
            restaurantInfoView.setPickupDistanceText(distance);
        }
        // Ordering mode 1 selects the delivery layout; every other value selects pickup.
        if (activity.getDataset().getOrderingMode() == 1) {
            restaurantInfoView.setOrderMode(TakeawayRestaurantCardView.OrderMode.DELIVERY);
        } else {
            restaurantInfoView.setOrderMode(TakeawayRestaurantCardView.OrderMode.PICKUP);
        }
    }


    /**
     * Sets selected restaurant
     *
     * @param restaurant the restaurant to select, or null to hide the info box
     */
    private void setClickedRestaurant(final RestaurantListItem restaurant) {
        if (mapsRestaurantInfoContainer == null) {
            return;
        }
        // Selecting the restaurant that is already shown, while the box is fully in place, changes
        // nothing.
        if (restaurant == selectedRestaurant && mapsRestaurantInfoContainer.getTranslationY() == 0) {
            return;
        }

        // With no earlier selection, the box is filled first and then slides in over 350 ms.
        // setListener(null) removes any slide-out listener still attached to the view's animator.
        if (selectedRestaurant == null && restaurant != null) {
            updateRestaurantInfoBox(restaurant);
            mapsRestaurantInfoContainer.animate().setListener(null)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(350)
                    .start();

        } else {
            // Slide-out distance is the box height plus its bottom margin, so it moves fully off
            // screen. A height of 300 px and a 16 px margin give 316 px.
            float translation = mapsRestaurantInfoContainer.getHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapsRestaurantInfoContainer.getLayoutParams();
            translation += params.bottomMargin;

            mapsRestaurantInfoContainer.animate()
                    .translationY(translation)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // The new restaurant's data is swapped in only after the box is off
                        // screen, then the box slides back in. For a null restaurant the box
                        // simply stays hidden.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (restaurant != null) {
                                updateRestaurantInfoBox(restaurant);

                                mapsRestaurantInfoContainer.animate()
                                        .translationY(0)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setListener(null)
                                        .setDuration(350)
                                        .start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();

        }

        // The field is updated at once, before either animation finishes, so a quick second call
        // compares against the new selection.
        selectedRestaurant = restaurant;
    }

    /**
     * Unselect current selected restaurant
     */
    public void resetSelectedRestaurant() {
        // Without a cluster manager there are no clusters to restore, and the method returns; this
        // covers a map that is not ready, not built, or showing a single restaurant.
        if (clusterManager == null) {
            return;
        }

        if (selectedMarker != null) {
            selectedMarker.remove();
            // The highlighted marker is replaced by an ordinary cluster item for the same
            // restaurant, so it can merge into clusters again.
            clusterManager.addItem(new RestaurantClusterItem(selectedRestaurant));
        }

        // This call runs while selectedRestaurant still holds the old value, so the info box takes
        // the slide-out path.
        setClickedRestaurant(null);

        selectedMarker = null;
        selectedRestaurant = null;
        // Re-clustering makes the restored item appear on the map.
        clusterManager.cluster();
    }

    /**
     * Set map
     *
     * @param restaurantList   the restaurants to show
     * @param singleRestaurant whether a single restaurant is shown
     */
    public void setMapView(ArrayList<RestaurantListItem> restaurantList, boolean gps, boolean withRoute, boolean singleRestaurant, boolean useCurrentRestaurant) {
        useGps = gps;

        // The map is rebuilt only when it is visible, ready, and given a non-empty list that
        // differs from the list drawn on the current map. Otherwise the existing clusters are only
        // redrawn, so calling again with an equal list and different flags changes nothing.
        if (mapsLayout == null || mapsLayout.getVisibility() != View.VISIBLE
                || maps == null || restaurantList.isEmpty() || (clusterManager != null && restaurantList.equals(restaurants)) /* Don't reinit map if already on the map */) {
            if (clusterManager != null) {
                clusterManager.cluster();
            }
            return;
        }

        if (mapCloseButton != null) {
            if (!singleRestaurant) {
                ExtensionsKt.setTranslatableText(mapCloseButton,
                        getString(R.string.restaurant_page),
                        getString(R.string.map_section),
                        getString(R.string.map_section_back), getString(R.string.restaurant_page),
                        getString(R.string.map_section),
                        getString(R.string.map_section_back));
            } else {
                ExtensionsKt.setTranslatableText(mapCloseButton,
                        getString(R.string.restaurant_page),
                        getString(R.string.restaurant_header_section),
                        getString(R.string.restaurant_header_close_map), getString(R.string.restaurant_page),
                        getString(R.string.restaurant_header_section),
                        getString(R.string.restaurant_header_close_map));
            }
        }

        // A new list is assigned before drawing. In single mode nothing is added to it, so an
        // identical later call still rebuilds the map.
        restaurants = new ArrayList<>();

        selectedMarker = null;
        // Clearing the map removes every marker, polyline and previous selection marker, which is
        // why selectedMarker is reset just before.
        maps.clear();
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
        maps.getUiSettings().setMyLocationButtonEnabled(false);
        maps.getUiSettings().setMapToolbarEnabled(false);

        // Single mode
        if (singleRestaurant && restaurantList.size() == 1) {

            if (isLocationPermissionGranted()) {
                maps.setMyLocationEnabled(true);
            }

            RestaurantListItem restaurant = restaurantList.get(0);

            showRestaurantAddressInfo(restaurant);
            double lat = restaurant.getAddress().getLatitude();
            double lng = restaurant.getAddress().getLongitude();
            LatLng position = new LatLng(lat, lng);
            // The lone restaurant is added directly as a highlighted marker at z-index 100, with
            // no clustering, and the camera jumps to it at zoom 14.3.
            maps.addMarker(new MarkerOptions()
                    .position(position)
                    .zIndex(100)
                    .icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_restaurant_pin_selected)));
            CameraPosition cameraPosition = new CameraPosition(position, 14.3f, 0, 0);
            maps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            if (withRoute) {
                checkMyLocationBeforeRouting(restaurant);
            }
            // Multiple mode
        } else {
            maps.clear();
            // Each rebuild gets a fresh manager and renderer bound to the current map, since the
            // map was just cleared.
            clusterManager = new ClusterManager<>(activity, maps);
            clusterManager.setRenderer(new RestaurantClusterRenderer(activity, maps, clusterManager));
            clusterManager.setOnClusterItemClickListener(item -> {
                // The selected restaurant is drawn as its own marker outside the cluster manager.
                // Switching the selection puts the previous restaurant back as a cluster item. The
                // tapped item is always taken out of the manager.
                if (selectedMarker != null && selectedRestaurant != null) {
                    clusterManager.addItem(new RestaurantClusterItem(selectedRestaurant));
                    selectedMarker.remove();
                }
                clusterManager.removeItem(item);
                setClickedRestaurant(item.restaurant);
                selectedRestaurant = item.restaurant;
                selectedMarker = maps.addMarker(new MarkerOptions().zIndex(100)
                        .position(new LatLng(selectedRestaurant.getAddress().getLatitude(), selectedRestaurant.getAddress().getLongitude()))
                        .icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_restaurant_pin_selected)));
                checkMyLocationBeforeRouting(item.restaurant);
                // Returning false leaves the map's default marker-click handling active after the
                // selection has been made.
                return false;
            });
            clusterManager.setOnClusterClickListener(item -> {
                if (item != null) {
                    // Tapping a cluster zooms one level closer, centred on the cluster, over 350
                    // ms. Returning true stops the default marker handling.
                    maps.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            item.getPosition(),
                            maps.getCameraPosition().zoom + 1), 350, null);
                }
                return true;
            });
            // The manager must receive camera-idle and marker-click events; otherwise clusters
            // would not regroup on zoom and the listeners above would never fire.
            maps.setOnCameraIdleListener(clusterManager);
            maps.setOnMarkerClickListener(clusterManager);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            clusterManager.clearItems();
            double averageLat = 0;
            double averageLng = 0;
            boolean somethingSet = false;

            // When asked to, the dataset's current restaurant becomes the selection, but only if
            // nothing is selected yet.
            if (useCurrentRestaurant && selectedRestaurant == null && dataset.getCurrentRestaurant() != null) {
                selectedRestaurant = dataset.getCurrentRestaurantListItem();
            }
            restaurants.clear();
            for (RestaurantListItem restaurant : restaurantList) {
                if (maps != null) {

                    double lat = restaurant.getAddress().getLatitude();
                    double lng = restaurant.getAddress().getLongitude();
                    LatLng position = new LatLng(lat, lng);
                    builder.include(position);
                    averageLat += position.latitude;
                    averageLng += position.longitude;
                    restaurants.add(restaurant);

                    // The selected restaurant is matched by id, not by reference, so it gets its
                    // highlighted marker even when the new list holds a different object for it.
                    // All other restaurants become cluster items.
                    if (selectedRestaurant != null && restaurant.getId().equals(selectedRestaurant.getId())) {
                        selectedMarker = maps.addMarker(
                                new MarkerOptions().zIndex(100)
                                        .position(new LatLng(selectedRestaurant.getAddress().getLatitude(), selectedRestaurant.getAddress().getLongitude()))
                                        .icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_restaurant_pin_selected)));
                    } else {
                        clusterManager.addItem(new RestaurantClusterItem(restaurant));
                    }
                    somethingSet = true;
                }
            }
            if (somethingSet) {
                LatLngBounds bounds = builder.build();
                // The camera target is limited to the box around all drawn restaurants.
                maps.setLatLngBoundsForCameraTarget(bounds);
            }
            LatLng center;
            // The center comes from order-history coordinates when either is non-zero. Without
            // order history, it comes from the dataset's selected location when that is non-zero.
            // Otherwise it is the average of the restaurants: (52.0, 4.0) and (52.2, 4.4) average
            // to (52.1, 4.2). The early return ensures at least one restaurant, so the average
            // never divides by zero.
            if (activity.getOrderHistoryBundle() != null && (activity.getOrderHistoryBundle().getDouble("latitude") != 0 || activity.getOrderHistoryBundle().getDouble("longitude") != 0)) {
                double lat = activity.getOrderHistoryBundle().getDouble("latitude");
                double lng = activity.getOrderHistoryBundle().getDouble("longitude");
                center = new LatLng(lat, lng);
            } else if (activity.getOrderHistoryBundle() == null && (dataset.getSelectedLatitude() != 0 || dataset.getSelectedLongitude() != 0)) {
                double selectedLat = dataset.getSelectedLatitude();
                double selectedLon = dataset.getSelectedLongitude();

                center = new LatLng(selectedLat, selectedLon);
            } else {
                center = new LatLng(
                        averageLat / restaurants.size(),
                        averageLng / restaurants.size());
            }

            if (maps != null) {
                // A saved camera wins over both the center and the selection. In that case a
                // preselected restaurant keeps its marker but its info box is not opened.
                if (previousCameraPosition != null) {
                    if (animateMapCamera) {
                        maps.animateCamera(CameraUpdateFactory.newCameraPosition(previousCameraPosition));
                    } else {
                        maps.moveCamera(CameraUpdateFactory.newCameraPosition(previousCameraPosition));
                    }
                } else if (selectedRestaurant == null) {
                    CameraPosition cameraPosition = new CameraPosition(center, 14.3f, 0, 0);
                    if (animateMapCamera) {
                        maps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        maps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else {
                    LatLng position = new LatLng(selectedRestaurant.getAddress().getLatitude(), selectedRestaurant.getAddress().getLongitude());
                    CameraPosition cameraPosition = new CameraPosition(position, 14.3f, 0, 0);
                    maps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // selectedRestaurant is cleared before the call so setClickedRestaurant sees
                    // no earlier selection and takes the fill-and-slide-in path instead of
                    // returning early.
                    RestaurantListItem preselected = selectedRestaurant;
                    selectedRestaurant = null;
                    setClickedRestaurant(preselected);
                }
                animateMapCamera = true;
                // Without both location permissions the map shows no location dot and no route,
                // and the existing route is left untouched.
                if (!isLocationPermissionGranted()) {
                    return;
                }
                maps.setMyLocationEnabled(true);
                clearPolyline();
                if (withRoute) {
                    // Only a single target gets a route here. A null target makes
                    // checkMyLocationBeforeRouting return at once.
                    if (singleRestaurant) {
                        checkMyLocationBeforeRouting(restaurantList.get(0));
                    } else {
                        checkMyLocationBeforeRouting(null);
                    }
                } else if (useGps && maps.getMyLocation() == null) {
                    maps.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            if (maps != null) {
                                CameraPosition cameraPosition = new CameraPosition(
                                        new LatLng(location.getLatitude(), location.getLongitude()),
                                        isEmulator
                                                ? 13.0f
                                                : 14.3f,
                                        0,
                                        0);

                                maps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                maps.setOnMyLocationChangeListener(null);
                            }
                        }
                    });
                } else {
                    // In all other cases any earlier location listener is removed, so stale route
                    // or camera callbacks stop.
                    maps.setOnMyLocationChangeListener(null);
                }
            }
        }
    }

    /**
     * helper method for location permission
     *
     * @return true if both fine and coarse location are granted
     */
    private boolean isLocationPermissionGranted() {
        // Both fine and coarse location must be granted; either one alone counts as not granted.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * checks if my location is known and sets route to restaurant
     *
     * @param restaurant the route target
     */
    private void checkMyLocationBeforeRouting(RestaurantListItem restaurant) {
        // No route is drawn without a map, without location permission, or without a target
        // restaurant.
        if (maps == null || !isLocationPermissionGranted() || restaurant == null) {
            return;
        }
        // When GPS is off, the route starts from a fixed point: the order-history coordinates when
        // present, else the dataset's selected location. Any location listener is removed first,
        // so this route is not replaced later.
        if (!useGps && (activity.getOrderHistoryBundle() != null || maps.getMyLocation() != null)) {
            double tempLatitude = dataset.getSelectedLatitude();
            double tempLongitude = dataset.getSelectedLongitude();
            if (activity.getOrderHistoryBundle() != null) {
                tempLatitude = activity.getOrderHistoryBundle().getDouble("latitude");
                tempLongitude = activity.getOrderHistoryBundle().getDouble("longitude");
            }
            maps.setOnMyLocationChangeListener(null);
            showRoute(restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude(), tempLatitude, tempLongitude);
        } else {
            // When GPS is on and a fix exists, the route is drawn at once. The listener below then
            // keeps redrawing it on each location change.
            if (useGps && maps.getMyLocation() != null) {
                showRoute(restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude(), maps.getMyLocation().getLatitude(), maps.getMyLocation().getLongitude());
            }
            maps.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (maps != null) {
                        showRoute(restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude(), location.getLatitude(), location.getLongitude());
                        // Without GPS this branch runs only when neither order history nor a fix
                        // exists. The first fix then gives a single route, after which the
                        // listener removes itself.
                        if (!useGps) {
                            maps.setOnMyLocationChangeListener(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Close search container and open sub navigation header (again)
     */
    public void closeSearch() {
        // This only acts while the search container is visible. It hides the search container,
        // shows the sub navigation header again and resets the search button.
        if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            subNavigationHeader.setVisibility(View.VISIBLE);
            searchButton.setSelected(false);
            searchButton.setBackground(getResources().getDrawable(R.drawable.list_item_selector_dark_grey));
        }
    }

    /**
     * Private cluster item class
     */
    private class RestaurantClusterItem implements ClusterItem {

        /**
         * The restaurant is held so the item-click listener can select it and
         * resetSelectedRestaurant can rebuild an item from it.
         */
        private RestaurantListItem restaurant;

        RestaurantClusterItem(RestaurantListItem restaurant) {
            this.restaurant = restaurant;
        }

        @Override
        public String getTitle() {
            // Title and snippet are null, so the pins carry no info-window text.
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        @Override
        public LatLng getPosition() {
            // An item without a restaurant is placed at (0, 0).
            if (restaurant != null) {
                double lat = restaurant.getAddress().getLatitude();
                double lng = restaurant.getAddress().getLongitude();
                return new LatLng(lat, lng);
            }
            return new LatLng(0, 0);
        }
    }

    /**
     * Cluster renderer
     */
    private class RestaurantClusterRenderer extends DefaultClusterRenderer<RestaurantClusterItem> {

        /**
         * Three icon generators, one per cluster size band, each set up with its own background
         * drawable in the constructor.
         */
        private final IconGenerator mClusterIconGeneratorBig = new IconGenerator(TakeawayContent.this.getContext());
        private final IconGenerator mClusterIconGeneratorMed = new IconGenerator(TakeawayContent.this.getContext());
        private final IconGenerator mClusterIconGeneratorSml = new IconGenerator(TakeawayContent.this.getContext());
        final Drawable clusterIconBig = TakeawayContent.this.getResources().getDrawable(R.drawable.map_cluster_large);
        final Drawable clusterIconMed = TakeawayContent.this.getResources().getDrawable(R.drawable.map_cluster_medium);
        final Drawable clusterIconSml = TakeawayContent.this.getResources().getDrawable(R.drawable.map_cluster_small);


        RestaurantClusterRenderer(Context context, GoogleMap map, ClusterManager<RestaurantClusterItem> clusterManager) {
            super(context, map, clusterManager);
            setupIconGen(mClusterIconGeneratorBig, clusterIconBig, TakeawayContent.this.getContext());
            setupIconGen(mClusterIconGeneratorMed, clusterIconMed, TakeawayContent.this.getContext());
            setupIconGen(mClusterIconGeneratorSml, clusterIconSml, TakeawayContent.this.getContext());
        }


        @Override
        protected void onBeforeClusterRendered(Cluster<RestaurantClusterItem> cluster, MarkerOptions markerOptions) {
            // Icon size follows member count: above 20 uses the large icon, 11 to 20 the medium,
            // and 10 or fewer the small. A cluster of 15 gets the medium icon labeled "15".
            if (cluster.getSize() > 20) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorBig.makeIcon(String.valueOf(cluster.getSize()))));
            } else if (cluster.getSize() > 10) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorMed.makeIcon(String.valueOf(cluster.getSize()))));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorSml.makeIcon(String.valueOf(cluster.getSize()))));
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(RestaurantClusterItem item, MarkerOptions markerOptions) {
            // Single restaurants get the plain pin, while the selected one uses the separate
            // selected pin drawn outside the manager.
            markerOptions.icon(bitmapDescriptorFromVector(activity, R.drawable.ic_restaurant_pin));
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        private void setupIconGen(IconGenerator iconGenerator, Drawable icon, Context context) {
            TextView txt = new TextView(context);
            txt.setTextColor(ContextCompat.getColor(context, R.color.takeaway_orange));
            Typeface tf = ResourcesCompat.getFont(context, R.font.open_sans_semibold);
            txt.setTypeface(tf);
            // The generator writes the count label into the view carrying this id, so the TextView
            // must keep it.
            txt.setId(R.id.amu_text);
            txt.setGravity(Gravity.CENTER);
            // The text view is sized to the background's intrinsic size and centred, so the count
            // sits in the middle of the cluster badge.
            txt.setLayoutParams(new FrameLayout.LayoutParams(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
            iconGenerator.setContentView(txt);
            iconGenerator.setBackground(icon);
        }
    }

    /**
     * Vector resources are drawn onto a bitmap at their intrinsic size so they can be used as
     * marker icons. This requires the drawable to have a positive intrinsic width and height.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Template hook for subclasses to refresh their localized texts; the base does nothing.
     */
    public void resetTexts() {
        // template method
    }

    /**
     * Called to scroll the content back to top
     */
    public abstract void scrollToTop();

    /**
     * Called to stop any ongoing scroll action
     */
    public abstract void stopScrolling();

    /**
     * Called to return content layout
     */
    public abstract View getContentLayout();


    public void onSwitchOrderingMode(DeliveryType newOrderMode) {
        // Clusters are rebuilt only while the map is visible and in multi-restaurant mode.
        // Restaurants not active for the new mode are left out.
        if (isMapVisible() && clusterManager != null) {
            clusterManager.clearItems();
            maps.clear();
            for (RestaurantListItem item : restaurants) {
                if (item.getDeliveryType().isActiveDeliveryType(newOrderMode)) {
                    RestaurantClusterItem clusterItem = new RestaurantClusterItem(item);
                    // maps.clear() removed the old highlighted marker, so the selected restaurant
                    // gets a new one. Matching here is by reference against the stored list items.
                    if (selectedMarker != null && selectedRestaurant == item) {
                        selectedMarker = maps.addMarker(new MarkerOptions()
                                .zIndex(100)
                                .position(new LatLng(selectedRestaurant.getAddress().getLatitude(), selectedRestaurant.getAddress().getLongitude()))
                                .icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_restaurant_pin_selected)));
                    }
                    clusterManager.addItem(clusterItem);
                }
            }

            clusterManager.cluster();
        }

        // The info card is switched to delivery only for DELIVERY; every other mode shows pickup.
        if (restaurantInfoView != null) {
            restaurantInfoView.setOrderMode(newOrderMode.equals(DeliveryType.DELIVERY) ?
                    TakeawayRestaurantCardView.OrderMode.DELIVERY : TakeawayRestaurantCardView.OrderMode.PICKUP);
        }

        // A selection that is not available in the new mode is dropped. The box slides away, and
        // the route and the highlighted marker are removed.
        if (selectedRestaurant != null && !selectedRestaurant.getDeliveryType().isActiveDeliveryType(newOrderMode)) {
            setClickedRestaurant(null);
            if (selectedMarker != null) {
                clearPolyline();
                selectedMarker.remove();
                selectedMarker = null;
                selectedRestaurant = null;
            }
        } else {
            // Otherwise the route is requested again for the current selection. A null selection
            // makes this return at once.
            checkMyLocationBeforeRouting(selectedRestaurant);
        }
    }
}
