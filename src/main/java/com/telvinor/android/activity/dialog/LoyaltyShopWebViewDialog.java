/*
 * Shows the user's loyalty points, or a login hint, in a dialog. Both constructors end in the
 * three-argument one, which stores isLoggedIn and points. getContent inflates the layout, keeps
 * the TextView and calls showPoints, which builds the text from those two fields.
 * onSaveInstanceState writes the fields under two fixed keys and restoreDialog reads the same keys
 * back and redraws, so the key strings must match in both methods.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Dataset;

/**
 * The loyalty shop: the user's points, or a hint to log in.
 */
public class LoyaltyShopWebViewDialog extends CleanedTakeawayDialog {

    private boolean isLoggedIn;
    private String points;
    private TextView pointsText;

    public LoyaltyShopWebViewDialog(TakeawayActivity activity) {
        // A dialog built from a TakeawayActivity starts logged out with an empty points string, so
        // it shows the login hint until restoreDialog loads other values.
        this(activity, false, "");
    }

    public LoyaltyShopWebViewDialog(Activity activity, boolean isLoggedIn, String points) {
        super(activity, ((Dataset) activity.getApplication()).getString(
                R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_shop), true, true);
        this.isLoggedIn = isLoggedIn;
        this.points = points;
    }

    @Override
    public String getTag() {
        return "LOYALTY_SHOP_WEBVIEW_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.loyalty_shop_dialog, null);
        pointsText = view.findViewById(R.id.loyaltyPoints);
        showPoints();
        return view;
    }

    private void showPoints() {
        // The points template has its literal $points placeholder replaced by the stored string;
        // for example, a template "You have $points points" with points "120" reads "You have 120
        // points". pointsText is set in getContent, so getContent must run before this.
        pointsText.setText(isLoggedIn
                ? dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_points).replace("$points", points)
                : dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_login));
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("loyaltyLoggedIn", isLoggedIn);
        savedState.putString("loyaltyPoints", points);
    }

    @Override
    public void restoreDialog(Bundle savedState) {
        if (savedState != null) {
            isLoggedIn = savedState.getBoolean("loyaltyLoggedIn");
            // The empty-string default keeps a null out of String.replace, which would throw if
            // the key were missing.
            points = savedState.getString("loyaltyPoints", "");
            // showPoints dereferences pointsText, so this redraw needs getContent to have run on
            // this instance first.
            showPoints();
        }
    }
}
