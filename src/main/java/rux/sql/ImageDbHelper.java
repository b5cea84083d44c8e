package rux.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local image cache database: one table "image" of downloaded pictures by id (see StoredImage).
 */
public class ImageDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "images.db";
    /**
     * Raising this runs onUpgrade, which drops every cached image instead of migrating them.
     */
    public static final int DATABASE_VERSION = 1;

    public ImageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns have no key or constraint, and created_date is stored as text.
        db.execSQL("CREATE TABLE image (image_id INTEGER, image_data BLOB, created_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A cache only: start again empty.
        db.execSQL("DROP TABLE IF EXISTS image");
        onCreate(db);
    }
}
