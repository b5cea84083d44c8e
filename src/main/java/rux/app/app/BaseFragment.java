package rux.app.app;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import rux.app.R;
import rux.app.ui.FragmentPresenter;
import rux.app.ui.MainView;
import rux.bom.MLHelper;
import rux.misc.Util;

/**
 * Base of the app's pages: the presenter, the loading view of the page's layout (when it has one)
 * and the MainView callbacks the presenters use.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements MainView {
    protected P mPresenter;

    /**
     * Nullable because the binding looks the view up without a check; every use below tolerates a
     * page whose layout has no loading view.
     */
    @Nullable
    @BindView(R.id.loading_view)
    protected View mLoadingView;

    /** No client of this build assigns a page background, so the layout's own stays. */
    public void setBackGround(View root) {
    }

    @Override
    public void showLoading() {
        if (mLoadingView != null) {
            // An earlier fade may have left the view transparent or mid-animation, so it is reset
            // before it is made visible.
            resetLoadingView(mLoadingView);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
    }

    /** Clears what an earlier fade left on the loading view before it is shown again. */
    protected void resetLoadingView(View loadingView) {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setAlpha(1f);
        }
    }

    @Override
    public void onError(String msg) {
        hideLoading();
        // The fragment may be detached by the time the error arrives; loading is still hidden, but
        // the alert needs an activity.
        if (isAdded())
            Util.alert(getActivity(), MLHelper.get("error"), msg, 0);
    }

    @Override
    public void stopRefresh() {
        View root = getView();
        // Skipped when the view is gone or the layout has no swipe refresh layout.
        SwipeRefreshLayout refresh = root == null ? null : (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        if (refresh != null)
            refresh.setRefreshing(false);
    }

    /**
     * Empty here, so a page that doesn't handle search ignores the query.
     */
    public void onSearchQueryTextChange(String query) {
    }

    public void onSiteSearchWithText(String query) {
    }
}
