// Stand-in for the Android support library (support-v4 FragmentManager), written for this app: only
// the members the app calls. It attaches fragments, runs their lifecycle up to the state of its host
// (the activity, or the parent fragment for a child manager) and puts their views into the containers.
package android.support.v4.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mActivity;
    final Fragment mParent;
    int mCurState = Fragment.INITIALIZING;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExecuting;
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) return mAdded.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        return null;
    }

    public boolean executePendingTransactions() {
        // A re-entrant call just returns false here, where the support library throws
        // IllegalStateException for recursive entry.
        if (mExecuting) return false;
        boolean did = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        return did;
    }

    int commit(FragmentTransaction t) {
        enqueue(t::run);
        return -1;
    }

    private void enqueue(Runnable action) {
        mPending.add(action);
        if (mPending.size() == 1) mHandler.post(mExecCommit);
    }

    void addFragment(Fragment f, int enterAnim) {
        // Adding a fragment that is already added puts it in the list a second time, whereas the
        // support library throws IllegalStateException.
        mAdded.add(f);
        f.mAdded = true;
        f.mFragmentManager = this;
        f.mEnterAnim = enterAnim;
        if (f.mHasMenu) mActivity.invalidateOptionsMenu();
        moveToState(f, mCurState);
    }

    /** The fragment is destroyed and detached. */
    void removeFragment(Fragment f, int exitAnim) {
        mAdded.remove(f);
        f.mAdded = false;
        f.mExitAnim = exitAnim;
        if (f.mHasMenu) mActivity.invalidateOptionsMenu();
        moveToState(f, Fragment.INITIALIZING);
    }

    /** Called by the host (activity or parent fragment) as it moves through its lifecycle. */
    void dispatchState(int state) {
        mCurState = state;
        executePendingTransactions();
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                f.mHost = mActivity;
                f.mParentFragment = mParent;
                f.mFragmentManager = this;
                f.onAttach(mActivity);
                f.performCreate();
            }
            if (newState > Fragment.CREATED && f.mState == Fragment.CREATED) {
                if (f.mView == null && !f.mFromLayout) {
                    ViewGroup container = null;
                    if (f.mContainerId != 0) {
                        View root = mParent != null ? mParent.mView : mActivity.getWindow().getDecorView();
                        container = root == null ? null : (ViewGroup) root.findViewById(f.mContainerId);
                        if (container == null) {
                            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                        }
                    }
                    f.mContainer = container;
                    View view = f.performCreateView(container);
                    if (view != null && container != null) {
                        container.addView(view);
                        if (f.mEnterAnim != 0) view.startAnimation(AnimationUtils.loadAnimation(mActivity, f.mEnterAnim));
                    }
                }
                f.performActivityCreated();
            }
            if (newState > Fragment.ACTIVITY_CREATED && f.mState == Fragment.ACTIVITY_CREATED) f.performStart();
            if (newState > Fragment.STARTED && f.mState == Fragment.STARTED) f.performResume();
        } else if (f.mState > newState) {
            if (newState < Fragment.RESUMED && f.mState == Fragment.RESUMED) f.performPause();
            if (newState < Fragment.STARTED && f.mState == Fragment.STARTED) f.performStop();
            if (newState < Fragment.ACTIVITY_CREATED && f.mState == Fragment.ACTIVITY_CREATED) {
                f.performDestroyView();
                final ViewGroup container = f.mContainer;
                final View view = f.mView;
                if (container != null && view != null) {
                    if (f.mExitAnim != 0 && view.getWindowToken() != null) {
                        // keep the leaving view drawn until its exit animation has played
                        Animation anim = AnimationUtils.loadAnimation(mActivity, f.mExitAnim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                container.endViewTransition(view);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        container.startViewTransition(view);
                        view.startAnimation(anim);
                    }
                    container.removeView(view);
                }
                f.mView = null;
                f.mContainer = null;
                f.mExitAnim = 0;
            }
            if (newState < Fragment.CREATED && f.mState == Fragment.CREATED) {
                f.performDestroy();
                f.onDetach();
                f.mHost = null;
                f.mParentFragment = null;
                f.mChildFragmentManager = null;
                if (!f.mAdded) f.mFragmentManager = null;
            }
        }
    }

    /** A <fragment> tag in a layout inflated by the host: create (or find again) the fragment and return its view. */
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        String fname = attrs.getAttributeValue(null, "class");
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.name, android.R.attr.id, android.R.attr.tag});
        if (fname == null) fname = a.getString(0);
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        // Unlike the support library, no error is raised for a tag with no android:id, no
        // android:tag and no parent id; such a tag gets a new fragment on each inflation. None is
        // raised either when a fragment found by id or tag is inflated again; it is reused.
        Fragment f = id != View.NO_ID ? findFragmentById(id) : null;
        if (f == null && tag != null) f = findFragmentByTag(tag);
        if (f == null) {
            try {
                f = (Fragment) Class.forName(fname, true, context.getClassLoader()).newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Unable to instantiate fragment " + fname, e);
            }
            f.mFromLayout = true;
            f.mFragmentId = id;
            f.mContainerId = parent != null ? parent.getId() : 0;
            f.mTag = tag;
            mAdded.add(f);
            f.mAdded = true;
            moveToState(f, Fragment.CREATED);
        }
        if (f.mView == null) {
            f.performCreateView(parent instanceof ViewGroup ? (ViewGroup) parent : null);
            if (f.mView == null) throw new IllegalStateException("Fragment " + fname + " did not create a view.");
            if (id != View.NO_ID) f.mView.setId(id);
        }
        moveToState(f, mCurState);
        return f.mView;
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && f.mMenuVisible && f.mState >= Fragment.CREATED) {
                f.onCreateOptionsMenu(menu, inflater);
                show = true;
            }
            if (f.mChildFragmentManager != null) show |= f.mChildFragmentManager.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && f.mMenuVisible && f.onOptionsItemSelected(item)) return true;
            if (f.mChildFragmentManager != null && f.mChildFragmentManager.dispatchOptionsItemSelected(item)) return true;
        }
        return false;
    }
}
