/*
 * Lists the user's saved restaurants that belong to the current country in a full-screen dialog
 * titled from the sidebar strings. getContent filters the dataset's favourites map by country code
 * into a list of keys that backs FavoriteAdapter, and each row looks up its Favorite in that same
 * map by key. Tapping a row opens RestaurantListActivity with the key and closes the dialog. The
 * delete button removes the entry through LegacyTools, then from the map and the adapter, and
 * switches between the list and the empty message. The first visible row is saved and can be
 * restored through restoreDialog.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.Favorite;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.views.TakeawayRatingView;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FavoriteDialog extends CleanedTakeawayDialog {
    public static final String TAG = "FAVORITE_DIALOG";

    private TakeawayTextView emptyView;
    private FavoriteAdapter favoriteAdapter;
    private ListView list;
    /**
     * Adapter items are keys into this map, so every listed key must stay in the map for as long
     * as it stays in the adapter.
     */
    private HashMap<String, Favorite> favorites;


    public FavoriteDialog(Activity activity) {
        // The title is read from the Application's Dataset because the dataset field is not set
        // until super runs; cancelable and fullscreen are both true.
        super(activity, ((Dataset) activity.getApplication()).getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_favorites), true, true);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Shows the same long toast three times, with the user's name in place of "{Userprename}".
        if (dataset.shouldShowFavoritesToast()) {
            for (int i = 0; i < 3; i++) {
                Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_temporarily_unavailable).replace("{Userprename}", dataset.getUserInfo().getName()), Toast.LENGTH_LONG).show();
            }
        }

        // Replaces the close icon on the button that the base onCreate has already looked up.
        dialogCloseButton.setImageResource(R.drawable.ic_action_up_white);
    }

    @Override
    protected View getContent() {
        View view;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (dataset.isTablet())
            view = inflater.inflate(R.layout.sidebar_favorite_dialog_tablet, null);
        else
            view = inflater.inflate(R.layout.sidebar_favorite_dialog, null);

        list = (ListView) view.findViewById(R.id.listView);
        favorites = dataset.getFavorites();
        ArrayList<String> availableList = new ArrayList<String>();

        // With no favourites or no current country, the key list stays empty and the empty message
        // is shown.
        if (favorites != null && dataset.getCurrentCountry() != null) {
            Iterator<String> favoritesKeyIterator = favorites.keySet().iterator();
            while (favoritesKeyIterator.hasNext()) {
                String key = favoritesKeyIterator.next();
                // Compares the favourite's stored country with the current country's internal
                // code, not its ISO code.
                if (favorites.get(key).getCountry().equals(dataset.getCurrentCountry().getCountryInternalCode())) {
                    availableList.add(key);
                }
            }
        }

        favoriteAdapter = new FavoriteAdapter(this.activity, availableList);
        list.setAdapter(favoriteAdapter);

        emptyView = (TakeawayTextView) view.findViewById(R.id.emptyList);
        emptyView.setText(dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_no_favorites));

        if (favoriteAdapter.getCount() > 0) {
            list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Does nothing for a key that is no longer in the map, so a repeated tap cannot remove the
     * same entry twice.
     */
    private void removeFavorite(String favoriteKey) {
        if (favorites.get(favoriteKey) != null) {
            // Steps run in order: LegacyTools, then the map, then the adapter, so the visibility
            // check below uses the new count.
            LegacyTools.getInstance().addRemoveFavorites(activity, dataset, null, favoriteKey);
            favorites.remove(favoriteKey);
            favoriteAdapter.remove(favoriteKey);
            favoriteAdapter.notifyDataSetChanged();

            if (favoriteAdapter.getCount() > 0) {
                list.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                list.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void restoreDialog(Bundle savedState) {
        super.restoreDialog(savedState);
        // Needs onCreate to have run first, because list is assigned in getContent.
        if (savedState != null)
            list.setSelection(savedState.getInt("favorite_dialog_index"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Saves the first visible position, not a selection; restoreDialog scrolls back to it.
        savedState.putInt("favorite_dialog_index", list.getFirstVisiblePosition());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class FavoriteHolder {
        TakeawayTextView addressText;
        View dividerLine;
        LinearLayout favoriteLayout;
        TakeawayTextView postcodeText;
        ImageView removeButton;
        ImageView restaurantImage;
        TakeawayTextView restaurantName;
        LinearLayout reviewButton;
        TakeawayRatingView reviews;
    }

    private class FavoriteAdapter extends ArrayAdapter<String> {
        public FavoriteAdapter(Activity activity, ArrayList<String> items) {
            super(activity, R.layout.sidebar_favorite_dialog_item, items);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FavoriteHolder holder;
            Favorite favorite;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // A null view means there is no recycled row to reuse; otherwise the holder comes from
            // the tag, which assumes the row was built by this adapter.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (dataset.isTablet()) {
                    view = inflater.inflate(R.layout.sidebar_favorite_dialog_item_tablet, null);
                } else {
                    view = inflater.inflate(R.layout.sidebar_favorite_dialog_item, null);
                }

                view.setWillNotCacheDrawing(true);

                holder = new FavoriteHolder();
                holder.favoriteLayout = (LinearLayout) view.findViewById(R.id.favorite);
                holder.removeButton = (ImageView) view.findViewById(R.id.deleteFavorite);
                holder.restaurantName = (TakeawayTextView) view.findViewById(R.id.restName);
                holder.restaurantImage = (ImageView) view.findViewById(R.id.restImage);
                holder.addressText = (TakeawayTextView) view.findViewById(R.id.addressText);
                holder.reviewButton = (LinearLayout) view.findViewById(R.id.reviewsButton);
                holder.reviews = (TakeawayRatingView) view.findViewById(R.id.reviews);
                holder.postcodeText = (TakeawayTextView) view.findViewById(R.id.postcodeText);

                holder.dividerLine = view.findViewById(R.id.dividerLine);

                view.setTag(holder);
            } else
                holder = (FavoriteHolder) view.getTag();

            favorite = favorites.get(getItem(position));

            // The last row hides its divider with INVISIBLE, which keeps every row the same
            // height.
            if (position == getCount() - 1)
                holder.dividerLine.setVisibility(View.INVISIBLE);
            else
                holder.dividerLine.setVisibility(View.VISIBLE);

            // Listeners are set again on every bind, so a recycled row always acts on its current
            // position.
            holder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The extra carries the favourite's map key, not the Favorite object.
                    intent.putExtra("favoriteId", getItem(position));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                    close();
                }
            });

            holder.restaurantName.setText(favorite.getName());
            holder.restaurantName.getText().toString();
            String favoritNameContentDescription = favorite.getName();
            dataset.loadImage(holder.restaurantImage, favorite.getLogoURL());

            holder.addressText.setText(favorite.getAddress());

            int reviewCount = 0;
            String grade = favorite.getGrade();
            String favoriteReviewNoRatingString = dataset.getString(R.string.accessibility_page, R.string.accessibility_review_section, R.string.accessibility_review_no_rating);

            // An empty or null grade, or one equal to "0", hides the rating. The rest are
            // truncated, e.g. "4.7" gives 4, shown as 2 stars.
            if (grade != null && grade.length() > 0 && !grade.equals("0")) {
                holder.reviewButton.setVisibility(View.VISIBLE);
                try {
                    // A grade that fails to parse gives 0 stars, and the rating row stays visible.
                    reviewCount = (int) Double.parseDouble(grade);
                } catch (NumberFormatException | NullPointerException e) {
                    reviewCount = 0;
                }

                holder.reviews.initRatingView(reviewCount, -1);
            } else {
                // INVISIBLE rather than GONE keeps the rating's space in the row.
                holder.reviewButton.setVisibility(View.INVISIBLE);
            }

            // Rows with no visible rating add the no-rating phrase to their spoken description.
            if (holder.reviewButton.getVisibility() != View.VISIBLE)
                favoritNameContentDescription += ", " + favoriteReviewNoRatingString;

            String locationDescription = dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_saved_postcode);
            favoritNameContentDescription += ", " + locationDescription;
            // The $postcode placeholder takes the postcode, or an empty string when the postcode
            // is null.
            favoritNameContentDescription = favoritNameContentDescription.replace("$postcode", favorite.getPostcode() == null ? "" : favorite.getPostcode());

            // The spoken text ends with the address as shown on screen, then the cell hint.
            favoritNameContentDescription += ", " + holder.addressText.getText().toString() + ". " + dataset.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_cell_hint);


            String district = dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_saved_postcode);
            // Vietnamese favourites fill the placeholder with their district's node name instead
            // of a postcode, so getVietnamDistrict must not be null for them.
            if (favorite.getCountry().equals(Country.COUNTRYCODE_VN)) {
                //hard-coded country ID (this is always Vietnam)
                String node = favorite.getVietnamDistrict().getNodeName();
                district = district.replace("$postcode", node);
            } else {
                district = district.replace("$postcode", favorite.getPostcode() == null ? "" : favorite.getPostcode());
            }

            holder.postcodeText.setText(district);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getItem runs at click time with the position captured at bind time;
                    // notifyDataSetChanged after each removal rebinds rows with fresh positions.
                    removeFavorite(getItem(position));
                }
            });

            String favoritRemoveContentDescription = dataset.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_button) + ", " + dataset.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_hint);
            holder.removeButton.setContentDescription(favoritRemoveContentDescription);

            // TalkBack reads the whole row as this one combined description.
            view.setContentDescription(favoritNameContentDescription);

            return view;
        }
    }
}
