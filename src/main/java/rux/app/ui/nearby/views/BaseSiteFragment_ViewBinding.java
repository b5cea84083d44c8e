/*
 * Binds the two optional no-site views onto BaseSiteFragment after the base fragment's bindings,
 * and clears them before releasing the base bindings. Both lookups accept a missing view and leave
 * the field null.
 */
package rux.app.ui.nearby.views;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class BaseSiteFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BaseSiteFragment target;

  @UiThread
  public BaseSiteFragment_ViewBinding(BaseSiteFragment target, View source) {
    super(target, source);

    this.target = target;

    // findViewById returns null when the layout has no noSitesView, which matches the field's
    // optional binding.
    target.noSiteView = source.findViewById(R.id.noSitesView);
    target.noSiteText = Utils.findOptionalViewAsType(source, R.id.nosite_text, "field 'noSiteText'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseSiteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noSiteView = null;
    target.noSiteText = null;

    super.unbind();
  }
}
