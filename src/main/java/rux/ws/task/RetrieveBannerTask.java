/*
 * Loads banners for the camp id list in the background after a connectivity probe and passes them
 * to the listener. requestedByActivity must be called first to supply the list. Fetched banners
 * replace Global.gBanners. A probe failure calls onFailingToRetrieveBanners and drops the message.
 */
package rux.ws.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import rux.bom.Banner;
import rux.misc.Global;
import rux.ws.WSHelper;

public class RetrieveBannerTask extends AsyncConnectivityTask<Void, Void, List<Banner>, RetrieveBannerTask.OnFinishRetrieveBannerListener> {
    Activity mActivity;
    private ArrayList<Long> mCamp;
    private String TAG = "RetrieveBannerTask";

    
    public RetrieveBannerTask requestedByActivity(Activity activity, ArrayList<Long> camp) {
        this.mActivity = activity;
        mCamp = camp;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onFailingToRetrieveBanners();
    }

    public static RetrieveBannerTask retrieveBannersWith() {
        return new RetrieveBannerTask();
    }

    @Override
    protected List<Banner> doInBackground(Void... params) {
        // With an empty list no request is made, and whatever Global.gBanners already holds is
        // returned, possibly data left from an earlier run.
        if (mCamp.size() > 0) {
            Global.gBanners = WSHelper.getBanners(mCamp);
        }
        return Global.gBanners;
    }

    @Override
    protected void onPostExecute(List<Banner> banner) {
        super.onPostExecute(banner);
        
        mCallback.onSuccessfullyRetrievedBanners(banner);
        }

    public static interface OnFinishRetrieveBannerListener extends WSTaskListener {
        public void onSuccessfullyRetrievedBanners(List<Banner> banner);

        public void onFailingToRetrieveBanners();
    }

}
