/*
 * Extends SmallHeader with a location field, a suggestion list and a delivery/pickup switch. One
 * list shows either the nominatims, with an optional GPS entry first, or, whenever areas is
 * non-empty, only the Vietnamese areas. refreshNominatimAdapter rebuilds rows from whichever set
 * applies. The sets are filled through addNominatimResults, addGPSNominatim, addAmbiguousAddresses
 * and setVietnamCities or setVietnamDistricts. Taps and key presses call back into the screen to
 * search. switchState caches the dataset's ordering mode and is refreshed in resetTexts.
 */
package com.telvinor.android.activity.header

import android.location.Address
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.telvinor.android.R
import com.telvinor.android.data.NominatimResult
import com.telvinor.android.data.VietnamDeliveryArea
import com.telvinor.android.repositories.config.country.Country

/**
 * Header of the restaurant list: the small header plus the location field with its suggestions
 * and the delivery/pickup switch. Entering a postcode or picking a suggestion searches for it; in
 * Vietnam the field lists the cities, then the chosen city's districts, and a district (or the position) searches.
 */
class RestaurantListHeader : SmallHeader() {

    override val layoutResId = R.layout.restaurant_list_header
    private var locationRow: View? = null
    private var locationText: EditText? = null
    private var switchButton: TextView? = null
    /**
     * Suggestions in display order. When gpsNominatim is set, it sits at index 0.
     */
    private val nominatims = ArrayList<NominatimResult>()
    /**
     * Adapter strings rebuilt from nominatims or areas. A row's position indexes the same list the
     * row was built from.
     */
    private val rows = ArrayList<String>()
    private var adapter: ArrayAdapter<String>? = null
    private var gpsNominatim: NominatimResult? = null
    /**
     * While non-empty, the list shows only these, and a tapped row is treated as an area.
     */
    private val areas = ArrayList<VietnamDeliveryArea>()
    /**
     * The city tapped in the list. It is passed with the tapped district to
     * searchForVietnamDistrict.
     */
    private var vietnamCity: VietnamDeliveryArea? = null
    /**
     * Cached ordering mode. The value 3 selects the pickup label, and any other value the delivery
     * label.
     */
    private var switchState = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        locationRow = view.findViewById(R.id.headerLocationRow)
        locationText = view.findViewById<EditText>(R.id.headerLocationText).apply {
            // Search, Done or the Enter key counts as a submit, and the trimmed text is searched.
            // Returning entered consumes those events even when the text is blank, so blank input
            // does nothing.
            setOnEditorActionListener { field, actionId, event ->
                val entered = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                    event?.keyCode == KeyEvent.KEYCODE_ENTER
                if (entered && field.text.isNotBlank()) screen?.searchForPostcode(field.text.toString().trim(), false, null)
                entered
            }
            // In Vietnam, focusing the field requests an area list. The request passes an area
            // built with listType "5", the same type that triggers a further area request when
            // such a row is tapped.
            setOnFocusChangeListener { _, focus ->
                if (focus && screen?.getDataset()?.isCountry(Country.COUNTRYCODE_VN) == true) screen?.getVietnamDeliveryArea(VietnamDeliveryArea("", "0", 0, "5"))
            }
        }
        switchButton = view.findViewById<TextView>(R.id.headerSwitchButton).apply {
            // Tapping asks for mode 1 when the mode is 3, and for 3 otherwise.
            setOnClickListener { screen?.setOrderingMode(if (switchState == 3) 1 else 3, true) }
        }
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        view.findViewById<ListView>(R.id.headerNominatims).apply {
            adapter = this@RestaurantListHeader.adapter
            // The action depends on what the row holds. An area of listType "5" is remembered as
            // vietnamCity and its sub-areas are requested. Any other area searches that district
            // within vietnamCity. With no areas showing, a tap in Vietnam asks for the device
            // location. Elsewhere it searches the nominatim's postcode and flags whether its type
            // is geolocation.
            setOnItemClickListener { _, _, position, _ ->
                val area = areas.getOrNull(position)
                if (area?.listType == "5") screen?.getVietnamDeliveryArea(area.also { vietnamCity = it })
                else if (area != null) {
                    // A chosen district closes the list (the areas and the position row above them).
                    areas.clear()
                    // removeGPSNominatim also rebuilds rows, and with areas now empty the
                    // remaining nominatims are listed.
                    removeGPSNominatim()
                    screen?.searchForVietnamDistrict(vietnamCity, area, false, null)
                }
                else if (screen?.getDataset()?.isCountry(Country.COUNTRYCODE_VN) == true) screen?.getGeoLocation(true, false)
                else nominatims[position].let { screen?.searchForPostcode(it.getPostalcode(), it.getType() == "geolocation", null) }
            }
        }
        setLocationInputHint()
        // Reads the ordering mode into switchState and labels the switch from it, then sets the
        // hint again.
        resetTexts()
    }

    override fun callback(scrollingUp: Boolean) {
        // Scrolling up hides the location row, and scrolling down shows it again.
        locationRow?.visibility = if (scrollingUp) View.GONE else View.VISIBLE
    }

    override fun locationTextFocussed(): Boolean = locationText?.hasFocus() ?: false

    override fun focusLocationText() {
        locationText?.let { screen?.showKeyboard(it) }
    }

    /**
     * Returns an empty string before the view exists.
     */
    override fun getLocationText(): String = locationText?.text?.toString() ?: ""

    override fun setLocationText(text: String) {
        locationText?.setText(text)
    }

    override fun setLocationInputHint() {
        locationText?.hint = screen?.getString(R.string.takeaway_page, R.string.header_section, R.string.header_location_hint)
    }

    /**
     * Replaces all suggestions but keeps the GPS entry first. For example, a GPS entry plus two
     * results gives three rows, GPS first, unless areas are showing.
     */
    override fun addNominatimResults(nominatims: ArrayList<NominatimResult>, searchText: String) {
        this.nominatims.clear()
        gpsNominatim?.let { this.nominatims.add(it) }
        this.nominatims.addAll(nominatims)
        refreshNominatimAdapter()
    }

    override fun addGPSNominatim(nominatim: NominatimResult) {
        // Removing the previous entry first keeps a single GPS row at index 0. Unlike removal,
        // adding does not refresh rows, so the entry appears only at the next
        // refreshNominatimAdapter.
        gpsNominatim?.let { nominatims.remove(it) }
        gpsNominatim = nominatim
        nominatims.add(0, nominatim)
    }

    override fun removeGPSNominatim() {
        gpsNominatim?.let { nominatims.remove(it) }
        gpsNominatim = null
        refreshNominatimAdapter()
    }

    override fun addAmbiguousAddresses(addresses: ArrayList<Address>) {
        // Each geocoder Address becomes a NominatimResult with its street, locality, postcode,
        // country code, first address line and coordinates, and the result then replaces the
        // suggestions.
        addNominatimResults(ArrayList(addresses.map { address ->
            NominatimResult().apply {
                setStreet(address.thoroughfare)
                setCity(address.locality)
                setPostalcode(address.postalCode)
                setCountry(address.countryCode)
                setFormattedAddress(address.getAddressLine(0))
                setLatitude(address.latitude)
                setLongitude(address.longitude)
            }
        }), "")
    }

    override fun refreshNominatimAdapter() {
        rows.clear()
        // Nominatims are listed only while no areas are. Each row uses the formatted address, then
        // the postcode, then an empty string when both are null.
        if (areas.isEmpty()) nominatims.forEach { rows.add(it.getFormattedAddress() ?: it.getPostalcode() ?: "") }
        areas.forEach { rows.add(it.nodeName) }
        adapter?.notifyDataSetChanged()
    }

    override fun setVietnamCities(performClick: Boolean) = showAreas(screen?.getDataset()?.vietnamCities)

    override fun setVietnamDistricts(performClick: Boolean) = showAreas(screen?.getDataset()?.vietnamDistricts)

    /**
     * Cities and districts both replace areas wholesale. A null list leaves areas empty, so the
     * nominatims show again.
     */
    private fun showAreas(list: List<VietnamDeliveryArea>?) {
        areas.clear()
        list?.let { areas.addAll(it) }
        refreshNominatimAdapter()
    }

    override fun toggleDeliverySwitchButton(show: Boolean) {
        switchButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getSwitchButtonState(): Int = switchState

    override fun resetTexts() {
        // With no screen or dataset the mode falls back to 0, which gives the delivery label.
        switchState = screen?.getDataset()?.getOrderingMode() ?: 0
        switchButton?.text = screen?.getString(R.string.takeaway_page, R.string.header_section,
            if (switchState == 3) R.string.header_pickup else R.string.header_delivery)
        setLocationInputHint()
    }

    /** The searched postcode, or in Vietnam the searched district with its city. */
    override fun updatePostcode() {
        // Does nothing when there is no screen.
        val dataset = screen?.getDataset() ?: return
        val district = dataset.getCurrentVietnamDistrict()
        val city = dataset.getCurrentVietnamCity()
        // Needs both a district and a city; for example, district "A" in city "B" gives "A, B".
        // Otherwise the current postcode is shown, and a null postcode leaves the text unchanged.
        if (district != null && city != null) setLocationText("${district.nodeName}, ${city.nodeName}")
        else dataset.getCurrentPostcode()?.let { setLocationText(it) }
    }
}
