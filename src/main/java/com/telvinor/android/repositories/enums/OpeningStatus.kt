package com.telvinor.android.repositories.enums

/**
 * Opening state of a restaurant; [status] is the legacy code (0 closed, 1 open, 2 pre-order).
 */
enum class OpeningStatus(val status: Int) {
    CLOSED(0),
    OPEN(1),
    PREORDER(2)
}
