/*
 * A Fragment that implements ITakeawayHeader and serves as the base for RestaurantListHeader.
 * onCreateView inflates layoutResId, binds the shared views and wires back and menu to the host
 * activity. onViewCreated then sets the country logo. Many interface methods are empty or return
 * neutral values here, and a subclass with the matching views overrides them. screen is looked up
 * on each access and every use goes through it null-safely, so calls made while detached do
 * nothing.
 */
package com.telvinor.android.activity.header

import android.location.Address
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.telvinor.android.R
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.data.NominatimResult

/**
 * Header of the inner screens: back, country logo, a search field, inbox dot and the side menu button.
 */
open class SmallHeader : Fragment(), ITakeawayHeader {

    /**
     * Open so a subclass can inflate its own layout. That layout must still contain headerBack and
     * headerMenuButton, which are dereferenced directly.
     */
    protected open val layoutResId = R.layout.small_header
    /**
     * The cast is to a nullable type, so it yields null while detached. It throws if the host is
     * some other kind of activity.
     */
    protected val screen get() = activity as TakeawayActivity?
    private var searchText: EditText? = null
    private var searchWatcher: TextWatcher? = null
    private var logo: ImageView? = null
    private var blueBalls: View? = null
    /**
     * Stored by setLayoutMode and returned by getLayoutMode. It does not change the views here.
     */
    private var layoutMode = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutResId, container, false)
        searchText = view.findViewById(R.id.headerSearchText)
        logo = view.findViewById(R.id.headerLogo)
        blueBalls = view.findViewById(R.id.headerBlueBalls)
        view.findViewById<View>(R.id.headerBack).setOnClickListener { screen?.onBackPressed() }
        view.findViewById<View>(R.id.headerMenuButton).setOnClickListener { screen?.openDrawer() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCountryLogo()
    }

    override fun callback(scrollingUp: Boolean) {}

    override fun getSearchText(): String = searchText?.text?.toString() ?: ""

    override fun locationTextFocussed(): Boolean = false

    override fun focusLocationText() {}

    override fun getLocationText(): String = ""

    override fun focusOnSearchText() {
        searchText?.let { screen?.showKeyboard(it) }
    }

    override fun setCountryLogo() {
        val country = screen?.getDataset()?.getCurrentCountry() ?: return
        // Looks up a drawable named ic_ plus the lowercased ISO code; for example, code DE gives
        // ic_de. getIdentifier returns 0 when no such drawable exists, and then the logo is left
        // unchanged.
        val id = resources.getIdentifier("ic_" + country.isoCode.lowercase(), "drawable", requireContext().packageName)
        if (id != 0) logo?.setImageResource(id)
    }

    override fun setSmallLogo() = setCountryLogo()

    override fun setAutoCompleteHelper() {}

    override fun showToast(toast: Toast) = toast.show()

    override fun addNominatimResults(nominatims: ArrayList<NominatimResult>, searchText: String) {}

    override fun addGPSNominatim(nominatim: NominatimResult) {}

    override fun removeGPSNominatim() {}

    override fun addAmbiguousAddresses(addresses: ArrayList<Address>) {}

    override fun refreshNominatimAdapter() {}

    override fun setLayoutMode(to: Int, animate: Boolean) {
        layoutMode = to
    }

    /**
     * Returns the header's height once it is laid out, and 0 before that.
     */
    override fun getHeaderBasketOffset(): Float = view?.height?.toFloat() ?: 0f

    override fun getLayoutMode(): Int = layoutMode

    /**
     * A blank hint hides the search field.
     */
    override fun resetSearchTexts(newText: String, hint: String, watcher: TextWatcher?) {
        val field = searchText ?: return
        // The previous watcher is removed before setText so it does not react to the new text. The
        // new watcher is added only after the text and hint are set.
        searchWatcher?.let { field.removeTextChangedListener(it) }
        field.setText(newText)
        field.hint = hint
        field.visibility = if (hint.isBlank()) View.GONE else View.VISIBLE
        searchWatcher = watcher
        watcher?.let { field.addTextChangedListener(it) }
    }

    override fun refreshNominatimsForAddresses() {}

    override fun toggleDeliverySwitchButton(show: Boolean) {}

    /**
     * Reads the dataset's ordering mode directly, whereas RestaurantListHeader returns its cached
     * copy.
     */
    override fun getSwitchButtonState(): Int = screen?.getDataset()?.getOrderingMode() ?: 0

    override fun resetTexts() {}

    override fun clearSearchText() {
        searchText?.setText("")
    }

    override fun setLocationText(text: String) {}

    override fun isAnimating(): Boolean = false

    override fun loadHeaderImage() {}

    override fun updatePostcode() {}

    override fun enableBlueBalls(enable: Boolean) {
        blueBalls?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun setVietnamDistricts(performClick: Boolean) {}

    override fun setVietnamCities(performClick: Boolean) {}

    override fun setLocationInputHint() {}

    override fun notifyToCompleteAddress() {}
}
