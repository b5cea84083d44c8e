// Stand-in for advrecyclerview (com.h6ah4i.android.widget.advrecyclerview), written for this app, with
// only the members the app calls or overrides, on top of the RecyclerView stand-in.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * No expand-state flags, unlike advrecyclerview's class.
 */
public abstract class AbstractExpandableItemViewHolder extends RecyclerView.ViewHolder {
    public AbstractExpandableItemViewHolder(View itemView) {
        super(itemView);
    }
}
