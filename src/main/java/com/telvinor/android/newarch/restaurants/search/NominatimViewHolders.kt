/*
 * Holds the two row types of a search-result list: a header with a title, and a result row with
 * its text, an icon button and a loading icon, each view looked up once when the holder is built.
 */
package com.telvinor.android.newarch.restaurants.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R

object NominatimViewHolders {
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconButton: View = view.findViewById(R.id.iconButton)
        val loadingIcon: View = view.findViewById(R.id.loadingIcon)
        val result: TextView = view.findViewById(R.id.result)
    }
}
