package com.telvinor.android.repositories.googleplaces.model

import com.google.gson.annotations.SerializedName

/**
 * One Places autocomplete prediction. matchedSubstrings stays empty when Google sends none.
 */
class AutocompleteSuggestion {
    var query: String? = null
    var reference: String? = null
    var description: String? = null

    @SerializedName("matched_substrings")
    var matchedSubstrings: List<MatchedSubstring> = emptyList()

    class MatchedSubstring {
        var offset = 0
        var length = 0
    }
}
