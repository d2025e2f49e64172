/*
 * Fans each log message or throwable out to every subscribed ITakeawayLog; with no subscribers,
 * log calls do nothing.
 */
package com.telvinor.android.common.logs

import java.util.concurrent.ConcurrentLinkedQueue

object TakeawayLog {

    /**
     * Concurrent queue lets logging iterate while other threads subscribe or unsubscribe.
     */
    private val loggers = ConcurrentLinkedQueue<ITakeawayLog>()

    @JvmStatic
    fun log(message: String) {
        sendLogMessage(message)
    }

    @JvmStatic
    fun log(t: Throwable) {
        sendExceptions(t)
    }

    @JvmStatic
    fun subscribe(logTool: ITakeawayLog) {
        // A logger already in the queue is not added again.
        if (!loggers.contains(logTool))
            loggers.add(logTool)
    }

    @JvmStatic
    fun unsubscribe(logTool: ITakeawayLog) {
        loggers.remove(logTool)
    }

    private fun sendLogMessage(msg: String = "") {
        loggers.forEach { it.onMessagePublished(msg) }
    }

    private fun sendExceptions(throwable: Throwable) {
        loggers.forEach { it.onExceptionPublished(throwable) }
    }
}
