package com.telvinor.android.newarch.general.view

import androidx.fragment.app.Fragment

/**
 * Base of the new-architecture fragments; activity holds the hosting screen once onCreate set it.
 */
open class TakeawayFragment : Fragment() {
    @JvmField
    var activity: TakeawayActivity? = null
}
