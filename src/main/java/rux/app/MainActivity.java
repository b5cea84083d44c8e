package rux.app;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import rux.app.app.BaseActivity;
import rux.app.ui.LoginFragment;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.PromotionFragment;
import rux.app.ui.SearchFragment;
import rux.app.ui.TabLayoutFragment;
import rux.app.ui.nearby.views.SiteFragment;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.init.AppSpecificInit;
import rux.misc.CurrentTimeReceiver;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.InitDeviceShopperTask;

/**
 * The launcher: runs the app's start-up (device user, shopper, database, location, trusted time)
 * and hosts the pages of the navigation drawer in R.id.content_frame.
 */
public class MainActivity extends BaseActivity implements AppSpecificInit.OnAppSpecificInitCompleteListener,
        NavigationView.OnNavigationItemSelectedListener, InitDeviceShopperTask.DeviceShopperInitListener {
    /** Int extra: the drawer item id (R.id.nearby, R.id.reward ...) of the page to show. */
    public static final String EXTRA_PAGE = "rux.app.MainActivity.EXTRA_PAGE";
    private static final int LOCATION_REQUEST_CODE = 1;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ProgressBar mStartProgress;
    private TextView mActionBarCount;
    /** The page to show; the first one waits until the start-up has registered the device. */
    private int mPage;
    private boolean mStarted = false;
    private final CurrentTimeReceiver mTimeReceiver = new CurrentTimeReceiver();
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Util.location = location;
            Util.locationUndetected = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UserFactory.getAppMainLayout(this));

        Global.SCREEN_WIDTH = UIUtils.getScreenWidth(this);
        Global.SCREEN_HEIGHT = UIUtils.getScreenHeight(this);
        UserFactory.setClientSettings(this, null);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mStartProgress = (ProgressBar) findViewById(R.id.main_progress);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.inflateMenu(R.menu.drawer_menu);
        mNavigationView.setNavigationItemSelectedListener(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // CurrentTimeIntentService answers with a local broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(mTimeReceiver,
                new IntentFilter(CurrentTimeReceiver.CURRENT_TIME_RESP));

        startLocationUpdates();

        mPage = getIntent().getIntExtra(EXTRA_PAGE, R.id.nearby);
        AppSpecificInit.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mPage = intent.getIntExtra(EXTRA_PAGE, R.id.nearby);
        if (mStarted)
            showPage(mPage);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTimeReceiver);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
        super.onDestroy();
    }

    //region Start-up
    /** The device user is registered (AppSpecificInit); next the shopper bound to this device, once. */
    @Override
    public void onCompleted() {
        if (!Global.hasInitShopper) {
            InitDeviceShopperTask.initDeviceShopperForDevice(Util.getDeviceId(this))
                    .callbackTo(this, InitDeviceShopperTask.class)
                    .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
        } else {
            showFirstPage();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        mStartProgress.setIndeterminate(false);
        mStartProgress.setProgress(percentage);
    }

    /** Runs on the task's background thread. */
    @Override
    public void onFinishInitDeviceShopper() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFirstPage();
            }
        });
    }

    /** No connection for the shopper check: the app starts in its default mode. */
    @Override
    public void onError(String message) {
        showFirstPage();
    }

    private void showFirstPage() {
        mStarted = true;
        mStartProgress.setVisibility(View.GONE);
        MenuItem login = mNavigationView.getMenu().findItem(R.id.login);
        login.setTitle(Global.shopper == null ? MLHelper.get("login") : MLHelper.get("logOut"));
        login.setIcon(Global.shopper == null ? R.drawable.icon_loginarrow : R.drawable.icon_login);
        showPage(mPage);
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_REQUEST_CODE);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Util.getLocation(this);
        for (String provider : lm.getProviders(true))
            lm.requestLocationUpdates(provider, 60000, 50, mLocationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    //region Pages
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        showPage(item.getItemId());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawers();
            else
                mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the page of a drawer item; the fragments are the ones UserFactory picks for the client. */
    private void showPage(int itemId) {
        Fragment fragment;
        if (itemId == R.id.reward) {
            Global.selectedMenu = Global.MENU_REWARDS;
            fragment = UserFactory.getRewardFragment();
        } else if (itemId == R.id.search) {
            Global.selectedMenu = Global.MENU_SEARCH;
            fragment = new SearchFragment();
        } else if (itemId == R.id.promotion) {
            Global.selectedMenu = Global.MENU_PROMOTIONS;
            fragment = new PromotionFragment();
        } else if (itemId == R.id.profile) {
            Global.selectedMenu = Global.MENU_PROFILE;
            fragment = UserFactory.getProfileFragment();
        } else if (itemId == R.id.login) {
            Global.selectedMenu = Global.MENU_LOGIN;
            fragment = new LoginFragment();
        } else {
            itemId = R.id.nearby;
            Global.selectedMenu = Global.MENU_HOME;
            fragment = UserFactory.getNearbySiteFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSupportFragmentManager().executePendingTransactions();

        // The home page does not load by itself
        if (fragment instanceof NearbySitesFragment)
            ((NearbySitesFragment) fragment).loadData();
        else if (fragment instanceof TabLayoutFragment)
            ((TabLayoutFragment) fragment).loadData();
        else if (fragment instanceof SiteFragment)
            ((SiteFragment) fragment).loadData();

        MenuItem item = mNavigationView.getMenu().findItem(itemId);
        item.setChecked(true);
        setTitle(item.getTitle());
        mDrawerLayout.closeDrawers();
    }

    /** The number of rewards, shown in the action bar (client "78"). */
    public void updateNumOfItemsInActionBarCustomView(int count) {
        if (mActionBarCount == null) {
            mActionBarCount = new TextView(this);
            ActionBar actionBar = getActionBar();
            actionBar.setCustomView(mActionBarCount, new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
            actionBar.setDisplayShowCustomEnabled(true);
        }
        mActionBarCount.setText(String.valueOf(count));
    }
    //endregion
}
