/*
 * Model of an autocomplete reply; predictions stays null when absent.
 */
package com.telvinor.android.repositories.googleplaces.model

class AutocompleteResult {
    var predictions: List<AutocompleteSuggestion>? = null
}
