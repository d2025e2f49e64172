package com.telvinor.android.activity.content.inbox.model

import java.util.Calendar

/**
 * A message the app stores in its own inbox database (welcome text, order pushes).
 */
class TakeawayMessage(
        var id: Long,
        date: Calendar,
        private var isRead: Boolean,
        body: String,
        title: String?,
        val bannerText: String,
        val isDeleted: Boolean
) : InboxMessage {
    val receivedTime: Calendar = date
    val messageText: String = body
    val titleText: String? = title
    val imageUrl: String? = null
    val isAccengage = false

    override fun isRead() = isRead

    fun setRead(read: Boolean) {
        isRead = read
    }
}
