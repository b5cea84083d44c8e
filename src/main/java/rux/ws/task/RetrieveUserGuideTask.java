/*
 * Fetches the user guides for one organisation and lcid in the background and passes the list to
 * an OnFinishRetrieveGuidesListener, or reports a connectivity failure through onError.
 */
package rux.ws.task;

import java.util.List;

import rux.bom.UserGuide;
import rux.ws.WSHelper;

public class RetrieveUserGuideTask extends AsyncConnectivityTask<Void, Void,
	List<UserGuide>, RetrieveUserGuideTask.OnFinishRetrieveGuidesListener> {
	
	public interface OnFinishRetrieveGuidesListener extends WSTaskListener {
		public void onSuccessfullyRetrieveGuides(List<UserGuide> guides);
	}
	
	String mOrgId;
	String mLcid;
	
	public static RetrieveUserGuideTask retrieveUserGuideFor() {
		return new RetrieveUserGuideTask();
	}
	
	@Override
	void applyConnectionSuccess() {
		execute();
	}
	
	@Override
	void applyOnConnectionFailure(String message) {
		mCallback.onError(message);
	}
	
	@Override
	protected List<UserGuide> doInBackground(Void... params) {
		// Both values come from forOrg() and forLcid(); either one left unset is passed as null.
		return WSHelper.getUserGuide(mOrgId, mLcid);
	}
	
	@Override
	protected void onPostExecute(List<UserGuide> userGuides) {
		super.onPostExecute(userGuides);
		mCallback.onSuccessfullyRetrieveGuides(userGuides);
	}
	
	/**
	 * Each setter returns this, so calls chain after retrieveUserGuideFor().
	 */
	public RetrieveUserGuideTask forOrg(String orgId) {
		mOrgId = orgId;
		return this;
	}
	
	public RetrieveUserGuideTask forLcid(String lcid) {
		mLcid = lcid;
		return this;
	}
	
}
