/*
 * Fetches either the FAQ or the TNC for an org id and lcid after a connectivity probe, then passes
 * the BomTuple to the listener. forOrg, forLcid and type must be set beforehand. type selects
 * which FaqTncTaskType call runs in the background.
 */
package rux.ws.task;

import rux.ws.BomTuple;

public class FaqTnCTask extends AsyncConnectivityTask<Void, Void, BomTuple, FaqTnCTask.OnFinishRetrievingFAQTNCListener> {
    String mOrgId;
    String mLcid;
    FaqTncTaskType mTask;

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected BomTuple doInBackground(Void... params) {
        // Delegates to the chosen enum constant, so type must have been set before the task runs.
        return mTask.call(mOrgId, mLcid);
    }

    @Override
    protected void onPostExecute(BomTuple bomTuple) {
        super.onPostExecute(bomTuple);

        mCallback.onFinishRetrieving(bomTuple);
    }

    public FaqTnCTask forOrg(String orgId) {
        this.mOrgId = orgId;
        return this;
    }

    public FaqTnCTask forLcid(String lcid) {
        this.mLcid = lcid;
        return this;
    }

    public FaqTnCTask type(FaqTncTaskType whatType) {
        this.mTask = whatType;
        return this;
    }

    public static interface OnFinishRetrievingFAQTNCListener extends WSTaskListener {
        public void onFinishRetrieving(BomTuple tnc);
    }
}
