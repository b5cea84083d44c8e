/*
 * Keeps promotion images in two places: an SQLite "image" table reached through a shared
 * ImageDbHelper, and an in-memory map of rounded-corner bitmaps keyed by the id string.
 * initDBConnection must run before any database method, because mDbHelper is null until then.
 * saveToDb downloads the bitmap through WSHelper, writes its raw bytes to the table and puts a
 * rounded copy in the map. That map serves getImage and is never filled from the table.
 */
package rux.bom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import rux.misc.Util;
import rux.sql.ImageDbHelper;
import rux.widget.ImageHelper;
import rux.ws.WSHelper;

public class StoredImage {

	/**
	 * Shared by every static database method; assigned only by initDBConnection and released by
	 * closeDBConnection.
	 */
	private static ImageDbHelper mDbHelper;

	public static void initDBConnection(Context ctx) {
		mDbHelper = new ImageDbHelper(ctx);
	}

	public static void closeDBConnection() {
		mDbHelper.close();
	}

	public static boolean isExistsInDb(long id) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] projection = { "image_id" };
		String selection = "image_id = ?";
		String[] selectionArgs = { String.valueOf(id) };

		// The id is bound as a selection argument, and only the row count is checked, not the row
		// contents.
		Cursor cursor = db.query("image", projection, selection, selectionArgs, null, null, null);

		boolean isExists = false;
		if (cursor.getCount() > 0) {
			isExists = true;
		}
		cursor.close();

		return isExists;
	}

	public static byte[] getImageData(long id) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] projection = { "image_id", "image_data" };
		String selection = "image_id = ?";
		String[] selectionArgs = { String.valueOf(id) };

		Cursor cursor = db.query("image", projection, selection, selectionArgs, null, null, null);

		byte[] imageData = null;
		if (cursor.getCount() > 0) {
			// Only the first matching row's blob is read, and null is returned when no row
			// matches.
			if (cursor.moveToNext()) {
				imageData = cursor.getBlob(cursor.getColumnIndexOrThrow("image_data"));
			}
		}
		cursor.close();

		return imageData;
	}

	public static void saveToDb(long id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		Bitmap bitmap = WSHelper.getPromotionImage(id);
		Log.d("Insert", "Inserting...");
		values.put("image_id", id);
		values.put("image_data", Util.convertBitmapToByteArray(bitmap));
		// The creation time is stored as the text of Date.toString, not as a number.
		values.put("created_date", Calendar.getInstance().getTime().toString());

		// The map is updated before the insert, so the rounded image stays in memory even when the
		// insert returns -1.
		addImage(id, ImageHelper.getRoundedCornerBitmap(bitmap, 10));

		long row_Id = db.insert("image", null, values);

		if (row_Id != -1) {
			Log.d("Inserted", "Row Id" + String.valueOf(row_Id));
		} else {
			Log.d("Insert Failed", "Insert Failed");
		}
	}

	public static void deleteFromDbNotInList(long[] nbIds) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Builds one placeholder per id; for example, ids {4, 9} give "image_id NOT IN (?,?)" with
		// the arguments "4" and "9".
		String whereClause = "image_id NOT IN (";
		for (int i = 0; i < nbIds.length; i++) {
			if (i == 0) {
				whereClause = whereClause + "?";
			} else {
				whereClause = whereClause + ",?";
			}
		}
		whereClause = whereClause + ")";

		String[] stringArray = new String[nbIds.length];
		for (int i = 0; i < nbIds.length; i++) {
			stringArray[i] = String.valueOf(nbIds[i]);
		}

		db.delete("image", whereClause, stringArray);
	}
	
	/**
	 * Keyed by the decimal string of the id, so a TreeMap orders keys as text, for example "10"
	 * before "9".
	 */
	static Map<String, Bitmap> images = new TreeMap<String, Bitmap>();
	
	public static void addImage(long id, Bitmap image) {
		images.put(String.valueOf(id), image);
	}
	
	public static Bitmap getImage(long id) {
		return images.get(String.valueOf(id));
	}
}
