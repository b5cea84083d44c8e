package rux.bom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.couchbase.lite.Database;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rux.app.AppTest;
import rux.app.Application;
import rux.app.MainActivity;
import rux.bom.document.CampaignDocument;
import rux.bom.document.DocUtil;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;

/**
 * The local survey and reward rules, on campaign, survey and reward documents written to the
 * device's database as the app writes them (DocUtil), and read back through its live queries.
 */
public class RulesTest extends AppTest {
	private MainActivity main;
	private Database db;

	/** A new process and device each test: the database and its live queries start afresh. */
	@Before
	public void newProcessAndDevice() {
		// These statics survive from one test to the next in the same JVM. Without this reset the
		// database, live queries and device user would carry over.
		Global.CB_READY = false;
		Global.CB_REINITIALISED = false;
		LiveQueries.liveQueriesStarted = false;
		Global.deviceUser = null;
		// A timestamped ANDROID_ID makes the app register a new device for each test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-RulesTest-" + System.currentTimeMillis());
	}

	private void started() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launcher = launcher();
		main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The rules read the live queries, so the test waits for the device user, the database and
		// the survey query.
		waitFor(() -> Global.deviceUser != null && Util.isCBReady(main) && LiveQueries.allSurveyLiveQuery != null);
		db = ((Application) app).getDatabase();
	}

	/**
	 * keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException, and
	 * a non-String key throws ClassCastException.
	 */
	private void put(String docId, Object... keyValues) {
		Map<String, Object> p = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put((String) keyValues[i], keyValues[i + 1]);
		DocUtil.updateDocument(db.getDocument(docId), p);
	}

	private static String daysAgo(int days) {
		// A null format means DocUtil's default date pattern is used.
		return DocUtil.formatDate(Util.addDays(Util.getCurrentTime(), -days), null);
	}

	@Test
	public void surveyRulesBlockARecentSurveyAtTheSameSiteAndAPendingOfflineOne() throws Exception {
		started();
		long camp = 9001;
		put("camp_" + camp, "id", camp, "orgId", 21, "daysBetweenSite", 2,
				"staticMsg", "Already reviewed", "dynamicMsg", "Come back later", "offlineSurveyMsg", "Still pending");
		// Site ids reuse the campaign number, so the two sites here are 9001 and 9002.
		put("site_" + camp, "siteId", camp);
		put("site_" + (camp + 1), "siteId", camp + 1);
		CampaignDocument campaign = CampaignDocument.getSingleCampaign(main, camp);
		Global.siteObject = SiteDocument.getSingleSite(main, camp);
		// null means no rule blocks the survey.
		assertNull(SurveyRule.checkSurveyRules(campaign, main, false));

		// a survey submitted yesterday at this site, as QnrDocument.submitSurvey stores it
		String yesterday = daysAgo(1);
		put("qnrData_" + camp, "campId", String.valueOf(camp), "siteId", String.valueOf(camp), "qnrId", "", "status", "",
				"networkStatus", "true", "submittedDate", yesterday);
		// The live query sees the new document asynchronously, so the check waits until it reports
		// yesterday's date.
		waitFor(() -> SurveyRule.getLastCampSurvey(String.valueOf(camp), main).equals(yesterday));
		RuleResponse blocked = SurveyRule.checkSurveyRules(campaign, main, false);
		assertNotNull("a survey at the site yesterday is refused", blocked);
		assertFalse(blocked.canDoSurvey());
		assertEquals("Already reviewed", blocked.getStaticText());
		assertEquals("Come back later", blocked.getDynamicText());
		Global.siteObject = SiteDocument.getSingleSite(main, camp + 1);
		// daysBetweenSite counts per site, so the other site is still open.
		assertNull(SurveyRule.checkSurveyRules(campaign, main, false));

		// an offline survey still waiting to be sent blocks the next one while offline
		put("qnrOffline_" + camp, "campId", String.valueOf(camp), "qnrId", Global.DEFAULT_INT_VALUE, "networkStatus", false,
				"submittedDate", daysAgo(0));
		// true asks for the offline check, which is the only one the pending offline survey
		// affects.
		waitFor(() -> SurveyRule.checkSurveyRules(campaign, main, true) != null);
		assertEquals("Still pending", SurveyRule.checkSurveyRules(campaign, main, true).getDynamicText());
	}

	@Test
	public void rewardRulesCountTheRewardsOfTheCampaignAndSite() throws Exception {
		started();
		long camp = 9011;
		long site = camp, otherSite = camp + 1;
		// Allows one reward per site every 7 days and 2 rewards per campaign per day.
		put("camp_" + camp, "id", camp, "orgId", 21, "daysBetweenSiteReward", 7, "submissionPerCampaignReward", 2);
		assertTrue(RewardRule.checkRewardRule(main, camp, site));

		// a reward three days ago at this site, as RewardDocument.generateReward stores it
		put("reward_a" + camp, "qnrDocId", "qnrData_a" + camp, "campId", camp, "siteId", String.valueOf(site),
				"qnrSubmittedDate", daysAgo(3));
		// A reward 3 days ago falls inside the 7-day gap, so this site is blocked.
		waitFor(() -> !RewardRule.checkRewardRule(main, camp, site));
		assertTrue(RewardRule.checkRewardRule(main, camp, otherSite));

		// two rewards of the campaign today reach its daily limit at every site
		put("reward_b" + camp, "qnrDocId", "qnrData_b" + camp, "campId", camp, "siteId", String.valueOf(site),
				"qnrSubmittedDate", daysAgo(0));
		put("reward_c" + camp, "qnrDocId", "qnrData_c" + camp, "campId", camp, "siteId", String.valueOf(otherSite),
				"qnrSubmittedDate", daysAgo(0));
		// otherSite holds only one reward today. It is blocked because the two rewards across
		// sites reach the campaign's limit of 2.
		waitFor(() -> !RewardRule.checkRewardRule(main, camp, otherSite));

		// one reward a month at a site, and one a month in all: a reward of each campaign today, its
		// date in its org's format
		long siteMonthly = camp + 2, monthly = camp + 3;
		put("camp_" + siteMonthly, "id", siteMonthly, "orgId", 21, "submissionPerSitePerMonthReward", 1);
		put("camp_" + monthly, "id", monthly, "orgId", 21, "submissionPerCampaignPerMonthReward", 1);
		assertTrue(RewardRule.checkRewardRule(main, siteMonthly, site));
		assertTrue(RewardRule.checkRewardRule(main, monthly, site));
		// The pattern is stored with each reward as dateFormat, so the rule reads the date in that
		// form.
		String format = "EEE MMM dd yyyy";
		for (long c : new long[] {siteMonthly, monthly})
			put("reward_a" + c, "qnrDocId", "qnrData_a" + c, "campId", c, "siteId", String.valueOf(site),
					"qnrSubmittedDate", DocUtil.formatDate(Util.getCurrentTime(), format), "dateFormat", format);
		waitFor(() -> !RewardRule.checkRewardRule(main, siteMonthly, site));
		// The per-site monthly limit leaves other sites open.
		assertTrue(RewardRule.checkRewardRule(main, siteMonthly, otherSite));
		// The campaign-wide monthly limit blocks every site.
		waitFor(() -> !RewardRule.checkRewardRule(main, monthly, otherSite));
	}
}
