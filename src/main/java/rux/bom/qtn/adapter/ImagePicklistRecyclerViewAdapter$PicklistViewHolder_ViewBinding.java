/*
 * Links the picklist row holder's image and text fields to views found by id in the row view, and
 * sets both fields back to null on unbind.
 */
package rux.bom.qtn.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class ImagePicklistRecyclerViewAdapter$PicklistViewHolder_ViewBinding implements Unbinder {
  private ImagePicklistRecyclerViewAdapter.PicklistViewHolder target;

  @UiThread
  public ImagePicklistRecyclerViewAdapter$PicklistViewHolder_ViewBinding(ImagePicklistRecyclerViewAdapter.PicklistViewHolder target,
      View source) {
    this.target = target;

    // The lookup throws if the row layout has no view with that id or the view is of another type,
    // so the layout must define both ids.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.picklist_image_view, "field 'mImageView'", AppCompatImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.picklist_text_view, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePicklistRecyclerViewAdapter.PicklistViewHolder target = this.target;
    // The target is cleared on the first unbind, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
