package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.document.QnrDocument;
import rux.misc.CustomNotificationExtender;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.CurrentTimeIntentService;
import rux.ws.WSHelper;

/** Jobs 2, 3, 15 and 16: background sync, the version check, a push notification and the trusted clock. */
public class BackgroundJobsTest extends AppTest {

	/** What a new process starts with: these statics outlive a test in Robolectric's sandbox. */

	private MainActivity launch() throws Exception {
		// setup() runs the activity through create, start and resume; a device user exists only
		// once the launch has registered the device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> Global.deviceUser != null);
		return main;
	}

	/** The sync service's current revision of one of the device user's documents, or null. */
	private static JSONObject serverDoc(String id) throws Exception {
		// The sync user is named after the device user and uses its name as password, e.g. user 7
		// sends "user_7:user_7" in Base64.
		String user = "user_" + Common.getDeviceUserId();
		HttpsURLConnection con = (HttpsURLConnection) new URL("https://sync.example:4984/syncdb/_changes?include_docs=true").openConnection();
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = con.getInputStream()) {
			// Returns the first entry with the id, or null while the feed lacks it, so callers
			// poll until it appears.
			JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
			for (int i = 0; i < results.length(); i++)
				if (results.getJSONObject(i).getString("id").equals(id))
					return results.getJSONObject(i).getJSONObject("doc");
		}
		return null;
	}

	@Test
	public void syncPushesASavedSurveyAndTheLiveQueriesShowTheServersResult() throws Exception {
		MainActivity main = launch();
		// Both must be ready, or the saved survey never reaches allSurveys.
		waitFor(() -> Util.isCBReady(main) && LiveQueries.allSurveyLiveQuery != null);

		// a survey of campaign 301 at Southbank (site 502), saved as the app saves it
		WSHelper.createNewSurvey(main, new QnrDataDetails(301, 1033, 502, Common.getDeviceUserId(), null, null), false);
		QnrDocument.submitSurvey(main, Util.getLocation(main));
		// Ids of this device user's surveys start with this prefix, e.g. "qnrData_7_" for user 7.
		String mine = "qnrData_" + Common.getDeviceUserId() + "_";
		waitFor(() -> LiveQueries.allSurveys.size() == 1 && LiveQueries.allSurveys.get(0).getId().startsWith(mine));
		String survey = LiveQueries.allSurveys.get(0).getId();

		// the next sync (Application.restartReplications, as Util.isCBReady runs it at the next start)
		// pushes it: the server marks it submitted with the campaign's questionnaire (40)
		Application application = (Application) main.getApplication();
		application.restartReplications();
		// Each serverDoc call fetches the feed again.
		waitFor(() -> serverDoc(survey) != null && "submitted".equals(serverDoc(survey).getString("status")));
		assertEquals("40", serverDoc(survey).getString("qnrId"));

		// and the one after pulls the server's revisions into the live queries, the reward numbered
		application.restartReplications();
		// A reward id above 0 shows the pulled server revision has replaced the local one.
		waitFor(() -> LiveQueries.allSubmittedSurveys.size() == 1 && LiveQueries.allSubmittedSurveys.get(0).getId().equals(survey)
				&& LiveQueries.activeRewards.size() == 1 && LiveQueries.activeRewards.get(0).getId() > 0);
		assertEquals(Long.valueOf(40), LiveQueries.allSubmittedSurveys.get(0).getQnrId());
		assertEquals(Common.getDeviceUserId(), LiveQueries.activeRewards.get(0).getUserId());
		assertEquals(LiveQueries.activeRewards.get(0).getId(), LiveQueries.allRewards.get(0).getId());
	}

	@Test
	public void anOlderAppIsOfferedTheServersOptionalVersion() throws Exception {
		// installed build 190815; the server's version record for client 21 is 190816, optional
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Set before launch, so the version check reads this code instead of the build's.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 190815;
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MLHelper.get("updateOptionalHeader"), shadowOf(dialog).getTitle().toString());
		assertEquals(MLHelper.get("updateLater"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(2, Global.NEED_UPGRADE);
	}

	@Test
	public void aReceivedNotificationIsReportedToTheServer() throws Exception {
		launch();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// A time-based id gives each run a new notification document, since the server keeps those
		// of earlier runs.
		String id = "n-" + System.currentTimeMillis();
		Intent push = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName())
				.putExtra("json_payload", "{\"notificationID\":\"" + id + "\",\"title\":\"Hello\",\"body\":\"New rewards\"}");
		// The manifest must route this action to the extender, as the push library's intent finds
		// it.
		assertEquals(CustomNotificationExtender.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
		// Flags 0 and start id 1, as a first start delivers them.
		Robolectric.buildService(CustomNotificationExtender.class, push).create().startCommand(0, 1);

		waitFor(() -> serverDoc("notification_" + Common.getDeviceUserId() + "_" + id) != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
	}

	@Test
	public void losingTheNetworkSetsTheClockFromTheTimeService() throws Exception {
		// No launcher intent and no wait for the device user: only the connectivity receiver's
		// registration matters here.
		Robolectric.buildActivity(MainActivity.class).setup();
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// The broadcast reaches the receiver only once the main looper runs.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CurrentTimeIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(CurrentTimeIntentService.class, started).create().startCommand(0, 1);

		waitFor(() -> Util.currentDate != null);
		// the service's time is in whole seconds
		assertTrue(Math.abs(Util.currentDate.getTime() - System.currentTimeMillis()) < 60000);
		assertEquals(0, Util.currentDate.getTime() % 1000);

		// the trusted clock runs on with the time since it was set, whatever the device clock says
		long set = Util.currentDate.getTime();
		// Only the sandbox's SystemClock moves; the trusted time must follow the elapsed time,
		// within 1000 ms.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		assertEquals(set + Duration.ofHours(2).toMillis(), Util.getCurrentTime().getTime(), 1000);

		// once it is set, a further loss of network does not ask again
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Null means no service was started.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
