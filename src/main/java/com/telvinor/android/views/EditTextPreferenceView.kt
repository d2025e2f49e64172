/*
 * Presents a preference row made of an optional title, an optional description and a
 * TakeawayEditText, all inflated into `view`. Each property writes straight through to a child
 * view found by id on every call, so the constructor must inflate the layout before any setter
 * runs. The constructor reads styled attributes and takes a TextProvider string for title,
 * description and hint when source, key and default are all present, otherwise the literal
 * attribute or an empty string. Text, enabled state, error and one TextWatcher are all delegated
 * to the edit field.
 */
package com.telvinor.android.views

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.telvinor.android.AccessibilityTools
import com.telvinor.android.R
import com.telvinor.android.newarch.general.customViews.TakeawayTextView
import com.telvinor.android.ui.util.TextProvider

class EditTextPreferenceView : FrameLayout {

    private val view: View

    var title = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.editTextTitleView).apply {
                // A blank value such as "  " hides the title view while still setting its text, so
                // no empty gap is left in the row.
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
                text = value
            }
            field = value
        }

    var description = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.editTextDescription).apply {
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
                text = value
            }
            field = value
        }

    /**
     * Has no backing field: reading returns whatever the edit field holds now, including what the
     * user has typed.
     */
    var text: String
        get() = view.findViewById<TakeawayEditText>(R.id.editText).text.toString()
        set(value) {
            view.findViewById<TakeawayEditText>(R.id.editText).setText(value)
        }

    /**
     * The initializer stores this value in the field without running the setter, so the edit field
     * keeps the layout's own input type until this property is assigned.
     */
    var inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        set(value) {
            view.findViewById<TakeawayEditText>(R.id.editText).inputType = value
            field = value
        }


    var hint = ""
        set(value) {
            // Applied through setLabel, not the platform hint.
            view.findViewById<TakeawayEditText>(R.id.editText).setLabel(value)
            field = value
        }

    var error: String? = null
        set(value) {
            field = value
            // Null clears the edit field's error through removeError; any other value, even an
            // empty string, is shown as an error.
            if (value == null) {
                view.findViewById<TakeawayEditText>(R.id.editText).removeError()
            } else {
                view.findViewById<TakeawayEditText>(R.id.editText).error = value
            }
        }

    var changeListener: TextWatcher? = null
        set(value) {
            // Detaching the previous watcher first means at most one watcher is registered through
            // this property; assigning null only detaches.
            field?.let { oldListener ->
                view.findViewById<TakeawayEditText>(R.id.editText).removeTextChangedListener(oldListener)
            }
            field = value
            field?.let { newListener ->
                view.findViewById<TakeawayEditText>(R.id.editText).addTextChangedListener(newListener)
            }
        }

    /**
     * Reports the edit field's state, not the frame's own flag.
     */
    override fun isEnabled() = view.findViewById<TakeawayEditText>(R.id.editText).isEnabled
    override fun setEnabled(enabled: Boolean)  {
        // The frame's flag is kept in step with the edit field's state.
        super.setEnabled(enabled)
        if(enabled) {
            view.findViewById<TakeawayEditText>(R.id.editText).enable()
        } else {
            view.findViewById<TakeawayEditText>(R.id.editText).disable()
        }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        view = LayoutInflater.from(context).inflate(R.layout.preference_edittext_view, this, true)

        // With null attrs this yields only defaults, so every attribute below reads as null.
        val attribs = context.theme.obtainStyledAttributes(attrs, R.styleable.EditTextPreferenceView, 0, 0)

        try {
            val titleAttr = attribs.getString(R.styleable.EditTextPreferenceView_editTextTitle)
            val titleSource = attribs.getString(R.styleable.EditTextPreferenceView_editTextTitleTranslationSource)
            val titleKey = attribs.getString(R.styleable.EditTextPreferenceView_editTextTitleTranslationKey)
            val titleDefault = attribs.getString(R.styleable.EditTextPreferenceView_editTextTitleTranslationDefault)
            val descriptionAttr = attribs.getString(R.styleable.EditTextPreferenceView_editTextDescription)
            val descriptionSource = attribs.getString(R.styleable.EditTextPreferenceView_editTextDescriptionTranslationSource)
            val descriptionKey = attribs.getString(R.styleable.EditTextPreferenceView_editTextDescriptionTranslationKey)
            val descriptionDefault = attribs.getString(R.styleable.EditTextPreferenceView_editTextDescriptionTranslationDefault)
            val hintAttr = attribs.getString(R.styleable.EditTextPreferenceView_editTextHint)
            val hintSource = attribs.getString(R.styleable.EditTextPreferenceView_editTextHintTranslationSource)
            val hintKey = attribs.getString(R.styleable.EditTextPreferenceView_editTextHintTranslationKey)
            val hintDefault = attribs.getString(R.styleable.EditTextPreferenceView_editTextHintTranslationDefault)

            // All three translation attributes are needed; with a source and key but no default,
            // the literal editTextTitle attribute is used instead.
            title = if (titleSource != null && titleKey != null && titleDefault != null) {
                TextProvider.get(titleSource, titleKey, titleDefault)
            } else {
                titleAttr.orEmpty()
            }
            description = if (descriptionSource != null && descriptionKey != null && descriptionDefault != null) {
                TextProvider.get(descriptionSource, descriptionKey, descriptionDefault)
            } else {
                descriptionAttr.orEmpty()
            }
            hint = if (hintSource != null && hintKey != null && hintDefault != null) {
                TextProvider.get(hintSource, hintKey, hintDefault)
            } else {
                hintAttr.orEmpty()
            }
            view.findViewById<TakeawayEditText>(R.id.editText).setDrowShadow(true)

            // Uses only the literal title attribute, so a title that comes only from TextProvider
            // sets no accessibility text.
            if (titleAttr != null) {
                AccessibilityTools.setEditTextAccessibility(context, view.findViewById(R.id.editText), titleAttr, false)
            }
        } finally {
            // Runs in finally so the typed array is released even if TextProvider or a setter
            // throws.
            attribs.recycle()
        }

        view.findViewById<TakeawayEditText>(R.id.editText).setDrowShadow(true)
    }
}
