// Stand-in for the Android support library (support-v4 FragmentTransaction), written for this app:
// only the members the app calls. A recorded list of add/replace/remove steps that the
// FragmentManager runs on commit.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    private static final class Op {
        int cmd;
        Fragment fragment;
        int enterAnim, exitAnim;
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private int mEnterAnim, mExitAnim;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(OP_ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(OP_REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(OP_REMOVE, fragment.mContainerId, fragment, fragment.mTag);
    }

    /** View animations (R.anim) for the entering and the leaving fragment views of the following steps. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        mEnterAnim = enter;
        mExitAnim = exit;
        return this;
    }

    public int commit() {
        // Both commit methods behave alike here: no IllegalStateException is thrown after the
        // activity has saved its state or when the same transaction is committed twice, though the
        // support library throws in both cases.
        return mManager.commit(this);
    }

    public int commitAllowingStateLoss() {
        return mManager.commit(this);
    }

    private FragmentTransaction op(int cmd, int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        fragment.mFragmentId = containerViewId;
        if (tag != null) fragment.mTag = tag;
        Op op = new Op();
        op.cmd = cmd;
        op.fragment = fragment;
        op.enterAnim = mEnterAnim;
        op.exitAnim = mExitAnim;
        mOps.add(op);
        return this;
    }

    void run() {
        for (Op op : mOps) {
            if (op.cmd == OP_REPLACE) {
                for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                    if (old.mContainerId == op.fragment.mContainerId && old != op.fragment) {
                        mManager.removeFragment(old, op.exitAnim);
                    }
                }
            }
            if (op.cmd == OP_REMOVE) {
                mManager.removeFragment(op.fragment, op.exitAnim);
            } else {
                mManager.addFragment(op.fragment, op.enterAnim);
            }
        }
    }
}
