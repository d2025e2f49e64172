/*
 * Mutable RxJava schedulers that a view model runs its work and I/O on.
 */
package com.telvinor.android.core

import rx.Scheduler

interface IRxViewModel {
    var scheduler: Scheduler
    var ioScheduler: Scheduler
}
