/*
 * Shows rewards as rows of a RecyclerView: each row shows the title, description and validity
 * date, or, for a redeemed reward, a live countdown to its redeem expiry. Row taps go from the
 * holder to the adapter's onSelectReward and on to the presenter, which opens the detail screen.
 * When a countdown runs out, the adapter asks the owning RewardFragment to remove that reward by
 * id. Row icons are loaded through the presenter, and the call used depends on whether a client is
 * active.
 */
package rux.app.ui.reward;

import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;

import java.util.Date;
import java.util.List;

import rux.app.R;
import rux.app.ui.reward.views.RewardFragment;
import rux.app.utils.UIUtils;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.VerticalTextView;

public class RewardRecyclerViewAdapter
        extends RecyclerView.Adapter<RewardRecyclerViewAdapter.RewardViewHolder>
        implements OnRewardItemClickListener {

    private List<Object> mRewards;
    private Fragment mFragment;
    private int mRewardListLayout;
    private OnRemoveItemListener mRemoveItemListener;
    private RewardFragmentPresenter mPresenter;

    public RewardRecyclerViewAdapter(Fragment fragment, List<Object> rewards,
                                     RewardFragmentPresenter presenter, int rewardListLayout) {
        setHasStableIds(true);
        mRewards = rewards;
        mRewardListLayout = rewardListLayout;
        mFragment = fragment;
        mPresenter = presenter;
        // The fragment must be a RewardFragment, or this cast throws ClassCastException.
        mRemoveItemListener = (RewardFragment) fragment;
    }

    /**
     * Replaces the whole list and redraws every row; no per-item change is computed.
     */
    public void updateRewardList(List<Object> rewards) {
        mRewards = rewards;
        notifyDataSetChanged();
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(mRewardListLayout, parent, false);

        // Plays the slide-down animation once for each created view, not on each rebind.
        UIUtils.animateWithFlubber(view, Flubber.AnimationPreset.SLIDE_DOWN);

        return new RewardViewHolder(view).callbackTo(this);
    }

    @Override
    public void onBindViewHolder(final RewardRecyclerViewAdapter.RewardViewHolder holder, int position) {
        Object reward = mRewards.get(position);
        holder.bind(reward);

        // With an active client the icon is the org logo; otherwise it is a reward image picked by
        // reward type and by org id as text.
        if(!Global.ACTIVE_CLIENT.equals(""))
            mPresenter.loadLogoAsync(mFragment.getActivity(), RewardObject.getOrgId(reward),holder.mIcon,true);
        else
            mPresenter.loadRewardImage(mFragment.getActivity(), RewardObject.getRewardType(reward),
                    String.valueOf(RewardObject.getOrgId(reward)),holder.mIcon,true);
    }

    @Override
    public int getItemCount() {
        return mRewards.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id follows the slot rather than the reward.
        return position;
    }

    @Override
    public void onSelectReward(Object reward) {
        mPresenter.selectReward(reward, mFragment);
    }

    class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.reward_title_rv1) TextView mRewardTitle;
        @BindView(R.id.reward_desc) TextView mRewardDesc;
        @BindView(R.id.reward_expiry_rv1) VerticalTextView mValidDate;
        @BindView(R.id.reward_ic) ImageView mIcon;
        @BindView(R.id.redeemed_timer) TextView mRedeemTimer;
        @BindView(R.id.background) ImageView mBackground;

        Object mReward;
        OnRewardItemClickListener mCallback;
        CountDownTimer mCountDownTimer;
        private final View mView;

        RewardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mView = view;
            mView.setOnClickListener(this);
        }

        void bind(Object reward) {
            mRewardTitle.setText(RewardObject.getTitle(reward, null));
            mRewardDesc.setText(RewardObject.getDescription(reward, null));
            mValidDate.setText(RewardObject.getValidFromWithLineBreak(reward));
            mReward = reward;
            // Holders are recycled, so the timer from a previous binding is stopped before it can
            // write to this row's timer text or remove the old reward.
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            if (RewardObject.isRedeemed(reward)) {
                mRedeemTimer.setVisibility(View.VISIBLE);
                mBackground.setImageResource(R.drawable.ic_kodo_coupon_images_coupon_used);
                mValidDate.setVisibility(View.GONE);
                Date redeemExpiry = null;
                if (RewardObject.getRedeemExpiry(mReward) != null) {
                    redeemExpiry = RewardObject.getRedeemExpiry(mReward);
                    long currDate = Util.getCurrentServerTime().getTime();
                    // The countdown length is the time from the server's current time to the
                    // redeem expiry, in milliseconds; a value of zero or less makes CountDownTimer
                    // finish right away.
                    long diff = redeemExpiry.getTime() - currDate;

                    mCountDownTimer = new CountDownTimer(diff, 1000) {
                        public void onTick(long millisUntilFinished) {
                            mRedeemTimer.setText(convertToTimeString(millisUntilFinished));
                        }

                        public void onFinish() {
                            // Removal is by reward id through the fragment, which updates its list
                            // and the empty-list view.
                            mRemoveItemListener.onRemoveReward((int) RewardObject.getId(mReward));
                        }
                    }.start();
                }
            } else {
                mBackground.setImageResource(R.drawable.ic_kodo_coupon_images_coupon);
                mRedeemTimer.setVisibility(View.GONE);
                mValidDate.setVisibility(View.VISIBLE);
            }
        }

        RewardViewHolder callbackTo(OnRewardItemClickListener callback) {
            mCallback = callback;
            return this;
        }

        @Override
        public void onClick(View v) {
            getLayoutPosition();
            mCallback.onSelectReward(mReward);
        }
    }

    /**
     * Formats remaining milliseconds as mm:ss, or as hh:mm:ss once an hour or more remains. For
     * example, 125000 gives 125 seconds, which is 2 minutes 5 seconds, "02:05". 3725000 gives 62
     * minutes, which is 1 hour 2 minutes 5 seconds, "01:02:05". Partial seconds are dropped.
     */
    private String convertToTimeString(long milli) {
        String result = "";
        int seconds = (int) (milli / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        if (hours > 0) {
            result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            result = String.format("%02d:%02d", minutes, seconds);
        }
        return result;
    }

    /**
     * Receives the id of a reward whose redeem countdown has finished.
     */
    public interface OnRemoveItemListener {
        void onRemoveReward(int rewardId);
    }

}
