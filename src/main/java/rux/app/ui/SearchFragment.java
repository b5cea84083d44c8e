/*
 * Runs site search for a survey app and turns a picked site into a new questionnaire. A search
 * button starts a background task that asks the local store (CBQuery) or the web service
 * (WSHelper) for sites, then rebuilds the list adapter on the main thread. A row click resolves
 * the site's campaigns: one campaign passes a rule check and opens QnrActivity, several open
 * CampaignsActivity. Swiping a row left adds or removes a favourite depending on
 * Global.selectedMenu. The methods share mSiteList, mFilteredSiteList and mAdapter, plus many
 * Global fields read and written along the way.
 */
package rux.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rux.app.CampaignsActivity;
import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.StringUtils;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.WSHelper;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, SwipeActionAdapter.SwipeActionListener {

    /**
     * Wraps mAdapter to add swipe backgrounds and callbacks; created only in onSearchButtonClick,
     * and onSwipe refreshes it.
     */
    protected SwipeActionAdapter mSwipeAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mBackgroundText;
    private SiteSearchAdapter mAdapter;
    private ListView mResultListView;
    private EditText mSearchView;
    private ImageButton mSearchButton;
    /**
     * Latest search result; each search replaces it, and showBackgroundMsg checks it for
     * emptiness.
     */
    private List<Object> mSiteList;
    /**
     * Copy of mSiteList handed to the adapter; onSwipe indexes into it with the swiped row
     * position.
     */
    private List<Object> mFilteredSiteList;
    /**
     * Application context stored in onCreateView; onSwipe passes it to the favourite helpers.
     */
    static Context context;
    HashMap<Object, Bitmap> imageList;
    SharedPreferences mPrefs;
    /**
     * Written on the background thread of each search before choosing whether to query.
     */
    boolean isConnected = true;
    /**
     * These four hold the arguments of the last row click so the AsyncTask in onItemClick can pass
     * them to onItemClickContinue.
     */
    AdapterView<?> selAdapter;
    View selView;
	int selPosition;
	long selId;
    int resImageID;

	@Override
	public void onClick(View v) {
		// Only the search button is handled; other ids fall through to a no-op.
		switch (v.getId()) {
		case R.id.search_button:
			onSearchButtonClick();
			break;

		default:
			break;
		}
	}

    @Override
    public void onStart() {
    	super.onStart();
    	// Restores full opacity, since onItemClick dims the list to 0.1 and the user may come back
    	// to this screen before it is reset.
    	mResultListView.setAlpha(1.0f);
    	hideLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Stored in the static field so swipe callbacks have a context that outlives the activity
        // instance.
        context = getActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_search, container,
                false);
        setBackGround(rootView);
        ButterKnife.bind(this, rootView);
        mResultListView = (ListView) rootView.findViewById(R.id.search_results);
        mResultListView.setOnItemClickListener(this);
        mSearchView = (EditText) rootView.findViewById(R.id.search_field);
        mSearchView.setHint(MLHelper.get("putSearchWord"));
        mSearchButton = (ImageButton) rootView.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        // Any exception from showing the action bar, such as a null one, is swallowed so the view
        // is still returned.
        try {
			getActivity().getActionBar().show();
		} catch (Exception e) {}

        // Hide keyboard
        if (getActivity().getCurrentFocus() != null) {
        	// The keyboard is hidden against the focused view, the root view and its application
        	// window, so whichever token owns it is covered.
        	InputMethodManager imm = (InputMethodManager) getActivity()
        			.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
        			.getWindowToken(), 0);
        	imm.hideSoftInputFromWindow(rootView.getWindowToken(),
        			0);
	        imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(),
	                0);
        }

        UserFactory.setClientSettings(null, rootView);
        return rootView;
    }


	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.imageList = new HashMap<Object, Bitmap>();

        // Marks the screen stale so preLoadSites runs its query; that task clears the flag again.
        ActivityState.setNeedsUpdate(getActivity(),true);
        Global.sendFAScreenOnly(getActivity(), "Search");

        super.onActivityCreated(savedInstanceState);
    }

	protected void preLoadSites() {

        // Runs only while the activity state says an update is due, so repeat calls skip the query
        // until the flag is set again.
        if (ActivityState.needsUpdate(getActivity())) {

            // The site query runs in doInBackground; onPostExecute shows its result.
            new AsyncTask<Void, Void, Void>() {              
                @Override
                protected void onPreExecute() {
                    // show loading screen
                    mResultListView.setVisibility(View.GONE);
                    showLoading();
                }

                @Override
                protected Void doInBackground(Void... params) {
					// Only field agents and promo users preload, with an empty search string;
					// otherwise mSiteList keeps whatever value it had, possibly null.
					if (Global.isFieldAgent() || Global.isPromo()) {
						mSiteList = getSitesWithParameter("");
					}
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        // A null list leaves the list view hidden and only removes the loading
                        // screen.
                        if (mSiteList != null) {
                            mFilteredSiteList = new ArrayList<Object>(
                                    mSiteList);
							mAdapter = new SiteSearchAdapter(
									getActivity(),
									UserFactory
											.getSearchSiteListLayout(getActivity()),
									mFilteredSiteList);
                            mResultListView.setAdapter(mAdapter);
                            mResultListView.setVisibility(View.VISIBLE);
                            hideLoading();
                        } else {
                            // assumed no site found
                            hideLoading();
                        }
                        
                        // Cleared on both branches, so an empty preload is not retried until the
                        // flag is set again.
                        ActivityState.setNeedsUpdate(getActivity(), false);
                    } catch (Exception e) {
                        onError(e.getMessage());
                    }
                }
            }.execute();
        }

    }

    /**
     * Builds a QnrDataDetails from the campaign id, the device user's lcid, the site,
     * WSHelper.userId, the given username and the local IP, then lets WSHelper create it. If
     * creation returns null, no activity is started and nothing is shown.
     */
    protected void createNewSurveyContinue(Object camp, String username,
			long siteId, boolean notConnected) {
		// The lcid lookup below needs a device user, so one is created first if missing.
		if (Global.deviceUser == null) { 
            WSHelper.initDeviceUser(getActivity()); 
		}
		
		// Set before the survey is created, so it keeps the new campaign id even when creation
		// fails.
		Global.campId = CampaignObject.getId(camp);
		long lcid = DeviceUserObject.getValidLcid(Common.getDeviceUser(getActivity()));
		String ipAddr = Util.getLocalIpAddress();
		QnrDataDetails survey = new QnrDataDetails(CampaignObject.getId(camp), lcid, siteId, WSHelper.userId, username, ipAddr);
		survey = WSHelper.createNewSurvey(getActivity(), survey, notConnected);
		
		if (survey != null) {
			Global.pendingSurvey.setQnrData(survey);
			
			// Flags QnrActivity to refresh so it loads the pending survey that was just stored.
			ActivityState.setNeedsUpdate(QnrActivity.class, true);
			
			Util.safeStartActivity(getActivity(), QnrActivity.class);
		}
	}

	/**
	 * Picks an org filter, then queries the local store when it is ready and the web service
	 * otherwise. Field agents filter by shopper type; non-promo users with a non-empty active
	 * client filter by the selected version; all others pass a null org id. Runs on background
	 * threads from both AsyncTasks.
	 */
	@SuppressWarnings("unchecked")
	protected List<Object> getSitesWithParameter(String searchString) {
		String orgId = null;

        List<Object> sites = new ArrayList<Object>();
		if (Global.isFieldAgent()) {
			orgId = Global.shopper.getShopperType();
		} else if (!Global.isPromo() && !"".equals(Global.ACTIVE_CLIENT)) {
			orgId = Global.selectedVersion;
		}
		if (Util.isCBReady(getActivity())) {
			sites.addAll(CBQuery.searchSitesWithParameter(getActivity(), searchString, orgId));
		} else {
			sites.addAll(WSHelper.getSiteSummaryByOrgId(getActivity(), orgId, searchString));
		}
        return sites;
	}
	
	/**
	 * Trims the input and passes it through Util.stringFullWidthToHalfWidth before querying. The
	 * query is skipped only when CAMP_TYPE is "FIELD_AGENT" but the user is not a field agent;
	 * then the previous mSiteList is returned unchanged, which may be null. Example: CAMP_TYPE
	 * "PROMO" always queries.
	 */
	public List<Object> searchSite(String searchString) {
		
		String s = Util.stringFullWidthToHalfWidth(searchString.trim());

        if (!Global.CAMP_TYPE.equals("FIELD_AGENT") || Global.isFieldAgent()) {
            mSiteList = getSitesWithParameter(s);
        }
		return mSiteList;
	}
	
    protected void onSearchButtonClick() {
    	
		new AsyncTask<Void, Void, List<Object>>() {

        	@Override
        	protected List<Object> doInBackground(Void... voids) {
                // Connectivity is checked with Global.USE_CB each time; the stored result is what
                // the ternary below tests.
                isConnected = !WSHelper.isNotConnected(getActivity(),
                        Global.USE_CB);
                // A null result means no local store and no connection, and onPostExecute shows
                // the connection alert for it; an empty list means the search ran and found
                // nothing. Each search checks the connection anew.
                return (Global.CB_READY || (!Global.CB_READY && isConnected)) ?
                        searchSite(mSearchView.getText().toString()) :
                        (((!Global.CB_READY && !isConnected)) ? null : new ArrayList<Object>());
        		} 

			@Override
            protected void onPreExecute() {
            	super.onPreExecute();
                showLoading();
                mResultListView.setVisibility(View.GONE);
			}
			
            @Override
            protected void onPostExecute(List<Object> objects) {
            	super.onPostExecute(objects);
            	// Both branches build fresh lists, and a null result becomes an empty one, so the
            	// adapter and onSwipe always get a non-null list.
            	if (objects != null){
                    mSiteList = new ArrayList<Object>(objects);
                    mFilteredSiteList = new ArrayList<Object>(mSiteList);
            	}
            	else {
                    mSiteList = new ArrayList<Object>();
                    mFilteredSiteList = new ArrayList<Object>(mSiteList);
                }
            	// tell the adapter about the resource used for displaying our data
                mAdapter = new SiteSearchAdapter(getActivity(),
                        UserFactory
                                .getSearchSiteListLayout(getActivity()),
                        mFilteredSiteList);
                // The list view shows the swipe wrapper, but its positions match mAdapter's, which
                // onItemClickContinue reads items from.
                mSwipeAdapter= new SwipeActionAdapter(mAdapter);
                mSwipeAdapter.setListView(mResultListView);
                // In the favourites menu, both left swipe depths show the delete background;
                // elsewhere they show the add-favourite one, matching the branches in onSwipe.
                if (Global.selectedMenu.equals("FAVOURITE")) {
            		mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT,R.layout.row_bg_left_delete).addBackground(SwipeDirection.DIRECTION_FAR_LEFT,R.layout.row_bg_left_delete);
                	
            	} else {
            		mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT,R.layout.row_bg_left_favourite)
            				.addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_favourite);
            	}
                
                mSwipeAdapter.setSwipeActionListener(SearchFragment.this);
                mResultListView.setAdapter(mSwipeAdapter);
                mAdapter.notifyDataSetChanged();
                
                hideLoading();
                mResultListView.setVisibility(View.VISIBLE);
                // Null means no store and no connection, so the connection alert with code "#33"
                // is shown. An empty list shows an information dialog instead. Both cases log the
                // search text first.
                if (objects == null) {
					Util.logLocationError(getActivity(), false, mSearchView.getText().toString());
                	Util.alertNoConnectionNoConnectionCheck(
                            getActivity(), "#33");
                } else if (mSiteList.isEmpty()) {
					Util.logLocationError(getActivity(), false, mSearchView.getText().toString());
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity(), R.style.AlertDialogCustom);
                    alert.setTitle(MLHelper.get("information"));
                    alert.setMessage(MLHelper.get("noSitesFound"));
                    alert.setIcon(R.drawable.ic_dialog_info);
                    alert.setPositiveButton(MLHelper.get("ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						});

                    alert.show();
                }
            }
        }.execute();
   } 	
	

	 /**
	  * Shows the transition message only when UserFactory has one and there are no sites;
	  * otherwise the background text is hidden.
	  */
	 protected void showBackgroundMsg() {
	    	if (!UserFactory.getTransitionMsg().isEmpty() && (mSiteList == null || mSiteList.isEmpty())) {
	    		mBackgroundText.setText(MLHelper.get("transitionMsg"));
	    	} else {
	    		mBackgroundText.setVisibility(View.GONE);
	    	}
	    }

		/**
		 * The row data is saved to fields, the keyboard is hidden, and a task with an empty
		 * doInBackground is run. That makes the real work in onPostExecute run on the main thread,
		 * after onPreExecute has dimmed the list and shown the loading screen.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			selAdapter = adapter;
			selView = v;
			selPosition = position;
			selId = id;
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), 0);
			}
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					// show loading screen
					mResultListView.setAlpha(0.1f);
					showLoading();
				}

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					onItemClickContinue(selAdapter, selView, selPosition, selId);
					hideLoading();
					mResultListView.setAlpha(1.0f);
				}
			}.execute();
		}

    /**
     * Reads the site from mAdapter by position rather than from the passed adapter, and publishes
     * it in Global.siteObject. Campaigns come from the site itself or from WSHelper. One campaign
     * is rule-checked and either rejected with an alert or turned into a survey. More than one,
     * such as three, are stored in Global.siteCampaigns for CampaignsActivity. Zero does nothing.
     */
    public void onItemClickContinue(AdapterView<?> adapter, View v,
            int position, long id) {
    	Object site = mAdapter.getItem(position);
    	
        Global.siteObject = site;
        // Cleared so a campaign list left from an earlier site is not reused.
        Global.siteCampaigns = null;
        long siteId = SiteObject.getSiteId(site);
        
        Bundle attributes = new Bundle();
        attributes.putString("site_name",SiteObject.getSiteName(site));
		Global.salesforceTrackPageView(getActivity(),
				"search", "site_selected",attributes);
        boolean notConnected = WSHelper.isNotConnected(getActivity().getApplicationContext());
        
        List<Object> campaigns;
        // The site's own list is copied, so later changes to this list leave the site's list as it
        // was.
        if (SiteObject.getSiteCampaigns(site) != null) {
            campaigns = new ArrayList<Object>(SiteObject.getSiteCampaigns(site));
        } else {
            campaigns = WSHelper.getSiteCampaigns(getActivity(), siteId);
        }
		if (campaigns.size() == 1) {
            RuleResponse rr = WSHelper.checkSurveyRules(getActivity(), siteId,
                    campaigns.get(0), notConnected);
            // A rule response with any static or dynamic text blocks the survey and shows both
            // texts joined by a newline.
            if (rr != null
                    && (rr.getDynamicText().length() > 0
                    || rr.getStaticText().length() > 0)) {
                Util.alert(getActivity(), MLHelper.get("rrError"), rr.getStaticText() + "\n" + rr.getDynamicText(), 0);
            } else {
                createNewSurveyContinue(campaigns.get(0), null, siteId,
                        notConnected);
            }
        } else if (campaigns.size() > 1) {
            Global.siteCampaigns = campaigns;
            Util.safeStartActivity(getActivity(), CampaignsActivity.class);
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard for both the focused view and the search field before the fragment
        // leaves the screen.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
            if (mSearchView != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
        }
        super.onPause();
    }

	
	/**
	 * Swipe actions exist only for left swipes while the active client is "36"; a right swipe or
	 * any other client returns false.
	 */
	@Override
	public boolean hasActions(int position, SwipeDirection direction) {
        return direction.isLeft() && Global.ACTIVE_CLIENT.equals("36");
	}

	@Override
	public boolean shouldDismiss(int position, SwipeDirection direction) {
        // Dismiss an item when swiping normal left or far left
        return (direction == SwipeDirection.DIRECTION_NORMAL_LEFT) || (direction == SwipeDirection.DIRECTION_FAR_LEFT);
	}

	/**
	 * positionList and directionList are parallel arrays, one entry per swiped row. Each position
	 * indexes mFilteredSiteList and is cast to SiteSummary. Both left depths do the same: remove
	 * from favourites in the favourites menu, add otherwise. The list itself is not changed here;
	 * the adapter is only told to redraw after each item.
	 */
	@Override
	public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
		for (int i=0;i<positionList.length;i++) {
            SwipeDirection direction = directionList[i];
            int position = positionList[i];
            SiteSummary site = (SiteSummary) mFilteredSiteList.get(position);
            switch (direction) {
                // the favourites list shows a delete action, the others an add-favourite one
                case DIRECTION_FAR_LEFT:
                	if (Global.selectedMenu.equals("FAVOURITE")) Util.removeFavouriteSite(context, site);
                	else Util.addFavouriteSite(context, site);
                	break;
                case DIRECTION_NORMAL_LEFT:                    
                	if (Global.selectedMenu.equals("FAVOURITE")) Util.removeFavouriteSite(context, site);
                	else Util.addFavouriteSite(context, site);
                	break;
                default:
                    break;
            }
            mSwipeAdapter.notifyDataSetChanged();
        }
	}
	
	
	/**
	 * ArrayAdapter that renders rows with the layout UserFactory picks for search results. It uses
	 * a view holder kept in each row's tag; mHolder points to the holder of the row bound most
	 * recently, and clearSiteInfoPanel works on that one.
	 */
	private class SiteSearchAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
        private SiteHolder mHolder;
        private int mResourceId;

        public SiteSearchAdapter(Context context, int resource,
                 List<Object> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated without a parent, and its child views are found once and
                // cached in the holder tag.
                convertView = mInflater.inflate(mResourceId, null);

                mHolder = new SiteHolder();
                mHolder.icon = (ImageView) convertView
                        .findViewById(R.id.site_icon);

                mHolder.name = (TextView) convertView
                        .findViewById(R.id.site_name);
                mHolder.distance = (TextView) convertView
                        .findViewById(R.id.site_distance);
                mHolder.address = (TextView) convertView
                        .findViewById(R.id.site_address);
                mHolder.assignmentNumber = (TextView) convertView.findViewById(R.id.site_assignment);

                convertView.setTag(mHolder);
            } else {
                mHolder = (SiteHolder) convertView.getTag();
                // Recycled rows are cleared first, so text from the row's previous item never
                // shows while the new values are set.
                clearSiteInfoPanel();
            }

            Object thisItem = getItem(position);
            // The org logo is fetched from WSHelper on every bind, keyed by the item's org id.
            Bitmap logo = WSHelper.getOrgLogo(getActivity(), SiteObject.getOrgId(thisItem));
	        mHolder.icon.setImageBitmap(logo);

            mHolder.name.setText(SiteObject.getSiteName(thisItem));
            mHolder.distance.setText(StringUtils
                    .getVerboseDistance(SiteObject.getDistance(thisItem)));

            mHolder.address.setText(Util.formatDisplayAddress(thisItem));
            // The formatted address is written back into the item, so later readers of the site
            // object get the same display text.
            SiteObject.setDisplayAddress(thisItem, mHolder.address.getText().toString());
            if (position%2 == 0) {
                mHolder.distance.setTextColor(getResources().getColor(R.color.site_list_text));
                mHolder.name.setTextColor(getResources().getColor(R.color.site_list_text));
                mHolder.address.setTextColor(getResources().getColor(R.color.site_list_text));
            } else {
                mHolder.distance.setTextColor(getResources().getColor(R.color.site_list_text));
                mHolder.name.setTextColor(getResources().getColor(R.color.site_list_text));
                mHolder.address.setTextColor(getResources().getColor(R.color.site_list_text));
            }


            return convertView;
        }

        /**
         * Clears only the text fields; the icon is replaced on every bind anyway.
         */
        public void clearSiteInfoPanel() {
            mHolder.name.setText("");
            mHolder.distance.setText("");
            mHolder.address.setText("");
        }
    }

    /**
     * Holds the child views of one inflated row, so getView can skip findViewById when it rebinds.
     */
    class SiteHolder {
        ImageView icon;
        TextView name;
        TextView distance;
        TextView address;
        TextView city;
		TextView assignmentNumber;
    }


}
