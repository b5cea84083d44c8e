/*
 * Wires RatingQtn's four view fields by looking up each id in the source view. A missing id, or a
 * view of the wrong type, fails with a message that names the field. unbind sets those fields to
 * null and clears its target, so a second call throws.
 */
package rux.bom.qtn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.misc.CustomRatingBar;

public class RatingQtn_ViewBinding implements Unbinder {
  private RatingQtn target;

  @UiThread
  public RatingQtn_ViewBinding(RatingQtn target, View source) {
    this.target = target;

    // Each lookup throws rather than returning null, so once the constructor finishes, all four
    // fields are set.
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", CustomRatingBar.class);
    target.mSelectedValue = Utils.findRequiredViewAsType(source, R.id.selectedValue, "field 'mSelectedValue'", TextView.class);
    target.mBestValue = Utils.findRequiredViewAsType(source, R.id.bestValue, "field 'mBestValue'", TextView.class);
    target.mLeastValue = Utils.findRequiredViewAsType(source, R.id.leastValue, "field 'mLeastValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingQtn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRatingBar = null;
    target.mSelectedValue = null;
    target.mBestValue = null;
    target.mLeastValue = null;
  }
}
