package com.telvinor.android.repositories.database.fastly_cache

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult

/**
 * Stores a result as its class name and its JSON, so that a Config comes back as a Config.
 */
class RequestConverter {
    @TypeConverter
    fun fromRequestResult(requestResult: RequestResult): String =
        requestResult.javaClass.name + "\n" + Gson().toJson(requestResult)

    @TypeConverter
    fun toRequestResult(value: String): RequestResult {
        val className = value.substringBefore('\n')
        return Gson().fromJson(value.substringAfter('\n'), Class.forName(className)) as RequestResult
    }
}
