package com.telvinor.android.newarch.general.tools

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces from the assets, each loaded once; an asset that is missing gives the default typeface.
 */
object FontCache {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun getTypeface(assetName: String, context: Context): Typeface = cache.getOrPut(assetName) {
        try {
            Typeface.createFromAsset(context.assets, assetName)
        } catch (e: RuntimeException) {
            Typeface.DEFAULT
        }
    }
}
