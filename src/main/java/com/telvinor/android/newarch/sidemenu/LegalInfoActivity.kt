/*
 * Picks a legal page type from the intent, titles the screen for it and loads into a WebView the
 * address that LegalViewModel publishes. onCreate injects the factory before the lazy viewModel is
 * read, registers the url observer and then calls init with the type. Each new url value is loaded
 * into the same WebView.
 */
package com.telvinor.android.newarch.sidemenu

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.core.legal.LegalViewModel
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.repositories.enums.LegalInfoType
import com.telvinor.android.ui.widget.setTitle
import javax.inject.Inject

/**
 * Shows the country's terms, privacy policy or colophon page (extra "legal_info_type").
 */
class LegalInfoActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    private val viewModel: LegalViewModel by lazy {
        ViewModelProviders.of(this, factory).get(LegalViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_info)
        TakeawayApplication.orderFlowComponent?.inject(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the extra, the colophon page is shown; the int goes through
        // LegalInfoType.fromInt.
        val type = LegalInfoType.fromInt(intent.getIntExtra("legal_info_type", LegalInfoType.COLOFON.type))
        // This when is an expression over the enum, so it must cover every LegalInfoType value;
        // adding a value without a title here fails to compile.
        setTitle(R.string.takeaway_page, R.string.legal_section, when (type) {
            LegalInfoType.DISCLAIMER -> R.string.legal_terms
            LegalInfoType.PRIVACY -> R.string.legal_privacy
            LegalInfoType.COLOFON -> R.string.legal_colofon
        })

        val webView = findViewById<WebView>(R.id.legalInfoWebView)
        // A plain WebViewClient keeps pages and links opening inside this WebView instead of
        // handing them to a browser app.
        webView.webViewClient = WebViewClient()
        viewModel.url.observe(this, Observer<String> { webView.loadUrl(it) })
        viewModel.init(type)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen rather than navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
