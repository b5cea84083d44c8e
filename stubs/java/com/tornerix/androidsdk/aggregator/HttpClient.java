// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls. The analytics host is not contacted: each
// request is kept in a local outbox and answered 202 Accepted.
package com.tornerix.androidsdk.aggregator;

import android.util.Log;

import com.tornerix.androidsdk.logging.HttpResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpClient {

    private static final HttpClient instance = new HttpClient();
    private final List<URL> outbox = new ArrayList<>();

    public static HttpClient getInstance() {
        return instance;
    }

    public synchronized HttpResponse execute(URL url) {
        outbox.add(url);
        Log.d("KruxHttpClient", "kept " + url);
        return new HttpResponse("202", "Accepted");
    }
}
