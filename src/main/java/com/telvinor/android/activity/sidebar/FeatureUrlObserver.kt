/*
 * Takes a new list of feature URLs and switches the app to the entry at the index fixed at
 * construction. It points the XML request helper and the configuration's debug URL at that entry.
 * It then restarts the restaurant list in a fresh task and finishes the sidebar's activity.
 */
package com.telvinor.android.activity.sidebar

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Observer

import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.requests.XMLRequestHelper

internal class FeatureUrlObserver(
    private val index: Int,
    private val sidebar: RedesignedSidebar
) : Observer<List<FeatureUrlsResult.FeatureUrl?>?> {
    override fun onChanged(featureUrls: List<FeatureUrlsResult.FeatureUrl?>?) {
        if (featureUrls != null) {
            // A null list does nothing. A list that has no element at index, or whose element
            // there is null, throws here.
            val featureUrl = featureUrls[index]!!.url
            // The dataset's request helper must be an XMLRequestHelper, or this cast throws.
            val xmlHelper = sidebar.dataset.requestHelper as XMLRequestHelper
            xmlHelper.setCurrentStageURL(featureUrl)
            // The debug URL is set only when a configuration exists, but the helper above is
            // switched either way.
            sidebar.dataset.takeawayConfiguration?.currentDebugUrl = featureUrl
            Log.e("DEBUG", sidebar.dataset.takeawayConfiguration?.currentDebugUrl)
            val extras = Bundle()
            extras.putBoolean("isURLChange", true)
            val intent = Intent(sidebar.activity, RestaurantListActivity::class.java)
            // NEW_TASK together with CLEAR_TASK drops the current task's activities, so the list
            // starts on an empty stack with the isURLChange flag set.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtras(extras)
            val activity = sidebar.activity
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right)
            activity?.finish()
        }
    }
}
