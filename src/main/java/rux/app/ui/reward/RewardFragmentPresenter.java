package rux.app.ui.reward;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import rux.app.ui.FragmentPresenter;
import rux.app.ui.reward.views.RewardListView;

public interface RewardFragmentPresenter extends FragmentPresenter<RewardListView> {

    void selectReward(Object reward, Fragment callingFragment);

    void retrieveRewards(Activity callingActivity);

    /**
     * section is the reward type and rewardGroup the org id as text when called from the adapter;
     * isUrl is passed straight through.
     */
    void loadRewardImage(Activity activity,String section, String rewardGroup, ImageView imageView,boolean isUrl);

}
