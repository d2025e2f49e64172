package com.telvinor.android.repositories.cleanup.model.requestresult

/**
 * The reply of the delivery area check (ApiRequestManager.validateDeliveryArea).
 */
class AreasResult : RequestResult()
