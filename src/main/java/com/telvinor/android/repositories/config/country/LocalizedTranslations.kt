package com.telvinor.android.repositories.config.country

/**
 * Holds one optional translation per supported language code, with map giving the same values
 * keyed by that code.
 */
class LocalizedTranslations {
    var de: String? = null
    var nl: String? = null
    var en: String? = null
    var fr: String? = null
    var pl: String? = null
    var vi: String? = null
    var sv: String? = null
    var da: String? = null
    var pt: String? = null
    var lu: String? = null
    var bg: String? = null
    var ro: String? = null

    /**
     * Built on first read from the non-null fields only. After that it follows setValue, but not
     * direct assignments to the fields.
     */
    var map: HashMap<String, String?>? = null
        get() {
            if (field == null) {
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
     * A null language is ignored. An unknown code changes no field.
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
            // Reading map here builds it if needed, so even a code with no field, such as "it",
            // gets an entry. A null value is stored as a null entry and does not remove the key.
            map?.put(language, value)
        }
    }
}
