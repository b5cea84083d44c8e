// Stand-in for the Android support library (support-v4 Fragment), written for this app: only the
// members the app calls or overrides. A plain fragment driven by FragmentManager/FragmentActivity.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    Bundle mArguments;
    int mFragmentId;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mFromLayout;
    boolean mHasMenu;
    boolean mMenuVisible = true;
    int mEnterAnim, mExitAnim;
    ViewGroup mContainer;
    View mView;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Resources getResources() {
        // Without a host this fails with NullPointerException, as do startActivity,
        // startActivityForResult and requestPermissions, where the support library throws
        // IllegalStateException saying the fragment is not attached.
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.mCurState = mState;
        }
        return mChildFragmentManager;
    }

    public final int getId() {
        return mFragmentId;
    }

    public final String getTag() {
        return mTag;
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isVisible() {
        return isAdded() && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) mHost.invalidateOptionsMenu();
        }
    }

    public void setMenuVisibility(boolean menuVisible) {
        if (mMenuVisible != menuVisible) {
            mMenuVisible = menuVisible;
            if (mHasMenu && isAdded()) mHost.invalidateOptionsMenu();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void startActivity(Intent intent) {
        mHost.startActivityFromFragment(this, intent, -1);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // Lifecycle steps run by the FragmentManager; the child manager follows this fragment.

    void performCreate() {
        // The saved state is null here, in performCreateView and in performActivityCreated, while
        // the support library passes the Bundle saved before the activity was recreated; nor does
        // this stub raise SuperNotCalledException when an override skips super.
        onCreate(null);
        moveTo(CREATED);
    }

    /** Inflates the view with an inflater whose <fragment> tags go to the child manager. */
    View performCreateView(ViewGroup container) {
        LayoutInflater inflater = mHost.getLayoutInflater().cloneInContext(mHost);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return "fragment".equals(name) ? getChildFragmentManager().onCreateView(parent, context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        mView = onCreateView(inflater, container, null);
        if (mView != null) onViewCreated(mView, null);
        return mView;
    }

    void performActivityCreated() {
        onActivityCreated(null);
        moveTo(ACTIVITY_CREATED);
    }

    void performStart() {
        onStart();
        moveTo(STARTED);
    }

    void performResume() {
        onResume();
        moveTo(RESUMED);
    }

    void performPause() {
        moveTo(STARTED);
        onPause();
    }

    void performStop() {
        moveTo(ACTIVITY_CREATED);
        onStop();
    }

    void performDestroyView() {
        moveTo(CREATED);
        onDestroyView();
    }

    void performDestroy() {
        moveTo(INITIALIZING);
        onDestroy();
    }

    private void moveTo(int state) {
        mState = state;
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(state);
    }
}
