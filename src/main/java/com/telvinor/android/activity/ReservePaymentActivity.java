/*
 * Shows the payment page of the dataset's current order. Without an order or a payment URL it
 * calls activityOutofDate. An external URL is handed to the system as a VIEW intent. Any other URL
 * is loaded in the content's web view, which watches for navigation to the app's own scheme. That
 * navigation is passed on, as intent data, to FinishPaymentActivity, and this activity closes.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinor.android.R;
import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.data.PaymentUrl;

/**
 * Opens the payment page of the current order: an external one in the browser, else in a web
 * view. The page's redirect to the app's scheme goes on to FinishPaymentActivity.
 */
public class ReservePaymentActivity extends TakeawayActivity {

    @Override
    protected void initHeader() {
        header = new SmallHeader();
    }

    @Override
    protected void initContent() {
        content = new PaymentContent();
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        header.setLayoutMode(0, false);
        // Both a missing order and an order without a payment URL lead to the out-of-date path.
        PaymentUrl paymentUrl = dataset.getCurrentOrder() == null ? null : dataset.getCurrentOrder().getPaymentUrl();
        if (paymentUrl == null) {
            activityOutofDate();
        } else if (paymentUrl.isExternal()) {
            // For the external case this activity stays open behind the browser, and the web view
            // loads nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl.getUrl())));
        } else if (savedInstanceState == null) {
            ((WebView) content.getContentLayout()).loadUrl(paymentUrl.getUrl());
        }
    }

    /**
     * The layout is a single web view built in code with JavaScript turned on. Its client decides
     * per navigation whether the page goes on loading or the payment flow moves on.
     */
    public static class PaymentContent extends TakeawayContent {
        private WebView webView;

        @Override
        protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the web view load ordinary pages itself. Only URLs
                    // beginning with the scheme string followed by ":" are taken over.
                    if (!url.startsWith(getString(R.string.scheme) + ":")) return false;
                    // This explicit intent carries the redirect URL as its data to
                    // FinishPaymentActivity. The true return keeps the web view from loading it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, FinishPaymentActivity.class));
                    activity.finish();
                    return true;
                }
            });
            return webView;
        }

        @Override
        public void scrollToTop() {
            webView.scrollTo(0, 0);
        }

        @Override
        public void stopScrolling() {
        }

        @Override
        public View getContentLayout() {
            return webView;
        }
    }
}
