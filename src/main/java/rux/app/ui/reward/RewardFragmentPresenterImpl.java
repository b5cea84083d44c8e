/*
 * Implements the reward-screen presenter: it starts the reward and redeem-message web tasks, opens
 * the detail screen for a tapped reward, picks image-loading options from the active client
 * setting, and relays task results to the attached view through mView. Rewards come back through
 * the retrieve-reward callback, which ends in showRewards or onError on the view.
 */
package rux.app.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.util.List;

import rux.app.R;
import rux.app.RewardDetailActivity;
import rux.app.ui.FragmentPresenterImpl;
import rux.app.ui.reward.views.RewardListView;
import rux.bom.Common;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.RetrieveRedeemMessageTask;
import rux.ws.task.RetrieveRewardTask;

public class RewardFragmentPresenterImpl extends FragmentPresenterImpl<RewardListView>
        implements RewardFragmentPresenter, RetrieveRewardTask.OnFinishRetrieveRewardListener {

    /**
     * Must equal the request code RewardFragment checks in onActivityResult, or a delete result
     * from the detail screen is ignored.
     */
    private static final int DETAIL_REQUEST_CODE = 567;

    @Override
    public void selectReward(Object reward, Fragment callingFragment) {
        // The intent carries no extras, so the reward is handed over only through this global,
        // which is set before the activity starts.
        Global.currReward = reward;
        Intent startRedeem = new Intent(callingFragment.getContext(), RewardDetailActivity.class);
        // Started from the fragment so that the fragment's onActivityResult receives the result.
        callingFragment.startActivityForResult(startRedeem, DETAIL_REQUEST_CODE);

        callingFragment.getActivity().overridePendingTransition(
                R.anim.flip_left_in,
                R.anim.flip_left_out
        );
    }


    @Override
    public void retrieveRewards(Activity callingActivity) {

        // Retrieve Coupons
        RetrieveRewardTask
                .retrieveRewardsWith()
                .requestedByActivity(callingActivity)
                .callbackTo(this, RetrieveRewardTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://rewards.example");

        // With no active client the redeem message is fetched for org "1"; otherwise the
        // custVersion value is used as the org id.
        String orgId = Global.ACTIVE_CLIENT.equals("") ? "1" : Global.custVersion;

        //Retrieve Redeem Message
        RetrieveRedeemMessageTask.retrieveRedeemMessage()
                .forOrg(orgId)
                .forLcid(Common.getLocaleLcid())
                .executeWithConnectivityCheckingAgainstURL("http://rewards.example");

    }

    @Override
    public void loadRewardImage(Activity activity, String section, String rewardGroup, ImageView imageView,boolean isUrl)
    {
        // RewardRecyclerViewAdapter calls this method only when no client is active, so from there
        // the last flag is false.
        if(Global.ACTIVE_CLIENT.equals("")){
            Util.getRewardImage(activity, section, rewardGroup,imageView, isUrl, false);
        } else {
            Util.getRewardImage(activity, section, rewardGroup, imageView, isUrl,true);
        }
    }

    @Override
    public void onError(String exceptionResponse) {
        mView.onError(exceptionResponse);
    }

    @Override
    public void onSuccessfullyRetrievedRewards(List<Object> rewards) {
        mView.showRewards(rewards);
    }

}
