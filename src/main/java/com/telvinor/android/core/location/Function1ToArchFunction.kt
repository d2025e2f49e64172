/*
 * Adapts a Kotlin one-argument function to the androidx arch Function interface.
 */
package com.telvinor.android.core.location

import androidx.arch.core.util.Function

internal class Function1ToArchFunction(private val function: Function1<Any?, Any?>) : Function<Any?, Any?> {
    override fun apply(observedValue: Any?): Any? = function(observedValue)
}
