package com.telvinor.android.core

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The dispatchers the view models run on; tests may pass others.
 */
open class CoroutineContextProvider {
    open val main: CoroutineContext = Dispatchers.Main
    open val IO: CoroutineContext = Dispatchers.IO
}
