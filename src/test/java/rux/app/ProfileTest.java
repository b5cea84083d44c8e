/*
 * Tests the profile page opened from the navigation drawer and the enquiry screen it links to.
 * Before each test MainActivity starts, its progress view must be gone, and the device user must
 * come from the local database. openProfile then taps the drawer's profile item, so each test
 * works on a ProfileFragment's view. Edits go in through set and are stored with the save button.
 * serverUser asks the server for the device user directly, calling WSHelper's execMethodCall
 * through reflection with a findByDeviceId request built as the app builds it.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import rux.app.ui.ProfileFragment;
import rux.bom.Common;
import rux.bom.DeviceUser;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.ProfKeys;
import rux.bom.document.DeviceUserDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.ParsedResponse;
import rux.ws.RequestComposer;
import rux.ws.WSHelper;

/** Job 12, the profile from the drawer, and job 13, the enquiry screen it links to. */
public class ProfileTest extends AppTest {
	/**
	 * The activity under test, created anew before every test.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// main_progress going to GONE marks the end of the start-up work.
		waitFor(() -> main.findViewById(R.id.main_progress).getVisibility() == View.GONE);
		// the save button waits for the local database's copy of the device user
		waitFor(() -> Common.getDeviceUser(main) instanceof DeviceUserDocument);
	}

	@Test
	public void profileShowsDeviceUserAndSavesEditToServer() throws Exception {
		View page = openProfile();
		// a new device user's stored contact key, shown as its label
		assertEquals(MLHelper.get("noContact"), ((Spinner) page.findViewById(R.id.profile_contact)).getSelectedItem());
		set(page, R.id.profile_fullname, "Ann Example");
		set(page, R.id.profile_email, "ann@example.com");
		set(page, R.id.profile_mobile_number, "0400111222");
		((Spinner) page.findViewById(R.id.profile_country)).setSelection(ProfKeys.COUNTRIES.indexOf("Australia"));
		((Spinner) page.findViewById(R.id.profile_contact)).setSelection(ProfKeys.PREF_CONTACT.indexOf(MLHelper.get("sms")));
		// The language is set on the device user object directly, not through the page. The server
		// check below expects it to be sent with the saved profile.
		DeviceUserObject.setLanguage(Common.getDeviceUser(main), "French");
		page.findViewById(R.id.save).performClick();
		// The message is read straight after the click, so the save shows its dialog without the
		// looper having to run.
		assertEquals(MLHelper.get("profileSaveBody"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the next sync pushes it, and a fresh findByDeviceId answers the edit
		((Application) main.getApplication()).restartReplications();
		// Each serverUser call is a new request, so the wait polls until the server has the pushed
		// name.
		waitFor(() -> "Ann Example".equals(serverUser().getName()));
		DeviceUser server = serverUser();
		assertEquals("ann@example.com", server.getEmail());
		assertEquals("Australia", server.getCountry());
		// The stored contact is the key "sms", not the label the spinner shows.
		assertEquals("sms", server.getContact());
		assertEquals("French", server.getLanguage());

		// and the profile opened again shows it from the device user
		page = openProfile();
		assertEquals("Ann Example", text(page, R.id.profile_fullname));
		assertEquals("0400111222", text(page, R.id.profile_mobile_number));
	}

	@Test
	public void noCountryChosenStoresNoneAndEachVisitHasTheSameChoices() throws Exception {
		View page = openProfile();
		int countries = ((Spinner) page.findViewById(R.id.profile_country)).getCount();
		set(page, R.id.profile_fullname, "No Country");
		page.findViewById(R.id.save).performClick();
		// With no country chosen, an empty string is stored.
		assertEquals("", DeviceUserObject.getCountry(Common.getDeviceUser(main)));
		// Reopening the page gives the same number of countries, so the choices are not added
		// again on each visit.
		assertEquals(countries, ((Spinner) openProfile().findViewById(R.id.profile_country)).getCount());
	}

	@Test
	public void invalidEmailRefusedAndLinksOpen() throws Exception {
		View page = openProfile();
		set(page, R.id.profile_fullname, "Refused Name");
		set(page, R.id.profile_email, "ann.example.com");
		page.findViewById(R.id.save).performClick();
		// A malformed address shows the invalidEmail message.
		assertEquals(MLHelper.get("invalidEmail"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused save leaves the stored name unchanged.
		assertNotEquals("Refused Name", DeviceUserObject.getName(Common.getDeviceUser(main)));

		page.findViewById(R.id.tnc).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The terms link opens in the browser as a document-viewer URL that wraps the PDF's
		// address.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_en.pdf", browser.getDataString());
		TextView tncLink = (TextView) page.findViewById(R.id.tnc_link);
		((Spanned) tncLink.getText()).getSpans(0, tncLink.length(), URLSpan.class)[0].onClick(tncLink);
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://files.example/mmr_tnc_en.pdf",
				shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, page.findViewById(R.id.faq).getVisibility()); // client 21: the FAQ is on the enquiry screen

		page.findViewById(R.id.enquiries).performClick();
		Intent enquiry = shadowOf(main).getNextStartedActivity();
		// The enquiries button starts the enquiry activity for this client.
		assertEquals(EnquiryMcdJPActivity.class.getName(), enquiry.getComponent().getClassName());

		// job 13: the enquiry screen's FAQ link, mail and phone actions
		EnquiryMcdJPActivity screen = Robolectric.buildActivity(EnquiryMcdJPActivity.class, enquiry).setup().get();
		TextView faq = (TextView) screen.findViewById(R.id.enquiry_block1);
		((Spanned) faq.getText()).getSpans(0, faq.length(), URLSpan.class)[0].onClick(faq);
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://files.example/app_faq_en.pdf",
				shadowOf(screen).getNextStartedActivity().getDataString());
		ArrayList<View> mail = new ArrayList<>();
		// findViewsWithText matches any view whose text contains "Mail", ignoring case, so labels
		// can match too.
		screen.getWindow().getDecorView().findViewsWithText(mail, "Mail", View.FIND_VIEWS_WITH_TEXT);
		// Only buttons are kept, so the click goes to the mail action and not to a label.
		mail.removeIf(v -> !(v instanceof Button));
		mail.get(0).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body carries the device user's id after " : ", ending in a CRLF line break.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" : " + DeviceUserObject.getId(Global.deviceUser) + "\r\n"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
		TextView phone = (TextView) screen.findViewById(R.id.enquiry_block5);
		((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].onClick(phone);
		assertEquals("tel:0120-000-000", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	/** Taps the drawer's profile item and gives the profile page. */
	View openProfile() throws Exception {
		// The NavigationView's first child is taken as the ListView of its menu items.
		ListView drawer = (ListView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
		for (int i = 0; i < drawer.getCount(); i++)
			if (((MenuItem) drawer.getItemAtPosition(i)).getItemId() == R.id.profile)
				drawer.performItemClick(null, i, i);
		// The drawer click replaces the content frame's page at once, so the profile page can be
		// read straight away.
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof ProfileFragment);
		return page.getView();
	}

	/** A fresh DeviceUser.findByDeviceId from the server, as the app sends it. */
	DeviceUser serverUser() throws Exception {
		// The arguments, in order: the Android id, the platform string as written, the version
		// code, the device id, an empty string and the active client.
		String call = new RequestComposer("rux.bom.DeviceUser", null).method("findByDeviceId")
				.arg("string", Util.getAndroidID(main)).arg("string", "andoid").arg("int", Global.ruxVersionCode)
				.arg("string", Util.getDeviceId(main)).arg("string", "").arg("string", Global.ACTIVE_CLIENT).serialize();
		// execMethodCall is reached by reflection, and setAccessible opens it to the test.
		Method exec = WSHelper.class.getDeclaredMethod("execMethodCall", String.class);
		exec.setAccessible(true);
		// The call's return value is wrapped in a DeviceUser, so the test reads fields through its
		// getters.
		return new DeviceUser(((ParsedResponse) exec.invoke(null, call)).getReturn());
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static void set(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}
}
