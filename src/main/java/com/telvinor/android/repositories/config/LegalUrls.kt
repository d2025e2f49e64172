package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Root

/**
 * The reply of "geturls": the country's legal pages.
 */
@Root(name = "lu", strict = false)
class LegalUrls : RequestResult()
