/*
 * Binds the reward list row's views into a RewardViewHolder's fields by resource id and clears
 * them again on unbind, following the ButterKnife Unbinder contract.
 */
package rux.app.ui.reward;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.widget.VerticalTextView;

public class RewardRecyclerViewAdapter$RewardViewHolder_ViewBinding implements Unbinder {
  private RewardRecyclerViewAdapter.RewardViewHolder target;

  @UiThread
  public RewardRecyclerViewAdapter$RewardViewHolder_ViewBinding(RewardRecyclerViewAdapter.RewardViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view is not of the given
    // class, so the row layout must contain all six views.
    target.mRewardTitle = Utils.findRequiredViewAsType(source, R.id.reward_title_rv1, "field 'mRewardTitle'", TextView.class);
    target.mRewardDesc = Utils.findRequiredViewAsType(source, R.id.reward_desc, "field 'mRewardDesc'", TextView.class);
    target.mValidDate = Utils.findRequiredViewAsType(source, R.id.reward_expiry_rv1, "field 'mValidDate'", VerticalTextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.reward_ic, "field 'mIcon'", ImageView.class);
    target.mRedeemTimer = Utils.findRequiredViewAsType(source, R.id.redeemed_timer, "field 'mRedeemTimer'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardRecyclerViewAdapter.RewardViewHolder target = this.target;
    // Nulling target first makes a second unbind fail with this exception instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row views.
    target.mRewardTitle = null;
    target.mRewardDesc = null;
    target.mValidDate = null;
    target.mIcon = null;
    target.mRedeemTimer = null;
    target.mBackground = null;
  }
}
