package com.telvinor.android.repositories.location.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * This entity represents a previously used [INominatim] from the user's search history
 * It is used with Room and also acts as a DTO.
 */
@Entity(
    tableName = "location_history",
    indices = [Index(value = ["query"], unique = true)]
)
/**
 * A second row with the same query breaks the unique index. An id of 0 lets Room generate one on
 * insert.
 */
data class LocationHistoryNominatim(
    /**
     * The nominatim-query. Must be unique (and indexed)
     */
    @ColumnInfo(name = "query")
    override val query: String,
    /**
     * A ISO-code for a country (e.g. "GB, DE")
     */
    override val isoCode: String
) : INominatim {
    /**
     * Timestamp of this entry.
     */
    var timestamp: Long = 0

    /**
     * Auto-generated primary key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * The query string is shown as the title.
     */
    override val title: String
        get() = query

    /**
     * Not stored, so rows read back always have LOCATION_HISTORY.
     */
    @Ignore
    override var type: INominatim.Type = INominatim.Type.LOCATION_HISTORY

    /**
     * These nullable fields have no Ignore, so Room stores each as a column.
     */
    override var postcode: String? = null

    override var city: String? = null

    override var street: String? = null

    override var houseNumber: String? = null

    override var latitude: Double? = null

    override var longitude: Double? = null
}
