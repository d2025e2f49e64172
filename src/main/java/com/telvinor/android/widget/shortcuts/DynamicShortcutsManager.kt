package com.telvinor.android.widget.shortcuts

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.data.Favorite
import com.telvinor.android.repositories.config.country.Country

object DynamicShortcutsManager {
    /**
     * Replaces the dynamic shortcuts with the (up to) 4 most recently added favourites of `currentCountry`.
     *
     *
     * Does nothing when:
     * - `Build.VERSION.SDK_INT < VERSION_CODES.N_MR1`.
     * - `favoritesMap` is empty or `currentCountry` has no internal code.
     */
    @JvmStatic
    fun updateDynamicShortcuts(
        context: Context,
        favoritesMap: HashMap<String, Favorite>,
        currentCountry: Country
    ) { // dynamic shortcuts are only available on N_MR1 or later versions
        // ShortcutManager is only available from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return
        }
        // Returning here happens before removeAllDynamicShortcuts, so the existing shortcuts stay
        // untouched.
        if (favoritesMap.isEmpty() || TextUtils.isEmpty(currentCountry.countryInternalCode)) {
            return
        }

        // show only the favourites from the current country
        val currentCountryFavourites = HashMap<String, Favorite>()
        favoritesMap.forEach { key, favorite ->
            if (favorite.country == currentCountry.countryInternalCode) {
                // The map key is kept because it becomes the favoriteId extra.
                currentCountryFavourites[key] = favorite
            }
        }

        // we use this to update our shortcuts
        val shortcutManager: ShortcutManager =
            context.getSystemService(ShortcutManager::class.java)

        // clear all existing shortcuts, as we don't know what to edit
        shortcutManager.removeAllDynamicShortcuts()

        // this might take a while, Glide's get is blocking if it cannot load the Bitmap from cache
        Thread {
            // The assigned list replaces every dynamic shortcut at once. Favourites are sorted
            // newest first by dateAdded and capped at 4; fewer matching favourites give fewer
            // shortcuts, and none gives an empty list. Shortcuts stay removed until this
            // background assignment finishes.
            shortcutManager
                .dynamicShortcuts =
            currentCountryFavourites.toList()
                .sortedByDescending { (_, value) -> value.dateAdded }
                .take(4) // keep the 4 most recently added favourites
                .map { (key, value) ->
                    // the shortcut intent
                    val shortcutInternalIntent =
                        Intent(context, RestaurantListActivity::class.java)
                    // start in a new task and clear anything above an already open RestaurantListActivity
                    shortcutInternalIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                    shortcutInternalIntent.putExtras(
                        getShortcutIntent(key, value)
                    )
                    // ShortcutInfo.Builder rejects an intent with no action, so one must be set.
                    shortcutInternalIntent.action = Intent.ACTION_VIEW

                    // get the favorite logo to display it in the shortcut
                    val favoriteIcon: Bitmap = try {
                        // get() blocks until the 192x192 bitmap is loaded, which is why this runs
                        // off the calling thread. Any failure, such as a bad or null logoURL,
                        // falls back to the bundled orange logo.
                        Glide.with(context)
                            .asBitmap()
                            .load(value.logoURL)
                            .submit(
                                192,
                                192
                            ).get()
                    } catch (e: Exception) {
                        // on error, we load the default logo
                        Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.logo_orange)
                            .submit(
                                192,
                                192
                            ).get()
                    }

                    // build the dynamic shortcut object
                    ShortcutInfo.Builder(context, value.id)
                        .setShortLabel(value.name) // the display name for the shortcut
                        .setIntent(shortcutInternalIntent) // this is the action to perform when the user presses on the shortcut
                        .setIcon(
                            Icon.createWithBitmap(
                                favoriteIcon
                            )
                        ) // the favorite logo, displayed in the shortcut
                        .build()
                }
        }.start()
    }

    /**
     * Builds the extras [Bundle] for the shortcut intent which opens [RestaurantListActivity] for `favorite`.
     * The Vietnamese district node name is used in place of the postcode when the favourite has a Vietnamese city.
     */
    private fun getShortcutIntent(
        favoriteKey: String,
        favorite: Favorite
    ): Bundle {
        val restaurantListNodeName: String? =
            if (favorite.vietnamCity != null) {
                // With a Vietnamese city, the district node name goes into restpc in place of the
                // postcode. Otherwise the postcode is used, which may be null.
                favorite.vietnamDistrict.nodeName
            } else {
                favorite.postcode
            }

        val shortcutInternalIntent = Bundle()
        shortcutInternalIntent.putString("favoriteId", favoriteKey)
        shortcutInternalIntent.putString("restpc", restaurantListNodeName)
        shortcutInternalIntent.putString("restname", favorite.name)
        shortcutInternalIntent.putString("restid", favorite.id)
        // restcity and districtid are always sent as empty strings.
        shortcutInternalIntent.putString("restcity", "")
        shortcutInternalIntent.putString("districtid", "")
        return shortcutInternalIntent
    }
}
