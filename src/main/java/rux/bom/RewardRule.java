/*
 * Decides whether a reward may be given for a campaign at a site. It loads the campaign and every
 * stored reward document, checks the device user's exemption, then tests the campaign's limits one
 * after another and returns false at the first one that fails, true only if all pass. A limit
 * equal to Global.DEFAULT_INT_VALUE skips its check. The private helpers scan the same reward list
 * for counts and latest submission dates, and a daily survey cap from SurveyRule runs last.
 */
package rux.bom;

import android.app.Activity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import rux.bom.document.CampaignDocument;
import rux.bom.document.RewardDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;

public class RewardRule
{
    public static boolean checkRewardRule(Activity context, Long campId, Long siteId)
    {
        // Never changes, so reaching the end means no check refused.
        boolean canDo = true;
        // One time value is shared by every check so they all compare against the same instant.
        Date today = Util.getCurrentTime();

        CampaignDocument camp = CampaignDocument.getSingleCampaign(context, campId);
        List<RewardDocument> rewards = CBQuery.getAllRewards(context);

        // Exemption check
        String eEndDate = DeviceUserObject.getExemptEndDate(Global.deviceUser);
        String eStartDate = DeviceUserObject.getExemptStartDate(Global.deviceUser);
        String eOrgId = DeviceUserObject.getOrgId(Global.deviceUser);
        Date tempDate = null;

        try
        {
            // With no end date tempDate stays null, which the next test treats as an exemption
            // with no end.
            if (eEndDate != null && !eEndDate.isEmpty())
                tempDate = Util.DATE_HUMAN_FORMAT_ALT.parse(eEndDate);

            // An exemption refuses the reward when a start date is present, the end date is
            // missing or later than today, and the org id is either 0, matching any campaign, or
            // equal to the campaign's org.
            if (eStartDate != null && !eStartDate.isEmpty() && (tempDate == null || tempDate.after(today)) && (eOrgId != null && !eOrgId.isEmpty()))
                if (eOrgId.equals("0") || Long.parseLong(eOrgId) == camp.getOrgId())
                    return false;
        }
        catch (ParseException pe)
        {
            // An end date that will not parse skips the exemption test and leaves the limit checks
            // below to decide.
            pe.printStackTrace();
        }

        ///// Days between site
        Date lastRewardDate = getLastRewardDateBySiteAndCamp(siteId,campId,rewards); //Submitted Date of the last counted RewardDocument
        // Latest submission for this site and campaign; with none, lastRewardDate is null and both
        // site gap checks are skipped. For a limit of 7 and a last reward 3 days ago, 3 < 7
        // refuses.
        int limit = camp.daysBetweenSiteReward();

        if (limit != Global.DEFAULT_INT_VALUE && lastRewardDate != null && Util.getDaysBetweenDates(lastRewardDate,today) < limit)
            return false;

        //// Month Limit Between Site
        limit = camp.sitelimitMonthReward();

        if (limit != Global.DEFAULT_INT_VALUE && lastRewardDate != null && Util.getMonthsBetweenDates(lastRewardDate,today) < limit)
            return false;

        /////////////////////////// Days between campaign
        lastRewardDate = getLastRewardDateByCamp(campId,rewards); //Submitted Date of the last counted RewardDocument
        // The site-level date is replaced by the latest submission anywhere in the campaign before
        // the campaign gap checks.
        limit = camp.daysBetweenAllReward();

        if (limit != Global.DEFAULT_INT_VALUE && lastRewardDate != null && Util.getDaysBetweenDates(lastRewardDate,today) < limit)
            return false;

        //// Month Limit Between campaign
        limit = camp.campaignlimitMonthReward();

        if (limit != Global.DEFAULT_INT_VALUE && lastRewardDate != null && Util.getMonthsBetweenDates(lastRewardDate,today) < limit)
            return false;

        // Submission per site
        limit = camp.submissionPerSiteReward();

        // Counts rewards at this site from any campaign submitted less than a day before today;
        // with a limit of 2, a second one today gives 2 >= 2 and refuses.
        if (limit != Global.DEFAULT_INT_VALUE && getRewardCountBySite(siteId,rewards,today) >= limit)
            return false;

        // Submission per campaign
        limit = camp.submissionPerCampaignReward();

        if (limit != Global.DEFAULT_INT_VALUE && getRewardCountByCamp(campId,rewards,today) >= limit)
            return false;

        // Submission per site per month
        limit = camp.submissionPerSitePerMonthReward();

        // Counts this site and campaign within today's calendar month and year only.
        if (limit != Global.DEFAULT_INT_VALUE && getRewardCountBySiteByCampaignPerMonth(siteId,campId,rewards,today) >= limit)
            return false;

        // Submission per campaign per month
        limit = camp.submissionPerCampaignPerMonthReward();

        if (limit != Global.DEFAULT_INT_VALUE && getRewardCountByCampaignPerMonth(campId,rewards,today) >= limit)
            return false;

        // Applies whatever the campaign settings, capping surveys submitted today for this
        // campaign at Global.MAX_SURVEYS_PER_DAY.
        if (SurveyRule.getNumberofSurveySubmittedTodayForCamp(String.valueOf(campId), context, today) >= Global.MAX_SURVEYS_PER_DAY)
            return false;
        // By default
        return canDo;
    }

    private static int getRewardCountBySite(Long siteId, List<RewardDocument> rewards, Date today)
    {
        int count = 0;

        for (RewardDocument doc: rewards)
            if (doc.getSiteId().equals(siteId) && Util.getDaysBetweenDates(doc.getSubmittedDate(),today) < 1)
                count++;

        return count;
    }

    private static int getRewardCountByCamp(Long campId, List<RewardDocument> rewards, Date today)
    {
        int count = 0;

        for ( RewardDocument doc: rewards)
            if (doc.getCampId().equals(campId) && Util.getDaysBetweenDates(doc.getSubmittedDate(),today) < 1)
                count++;

        return count;
    }

    /**
     * Both month and year must match today, so the same month in an earlier year is not counted.
     */
    private static int getRewardCountBySiteByCampaignPerMonth(Long siteId, Long campId, List<RewardDocument> rewards, Date today)
    {
        int count = 0;

        for ( RewardDocument doc: rewards)
            if (doc.getSiteId().equals(siteId) && doc.getCampId().equals(campId) && Util.getMonthPartFromDate(doc.getSubmittedDate()) == Util.getMonthPartFromDate(today) && Util.getYearPartFromDate(doc.getSubmittedDate()) == Util.getYearPartFromDate(today))
                count++;

        return count;
    }

    private static int getRewardCountByCampaignPerMonth(Long campId, List<RewardDocument> rewards, Date today)
    {
        int count = 0;

        for ( RewardDocument doc: rewards)
            if (doc.getCampId().equals(campId) && Util.getMonthPartFromDate(doc.getSubmittedDate()) == Util.getMonthPartFromDate(today) && Util.getYearPartFromDate(doc.getSubmittedDate()) == Util.getYearPartFromDate(today))
                count++;

        return count;
    }

    private static Date getLastRewardDateBySiteAndCamp(Long siteId, Long campId, List<RewardDocument> rewards)
    {
        Date last = null;

        for (RewardDocument doc : rewards)
        {
            // The strict after comparison keeps the first of two equal dates; null means no
            // matching document.
            if (doc.getSiteId().equals(siteId) && doc.getCampId().equals(campId) && (last == null || doc.getSubmittedDate().after(last)))
                last = doc.getSubmittedDate();
        }

        return last;
    }

    private static Date getLastRewardDateByCamp(Long campId, List<RewardDocument> rewards)
    {
        Date last = null;

        for (RewardDocument doc : rewards)
        {
            if (doc.getCampId().equals(campId) && (last == null || doc.getSubmittedDate().after(last)))
                last = doc.getSubmittedDate();
        }

        return last;
    }
}
