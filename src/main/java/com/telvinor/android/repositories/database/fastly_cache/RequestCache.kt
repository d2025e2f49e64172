package com.telvinor.android.repositories.database.fastly_cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult

/**
 * A cached CDN reply: its URL, the Last-Modified date it came with, and the parsed result.
 */
@Entity(tableName = "request_cache")
class RequestCache(
    @PrimaryKey val url: String,
    val lastModifiedDate: String,
    val requestResult: RequestResult
)
