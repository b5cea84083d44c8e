// Stand-in for advrecyclerview (com.h6ah4i.android.widget.advrecyclerview), written for this app, with
// only the members the app calls or overrides, on top of the RecyclerView stand-in.
// The groups and children reach a RecyclerView through RecyclerViewExpandableItemManager.createWrappedAdapter,
// which calls the methods below; the adapter's own flat-list methods are not used.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AbstractExpandableItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract long getGroupId(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int groupPosition, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, int viewType);

    /** Asked on a tap on a group row (x, y within the row) whether it may expand or collapse. */
    public abstract boolean onCheckCanExpandOrCollapseGroup(GVH holder, int groupPosition, int x, int y, boolean expand);

    /** Asked before a group expands; false keeps it collapsed. */
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("use RecyclerViewExpandableItemManager.createWrappedAdapter");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("use RecyclerViewExpandableItemManager.createWrappedAdapter");
    }

    @Override
    public int getItemCount() {
        return getGroupCount();
    }
}
