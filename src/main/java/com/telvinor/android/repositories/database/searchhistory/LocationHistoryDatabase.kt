/*
 * Provides one process-wide Room database of location search history, stored under name and
 * created on the first getInstance call; callers reach the table through locationHistoryDao.
 */
package com.telvinor.android.repositories.database.searchhistory

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim

@Database(entities = [LocationHistoryNominatim::class], version = 2)
abstract class LocationHistoryDatabase : RoomDatabase() {
    abstract fun locationHistoryDao(): LocationHistoryDao

    companion object {

        @JvmStatic
        val name: String = "locationhistory.db"

        @JvmStatic
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                println("YO MIGRATION")
            }
        }

        @Volatile
        private var INSTANCE: LocationHistoryDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): LocationHistoryDatabase {
            if (INSTANCE == null) {
                synchronized(LocationHistoryDatabase::class) {
                    // Room uses the registered 1-to-2 migration for that step; the destructive
                    // fallback applies only where no migration path exists, and it drops all
                    // history.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context.applicationContext, LocationHistoryDatabase::class.java, name)
                            .addMigrations(MIGRATION_1_2)
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }
            return INSTANCE!!
        }

        /**
         * Clears the reference only; the next getInstance builds a fresh instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
