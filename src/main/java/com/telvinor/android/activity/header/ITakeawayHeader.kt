/*
 * Declares what a takeaway header must offer: reading and focusing search and location text,
 * feeding NominatimResult and Address suggestions into it, switching layout modes, and toggling
 * widgets such as logos and the delivery switch. Code holding this type can be given any
 * implementation, including DummyHeader, which answers every call with no effect.
 */
package com.telvinor.android.activity.header

import android.location.Address
import android.text.TextWatcher
import android.widget.Toast
import com.telvinor.android.data.NominatimResult

interface ITakeawayHeader {
    fun callback(scrollingUp: Boolean)
    fun getSearchText(): String
    fun locationTextFocussed(): Boolean
    fun focusLocationText()
    fun getLocationText(): String
    fun focusOnSearchText()
    fun setCountryLogo()
    fun setSmallLogo()
    fun setAutoCompleteHelper()
    fun showToast(toast: Toast)
    fun addNominatimResults(nominatims: ArrayList<NominatimResult>, searchText: String)
    fun addGPSNominatim(nominatim: NominatimResult)
    fun removeGPSNominatim()
    fun addAmbiguousAddresses(addresses: ArrayList<Address>)
    fun refreshNominatimAdapter()
    /**
     * The mode passed as to is the value getLayoutMode reports back, and animate chooses whether
     * the change is animated.
     */
    fun setLayoutMode(to: Int, animate: Boolean)
    fun getHeaderBasketOffset(): Float
    fun getLayoutMode(): Int
    /**
     * The watcher is nullable, so an implementation must handle resetting texts with no listener
     * attached.
     */
    fun resetSearchTexts(newText: String, hint: String, watcher: TextWatcher?)
    fun refreshNominatimsForAddresses()
    fun toggleDeliverySwitchButton(show: Boolean)
    fun getSwitchButtonState(): Int
    fun resetTexts()
    fun clearSearchText()

    fun setLocationText(text: String)
    fun isAnimating(): Boolean
    fun loadHeaderImage()
    fun updatePostcode()
    fun isAdded(): Boolean
    fun enableBlueBalls(enable: Boolean)
    fun setVietnamDistricts(performClick: Boolean)
    fun setVietnamCities(performClick: Boolean)
    fun setLocationInputHint()
    fun notifyToCompleteAddress()
}
