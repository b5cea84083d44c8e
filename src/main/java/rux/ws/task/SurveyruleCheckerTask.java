/*
 * Asks the server whether a survey may be taken for a site and campaign. It reports the outcome to
 * a RuleCallbackListener, with the ids on success or a message on refusal.
 */
package rux.ws.task;

import android.app.Activity;

import rux.bom.MLHelper;
import rux.bom.RuleResponse;
import rux.ws.WSHelper;

public class SurveyruleCheckerTask extends AsyncConnectivityTask<Void,Void,RuleResponse,SurveyruleCheckerTask.RuleCallbackListener> {

	public interface RuleCallbackListener extends WSTaskListener {
		public void onRulecheckfailed(String message);
		public void onRulecheckSucceed(long siteId, long campaignId);
	}


	private long mSiteId ;
	private long mCampId ;
	private Activity mActivity;

	private SurveyruleCheckerTask(){}


	@Override void applyConnectionSuccess() {
		execute();
	}

	@Override void applyOnConnectionFailure(String message) {
		// A connection failure goes to onRulecheckfailed with a network error text, not to onError
		// as in the other tasks.
		mCallback.onRulecheckfailed(MLHelper.getNetworkErrorBody());
	}

	@Override protected RuleResponse doInBackground(Void... params) {
		return WSHelper.checkSurveyRules(mActivity, mSiteId, mCampId, false);
	}

	@Override protected void onPostExecute(RuleResponse response) {
		// A null response counts as permission, so the survey goes ahead when the check returns
		// nothing.
		if(response == null || response.canDoSurvey()){
			mCallback.onRulecheckSucceed(mSiteId, mCampId);
		}else{
			// The refusal message puts the static text and the dynamic text on separate lines.
			mCallback.onRulecheckfailed(response.getStaticText() +"\n"+ response.getDynamicText());
		}
	}

	public static SurveyruleCheckerTask checkRuleFor(){
		return new SurveyruleCheckerTask();
	}

	public SurveyruleCheckerTask campId(long id){
		mCampId = id;
		return this;
	}

	public SurveyruleCheckerTask siteId(long id){
		mSiteId = id;
		return this;
	}

	public SurveyruleCheckerTask requestedByActivity(Activity activity) {
		mActivity = activity;
		return this;
	}
}
