// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls. Page views become pixel requests that
// HttpClient keeps; no analytics service is contacted, so no segments come back.
package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.config.SdkConfig;
import com.tornerix.androidsdk.logging.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;

public class KruxEventAggregator {

    private static final String TAG = "KruxEventAggregator";
    private static SdkConfig config;
    private static String configId;
    private static KruxSegments segmentsCallback;
    private static boolean debug;

    public static void initialize(Context context, String configId, KruxSegments callback, boolean debug) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.segmentsCallback = callback;
        KruxEventAggregator.debug = debug;
        config = new SdkConfig();
        config.siteName = context.getPackageName();
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Bundle params = new Bundle();
        params.putString("confid", configId);
        params.putString("page", pageName);
        if (pageAttributes != null)
            params.putAll(pageAttributes);
        if (userAttributes != null)
            params.putAll(userAttributes);
        String url = UrlBuilder.buildUrl(config.pixelUrl, params);
        if (debug)
            Log.d(TAG, "page view " + url);
        try {
            HttpClient.getInstance().execute(new URL(url));
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad pixel url: " + e.getMessage());
        }
    }
}
