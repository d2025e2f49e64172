/*
 * A FrameLayout that inflates a layout whose root is a ConstraintLayout holding a label, an inner
 * edit field, a link and an error text, and exposes them as one input control. The constructor
 * reads styled attributes, applies translatable text to a child only when all three of its page,
 * section and string attributes are present, and copies input type, IME options and max lines onto
 * the inner field. setErrorEnabled shows or hides the error by re-constraining it with an animated
 * ConstraintSet and swapping the field background. Any edit while an error is showing clears the
 * error through a watcher added in the constructor. Saved state holds only the field's text, and
 * saving or restoring of child state is suppressed.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.telvinor.android.ui.R

class TakeawayEditText : FrameLayout {

    /**
     * Assigned in the constructor from the inflated root; setErrorEnabled clones and re-applies
     * constraints on it, so it must be set before that method runs.
     */
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Read by the internal watcher so that edits re-run the hide transition only while an error is
     * actually showing.
     */
    private var errorEnabled: Boolean = false
    /**
     * Holds the one caller-supplied watcher so setTextChangedListener can remove the previous one.
     * The error-clearing watcher added in the constructor is separate and is never removed.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Both shorter constructors pass the library's style attribute as the default style, so
     * theme-level styling applies.
     */
    constructor(context: Context) : this(context, null, R.attr.takeawayEditTextStyle)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, R.attr.takeawayEditTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        (LayoutInflater.from(context).inflate(R.layout.edittext, this, true) as ViewGroup).apply {
            // With attachToRoot true, inflate returns this FrameLayout, so child 0 is the layout
            // file's root; the cast throws if that root is not a ConstraintLayout.
            constraintLayout = this.getChildAt(0) as ConstraintLayout
        }
        context.theme?.obtainStyledAttributes(
                attrs,
                R.styleable.TakeawayEditText,
                defStyleAttr,
                0
        )?.apply {
            try {
                // The nested lets require all three attributes to be non-null; if any one is
                // missing, the label keeps its layout text. The lambda values go unused because
                // the attributes are read again as arguments.
                getString(R.styleable.TakeawayEditText_editTextLabelPage)?.let {
                    getString(R.styleable.TakeawayEditText_editTextLabelSection)?.let {
                        getString(R.styleable.TakeawayEditText_editTextLabelString)?.let {
                            findViewById<TextView>(R.id.editTextLabel).setTranslatableText(
                                    getString(R.styleable.TakeawayEditText_editTextLabelPage),
                                    getString(R.styleable.TakeawayEditText_editTextLabelSection),
                                    getString(R.styleable.TakeawayEditText_editTextLabelString)
                            )
                        }
                    }
                }
                // Same all-three rule, applied as the inner field's placeholder.
                getString(R.styleable.TakeawayEditText_editTextPlaceholderPage)?.let {
                    getString(R.styleable.TakeawayEditText_editTextPlaceholderSection)?.let {
                        getString(R.styleable.TakeawayEditText_editTextPlaceholderString)?.let {
                            findViewById<AppCompatEditText>(R.id.internalEditText).setTranslatableText(
                                    getString(R.styleable.TakeawayEditText_editTextPlaceholderPage),
                                    getString(R.styleable.TakeawayEditText_editTextPlaceholderSection),
                                    getString(R.styleable.TakeawayEditText_editTextPlaceholderString)
                            )
                        }
                    }
                }
                // The link is made visible only when all three link attributes are set; otherwise
                // it keeps the visibility the layout gives it.
                getString(R.styleable.TakeawayEditText_editTextLinkPage)?.let {
                    getString(R.styleable.TakeawayEditText_editTextLinkSection)?.let {
                        getString(R.styleable.TakeawayEditText_editTextLinkString)?.let {
                            findViewById<TextView>(R.id.editTextLink).setTranslatableText(
                                    getString(R.styleable.TakeawayEditText_editTextLinkPage),
                                    getString(R.styleable.TakeawayEditText_editTextLinkSection),
                                    getString(R.styleable.TakeawayEditText_editTextLinkString)
                            )
                            findViewById<TextView>(R.id.editTextLink).visibility = View.VISIBLE
                        }
                    }
                }
                // This only sets the error wording; the error stays hidden until
                // setErrorEnabled(true) is called.
                getString(R.styleable.TakeawayEditText_editTextErrorPage)?.let {
                    getString(R.styleable.TakeawayEditText_editTextErrorSection)?.let {
                        getString(R.styleable.TakeawayEditText_editTextErrorString)?.let {
                            findViewById<TextView>(R.id.editTextError).setTranslatableText(
                                    getString(R.styleable.TakeawayEditText_editTextErrorPage),
                                    getString(R.styleable.TakeawayEditText_editTextErrorSection),
                                    getString(R.styleable.TakeawayEditText_editTextErrorString)
                            )
                        }
                    }
                }
                // Called on this view itself with the first three arguments null; the
                // accessibility attributes fill the last three and may each be null when unset.
                setTranslatableText(
                        null,
                        null,
                        null,
                        getString(R.styleable.TakeawayEditText_accessibilityPage),
                        getString(R.styleable.TakeawayEditText_accessibilitySection),
                        getString(R.styleable.TakeawayEditText_accessibilityString))

                // -1 marks the attribute as absent, so the field keeps its own input type. For
                // example, inputType="textPassword" is forwarded, while no attribute leaves the
                // layout's value.
                getInt(R.styleable.TakeawayEditText_android_inputType, -1)
                        .takeIf { it != -1 }
                        ?.let { findViewById<AppCompatEditText>(R.id.internalEditText).inputType = it }

                // Unlike inputType and maxLines, imeOptions is always assigned; with no attribute
                // it becomes both flags OR-ed together, which keep the keyboard out of extract and
                // fullscreen modes.
                findViewById<AppCompatEditText>(R.id.internalEditText).imeOptions =
                        getInt(R.styleable.TakeawayEditText_android_imeOptions,
                                EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN)

                getInt(R.styleable.TakeawayEditText_android_maxLines, -1)
                        .takeIf { it != -1 }
                        ?.let { findViewById<AppCompatEditText>(R.id.internalEditText).maxLines = it }

                // Clicks on the wrapper outside the field are forwarded to the field's click
                // handling.
                setOnClickListener { findViewById<AppCompatEditText>(R.id.internalEditText).performClick() }

                findViewById<AppCompatEditText>(R.id.internalEditText).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The guard skips the transition and background reset on keystrokes when
                        // no error is showing. Setting the text property or restoring state also
                        // fires this watcher, so either one clears a visible error.
                        if (errorEnabled) {
                            setErrorEnabled(false)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
            } finally {
                recycle()
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Saves the field text together with the superclass state; the inner field's own state is
        // skipped by the dispatch overrides below.
        return TakeawayEditTextSavedState(super.onSaveInstanceState()).apply {
            textState = text
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other state object goes straight to the superclass. A null saved text is restored as
        // an empty string.
        if (state is TakeawayEditTextSavedState) {
            super.onRestoreInstanceState(state.superState)
            text = state.textState ?: ""
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    // Children are not saved separately; the text is kept in this view's own saved state.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Without this, the inner views would also save state under their child ids, and those ids
        // repeat in every instance of this layout.
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // Mirrors the save side: only this view's own state is restored, and the text comes back
        // through onRestoreInstanceState.
        dispatchThawSelfOnly(container)
    }

    /**
     * Each access reads or writes the inner field directly, with no caching.
     */
    var text: String
        get() = findViewById<AppCompatEditText>(R.id.internalEditText).text.toString()
        set(value) = findViewById<AppCompatEditText>(R.id.internalEditText).setText(value)

    var label: String
        get() = findViewById<TextView>(R.id.editTextLabel).text.toString()
        set(value) = findViewById<TextView>(R.id.editTextLabel).setText(value)

    var link: String
        get() = findViewById<TextView>(R.id.editTextLink).text.toString()
        set(value) {
            findViewById<TextView>(R.id.editTextLink).text = value
            findViewById<TextView>(R.id.editTextLink).visibility = View.VISIBLE
        }

    override fun setEnabled(enabled: Boolean) {
        // Only the inner field is enabled or disabled, and isEnabled reports the field's state,
        // not the wrapper's own flag.
        findViewById<AppCompatEditText>(R.id.internalEditText).isEnabled = enabled
    }

    override fun isEnabled(): Boolean {
        return findViewById<AppCompatEditText>(R.id.internalEditText).isEnabled
    }

    /**
     * Passing null clears the link's click listener.
     */
    fun setOnLinkClickListener(listener: ((View) -> Unit)?) {
        findViewById<TextView>(R.id.editTextLink).setOnClickListener(listener)
    }

    fun setErrorText(@StringRes page: Int, @StringRes section: Int, @StringRes string: Int, replaceWords: Map<String, String>? = null) {
        // Each id is resolved to a string before delegating; an id that does not exist makes
        // getString throw Resources.NotFoundException.
        val pg = resources.getString(page)
        val sc = resources.getString(section)
        val str = resources.getString(string)

        setErrorText(pg, sc, str, replaceWords)
    }

    fun setErrorText(page: String, section: String, string: String, replaceWords: Map<String, String>? = null) {
        findViewById<TextView>(R.id.editTextError).setTranslatableText(page, section, string)
        // Replacements are applied one at a time, in map iteration order, after the text is set.
        // This does not show the error.
        replaceWords?.forEach {
            findViewById<TextView>(R.id.editTextError).setTranslatableTextValueReplacement(it.key, it.value)
        }
    }

    fun setErrorEnabled(enabled: Boolean) {
        errorEnabled = enabled
        if (enabled) {
            // Shown layout: the error's top is pinned below the field and its bottom to the
            // parent, with wrap-content height, so it takes its own space beneath the field.
            ConstraintSet().apply {
                clone(constraintLayout)
                connect(R.id.editTextError, ConstraintSet.TOP, R.id.internalEditText, ConstraintSet.BOTTOM)
                connect(R.id.editTextError, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
                constrainHeight(R.id.editTextError, ConstraintSet.WRAP_CONTENT)
            }.also {
                // beginDelayedTransition has to run before applyTo so the bounds change is
                // captured and animated; the overshoot gives a small bounce as the error appears.
                ChangeBounds().apply { interpolator = OvershootInterpolator() }.also {
                    TransitionManager.beginDelayedTransition(constraintLayout, it)
                }
                it.applyTo(constraintLayout)
            }
            findViewById<AppCompatEditText>(R.id.internalEditText).setBackgroundResource(R.drawable.edittext_background_error)
        } else {
            // Hidden layout: the error is pinned to the field's top and bottom with
            // match-constraint height, so it spans the field's height and takes no space below it.
            ConstraintSet().apply {
                clone(constraintLayout)
                connect(R.id.editTextError, ConstraintSet.TOP, R.id.internalEditText, ConstraintSet.TOP)
                connect(R.id.editTextError, ConstraintSet.BOTTOM, R.id.internalEditText, ConstraintSet.BOTTOM)
                constrainHeight(R.id.editTextError, ConstraintSet.MATCH_CONSTRAINT)
            }.also {
                // A plain ease curve for hiding, so the collapse has no overshoot.
                ChangeBounds().apply { interpolator = FastOutSlowInInterpolator() }.also {
                    TransitionManager.beginDelayedTransition(constraintLayout, it)
                }
                it.applyTo(constraintLayout)
            }
            findViewById<AppCompatEditText>(R.id.internalEditText).setBackgroundResource(R.drawable.edittext_background)
        }
    }

    fun setLinkText(@StringRes page: Int, @StringRes section: Int, @StringRes string: Int, replaceWords: Map<String, String>? = null) {
        // Resolves the ids like the error variant, then delegates to the String overload.
        setLinkText(resources.getString(page), resources.getString(section), resources.getString(string), replaceWords)
    }

    fun setLinkText(page: String, section: String, string: String, replaceWords: Map<String, String>? = null) {
        // Unlike the link property setter, this does not change the link's visibility.
        findViewById<TextView>(R.id.editTextLink).setTranslatableText(page, section, string)
        replaceWords?.forEach {
            findViewById<TextView>(R.id.editTextLink).setTranslatableTextValueReplacement(it.key, it.value)
        }
    }

    fun setTextChangedListener(textWatcher: TextWatcher) {
        // Only one external watcher is attached at a time; the old one is detached before the new
        // one is stored and added.
        this.textWatcher?.let {
            findViewById<AppCompatEditText>(R.id.internalEditText).removeTextChangedListener(it)
        }
        this.textWatcher = textWatcher
        findViewById<AppCompatEditText>(R.id.internalEditText).addTextChangedListener(this.textWatcher)
    }

    /**
     * Parcelable holder that adds the field text to the superclass's saved state.
     */
    class TakeawayEditTextSavedState : BaseSavedState {

        internal var textState: String? = null

        constructor(source: Parcel) : super(source) {
            // Reads in the same order writeToParcel writes: superclass data first, then the text.
            textState = source.readString()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(textState)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<TakeawayEditTextSavedState> =
                    object : Parcelable.Creator<TakeawayEditTextSavedState> {
                        override fun createFromParcel(parcel: Parcel): TakeawayEditTextSavedState {
                            return TakeawayEditTextSavedState(parcel)
                        }

                        override fun newArray(size: Int): Array<TakeawayEditTextSavedState?> {
                            // Returns a null-filled array of the requested size.
                            return arrayOfNulls(size)
                        }
                    }
        }
    }
}
