/*
 * Binds the WebView with id webView to CustomAlert.mMessage in the constructor, and unbind nulls
 * both that field and the held target.
 */
package rux.misc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class CustomAlert_ViewBinding implements Unbinder {
  private CustomAlert target;

  @UiThread
  public CustomAlert_ViewBinding(CustomAlert target, View source) {
    this.target = target;

    target.mMessage = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mMessage'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomAlert target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessage = null;
  }
}
