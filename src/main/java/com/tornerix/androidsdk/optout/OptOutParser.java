/*
 * Decides whether a user id is opted out by reading the "status" object inside a JSON response's
 * "body". It copies each status entry into a map and returns true only when the entry for dmcId
 * equals OPTED_OUT, ignoring case. A missing status, a missing id, another value or any parse
 * error all give false.
 */
package com.tornerix.androidsdk.optout;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OptOutParser {
    private static final String logTag = OptOutParser.class.getSimpleName();
    public static boolean isOptedOut(JSONObject response, String dmcId) {
        boolean optedOut = false;
        Map<String,String> statuses = new HashMap<>();
        try {
            // getJSONObject throws when "body" is absent, which lands in the JSONException catch
            // and yields false.
            if (response.getJSONObject("body").has("status")) {
                JSONObject statusJson = response.getJSONObject("body").getJSONObject("status");
                if (statusJson != null && statusJson.length() > 0 ) {
                    Iterator<String> it = statusJson.keys();
                    while (it.hasNext()) {
                        String key =  it.next();
                        String value = statusJson.getString(key);
                        statuses.put(key,value);
                    }
                    // An id with no entry leaves optedOut at its default of false.
                    if (statuses.containsKey(dmcId)) {
                        if (statuses.get(dmcId).equalsIgnoreCase("OPTED_OUT")) {
                            optedOut = true;
                        } else {
                            optedOut = false;
                        }
                    }
                }
            }
        } catch (JSONException jse) {
            Log.e(logTag, "Krux optout status parse error." + jse);
        } catch (Exception e) {
            // Any other runtime failure is also logged and swallowed, so callers never see an
            // exception.
            Log.e(logTag, "Exception: " + e);
        }
        return optedOut;
    }
}
