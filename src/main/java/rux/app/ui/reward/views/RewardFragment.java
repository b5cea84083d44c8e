/*
 * Hosts the reward list screen: it asks the presenter for rewards when its activity is created and
 * again on resume after a pause, shows the results in a RecyclerView, and switches to an
 * empty-state view whenever the list is empty. Rewards are removed either when the detail screen
 * returns a delete result or when a row's redeem countdown ends. The paused flag links onPause,
 * onResume and showRewards, so that a refetch after a pause pushes the new list into the existing
 * adapter.
 */
package rux.app.ui.reward.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.reward.RewardFragmentPresenter;
import rux.app.ui.reward.RewardFragmentPresenterImpl;
import rux.app.ui.reward.RewardRecyclerViewAdapter;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.WSHelper;
import rux.ws.task.RetrieveRedeemMessageTask;

public class RewardFragment extends BaseFragment<RewardFragmentPresenter> implements RewardListView, RewardRecyclerViewAdapter.OnRemoveItemListener {

    /**
     * Must equal the presenter's request code used to start the detail screen.
     */
    private static final int DETAIL_REQUEST_CODE = 567;
    RewardRecyclerViewAdapter adapter;
    List<Object> mRewards = new ArrayList<>();
    @BindView(R.id.reward_list) RecyclerView mRecyclerView;
    @BindView(R.id.noreward_text) protected TextView noRewardText;
    @BindView(R.id.noRewardView) protected View noRewardView;

    private boolean paused = false;


    public RewardFragment() {
        mPresenter = new RewardFragmentPresenterImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Global.gRedeemMessage.isEmpty() || Global.ACTIVE_CLIENT.equals("")) {
            RetrieveRedeemMessageTask.retrieveRedeemMessage().forOrg("1")
                    .forLcid(Common.getLocaleLcid());
        }

        // Fetches server time when none is held yet, since the adapter's countdowns measure
        // against server time.
        if(Util.currentServerDate==null)
            WSHelper.getServerTime();
    }


    @Override
    public void onResume() {
        // Only a return from a pause refetches here; the first load happens in onActivityCreated.
        if(paused){
            mPresenter.retrieveRewards(this.getActivity());
        }
        mPresenter.init(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.retrieveRewards(this.getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a delete result, the detail screen's result code is taken as the id of the reward to
        // remove.
        if (DETAIL_REQUEST_CODE==requestCode && data!=null){
            if("delete".equals(data.getAction())) {
                removeReward(resultCode);
            }
        }
        maintainBackground();
    }

    public boolean removeReward(int rewardId) {
        boolean result = false;
        // Breaking right after the removal stops the loop from advancing over the modified list,
        // which for an ArrayList would throw ConcurrentModificationException.
        for(Object reward : mRewards) {
            if(RewardObject.getId(reward) == rewardId) {
                mRewards.remove(reward);
                if(mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                result = true;
                break;
            }
        }
        // Returns false when no reward has the given id; the list is then left unchanged.
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_list, container, false);
        ButterKnife.bind(this,view);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
        noRewardText.setText(MLHelper.get("noRewardFound"));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showRewards(List<Object> rewards) {
        // The adapter keeps the list it was built with, so on a refresh after a pause
        // updateRewardList gives it the new one.
        mRewards = rewards;
        if ( mRecyclerView.getAdapter() == null){
            setAdapter();
        }

        if(paused)
            ((RewardRecyclerViewAdapter) mRecyclerView.getAdapter()).updateRewardList(rewards);

        mRecyclerView.getAdapter().notifyDataSetChanged();
        maintainBackground();
        hideLoading();
        // Clearing the flag after delivery means the next onResume refetches only if another pause
        // comes first.
        if(paused)
            paused = !paused;
    }

    private void setAdapter() {
        adapter = new RewardRecyclerViewAdapter(this, mRewards ,mPresenter, R.layout.list_item_reward_rv1);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String exceptionResponse) {
        super.onError(exceptionResponse);
        maintainBackground();
    }

    /**
     * Called after loads, errors, removals and detail results so that the empty-state view matches
     * the current list.
     */
    protected void maintainBackground() {
            if(mRewards.isEmpty()) {
                    noRewardView.setVisibility(View.VISIBLE);
            } else {
                    noRewardView.setVisibility(View.GONE);
             }
    }

    @Override
    public void onRemoveReward(int rewardId) {
        removeReward(rewardId);
        maintainBackground();
    }


}
