package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import rux.app.ui.RewardsFragment;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RewardObject;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;

/** Job 10: the rewards list, a reward's detail and its redemption; and the reward rule's daily limit. */
public class RewardsTest extends AppTest {

	/** A new process and a new device each run: rewards and surveys stay on the shared server. */

	private MainActivity launch(Intent intent) throws Exception {
		// survey() and the live-query waits below read the device user, the local database and the
		// survey live query, so all three must exist first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> Global.deviceUser != null && Util.isCBReady(main) && LiveQueries.allSurveyLiveQuery != null);
		return main;
	}

	/** A survey of the campaign at the site, started and submitted as the survey screens do; its reward or null. */
	private static Object survey(MainActivity main, long campId, long siteId) {
		QnrDataDetails qnrData = WSHelper.createNewSurvey(main, new QnrDataDetails(campId, 1033, siteId, Common.getDeviceUserId(), null, null), false);
		// submitSurvey runs against the pending survey, so the new data is set first, as the
		// survey screens leave it.
		Global.pendingSurvey.setQnrData(qnrData);
		// Gives the reward when the survey earns one, and null when the reward rule refuses it.
		return WSHelper.submitSurvey(main, qnrData.getId(), Util.getLocation(main));
	}

	/** Syncs as the app does when it starts, again every 2 s, until the condition holds. */
	private static void syncUntil(Callable<Boolean> done) throws Exception {
		// This is an array so the lambda can update it. Starting at 0 makes the first failing poll
		// sync at once.
		long[] next = {0};
		waitFor(() -> {
			if (done.call())
				return true;
			// Replications restart at most every 2 s; the polls in between only re-check the
			// condition.
			if (System.currentTimeMillis() > next[0]) {
				((Application) RuntimeEnvironment.getApplication()).restartReplications();
				next[0] = System.currentTimeMillis() + 2000;
			}
			return false;
		});
	}

	/** The sync service's copy of the device user's reward document (this device has one). */
	private static JSONObject serverReward() throws Exception {
		String user = "user_" + Common.getDeviceUserId();
		HttpsURLConnection con = (HttpsURLConnection) new URL("https://sync.example:4984/syncdb/_changes?include_docs=true").openConnection();
		// Basic authentication that uses the user name as both name and password.
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = con.getInputStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
			// Returns the first change whose id starts with "reward_", or null when there is none.
			for (int i = 0; i < results.length(); i++)
				if (results.getJSONObject(i).getString("id").startsWith("reward_"))
					return results.getJSONObject(i).getJSONObject("doc");
		}
		return null;
	}

	@Test
	public void aRewardIsListedShownAndRedeemed() throws Exception {
		MainActivity start = launch(launcher());

		// a survey of "Rate our app" (305) at St Kilda; the next syncs give it to the server, which
		// numbers its reward, and bring the number back
		assertTrue(survey(start, 305, 503) instanceof RewardDocument);
		// A positive id means the server's number has come back. A size of 1 alone would pass
		// before the round trip.
		syncUntil(() -> LiveQueries.activeRewards.size() == 1 && LiveQueries.activeRewards.get(0).getId() > 0);
		long rewardId = LiveQueries.activeRewards.get(0).getId();
		assertEquals(rewardId, serverReward().getLong("rewardId"));

		// the confirmation's rewards button: MainActivity on the rewards page; each visit's row shows the reward's image
		rewardList(launch(rewardsPage()), 1);
		MainActivity main = launch(rewardsPage());
		ListView list = rewardList(main, 1);
		TextView title = (TextView) main.findViewById(R.id.rewards_title);
		assertEquals(MLHelper.get("rewardTotal") + " 1", title.getText().toString());
		assertEquals("Free ice cream cone", RewardObject.getTitle(list.getAdapter().getItem(0), main));

		// a tap opens the detail for result, with the reward chosen
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult detailIntent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RewardDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());
		assertEquals(rewardId, RewardObject.getId(Global.currReward));
		RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, detailIntent.intent).setup().get();
		assertEquals("Free ice cream cone", ((TextView) detail.findViewById(R.id.reward_title)).getText().toString());
		waitFor(() -> ((TextView) detail.findViewById(R.id.reward_redeem_msg)).getText().toString().startsWith("Show this screen to the crew"));

		// redeem, yes: the detail answers "delete" with the reward's id, and the list drops it
		detail.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		// The result code is the reward id itself. receiveResult hands it to main, which drops the
		// row and updates the total.
		assertEquals(rewardId, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(detailIntent.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(MLHelper.get("rewardTotal") + " 0", title.getText().toString());

		// saved redeemed, it leaves the active rewards, and the next syncs give it to the server
		waitFor(() -> LiveQueries.activeRewards.isEmpty());
		syncUntil(() -> serverReward().optBoolean("redeemed"));
	}

	@Test
	public void aThirdSurveyOfADayEarnsNoRewardWhereTheCampaignAllowsTwo() throws Exception {
		MainActivity main = launch(launcher());
		assertNotNull(survey(main, 305, 503));
		waitFor(() -> LiveQueries.allRewards.size() == 1);
		// campaign 301 gives two rewards a day (submissionPerCampaignReward 2), whichever of its sites
		assertNotNull(survey(main, 301, 502));
		waitFor(() -> LiveQueries.allRewards.size() == 2);
		assertNotNull(survey(main, 301, 504));
		waitFor(() -> LiveQueries.allRewards.size() == 3);
		// This is the third survey of campaign 301 today, across sites 502, 504 and 505. With two
		// allowed a day, the rule gives no reward.
		assertNull(survey(main, 301, 505));

		// each survey is saved with its own questionnaire's questions only ("staffed" is one of 305's)
		waitFor(() -> LiveQueries.allSurveys.size() == 4);
		// Holds both ways: a survey has "staffed" exactly when its campaign is 305.
		for (QnrDocument survey : LiveQueries.allSurveys)
			assertEquals(survey.getCampId().equals("305"),
					((Application) main.getApplication()).getDatabase().getDocument(survey.getId()).getProperties().containsKey("staffed"));
	}

	@Test
	public void aServerRewardShowsItsQrNumberAsAQrCode() throws Exception {
		// a build without the local database: surveys and rewards go to the server
		Global.USE_CB = false;
		MainActivity start = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> Global.deviceUser != null);
		assertNotNull(survey(start, 305, 503));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, rewardsPage()).setup().get();
		ListView list = rewardList(main, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.reward_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Fills ARGB ints row by row with the bitmap's width as the stride, the layout
		// RGBLuminanceSource reads.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
		assertEquals(RewardObject.getQRNumber(Global.currReward), read.getText());
	}

	@Test
	public void onTheBannerLayoutASwipeDownBringsTheBannerBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> Global.deviceUser != null && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);

		// the rewards page as client 36's build lays it out: a banner above the list
		Global.ACTIVE_CLIENT = "36";
		// The finally block puts the build's client back even if the fragment fails, so later
		// tests see it.
		try {
			main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new RewardsFragment()).commit();
			// Runs the replace now, while ACTIVE_CLIENT is still "36", so the page is created with
			// the banner layout.
			main.getSupportFragmentManager().executePendingTransactions();
		} finally {
			Global.ACTIVE_CLIENT = GlobalSpecific.ACTIVE_CLIENT;
		}
		// This setup has no rewards, so the list is awaited with 0 rows.
		ListView list = rewardList(main, 0);
		View banner = main.findViewById(R.id.banner);

		// a swipe up on the list hides the banner, a swipe down brings it back
		OtherClientScreensTest.touch(list, list.getWidth() / 2f, 400, 200);
		assertEquals(View.GONE, banner.getVisibility());
		OtherClientScreensTest.touch(list, list.getWidth() / 2f, 200, 400);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isClickable());
	}

	private static Intent rewardsPage() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_PAGE, R.id.reward);
	}

	/** The rewards page's list, once it shows that many rows, each with its image. */
	private static ListView rewardList(MainActivity main, int rows) throws Exception {
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RewardsFragment);
		ListView list = (ListView) main.findViewById(R.id.reward_list);
		waitFor(() -> {
			// Both the adapter count and the laid-out children must equal rows, and every row
			// needs an icon drawable.
			if (list.getAdapter() == null || list.getAdapter().getCount() != rows || list.getChildCount() != rows)
				return false;
			for (int i = 0; i < rows; i++)
				if (((ImageView) list.getChildAt(i).findViewById(R.id.reward_icon)).getDrawable() == null)
					return false;
			return true;
		});
		return list;
	}
}
