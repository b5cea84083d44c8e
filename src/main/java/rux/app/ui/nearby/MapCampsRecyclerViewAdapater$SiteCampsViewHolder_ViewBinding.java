/*
 * Connects SiteCampsViewHolder's camp-name field to the TextView of an inflated row and later
 * clears it: the constructor finds the view by id and fails when it is missing or is not a
 * TextView.
 */
package rux.app.ui.nearby;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class MapCampsRecyclerViewAdapater$SiteCampsViewHolder_ViewBinding implements Unbinder {
  private MapCampsRecyclerViewAdapater.SiteCampsViewHolder target;

  @UiThread
  public MapCampsRecyclerViewAdapater$SiteCampsViewHolder_ViewBinding(MapCampsRecyclerViewAdapater.SiteCampsViewHolder target, View source) {
    this.target = target;

    target.mCampName = Utils.findRequiredViewAsType(source, R.id.campname_map_rv1, "field 'mCampName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapCampsRecyclerViewAdapater.SiteCampsViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCampName = null;
  }
}
