/*
 * Sets up the small map in a menu card row once that row has been laid out. On layout it adds a
 * new WorkaroundMapFragment to the holder's map container unless the adapter already holds one
 * that is added. Then it fetches the GoogleMap asynchronously and stores it on the adapter. It
 * places a restaurant marker, centres and offsets the camera, turns off gestures and controls, and
 * sends map taps to adapter.onRequestMap. With location permission it draws a route once the
 * device location is known.
 */
package com.telvinor.android.activity.content

import android.view.ViewTreeObserver
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.telvinor.android.R
import com.telvinor.android.views.WorkaroundMapFragment

//----------------------------------------------------------------------------
class InfoMapLayoutListener(private val adapter: MenuCardRVAdapter, private val holder: MenuCardRVAdapter.MenuCardViewHolder) : ViewTreeObserver.OnGlobalLayoutListener {
                /**
                 * The listener removes itself at the end of this call, so the setup runs at most
                 * once per registration on the container's observer.
                 */
                override fun onGlobalLayout() {
                    // An attached fragment is kept and no setup is repeated; a missing or detached
                    // one is replaced and stored on the adapter.
                    if (adapter.smallMapFragment == null || !adapter.smallMapFragment!!.isAdded) {
                        val fragmentManager = adapter.getActivity().supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        adapter.smallMapFragment = WorkaroundMapFragment.newInstance()
                        // The container view's id is used as the fragment host, so that view must
                        // have an id when this runs.
                        transaction.add(holder.getSmallMapsContent().id, adapter.smallMapFragment!!)
                        transaction.commit()
                        // Runs the commit now instead of later, so the fragment is attached before
                        // getMapAsync is called on it.
                        fragmentManager.executePendingTransactions()

                        adapter.smallMapFragment?.let { fragment ->
                        fragment.getMapAsync { googleMap -> // Now that map has loaded, let's set it up
                            adapter.smallMaps = googleMap
                            if (adapter.smallMaps != null) {
                               if (adapter.getActivity().hasLocationPermission()) {
                                    adapter.smallMaps?.isMyLocationEnabled = true
                                }
                                holder.getSmallMapsContent().contentDescription = "${ adapter.getActivity().getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button)
                                }. ${adapter.getActivity().getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_hint)
                                }"

                                // disable taking control of the scrollview when using the map
                                if (adapter.getActivity().isTablet()) {

                                  // The map and a pixel height, the sum of two dimensions, go to
                                  // init: xxlarge plus large on tablets, xlarge plus medium on
                                  // phones.
                                  holder.getSmallMapsContent().init(adapter.smallMaps, holder.itemView.resources.getDimensionPixelSize(R.dimen.xxlarge) + holder.itemView.resources.getDimensionPixelSize(R.dimen.large))
                                } else {
                                    holder.getSmallMapsContent().init(adapter.smallMaps, holder.itemView.resources.getDimensionPixelSize(R.dimen.xlarge) + holder.itemView.resources.getDimensionPixelSize(R.dimen.medium))
                                }
                                // restGeo is kept for the route calls below, which may run later
                                // from the location listener.
                                val restGeo = LatLng(adapter.getRestaurant().getLatitude().toDouble(), adapter.getRestaurant().getLongitude().toDouble())
                                adapter.smallMaps?.addMarker(MarkerOptions().title(adapter.getRestaurant().getName()).position(restGeo).icon(adapter.bitmapDescriptorFromVector(adapter.getActivity(), R.drawable.ic_restaurant_pin_selected)))
                                // Zoom 15 with no tilt and no bearing.
                                val position = CameraPosition(restGeo, 15f, 0f, 0f)
                                adapter.smallMaps?.moveCamera(CameraUpdateFactory.newCameraPosition(position))

                                // A positive y pans the view downward, so the marker sits above
                                // the map's centre.
                                adapter.smallMaps?.moveCamera(CameraUpdateFactory.scrollBy(0f, 100f)) // offset the camera by 100 pixels vertically

                                val settings: UiSettings?
                                settings =  adapter.smallMaps?.uiSettings
                                // With all gestures off, the user cannot pan or zoom; taps still
                                // reach the click listeners set below.
                                settings?.setAllGesturesEnabled(false)
                                settings?.isCompassEnabled = false
                                settings?.isZoomControlsEnabled = false
                                settings?.isMyLocationButtonEnabled = false
                                // Returning true consumes marker taps, so the default info window
                                // and camera move do not happen.
                                adapter.smallMaps?.setOnMarkerClickListener { true }

                                fragment.setListener (adapter.mapTouchListener)

                                // Any tap on the map hands over to the adapter, which makes the
                                // small map act as a button.
                                adapter.smallMaps?.setOnMapClickListener { adapter.onRequestMap() }

                                if (adapter.getActivity().hasLocationPermission()) {
                                    // Without a location fix yet, it waits for the first change
                                    // that gives one, then draws the route and clears the
                                    // listener, so the route is drawn only once. With a fix
                                    // already there, it draws at once.
                                    if (adapter.smallMaps?.myLocation == null) {
                                        adapter.smallMaps?.setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener {
                                            if (adapter.smallMaps != null && adapter.smallMaps?.myLocation != null) {
                                                adapter.showRouteOnInfoMap(restGeo)
                                                adapter.smallMaps?.setOnMyLocationChangeListener(null)
                                            }
                                        })
                                    } else {
                                        adapter.showRouteOnInfoMap(restGeo)
                                    }
                                }
                            }
                        }
                        }
                    }
                    // Removal runs on every pass, also when an existing fragment was kept, so
                    // later layouts do not run this again.
                    holder.getSmallMapsContent().viewTreeObserver. removeOnGlobalLayoutListener(this)
                }
            }
