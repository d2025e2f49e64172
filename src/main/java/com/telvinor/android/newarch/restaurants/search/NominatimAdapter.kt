/*
 * Shows a mixed list of location entries in a RecyclerView, where each HeaderListNominatim becomes
 * a section title row and every other entry becomes a clickable result row. getItemViewType picks
 * the row kind from the entry's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and fills it according to the entry's type. Device-location
 * rows switch their icons and text by the state of their location result, and place suggestions
 * bold their matched part. The whole list is swapped through updateData, which redraws every row.
 */
package com.telvinor.android.newarch.restaurants.search

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvinor.android.R
import com.telvinor.android.newarch.general.tools.FontCache
import com.telvinor.android.newarch.restaurants.search.NominatimViewHolders.HeaderViewHolder
import com.telvinor.android.newarch.restaurants.search.NominatimViewHolders.ItemViewHolder
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.location.model.HeaderListNominatim
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.location.model.INominatim.Type.GOOGLE_GEOCODE
import com.telvinor.android.repositories.location.model.INominatim.Type.GOOGLE_PLACES
import com.telvinor.android.repositories.location.model.INominatim.Type.LOCATION_HISTORY
import com.telvinor.android.repositories.location.model.INominatim.Type.USER_ADDRESS
import com.telvinor.android.repositories.location.model.INominatim.Type.USER_GEO
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.userlocation.LocationPermissionRequired
import com.telvinor.android.repositories.userlocation.LocationServicesDisabled
import com.telvinor.android.repositories.userlocation.TimeoutError
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import com.telvinor.android.ui.util.TextProvider

/**
 * The list is replaced only through updateData, and clickListener receives whichever entry is
 * bound to the tapped row.
 */
class NominatimAdapter(
    private var nominatims: List<INominatim>,
    private val context: Context,
    private val clickListener: (INominatim) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType comes from getItemViewType, so only NOM_HEADER or NOM_ITEM should arrive here, and
     * anything else throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NOM_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.nominatim_list_header, parent, false)
                return HeaderViewHolder(view)
            }
            NOM_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.nominatim_list_item, parent, false)
                return ItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("invalid viewtype in nominatimadapter")
        }
    }

    /**
     * The holder casts depend on getItemViewType returning the same kind for this position as when
     * the holder was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val item = nominatims[pos]
        when (getItemViewType(pos)) {
            NOM_HEADER -> bindHeaderViewHolder(holder as HeaderViewHolder, item, pos)
            NOM_ITEM -> bindItemViewHolder(holder as ItemViewHolder, item, pos)
        }
    }

    /**
     * The title is chosen from the entry's type field, not its class, so a header whose type is
     * not listed here throws while binding.
     */
    private fun bindHeaderViewHolder(holder: HeaderViewHolder, header: INominatim, pos: Int) {
        holder.title.text = when (header.type) {
            USER_ADDRESS -> "Your addresses"
            USER_GEO -> "Your location"
            LOCATION_HISTORY -> "Search history"
            GOOGLE_GEOCODE -> "Did you mean:"
            GOOGLE_PLACES -> "Suggestions"
            else -> throw IllegalStateException("invalid nominatim header type in NominatimAdapter")
        }
    }

    private fun bindItemViewHolder(holder: ItemViewHolder, item: INominatim, pos: Int) {
        when (item.type) {
            USER_GEO -> {
                item as UserLocationNominatim
                val locationResult = item.locationResult
                // A null result means the location lookup has not reported yet, so the row shows
                // the spinner and a loading string.
                if (locationResult == null) {
                    holder.iconButton.visibility = View.GONE
                    holder.loadingIcon.visibility = View.VISIBLE
                    holder.result.text = TextProvider.get(
                        context, R.string.restaurants_page,
                        R.string.address_section, R.string.address_location_loading
                    )
                } else when (locationResult) {
                    is UserLocationSuccess -> {
                        // Even when the location succeeds, the spinner and placeholder stay until
                        // the entry carries an address and is bound again.
                        val showLoading = item.address == null
                        holder.iconButton.visibility = View.GONE
                        holder.loadingIcon.visibility = if (showLoading) View.VISIBLE else View.GONE
                        holder.result.text = if (showLoading) {
                            "Finding your address..."
                        } else {
                            item.title
                        }
                    }
                    is LocationServicesDisabled -> {
                        // Disabled location services and a missing permission produce identical
                        // rows, with the icon button shown and the same prompt.
                        holder.iconButton.visibility = View.VISIBLE
                        holder.loadingIcon.visibility = View.GONE
                        holder.result.text = "Pinpoint my current location"
                    }
                    is LocationPermissionRequired -> {
                        holder.iconButton.visibility = View.VISIBLE
                        holder.loadingIcon.visibility = View.GONE
                        holder.result.text = "Pinpoint my current location"
                    }
                    is TimeoutError -> {
                        // A timeout hides both icons, and a tap on the row goes through
                        // clickListener like any other entry.
                        holder.loadingIcon.visibility = View.GONE
                        holder.iconButton.visibility = View.GONE
                        holder.result.text = "Could not find your location. Click to try again."
                    }
                    is UnknownError -> {
                        holder.loadingIcon.visibility = View.GONE
                        holder.iconButton.visibility = View.VISIBLE
                        holder.result.text = TextProvider.get(
                            context, R.string.restaurant_page,
                            R.string.address_section, R.string.address_location_not_found
                        )
                    }
                }
            }
            GOOGLE_PLACES -> {
                item as AutocompleteNominatim
                holder.iconButton.visibility = View.GONE
                holder.loadingIcon.visibility = View.GONE

                // The trim drops leading and trailing characters whose code is at or below a
                // space, and the span indices below are applied to this trimmed text.
                val trimmedTitle = item.title.trim { it <= ' ' }
                val spanText = SpannableStringBuilder(trimmedTitle)

                // Show the matched part of the suggestion in bold
                if (item.matchedEnd > 0) {
                    // matchedStart and matchedEnd must lie within the trimmed title or setSpan
                    // throws. For example, "Main Street" with start 0 and end 4 bolds "Main",
                    // while an end of 0 leaves the text plain.
                    spanText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        item.matchedStart,
                        item.matchedEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The typeface is only set when a match exists, so an unmatched suggestion
                    // keeps whatever typeface its recycled holder last had.
                    holder.result.typeface = FontCache.getTypeface(
                        context.getString(R.string.font_open_sans_regular), context
                    )
                }
                holder.result.text = spanText
            }
            else -> {
                holder.iconButton.visibility = View.GONE
                holder.loadingIcon.visibility = View.GONE
                // Every other entry type, such as a saved address or a history item, shows its
                // plain title with no icons.
                holder.result.typeface = FontCache.getTypeface(
                    context.getString(R.string.font_open_sans_regular), context
                )
                holder.result.text = item.title
            }
        }

        // The listener is set again on each bind, so a recycled view reports the entry it
        // currently shows, not the one it held before.
        holder.itemView.setOnClickListener {
            clickListener.invoke(item)
        }
    }

    /**
     * The row kind depends on the entry's class alone, while bindHeaderViewHolder later reads its
     * type field.
     */
    override fun getItemViewType(pos: Int): Int {
        val item = nominatims[pos]
        return when (item) {
            is HeaderListNominatim -> NOM_HEADER
            else -> NOM_ITEM
        }
    }

    override fun getItemCount(): Int {
        return nominatims.size
    }

    fun getItem(position: Int): INominatim {
        return nominatims[position]
    }

    /**
     * The whole list is replaced, and notifyDataSetChanged rebinds every visible row without item
     * change animations.
     */
    fun updateData(nominatims: List<INominatim>) {
        this.nominatims = nominatims
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The setters are private, so other code can read these values (1 for headers, 2 for
         * items) but cannot change them.
         */
        var NOM_HEADER = 1
            private set
        var NOM_ITEM = 2
            private set
    }

}
