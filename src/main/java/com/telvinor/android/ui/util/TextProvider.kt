/*
 * Resolves translation keys from property files in the app's assets, caching one Properties table
 * per language code. init must supply an AssetManager before any text can be found. get joins
 * page, section and string with dots, and returns the string part itself when find has no text.
 * For example, "menu", "cart" and "title" with no match give "title".
 */
package com.telvinor.android.ui.util

import android.content.Context
import android.content.res.AssetManager
import java.util.Properties

/**
 * Translated texts: "page.section.key" in assets/translations/<language>/ *.properties, English
 * when the language lacks a text.
 */
object TextProvider {

    private var assets: AssetManager? = null
    private var currentLanguage = "en"
    private val tables = HashMap<String, Properties>()

    @JvmStatic
    fun init(context: Context) {
        assets = context.applicationContext.assets
    }

    @JvmStatic
    fun setCurrentLanguage(languageCode: String) {
        currentLanguage = languageCode
    }

    @JvmStatic
    fun get(context: Context, page: Int, section: Int, string: Int): String {
        init(context)
        return get(context.getString(page), context.getString(section), context.getString(string))
    }

    @JvmStatic
    fun get(page: String, section: String, string: String): String =
        find(currentLanguage, "$page.$section.$string") ?: string

    /** The text of a key in a language, else in English, else null. */
    @JvmStatic
    @Synchronized
    fun find(languageCode: String, key: String): String? =
        table(languageCode).getProperty(key) ?: table("en").getProperty(key)

    /**
     * Without assets, an empty uncached table is returned, so a later init still loads the files.
     * All files of one folder load into one table, and the lock on find serializes access to the
     * cache.
     */
    private fun table(languageCode: String): Properties {
        val assets = assets ?: return Properties()
        return tables.getOrPut(languageCode) {
            val properties = Properties()
            val folder = "translations/$languageCode"
            for (file in assets.list(folder).orEmpty()) {
                assets.open("$folder/$file").reader(Charsets.UTF_8).use { properties.load(it) }
            }
            properties
        }
    }
}
