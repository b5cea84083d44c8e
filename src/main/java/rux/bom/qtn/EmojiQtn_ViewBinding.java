/*
 * ButterKnife binding for EmojiQtn. The constructor finds each bound id under the source view and
 * assigns the six fields, throwing if a view is missing or has the wrong type. unbind clears the
 * fields once.
 */
package rux.bom.qtn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.misc.CustomSeekBar;

public class EmojiQtn_ViewBinding implements Unbinder {
  private EmojiQtn target;

  @UiThread
  public EmojiQtn_ViewBinding(EmojiQtn target, View source) {
    this.target = target;

    target.mEmoji = Utils.findRequiredViewAsType(source, R.id.emoji_image, "field 'mEmoji'", ImageView.class);
    target.mMinValue = Utils.findRequiredViewAsType(source, R.id.minValue, "field 'mMinValue'", TextView.class);
    target.mMaxValue = Utils.findRequiredViewAsType(source, R.id.maxValue, "field 'mMaxValue'", TextView.class);
    target.mGuide = Utils.findRequiredViewAsType(source, R.id.guide, "field 'mGuide'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", CustomSeekBar.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmojiQtn target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmoji = null;
    target.mMinValue = null;
    target.mMaxValue = null;
    target.mGuide = null;
    target.mSeekBar = null;
    target.mValue = null;
  }
}
