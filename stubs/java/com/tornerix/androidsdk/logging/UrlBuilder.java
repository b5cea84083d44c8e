// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls.
package com.tornerix.androidsdk.logging;

import android.net.Uri;
import android.os.Bundle;

public class UrlBuilder {

    /** The base URL with every bundle entry appended as an encoded query parameter. */
    public static String buildUrl(String baseUrl, Bundle params) {
        Uri.Builder b = Uri.parse(String.valueOf(baseUrl)).buildUpon();
        for (String key : params.keySet())
            b.appendQueryParameter(key, String.valueOf(params.get(key)));
        return b.build().toString();
    }
}
