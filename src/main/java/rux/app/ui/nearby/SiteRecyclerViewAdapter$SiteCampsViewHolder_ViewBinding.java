/*
 * Wires the campaign row's name text view into its holder, and unbind releases it. The lookup is
 * required, so a row layout without that id fails at construction, with the field name in the
 * error.
 */
package rux.app.ui.nearby;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class SiteRecyclerViewAdapter$SiteCampsViewHolder_ViewBinding implements Unbinder {
  private SiteRecyclerViewAdapter.SiteCampsViewHolder target;

  @UiThread
  public SiteRecyclerViewAdapter$SiteCampsViewHolder_ViewBinding(SiteRecyclerViewAdapter.SiteCampsViewHolder target,
      View source) {
    this.target = target;

    target.mCampName = Utils.findRequiredViewAsType(source, R.id.campnamerv1, "field 'mCampName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteRecyclerViewAdapter.SiteCampsViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCampName = null;
  }
}
