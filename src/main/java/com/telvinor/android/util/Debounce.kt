/*
 * Returns a MediatorLiveData that emits this LiveData's latest value only after it has stayed
 * unchanged for duration milliseconds, and each change restarts the main-thread timer.
 */
package com.telvinor.android.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T> LiveData<T>.debounce(duration: Long = 1000L): MediatorLiveData<T> {
    val mld = MediatorLiveData<T>()
    val handler = Handler(Looper.getMainLooper())
    val runnable = Runnable { mld.value = this@debounce.value }
    
    mld.addSource(this) {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, duration)
    }
    
    return mld
}
