/*
 * Carries the nearby-site screen's user actions to background tasks, then passes their results
 * back to the attached view. Each request builds a task fluently, registers this presenter as its
 * callback and runs it behind a connectivity check, and the task later calls one of the listener
 * methods here. Loading and searching sites end in near-identical callbacks that post a bus event
 * and show the summaries, with isSearchQuery choosing the empty-list message. Choosing a site or
 * campaign runs a survey rule check whose success goes to the view, while startSurvey separately
 * fetches questionnaire data.
 */
package rux.app.ui.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;

import java.util.List;

import rux.app.R;
import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.app.ui.FragmentPresenterImpl;
import rux.app.ui.nearby.views.SiteListView;
import rux.app.utils.UIUtils;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.CheckAppVersionTask;
import rux.ws.task.RetrieveNearbySitesTask;
import rux.ws.task.SearchSiteTask;
import rux.ws.task.StartSurveyTask;
import rux.ws.task.SurveyruleCheckerTask;

public class SiteFragmentPresenterImpl extends FragmentPresenterImpl<SiteListView> implements SiteFragmentPresenter,

        SurveyruleCheckerTask.RuleCallbackListener,
        RetrieveNearbySitesTask.OnFinishRetrieveSiteListener,
        SearchSiteTask.OnFinishSearchSiteListener,
        StartSurveyTask.OnFinishRetrievingSurveyListener,
        CheckAppVersionTask.OnFinishCheckAppVersionListener {

    /**
     * Written by onSiteSearchWithText and onRetrieveNearbySite and read by the list callbacks;
     * with one flag for both, overlapping loads let the latest request decide the empty-list
     * message.
     */
    boolean isSearchQuery;

    /**
     * Shared error path for the tasks: shows the message and hides the loading indicator that the
     * request methods turned on.
     */
    @Override
    public void onError(String errorMessage) {
        mView.onError(errorMessage);
        mView.hideLoading();
    }

    @Override
    public boolean selectSite(Object site, Activity activity) {
        // Stored before the campaign count is checked, so the chosen site is kept whether or not a
        // rule check starts.
        Global.siteObject = site;
        // Returns true at once when the site has zero or several campaigns; with exactly one, that
        // campaign is checked and false is returned, and the outcome arrives later through a
        // callback.
        if (shouldShowQnrActivity(site)) {
            mView.showLoading();
            SurveyruleCheckerTask task =
                    SurveyruleCheckerTask.checkRuleFor()
                            .campId(SiteObject.getSiteCampaigns(site).get(0).getCampId())
                            .siteId(SiteObject.getSiteId(site))
                            .requestedByActivity(activity)
                            .callbackTo(this, SurveyruleCheckerTask.class);
            // The task runs behind a connectivity check against a public endpoint that answers
            // with an empty 204 response.
            task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
        } else return true;
        return false;
    }

    @Override
    public void selectCampaign(long siteId, long campId, Activity activity) {
        // Loading is hidden again by onRulecheckfailed or onError; onRulecheckSucceed does not
        // hide it here.
        mView.showLoading();
        SurveyruleCheckerTask task =
                SurveyruleCheckerTask.checkRuleFor()
                        .campId(campId)
                        .siteId(siteId)
                        .requestedByActivity(activity)
                        .callbackTo(this, SurveyruleCheckerTask.class);
        task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onRulecheckfailed(String errorMessage) {
        mView.hideLoading();
        mView.showRuleErrorMessage(errorMessage);
    }

    @Override
    public void onRulecheckSucceed(long siteId, long campId) {
        // Only passes the ids to the view; the survey itself starts when startSurvey is called.
        mView.onSurveyRulesPassed(siteId, campId);
    }

    @Override
    public void startSurvey(long siteId, long campId, Activity activity) {
        // The language id comes from the device user of the given activity, and unlike the other
        // requests no loading indicator is shown.
        StartSurveyTask task =
                StartSurveyTask.createNewSurveyWith()
                        .siteId(siteId)
                        .campId(campId)
                        .lcid(DeviceUserObject.getValidLcid(Common.getDeviceUser(activity)))
                        .requestedByActivity(activity)
                        .callbackTo(this, StartSurveyTask.class);
        task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onStartSurveySuccess(QnrDataDetails qnrDataDetails) {
        mView.onFinishStartSurvey(qnrDataDetails);
    }

    @Override
    public void onSiteSearchTextChange(String newText) {

    }

    @Override
    public void onSiteSearchWithText(String client, String query) {
        mView.showLoading();
        // An empty query clears the flag, so an empty result shows the general no-sites message:
        // query "" gives false and onNoSitesAvailable, while query "park" gives true and
        // onSearchNoSitesAvailable. The query must not be null.
        isSearchQuery = !query.isEmpty();
        SearchSiteTask task =
                SearchSiteTask.searchSites()
                        .forClient(client)
                        .withSearchQuery(query)
                        .callbackTo(this, SearchSiteTask.class);
        task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");

    }

    @Override
    public void onRetrieveNearbySite(String client, String query) {
        mView.showLoading();
        // Same flag rule as a search: only a non-empty query makes an empty result read as a
        // search miss.
        isSearchQuery = !query.isEmpty();
        RetrieveNearbySitesTask task =
                RetrieveNearbySitesTask.retrieveSites()
                        .forClient(client)
                        .withSearchQuery(query)
                        .callbackTo(this, RetrieveNearbySitesTask.class);
        task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onSuccessfullyRetrievedSites(List<SiteSummary> siteSummaryList) {
        // A RuntimeException from posting or from a subscriber is logged and dropped, so the view
        // is still updated below.
        try {
            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(siteSummaryList));
        } catch (RuntimeException exc) {
            Log.d("onSiteListChanged", exc.getMessage());
        }
        // The empty-list message is shown, and the empty list is still passed to showSiteSummaries
        // afterwards.
        if (siteSummaryList.isEmpty()) {
            if (isSearchQuery) mView.onSearchNoSitesAvailable();
            else mView.onNoSitesAvailable();
        }
        mView.showSiteSummaries(siteSummaryList);

        mView.hideLoading();
        // Only this callback calls stopRefresh; the search callback does not.
        mView.stopRefresh();
    }

    @Override
    public void onOptionItemSelected(MenuItem item, Fragment hostFragmentActivity, Fragment destinationFragmentActivity, int animIn, int animOut) {
        // Only the map item switches fragments, using the given animations; other items are
        // ignored.
        switch (item.getItemId()) {
            case R.id.mapnavbar:
                UIUtils.commitFragmentWithAnim(hostFragmentActivity, destinationFragmentActivity, animIn, animOut);
                break;
            default:
                break;
        }
    }

    /**
     * True for exactly one campaign, while zero or several give false; expects a non-null campaign
     * list.
     */
    private boolean shouldShowQnrActivity(Object site) {
        return SiteObject.getSiteCampaigns(site).size() == 1;
    }

    @Override
    public void checkAppVersion(Fragment parentFragment) {
        // The fragment must be attached, since its activity is read here.
        CheckAppVersionTask task =
                CheckAppVersionTask.checkAppVersion()
                        .requestedByActivity(parentFragment.getActivity())
                        .callbackTo(this, CheckAppVersionTask.class);
        task.executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void checkLocationService(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so with GPS off the first dialog appears even if other
        // location sources are on.
        boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsOn) {
            new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                    .setTitle(MLHelper.get("locationServices"))
                    .setMessage(MLHelper.get("failLocation"))
                    .setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (Util.location != null && Util.location.getAccuracy() > 500) {
            new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                    .setTitle(MLHelper.get("locationInformation"))
                    .setMessage(MLHelper.get("iphoneLowaccuracy"))
                    .setPositiveButton(MLHelper.get("locationServices"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onUpdateRequire(Activity activity) {
        // Cannot be dismissed by back or outside taps and has only the update button, which opens
        // the download page.
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(MLHelper.get("appUpdate"))
                .setMessage(MLHelper.get("oldApp"))
                .setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The Global check on the package name picks a fixed download page;
                        // otherwise the store listing for this package id opens.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Global.isKODOChina(activity.getPackageName()) ? Uri.parse("http://www.download.example/app-cn.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(browserIntent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onUpdateOptional(Activity activity) {
        // Same as the required update, with an extra button that just closes the dialog.
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(MLHelper.get("updateOptionalHeader"))
                .setMessage(MLHelper.get("updateOptionalBody"))
                .setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Global.isKODOChina(activity.getPackageName()) ? Uri.parse("http://www.download.example/app-cn.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(browserIntent);
                    }
                })
                .setNegativeButton(MLHelper.get("updateLater"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Mirrors onSuccessfullyRetrievedSites: bus event, empty-list message chosen by isSearchQuery,
     * then the summaries.
     */
    @Override
    public void onSuccessfullySearchSites(List<SiteSummary> siteSummaryList) {
        try {
            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(siteSummaryList));
        } catch (RuntimeException exc) {
            Log.d("onSiteListChanged", exc.getMessage());
        }
        if (siteSummaryList.isEmpty()) {
            if (isSearchQuery) mView.onSearchNoSitesAvailable();
            else mView.onNoSitesAvailable();
        }
        mView.showSiteSummaries(siteSummaryList);

        mView.hideLoading();
    }
}
