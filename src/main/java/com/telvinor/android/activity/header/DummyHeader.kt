/*
 * Implements the header contract with no behaviour: every command method has an empty body and
 * every query returns a fixed value, so any member can be called with no effect.
 */
package com.telvinor.android.activity.header

import android.location.Address
import android.text.TextWatcher
import android.widget.Toast
import com.telvinor.android.data.NominatimResult

class DummyHeader: ITakeawayHeader {
    /**
     * The search text is the fixed non-blank "EMPTY", unlike getLocationText below, so a non-blank
     * check on it succeeds while one on the location text fails.
     */
    override fun getSearchText(): String = "EMPTY"

    override fun getLocationText(): String = ""

    override fun addAmbiguousAddresses(addresses: ArrayList<Address>) { }

    override fun addGPSNominatim(nominatim: NominatimResult) { }

    override fun addNominatimResults(nominatims: ArrayList<NominatimResult>, searchText: String) { }

    override fun callback(scrollingUp: Boolean) { }

    override fun clearSearchText() { }

    override fun enableBlueBalls(enable: Boolean) { }

    override fun focusLocationText() { }

    override fun focusOnSearchText() { }

    /**
     * The numeric queries, basket offset, layout mode and switch state, all report zero.
     */
    override fun getHeaderBasketOffset(): Float = 0f

    override fun getLayoutMode(): Int = 0

    override fun getSwitchButtonState(): Int = 0

    /**
     * isAdded, isAnimating and locationTextFocussed all report false, so any check on them reads
     * as not added, idle and unfocused.
     */
    override fun isAdded(): Boolean = false

    override fun isAnimating(): Boolean = false

    override fun locationTextFocussed(): Boolean = false

    override fun refreshNominatimAdapter() { }

    override fun refreshNominatimsForAddresses() { }

    override fun removeGPSNominatim() { }

    override fun resetSearchTexts(newText: String, hint: String, watcher: TextWatcher?) { }

    override fun resetTexts() { }

    override fun setAutoCompleteHelper() { }

    override fun setCountryLogo() { }

    override fun setLayoutMode(to: Int, animate: Boolean) { }

    override fun setLocationInputHint() { }

    override fun setLocationText(text: String) { }

    override fun setSmallLogo() { }

    override fun showToast(toast: Toast) { }

    override fun setVietnamCities(performClick: Boolean) { }

    override fun setVietnamDistricts(performClick: Boolean) { }

    override fun toggleDeliverySwitchButton(show: Boolean) { }

    override fun updatePostcode() { }
    override fun loadHeaderImage() { }

    override fun notifyToCompleteAddress() { }
}
