/*
 * Decides whether a survey may start for a campaign, returning null to allow it or a RuleResponse
 * that carries block messages. The checks run in order: an offline-survey scan when networkstatus
 * is true, then exemption of Global.deviceUser, then gap and count limits. Those limits are
 * computed from the submitted surveys that CBQuery returns. Each helper fetches the full submitted
 * list again.
 */
package rux.bom;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rux.bom.document.CampaignDocument;
import rux.bom.document.QnrDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.Tuple;

public class SurveyRule {

	public static RuleResponse checkSurveyRules(Object campaign, Activity activity, boolean networkstatus) {
		Date today = Util.getCurrentTime();
		RuleResponse r = null;

		CampaignDocument camp = null;
		// Accepts either a CampaignDocument or any object whose id CampaignObject can read; in the
		// second case the campaign is loaded by that id.
		if(campaign instanceof CampaignDocument){
			camp = (CampaignDocument) campaign;
		}else{
			camp = CampaignDocument.getSingleCampaign(activity, CampaignObject.getId(campaign));
		}

		// if network is not available
		if (networkstatus) {
			// This scan runs only when networkstatus is true. It blocks on the first survey for
			// this campaign whose qnr id equals Global.DEFAULT_INT_VALUE and whose network status
			// is false, and it returns the offline message under "numberofDays".
			List<QnrDocument> allSurveys = CBQuery.getAllSurveys(activity);

			Iterator iterator = allSurveys.iterator();

			while (iterator.hasNext()) {
				QnrDocument qnrDocument = (QnrDocument) iterator.next();

				if (qnrDocument.getCampId().equals(String.valueOf(camp.getId()))
						&& qnrDocument.getQnrId().equals(Long.parseLong(String.valueOf(Global.DEFAULT_INT_VALUE)))
						&& !qnrDocument.getNetworkStatus()) {

					String errorMsg = camp.getOfflineSurveyMessage();
					rux.ws.Tuple dynamicMsgTuple = new rux.ws.Tuple("numberofDays", "String", errorMsg);

					rux.ws.Tuple t = rux.ws.Tuple.createMapTuple();
					t.putElem(dynamicMsgTuple);

					r = new RuleResponse(t);

					return r;
				}
			}
		}

		// exempt section user
		String eEndDate = DeviceUserObject.getExemptEndDate(Global.deviceUser);
		String eStartDate = DeviceUserObject.getExemptStartDate(Global.deviceUser);
		String orgId = DeviceUserObject.getOrgId(Global.deviceUser);
		Date date = null;

		try {
			if (eEndDate != null && !eEndDate.isEmpty())
				date = Util.DATE_HUMAN_FORMAT_ALT.parse(eEndDate);
			// The user is exempt when a start date and an org id are set, the end date is missing
			// or after today, and the org id is "0" or equals the campaign's org. Returning null
			// then skips every limit. A failed end-date parse is printed and falls through to the
			// limits.
			if (eStartDate != null && !eStartDate.isEmpty() && (date == null || date.after(today)) && orgId != null && !orgId.isEmpty()) {
				if (orgId.equals("0") || Long.parseLong(orgId) == camp.getOrgId())
					return null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// end of exempt user code

		int betweenSites = camp.daysBetweenSite();
		int betweenAll = camp.daysBetweenAll();
		int siteLimitMonth = camp.sitelimitMonth();
		int campLimitMonth = camp.campaignlimitMonth();
		String dynamicMsg = camp.dynamicMsg();
		String staticMsg = camp.staticMsg();
		int surveysDayCamp = camp.surveysDayCamp();
		int surveysMonthCamp = camp.surveysMonthCamp();

		// The site comes from Global.siteObject, not from the campaign; "Empty" is the sentinel
		// for no matching submission.
		String lastSiteSubmitted = getLastSiteSurvey(String.valueOf(SiteObject.getSiteId(Global.siteObject)), String.valueOf(CampaignObject.getId(camp)),
				activity);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// If parsing fails, the timestamp stays at the current time, so the gaps are measured from
		// now rather than skipped.
		Date lastSiteSurvey = new Date();

		if (lastSiteSubmitted != null && !lastSiteSubmitted.equals("Empty")) {
			try {
				lastSiteSurvey = format.parse(lastSiteSubmitted);
			} catch (ParseException e) {

			}
		}

		String lastCampSubmitted = getLastCampSurvey(String.valueOf(CampaignObject.getId(camp)), activity);
		Date lastCampaigningSurvey = new Date();

		if (lastCampSubmitted != null && !lastCampSubmitted.equals("Empty")) {
			try {
				lastCampaigningSurvey = format.parse(lastCampSubmitted);
			} catch (ParseException e) {
			}
		}

		// 999999 means no earlier submission, and each gap rule below requires a value other than
		// this before it can fire.
		int daysSinceSite = 999999;
		int daysSinceCamp = 999999;
		int monthsSinceSite = 999999;
		int monthsSinceCamp = 999999;

		if (lastSiteSubmitted != null && !lastSiteSubmitted.equals("Empty")) {
			daysSinceSite = Util.getDaysBetweenDates(lastSiteSurvey, today);
			monthsSinceSite = Util.getMonthsBetweenDates(lastSiteSurvey, today);
		}

		if (lastCampSubmitted != null && !lastCampSubmitted.equals("Empty")) {
			daysSinceCamp = Util.getDaysBetweenDates(lastCampaigningSurvey, today);
			monthsSinceCamp = Util.getMonthsBetweenDates(lastCampaigningSurvey, today);
		}

		int surveysToday = getNumberofSurveySubmittedTodayForCamp(String.valueOf(CampaignObject.getId(camp)), activity, today);
		int surveysThisMonth = getNumberofSurveySubmittedThisMonthForCamp(String.valueOf(CampaignObject.getId(camp)), activity, today);

		int days = 0;
		// The first rule that matches wins. If betweenAll is 7 and the last campaign survey was 3
		// days ago, days is 4. The month rules store a month difference here: siteLimitMonth 2
		// with monthsSinceSite 1 gives 1.
		if (betweenAll != Global.DEFAULT_INT_VALUE && betweenAll != 0 && daysSinceCamp != 999999 && daysSinceCamp < betweenAll) {
			days = betweenAll - daysSinceCamp;
		} else if (betweenSites != Global.DEFAULT_INT_VALUE && betweenSites != 0 && daysSinceSite != 999999 && daysSinceSite < betweenSites) {
			days = betweenSites - daysSinceSite;
		} else if (siteLimitMonth != Global.DEFAULT_INT_VALUE && monthsSinceSite != 999999 && siteLimitMonth != 0
				&& monthsSinceSite < siteLimitMonth) {
			days = siteLimitMonth - monthsSinceSite;
		} else if (campLimitMonth != Global.DEFAULT_INT_VALUE && monthsSinceCamp != 999999 && campLimitMonth != 0
				&& monthsSinceCamp < campLimitMonth) {
			days = campLimitMonth - monthsSinceCamp;
		}

		// A count limit of 0 always blocks, because any count is at least 0; with surveysDayCamp 3
		// and three surveys today, the survey is blocked.
		if (days > 0
				|| (surveysDayCamp != Global.DEFAULT_INT_VALUE && surveysToday >= surveysDayCamp)
				|| (surveysMonthCamp != Global.DEFAULT_INT_VALUE && surveysThisMonth >= surveysMonthCamp)) {

			// The static message goes under "rule" and the dynamic one under "numberofDays"; the
			// computed days value itself is not placed in the response.
			rux.ws.Tuple staticMsgTuple = new rux.ws.Tuple("rule", "String", staticMsg);
			rux.ws.Tuple dynamicMsgTuple = new rux.ws.Tuple("numberofDays", "String", dynamicMsg);

			rux.ws.Tuple t = rux.ws.Tuple.createMapTuple();
			t.putElem(staticMsgTuple);
			t.putElem(dynamicMsgTuple);

			r = new RuleResponse(t);
		}

		return r;

	}

	public static int getNumberofSurveySubmittedTodayForCamp(String campId, Activity activity, Date date) {
		int counter = 0;

		List<QnrDocument> documents = CBQuery.getAllSubmittedSurveys(activity);
		String today = Util.DATE_HUMAN_FORMAT_ALT.format(date);

		for (QnrDocument q : documents) {
			// The date is taken as the submitted text before its first space and must match today
			// in DATE_HUMAN_FORMAT_ALT. A null submitted date or one without a space throws an
			// exception.
			if (q.getCampId() != null && q.getCampId().equals(campId) && q.getSubmittedDate().substring(0, q.getSubmittedDate().indexOf(" ")).equals(today))
				counter++;
		}

		return counter;
	}

	public static int getNumberofSurveySubmittedThisMonthForCamp(String campId, Activity activity, Date date) {
		int counter = 0;

		List<QnrDocument> documents = CBQuery.getAllSubmittedSurveys(activity);

		int thisMonth = Util.getMonthPartFromDate(date);
		int thisYear = Util.getYearPartFromDate(date);

		for (QnrDocument q : documents) {
			int submittedMonth = Util.getMonthPartFromDateString(q.getSubmittedDate(), "yyyy-MM-dd HH:mm:ss.SSS");
			int submittedYear = Util.getYearPartFromDateString(q.getSubmittedDate(), "yyyy-MM-dd HH:mm:ss.SSS");

			// The month and the year must both match, so the same month of a previous year is not
			// counted.
			if (q.getCampId() != null && q.getCampId().equals(campId) && submittedMonth == thisMonth && submittedYear == thisYear)
				counter++;
		}

		return counter;
	}

	public static String getLastSiteSurvey(String siteId, String campId, Activity activity) {

		List<QnrDocument> documents = CBQuery.getAllSubmittedSurveys(activity);

		// run backwards through to get the most recent match
		for (int i = documents.size() - 1; i >= 0; i--) {
			QnrDocument q = documents.get(i);
			// Returns the raw submitted-date string of the last match in list order, which
			// checkSurveyRules parses with the millisecond pattern.
			if (q.getSiteId() != null && q.getSiteId().equals(siteId) && q.getCampId() != null && q.getCampId().equals(campId))
				return q.getSubmittedDate();
		}

		return "Empty";
	}

	public static String getLastCampSurvey(String campId, Activity activity) {
		List<QnrDocument> documents = CBQuery.getAllSubmittedSurveys(activity);

		// run backwards through to get the most recent match
		for (int i = documents.size() - 1; i >= 0; i--) {
			QnrDocument q = documents.get(i);
			// Matches any site, so this gives the latest submission for the campaign as a whole.
			if (q.getCampId() != null && q.getCampId().equals(campId))
				return q.getSubmittedDate();
		}

		return "Empty";
	}
}
