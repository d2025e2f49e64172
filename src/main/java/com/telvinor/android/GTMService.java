/*
 * Wraps the Tag Manager data layer behind one lazily created, process-wide instance. Callers get
 * it through getInstance and push events with a name and a value map.
 */
package com.telvinor.android;

import android.content.Context;

import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

/** Sends events to the Google Tag Manager data layer. */
public class GTMService {

    private static GTMService instance;
    private final TagManager tagManager;

    private GTMService(Context context) {
        tagManager = TagManager.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized GTMService getInstance(Context context) {
        if (instance == null) {
            instance = new GTMService(context);
        }
        return instance;
    }

    public void pushEvent(String event, Map<String, Object> values) {
        tagManager.getDataLayer().pushEvent(event, values);
    }
}
