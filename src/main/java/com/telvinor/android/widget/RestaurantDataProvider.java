/*
 * Content provider that keeps the widget's favorites as an in-memory map from id to Favorite,
 * loaded from a file of serialized objects in app-private storage. query returns the entries for
 * the current country, or for "temp", with each Favorite encoded as Base64 of its Java
 * serialization. insert stores or removes one entry given in that encoding, and delete removes an
 * entry by id. update can switch the country code and then reloads the map from the file. query
 * and every change method are synchronized on the provider, and each change notifies observers of
 * the given URI.
 */
package com.telvinor.android.widget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.telvinor.android.R;
import com.telvinor.android.data.Favorite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestaurantDataProvider extends ContentProvider {


    /**
     * Column names of the cursor that query returns; the map key goes in "_id".
     */
    public static class Columns {
        public static final String FAVORITE = "fav";

        public static final String  ID = "_id";
    }

    /**
     * Replaced as a whole by readFavorites; in-memory inserts and deletes last only until the next
     * reload.
     */
    private HashMap<String,Favorite> favorites_list;
    /**
     * Filled from the defaultCountryCode resource in onCreate; favorites whose country is "temp"
     * are shown whatever its value.
     */
    private String currentCountryCode = "temp";

    /**
     * Builds the authority from the package name plus ".widget.provider", so each app package has
     * its own authority.
     */
    public static final Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".widget.provider");
    }

    @Override
    public boolean onCreate() {

        currentCountryCode = getContext().getString(R.string.defaultCountryCode);
        readFavorites();
        return true;
    }

    @Override
    public synchronized  Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                         String sortOrder) {

        // The cursor is built fresh on each call; projection, selection and sort order are not
        // used, and rows are filtered only by country.
        final MatrixCursor c = new MatrixCursor(new String[] { Columns.ID, Columns.FAVORITE });

        Set entrySet = favorites_list.entrySet();
        Iterator it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry me = (Map.Entry)it.next();
            String key = (String)me.getKey();
            Favorite data = (Favorite)me.getValue();
            // Example: with current code "de", favorites with country "de" or "temp" are returned,
            // while "fr" or a null country are left out.
            if(data.getCountry() != null && (data.getCountry().equals(currentCountryCode) || data.getCountry().equals("temp")) )
                c.addRow(new Object[] {key,serializeFavorite(data)});
        }

        return c;
    }

    /**
     * Returns null if serialization throws IOException. Flag 0 is Base64.DEFAULT, whose output
     * contains line breaks.
     */
    public static String serializeFavorite(Favorite fav){
        String ret = null;
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        BufferedOutputStream Buff = null;
        ObjectOutput out=null;
        try {
            Buff = new BufferedOutputStream(bos);
            out = new ObjectOutputStream(Buff);
            out.writeObject(fav);
            // The flush pushes the buffered bytes into the byte array stream; without it,
            // toByteArray could return an incomplete stream.
            out.flush();
            byte [] yourBytes = bos.toByteArray();
            ret = new String(android.util.Base64.encode(yourBytes,0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reverses serializeFavorite; returns null for null input and when any of the four caught
     * exceptions occurs.
     */
    public static Favorite deserializeFavorite(String data){
        Favorite ret = null;
        if(data == null) return ret;

        ByteArrayInputStream bis = null;
        BufferedInputStream bStream = null;
        ObjectInput in = null;
        try {
            byte[] bytes = android.util.Base64.decode(data, 0);
            bis = new ByteArrayInputStream(bytes);
            bStream = new BufferedInputStream(bis);
            in = new ObjectInputStream(bStream);
            ret = (Favorite)in.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (ClassCastException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // The same fixed type is returned for every URI.
        return "Restaurant";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues cv) {

        // The keys "id" and "favorite" are the ones JobHandler.handleInsert fills.
        final String id = (String)cv.get("id");
        final Favorite fav = deserializeFavorite((String)cv.get("favorite"));
        // A missing or undecodable favorite turns this insert into a removal of the id.
        if(fav != null) {
            favorites_list.put(id,fav);
        }else{
            favorites_list.remove(id);
        }
        // Observers registered on this URI, such as RestaurantDataProviderObserver, are told to
        // refresh.
        getContext().getContentResolver().notifyChange(uri, null);

        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean result = false;
        // Requires a non-empty array; its first element is the favorite id to remove.
        final String id = (String)selectionArgs[0];
        // Matches on each Favorite's own id but removes by map key, so this relies on entries
        // being keyed by their favorite's id.
        Iterator entries2 = favorites_list.values().iterator();
        while (entries2.hasNext()) {
            Favorite thisFavorite = (Favorite) entries2.next();
            if (thisFavorite.getId().equals(id)) {
                favorites_list.remove(id);
                result = true;
                // Leaving the loop right after the removal keeps the iterator from advancing over
                // a modified map, which would throw ConcurrentModificationException.
                break;
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // Returns 1 if an entry was removed and 0 otherwise.
        return result == true ? 1 : 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues cv, String selectionCountryCode, String[] selectionArgs) {
        // Example: "se" makes "se" the current code; null or "" keeps the old one, as when
        // rebuildLayout passes null only to force a reload.
        if (selectionCountryCode != null && selectionCountryCode.length() > 0) {
            // Regular update
            currentCountryCode = selectionCountryCode;
        }
        readFavorites();
        getContext().getContentResolver().notifyChange(uri, null);
        // Always reports one changed row.
        return 1;
    }

    /**
     * Starts from an empty map, so a missing or unreadable file, or a file with the wrong object
     * type, leaves the provider serving no favorites.
     */
    public void readFavorites(){
        try {
            favorites_list = new HashMap<String, Favorite>();
            String newFilename = "favoriterestv4.dat";
            FileInputStream inputStream = getContext().openFileInput(newFilename);
            try {
                BufferedInputStream Buff = new BufferedInputStream(inputStream);
                ObjectInput readIt = new ObjectInputStream(Buff);
                try {
                    favorites_list = ((HashMap<String, Favorite>) readIt.readObject());
                } catch (ClassNotFoundException e) {
                } catch (ClassCastException e) {
                }
            } finally {
                // Only the file stream is closed, in finally, so it is released even when reading
                // fails.
                inputStream.close();
            }
        } catch (IOException e) {

        }
    }

}
