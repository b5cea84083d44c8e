/*
 * Base for the nearby-site screens. It creates its own SiteFragmentPresenterImpl and answers the
 * presenter's view callbacks: it alerts on rule errors, starts a survey once the rules pass, and
 * toggles an optional "no sites" panel. The survey flow runs from onSurveyRulesPassed to
 * presenter.startSurvey, then to onFinishStartSurvey, which stores the returned data and opens
 * QnrActivity.
 */
package rux.app.ui.nearby.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.nearby.SiteFragmentPresenter;
import rux.app.ui.nearby.SiteFragmentPresenterImpl;
import rux.bom.ActivityState;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;

public class BaseSiteFragment extends BaseFragment<SiteFragmentPresenter> implements SiteListView{
    /**
     * Both views are bound as optional, so a subclass layout without them leaves these fields
     * null.
     */
    @Nullable
    @BindView(R.id.nosite_text)
    protected TextView noSiteText;

    @Nullable
    @BindView(R.id.noSitesView)
    protected View noSiteView;

    public BaseSiteFragment() {
        mPresenter = new SiteFragmentPresenterImpl();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void showSiteSummaries(List<SiteSummary> siteSummaries) {
        //Do nothing
    }

    @Override
    public void showRuleErrorMessage(String message) {
        Util.alert(getActivity(), MLHelper.get("rrError"), message, 0);
    }

    @Override
    public void onSurveyRulesPassed(long siteId, long campId) {
        // The presenter reports back through onFinishStartSurvey once the survey data is ready.
        mPresenter.startSurvey(siteId, campId,getActivity());
    }
    @Override
    public void onFinishStartSurvey(QnrDataDetails qnrData) {
        // The questionnaire data goes onto the shared pending survey, and QnrActivity is flagged
        // as needing an update before it is started.
        Global.pendingSurvey.setQnrData(qnrData);
        ActivityState.setNeedsUpdate(QnrActivity.class, true);
        Util.safeStartActivity(getActivity(), QnrActivity.class);
        hideLoading();
    }

    @Override
    public void showLoading() {
        // The null check is needed because noSiteView is an optional binding.
        if(noSiteView != null)
            noSiteView.setVisibility(View.GONE);
        super.showLoading();
    }

    @Override
    public void onNoSitesAvailable() {
        // Unlike showLoading, this does no null check, so it needs a layout that contains both
        // no-site views.
        noSiteText.setText(MLHelper.get("noSitesFound"));
        noSiteView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onSearchNoSitesAvailable() {

        // Shows the same message and panel as onNoSitesAvailable.
        noSiteText.setText(MLHelper.get("noSitesFound"));
        noSiteView.setVisibility(View.VISIBLE);
    }
}
