/*
 * Fills a site row holder's icon, name, distance and address fields from the row view, and unbind
 * clears them. Each of the four lookups is required and type-checked, so construction fails if the
 * row layout lacks any id or holds a view of another type there.
 */
package rux.app.ui.nearby;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.widget.AutoResizeTextView;

public class SiteRecyclerViewAdapter$SiteViewHolder_ViewBinding implements Unbinder {
  private SiteRecyclerViewAdapter.SiteViewHolder target;

  @UiThread
  public SiteRecyclerViewAdapter$SiteViewHolder_ViewBinding(SiteRecyclerViewAdapter.SiteViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.site_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'name'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.site_distance, "field 'distance'", TextView.class);
    // The view behind site_address must be an AutoResizeTextView, because the holder calls
    // setMinTextSize on it right after binding.
    target.address = Utils.findRequiredViewAsType(source, R.id.site_address, "field 'address'", AutoResizeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteRecyclerViewAdapter.SiteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind throws instead of nulling the
    // fields again.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.distance = null;
    target.address = null;
  }
}
