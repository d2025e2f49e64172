/*
 * Presents a read-only preference row with a title and a description, whose setters write straight
 * to child text views. The constructor resolves each text through TextProvider when source, key
 * and default attributes are all present; otherwise it uses the literal attribute. When inflated
 * from XML without a full triple, the literal attribute is required and checkNotNull throws if it
 * is missing, while a view built in code with null attrs gets empty strings.
 */
package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.telvinor.android.R
import com.telvinor.android.newarch.general.customViews.TakeawayTextView
import com.telvinor.android.ui.util.TextProvider

class TextPreferenceView : FrameLayout {

    private val view: View

    var title = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.textView).text = value
            field = value
        }

    var description = ""
        set(value) {
            view.findViewById<TakeawayTextView>(R.id.textDescription).text = value
            field = value
        }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        view = LayoutInflater.from(context).inflate(R.layout.preference_text_view, this, true)

        val attribs = context.theme.obtainStyledAttributes(attrs, R.styleable.TextPreferenceView, 0, 0)
        try {

            val titleAttr = attribs.getString(R.styleable.TextPreferenceView_textTitle)
            val titleSource = attribs.getString(R.styleable.TextPreferenceView_textTitleTranslationSource)
            val titleKey = attribs.getString(R.styleable.TextPreferenceView_textTitleTranslationKey)
            val titleDefault = attribs.getString(R.styleable.TextPreferenceView_textTitleTranslationDefault)
            val descriptionAttr = attribs.getString(R.styleable.TextPreferenceView_textDescription)
            val descriptionSource = attribs.getString(R.styleable.TextPreferenceView_textDescriptionTranslationSource)
            val descriptionKey = attribs.getString(R.styleable.TextPreferenceView_textDescriptionTranslationKey)
            val descriptionDefault = attribs.getString(R.styleable.TextPreferenceView_textDescriptionTranslationDefault)

            // For example, a textTitleTranslationKey without textTitleTranslationSource falls back
            // to textTitle.
            title = if (titleSource != null && titleKey != null && titleDefault != null) {
                TextProvider.get(titleSource, titleKey, titleDefault)
            } else {
                if (attrs == null) "" else checkNotNull(titleAttr)
            }
            description = if (descriptionSource != null && descriptionKey != null && descriptionDefault != null) {
                TextProvider.get(descriptionSource, descriptionKey, descriptionDefault)
            } else {
                if (attrs == null) "" else checkNotNull(descriptionAttr)
            }

        } finally {
            // Released in finally so the typed array is recycled even when checkNotNull throws.
            attribs.recycle()
        }
    }

}
