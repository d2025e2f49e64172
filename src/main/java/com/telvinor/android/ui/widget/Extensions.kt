/*
 * Helpers for views and text, centred on translatable labels kept as a TranslatableText in the
 * view's tag. The setters below create or update that tag and then call translateTexts, which
 * looks the stored key triple up through TextProvider, applies replacements, prefix and suffix,
 * and writes the text, hint or contentDescription. Any earlier tag that is not a TranslatableText
 * is replaced.
 */
package com.telvinor.android.ui.widget

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import com.telvinor.android.ui.util.TextProvider

fun String.fromHTML(): Spanned {
    // Before API 24 only the one-argument fromHtml exists; from 24 on, the legacy mode flag is
    // passed explicitly.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Html.fromHtml(this)
    } else {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    }
}

/**
 * Runs function only when all three values are non-null, passing them as non-null Strings;
 * otherwise nothing happens.
 */
fun safeLet(first: String?, second: String?, third: String?, function: (String, String, String) -> Unit) {
    if (first != null && second != null && third != null) {
        function(first, second, third)
    }
}

fun Activity.setTitle(@StringRes page: Int, @StringRes section: Int, @StringRes string: Int) {
    title = TextProvider.get(this, page, section, string)
}

/**
 * Builds a new list on each access, so children added or removed later do not appear in a list
 * already taken.
 */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/**
 * The cast throws if the view's layout params are not MarginLayoutParams, so use this only on
 * views whose parent supplies them.
 */
val View.marginLayoutParams
    get() = layoutParams as ViewGroup.MarginLayoutParams

fun View.setTranslatableText(
    page: String? = null,
    section: String? = null,
    string: String? = null,
    accessibilityPage: String? = page,
    accessibilitySection: String? = section,
    accessibilityString: String? = string
) {
    // An existing tag keeps its other state, such as replacements, prefix and suffix. Each key
    // triple is updated only when all three of its values are non-null. The accessibility keys
    // default to the text keys, so passing only page, section and string updates both triples.
    if (tag is TranslatableText)
    {
        safeLet(page, section, string) { page, section, string ->
            (tag as TranslatableText).set(page, section, string)
        }
        safeLet(accessibilityPage, accessibilitySection, accessibilityString) { page, section, string ->
            (tag as TranslatableText).setAccessibility(page, section, string)
        }
    }
    else
    {
        tag = TranslatableText(page, section, string, accessibilityPage, accessibilitySection, accessibilityString)
    }
    translateTexts()
}

fun View.setTranslatableTextValueReplacement(replaceKey: String, replacement: String) {
    if (tag !is TranslatableText) {
        tag = TranslatableText()
    }
    (tag as? TranslatableText)?.replaceWords?.put(replaceKey, replacement)
    translateTexts()
}

fun TextView.setTranslatableTextPrefix(prefix: String) {
    if (tag !is TranslatableText) {
        tag = TranslatableText()
    }
    (tag as? TranslatableText)?.prefix = prefix
    translateTexts()
}

fun TextView.setTranslatableTextSuffix(suffix: String) {
    if (tag !is TranslatableText) {
        tag = TranslatableText()
    }
    (tag as? TranslatableText)?.suffix = suffix
    translateTexts()
}

fun View.translateTexts() {
    if (this is ViewGroup) {
        for (view in children) {
            view.translateTexts()
        }
    } else if (this is TextView) {
        (tag as? TranslatableText)?.let {
            it.page?.let { safePageNN ->
                it.section?.let { safeSectionNN ->
                    it.string?.let { safeStringNN ->
                        var completeText = TextProvider.get(safePageNN, safeSectionNN, safeStringNN);
                        // Each key is replaced literally wherever it occurs; e.g. text "Total
                        // {count}" with {count} -> 3 and prefix "> " becomes "> Total 3".
                        for (replaceWord in it.replaceWords) {
                            completeText = completeText.replace(replaceWord.key, replaceWord.value)
                        }
                        val validatedCompleteText = "${it.prefix ?: ""}$completeText${it.suffix ?: ""}";
                        if (this is EditText) {
                            hint = validatedCompleteText
                        }
                        else {
                            text = validatedCompleteText
                        }
                    }
                }
            }
        }
    }
    (tag as? TranslatableText)?.run {
        // Runs for any view with a tag, ViewGroups included, and uses accessibilityReplaceWords
        // rather than replaceWords, so the value replacement setter above does not change
        // contentDescription.
        safeLet(accessibilityPage, accessibilitySection, accessibilityString) { page, section, string ->
            var completeText = TextProvider.get(page, section, string)
            for (replaceWord in accessibilityReplaceWords) {
                completeText = completeText.replace(replaceWord.key, replaceWord.value)
            }
            contentDescription = completeText
        }
    }
}
