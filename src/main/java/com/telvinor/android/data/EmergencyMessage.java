/*
 * Wraps a service-layer message and passes each call through to it. The three map getters route
 * through map, which turns a missing translation set into an empty map, so callers never receive
 * null from them.
 */
package com.telvinor.android.data;

import com.telvinor.android.repositories.config.country.LocalizedTranslations;

import java.util.HashMap;
import java.util.Map;

/** The legacy screens' view of a server emergency message: texts keyed by language code. */
public class EmergencyMessage {
    /**
     * Must be non-null, because every accessor dereferences it without a check.
     */
    private final com.telvinor.android.repositories.service.EmergencyMessage message;

    public EmergencyMessage(com.telvinor.android.repositories.service.EmergencyMessage message) {
        this.message = message;
    }

    public boolean isEmergencyExit() { return message.isEmergencyExit(); }
    public String getDownloadLink() { return message.getDownloadLink(); }
    public Map<String, String> getTitles() { return map(message.getTitles()); }
    public Map<String, String> getMessages() { return map(message.getMessages()); }
    public Map<String, String> getButtons() { return map(message.getButtons()); }

    private static Map<String, String> map(LocalizedTranslations translations) {
        // On null a new empty map is built on each call and not kept, so edits to it are lost;
        // otherwise the result is whatever getMap returns.
        return translations == null ? new HashMap<String, String>() : translations.getMap();
    }
}
