// Stand-in for the Android support library (recyclerview-v7 RecyclerView), written for this app: only
// the members the app (and the stand-ins built on it) use. A ViewGroup that shows its adapter's items:
// under a LinearLayoutManager a framework ListView carries them, with a BaseAdapter bridge that makes
// and binds the ViewHolders per view type; any other LayoutManager places the item views itself in
// onLayoutChildren (Recycler.getViewForPosition, addView, measureChildWithMargins, layoutDecorated).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final long NO_ID = -1;

    public static abstract class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        long mItemId = NO_ID;
        int mItemViewType = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * This gives the last bound position, even after notifyDataSetChanged. The support
         * RecyclerView returns NO_POSITION (-1) for such a holder until it is bound again.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final long getItemId() {
            return mItemId;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static abstract class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            // The flag is accepted at any time here. The support Adapter throws
            // IllegalStateException while observers are registered, such as once it is set on a
            // RecyclerView.
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            final VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            holder.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Adapter.this.onViewAttachedToWindow(holder);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Adapter.this.onViewDetachedFromWindow(holder);
                }
            });
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            holder.mItemId = mHasStableIds ? getItemId(position) : NO_ID;
            onBindViewHolder(holder, position);
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A null or duplicate observer is accepted silently here. The support Adapter throws
            // IllegalArgumentException for either.
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onChanged();
        }
    }

    /** Hands item views to a LayoutManager: a scrapped holder of the same view type, else a new one, bound to the position. */
    public final class Recycler {
        final ArrayList<ViewHolder> mScrap = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public View getViewForPosition(int position) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < mScrap.size(); i++) {
                if (mScrap.get(i).mItemViewType == type) {
                    holder = mScrap.remove(i);
                    break;
                }
            }
            if (holder == null) holder = holderFor(type);
            // Every holder is rebound, even a scrapped one that still shows this position, and any
            // position is passed on to the adapter. The support Recycler reuses a valid scrapped
            // holder without binding it and throws IndexOutOfBoundsException for a position
            // outside the item count.
            mAdapter.bindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static class State {
        RecyclerView mRecyclerView;

        public int getItemCount() {
            return mRecyclerView.mAdapter != null ? mRecyclerView.mAdapter.getItemCount() : 0;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;

        /** True when a ListView carries the items (LinearLayoutManager). */
        boolean carriedByListView() {
            return false;
        }

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            mRecyclerView.defaultOnMeasure(widthSpec, heightSpec);
        }

        public void setMeasuredDimension(int widthSize, int heightSize) {
            mRecyclerView.setMeasuredDimension(widthSize, heightSize);
        }

        public View findViewByPosition(int position) {
            return mRecyclerView.findItemView(position);
        }

        public void scrollToPosition(int position) {
        }

        public void detachAndScrapAttachedViews(Recycler recycler) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                recycler.mScrap.add(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)));
            }
            mRecyclerView.removeAllViewsInLayout();
        }

        public void addView(View child) {
            mRecyclerView.addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
                    : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }

        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            // The height spec is always UNSPECIFIED here. The support LayoutManager bounds it by
            // the RecyclerView's height and mode unless it can scroll vertically.
            mRecyclerView.measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), widthUsed,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightUsed);
        }

        public void layoutDecorated(View child, int left, int top, int right, int bottom) {
            child.layout(left, top, right, bottom);
        }

        public int getDecoratedMeasuredWidth(View child) {
            return child.getMeasuredWidth();
        }

        public int getDecoratedMeasuredHeight(View child) {
            return child.getMeasuredHeight();
        }

        public int getChildCount() {
            return mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView.getChildAt(index);
        }

        public int getPosition(View view) {
            return mRecyclerView.getChildViewHolder(view).mPosition;
        }

        public int getItemCount() {
            return mRecyclerView.mAdapter != null ? mRecyclerView.mAdapter.getItemCount() : 0;
        }

        public int getWidth() {
            return mRecyclerView.getMeasuredWidth();
        }

        public int getHeight() {
            return mRecyclerView.getMeasuredHeight();
        }

        public int getPaddingLeft() {
            return mRecyclerView.getPaddingLeft();
        }

        public int getPaddingTop() {
            return mRecyclerView.getPaddingTop();
        }

        public int getPaddingRight() {
            return mRecyclerView.getPaddingRight();
        }

        public int getPaddingBottom() {
            return mRecyclerView.getPaddingBottom();
        }
    }

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final Recycler mRecycler = new Recycler();
    private final State mState = new State();
    private final HashMap<View, ViewHolder> mHolders = new HashMap<>();
    private ListView mList;
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mList != null) {
                ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
            } else {
                requestLayout();
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mState.mRecyclerView = this;
    }

    public void setLayoutManager(LayoutManager layout) {
        removeAllViews();
        mList = null;
        mLayout = layout;
        // A null layout throws NullPointerException here, while the support RecyclerView accepts
        // null. The support version also throws IllegalArgumentException for a LayoutManager
        // already attached to another RecyclerView.
        layout.mRecyclerView = this;
        if (layout.carriedByListView()) {
            mList = new ListView(getContext());
            mList.setDivider(null);
            mList.setDividerHeight(0);
            mList.setSelector(android.R.color.transparent);
            addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bridge();
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        mHolders.clear();
        mRecycler.mScrap.clear();
        if (mList == null) removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        if (mList != null) bridge();
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Nothing to do: the size always follows the layout params and the items. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void scrollToPosition(int position) {
        if (mList != null) {
            mList.setSelection(position);
        } else if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    public ViewHolder getChildViewHolder(View child) {
        // An unknown view gives null here. The support RecyclerView throws
        // IllegalArgumentException when the view has a parent other than this RecyclerView, which
        // here includes item views inside ListView rows.
        return mHolders.get(child);
    }

    @SuppressWarnings("unchecked")
    private ViewHolder holderFor(int viewType) {
        ViewHolder holder = mAdapter.createViewHolder(this, viewType);
        mHolders.put(holder.itemView, holder);
        return holder;
    }

    View findItemView(int position) {
        if (mList != null) {
            View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
            return row != null ? ((ViewGroup) row).getChildAt(0) : null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = mHolders.get(getChildAt(i));
            if (holder != null && holder.mPosition == position) return holder.itemView;
        }
        return null;
    }

    /**
     * Gives the ListView a fresh bridge for the current adapter. Each row is a FrameLayout holding
     * the holder's itemView, so the item keeps its own layout params (margins); RecyclerView view
     * types are numbered in the order they are first seen.
     */
    private void bridge() {
        mList.setAdapter(mAdapter == null ? null : new BaseAdapter() {
            private final ArrayList<Integer> mTypes = new ArrayList<>();
            private static final int TYPE_SLOTS = 8;

            @Override
            public int getCount() {
                return mAdapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return mAdapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return mAdapter.hasStableIds();
            }

            @Override
            public int getViewTypeCount() {
                return TYPE_SLOTS;
            }

            @Override
            public int getItemViewType(int position) {
                int type = mAdapter.getItemViewType(position);
                int slot = mTypes.indexOf(type);
                if (slot < 0) {
                    mTypes.add(type);
                    slot = mTypes.size() - 1;
                }
                // From the ninth type on, IGNORE_ITEM_VIEW_TYPE makes ListView pass a null
                // convertView, so each such row gets a new holder. The support RecyclerView
                // recycles any number of view types.
                return slot < TYPE_SLOTS ? slot : IGNORE_ITEM_VIEW_TYPE;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = (FrameLayout) convertView;
                ViewHolder holder;
                if (row == null) {
                    holder = holderFor(mAdapter.getItemViewType(position));
                    row = new FrameLayout(getContext());
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    row.addView(holder.itemView, lp != null ? lp : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    holder = mHolders.get(row.getChildAt(0));
                }
                mAdapter.bindViewHolder(holder, position);
                return row;
            }
        });
    }

    void defaultOnMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mList != null) {
            // in a vertical scroller (no height limit) the list takes the height of all its rows, as a RecyclerView would
            measureChild(mList, widthSpec, MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightSpec);
            setMeasuredDimension(resolveSize(mList.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(mList.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else if (mLayout == null) {
            defaultOnMeasure(widthSpec, heightSpec);
        } else {
            mLayout.onMeasure(mRecycler, mState, widthSpec, heightSpec);
            // The support RecyclerView does this only for a LayoutManager with auto-measure
            // enabled, which is off by default for custom ones. Those otherwise get only the
            // result of their own onMeasure.
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY && mAdapter != null) {
                // wrap the items: lay them out for the width, then take the height they need
                mLayout.onLayoutChildren(mRecycler, mState);
                int bottom = 0;
                for (int i = 0; i < getChildCount(); i++) bottom = Math.max(bottom, getChildAt(i).getBottom());
                setMeasuredDimension(getMeasuredWidth(), resolveSize(bottom + getPaddingBottom(), heightSpec));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mList != null) {
            mList.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mList.getMeasuredWidth(), getPaddingTop() + mList.getMeasuredHeight());
        }
        if (mLayout != null && mAdapter != null) mLayout.onLayoutChildren(mRecycler, mState);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
