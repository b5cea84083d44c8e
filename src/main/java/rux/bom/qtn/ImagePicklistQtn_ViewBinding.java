/*
 * Binds mRecyclerView from the inflated view by its picklist_view id, failing through
 * ButterKnife's required-view lookup if it is missing or not a RecyclerView. unbind clears the
 * field and the target, and a second unbind throws IllegalStateException.
 */
package rux.bom.qtn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class ImagePicklistQtn_ViewBinding implements Unbinder {
    private ImagePicklistQtn target;

    @UiThread
    public ImagePicklistQtn_ViewBinding(ImagePicklistQtn target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.picklist_view,
                "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ImagePicklistQtn target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
