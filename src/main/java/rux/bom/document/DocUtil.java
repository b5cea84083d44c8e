/*
 * Static helpers that read typed values from Couchbase Lite documents and write property maps
 * back. Readers do not throw on missing or malformed values; they fall back to "" for text, false
 * for flags, Global.DEFAULT_INT_VALUE for numbers, null for dates and images, and an empty list.
 * Both writers first set "serverSync" to true in the given map, then save it, either on the
 * calling thread with a success flag or on an AsyncTask with no result. Localized text is read by
 * getStringData, which uses loteKey to try a key suffixed with the current LCID before the plain
 * key.
 */
package rux.bom.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.bom.Common;
import rux.misc.Global;
import rux.misc.Util;

public class DocUtil {

    /**
     * Any stored type is turned into text with toString, so a stored number 5 reads as "5".
     */
    public static String getString(Document document, String key) {
        String retVal = "";
        Object thisObject = document.getProperty(key);
        if (thisObject != null) retVal = thisObject.toString();
        return retVal;
    }

    /**
     * Parses the value's text: "12" gives 12, while "12.5" or "abc" give Global.DEFAULT_INT_VALUE.
     * The result is boxed but never null.
     */
    public static Long getLong(Document document, String key) {
        Object thisObject = document.getProperty(key);
        if (thisObject != null) {
            try {
                return Long.parseLong(thisObject.toString());
            } catch (Exception ignored) {
            }
        }
        return Long.parseLong(String.valueOf(Global.DEFAULT_INT_VALUE));
    }

    /**
     * Same fallback as getLong. A value outside the int range also falls back to
     * Global.DEFAULT_INT_VALUE.
     */
    public static int getInt(Document document, String key) {
        Object thisObject = document.getProperty(key);
        if (thisObject != null) {
            try {
                return Integer.parseInt(thisObject.toString());
            } catch (Exception ignored) {
            }
        }
        return Global.DEFAULT_INT_VALUE;
    }
    /**
     * The caller's pattern is tried first. A null format, a missing value or a parse failure falls
     * through to the two-pattern getDate below.
     */
    public static Date getDate(Document document, String key, String format) {
        Object thisObject = document.getProperty(key);
        if (format != null && thisObject != null) {
            try {
                // A new SimpleDateFormat is built on each call; SimpleDateFormat instances are not
                // thread-safe, so none is shared between calls.
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                return dateFormat.parse(thisObject.toString());
            } catch (ParseException ignored) {
            }
        }
        return getDate(document, key);
    }

    /**
     * Tries the full timestamp pattern, then a date-only pattern. Returns null when the value is
     * missing or neither pattern parses it.
     */
    public static Date getDate(Document document, String key) {

        Object thisObject = document.getProperty(key);
        if (thisObject != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                return dateFormat.parse(thisObject.toString());
            } catch (ParseException e1) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    return dateFormat.parse(thisObject.toString());
                } catch (ParseException ignored) {
                }
            }
        }
        return null;
    }
    public static String formatDate(Date date, String format) {
        String dateString = null;
        if (date != null) {
            // A pattern of five characters or fewer is ignored, so "yyyy" or null both format with
            // the full timestamp pattern. A null date gives null.
            String pattern = ((format != null) && format.length() > 5) ? format : "yyyy-MM-dd HH:mm:ss.SSS";
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            dateString = dateFormat.format(date);
        }
        return dateString;
    }

    /**
     * True only when the value's text is exactly "true"; a stored Boolean true also prints as
     * "true".
     */
    public static boolean getBoolean(Document document, String key) {
        boolean retVal = false;
        Object thisObject = document.getProperty(key);
        if (thisObject != null) retVal = thisObject.toString().equals("true");
        return retVal;
    }

    public static List<String> getListOfString(Document document, String key) {
        Object thisObject = document.getProperty(key);
        List<String> retVal = new ArrayList<>();
        // The cast checks only that the value is a List, and a non-list value throws
        // ClassCastException. Element types are not checked.
        if (thisObject != null) retVal = (List<String>) thisObject;
        return retVal;
    }

    public static Bitmap getImage(Document document, String key) {
        Bitmap bitmap = null;
        Object thisObject = document.getProperty(key);
        if (thisObject != null) {
            String imgString = document.getProperty(key).toString();
            if (!imgString.isEmpty()) {
                try {
                    // URL decoding turns '+' into spaces, so spaces are put back to '+' before
                    // Base64 decoding, because '+' is part of the Base64 alphabet.
                    imgString = URLDecoder.decode(imgString, "UTF-8").replace(" ", "+");
                } catch (UnsupportedEncodingException ignored) {
                }
                byte[] imgData = Base64.decode(imgString);
                // BitmapFactory returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            }
        }
        return bitmap;
    }

    public static List<String> getUserChannel() {
        List<String> channels = new ArrayList<>();
        // The channel is "user_" plus the stored user id, or "user_0" when the preference is
        // absent.
        channels.add("user_" + String.valueOf(Application.mPrefs.getLong(Global.CB_USER_STR, 0)));
        return channels;
    }

    /**
     * Marks the document for server sync; the caller's map is modified. Returns false when the
     * save fails.
     */
    public static boolean updateDocument(Document thisDoc, Map<String, Object> properties) {
        properties.put("serverSync", true);
        try {
            thisDoc.putProperties(properties);
        } catch (CouchbaseLiteException ignored) {
            // The save error is swallowed, and the false result is the caller's only signal.
            return false;
        }
        return true;
    }

    /**
     * Returns at once with no result, and save errors are dropped. The background task reads the
     * same map, so callers should not change it after this call.
     */
    public static void updateDocumentAsync(Document thisDoc, Map<String, Object> properties) {
        properties.put("serverSync", true);
        (new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... args) {
                Document document = (Document) args[0];
                Map<String, Object> properties = (Map<String, Object>) args[1];
                try {
                    document.putProperties(properties);
                } catch (CouchbaseLiteException ignored) {
                }
                return null;
            }
        }).execute(thisDoc, properties);
    }


    //Localisation
    public static String loteKey (String key){
        // Adds the locale LCID only once a device user is loaded; with LCID N, "staticMsg" becomes
        // "staticMsg_N".
        return Global.deviceUser!= null ? (key + "_" + Common.getLocaleLcid()) : key;

    }

    public static String getStringData(Document document,String key){
        String stringData;
        // A localized value counts only if it is non-empty; otherwise the unsuffixed key is read.
        if (!getString(document, loteKey(key)).equals("")){
            stringData = getString(document, loteKey(key));
        } else {
            stringData = getString(document, key);
        }
        try {
            // If decoding throws, the undecoded text is returned.
            stringData = Util.decode(stringData);
        } catch (UnsupportedEncodingException ignored) {
        }
        return stringData;
    }

}
