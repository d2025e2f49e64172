package com.telvinor.android.common.logs

/**
 * A destination of the app's log, subscribed with [TakeawayLog.subscribe].
 */
interface ITakeawayLog {
    fun onMessagePublished(message: String)
    fun onExceptionPublished(throwable: Throwable)
}
