/*
 * Fetches the redeem message for an org id and lcid in the background after a connectivity probe.
 * Its content is cached in Global.gRedeemMessage under the org id. Instances come from
 * retrieveRedeemMessage, and forOrg and forLcid are chained before the probe starts.
 */
package rux.ws.task;

import rux.bom.RedeemMessage;
import rux.misc.Global;
import rux.ws.WSHelper;

public class RetrieveRedeemMessageTask extends AsyncConnectivityTask<Void, Void, RedeemMessage, RetrieveRedeemMessageTask.OnFinishRetrieveRedeemMessageListener> {
    private String mOrgId, mLcid;

    public static RetrieveRedeemMessageTask retrieveRedeemMessage() {
        return new RetrieveRedeemMessageTask();
    }

    public RetrieveRedeemMessageTask forOrg(String orgId) {
        this.mOrgId = orgId;
        return this;
    }

    public RetrieveRedeemMessageTask forLcid(String lcid) {
        this.mLcid = lcid;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {

    }

    @Override
    public void executeWithConnectivityCheckingAgainstURL(String pingUrl) {
        super.executeWithConnectivityCheckingAgainstURL(pingUrl);
    }

    @Override
    public void onError(String message) {
        super.onError(message);
    }

    @Override
    protected RedeemMessage doInBackground(Void... params) {
        return WSHelper.getRedeemMessage(mOrgId, mLcid);
    }

    @Override
    protected void onPostExecute(RedeemMessage message) {
        super.onPostExecute(message);
        // The cache key is mOrgId alone, so a later fetch for the same org with another lcid
        // replaces the earlier text.
        Global.gRedeemMessage.put(mOrgId, message.getContent());
    }

    public static interface OnFinishRetrieveRedeemMessageListener extends WSTaskListener {
        public void onSuccessfullyRetrieveRedeemMessage(String message);
    }
}
