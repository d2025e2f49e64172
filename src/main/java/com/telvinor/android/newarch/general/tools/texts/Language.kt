package com.telvinor.android.newarch.general.tools.texts

/** A language of the new screens: display name and code. */
data class Language(val languageName: String?, val languageCode: String?)
