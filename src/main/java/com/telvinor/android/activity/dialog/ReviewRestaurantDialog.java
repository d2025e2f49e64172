/*
 * Shows the current restaurant's name and grade in a dialog hosted by a TakeawayActivity. Both are
 * read from the dataset each time the content is built.
 */
package com.telvinor.android.activity.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.views.TakeawayRatingView;

/**
 * Rating of the current restaurant.
 */
public class ReviewRestaurantDialog extends TakeawayDialog {

    public ReviewRestaurantDialog(TakeawayActivity activity, String title) {
        super(activity, title, true);
    }

    @Override
    public String getTag() {
        return "REVIEW_RESTAURANT_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.review_restaurant_dialog, null);
        RestaurantDetails restaurant = dataset.getCurrentRestaurant();
        // With no current restaurant, the inflated layout is returned with no name or rating set.
        if (restaurant != null) {
            ((TextView) view.findViewById(R.id.reviewRestaurantName)).setText(restaurant.getName());
            // A null or empty grade skips the rating. Any other text must parse as a float: "4.5"
            // gives 4.5f, and text that does not parse makes parseFloat throw.
            if (restaurant.getGrade() != null && restaurant.getGrade().length() > 0) {
                ((TakeawayRatingView) view.findViewById(R.id.reviewRating)).initRatingView(
                        Float.parseFloat(restaurant.getGrade()), -1);
            }
        }
        return view;
    }
}
