// Stands in for com.google.maps.android.ui.IconGenerator (android-maps-utils): draws the content
// view on its background into a bitmap; the text goes into the view with id amu_text.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;

    public IconGenerator(Context context) {
        // Starts with no content, so makeIcon drops its text until setContentView is called; the
        // real generator starts with a bubble and text view.
        container = new FrameLayout(context);
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap makeIcon(CharSequence text) {
        TextView textView = container.findViewById(com.telvinor.android.R.id.amu_text);
        if (textView != null) textView.setText(text);
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = Math.max(container.getMeasuredWidth(), 1), height = Math.max(container.getMeasuredHeight(), 1);
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
