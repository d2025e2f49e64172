/*
 * Applies a chosen feature URL as the XML request helper's stage URL, records it on the
 * configuration and tells the listener. Unless silent, it then restarts the app on the restaurant
 * list. The helper is cast to XMLRequestHelper, so a helper of another type throws. With silent
 * set or no activity, the method stops after the listener. Otherwise it starts a new, cleared task
 * and finishes the current activity with a slide animation.
 */
package com.telvinor.android.activity.sidebar

import androidx.fragment.app.FragmentActivity
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.data.Dataset
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.requests.XMLRequestHelper
import android.content.Intent

/**
 * Points the XML web service at a picked stage URL and, unless silent, restarts the app on the
 * restaurant list.
 */
object CheckDebugUrl {
    fun selectDebugMode(featureUrl: FeatureUrlsResult.FeatureUrl, activity: FragmentActivity?, dataset: Dataset,
                        listener: DebugModeListener, silent: Boolean) {
        (dataset.requestHelper as XMLRequestHelper).setCurrentStageURL(featureUrl.url)
        // Skipped when the dataset has no configuration. The request helper has already been
        // updated either way.
        dataset.takeawayConfiguration?.currentDebugUrl = featureUrl.url
        listener.onDebugUrlSelected(featureUrl.url)
        if (silent || activity == null) return
        // NEW_TASK together with CLEAR_TASK clears every activity in the task, so the restaurant
        // list starts fresh after the URL change.
        activity.startActivity(Intent(activity, RestaurantListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // overridePendingTransition applies to the transition just started, so it must follow
        // startActivity.
        activity.overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right)
        activity.finish()
    }
}
