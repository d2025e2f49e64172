/*
 * Shows category names in a RecyclerView and colours one selected row with the primary colour, the
 * rest black. Tapping a row calls setFocusProduct on the activity's MenuCardContent with that
 * row's position. The selected index comes back in through setSelectedPosition, which redraws the
 * old and new rows and asks for a scroll. updateCategories swaps the list contents in place.
 */
package com.telvinor.android.activity.content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.views.TakeawayTextView

class CategoryAdapter(private val activity: MenuCardActivity, private val categories: ArrayList<String>, private val onRequestScroll: (Int) -> Unit) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Index of the highlighted row; it starts at 0, so the first category is highlighted before
     * any selection arrives.
     */
    private var selectedPos = 0

    //----------------------------------------------------------------------------
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false)
        return ViewHolder(v)
    }

    //----------------------------------------------------------------------------
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var categoryName: TakeawayTextView = v.findViewById(R.id.categoryName)
        init {
            // adapterPosition is read when the tap happens, not at bind time, so it matches the
            // row's current place; activity.content must be a MenuCardContent or the cast throws.
            v.setOnClickListener {
                (activity.content as MenuCardContent).setFocusProduct(adapterPosition, 0, false)
            }
        }
    }

    //----------------------------------------------------------------------------
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.categoryName.text = categories[position]

        // Only the row at selectedPos gets the primary colour, so a rebind after selectedPos
        // changes is what moves the highlight.
        val color = ContextCompat.getColor(activity, if (selectedPos == position) R.color.primary_color else R.color.black)
        holder.categoryName.setTextColor(color)
    }

    //----------------------------------------------------------------------------
    override fun getItemCount(): Int {
        return categories.size
    }

    //----------------------------------------------------------------------------
    fun updateCategories(newCategories: ArrayList<String>) {
        // An empty list is ignored and the old names stay shown; a list equal element by element
        // to the current one skips the reset and the redraw.
        if (!newCategories.isEmpty() && categories != newCategories) {
            if (categories.size > 0) {
                categories.clear()
            }
            // categories is the list given to the constructor, so the caller's list is changed
            // here too.
            categories.addAll(newCategories)
            notifyDataSetChanged()
        }
    }

    //----------------------------------------------------------------------------
    fun setSelectedPosition(selectedPosition: Int) {
        // -1 is ignored, and so is the index already selected, so neither one causes a redraw or
        // scroll. Example: selectedPos 0, call with 3, rows 0 and 3 redraw, selectedPos becomes 3,
        // onRequestScroll(3) runs.
        if (selectedPosition != -1 && selectedPosition != selectedPos) {
            // The old index is passed while selectedPos still holds it, so that row rebinds in
            // black.
            notifyItemChanged(selectedPos)
            selectedPos = selectedPosition
            notifyItemChanged(selectedPos)
            onRequestScroll(selectedPos)
        }
    }
}
