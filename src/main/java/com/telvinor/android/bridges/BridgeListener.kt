/*
 * Outcome callback with success and fail, carrying no result data.
 */
package com.telvinor.android.bridges

interface BridgeListener {
    fun success()
    fun fail()
}
