/*
 * Presents a preference row with a title, a description and a Switch that gives way to a
 * ProgressBar while inProgress is true. `checked` mirrors the switch and can be changed from
 * outside only through setChecked, which can skip the toggle animation and can skip notifying
 * preferenceChangeListener. Tapping the row flips the switch and notifies once; toggling the
 * Switch widget directly runs its own listener, which updates `checked` without notifying. In XML,
 * title and description must be given either literally or as a full translation triple.
 */
package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Switch
import com.telvinor.android.R
import com.telvinor.android.newarch.general.customViews.TakeawayTextView
import com.telvinor.android.ui.util.TextProvider

class SwitchPreferenceView : FrameLayout {

    private val view: View

    /**
     * Starts as a no-op, so calls before a listener is assigned notify nothing.
     */
    var preferenceChangeListener: (Boolean) -> Unit = {}

    var title = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.switchTitle).text = value
            field = value
        }

    var description = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.switchDescription).text = value
            field = value
        }

    var checked = false
        private set

    var inProgress: Boolean = false
        set(value) {
            // INVISIBLE rather than GONE keeps both widgets' space reserved, so the row does not
            // shift when swapping them.
            view.findViewById<ProgressBar>(R.id.switchProgress).visibility = if (value) VISIBLE else INVISIBLE
            view.findViewById<Switch>(R.id.switchView).visibility = if (!value) VISIBLE else INVISIBLE
            field = value
        }

    /**
     * On a row tap this nests: setting isChecked fires the switch listener, which calls back here
     * with invokeCallback false, so the listener runs once, from the outer call.
     */
    fun setChecked(checked: Boolean, animate: Boolean, invokeCallback: Boolean = true) {
        view.findViewById<Switch>(R.id.switchView).isChecked = checked
        this.checked = checked
        if (!animate) {
            // Snaps the thumb to its final position, so the change shows with no animation.
            view.findViewById<Switch>(R.id.switchView).jumpDrawablesToCurrentState()
        }
        if (invokeCallback) {
            preferenceChangeListener(checked)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        view.findViewById<Switch>(R.id.switchView).isEnabled = enabled
    }

    override fun isEnabled(): Boolean = view.findViewById<Switch>(R.id.switchView).isEnabled

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        view = LayoutInflater.from(context).inflate(R.layout.preference_switch_view, this, true)

        val attribs = context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceView, 0, 0)

        try {

            val titleAttr = attribs.getString(R.styleable.SwitchPreferenceView_switchTitle)
            val titleSource = attribs.getString(R.styleable.SwitchPreferenceView_switchTitleTranslationSource)
            val titleKey = attribs.getString(R.styleable.SwitchPreferenceView_switchTitleTranslationKey)
            val titleDefault = attribs.getString(R.styleable.SwitchPreferenceView_switchTitleTranslationDefault)
            val descriptionAttr = attribs.getString(R.styleable.SwitchPreferenceView_switchDescription)
            val descriptionSource = attribs.getString(R.styleable.SwitchPreferenceView_switchDescriptionTranslationSource)
            val descriptionKey = attribs.getString(R.styleable.SwitchPreferenceView_switchDescriptionTranslationKey)
            val descriptionDefault = attribs.getString(R.styleable.SwitchPreferenceView_switchDescriptionTranslationDefault)

            // Initial state from XML is applied without notifying; the switch listener is not
            // attached yet, so nothing else reacts either.
            setChecked(attribs.getBoolean(R.styleable.SwitchPreferenceView_checked, false), animate = false, invokeCallback = false)
            inProgress = attribs.getBoolean(R.styleable.SwitchPreferenceView_toggleInProgress, false)

            title = if (titleSource != null && titleKey != null && titleDefault != null) {
                TextProvider.get(titleSource, titleKey, titleDefault)
            } else {
                // With attrs present but neither a full translation triple nor switchTitle,
                // checkNotNull throws IllegalStateException; only code-built views with null attrs
                // get "".
                if (attrs == null) "" else checkNotNull(titleAttr)
            }

            description = if (descriptionSource != null && descriptionKey != null && descriptionDefault != null) {
                TextProvider.get(descriptionSource, descriptionKey, descriptionDefault)
            } else {
                if (attrs == null) "" else checkNotNull(descriptionAttr)
            }

        } finally {
            attribs.recycle()
        }


        // Attached after the initial setChecked, so the XML value never reaches this listener.
        view.findViewById<Switch>(R.id.switchView).setOnCheckedChangeListener { _, checked ->
            setChecked(checked, animate = true, invokeCallback = false)
        }

        view.setOnClickListener {
            // Reads the widget's current state rather than `checked`, and leaves animate true and
            // invokeCallback at its default.
            setChecked(!view.findViewById<Switch>(R.id.switchView).isChecked, animate = true)
        }
    }
}
