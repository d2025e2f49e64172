/*
 * Shows a single-choice list of strings, with optional icons, and returns the tapped row's index
 * to the caller. starterIntent packs the title, items, icons and preselected index into extras.
 * PickerAdapter reads those extras back from the activity's intent. A row click records the choice
 * as the activity result and finishes at once.
 */
package com.telvinor.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.ui.R
import java.io.Serializable

class ListPickerActivity : AppCompatActivity() {

    companion object {

        private const val TITLE = "activity_title"

        private const val ITEMS = "picker_items"
        private const val ICONS = "picker_icons"
        private const val SELECTED_INDEX = "selected_index"

        /**
         * Build the launch intent here so the extra keys stay private to this class; icons and
         * selectedIndex may be null.
         */
        fun starterIntent(
            context: Context, title: String, items: Array<String>,
            @DrawableRes icons: Array<Int>? = emptyArray(), selectedIndex: Int? = null
        ) =
            Intent(context, ListPickerActivity::class.java).apply {
                putExtra(TITLE, title)
                putExtra(ITEMS, items)
                // Casting to Serializable? selects the Serializable overload of putExtra, so a
                // null array or null index is stored as null.
                putExtra(ICONS, icons as Serializable?)
                putExtra(SELECTED_INDEX, selectedIndex as Serializable?)
            }

        /**
         * Result extra holding the picked index as a serialized Int, or null when the tap cleared
         * the selection.
         */
        const val PICKED_INDEX = "picked_index"
    }

    var enabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_picker)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(TITLE)

        findViewById<RecyclerView>(R.id.listPicker).adapter = PickerAdapter()

        // Cancelled is the default result, so leaving through back or the home button reports
        // RESULT_CANCELED unless a row was tapped first.
        setResult(RESULT_CANCELED)
    }

    override fun onOptionsItemSelected(item: MenuItem?) =
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    override fun onBackPressed() {
        finish()
    }

    inner class PickerAdapter : RecyclerView.Adapter<PickerViewHolder>() {

        val items = intent.getStringArrayExtra(ITEMS)
        /**
         * Icons come back untyped and are cast to Int only when a row is bound.
         */
        val icons = intent.getSerializableExtra(ICONS) as Array<*>?
        var selectedIndex = intent.getSerializableExtra(SELECTED_INDEX) as Int?

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
            val view = LayoutInflater.from(this@ListPickerActivity)
                .inflate(R.layout.row_list_picker, parent, false)
            return PickerViewHolder(view)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
            // A missing icons array, or one shorter than items, yields 0 for that row, which hides
            // the icon view.
            val icon = icons?.getOrNull(position) ?: 0
            val item = items?.get(position)
            val isSelected = selectedIndex != null && position == selectedIndex

            // Icon
            if (icon == 0) {
                holder.itemView.findViewById<ImageView>(R.id.pickerItemIcon).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.pickerItemIcon).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.pickerItemIcon).setImageResource(icon as Int)
            }

            // Title
            holder.itemView.findViewById<TextView>(R.id.pickerItemTitle).text = item

            // Radio button
            holder.itemView.findViewById<RadioButton>(R.id.pickerItemRadio).isChecked = isSelected

            // Position 0 is checked first, so a one-row list gets the "first" background rather
            // than the "last" one.
            holder.itemView.setBackgroundResource(if (position == 0) R.drawable.list_picker_item_background_first
            else if (position == itemCount - 1) R.drawable.list_picker_item_background_last
            else R.drawable.list_picker_item_background)

            // Below API 21, the top of the first row and the bottom of the last row are padded by
            // normal_margin.
            if (Build.VERSION.SDK_INT < 21) {
                val defaultMargin = resources.getDimensionPixelSize(R.dimen.normal_margin)
                holder.itemView.setPadding(
                    0, if (position == 0) defaultMargin else 0,
                    0, if (position == itemCount - 1) defaultMargin else 0
                )
            }

            // On click
            holder.itemView.findViewById<LinearLayout>(R.id.pickerItem)
                .setOnClickListener {
                    // Tapping the selected row clears the choice: with selectedIndex 2, tapping
                    // row 2 gives null, while tapping row 4 gives 4.
                    val newSelectedIndex: Int? = when (position) {
                        selectedIndex -> null
                        else -> position
                    }

                    selectedIndex = newSelectedIndex
                    // Rebinds every row so the radio buttons show the new choice before the
                    // activity closes.
                    notifyDataSetChanged()

                    val resultIntent = Intent().apply {
                        putExtra(PICKED_INDEX, selectedIndex as Serializable?)
                    }

                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
        }
    }

    class PickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
