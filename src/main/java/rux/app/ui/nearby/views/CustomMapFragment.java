/*
 * Shows nearby sites as markers on a Google map, with a slide-up panel that lists the campaigns of
 * a tapped site. Site lists arrive through the event bus and are stored in sites. populateMap
 * draws them, but only once the map is ready, a current location is known and a location
 * permission is granted. siteMarker maps each drawn marker back to its SiteSummary, so marker taps
 * can set the global site and feed the campaign adapter, and info-window taps can ask the
 * presenter to select the site. A tap on empty map slides the panel away.
 */
package rux.app.ui.nearby.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appolica.flubber.Flubber;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import rux.app.CampaignsActivity;
import rux.app.R;
import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.app.ui.nearby.MapCampsRecyclerViewAdapater;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.WSHelper;

public class CustomMapFragment extends BaseSiteFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady; populateMap does nothing while it is null.
     */
    GoogleMap mMap;
    List<SiteSummary> sites;
    MapCampsRecyclerViewAdapater adapter;
    @BindView(R.id.camp_list_map)
    RecyclerView mRecyclerView;
    @BindView(R.id.camplist_container)
    ViewGroup mHiddenCampaignPanel;
    @BindView(R.id.site_name_map)
    TextView mSiteNameViewHidden;
    @BindView(R.id.parent_map_panel)
    ViewGroup mParentView;

    public CustomMapFragment() {
        // The fragment registers with the bus in its constructor, so events can arrive before any
        // view or map exists. The event handler relies on populateMap skipping work while mMap is
        // null. It leaves the bus in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @OnClick(R.id.parent_map_panel)
    public void onParentMapViewTapped() {

    }

    /**
     * Rebuilt by populateMap, which clears it together with the map, so an old marker never
     * resolves to a site.
     */
    HashMap<Marker, SiteSummary> siteMarker = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        // The options menu, whose item replaces this fragment with the nearby-site fragment, is
        // offered only when ACTIVE_CLIENT is empty.
        if (Global.ACTIVE_CLIENT.equals(""))
            setHasOptionsMenu(true);
        ButterKnife.bind(this, v);

        // The layout manager must be set before setAdapter, which passes
        // mRecyclerView.getLayoutManager() to the adapter.
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(v.getContext()));
        setAdapter();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady arrives later, possibly after site events. Those earlier events only stored
        // sites, and onMapReady then draws them.
        mapFragment.getMapAsync(this);
        return v;
    }

    @Override
    public void onResume() {
        // Calls presenter init with this fragment and runs a location-service check on every
        // resume, before the base class's onResume.
        mPresenter.init(this);
        mPresenter.checkLocationService(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in the constructor; without it the bus would keep a
        // reference to the destroyed fragment and keep delivering to it.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Runs each time the menu is made visible, so either alert can appear again and again.
            if (Util.locationUndetected) {
                Util.alertNoLocationService(getActivity());
            }
            // Until a site list has arrived, sites is null and there is nothing to tell yet.
            if (sites != null && sites.size() <= 0) {
                // A non-null empty list means the last site list held nothing. The dialog's OK
                // button only dismisses it.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                alert.setTitle(MLHelper.get("information"));
                alert.setMessage(MLHelper.get("noSites"));
                alert.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Map clicks are wired before the permission check, so the panel can still be dismissed
        // without location permission. Without either permission the early return skips the marker
        // listeners, the my-location layer and the drawing of sites already received.
        mMap.setOnMapClickListener(this);
        if (mMap != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.getUiSettings().setMapToolbarEnabled(false);
        }

        // Draws sites that arrived before the map was ready.
        if (null != sites) {
            populateMap();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        SiteSummary site = siteMarker.get(marker);
        Global.siteObject = site;
        adapter.updateSite(site);
        if (Global.ACTIVE_CLIENT.equals("")) {
            mHiddenCampaignPanel.setVisibility(View.VISIBLE);
            // The panel title is the site name, with the site's stored display address on the next
            // line.
            mSiteNameViewHidden.setText(SiteObject.getSiteName(site) + "\n" + SiteObject.getDisplayAddress(site));
            UIUtils.animateWithFlubber(mHiddenCampaignPanel, Flubber.AnimationPreset.SLIDE_UP);

        }
        // Returning false keeps the map's default marker behaviour, which moves the camera to the
        // marker and opens its info window.
        return false;
    }

    public void populateMap() {

        if (mMap != null) {
            // Without a known location nothing changes: the camera stays put and the old markers
            // remain.
            Location location = Util.getLocation(getActivity());
            if (null != location) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), 15));

                // Clearing the lookup together with the map keeps the two in step.
                if (!siteMarker.isEmpty())
                    siteMarker.clear();
                mMap.clear();
                // Permission is checked again. Without it the map is left cleared and no markers
                // are drawn.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                if (sites.size() > 0) {
                    for (int i = 0; i < sites.size(); i++) {
                        SiteSummary s = sites.get(i);
                        Location temp = new Location("");
                        // Coordinates are held as strings and parsed here. An unparsable value
                        // throws NumberFormatException, which onEventMainThread catches and logs,
                        // keeping the markers added before it.
                        temp.setLongitude(Double.parseDouble(SiteObject.getLongitude(s)));
                        temp.setLatitude(Double.parseDouble(SiteObject.getLatitude(s)));
                        // The organisation logo is scaled to 80x80 pixels, with filtering, to
                        // serve as the marker icon.
                        Marker m = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(SiteObject.getLatitude(s)), Double.parseDouble(SiteObject.getLongitude(s))))
                                .title(SiteObject.getSiteName(s))
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(WSHelper.getOrgLogo(getActivity(), SiteObject.getOrgId(s)), 80, 80, true))));
                        siteMarker.put(m, s);
                    }
                }
            }
        }

    }

    /**
     * Only stores the list; populateMap must be called to draw it.
     */
    public void setSites(List<SiteSummary> sites) {
        this.sites = sites;
    }

    @Subscribe
    public void onEventMainThread(SiteListChangedEvent event) {
        try {
            setSites(event.getSites());
            populateMap();
        } catch (Exception e) {
            Log.d("onSiteListChanged", e.getMessage(), e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        SiteSummary s = siteMarker.get(marker);
        Global.siteObject = s;
        // CampaignsActivity opens only when selectSite returns true, with the loading view passed
        // along; on false nothing more happens here.
        boolean hasMultipleCampaign = mPresenter.selectSite(s, getActivity());
        if (hasMultipleCampaign) {

            Util.safeStartActivity(getActivity(), CampaignsActivity.class, mLoadingView);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_menu_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item swaps this fragment for the nearby-site fragment, using the
        // slide-in-left and slide-out-right animations.
        UIUtils.commitFragmentWithAnim(this, UserFactory.getNearbySiteFragment(), R.anim.slide_in_left, R.anim.slide_out_right);

        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {

        // The adapter is built with a plain new Object as its site argument; onMarkerClick later
        // passes it the tapped site through updateSite.
        adapter = new MapCampsRecyclerViewAdapater(getActivity(), new Object(), R.layout.list_item_campaign_map_rv1, mRecyclerView.getLayoutManager(), mPresenter);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The animation's y deltas run from the panel's y to y plus its height over 500 ms. For
     * example, y 1200 and height 400 give 1200 to 1600. The panel is then hidden.
     */
    private void pushCampListViewDownWithDelayed(int delay) {

        Handler handler = new Handler();
        float y = mHiddenCampaignPanel.getY();
        final TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                y,
                mHiddenCampaignPanel.getHeight() + y);
        animate.setDuration(500);
        // new Handler() binds to the calling thread's looper, here the main thread from
        // onMapClick, so the panel is changed on the UI thread after delay milliseconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHiddenCampaignPanel.startAnimation(animate);
                mHiddenCampaignPanel.setVisibility(View.GONE);
            }
        }, delay);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any map tap that misses a marker hides the campaign panel at once, with a delay of 0.
        pushCampListViewDownWithDelayed(0);

    }
}
