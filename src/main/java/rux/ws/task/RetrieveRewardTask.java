/*
 * Fetches the reward list in the background and hands it to an OnFinishRetrieveRewardListener.
 * Callers create it with retrieveRewardsWith() and set the activity with requestedByActivity(). A
 * connectivity outcome either starts the task with execute() or reports the message through the
 * listener's onError.
 */
package rux.ws.task;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.ws.WSHelper;

public class RetrieveRewardTask extends AsyncConnectivityTask<Void, Void,
	List<Object>, RetrieveRewardTask.OnFinishRetrieveRewardListener> {
	
	public interface OnFinishRetrieveRewardListener extends WSTaskListener {
		public void onSuccessfullyRetrievedRewards(List<Object> jsonReward);
	}
	
	Activity mActivity ;
	
	String TAG = "RetrieveRewardTask";
	
	@Override
	void applyConnectionSuccess() {
		execute();
	}
	
	@Override
	void applyOnConnectionFailure(String message) {
		mCallback.onError(message);
	}
	
	public static RetrieveRewardTask retrieveRewardsWith() {
		return new RetrieveRewardTask();
	}
	
	@Override
	protected List<Object> doInBackground(Void... params) {
		
		try {
			// The live query runs only when both Global flags are set; otherwise the fetch goes
			// straight to WSHelper.
			if(Global.USE_CB && Global.CB_READY){
				LiveQueries.activeRewardLiveQuery.run();
			}
		} catch (Exception ex) {

			// the rewards are still fetched below, which avoids crashing the
			// application and allows other services to continue running.
			Log.e(TAG, "RetrieveRewardFailed with exception " + ex.getMessage());
		}

		// mActivity stays null here unless requestedByActivity() was called before the task ran.
		return WSHelper.getRewards(mActivity, false);
	}
	
	@Override
	protected void onPostExecute(List<Object> jsonReward) {
		super.onPostExecute(jsonReward);
		mCallback.onSuccessfullyRetrievedRewards(jsonReward);
	}
	
	public RetrieveRewardTask requestedByActivity(Activity activity) {
		mActivity = activity;
		return this;
	}
}
