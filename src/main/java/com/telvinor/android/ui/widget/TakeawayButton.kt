/*
 * Button that takes its translation keys and spinner colour from XML attributes and can switch
 * into a loading state. setLoading(true) loads a Lottie spinner asset asynchronously. When the
 * asset arrives, the listener puts the animation in the top drawable slot, saves the text size in
 * textSizeCache and shrinks the text to zero; setLoading(false) reverses this. textSizeCache is
 * non-null only while the spinner is applied.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.OnCompositionLoadedListener
import com.telvinor.android.ui.R

class TakeawayButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    var isLoading = false
        private set

    private var textSizeCache: Float? = null

    private var isDarkButton: Boolean = false

    init {
        context.theme?.run {
            obtainStyledAttributes(attrs, R.styleable.TakeawayButton, 0, 0)?.run {
                try {
                    val page = getString(R.styleable.TakeawayButton_textPage)
                    val section = getString(R.styleable.TakeawayButton_textSection)
                    val string = getString(R.styleable.TakeawayButton_textString)
                    val accessibilityPage = getString(R.styleable.TakeawayButton_accessibilityPage)
                    val accessibilitySection = getString(R.styleable.TakeawayButton_accessibilitySection)
                    val accessibilityString = getString(R.styleable.TakeawayButton_accessibilityString)

                    // Defaults to true when the attribute is absent, which selects the white
                    // spinner asset.
                    isDarkButton = getBoolean(R.styleable.TakeawayButton_isDarkButton, true)

                    setTranslatableText(
                        page = page,
                        section = section,
                        string = string,
                        accessibilityPage = accessibilityPage,
                        accessibilitySection = accessibilitySection,
                        accessibilityString = accessibilityString
                    )
                }
                finally {
                    // In finally so the TypedArray is recycled even if reading attributes or
                    // setting the text throws.
                    recycle()
                }
            }
        }
    }

    fun setLoading(value: Boolean) {
        if (!isLoading && value) {

            val onCompositionListener = OnCompositionLoadedListener {
                // Returns if loading was switched off before the asset arrived, or if a spinner is
                // already applied. For example, true, false, true in quick succession can deliver
                // two compositions, and the second must not cache the size 0 set by the first.
                if (!isLoading || textSizeCache != null) return@OnCompositionLoadedListener
                val animDrawable = LottieDrawable().apply {
                    setComposition(it)
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                    scale = 0.65f
                    playAnimation()
                }
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    animDrawable,
                    null,
                    null
                )
                // textSize is in pixels, which is why the restore below uses COMPLEX_UNIT_PX
                // rather than the default sp setter.
                textSizeCache = textSize
                textSize=0f
                isClickable=false
            }

            LottieComposition.Factory.fromAssetFileName(
                context,
                if (isDarkButton) "loading_white.json" else "loading_black.json",
                onCompositionListener
            )
        } else if (isLoading && !value) {
            (compoundDrawables[1] as? LottieDrawable)?.cancelAnimation()
            // Clears all four compound drawables, removing the spinner from the top slot after its
            // animation was cancelled.
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            textSizeCache?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX,it)
            }
            // Reset so that the next listener run is not blocked by its textSizeCache check.
            textSizeCache = null
            isClickable = true
        }
        // isLoading changes at once, but the spinner appears only when the asset finishes loading
        // in the listener, which leaves a button that stopped loading by then as it is.
        isLoading = value
    }
}
