package com.telvinor.android.newarch.foodtracker

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows an order's food tracker page (extra food_tracker_url_bundle_key) for the order in
 * order_id_bundle_key; without a page it stays empty.
 */
class FoodTrackerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        title = intent.getStringExtra("order_id_bundle_key")
        intent.getStringExtra("food_tracker_url_bundle_key")?.let { webView.loadUrl(it) }
    }
}
