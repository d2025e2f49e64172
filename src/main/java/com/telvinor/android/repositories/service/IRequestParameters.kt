package com.telvinor.android.repositories.service

/**
 * Arguments of a data source request. [getParameters] describes them for the logs.
 */
interface IRequestParameters {
    fun getParameters(): String = toString()
}
