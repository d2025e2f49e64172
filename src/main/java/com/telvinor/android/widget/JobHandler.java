/*
 * Handles widget actions that arrive either as a scheduled job's JobParameters or as a broadcast
 * Intent. Insert, update and delete read the same extras from whichever source they get, send one
 * call to the widget content provider at its URI with id 0 appended, and then call
 * RestaurantWidgetProvider.rebuildLayout so the given widgets redraw from the changed data.
 * handleClick does not touch the provider. It opens the restaurant list screen, passing on the
 * clicked item's extras. If the object is neither type, the handlers run with empty or null
 * values.
 */
package com.telvinor.android.widget;

import android.app.job.JobParameters;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.telvinor.android.activity.RestaurantListActivity;

public class JobHandler {

    public void handleInsert (Context context,Object object,int[] appWidgetIds){
        ContentValues cv = new ContentValues();
        // JobParameters exists only from API 21, so that type is only checked on newer devices;
        // older ones always take the Intent branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && object instanceof JobParameters) {
            JobParameters jobParam = (JobParameters)object;
            // The favorite extra is the Base64 text that
            // RestaurantDataProvider.deserializeFavorite decodes; if it is missing or unreadable,
            // the provider removes this id instead of storing it.
            cv.put("id", jobParam.getExtras().getString("id"));
            cv.put("favorite", jobParam.getExtras().getString("favoriteString"));
        }else if(object instanceof Intent){
            Intent intent = (Intent)object;
            cv.put("id", intent.getStringExtra("id"));
            cv.put("favorite", intent.getStringExtra("favoriteString"));
        }

        Uri uri = ContentUris.withAppendedId(RestaurantDataProvider.getUri(context), 0);
        context.getContentResolver().insert(uri, cv);

        // The rebuild runs after the insert so the redrawn widgets already see the new entry.
        RestaurantWidgetProvider.rebuildLayout(context,AppWidgetManager.getInstance(context),appWidgetIds);
    }

    public String handleUpdate (Context context,Object object,int[] appWidgetIds){
        // If neither branch runs, the empty selection makes the provider keep its current country
        // code and only reload its file, and an empty site URL is returned.
        String selection =   "";
        String siteUrl = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && object instanceof JobParameters) {
            JobParameters jobParam = (JobParameters)object;
            selection = jobParam.getExtras().getString("countrykey");
            siteUrl = jobParam.getExtras().getString("countryUrl");
        } else if(object instanceof Intent){
            Intent intent = (Intent)object;
            selection = intent.getStringExtra("countrykey");
            siteUrl = intent.getStringExtra("countryUrl");
        }

        Uri uri = ContentUris.withAppendedId(RestaurantDataProvider.getUri(context), 0);
        // The country key travels in the selection argument, which the provider's update treats as
        // the new country code; the ContentValues are null.
        context.getContentResolver().update(uri, null, selection, null);

        RestaurantWidgetProvider.rebuildLayout(context, AppWidgetManager.getInstance(context), appWidgetIds);
        // The caller stores this value; rebuildLayout above has already drawn the widgets using
        // the preference value, so the returned URL only affects later redraws.
        return siteUrl;
    }

    public void handleDelete(Context context,Object object,int[] appWidgetIds){
        // The provider's delete reads index 0 as the favorite id; the placeholder element stays
        // null when neither source matches.
        String[] selection = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && object instanceof JobParameters) {
            JobParameters jobParam = (JobParameters)object;
            selection = new String[]{jobParam.getExtras().getString("id")};

        } else if(object instanceof Intent){
            Intent intent = (Intent)object;
            selection = new String[]{intent.getStringExtra("id")};
        }

        Uri uri = ContentUris.withAppendedId(RestaurantDataProvider.getUri(context), 0);
        context.getContentResolver().delete(uri, null, selection);

        RestaurantWidgetProvider.rebuildLayout(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    /**
     * Toasts the restaurant name and opens the list screen with the same six extras the clicked
     * widget item carried.
     */
    public void handleClick(Context context,Intent intent){
        String favoriteId = intent.getStringExtra("favoriteId");
        String restName = intent.getStringExtra("restname");
        String restId = intent.getStringExtra("restid");
        String restPc = intent.getStringExtra("restpc");
        String restCity = intent.getStringExtra("restcity");
        String districtId = intent.getStringExtra("districtid");

        Toast.makeText(context, restName, Toast.LENGTH_SHORT).show();
        Intent i = new Intent(context, RestaurantListActivity.class);
        i.putExtra("favoriteId", favoriteId);
        i.putExtra("restpc", restPc);
        i.putExtra("restname", restName);
        i.putExtra("restid", restId);
        i.putExtra("restcity", restCity);
        i.putExtra("districtid", districtId);

        // NEW_TASK is needed because the context here is a receiver's, not an activity's;
        // CLEAR_TOP brings an existing list screen forward and closes the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(i);
    }
}
