/*
 * Builds the restaurant reviews screen, which for now shows only a placeholder message. On
 * creation it reads the restaurant identifier and search location from the host activity's intent,
 * injects the view model factory, and initialises the activity-scoped restaurant view model with
 * them.
 */
package com.telvinor.android.newarch.restaurant.reviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.core.restaurant.RestaurantViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.BundleConst
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.newarch.general.view.TakeawayActivity
import com.telvinor.android.newarch.general.view.TakeawayFragment
import javax.inject.Inject

class ReviewsFragment : TakeawayFragment() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Scoped to the host activity, so fragments of that activity asking for this class share one
     * instance. The factory must be injected before first access, which onCreate does before
     * calling init.
     */
    private val viewModel: RestaurantViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity, factory).get(RestaurantViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as TakeawayActivity?
        val intent = activity?.intent

        intent?.let {
            val identifier = intent.getStringExtra(BundleConst.RESTAURANT_ID)
            val postCode = intent.getStringExtra(BundleConst.LOCATION_POSTCODE)
            // Missing coordinates fall back to 0.0.
            val latitude = intent.getDoubleExtra(BundleConst.LOCATION_LATITUDE, 0.0)
            val longitude = intent.getDoubleExtra(BundleConst.LOCATION_LONGITUDE, 0.0)
            val restaurantListLocation = RestaurantListLocation(postCode, latitude, longitude)
            TakeawayApplication.getOrderFlowComponent()?.inject(this)
            ViewModelProviders.of(this, factory).get(RestaurantViewModel::class.java)
            // Runs only on first creation. After recreation the retained view model already holds
            // its state, so init is not repeated.
            if (savedInstanceState == null) {
                viewModel.init(identifier, restaurantListLocation)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
                R.layout.menu_restaurant_reviews,
                container, false)

        val textView = view.findViewById<TextView>(R.id.availableSoon)
        // Placeholder text shown in place of review content.
        textView.text = "This feature will be available soon!"
        return view
    }

}
