// Stands in for com.google.android.gms.tagmanager.DataLayer (Google Tag Manager v4): the pushed
// events are kept in order in memory; there is no tag service to send them to.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private final List<Map<String, Object>> events = new ArrayList<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> entry = new HashMap<>(update);
        entry.put("event", event);
        events.add(entry);
    }
}
