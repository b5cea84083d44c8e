/*
 * Checks reachability by requesting one URL in the background, then reports the outcome to a
 * ConnectivityListener on the UI thread. Set it up by chaining checkConnectionUsingURL, timeoutIn
 * and returnResultTo, then call execute. Only HTTP 200 or 204 counts as connected. Any other
 * status, or an IOException, reports failure with the network error text from MLHelper.
 */
package rux.ws.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import rux.bom.MLHelper;

public class ConnectivityTask extends AsyncTask<Void, Void, Boolean> {

    public static interface ConnectivityListener {
        void onConnectionSuccess();

        void onConnectionFailure(String errorMessage);
    }

    private ConnectivityListener mCallback;
    /**
     * If left empty, new URL throws MalformedURLException, an IOException, so the check reports
     * failure.
     */
    private String mUrl = "";
    /**
     * Used as both the connect and the read timeout; if it is never set it stays 0, and
     * URLConnection then waits without limit.
     */
    private int mTimeout;
    private HttpURLConnection mHttpConnection;
    private String TAG = "ConnectivityTask";
    /**
     * Fetched once when the task is created; every failure reports this same text, whatever the
     * cause.
     */
    private String errorMessage = MLHelper.getNetworkErrorBody();

    protected Boolean doInBackground(Void... params) {
        Boolean hasConnection = false;
        try {
            URL myurl = new URL(mUrl);
            URLConnection urlconnection = myurl.openConnection();
            // Both connecting and reading the answer are bounded by mTimeout.
            urlconnection.setConnectTimeout(mTimeout);
            urlconnection.setReadTimeout(mTimeout);
            mHttpConnection = (HttpURLConnection) urlconnection;
            // getResponseCode sends the request itself, so connection and timeout errors surface
            // here as IOException.
            int responseCode = mHttpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                hasConnection = true;
            } else {
                hasConnection = false;
            }
        } catch (IOException ioE) {
            Log.e(TAG, ioE.getMessage());
            hasConnection = false;
        }

        return hasConnection;
    }

    public ConnectivityTask checkConnectionUsingURL(String url) {
        mUrl = url;
        return this;
    }

    public ConnectivityTask returnResultTo(ConnectivityListener callback) {
        mCallback = callback;
        return this;
    }

    public ConnectivityTask timeoutIn(int timeout) {
        mTimeout = timeout;
        return this;
    }

    protected void onPostExecute(Boolean hasConnection) {
        if (hasConnection) {
            // The listener runs on the UI thread before the connection is disconnected.
            mCallback.onConnectionSuccess();
        } else {
            mCallback.onConnectionFailure(errorMessage);
        }
        // If opening the connection failed, mHttpConnection is still null and there is nothing to
        // disconnect.
        if (mHttpConnection != null)
            mHttpConnection.disconnect();
        super.onPostExecute(hasConnection);
    }
}
