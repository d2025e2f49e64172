/*
 * Adapts an autocomplete suggestion into an INominatim. The constructor copies query, reference
 * and description, cuts the description at its last comma and records the first matched span.
 * Title then shows the shortened description, falling back to the query. Address fields and
 * coordinates stay null.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.googleplaces.model.AutocompleteSuggestion

class AutocompleteNominatim(prediction: AutocompleteSuggestion) : INominatim {
    override var query: String? = null
    override var postcode: String? = null
    override var city: String? = null
    override val houseNumber: String? = null
    override val type: INominatim.Type = INominatim.Type.GOOGLE_PLACES
    override val longitude: Double? = null
    override val latitude: Double? = null
    override var street: String? = null
    override val isoCode: String? = null
    var reference: String? = null
    var matchedStart = 0
    var matchedEnd = 0
    var description: String? = null

    init {
        query = prediction.query
        reference = prediction.reference
        description = prediction.description
        // For example, "Main St 5, Berlin, Germany" becomes "Main St 5, Berlin"; with no comma, or
        // a comma at index 0, the text is kept whole.
        val trimmedDescription = description?.lastIndexOf(",")
        if (trimmedDescription != null && trimmedDescription > 0) {
            description = description?.removeRange(trimmedDescription, (description?.length ?: 0))
        }
        // Both offsets stay 0 unless the shortened description is non-empty and the suggestion has
        // a match; only the first match is used.
        if (description != null && description!!.isNotEmpty()) {
            val matchedSubstrings = prediction.matchedSubstrings.firstOrNull()
            if (matchedSubstrings != null) {
                matchedStart = matchedSubstrings.offset
                matchedEnd = matchedSubstrings.offset + matchedSubstrings.length
            }
        }
    }

    /**
     * Blank description falls back to query, then to "".
     */
    override val title: String
        get() = description?.takeIf { it.isNotBlank() } ?: query ?: ""
}
