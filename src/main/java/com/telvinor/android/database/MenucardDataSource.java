/*
 * Caches menu cards in a local SQLite table with one row per cache key, holding the restaurant id,
 * the postcode and the Menu as a Java-serialized blob. open must run before getMenucard or
 * insertMenucard, because both use the database field it sets. insertMenucard serializes a menu
 * and overwrites any row with the same key. getMenucard deserializes the blob and copies its parts
 * into a Menu the caller already holds. Exceptions in either method are logged and not rethrown.
 */
package com.telvinor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Menu;
import com.telvinor.android.data.RestaurantDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Local cache of menu cards, keyed by the restaurant's cache key; the menu is stored serialized.
 */
public class MenucardDataSource extends SQLiteOpenHelper {
    private static final String TABLE = "menucard";
    private SQLiteDatabase database;

    public MenucardDataSource(Context context) {
        // Database file menucard.db at schema version 1; a different version number triggers
        // onUpgrade.
        super(context, "menucard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (cachekey TEXT PRIMARY KEY, restaurantid TEXT, postcode TEXT, menu BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every cached menu and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Fills target in place from the cached menu; leaves it unchanged when none is stored.
     */
    public void getMenucard(String cacheKey, Menu target) {
        try (Cursor cursor = database.query(TABLE, new String[]{"menu"}, "cachekey = ?", new String[]{cacheKey}, null, null, null)) {
            if (cursor.moveToFirst()) {
                // A blob that does not deserialize to a Menu throws, is logged below, and leaves
                // target unchanged.
                Menu menu = (Menu) new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject();
                target.setCategories(menu.getCategories());
                target.setAllDiscounts(menu.getAllDiscounts());
                // Discounts are cleared and refilled, not replaced, so target keeps its own list
                // instance.
                target.getDiscounts().clear();
                target.getDiscounts().addAll(menu.getDiscounts());
                target.setPopularDishes(menu.getPopularDishes());
                target.setPlasticBag(menu.getPlasticBag());
            }
        } catch (Exception e) {
            TakeawayLog.log(e);
        }
    }

    public void insertMenucard(RestaurantDetails restaurant, Menu menu, String postcode) {
        // The cache key is the primary key, so a restaurant without one is not stored.
        if (restaurant.getCacheKey() == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(menu);
            // Closing the stream flushes it, so toByteArray below returns the whole serialized
            // menu.
            out.close();
            ContentValues values = new ContentValues();
            values.put("cachekey", restaurant.getCacheKey());
            values.put("restaurantid", restaurant.getId());
            values.put("postcode", postcode);
            values.put("menu", bytes.toByteArray());
            // With CONFLICT_REPLACE, an existing row with the same cachekey is removed and the new
            // row inserted.
            database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            TakeawayLog.log(e);
        }
    }
}
