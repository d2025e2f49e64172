package com.telvinor.android.externals;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.telvinor.android.R;
import com.telvinor.android.data.Dataset;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class Tools {

    /** The amount in the currency of a country (ISO code), written the way its language does. */
    public static String getCurrencyInstance(BigDecimal amount, String isoCode, String languageCode) {
        Locale locale = isoCode == null ? Locale.getDefault()
                : new Locale(languageCode == null ? Locale.getDefault().getLanguage() : languageCode, isoCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (isoCode != null) {
            format.setCurrency(Currency.getInstance(getCurrencyCode(isoCode)));
        }
        return format.format(amount);
    }

    /** The ISO 4217 code of the currency of a country. */
    public static String getCurrencyCode(String isoCode) {
        return Currency.getInstance(new Locale("", "UK".equalsIgnoreCase(isoCode) ? "GB" : isoCode)).getCurrencyCode();
    }

    /** A formatted price as a screen reader reads it: the currency format's no-break spaces made plain. */
    public static String toAccessibilityPrice(String price) {
        return price.replace('\u00A0', ' ').replace('\u202F', ' ');
    }

    public static boolean isImageUrlValid(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    /** Title of the loading dialog. */
    public static String getTitle(Activity activity) {
        return getMessage(activity, R.string.dialog_loading_title);
    }

    /** A text of the takeaway page's dialog section. */
    public static String getMessage(Activity activity, int key) {
        return ((Dataset) activity.getApplication()).getString(R.string.takeaway_page, R.string.dialog_section, key);
    }
}
