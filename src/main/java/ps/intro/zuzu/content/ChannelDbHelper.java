/*
 * The database has three tables. Packages and channels are keyed by their server ids and written
 * with replace-on-conflict, so inserting an existing id overwrites that row. Bookmarks get their
 * own autoincrement id and are looked up by the pair of item_id and type. Every read builds fresh
 * model objects from a cursor, sorted by view_order then id for packages and by id for everything
 * else.
 */
package ps.intro.zuzu.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ps.intro.zuzu.content.model.Bookmark;
import ps.intro.zuzu.content.model.Category;
import ps.intro.zuzu.content.model.Channel;

// Local store of the live packages and channels and of the favourites (bookmarks). Every call
// gets the database from SQLiteOpenHelper, which opens it again after close().

public class ChannelDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "channels.db";
    /**
     * Raising this number makes onUpgrade drop all three tables, bookmarks included.
     */
    private static final int DATABASE_VERSION = 1;

    public ChannelDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE packages (id INTEGER PRIMARY KEY, name TEXT, image TEXT, parent INTEGER, view_order INTEGER)");
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, name TEXT, image TEXT, category_id INTEGER, url TEXT)");
        // No unique constraint covers item_id and type, so addBookmark can store the same pair
        // twice.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, name TEXT, image TEXT, extension TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade throws away all stored rows, favourites included, and then recreates the
        // schema.
        db.execSQL("DROP TABLE IF EXISTS packages");
        db.execSQL("DROP TABLE IF EXISTS channels");
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        onCreate(db);
    }

    public void open() {
        // Opens or creates the database now, so onCreate or onUpgrade runs here instead of on the
        // first query.
        getWritableDatabase();
    }

    public void insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("name", category.name);
        values.put("image", category.image);
        values.put("parent", category.parent);
        values.put("view_order", category.order);
        // CONFLICT_REPLACE replaces a row whose id already exists, so sending the same package id
        // again updates it instead of failing.
        getWritableDatabase().insertWithOnConflict("packages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        // A null column list selects every column. Rows are sorted by view_order, and equal orders
        // fall back to id.
        try (Cursor cursor = getReadableDatabase().query("packages", null, null, null, null, null, "view_order, id")) {
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                category.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                category.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                category.parent = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
                category.order = cursor.getInt(cursor.getColumnIndexOrThrow("view_order"));
                categories.add(category);
            }
        }
        return categories;
    }

    public void insertChannels(List<Channel> channels) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole list is written in one transaction. If the loop throws, endTransaction without
        // setTransactionSuccessful rolls back every row from this call.
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put("id", channel.id);
                values.put("name", channel.name);
                values.put("image", channel.image);
                values.put("category_id", channel.categoryId);
                values.put("url", channel.url);
                db.insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // This marks the transaction to commit; without it, the endTransaction in finally
            // rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Channel> getAllChannels() {
        // A null selection returns every channel, sorted by id.
        return queryChannels(null, null);
    }

    public List<Channel> getChannelsByCategory(int categoryId) {
        // The category id is bound as a string argument instead of being pasted into the SQL text.
        return queryChannels("category_id = ?", new String[]{String.valueOf(categoryId)});
    }

    private List<Channel> queryChannels(String selection, String[] selectionArgs) {
        List<Channel> channels = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("channels", null, selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                channel.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                channel.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                channel.categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                channel.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                channels.add(channel);
            }
        }
        return channels;
    }

    // type: 1 channels, 2 movies, 3 series; in the order they were added.
    public List<Bookmark> getBookmarks(int type) {
        List<Bookmark> bookmarks = new ArrayList<>();
        // Only rows of the requested type are returned, sorted by their autoincrement id.
        try (Cursor cursor = getReadableDatabase().query("bookmarks", null, "type = ?", new String[]{String.valueOf(type)}, null, null, "id")) {
            while (cursor.moveToNext()) {
                bookmarks.add(new Bookmark(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("item_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("image")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extension")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
            }
        }
        return bookmarks;
    }

    public long addBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("item_id", bookmark.itemId);
        values.put("name", bookmark.name);
        values.put("image", bookmark.image);
        values.put("extension", bookmark.extension);
        values.put("type", bookmark.type);
        // The bookmark's own id field is ignored, because the database assigns one. The call
        // returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("bookmarks", null, values);
    }

    public void removeBookmark(int itemId, int type) {
        // Deletes every row matching the pair, so duplicate bookmarks are removed together.
        getWritableDatabase().delete("bookmarks", "item_id = ? AND type = ?", new String[]{String.valueOf(itemId), String.valueOf(type)});
    }

    public boolean isBookmarked(int itemId, int type) {
        // Returns true when at least one row matches the item and type.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "bookmarks", "item_id = ? AND type = ?",
                new String[]{String.valueOf(itemId), String.valueOf(type)}) > 0;
    }

    // Empties the stored packages and channels; the bookmarks stay.
    public void clearTables() {
        SQLiteDatabase db = getWritableDatabase();
        // The two deletes are not wrapped in a transaction, so each commits on its own.
        db.delete("packages", null, null);
        db.delete("channels", null, null);
    }
}
