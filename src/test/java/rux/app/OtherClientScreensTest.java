/*
 * Drives the pages that other client builds put in the drawer, each inside a MainActivity started
 * from the launcher intent under Robolectric. start waits until the device user is registered, a
 * page fills the content frame and, when the local database is in use, it is ready. open then
 * commits the page under test into that frame, and the tests work it through its views. Small
 * helpers collect the shown texts, tap and then run the main looper, build the options menu the
 * pages contribute to, and send a down-move-up touch. The map tests turn latitude and longitude
 * into screen pixels with Mercator arithmetic around the device's position at zoom 15.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rux.app.bus.BusProvider;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.TabLayoutFragment;
import rux.app.ui.help.HelpActivity;
import rux.app.ui.html.HtmlActivity;
import rux.app.ui.nearby.views.CustomMapFragment;
import rux.app.ui.nearby.views.SiteFragment;
import rux.app.ui.reward.views.RewardFragment;
import rux.app.ui.settings.SettingsFragment;
import rux.app.utils.UIUtils;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;
import rux.ws.task.RetrieveRewardTask;

/**
 * The screens other client builds put in the drawer, each opened in MainActivity's content frame
 * as the app replaces a page, once the launcher has registered the device.
 */
public class OtherClientScreensTest extends AppTest {

	/**
	 * Sets the local-database switch back on after every test, because
	 * rewardFragmentCountsDownARedeemedReward turns it off for its own run.
	 */
	@After
	public void databaseBuild() {
		Global.USE_CB = true;
	}

	private MainActivity start() throws Exception {
		Intent launcher = launcher();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Three conditions are needed before a page can be opened: a device user, some page in the
		// content frame, and a ready database. With USE_CB false the last term is true at once, so
		// builds without the database do not wait for it.
		waitFor(() -> Global.deviceUser != null && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
				&& (!Global.USE_CB || Util.isCBReady(main)));
		return main;
	}

	/**
	 * The commit is carried out at once with executePendingTransactions, so the page has been
	 * created and getView() on the returned page gives its view. It is committed with the app's
	 * own slide animations, as the app replaces a page.
	 */
	private static <F extends Fragment> F open(MainActivity main, F page) {
		FragmentManager fm = main.getSupportFragmentManager();
		UIUtils.commitFragmentWithAnim(fm, page, R.anim.slide_in_left, R.anim.slide_out_right);
		fm.executePendingTransactions();
		return page;
	}

	/**
	 * Walks the tree depth first and adds the text of each TextView for which isShown() holds,
	 * which needs the view and all its ancestors to be visible. Buttons and edit fields are
	 * TextViews too, so their text is collected as well. The list passed in is filled and
	 * returned.
	 */
	static List<String> texts(View v, List<String> found) {
		if (v instanceof TextView && v.isShown())
			found.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	/**
	 * A fresh list on each call, so every poll inside waitFor sees the screen as it is now.
	 */
	static List<String> texts(View v) {
		return texts(v, new ArrayList<>());
	}

	/** A tap; ButterKnife takes the next one only after the main looper has run. */
	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling after the click lets the next click in the same test be taken.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The options menu as the window builds it, with the pages' items. */
	static Menu optionsMenu(MainActivity main, View anchor) {
		// PopupMenu serves only as a source of an empty Menu. onCreatePanelMenu then fills it with
		// the activity's items and those of its pages, so items such as the search and map buttons
		// can be found by id.
		Menu menu = new PopupMenu(main, anchor).getMenu();
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void touch(View v, float x, float y0, float y1) {
		// Down at y0, a move to y1 100 ms later, and up at y1 after 200 ms, all at the same x.
		// With y0 equal to y1 this is a tap, as the map test uses. 5 to 600 is a downward drag
		// from the top, as pull-to-refresh needs.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
	}

	@Test
	public void siteFragmentListsNearbySitesWithBannersSearchAndPullToRefresh() throws Exception {
		MainActivity main = start();
		SiteFragment page = open(main, SiteFragment.newInstance(1));
		// The site list is loaded by an explicit loadData call; the sites then arrive in the
		// background, hence the wait.
		page.loadData();
		View root = page.getView();
		waitFor(() -> texts(root).contains("Flinders Street"));
		ViewPager banners = (ViewPager) root.findViewById(R.id.bannerViewPager);
		waitFor(() -> banners.getAdapter() != null);
		// the one current English banner of the listed campaigns
		assertEquals(1, banners.getAdapter().getCount());

		SearchView search = (SearchView) optionsMenu(main, root).findItem(R.id.searchnavbar).getActionView();
		// Passing true submits the query, and the list narrows to the sites matching "kilda".
		search.setQuery("kilda", true);
		waitFor(() -> texts(root).contains("St Kilda") && !texts(root).contains("Flinders Street"));

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
		// The drag of 595 px from near the top starts a refresh. The reload that follows brings
		// Flinders Street back, which the next wait checks.
		touch(refresh, 100, 5, 600);
		assertTrue(refresh.isRefreshing());
		waitFor(() -> !refresh.isRefreshing() && texts(root).contains("Flinders Street"));
	}

	@Test
	public void mapFragmentMarksTheSitesAndATapOpensASitesCampaigns() throws Exception {
		MainActivity main = start();
		SiteFragment list = open(main, SiteFragment.newInstance(1));
		list.loadData();
		waitFor(() -> texts(list.getView()).contains("Flinders Street"));
		// The map is reached through the list's own map menu item, as a user would reach it, not
		// by committing the map page directly.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(main, list.getView()).findItem(R.id.mapnavbar));
		main.getSupportFragmentManager().executePendingTransactions();
		CustomMapFragment map = (CustomMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View mapView = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
		// Pixel positions depend on the map having been laid out, so the test waits for a non-zero
		// width.
		waitFor(() -> mapView.getWidth() > 0);

		// the map centres on the user at zoom 15; Flinders Street's 80 px logo stands on its position
		double world = 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, 15);
		// Longitude maps linearly. At density 1 Flinders Street is 0.004/360 × 8,388,608 ≈ 93 px
		// right of the centre, where the device's position sits.
		float x = (float) (mapView.getWidth() / 2.0 + (144.9671 - LNG) / 360 * world);
		// Screen y grows downward, so the Mercator difference is subtracted. Flinders Street lies
		// 0.0047° further south than the device, which comes to about 139 px below the centre at
		// density 1.
		float y = (float) (mapView.getHeight() / 2.0 - (mercator(-37.8183) - mercator(LAT)) / (2 * Math.PI) * world);
		// Tapping 40 px above the position hits the middle of the 80 px logo, whose bottom edge is
		// on the site.
		touch(mapView, x, y - 40, y - 40);
		assertEquals("Flinders Street", SiteObject.getSiteName(Global.siteObject));
		RecyclerView camps = (RecyclerView) map.getView().findViewById(R.id.camp_list_map);
		// The selected site's campaign list holds two entries after the marker tap.
		assertEquals(2, camps.getAdapter().getItemCount());

		// its info window, now in the centre above the marker, opens the site's campaigns
		touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 80 - 14 * mapView.getResources().getDisplayMetrics().scaledDensity,
				mapView.getHeight() / 2f - 80 - 14 * mapView.getResources().getDisplayMetrics().scaledDensity);
		// After the first tap the map is centred on the marker, so the window sits above the
		// centre: 80 px of logo plus 14 sp of text, converted with scaledDensity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CampaignsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listAndMapLeftStopTheirBannerTimerAndSiteListEvents() throws Exception {
		MainActivity main = start();
		// Snapshot of the timer threads already running, so that only the threads the banner strip
		// starts are checked.
		Set<Thread> before = timers();
		SiteFragment list = open(main, SiteFragment.newInstance(1));
		list.loadData();
		ViewPager banners = (ViewPager) list.getView().findViewById(R.id.bannerViewPager);
		waitFor(() -> banners.getAdapter() != null);
		Set<Thread> scrolling = timers();
		// The difference leaves only the threads started while the list and its banners loaded.
		scrolling.removeAll(before);
		assertTrue(scrolling.stream().anyMatch(Thread::isAlive));

		// the list gives way to the map: its banner strip stops scrolling
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(main, list.getView()).findItem(R.id.mapnavbar));
		main.getSupportFragmentManager().executePendingTransactions();
		CustomMapFragment map = (CustomMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Polling is used because a cancelled timer's thread ends on its own shortly after it is
		// cancelled, not at the moment of cancelling.
		waitFor(() -> scrolling.stream().noneMatch(Thread::isAlive));

		// the map gives way to another page: it hears no more site lists
		open(main, new SettingsFragment());
		// The test counts an IllegalArgumentException from unregister as proof that the map had
		// already left the bus. Reaching fail means it was still registered.
		try {
			BusProvider.getInstance().unregister(map);
			fail("the map left is still on the bus");
		} catch (IllegalArgumentException offTheBus) {
		}
	}

	/** The banner strip's timer threads. */
	private static Set<Thread> timers() {
		// Unnamed java.util.Timer threads are called "Timer-" followed by a number, so this prefix
		// picks them out from the JVM's other threads.
		Set<Thread> l = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				l.add(t);
		return l;
	}

	private static double mercator(double lat) {
		// Mercator y in radians: ln(tan(π/4 + φ/2)). It is 0 at the equator and negative south of
		// it, so LAT gives a negative value.
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	@Test
	public void tabLayoutFragmentShowsTheListTabWithTheNearbySites() throws Exception {
		MainActivity main = start();
		TabLayoutFragment tabs = open(main, new TabLayoutFragment());
		tabs.loadData();
		ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.pager);
		// Both tab labels must appear among the shown texts of the tab strip.
		assertTrue(texts(tabs.getView().findViewById(R.id.tabs)).containsAll(List.of("List", "Map")));
		// instantiateItem gives the fragment at position 0, the list tab, so its view can be
		// searched.
		Fragment listTab = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		assertTrue(listTab instanceof NearbySitesFragment);
		// The first row must be Flinders Street, the nearest listed site, once the adapter has
		// rows.
		waitFor(() -> {
			ListView sites = (ListView) listTab.getView().findViewById(R.id.site_list);
			return sites.getAdapter() != null && sites.getAdapter().getCount() > 0
					&& "Flinders Street".equals(SiteObject.getSiteName(sites.getAdapter().getItem(0)));
		});
	}

	@Test
	public void tabLayoutFragmentOpensTheMapTabBeforeAnySiteList() throws Exception {
		MainActivity main = start();
		TabLayoutFragment tabs = open(main, new TabLayoutFragment());
		// No loadData call here: the map tab is opened before any site list has been loaded.
		ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.pager);
		View tab = null;
		for (View v : SitesTest.views(tabs.getView().findViewById(R.id.tabs)))
			if (v instanceof TextView && "Map".equals(((TextView) v).getText().toString()))
				tab = v;
		// The tab label is a TextView without its own click listener, so the loop climbs to the
		// first ancestor that has one, which is the tab itself.
		while (!tab.hasOnClickListeners())
			tab = (View) tab.getParent();
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 is the Map tab, the second label in the strip.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof CustomMapFragment);
	}

	@Test
	public void rewardFragmentCountsDownARedeemedReward() throws Exception {
		// with the local database the list holds unredeemed rewards only: the countdown is for builds without it
		Global.USE_CB = false;
		MainActivity main = start();
		// "Rate our app" (305) at St Kilda: the server's reward, a free ice cream cone with a 300 s redeem timer
		QnrDataDetails qnr = WSHelper.createNewSurvey(main, new QnrDataDetails(305, 1033, 503, Common.getDeviceUserId(), null, null), false);
		Global.pendingSurvey.setQnrData(qnr);
		Object reward = WSHelper.submitSurvey(main, qnr.getId(), Util.getLocation(main));
		// deleteReward must return true for the reward the server gave. The page opened next then
		// holds it with its timer running.
		assertTrue(WSHelper.deleteReward(main, reward));

		RewardFragment page = open(main, new RewardFragment());
		View root = page.getView();
		waitFor(() -> texts(root).contains("Free ice cream cone"));
		TextView timer = (TextView) root.findViewById(R.id.redeemed_timer);
		// A 300 s timer that has just started shows 05:00 or 04:ss, so the text is expected to
		// start with 04 or 05.
		waitFor(() -> timer.getText().toString().matches("0[45]:\\d\\d"));
		String first = timer.getText().toString();
		// The main looper's clock is run 3 s forward. With a fixed two-digit mm:ss format, a
		// smaller string means less time is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(timer.getText().toString().compareTo(first) < 0);
	}

	@Test
	public void aConnectivityCheckThatCannotOpenItsUrlReportsTheNetworkError() throws Exception {
		MainActivity main = start();
		// A one-element array lets the anonymous listener hand its message back to the test.
		String[] error = new String[1];
		RetrieveRewardTask.retrieveRewardsWith().requestedByActivity(main)
				.callbackTo(new RetrieveRewardTask.OnFinishRetrieveRewardListener() {
					public void onSuccessfullyRetrievedRewards(List<Object> rewards) {
					}

					public void onError(String message) {
						error[0] = message;
					}
				}, RetrieveRewardTask.class)
				.executeWithConnectivityCheckingAgainstURL("");
		waitFor(() -> error[0] != null);
		assertEquals(MLHelper.getNetworkErrorBody(), error[0]);
	}

	@Test
	public void settingsFragmentShowsTheUserLogsInAndOpensTermsAndHelp() throws Exception {
		MainActivity main = start();
		SettingsFragment page = open(main, new SettingsFragment());
		View root = page.getView();
		// The label joins "User ID " and the device user's id.
		assertEquals("User ID " + DeviceUserObject.getId(Global.deviceUser), text(root, R.id.username_id));
		assertEquals(MLHelper.get("login"), text(root, R.id.username_label_below));
		assertEquals(MLHelper.get("termsAndConds"), text(root, R.id.termscond_label));

		// the login panel: the promotion shopper's code shows, and logging out clears it
		click(root, R.id.username_label_below);
		assertEquals(View.VISIBLE, root.findViewById(R.id.login_layout).getVisibility());
		((TextView) root.findViewById(R.id.username_text)).setText("promo01");
		((TextView) root.findViewById(R.id.password_text)).setText("promo-pass");
		click(root, R.id.signin_button);
		waitFor(() -> Global.shopper != null);
		// The looper's clock is run 3 s forward, so tasks posted with a delay in that span run
		// before the label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After signing in, the label shows the shopper's code instead of the login prompt.
		assertEquals("7000000001", text(root, R.id.username_label_below));
		click(root, R.id.logout_btn);
		waitFor(() -> Global.shopper == null && MLHelper.get("login").equals(text(root, R.id.username_label_below)));

		click(root, R.id.termscond_label);
		// peek waits for the started activity without taking it from the queue;
		// getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent html = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
		// The terms are passed to HtmlActivity as HTML text in an extra, not as a URL.
		assertTrue(html.getStringExtra(HtmlActivity.CONTENT).startsWith("<h2>Terms and conditions</h2>"));

		click(root, R.id.appinfo_label);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The help activity is built from the intent the settings page started, so it sees the
		// same extras.
		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView web = (WebView) guide.findViewById(R.id.webView);
		// The guide is loaded with loadDataWithBaseURL, possibly after the main looper has run,
		// hence the wait.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Find a restaurant"));
	}
}
