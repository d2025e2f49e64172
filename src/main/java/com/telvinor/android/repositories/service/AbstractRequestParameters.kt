package com.telvinor.android.repositories.service

/**
 * Parameters of a conditional request: [lastModifiedDate] goes out as if-modified-since when set.
 */
abstract class AbstractRequestParameters : IRequestParameters {
    var lastModifiedDate: String? = null
}
