/*
 * Searches site summaries for a client and a query near the current location, and passes the
 * results to an OnFinishSearchSiteListener. The private constructor forces creation through
 * searchSites(), after which forClient() and withSearchQuery() set the inputs.
 */
package rux.ws.task;

import android.util.Log;

import java.util.List;

import rux.bom.SiteSummary;
import rux.misc.Util;
import rux.ws.WSHelper;

public class SearchSiteTask extends AsyncConnectivityTask<Void, Void,
	List<SiteSummary>, SearchSiteTask.OnFinishSearchSiteListener> {
	
	// Called when search site successfully.
	public interface OnFinishSearchSiteListener extends WSTaskListener {
		public void onSuccessfullySearchSites(List<SiteSummary> siteSummaries);
	}
	
	private String TAG = "SearchSitesTask";
	/**
	 * Both inputs default to the empty string, so an unset client or query is sent as "" rather
	 * than null.
	 */
	private String mClientId = "";
	private String mSearchQuery = "";
	
	private SearchSiteTask(){};
	
	public static SearchSiteTask searchSites() {
		return new SearchSiteTask();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected List<SiteSummary> doInBackground(Void... voids) {
		// wait briefly for the current geolocation to be set
		if (Util.location == null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return  WSHelper.getSiteSummaryByOrgId(Util.location, mClientId, mSearchQuery);
	}
	
	@Override
	protected void onPostExecute(List<SiteSummary> siteSummaries) {
		super.onPostExecute(siteSummaries);
		mCallback.onSuccessfullySearchSites(siteSummaries);
	}
	
	@Override
	void applyConnectionSuccess() {
		execute();
	}
	
	@Override
	void applyOnConnectionFailure(String errorMessage) {
		mCallback.onError(errorMessage);
	}
	
	public SearchSiteTask forClient(String orgId) {
		mClientId = orgId;
		return this;
	}
	
	public SearchSiteTask withSearchQuery(String searchQuery) {
		mSearchQuery = searchQuery;
		return this;
	}
}
