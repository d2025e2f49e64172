/*
 * Builds a vertical layout in code, with a text list of the order's products above a WebView that
 * loads the tracker URL from the intent; the screen title is the order id. After injection it
 * observes the view model's products and request errors. It then starts the view model with
 * order-detail parameters built from the Dataset's logged-in user, e-mail, client id and current
 * country.
 */
package com.telvinor.android.newarch.foodtracker

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.TakeawayAlertDialog
import com.telvinor.android.core.foodtracker.FoodTrackerViewModel
import com.telvinor.android.data.Dataset
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import javax.inject.Inject

/**
 * Shows an order's food tracker page (extra food_tracker_url_bundle_key) and the products of the
 * order in order_id_bundle_key, as the server's order details give them.
 */
class FoodTrackerActivity : AppCompatActivity() {

    /**
     * Set by the inject call in onCreate.
     */
    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Lazy, so the factory is read only on first use, after injection; an earlier read would throw
     * UninitializedPropertyAccessException.
     */
    private val viewModel: FoodTrackerViewModel by lazy {
        ViewModelProviders.of(this, factory).get(FoodTrackerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val products = TextView(this)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        layout.addView(products)
        layout.addView(webView)
        setContentView(layout)
        // A missing extra becomes an empty order id.
        val orderId = intent.getStringExtra("order_id_bundle_key") ?: ""
        title = orderId
        intent.getStringExtra("food_tracker_url_bundle_key")?.let { webView.loadUrl(it) }

        // If the component is null, factory stays unset and the first use of viewModel below
        // throws.
        TakeawayApplication.orderFlowComponent?.inject(this)
        // Products are shown one per line.
        viewModel.products.observe(this, Observer<List<String>> { products.text = it.joinToString("\n") })
        val dataset = application as Dataset
        // The server's error text, e.g. for an order it does not know.
        viewModel.requestError.observe(this, Observer { error ->
            LegacyTools.getInstance().showTakeawayDialog(this, TakeawayAlertDialog(this,
                dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), error.message, null, null), null)
        })
        // Anyone not logged in is treated as a guest: the request gets false and empty user name
        // and credentials.
        val user = dataset.userInfo?.takeIf { it.isLoggedIn }
        val country = dataset.currentCountry
        viewModel.init(OrderDetailsRequestParameters(user != null, user?.userName ?: "", user?.credentials ?: "",
            dataset.email ?: "", dataset.clientID ?: "", country.countryInternalCode, orderId, country.sitecode.toString()))
    }
}
