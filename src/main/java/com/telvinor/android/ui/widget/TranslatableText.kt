/*
 * Mutable holder for the page, section and string keys of a text and of its accessibility text,
 * with an optional prefix, suffix and word replacements.
 */
package com.telvinor.android.ui.widget

data class TranslatableText(
    var page: String? = null,
    var section: String? = null,
    var string: String? = null,
    var accessibilityPage: String? = null,
    var accessibilitySection: String? = null,
    var accessibilityString: String? = null
) {
    /**
     * Properties declared in the body are outside equals, hashCode and copy, so copy() yields a
     * null prefix and suffix and empty maps.
     */
    var prefix: String? = null
    var suffix: String? = null
    var replaceWords: MutableMap<String, String> = mutableMapOf()
    var accessibilityReplaceWords: MutableMap<String, String> = mutableMapOf()

    fun set(page: String, section: String, string: String) {
        this.page = page
        this.section = section
        this.string = string
    }

    fun setAccessibility(page: String, section: String, string: String) {
        accessibilityPage = page
        accessibilitySection = section
        accessibilityString = string
    }
}
