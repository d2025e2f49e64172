/*
 * Holds one optional translated string per language code, filled by Simple XML from optional child
 * elements, and offers a lookup map keyed by those codes. The map is built lazily from whichever
 * fields are set on its first read, so later direct assignments to the fields do not reach it;
 * setValue writes both the field and the map to keep them in step.
 */
package com.telvinor.android.repositories.config.country

import org.simpleframework.xml.Element

class LocalizedTranslations {
    /**
     * With required = false a document may omit any language, and a missing element leaves its
     * field null.
     */
    @field:Element(required = false)
    var de: String? = null
    @field:Element(required = false)
    var nl: String? = null
    @field:Element(required = false)
    var en: String? = null
    @field:Element(required = false)
    var fr: String? = null
    @field:Element(required = false)
    var pl: String? = null
    @field:Element(required = false)
    var vi: String? = null
    @field:Element(required = false)
    var sv: String? = null
    @field:Element(required = false)
    var da: String? = null
    @field:Element(required = false)
    var pt: String? = null
    @field:Element(required = false)
    var lu: String? = null
    @field:Element(required = false)
    var bg: String? = null
    @field:Element(required = false)
    var ro: String? = null

    /**
     * Assigning null here discards the cached map, so the next read rebuilds it from the current
     * fields.
     */
    var map: HashMap<String, String?>? = null
        get() {
            if (field == null) {
                // Only non-null fields become entries, so a language with no text is absent rather
                // than mapped to null; with only en and nl set, the map holds two keys.
                field = object : HashMap<String, String?>() {
                    init {
                        if (de != null) {
                            put("de", de!!)
                        }
                        if (nl != null) {
                            put("nl", nl!!)
                        }
                        if (en != null) {
                            put("en", en!!)
                        }
                        if (fr != null) {
                            put("fr", fr!!)
                        }
                        if (pl != null) {
                            put("pl", pl!!)
                        }
                        if (vi != null) {
                            put("vi", vi!!)
                        }
                        if (sv != null) {
                            put("sv", sv!!)
                        }
                        if (da != null) {
                            put("da", da!!)
                        }
                        if (pt != null) {
                            put("pt", pt!!)
                        }
                        if (lu != null) {
                            put("lu", lu!!)
                        }
                        if (bg != null) {
                            put("bg", bg!!)
                        }
                        if (ro != null) {
                            put("ro", ro!!)
                        }
                    }
                }
            }
            return field
        }

    /**
     * A null language changes nothing. A code outside the twelve listed leaves every field
     * unchanged but is still added to the map.
     */
    fun setValue(language: String?, value: String?) {
        if (language != null) {
            when (language) {
                "de" -> de = value
                "nl" -> nl = value
                "en" -> en = value
                "fr" -> fr = value
                "pl" -> pl = value
                "vi" -> vi = value
                "sv" -> sv = value
                "da" -> da = value
                "pt" -> pt = value
                "lu" -> lu = value
                "bg" -> bg = value
                "ro" -> ro = value
            }
            // Reading map here builds it if needed, already including the field just assigned;
            // this put also stores a null value, unlike the initial build.
            map?.put(language, value)
        }
    }
}
