/*
 * Hands each collection view bound to this service a new StackRemoteViewsFactory, built from the
 * application context and the binding intent.
 */
package com.telvinor.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Gives the favourites widget's list its rows.
 */
public class RestaurantWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(getApplicationContext(), intent);
    }
}
