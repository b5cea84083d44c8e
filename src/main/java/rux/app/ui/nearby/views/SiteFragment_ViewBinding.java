/*
 * Binds SiteFragment's views after the base binding sets its own: the swipe refresh layout, list,
 * banner pager and banner pull image are each looked up by id and type, and unbind clears them
 * before handing over to the base unbind.
 */
package rux.app.ui.nearby.views;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import rux.app.R;

public class SiteFragment_ViewBinding extends BaseSiteFragment_ViewBinding {
  private SiteFragment target;

  @UiThread
  public SiteFragment_ViewBinding(SiteFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the view is missing or of another type, unlike the
    // unchecked lookup of the loading view.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.bannerViewPager = Utils.findRequiredViewAsType(source, R.id.bannerViewPager, "field 'bannerViewPager'", ViewPager.class);
    target.bannerPullView = Utils.findRequiredViewAsType(source, R.id.bannerPullView, "field 'bannerPullView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SiteFragment target = this.target;
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.bannerViewPager = null;
    target.bannerPullView = null;

    super.unbind();
  }
}
