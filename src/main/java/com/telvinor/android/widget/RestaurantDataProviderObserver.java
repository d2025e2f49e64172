/*
 * Content observer that reacts to change notices from the favorites provider. On each notice it
 * tells the app widget manager that the favourites list of every widget of the given component
 * must reload its data. Callbacks run on the handler passed in; the widget provider passes its
 * worker-thread queue.
 */
package com.telvinor.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.os.Handler;

import com.telvinor.android.R;

public class RestaurantDataProviderObserver  extends ContentObserver{

        private AppWidgetManager mAppWidgetManager;
        private ComponentName mComponentName;

        RestaurantDataProviderObserver(AppWidgetManager appWidgetManager, ComponentName componentName, Handler handler) {
            super(handler);
            mAppWidgetManager = appWidgetManager;
            mComponentName = componentName;
        }

        /**
         * Widget ids are looked up on each change, so widgets added after registration are
         * included; selfChange is not used.
         */
        @Override
        public void onChange(boolean selfChange) {
            // The data has changed, so notify the widget that the collection view needs to be updated.
            mAppWidgetManager.notifyAppWidgetViewDataChanged(
                    mAppWidgetManager.getAppWidgetIds(mComponentName), R.id.favouritesList);
        }
    }
