// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.support;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Opens HttpURLConnections with the given SSL socket factory (for HTTPS) and the database's cookies. */
public class CouchbaseLiteHttpClientFactory implements HttpClientFactory {
    private final PersistentCookieStore cookieStore;
    private SSLSocketFactory sslSocketFactory;

    public CouchbaseLiteHttpClientFactory(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        // Returns a plain java.net connection opened from the URL. Couchbase Lite's factory
        // instead gives the replicator a configured HTTP client object.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        Map<String, List<String>> cookies = cookieStore.get(uri(url), Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> header : cookies.entrySet()) {
            for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
        }
        return connection;
    }

    @Override
    public void storeCookies(HttpURLConnection connection) throws IOException {
        cookieStore.put(uri(connection.getURL()), connection.getHeaderFields());
    }

    private static URI uri(URL url) throws IOException {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
