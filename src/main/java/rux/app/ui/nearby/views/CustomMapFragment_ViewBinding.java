/*
 * Binds the map fragment's list, campaign panel, hidden site name and parent panel views to its
 * fields, and routes taps on the parent panel to onParentMapViewTapped through Butter Knife's
 * lookup helpers. The base class binds its own views first in the constructor and releases them
 * last in unbind, so this class's work sits between those two calls.
 */
package rux.app.ui.nearby.views;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import rux.app.R;

public class CustomMapFragment_ViewBinding extends BaseSiteFragment_ViewBinding {
  private CustomMapFragment target;

  /**
   * Keeps the parent panel view so unbind can remove the click listener set on it.
   */
  private View view2131689758;

  @UiThread
  public CustomMapFragment_ViewBinding(final CustomMapFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.camp_list_map, "field 'mRecyclerView'", RecyclerView.class);
    target.mHiddenCampaignPanel = Utils.findRequiredViewAsType(source, R.id.camplist_container, "field 'mHiddenCampaignPanel'", ViewGroup.class);
    target.mSiteNameViewHidden = Utils.findRequiredViewAsType(source, R.id.site_name_map, "field 'mSiteNameViewHidden'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.parent_map_panel, "field 'mParentView' and method 'onParentMapViewTapped'");
    target.mParentView = Utils.castView(view, R.id.parent_map_panel, "field 'mParentView'", ViewGroup.class);
    view2131689758 = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, so
    // rapid taps do not call the handler repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParentMapViewTapped();
      }
    });
  }

  @Override
  public void unbind() {
    CustomMapFragment target = this.target;
    // A second unbind finds target already null and fails instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mHiddenCampaignPanel = null;
    target.mSiteNameViewHidden = null;
    target.mParentView = null;

    view2131689758.setOnClickListener(null);
    view2131689758 = null;

    super.unbind();
  }
}
