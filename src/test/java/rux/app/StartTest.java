/*
 * Robolectric tests of what MainActivity shows when it starts. Launching it from the launcher
 * intent must register a device user with a positive id and fill the nearby sites list, nearest
 * first. Starting it with the page extra must open the rewards page. Each test polls with
 * AppTest's waitFor instead of asserting straight after setup.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rux.app.ui.NearbySitesFragment;
import rux.app.ui.RewardsFragment;
import rux.bom.DeviceUserObject;
import rux.misc.Global;

/** Job 1 and 4: the launcher registers the device user and shows the nearby sites; a page asked for by extra. */
public class StartTest extends AppTest {

	@Test
	public void launcherRegistersDeviceAndShowsNearbySites() throws Exception {
		Intent launcher = launcher();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		waitFor(() -> Global.deviceUser != null);
		assertTrue(DeviceUserObject.getId(Global.deviceUser) > 0);
		// Each null check keeps the condition from throwing while the fragment or its view is
		// still missing, so polling goes on until there are at least three rows.
		waitFor(() -> {
			Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			ListView list = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.site_list);
			return page instanceof NearbySitesFragment && list != null && list.getChildCount() >= 3;
		});
		// the seed sites within reach, nearest first
		ListView list = (ListView) main.findViewById(R.id.site_list);
		assertEquals("Flinders Street", ((TextView) list.getChildAt(0).findViewById(R.id.site_name)).getText().toString());
		double last = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// A distance label such as "1.2km" loses its unit before parsing. Each row must be no
			// nearer than the one before it: 0.4, 1.2, 1.2 passes, while 1.2 then 0.9 fails.
			// Starting from 0 only asks the first row to be non-negative.
			double km = Double.parseDouble(((TextView) list.getChildAt(i).findViewById(R.id.site_distance)).getText().toString().replace("km", ""));
			assertTrue(km >= last);
			last = km;
		}
	}

	@Test
	public void extraPageOpensTheRewardsPage() throws Exception {
		// The extra key is a literal string here, and its value is the id of the rewards menu
		// item.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rux.app.MainActivity.EXTRA_PAGE", R.id.reward);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RewardsFragment);
		assertEquals(Global.MENU_REWARDS, Global.selectedMenu);
	}
}
