/*
 * Job service that the widget provider schedules on API 21 and above. It reads the job's "action"
 * extra and either rebuilds every widget's views after a locale or configuration change, or sends
 * insert, update or delete to JobHandler with all current widget ids. All work runs synchronously
 * inside onStartJob, so the job is reported finished before the method returns.
 */
package com.telvinor.android.widget;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReceiverJobService extends JobService {

    /**
     * Set by onStopJob; once true, later starts on this instance skip all work.
     */
    private boolean jobCancelled = false;
    /**
     * Stays true only when the work was skipped, so jobFinished then asks for a reschedule and
     * onStartJob returns true.
     */
    private boolean isWorking = false;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        isWorking = true;
        String action = jobParameters.getExtras().getString("action");

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this.getBaseContext());
        int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(this.getBaseContext(), RestaurantWidgetProvider.class));
        // A null action or an earlier cancel skips the work and leaves isWorking true.
        if (!jobCancelled && action != null) {
            if (action.equals(Intent.ACTION_LOCALE_CHANGED) || action.equals(Intent.ACTION_CONFIGURATION_CHANGED)){
                for (int appWidgetId : appWidgetIds) {
                    mAppWidgetManager.updateAppWidget(appWidgetId, RestaurantWidgetProvider.buildLayout(this.getBaseContext(), appWidgetId));
                }
            }else {
                JobHandler jobHandler = new JobHandler();
                // Actions are package-prefixed, e.g. "<package>.widget.INSERT", matching the
                // strings the widget provider builds.
                if (action.equals(getPackageName() + RestaurantWidgetProvider.INSERT_ACTION))
                    jobHandler.handleInsert(this.getBaseContext(), jobParameters, appWidgetIds);
                else if (action.equals(getPackageName() + RestaurantWidgetProvider.UPDATE_ACTION))
                    jobHandler.handleUpdate(this.getBaseContext(), jobParameters, appWidgetIds);
                else if (action.equals(getPackageName() + RestaurantWidgetProvider.DELETE_ACTION))
                    jobHandler.handleDelete(this.getBaseContext(), jobParameters, appWidgetIds);
            }

            isWorking = false;
        }

        // The work is already done here, so passing false reports success without a retry.
        jobFinished(jobParameters, isWorking);
        return isWorking;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        jobCancelled = true;
        // Asks for a reschedule only if onStartJob had not finished its work.
        jobFinished(jobParameters, isWorking);

        return isWorking;
    }

}
