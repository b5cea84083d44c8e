/*
 * Turns a text key into localized text: get reads the static field of Translation named by the key
 * through reflection and hands its value to getWord, which picks the entry for the current locale
 * code, else the English one. The network-error and OK helpers are fixed-key calls to get.
 */
package rux.bom;

import android.app.Activity;

import java.lang.reflect.Field;

import rux.ws.Tuple;

public class MLHelper {
	public static final int ENGLISH_LCID = 1033;

	static Tuple translate;
	
	public static void init(Activity activity) {
	}

	public static String get(String key) {
		String result = null;

		// A null or empty device locale code falls back to the app default code before lookup.
		String lcid = Common.getLocaleLcid();
		if (lcid == null || lcid.equals("")) {
			lcid = Common.getAppDefaultLcid();
		}

		try {
			Field thisField = Translation.class.getDeclaredField(key);
			if (thisField != null) {
				// The field is static, so null is passed as the receiver.
				String res = thisField.get(null).toString();
				result = getWord(res, lcid);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// A missing field, an access error, or a text with neither the wanted nor the English
		// entry all come back as the key itself.
		return (result != null ? result : key); //not found
	}

    // Picks the entry for the given lcid from "lcid = text;..." pairs, falling back to English
    protected static String getWord(String word, String lcid) {
        String result = null, english = null;

        if (word == null || word == "")
        	return word;
        
        // Example: "1033 = Yes;1036 = Oui" with lcid "1036" gives "Oui", and with "1031" gives
        // "Yes". A repeated lcid keeps its last text, and no match at all gives null.
        String[] pairs = word.split(";");
        for (String pair : pairs) {
            String[] langSplit = pair.split(" = ");
            if (langSplit.length > 1) {
                if (langSplit[0].trim().equals(lcid)) {
                    result = langSplit[1].trim();
                }

                if (langSplit[0].trim().equals(ENGLISH_LCID+"")) {
                    english = langSplit[1].trim();
                }
            }
        }

        return (result != null ? result : english);

    }

	/*
	 * RETURN ERROR MESSAGE AFTER service request
	 */
	public static String getNetworkErrorHeader() {
		return get("networkError");
	}

	public static String getNetworkErrorBody() {
		return get("noConnection");
	}

	public static String getOk() {
		return get("ok");
	}
}
