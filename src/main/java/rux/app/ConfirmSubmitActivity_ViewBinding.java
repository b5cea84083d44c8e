/*
 * Fills the two annotated view fields of ConfirmSubmitActivity and clears them again. The
 * one-argument constructor searches the window's decor view. reward_title is required and
 * backgroundImage is optional, so only a missing title fails binding. unbind nulls both fields and
 * drops the target, and a second call throws IllegalStateException.
 */
package rux.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfirmSubmitActivity_ViewBinding implements Unbinder {
  private ConfirmSubmitActivity target;

  @UiThread
  public ConfirmSubmitActivity_ViewBinding(ConfirmSubmitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmSubmitActivity_ViewBinding(ConfirmSubmitActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.reward_title, "field 'mTitle'", TextView.class);
    target.mBackgroundImage = Utils.findOptionalViewAsType(source, R.id.backgroundImage, "field 'mBackgroundImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmSubmitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBackgroundImage = null;
  }
}
