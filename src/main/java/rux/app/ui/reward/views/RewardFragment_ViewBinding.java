/*
 * Binds RewardFragment's reward list, empty-state text and empty-state view after
 * BaseFragment_ViewBinding sets the loading view, and clears them in unbind before the base unbind
 * runs.
 */
package rux.app.ui.reward.views;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class RewardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private RewardFragment target;

  @UiThread
  public RewardFragment_ViewBinding(RewardFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.reward_list, "field 'mRecyclerView'", RecyclerView.class);
    target.noRewardText = Utils.findRequiredViewAsType(source, R.id.noreward_text, "field 'noRewardText'", TextView.class);
    // noRewardView is bound without a type check, as a plain View.
    target.noRewardView = Utils.findRequiredView(source, R.id.noRewardView, "field 'noRewardView'");
  }

  @Override
  public void unbind() {
    RewardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.noRewardText = null;
    target.noRewardView = null;

    // The base class keeps its own target, so its unbind still clears mLoadingView after this
    // target has been nulled.
    super.unbind();
  }
}
