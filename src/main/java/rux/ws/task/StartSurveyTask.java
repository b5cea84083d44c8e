/*
 * Creates a new survey on the server from an empty questionnaire for a site, campaign and lcid,
 * and gives the resulting QnrDataDetails to an OnFinishRetrievingSurveyListener. The ids and the
 * activity must be set through the chained setters before the task runs, because onPreExecute and
 * doInBackground read them.
 */
package rux.ws.task;

import android.app.Activity;

import rux.bom.QnrDataDetails;
import rux.ws.WSHelper;

public class StartSurveyTask extends AsyncConnectivityTask<Void, Void, Object, StartSurveyTask.OnFinishRetrievingSurveyListener> {
	
	public interface OnFinishRetrievingSurveyListener extends WSTaskListener {
		public void onStartSurveySuccess(QnrDataDetails qnrDataDetails);
	}
	
	private long mSiteId;
	private long mCampId;
	private long mLcid;
	private QnrDataDetails emptyQnr;
	private Activity mActivity;
	
	private StartSurveyTask(){}
	
	public static StartSurveyTask createNewSurveyWith() {
		return new StartSurveyTask();
	}
	
	@Override
	protected void onPreExecute() {
		// Built here rather than in doInBackground, so the empty questionnaire uses the ids as
		// they stand when the task starts; any id never set stays 0.
		emptyQnr = QnrDataDetails.createNewEmptyQnrDataDetails(mSiteId, mCampId, mLcid);
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return WSHelper.createNewSurvey(mActivity, emptyQnr, false);
	}
	
	@Override
	protected void onPostExecute(Object object) {
		// The result is cast to QnrDataDetails, and the listener is called before
		// super.onPostExecute runs.
		mCallback.onStartSurveySuccess((QnrDataDetails)object);
		super.onPostExecute(object);
	}
	
	@Override
	void applyConnectionSuccess() {
		execute();
	}
	
	@Override
	void applyOnConnectionFailure(String message) {
		mCallback.onError(message);
	}
	
	public StartSurveyTask siteId(long siteId) {
		mSiteId = siteId;
		return this;
	}
	
	public StartSurveyTask campId(long campId) {
		mCampId = campId;
		return this;
	}
	
	public StartSurveyTask lcid(long lcid) {
		mLcid = lcid;
		return this;
	}
	
	public StartSurveyTask requestedByActivity(Activity activity) {
		mActivity = activity;
		return this;
	}
}
