/*
 * Runs the device version check in the background after a connectivity probe, then tells the
 * listener whether an upgrade is optional or required. requestedByActivity supplies the activity
 * used by the check and passed to the callbacks. A probe failure goes to onError with the probe's
 * message.
 */
package rux.ws.task;

import android.app.Activity;

import rux.misc.Global;
import rux.ws.WSHelper;

public class CheckAppVersionTask extends AsyncConnectivityTask<Void, Void, Void, CheckAppVersionTask.OnFinishCheckAppVersionListener> {

    private Activity mActivity;

    public static CheckAppVersionTask checkAppVersion() {
        return new CheckAppVersionTask();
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
    protected Void doInBackground(Void... params) {
        WSHelper.checkDeviceVersion(mActivity);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Global.NEED_UPGRADE is read after WSHelper.checkDeviceVersion has returned; any value
        // other than the two upgrade constants calls no listener method.
        if (Global.NEED_UPGRADE == Global.UPGRADE_OPTIONAL) {
            mCallback.onUpdateOptional(mActivity);
        } else if (Global.NEED_UPGRADE == Global.UPGRADE_REQUIRED) {
            mCallback.onUpdateRequire(mActivity);
        }
        super.onPostExecute(aVoid);
    }

    public CheckAppVersionTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public static interface OnFinishCheckAppVersionListener extends WSTaskListener {
        public void onUpdateOptional(Activity activity);

        public void onUpdateRequire(Activity activity);
    }

}
