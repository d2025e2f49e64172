/*
 * Names the two empty states a menu screen can show.
 */
package com.telvinor.android.core.menu

enum class MenuEmptyState {
    NONE,
    NO_SEARCH_RESULTS
}
