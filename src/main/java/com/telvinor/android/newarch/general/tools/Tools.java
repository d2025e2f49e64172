package com.telvinor.android.newarch.general.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class Tools {

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Loads an image url into a view, showing the colour until it is there. */
    public static void loadImage(Context context, String url, ImageView view, int placeholderColor) {
        view.setBackgroundColor(context.getResources().getColor(placeholderColor));
        Glide.with(context).load(url).into(view);
    }
}
