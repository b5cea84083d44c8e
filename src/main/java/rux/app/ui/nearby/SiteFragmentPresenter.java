/*
 * Declares what a site-list screen's presenter offers: loading and searching sites, choosing a
 * site or campaign, starting a survey, handling the map menu item, and checking the app version
 * and location service. Each call takes the Activity or Fragment it needs instead of the presenter
 * holding one.
 */
package rux.app.ui.nearby;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import rux.app.ui.FragmentPresenter;
import rux.app.ui.nearby.views.SiteListView;

public interface SiteFragmentPresenter extends FragmentPresenter<SiteListView> {
    void onSiteSearchTextChange(String query);

    boolean selectSite(Object site, Activity activity);

    void selectCampaign(long siteId, long campId, Activity activity);

    void startSurvey(long siteId, long campId, Activity activity);

    void onSiteSearchWithText(String client, String query);

    void onRetrieveNearbySite(String client, String query);

    void onOptionItemSelected(MenuItem item, Fragment hostFragmentActivity, Fragment destinationFragmentActivity, int animIn, int animOut);

    void checkAppVersion(Fragment parentFragment);

    void checkLocationService(Activity activity);
}
