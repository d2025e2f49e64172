/*
 * Content screen that only inflates the blank layout; it reports no content layout and its
 * scrolling hooks do nothing.
 */
package com.telvinor.android.activity.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvinor.android.R;

public class BlankContent extends TakeawayContent {

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank_content, container, false);
    }

    @Override
    public void resetTexts() {
        super.resetTexts();
    }


    @Override
    public View getContentLayout() {
        // Null rather than the inflated view, so callers get no layout to work with.
        return null;
    }

    @Override
    public void stopScrolling() {

    }

    @Override
    public void scrollToTop() {

    }

}
