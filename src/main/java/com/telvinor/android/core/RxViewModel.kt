/*
 * Base ViewModel that turns RxJava request streams into suspend calls and keeps Rx subscriptions
 * and coroutines tied to its lifetime. Construction launches a config load in its own coroutine
 * scope, which runs on the IO dispatcher under a private Job. Every Observable goes through
 * createSubscription, which logs errors, applies the two schedulers and records the subscription.
 * getFromRepository and getFromDataSource build on that to suspend until a stream completes.
 * onCleared unsubscribes everything and cancels the Job, while the companion holds state shared by
 * every instance.
 */
package com.telvinor.android.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.model.LatLng
import com.telvinor.android.core.common.GlobalLiveData
import com.telvinor.android.data.UserInfo
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.config.ConfigParameters
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.requests.RequestErrorParser

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import rx.Observable
import rx.Observer
import rx.Scheduler
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

abstract class RxViewModel(
    val configRepository: ConfigRepository,
    private val dispatchers: CoroutineContextProvider
) : ViewModel(), IRxViewModel, CoroutineScope {

    /**
     * createSubscription reads this field each time it runs, so a new value affects only
     * subscriptions made afterwards; observers get their callbacks here, while upstream work runs
     * on ioScheduler.
     */
    override var scheduler: Scheduler = Schedulers.computation()
        set(value) {
            field = value
        }

    override var ioScheduler: Scheduler = Schedulers.io()

    /**
     * The context is rebuilt on each access, and every coroutine launched here is a child of job,
     * so cancelling job in onCleared stops them all.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatchers.IO + job
    /**
     * This is declared before the init block, so job already exists when loadConfig calls launch
     * during construction.
     */
    private val job = Job()

    var config: Config? = null

    init {
        loadConfig()
    }

    /**
     * config stays null until the repository answers, and it stays null if the response has no
     * success body, so readers must handle null.
     */
    internal fun loadConfig() = launch {
        val params = ConfigParameters()
        val result = configRepository.get(params)
        this@RxViewModel.config = result.successBody
    }

    /**
     * These values live for the whole process and are shared by all subclasses, and onCleared does
     * not reset them.
     */
    companion object CommonData {
        @JvmStatic
        internal val currentNominatimLiveData: GlobalLiveData<INominatim> = GlobalLiveData("nominatim")
        var currentUser: UserInfo? = null
        var lastKnownLocation: LatLng? = null
    }

    private var subscriptions: CompositeSubscription = CompositeSubscription()

    /**
     * doOnError logs the error before the observer sees it; adding the subscription to the
     * composite is what lets onCleared cancel it.
     */
    fun <T> Observable<T>.createSubscription(observer: Observer<T>): Subscription {
        return this
            .doOnError { TakeawayLog.log(it) }
            .subscribeOn(ioScheduler)
            .observeOn(scheduler)
            .subscribe(observer)
            .also { subscription ->
                subscriptions.add(subscription)
            }
    }

    // Suspends until the request completes: the last response with a body is returned,
    // otherwise the last error is thrown.
    protected suspend fun <ParamsType : IRequestParameters?, ResultType> getFromRepository(
        repository: IRepositoryRequest<in ParamsType, ResultType>,
        args: ParamsType
    ): RequestResponse<ResultType> = suspendCoroutine { continuation ->
        repository.get(args).createSubscription(object: Observer<RequestResponse<ResultType>> {
            var result: RequestResponse<ResultType>? = null
            var error: Throwable? = null

            // An error is kept even when a later response carries a body. For example, responses
            // [error e1] then [body b] resume with b, because onCompleted checks result first.
            override fun onNext(response: RequestResponse<ResultType>) {
                response.requestError?.let {
                    error = it
                }

                if (response.successBody != null) {
                    result = response
                }
            }

            // Routing through onCompleted resumes the continuation once even on failure. The
            // parsed error replaces any earlier one, but a stored result still wins.
            override fun onError(e: Throwable) {
                error = RequestErrorParser.parse(e)
                onCompleted()
            }

            override fun onCompleted() {
                result?.let {
                    continuation.resume(it)
                    return
                }

                error?.let {
                    // args may be null, in which case the logged text ends with "null".
                    TakeawayLog.log(Throwable(it.message + " " + args?.getParameters()))
                    continuation.resumeWithException(it)
                    return
                }

                // This is reached when the stream ends with no body and no error, for example when
                // it completes without emitting anything.
                continuation.resumeWithException(RequestError(-1))
            }
        })
    }

    /**
     * Works like getFromRepository, but calls dataSource.request, requires non-null args and does
     * not log the error before throwing it.
     */
    suspend fun <ParamsType : IRequestParameters, ResultType>  getFromDataSource(
        dataSource: IDataSource<in ParamsType, ResultType>,
        args: ParamsType
    ): RequestResponse<ResultType> = suspendCoroutine { continuation ->
        dataSource.request(args).createSubscription(object: Observer<RequestResponse<ResultType>> {
            var result: RequestResponse<ResultType>? = null
            var error: Throwable? = null

            override fun onNext(response: RequestResponse<ResultType>) {
                response.requestError?.let {
                    error = it
                }

                if (response.successBody != null) {
                    result = response
                }
            }

            override fun onError(e: Throwable) {
                error = RequestErrorParser.parse(e)
                onCompleted()
            }

            override fun onCompleted() {
                result?.let {
                    continuation.resume(it)
                    return
                }

                error?.let {
                    continuation.resumeWithException(it)
                    return
                }

                continuation.resumeWithException(RequestError(-1))
            }
        })
    }

    @Deprecated(message = "Do not use", replaceWith = ReplaceWith("Use repository.get().createSubscription()"))
    protected fun <ParamsType : IRequestParameters, ResultType> createSubscription(
        repository: IRepositoryRequest<in ParamsType, ResultType>,
        args: ParamsType,
        observer: Observer<RequestResponse<ResultType>>
    ): Subscription =
        repository.get(args).createSubscription(observer)

    /**
     * The JvmName is needed because the Observable.createSubscription extension compiles to the
     * same JVM signature.
     */
    @JvmName("createObservableSubscription")
    protected fun <T> createSubscription(observable: Observable<T>, observer: Observer<T>): Subscription =
        observable.createSubscription(observer)

    /**
     * This tears down both the Rx subscriptions and the coroutine job before the base class
     * clears.
     */
    override fun onCleared() {
        subscriptions.unsubscribe()

        job.cancel()

        super.onCleared()
    }

    /**
     * The cast fails with IllegalStateException unless the runtime object really is a
     * MutableLiveData, so a field typed as LiveData can still be updated internally.
     */
    fun <T> LiveData<T>.mutable(): MutableLiveData<T> =
        this as? MutableLiveData<T> ?: throw IllegalStateException("this LiveData is not mutable")

    /**
     * The JvmName keeps this apart from the extension above, which compiles to the same
     * mutable(LiveData) signature; the same holds for mediatorOf.
     */
    @JvmName("mutableOf")
    fun <T> mutable(liveData: LiveData<T>): MutableLiveData<T> = liveData.mutable()

    fun <T> LiveData<T>.mediator(): MediatorLiveData<T> =
        this as? MediatorLiveData<T> ?: throw IllegalStateException("this LiveData is not a MediatorLiveData")

    @JvmName("mediatorOf")
    fun <T> mediator(liveData: LiveData<T>): MediatorLiveData<T> = liveData.mediator()
}
