// Stand-in for advrecyclerview (com.h6ah4i.android.widget.advrecyclerview), written for this app, with
// only the members the app calls or overrides, on top of the RecyclerView stand-in. The wrapped adapter
// shows the groups with the children of the expanded groups under them, all collapsed at first; a tap
// on a group row expands it (if the adapter agrees) or collapses it.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.HashSet;
import java.util.Set;

public class RecyclerViewExpandableItemManager {

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition, boolean fromUser, Object payload);
    }

    private static final int TYPE_GROUP = 0, TYPE_CHILD = 1;

    private final Set<Integer> expanded = new HashSet<>();
    private OnGroupExpandListener groupExpandListener;
    private WrapperAdapter wrapper;
    private RecyclerView recyclerView;

    /** The saved state of an earlier manager; this app passes none. */
    public RecyclerViewExpandableItemManager(Parcelable savedState) {
    }

    public void setOnGroupExpandListener(OnGroupExpandListener listener) {
        groupExpandListener = listener;
    }

    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        wrapper = new WrapperAdapter((AbstractExpandableItemAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>) adapter);
        return wrapper;
    }

    /**
     * Only keeps the view, which nothing here reads. Taps reach toggleGroup through each group
     * row's own click listener, not through a touch listener on the RecyclerView as in
     * advrecyclerview.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void collapseAll() {
        if (!expanded.isEmpty()) {
            expanded.clear();
            wrapper.notifyDataSetChanged();
        }
    }

    private void toggleGroup(RecyclerView.ViewHolder holder, int x, int y) {
        int[] pos = wrapper.unflatten(holder.getAdapterPosition());
        int group = pos[0];
        boolean expand = !expanded.contains(group);
        if (!wrapper.adapter.onCheckCanExpandOrCollapseGroup(holder, group, x, y, expand))
            return;
        // Collapsing asks no collapse hook and tells no listener, unlike advrecyclerview's
        // onHookGroupCollapse and OnGroupCollapseListener. Each change here redraws the whole
        // list, without the item animations advrecyclerview shows.
        if (!expand) {
            expanded.remove(group);
            wrapper.notifyDataSetChanged();
        } else if (wrapper.adapter.onHookGroupExpand(group, true)) {
            expanded.add(group);
            wrapper.notifyDataSetChanged();
            if (groupExpandListener != null)
                groupExpandListener.onGroupExpand(group, true, null);
        }
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final AbstractExpandableItemAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> adapter;

        WrapperAdapter(AbstractExpandableItemAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> adapter) {
            this.adapter = adapter;
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int rowsOf(int group) {
            return 1 + (expanded.contains(group) ? adapter.getChildCount(group) : 0);
        }

        /** The group and child (-1 for the group row) shown at a flat position. */
        int[] unflatten(int position) {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                if (position < rowsOf(g))
                    return new int[]{g, position - 1};
                position -= rowsOf(g);
            }
            throw new IndexOutOfBoundsException("position " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int g = 0; g < adapter.getGroupCount(); g++)
                count += rowsOf(g);
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
        }

        @Override
        public long getItemId(int position) {
            int[] pos = unflatten(position);
            long groupId = adapter.getGroupId(pos[0]);
            return pos[1] < 0 ? (groupId << 32) | 0xffffffffL : (groupId << 32) | (adapter.getChildId(pos[0], pos[1]) & 0x7fffffffL);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is always passed here and when binding, where advrecyclerview passes the
            // adapter's own group or child view type.
            if (viewType == TYPE_CHILD)
                return adapter.onCreateChildViewHolder(parent, 0);
            final RecyclerView.ViewHolder holder = adapter.onCreateGroupViewHolder(parent, 0);
            final int[] touch = new int[2];
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touch[0] = (int) event.getX();
                    touch[1] = (int) event.getY();
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(holder, touch[0], touch[1]);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] pos = unflatten(position);
            if (pos[1] < 0)
                adapter.onBindGroupViewHolder(holder, pos[0], 0);
            else
                adapter.onBindChildViewHolder(holder, pos[0], pos[1], 0);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
