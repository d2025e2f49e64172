/*
 * Maps two-letter language codes to supported languages, and getValue turns a code back into its
 * constant.
 */
package com.telvinor.android.repositories.enums

enum class LanguageEnum(var iso: String) {
    BG("bg"),
    DE("de"),
    EN("en"),
    FR("fr"),
    IT("it"),
    NL("nl"),
    PL("pl"),
    PT("pt"),
    RO("ro"),
    VI("vi");

    private fun compare(id: kotlin.String): Boolean {
        return this.iso == id
    }

    companion object {
        @JvmStatic
        fun getValue(id: kotlin.String): LanguageEnum {
            // Matching is exact and case-sensitive, so "EN" or "en-GB" is not found and falls back
            // to EN after a console note.
            for (les in LanguageEnum.values()) {
                if (les.compare(id)) {
                    return les
                }
            }
            println("Value not found, use default")
            return EN
        }
    }
}
