/*
 * Robolectric tests that drive MainActivity through the site screens: text search from the drawer,
 * a search that fails offline and then succeeds, a site's campaign list with its login dialog, the
 * survey rule refusing a second survey, an off-site search for a user of two orgs, and the rules'
 * latest-survey lookup. Most tests begin with start(), which waits for the nearby list to fill and
 * the local database to be ready. Helpers find rows by site name, walk view trees, and fill in
 * dialog fields. State is shared through static fields in Global and LiveQueries, and tests that
 * change ACTIVE_CLIENT or selectedMenu set them back.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import rux.app.ui.SearchFragment;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.SiteObject;
import rux.bom.SurveyRule;
import rux.bom.document.DocUtil;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.WSHelper;

/** Jobs 5, 6 and 7: site search by text, a site's campaigns with the campaign login, and the survey rule check. */
public class SitesTest extends AppTest {

	@Test
	public void searchListsMatchingSitesOrSaysNoneFound() throws Exception {
		MainActivity main = start();
		View page = searchPage(main);
		ListView results = (ListView) page.findViewById(R.id.search_results);

		((EditText) page.findViewById(R.id.search_field)).setText("flinders");
		page.findViewById(R.id.search_button).performClick();
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
		assertEquals(List.of("Flinders Street"), names(results));
		// a site with several campaigns opens the campaign list
		results.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(CampaignsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The dialog showing now is kept so the wait below can spot a new one by identity; it may
		// be null if no dialog has been shown yet.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) page.findViewById(R.id.search_field)).setText("zanzibar");
		page.findViewById(R.id.search_button).performClick();
		// Ends once the latest alert dialog is a different object from the one kept before the
		// search.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(MLHelper.get("noSitesFound"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void aSearchWhenTheNetworkIsBackFindsTheSites() throws Exception {
		// a build without the local database: the search asks the server
		Global.USE_CB = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> {
			Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			ListView list = first == null || first.getView() == null ? null : (ListView) first.getView().findViewById(R.id.site_list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		View page = searchPage(main);
		ListView results = (ListView) page.findViewById(R.id.search_results);
		((EditText) page.findViewById(R.id.search_field)).setText("flinders");

		// no network: the search says so
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network infos are kept here and put back later in the test.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile and wifi are both marked disconnected, so neither network type reports a
		// connection during the search.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		page.findViewById(R.id.search_button).performClick();
		waitFor(() -> results.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
		// The expected text is the shared network error body with " #33" appended.
		assertEquals(MLHelper.getNetworkErrorBody() + " #33", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, results.getAdapter().getCount());

		// the network back, the same search lists the site
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// The offline dialog is kept so the wait ends on either new rows or another dialog. If a
		// dialog comes first, names() is empty and the assertion below fails with a readable
		// difference.
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		page.findViewById(R.id.search_button).performClick();
		waitFor(() -> results.getAdapter().getCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != offline);
		assertEquals(List.of("Flinders Street"), names(results));
		// a left swipe (on the server's rows) makes the site a favourite; in the favourites list, where it shows delete, it removes it
		SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The site id is turned into a String because favouriteSites is checked with string ids.
		String id = String.valueOf(SiteObject.getSiteId(results.getAdapter().getItem(0)));
		// onSwipe is called directly with row 0 and a left swipe instead of a real gesture. With
		// the search menu selected, this adds the site to the favourites.
		search.onSwipe(new int[] {0}, new SwipeDirection[] {SwipeDirection.DIRECTION_NORMAL_LEFT});
		assertTrue(Global.favouriteSites.contains(id));
		// With the favourites menu selected, the same left swipe removes the site instead of
		// adding it.
		Global.selectedMenu = Global.MENU_FAVOURITE;
		search.onSwipe(new int[] {0}, new SwipeDirection[] {SwipeDirection.DIRECTION_NORMAL_LEFT});
		assertFalse(Global.favouriteSites.contains(id));
		// Puts the static menu back to search so the favourites mode does not carry over into
		// later tests.
		Global.selectedMenu = Global.MENU_SEARCH;
	}

	@Test
	public void siteCampaignsAndCampaignLogin() throws Exception {
		MainActivity main = start();
		tap(main, "Flinders Street");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignsActivity.class.getName(), opened.getComponent().getClassName());
		CampaignsActivity campaigns = Robolectric.buildActivity(CampaignsActivity.class, opened).setup().get();
		// site 501's running customer campaigns
		List<String> shown = new ArrayList<>();
		// views() lists the tree depth-first, so the collected campaign names keep their layout
		// order, and the assertion checks that order too.
		for (View v : views(campaigns.recyclerView))
			if (v.getId() == R.id.camp_name)
				shown.add(((TextView) v).getText().toString());
		assertEquals(List.of("Tell us about your visit", "Staff feedback"), shown);

		click(campaigns.recyclerView, "Staff feedback");
		// Waits for a plain Dialog that is not an AlertDialog: the campaign login, not an error
		// alert.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		Dialog login = ShadowDialog.getLatestDialog();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login(login, "store12", "wrong");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(MLHelper.get("invalidLogin"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a wrong password the same login dialog stays open, so the second attempt types
		// into it again.
		assertTrue(login.isShowing());

		login(login, "store12", "secret");
		waitFor(() -> shadowOf(campaigns).peekNextStartedActivity() != null);
		assertEquals(QnrActivity.class.getName(), shadowOf(campaigns).getNextStartedActivity().getComponent().getClassName());
		assertEquals(302, Global.pendingSurvey.getQnrData().getCampId());
		assertEquals("store12", Global.surveyUsername);
	}

	@Test
	public void oneCampaignSiteStartsSurveyThenRefusesItTheSameDay() throws Exception {
		MainActivity main = start();
		// Clears any pending survey left by an earlier test, so the campaign and site checks below
		// read only what this tap set.
		Global.pendingSurvey.reset();
		tap(main, "Southbank");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(QnrActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(301, Global.pendingSurvey.getQnrData().getCampId());
		assertEquals(502, Global.pendingSurvey.getQnrData().getSiteId());

		// submitted as the survey screen submits it
		WSHelper.submitSurvey(main, Global.pendingSurvey.getQnrData().getId(), Util.getLocation(main));
		waitFor(() -> !LiveQueries.allSubmittedSurveys.isEmpty()); // the local history the rules read
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(main, "Southbank");
		// Ends on whichever comes first, a refusal dialog or a started activity. If the survey
		// starts instead, the title check below fails.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || shadowOf(main).peekNextStartedActivity() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MLHelper.get("rrError"), shadowOf(refused).getTitle().toString());
		assertEquals("You have already reviewed this restaurant recently.\nPlease come back tomorrow.", shadowOf(refused).getMessage().toString());
	}

	@Test
	public void offsiteSearchOfAUserOfTwoOrgsListsEachSiteOnce() throws Exception {
		MainActivity main = start();
		// the device user of a build for every org (no active client) belongs to org 21 and org 22
		Database db = ((Application) main.getApplication()).getDatabase();
		Document user = db.getDocument("deviceuser_" + Common.getDeviceUserId());
		Map<String, Object> p = new HashMap<>(user.getProperties());
		p.put("orgChannels", List.of("21", "22"));
		DocUtil.updateDocument(user, p);
		// The allSitesMap_22 document is written with an empty property map.
		DocUtil.updateDocument(db.getDocument("allSitesMap_22"), new HashMap<>());
		Global.ACTIVE_CLIENT = "";
		try {
			// "rux", org 21's acronym, asks for the sites with an off-site campaign: St Kilda's "Rate our app"
			List<String> found = new ArrayList<>();
			for (SiteDocument site : CBQuery.searchSitesWithParameter(main, "rux", "21"))
				found.add(site.getName());
			assertEquals(List.of("St Kilda"), found);
		} finally {
			Global.ACTIVE_CLIENT = GlobalSpecific.ACTIVE_CLIENT;
		}
	}

	@Test
	public void theRulesFindTheLatestSurveyWhenOneHasNoDate() throws Exception {
		MainActivity main = start();
		// three surveys of campaign 301 the server has marked submitted, one of them without its date
		String[][] surveys = {{"qnrData_s1", "2024-01-02 10:00:00.000"}, {"qnrData_s2", null}, {"qnrData_s3", "2024-01-01 10:00:00.000"}};
		for (String[] s : surveys) {
			// Map.of gives an immutable map, so it is copied into a HashMap to allow adding
			// submittedDate.
			Map<String, Object> p = new HashMap<>(Map.of("campId", "301", "siteId", "502", "qnrId", "40", "status", "submitted"));
			if (s[1] != null)
				p.put("submittedDate", s[1]);
			DocUtil.updateDocument(((Application) main.getApplication()).getDatabase().getDocument(s[0]), p);
		}
		// The rule reads the live query, so the test waits until it holds all three records before
		// asking.
		waitFor(() -> LiveQueries.allSubmittedSurveys.size() == 3);
		// The later of the two dated records is expected, so the undated s2 must neither win nor
		// stop the lookup.
		assertEquals("2024-01-02 10:00:00.000", SurveyRule.getLastCampSurvey("301", main));
	}

	/** The launcher, until the nearby page lists the sites and the local database is synced. */
	private MainActivity start() throws Exception {
		Intent launcher = launcher();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Ready means the nearby page has at least one site row and Util.isCBReady reports the
		// local database is usable.
		waitFor(() -> {
			Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			ListView list = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.site_list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 && Util.isCBReady(main);
		});
		return main;
	}

	private static void tap(MainActivity main, String site) {
		// Clicks every row whose name matches, not only the first; the row position is passed as
		// the id too.
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.site_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (SiteObject.getSiteName(list.getAdapter().getItem(i)).equals(site))
				list.performItemClick(null, i, i);
	}

	/** Opens the search page from the drawer, as the user does, and returns its view. */
	private static View searchPage(MainActivity main) {
		// The NavigationView's first child is used as the drawer's menu list, and each row whose
		// menu item id is R.id.search is clicked.
		ListView drawer = (ListView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((MenuItem) drawer.getAdapter().getItem(i)).getItemId() == R.id.search)
				drawer.performItemClick(null, i, i);
		// The content frame is read right after the click, so the search fragment and its view
		// must already be in place by then.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/**
	 * Reads site names from the adapter rather than the visible children, so rows scrolled out of
	 * view are included.
	 */
	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(SiteObject.getSiteName(list.getAdapter().getItem(i)));
		return l;
	}

	/**
	 * Returns the root, then each child's subtree in turn (pre-order); a view that is not a
	 * ViewGroup gives a one-element list.
	 */
	static List<View> views(View root) {
		List<View> l = new ArrayList<>();
		l.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				l.addAll(views(((ViewGroup) root).getChildAt(i)));
		return l;
	}

	/**
	 * Clicks every TextView whose text matches exactly, so duplicate labels are each clicked.
	 */
	private static void click(View root, String text) {
		for (View v : views(root))
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
				v.performClick();
	}

	/**
	 * The first two EditTexts in tree order are taken as username and password, so the dialog must
	 * hold at least two.
	 */
	private static void login(Dialog dialog, String username, String password) {
		List<EditText> fields = new ArrayList<>();
		for (View v : views(dialog.getWindow().getDecorView()))
			if (v instanceof EditText)
				fields.add((EditText) v);
		fields.get(0).setText(username);
		fields.get(1).setText(password);
		click(dialog.getWindow().getDecorView(), MLHelper.get("ok"));
		// Runs the main looper's queued work so the dialog's result is visible when the caller
		// asserts right after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
