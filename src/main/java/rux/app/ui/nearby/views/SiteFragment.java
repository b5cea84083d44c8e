/*
 * Shows nearby sites in an expandable list with pull-to-refresh and search, plus an auto-scrolling
 * banner strip above it. Site data arrives from the presenter in showSiteSummaries, which stores
 * the sites, collects their distinct campaign ids, requests banners for those ids and rebuilds the
 * list adapter. Banner results come back through the RetrieveBannerTask callbacks, which pad the
 * banner list for wraparound, start a Timer that advances pages and size the banner and pull
 * views. The Timer is replaced on each start and cancelled in pauseBanner, which a new banner load
 * and onDestroyView both call.
 */
package rux.app.ui.nearby.views;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rux.app.R;
import rux.app.ui.nearby.SiteRecyclerViewAdapter;
import rux.bom.Banner;
import rux.bom.SiteCampaign;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.BannerSliderAdapter;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.task.RetrieveBannerTask;

public class SiteFragment extends BaseSiteFragment implements RetrieveBannerTask.OnFinishRetrieveBannerListener{
    private static final String ARG_COLUMN_COUNT = "column-count";

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private List<Object> mSites = new ArrayList<Object>();
    private ArrayList<Long> mCamps = new ArrayList<>();
    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    private RecyclerViewExpandableItemManager expMgr;

    /**
     * Cleared once a text search runs, so onResume stops reloading the full list over the search
     * results.
     */
    private boolean needsUpdate = true;
    private String TAG = "SiteFragment";

    @BindView(R.id.bannerViewPager) ViewPager bannerViewPager;
    @BindView(R.id.bannerPullView) ImageView bannerPullView;

    /**
     * Static, so the next auto-scroll page is shared by every instance of this fragment; the page
     * listener and the scroll runnable both write it.
     */
    private static  int currentPage = 0;

    private ArrayList<Bitmap> bannersData = new ArrayList<Bitmap>();
    private BannerSliderAdapter bannerSliderAdapter;
    private Timer swipeTimer = new Timer();
    /**
     * True only after banners were shown; loadBanner then disables paging during the reload, and
     * onSuccessfullyRetrievedBanners re-enables it.
     */
    private Boolean bannerExist = false;


    protected CustomMapFragment mMapFragment = new CustomMapFragment();


    public static SiteFragment newInstance(int columnCount) {
        SiteFragment fragment = new SiteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloads only when no search has cleared needsUpdate and the first-load flag is set,
        // which loadData does.
        if(needsUpdate && Util.siteListLoadedFirstTime)
            loadData();

        if (expMgr != null)
            expMgr.collapseAll();
    }

    @Override
    public void onDestroyView() {
        // The banner timer posts page changes to this view, so it stops with it.
        pauseBanner();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_list, container, false);

        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh requests the full nearby list with an empty query.
                        mPresenter.onRetrieveNearbySite(Global.custVersion,"");
                    }
                }
        );


        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { currentPage = position; }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wraparound: pages 0 and count-1 hold copies of the last and first banners, so
                // once scrolling settles on a copy the pager jumps without animation to the real
                // page. With banners A,B,C the pages are C,A,B,C,A: settling on 0 jumps to 3,
                // settling on 4 jumps to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int index = bannerViewPager.getCurrentItem();

                    if (index == 0)
                        bannerViewPager.setCurrentItem(bannerSliderAdapter.getCount() - 2, false);
                    else if (index == bannerSliderAdapter.getCount() - 1)
                        bannerViewPager.setCurrentItem(1, false);
                }
            }
        });

        bannerPullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the banner, collapses the pull tab and clears the global closed flag
                // that onSuccessfullyRetrievedBanners reads when sizing them.
                Util.heightAnimation(bannerViewPager, 400, 1000);
                Util.heightAnimation(bannerPullView, 0, 1000);
                Global.bannerClosed = false;
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void showSiteSummaries(List<SiteSummary> mSites) {
        this.mSites.clear();
        this.mSites.addAll(mSites);

        mCamps.clear();
        // Campaign ids must be ready before loadBanner, which sends mCamps with the banner
        // request.
        mCamps = getAllCampaign(mSites);
        loadBanner();
        setAdapter();

        mRecyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onSearchQueryTextChange(String query){
        super.onSearchQueryTextChange(query);
    }

    @Override
    public void onSiteSearchWithText(String query){
        super.onSearchQueryTextChange(query);
        needsUpdate = false;
        mPresenter.checkLocationService(getActivity());
        mPresenter.onSiteSearchWithText(Global.custVersion, query);
    }

    private void setAdapter(){
        // A fresh expandable manager and adapter are built on every data update, with no saved
        // expansion state; the RecyclerView receives the wrapped adapter, not the site adapter
        // itself.
        expMgr = new RecyclerViewExpandableItemManager(null);
        SiteRecyclerViewAdapter adapter = new SiteRecyclerViewAdapter(getActivity(), this.mSites, mPresenter, R.layout.list_item_nearby_site_rv1, R.layout.list_item_campaign_rv1);
        adapter.setLayoutManager(mRecyclerView.getLayoutManager());
        expMgr.setOnGroupExpandListener(adapter);

        mRecyclerView.setAdapter(expMgr.createWrappedAdapter(adapter));
        expMgr.attachRecyclerView(mRecyclerView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_menu, menu);

        SearchManager systemService = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.searchnavbar);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String s) {
                onSiteSearchWithText(s);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Pull-to-refresh is off while the search field is open; collapsing it restores
                // the full list and turns refresh back on.
                mSwipeRefreshLayout.setEnabled(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mPresenter.onRetrieveNearbySite(Global.custVersion, "");
                mSwipeRefreshLayout.setEnabled(true);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter decides what the selected item does, given this fragment, the map fragment
        // and the slide animations.
        mPresenter.onOptionItemSelected(item, this, mMapFragment, R.anim.slide_out_left, R.anim.slide_in_right);
        return super.onOptionsItemSelected(item);
    }

    public ArrayList<Long> getAllCampaign(List<SiteSummary> mSites){
        ArrayList<Long> campIdList = new ArrayList<>();
        campIdList.clear();

        for (SiteSummary s :mSites) {
            for(SiteCampaign c: s.getSiteCampaigns()){
                // Keeps first-seen order and drops repeats: sites with campaigns [5,7] and [7,9]
                // give [5,7,9]. contains scans the list, so cost grows with the square of the id
                // count.
                if(!campIdList.contains(c.getCampId()))
                    campIdList.add(c.getCampId());
            }
        }

        return campIdList;
    }

    private void loadBanner(){
        if(bannerExist)
            bannerViewPager.setEnabled(false);

        RetrieveBannerTask
                .retrieveBannersWith()
                .requestedByActivity(getActivity(), mCamps)
                .callbackTo(this, RetrieveBannerTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://connectivity.example");
    }

    public void animateBanner(final Runnable update) {
        // The Handler binds to the calling thread's looper, so each update runs there instead of
        // on the Timer's background thread.
        final Handler handler = new Handler();

        // A cancelled Timer cannot schedule again, so each start makes a new one; the first post
        // is immediate, then one every 2000 ms.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 0, 2000);
    }

    public void pauseBanner() {
        swipeTimer.cancel();
    }

    @Override public void onFailingToRetrieveBanners(){
        // With no banners, both the banner and its pull tab collapse to zero height.
        Util.heightAdjust(bannerViewPager, 0);
        Util.heightAdjust(bannerPullView, 0);
        bannerExist = false;
    }

    @Override public void onSuccessfullyRetrievedBanners(List<Banner> banners) {
        try {
            // Works from Global.gBanners; a null or empty list is treated as no connection and
            // alerted.
            if ((Global.gBanners != null) && (Global.gBanners.size() > 0)) {

                if(getActivity() != null)
                    bannersData.clear();

                if (Global.gBanners.size() > 1) {
                    // Pads the shared list for wraparound: A,B,C becomes A,B,C,A, then size-2
                    // picks C for the front, giving C,A,B,C,A. A single banner is left unpadded.
                    Global.gBanners.add(Global.gBanners.get(0));
                    Global.gBanners.add(0, Global.gBanners.get(Global.gBanners.size() - 2));
                }

                for(Banner b : Global.gBanners)
                    bannersData.add(b.getAttachmentData());

                bannerExist = true;

                bannerSliderAdapter = new BannerSliderAdapter(getContext(), bannersData, bannerViewPager, bannerPullView);
                bannerViewPager.setAdapter(bannerSliderAdapter);
                bannerViewPager.setCurrentItem(1);

                final Runnable Update = new Runnable() {
                    @Override
                    public void run() {
                        // Cycles currentPage from 0 up to size-1 and wraps to 0; the page listener
                        // also overwrites it when the user swipes.
                        if (currentPage == bannersData.size()) {currentPage = 0;}
                        bannerViewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // Cancels any running timer first, so only one timer advances pages.
                if(swipeTimer != null){
                    pauseBanner();
                }

                if(bannersData.size() > 0)
                    animateBanner(Update);

            } else {
                bannerExist = false;
                Util.alertNoConnection(getActivity(), "#34");
            }
        } catch (Exception e) {
            Global.sendFAScreenAsEvent(getActivity(),
                    "BannerLoadingError",
                    "SiteFragment.onPostExecute",
                    "loadData",
                    e.getMessage());
        } finally {
            if (bannerExist) {
                // Global.bannerClosed keeps the user's choice: a closed banner stays at height 0
                // with the pull tab at 50, an open one at 400 with the tab hidden.
                if (Global.bannerClosed) {
                    Util.heightAdjust(bannerViewPager, 0);
                    Util.heightAdjust(bannerPullView, 50);
                } else {
                    Util.heightAdjust(bannerViewPager, 400);
                    Util.heightAdjust(bannerPullView, 0);
                }

            } else if (!bannerExist) {
                Util.heightAdjust(bannerViewPager, 0);
                Util.heightAdjust(bannerPullView, 0);

            }
            bannerViewPager.setEnabled(true);
        }

    }


    public void loadData(){
        // Sets the flag that lets onResume reload later, then initialises the presenter before
        // asking it for nearby sites with an empty query.
        Util.siteListLoadedFirstTime = true;
        mPresenter.init(this);
        mPresenter.onRetrieveNearbySite(Global.custVersion, "");
        mPresenter.checkAppVersion(this);
        mPresenter.checkLocationService(getActivity());
    }


}
