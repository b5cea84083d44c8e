/*
 * Looks up nearby sites for the device location after a connectivity probe and passes the list to
 * the listener. Instances come from retrieveSites. forClient and withSearchQuery set optional
 * filters, and both default to empty strings.
 */
package rux.ws.task;

import android.util.Log;

import java.util.List;

import rux.bom.SiteSummary;
import rux.misc.Util;
import rux.ws.WSHelper;

public class RetrieveNearbySitesTask extends AsyncConnectivityTask<Void, Void, List<SiteSummary>, RetrieveNearbySitesTask.OnFinishRetrieveSiteListener> {
    private String TAG = "RetrieveNearbySitesTask";

    private RetrieveNearbySitesTask() {
    }

    private String mClientId = "", mSearchQuery = "";

    public static RetrieveNearbySitesTask retrieveSites() {
        return new RetrieveNearbySitesTask();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<SiteSummary> doInBackground(Void... params) {
        // If there is no location yet, or its latitude is exactly 0, the worker sleeps 2 seconds
        // once. It then queries with whatever Util.location holds at that moment, which may still
        // be null or at latitude 0.
        if (Util.location == null || Util.location.getLatitude() == 0)
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

        return WSHelper.getNearbySites(Util.location, mClientId, mSearchQuery);
    }

    @Override
    protected void onPostExecute(List<SiteSummary> result) {
        super.onPostExecute(result);
        // The list goes to the listener exactly as WSHelper returned it.
        mCallback.onSuccessfullyRetrievedSites(result);
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    public RetrieveNearbySitesTask forClient(String orgId) {
        this.mClientId = orgId;
        return this;
    }

    public RetrieveNearbySitesTask withSearchQuery(String searchQuery) {
        this.mSearchQuery = searchQuery;
        return this;
    }

    public static interface OnFinishRetrieveSiteListener extends WSTaskListener {
        public void onSuccessfullyRetrievedSites(List<SiteSummary> result);
    }
}
