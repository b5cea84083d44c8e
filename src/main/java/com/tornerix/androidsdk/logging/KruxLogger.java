/*
 * Sends SDK error reports to a logging endpoint as GET requests built from the shared config and
 * device details, and checks request URLs and identifiers against fixed patterns. The endpoint
 * comes from setHost, so call setHost before logError. Request errors are reported only when
 * registerUrls has first put the config's pixel, event and user-data URLs into the monitored set.
 * setConfig swaps the static config that all methods read.
 */
package com.tornerix.androidsdk.logging;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.config.SdkConfig;
import com.tornerix.androidsdk.aggregator.HttpClient;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

public class KruxLogger {
 
    private static final String logTag = KruxLogger.class.getSimpleName();
    private static String  logUrl;
    /**
     * Matches 8 to 10 characters drawn from letters, digits, hyphen and underscore, so "abcd1234"
     * passes and a 7-character id fails.
     */
    private static final Pattern idPattern = Pattern.compile("^[a-zA-Z0-9-_]{8,10}$");
    /**
     * Needs at least one label of 1 to 63 characters, not starting or ending with a hyphen, before
     * krxd.net, matched without regard to case. "cdn.krxd.net" passes but bare "krxd.net" fails.
     */
    private static final Pattern domainPattern = Pattern.compile("^((?!\\-)[a-zA-Z0-9\\-]{1,63}(?<!-)\\.)+(krxd\\.net)$", Pattern.CASE_INSENSITIVE);
    private static Set<String> monitoredUrls = new ConcurrentSkipListSet<>();
    /**
     * Only 204 and 202 count as success, so a 200 reply is logged as an unexpected status.
     */
    private static final Set<Integer> successCodes = new HashSet<>(Arrays.asList(HttpURLConnection.HTTP_NO_CONTENT,HttpURLConnection.HTTP_ACCEPTED));
    private static SdkConfig config = new SdkConfig();

    public static void registerUrls() {
        if (config != null) {
            monitoredUrls.add(config.pixelUrl);
            monitoredUrls.add(config.eventUrl);
            monitoredUrls.add(config.userDataUrl);
        }
    }
    public static void setConfig(SdkConfig passedConfig) {
        config = passedConfig;
    }
 
    public static void logRequestError(URL endpointUrl, String message) {
        // The key is rebuilt from host and path only, so a request URL that has a query string
        // still matches its registered URL.
        if (config != null && monitoredUrls.contains(String.format("https://%s%s", endpointUrl.getHost(), endpointUrl.getPath()))) {
            logError(String.format("Error executing request %s : %s", endpointUrl, message));
        }
    }

    public static boolean isValidId(String idToCheck) {
        if (idToCheck == null || idToCheck.isEmpty()) {
            return false;
        }
        return idPattern.matcher(idToCheck).matches();
    }

    public static boolean isValidDomain(String domainToCheck) {
        if (domainToCheck.isEmpty()) {
            return false;
        }
        return domainPattern.matcher(domainToCheck).matches();
    }
 
    public static void logError(String message) {
        Bundle params = new Bundle();
        params.putString("pubid", config.publisherId);
        params.putString("site_name", config.siteName);
        params.putString("errors", message);
        params.putString("browser_bucket", "android_app");
        params.putString("lang", Locale.getDefault().getLanguage());
        params.putString("android_device", Build.MODEL);
        params.putString("android_manufacturer", Build.MANUFACTURER);
        params.putString("android_os", "Android_"+Integer.toString(Build.VERSION.SDK_INT));
        params.putString("krux_sdk_version", "4.1.1");
        // The report goes out as a GET to jslog.gif, with every field carried in the query string
        // built from the bundle.
        String url = UrlBuilder.buildUrl(KruxLogger.logUrl, params);
        try {
            HttpResponse response = HttpClient.getInstance().execute(new URL(url));
            // The status code arrives as a string and is parsed here. A non-numeric value throws
            // NumberFormatException, which the catch below logs.
            if (!successCodes.contains(Integer.parseInt(response.statusCode))) {
                Log.e(logTag, String.format("Status code returned from jslog.gif is incorrect: %s.", response.responseMessage));
            }
        } catch (MalformedURLException | NumberFormatException me) {
            Log.e(logTag, String.format("Unable to Log to Krux: %s", me.getMessage()));
        }
    }
 
    public static void setHost(String host) {
        KruxLogger.logUrl = String.format("https://%s/%s", host, "jslog.gif");
    }
 
}
