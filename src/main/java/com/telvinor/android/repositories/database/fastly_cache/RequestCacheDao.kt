package com.telvinor.android.repositories.database.fastly_cache

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RequestCacheDao {
    @Query("SELECT * FROM request_cache WHERE url = :url")
    fun query(url: String): RequestCache?

    /**
     * A newer reply for the same URL replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(requestCache: RequestCache)

    @Delete
    fun delete(requestCache: RequestCache?)
}
