/*
 * Started service, used by the widget provider below API 21. For as long as it lives, it holds a
 * broadcast receiver registered at runtime for locale and configuration changes. On either change
 * it rebuilds and pushes the RemoteViews of every widget. The receiver is registered in onCreate
 * and released in onDestroy; binding is not supported, because onBind returns null.
 */
package com.telvinor.android.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

public class ReceiverService  extends Service
{
    /**
     * Null when no receiver is registered; closeIntentListener checks for null so it never
     * unregisters twice.
     */
    private BroadcastReceiver intentListener;

    public ReceiverService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        startIntentListener(this);
    }

    @Override
    public void onDestroy(){
        closeIntentListener(this);
    }

    private void startIntentListener(final Context context){
        intentListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only these two actions, so this check matches every delivered
                // broadcast.
                if(action.equals(Intent.ACTION_LOCALE_CHANGED) || action.equals(Intent.ACTION_CONFIGURATION_CHANGED) ){
                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
                    // All widget ids for the provider are fetched on each change, so widgets added
                    // after the service started are included.
                    int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, RestaurantWidgetProvider.class));
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        RemoteViews views = RestaurantWidgetProvider.buildLayout(context, appWidgetIds[i]);
                        mAppWidgetManager.updateAppWidget(appWidgetIds[i], views);
                    }
                }
            }
        };

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // The receiver is registered on the service's context and so stays active only while the
        // service runs.
        context.registerReceiver(intentListener, iFilter);
    }

    private void closeIntentListener(Context context){

        if(intentListener != null){
            // Unregistering the same receiver a second time would throw IllegalArgumentException;
            // clearing the field prevents that.
            context.unregisterReceiver(intentListener);
            intentListener = null;
        }
    }

}
