/*
 * App widget provider for the favourites list. Broadcasts carrying package-prefixed insert,
 * update, delete or click actions are routed to JobHandler. onUpdate schedules ReceiverJobService
 * on API 21 and above or starts ReceiverService on older versions, then redraws all given widgets.
 * rebuildLayout makes the data provider reload, refreshes the site URL from shared preferences,
 * records each widget's minimum width and builds its RemoteViews. The layout is wide when the
 * width is over 365. The width and layout maps, the site URL, the worker thread and the observer
 * are static, so they are shared by every provider instance in the process.
 */
package com.telvinor.android.widget;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import com.telvinor.android.R;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;

public class RestaurantWidgetProvider  extends AppWidgetProvider {

    /**
     * Suffixes only; the full action is the package name plus the suffix, e.g.
     * "<package>.widget.CLICK".
     */
    public static String CLICK_ACTION = ".widget.CLICK";
    public static String INSERT_ACTION = ".widget.INSERT";
    public static String UPDATE_ACTION = ".widget.UPDATE";
    public static String DELETE_ACTION = ".widget.DELETE";

    /**
     * Set in onReceive before the base class dispatches, so an onUpdate triggered by that
     * broadcast passes this action to the scheduled job.
     */
    private String action;

    /**
     * Widget id to the OPTION_APPWIDGET_MIN_WIDTH value last recorded for it, in dp; buildLayout
     * picks the layout from it.
     */
    private static SparseIntArray widgetWidths  = new SparseIntArray();
    /**
     * Widget id to the layout resource that buildLayout last chose.
     */
    private static SparseIntArray widgetTypes  = new SparseIntArray();
    private JobHandler jobHandler;

    /**
     * Written by rebuildLayout from preferences and by onReceive from an update's extra;
     * buildLayout reads it for the site name.
     */
    private static String siteUrl = "";
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;
    private static RestaurantDataProviderObserver sDataObserver;

    /**
     * The worker thread is started on the first instance; its Handler becomes the queue on which
     * observer callbacks run.
     */
    public RestaurantWidgetProvider() {
        // Start the worker thread
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("RestaurantWidgetProvider-worker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
        jobHandler = new JobHandler();
    }

    /**
     * Returns the last recorded width, or 0 for an unknown id.
     */
    public static int getWidgetWidth(int widget_id){
        int result = 0 ;
        Integer reference = widgetWidths.get(widget_id);
        result = reference == null ? 0 : reference;
        return result;
    }

    /**
     * Gives 0 for an id that buildLayout has not handled yet.
     */
    public static Integer getWidgetLayout(int widget_id){
        return widgetTypes.get(widget_id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        action = intent.getAction();

        // The base class turns the standard widget broadcasts into calls to onUpdate, onEnabled,
        // onDisabled and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        // Every widget of this provider is rebuilt, not only the ids named in the intent.
        int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, RestaurantWidgetProvider.class));

        jobHandler = new JobHandler();
        // For UPDATE, the returned URL is stored after handleUpdate has already redrawn, so it
        // shows from the next build on.
        if(action.equals(context.getPackageName() + DELETE_ACTION))
            jobHandler.handleDelete(context,intent,appWidgetIds);
        else if(action.equals(context.getPackageName() + INSERT_ACTION))
            jobHandler.handleInsert(context,intent,appWidgetIds);
        else if(action.equals(context.getPackageName() + UPDATE_ACTION))
            siteUrl = jobHandler.handleUpdate(context,intent,appWidgetIds);
        else if(action.equals(context.getPackageName() + CLICK_ACTION))
            jobHandler.handleClick(context,intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // JobScheduler exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("action", action);
            ComponentName serviceName = new ComponentName(context, ReceiverJobService.class);
            // Fixed job id 17, so scheduling again replaces a pending job with the same id; the
            // job runs no sooner than one second later.
            JobInfo.Builder build = new JobInfo.Builder(17, serviceName).setExtras(extras)
                    .setMinimumLatency(1000);
            JobInfo job = build.build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(job);
        }else{
            Intent serviceIntent = new Intent(context, ReceiverService.class);
            context.startService(serviceIntent);
        }

        // Widgets are redrawn right away, whether or not the job or service has run yet.
        rebuildLayout(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        final ContentResolver r = context.getContentResolver();
        // The static observer is registered at most once per process and also watches descendant
        // URIs.
        if (sDataObserver == null) {
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, RestaurantWidgetProvider.class);
            // sWorkerQueue was created in the constructor, which has run before onEnabled on this
            // instance.
            sDataObserver = new RestaurantDataProviderObserver(mgr, cn, sWorkerQueue);
            r.registerContentObserver(RestaurantDataProvider.getUri(context), true, sDataObserver);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed: stops the older-version service and releases the
        // observer so a later onEnabled can register it again.
        Intent serviceIntent = new Intent(context, ReceiverService.class);
        context.stopService(serviceIntent);
        if (sDataObserver != null) {
            context.getContentResolver().unregisterContentObserver(sDataObserver);
            sDataObserver = null;
        }
    }

    public static boolean isTablet(Context context) {
        // The screen size bits are masked out and compared with two size values; either match
        // counts as a tablet.
        boolean xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xLarge || large);
    }

    public static RemoteViews buildLayout(Context context, int appWidgetId) {

        // Specify the service to provide data for the collection widget.  Note that we need to
        // embed the appWidgetId via the data otherwise it will be ignored.
        final Intent intent = new Intent(context, RestaurantWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so putting the widget id into the data URI is what
        // makes each widget's intent distinct.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        int widgetWidth =0;
        Integer widgetWidthReference = widgetWidths.get(appWidgetId);
        widgetWidth = widgetWidthReference == null ? 0 : widgetWidthReference;
        RemoteViews rv;
        // Example: width 400 gives widget_wide; 300, 0 or -1 give widget.
        if(widgetWidth == -1){
            widgetTypes.put(appWidgetId, R.layout.widget);
            rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        }else if(widgetWidth > 365) {
            widgetTypes.put(appWidgetId, R.layout.widget_wide);
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_wide);
        }else{
            widgetTypes.put(appWidgetId, R.layout.widget);
            rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        }

        rv.setRemoteAdapter(R.id.favouritesList, intent);
        rv.setTextViewText(R.id.emptyView,context.getString(R.string.widget_no_favourites));

        // Set the text
        rv.setTextViewText(R.id.favoriteText, context.getString(R.string.widget_favourites));

        // Example: "example.com" shows bold "example" followed by ".com"; only the first two parts
        // are used, and text without a dot leaves the site name as it was.
        String [] domain = siteUrl.split("\\.");
        if(domain.length > 1) {
            rv.setTextViewText(R.id.siteName, Html.fromHtml("<b>" + domain[0] +"</b>."+ domain[1]));
        }


        // The intent broadcast when the user clicks on a widget item

        final Intent onClickIntent = new Intent(context, RestaurantWidgetProvider.class);
        onClickIntent.setAction(context.getPackageName() + CLICK_ACTION);
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set the data so that this extra is always unique per app widget id
        onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // Clicks on list items use this template and come back to onReceive as CLICK_ACTION; the
        // per-widget data URI keeps each widget's PendingIntent separate even with request code 0.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.favouritesList,onClickPendingIntent);


        Intent mainActivityIntent = new Intent(context, RestaurantListActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, 0,  mainActivityIntent,0);
        // Tapping the site name opens the list screen.
        rv.setOnClickPendingIntent(R.id.site_name, mainActivityPendingIntent);
        rv.setImageViewResource(R.id.logoImage, R.drawable.ta_logo);

        return rv;
    }

	/**
	 * Refreshes the data, then redraws every given widget. The update with null selection makes
	 * the provider reload its file while keeping its country code.
	 */
	public static void rebuildLayout(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Uri uri = ContentUris.withAppendedId(RestaurantDataProvider.getUri(context), 0);
        context.getContentResolver().update(uri, null, null, null);
        // Reads the stored country URL, falling back to the full_name string, before any layout is
        // built from it.
        siteUrl = SharedPreferenceProvider.getData("countryUrl", context.getString(R.string.full_name));


        for (int i = 0; i < appWidgetIds.length; i++) {
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
            // The width is recorded before buildLayout runs, because it chooses the layout from
            // this value.
            widgetWidths.put(appWidgetIds[i],widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));

            RemoteViews rv = buildLayout(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }

        // After all the views are set, each list is told to fetch its items again from the
        // reloaded provider.
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.favouritesList);
        }

	}

    /**
     * On a resize, only this widget is redrawn, with its new minimum width, which can switch it
     * between the narrow and wide layouts.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,AppWidgetManager appWidgetManager,int widgetId, Bundle newOptions){
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        widgetWidths.put(widgetId, newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        RemoteViews rv = buildLayout(context, widgetId);
        appWidgetManager.updateAppWidget(widgetId, rv);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.favouritesList);
    }

}
