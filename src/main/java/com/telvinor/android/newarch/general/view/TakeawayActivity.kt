package com.telvinor.android.newarch.general.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.telvinor.android.R

/**
 * Base of the new-architecture screens. A layout that holds the legacy sidebar puts it at R.id.sidebar.
 */
abstract class TakeawayActivity : FragmentActivity() {
    abstract fun initUI()

    fun getLegacySidebar(): Fragment? = supportFragmentManager.findFragmentById(R.id.sidebar)
}
