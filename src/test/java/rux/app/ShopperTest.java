package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import rux.app.ui.LoginFragment;
import rux.bom.MLHelper;
import rux.misc.Global;

/** Job 14: shopper login and logout from the drawer, and the device's shopper restored at start. */
public class ShopperTest extends AppTest {

	/** A new process has no shopper yet, and asks the server for the device's one at start. */
	@Before
	public void newProcess() {
		Global.shopper = null;
		// With hasInitShopper false, the next start asks the server again instead of keeping what
		// this process holds.
		Global.hasInitShopper = false;
	}

	/** The next test class starts as the app does, with nobody logged in. */
	@After
	public void noShopper() {
		Global.shopper = null;
		// A promo login switches CAMP_TYPE, so it goes back to customer satisfaction for later
		// tests.
		Global.CAMP_TYPE = Global.CAMP_CUST_SAT;
	}

	@Test
	public void wrongPasswordRefusedRightOneLogsInAndLogoutReturns() throws Exception {
		MainActivity main = start();
		View page = openLogin(main);
		login(page, "promo01", "promo-wrong");
		// A refused login leaves no shopper, and the drawer item still reads login.
		assertNull(Global.shopper);
		assertEquals(MLHelper.get("login"), loginItem(main).getTitle().toString());

		login(page, "promo01", "promo-pass");
		assertEquals("7000000001", Global.shopper.getShopperCode());
		assertEquals(Global.CAMP_PROMO, Global.CAMP_TYPE);
		assertEquals(MLHelper.get("logOut"), loginItem(main).getTitle().toString());

		// the refreshed page's button now logs out
		page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertTrue(((android.widget.Button) page.findViewById(R.id.login)).getText().toString().contains(MLHelper.get("logOut")));
		page.findViewById(R.id.login).performClick();
		waitFor(() -> Global.shopper == null);
		assertEquals(MLHelper.get("login"), loginItem(main).getTitle().toString());
		// the server has unbound the device: a new start finds no shopper
		Global.hasInitShopper = false;
		main = start();
		assertNull(Global.shopper);
		assertEquals(MLHelper.get("login"), loginItem(main).getTitle().toString());
	}

	@Test
	public void newStartRestoresTheDevicesShopper() throws Exception {
		MainActivity main = start();
		login(openLogin(main), "promo01", "promo-pass");

		// a new process: InitDeviceShopperTask asks the server for this device's shopper
		Global.shopper = null;
		Global.hasInitShopper = false;
		main = start();
		assertEquals("7000000001", Global.shopper.getShopperCode());
		assertEquals(Global.CAMP_PROMO, Global.CAMP_TYPE);
		assertEquals(MLHelper.get("logOut"), loginItem(main).getTitle().toString());
	}

	static MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The progress bar turning GONE marks the end of start-up. The shopper assertions after
		// start() rely on that.
		waitFor(() -> main.findViewById(R.id.main_progress).getVisibility() == View.GONE);
		return main;
	}

	static MenuItem loginItem(MainActivity main) {
		return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.login);
	}

	/** Taps the drawer's login item and gives the login page. */
	static View openLogin(MainActivity main) {
		ListView drawer = (ListView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
		for (int i = 0; i < drawer.getCount(); i++)
			if (((MenuItem) drawer.getItemAtPosition(i)).getItemId() == R.id.login)
				drawer.performItemClick(null, i, i);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof LoginFragment);
		return page.getView();
	}

	/** Types the credentials, taps login and waits for the answer. */
	static void login(View page, String user, String password) throws Exception {
		((EditText) page.findViewById(R.id.shopper_username)).setText(user);
		((EditText) page.findViewById(R.id.shopper_password)).setText(password);
		page.findViewById(R.id.login).performClick();
		// The login progress bar is hidden once the answer arrives, whether the login was accepted
		// or refused.
		waitFor(() -> page.findViewById(R.id.login_progress).getVisibility() == View.GONE);
	}
}
