package com.telvinor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stars of a rating, followed by the number of ratings when one is given. The rating is the 0-10
 * grade, shown halved on the 5 stars; for example, 7.4 gives 3.7.
 */
public class TakeawayRatingView extends LinearLayout {

    public TakeawayRatingView(Context context) {
        super(context);
    }

    public TakeawayRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative count shows no count.
     */
    public void initRatingView(float rating, int count) {
        removeAllViews();
        RatingBar stars = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        stars.setNumStars(5);
        stars.setStepSize(0.1f);
        stars.setIsIndicator(true);
        stars.setRating(rating / 2);
        addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (count >= 0) {
            TextView countText = new TextView(getContext());
            countText.setText(" (" + count + ")");
            addView(countText);
        }
    }
}
