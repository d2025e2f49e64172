/*
 * Provides one process-wide Room database holding the request cache table, created on the first
 * getInstance call and reached through requestCacheDao.
 */
package com.telvinor.android.repositories.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.telvinor.android.repositories.database.fastly_cache.RequestCache
import com.telvinor.android.repositories.database.fastly_cache.RequestCacheDao
import com.telvinor.android.repositories.database.fastly_cache.RequestConverter

@Database(entities = [RequestCache::class], version = 1, exportSchema = false)
@TypeConverters(RequestConverter::class)
abstract class TakeawayDatabase : RoomDatabase() {
    abstract fun requestCacheDao(): RequestCacheDao

    companion object {
        @Volatile
        private var INSTANCE: TakeawayDatabase? = null
        /**
         * The volatile read skips the lock once the database exists, and the second check inside
         * the lock stops two threads from each building one. The application context keeps the
         * instance from holding an activity alive.
         */
        fun getInstance(context: Context): TakeawayDatabase {
            if (INSTANCE == null) {
                synchronized(TakeawayDatabase::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context.applicationContext, TakeawayDatabase::class.java, "thuisbezorgd.db")
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }
            return INSTANCE!!
        }

        /**
         * Clears the reference only; the next getInstance builds a new instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
