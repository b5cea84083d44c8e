/*
 * Lists the sites nearest the user and starts a survey from a tapped site. loadData runs a
 * background task that takes sites from the local database, each with its campaigns attached, when
 * Util.isCBReady holds, and from SiteLists otherwise, then fills the list through
 * NearbySiteAdapter. It also starts the app version check, whose update callbacks go to mPrompts,
 * and the location service check. A tap runs selectSite off the main thread, which either checks
 * the rules and creates a survey for a single campaign or opens the campaign list. loadData
 * touches the views found in onCreateView, so it must be called after the view is created.
 */
package rux.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import rux.app.CampaignsActivity;
import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.nearby.SiteFragmentPresenterImpl;
import rux.app.utils.StringUtils;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteLists;
import rux.bom.SiteObject;
import rux.bom.UserFactory;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.WSHelper;
import rux.ws.task.CheckAppVersionTask;

/**
 * The nearby sites page: the sites closest to the user, from the local database when it is ready
 * and from the server otherwise. A site with one campaign goes to its rule check and survey, a
 * site with several to the campaign list.
 */
public class NearbySitesFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        CheckAppVersionTask.OnFinishCheckAppVersionListener {

    private ListView mListView;
    private TextView mNoSitesText;
    /**
     * Replaced by each finished load; onItemClick reads the tapped site from it.
     */
    private NearbySiteAdapter mAdapter;
    /** The update and location dialogs of the nearby code. */
    private final SiteFragmentPresenterImpl mPrompts = new SiteFragmentPresenterImpl();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public NearbySitesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby_sites, container, false);
        setBackGround(rootView);
        // Binding sets mLoadingView without a type check; when the layout has no loading view it
        // stays null, and showLoading and hideLoading then do nothing.
        ButterKnife.bind(this, rootView);
        mListView = (ListView) rootView.findViewById(R.id.site_list);
        mListView.setOnItemClickListener(this);
        mNoSitesText = (TextView) rootView.findViewById(R.id.nosite_text);
        UserFactory.setClientSettings(null, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen is reported once the host activity exists, since the call needs it.
        Global.sendFAScreenOnly(getActivity(), Global.FA_NEARBY_SITES);
    }

    /**
     * Loads the nearby sites, and checks the app version and the location service.
     */
    public void loadData() {
        // The activity is captured while the fragment is attached; the background work keeps using
        // it, and onPostExecute checks isAdded before touching views.
        final Activity activity = getActivity();
        new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected void onPreExecute() {
                // Both the list and the empty text are hidden so that a reload does not show the
                // previous result under the loading view.
                mNoSitesText.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                showLoading();
            }

            @Override
            protected List<Object> doInBackground(Void... params) {
                List<Object> sites = new ArrayList<Object>();
                if (Util.isCBReady(activity)) {
                    // with their campaigns, as the local site search gives them
                    for (SiteDocument site : CBQuery.getNearbySites(activity)) {
                        // Attaching the campaigns here lets selectSite take them from the site
                        // instead of asking WSHelper when they are set.
                        site.setSiteCampaigns(CBQuery.getSiteCampaigns(activity, site.getId(), false));
                        sites.add(site);
                    }
                } else
                    sites.addAll(SiteLists.getNearbySitesAndCache(activity));
                return sites;
            }

            @Override
            protected void onPostExecute(List<Object> sites) {
                // The fragment may have been detached while the sites loaded, and its views and
                // activity can no longer be used.
                if (!isAdded())
                    return;
                // The row layout is chosen per client by UserFactory and passed to the adapter,
                // which inflates it for each row.
                mAdapter = new NearbySiteAdapter(activity, UserFactory.getNearbySiteListLayout(activity), sites);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                hideLoading();
                // With no sites, a location error is logged and the empty text is shown over the
                // empty list.
                if (sites.isEmpty()) {
                    Util.logLocationError(activity, true, "");
                    mNoSitesText.setText(MLHelper.get("noSitesFound"));
                    mNoSitesText.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

        // The version check runs alongside the site load, independently of it, and reports through
        // onUpdateOptional or onUpdateRequire below.
        CheckAppVersionTask.checkAppVersion()
                .requestedByActivity(activity)
                .callbackTo(this, CheckAppVersionTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
        mPrompts.checkLocationService(activity);
    }

    @Override
    public void onUpdateOptional(Activity activity) {
        // Both update callbacks hand the dialog to mPrompts, which owns the update and location
        // prompts.
        mPrompts.onUpdateOptional(activity);
    }

    @Override
    public void onUpdateRequire(Activity activity) {
        mPrompts.onUpdateRequire(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        final Activity activity = getActivity();
        // The site is read on the main thread, before the task starts, because the adapter belongs
        // to the main thread.
        final Object site = mAdapter.getItem(position);
        // The rule check and survey creation call the server, so they run off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The list is dimmed while the site is processed, and onPostExecute restores full
                // opacity.
                mListView.setAlpha(0.1f);
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                selectSite(activity, site);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hideLoading();
                mListView.setAlpha(1.0f);
            }
        }.execute();
    }

    /**
     * As SearchFragment.onItemClickContinue: one campaign goes to the rule check and the survey,
     * several to the campaign list (which reads the campaigns itself), none does nothing.
     */
    protected void selectSite(Activity activity, Object site) {
        // The chosen site goes into Global and any campaign list left from an earlier choice is
        // cleared; the multi-campaign branch relies on it staying null.
        Global.siteObject = site;
        Global.siteCampaigns = null;
        long siteId = SiteObject.getSiteId(site);
        // Connectivity is read once, so the rule check and the survey creation get the same value.
        boolean notConnected = WSHelper.isNotConnected(activity.getApplicationContext());

        List<Object> campaigns;
        // Campaigns attached to the site are copied into a new list; a site without them has its
        // campaigns fetched through WSHelper.
        if (SiteObject.getSiteCampaigns(site) != null) {
            campaigns = new ArrayList<Object>(SiteObject.getSiteCampaigns(site));
        } else {
            campaigns = WSHelper.getSiteCampaigns(activity, siteId);
        }
        // One campaign goes straight to the rule check; for example a site with one campaign gets
        // a rule check and, if nothing blocks it, a survey.
        if (campaigns.size() == 1) {
            RuleResponse rr = WSHelper.checkSurveyRules(activity, siteId, campaigns.get(0), notConnected);
            // A null response or one with both texts empty lets the survey go ahead; for example a
            // static text "X" with an empty dynamic text shows an alert reading "X" followed by an
            // empty line.
            if (rr != null && (rr.getDynamicText().length() > 0 || rr.getStaticText().length() > 0)) {
                Util.alert(activity, MLHelper.get("rrError"), rr.getStaticText() + "\n" + rr.getDynamicText(), 0);
            } else {
                createNewSurvey(activity, campaigns.get(0), siteId, notConnected);
            }
        } else if (campaigns.size() > 1) {
            // Global.siteCampaigns stays null: the site's list holds SiteCampaigns, which lack the
            // login flag, so CampaignsActivity reads the campaigns themselves
            Util.safeStartActivity(activity, CampaignsActivity.class);
        }
    }

    protected void createNewSurvey(Activity activity, Object camp, long siteId, boolean notConnected) {
        // The device user is set up when missing, before its lcid is read below.
        if (Global.deviceUser == null) {
            WSHelper.initDeviceUser(activity);
        }
        // Global.campId is set before the survey is created, whether or not creation succeeds.
        Global.campId = CampaignObject.getId(camp);
        long lcid = DeviceUserObject.getValidLcid(Common.getDeviceUser(activity));
        QnrDataDetails survey = new QnrDataDetails(CampaignObject.getId(camp), lcid, siteId, WSHelper.userId, null, Util.getLocalIpAddress());
        survey = WSHelper.createNewSurvey(activity, survey, notConnected);
        // A null survey means creation failed, and no screen is opened.
        if (survey != null) {
            // The survey is stored as pending and QnrActivity is flagged to refresh before it is
            // started, so it opens on this survey.
            Global.pendingSurvey.setQnrData(survey);
            ActivityState.setNeedsUpdate(QnrActivity.class, true);
            Util.safeStartActivity(activity, QnrActivity.class);
        }
    }

    private class NearbySiteAdapter extends ArrayAdapter<Object> {
        private final LayoutInflater mInflater;
        private final int mResourceId;

        NearbySiteAdapter(Context context, int resource, List<Object> sites) {
            super(context, resource, sites);
            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only a new row is inflated.
            if (convertView == null)
                convertView = mInflater.inflate(mResourceId, parent, false);
            ImageView icon = (ImageView) convertView.findViewById(R.id.site_icon);
            TextView name = (TextView) convertView.findViewById(R.id.site_name);
            TextView distance = (TextView) convertView.findViewById(R.id.site_distance);
            TextView address = (TextView) convertView.findViewById(R.id.site_address);

            Object site = getItem(position);
            // The old image is cleared first, so a recycled row does not show the previous site's
            // logo while the new one loads.
            icon.setImageDrawable(null);
            Util.loadLogoAsync(getActivity(), SiteObject.getOrgId(site), icon, true);
            name.setText(SiteObject.getSiteName(site));
            distance.setText(StringUtils.getVerboseDistance(SiteObject.getDistance(site)));
            address.setText(Util.formatDisplayAddress(site));
            // The campaign list shows the site with this address
            SiteObject.setDisplayAddress(site, address.getText().toString());
            return convertView;
        }
    }
}
