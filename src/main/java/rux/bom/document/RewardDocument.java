/*
 * Wraps a Couchbase Lite reward document. Its stored fields are read through DocUtil, and display
 * text is built for the title, description, terms and validity period. Title, description and
 * terms are not taken from the reward itself; each call looks them up in the reward-type document
 * whose ID is held in the reward's rewardType field. generateReward creates rewards: it picks a
 * reward type at random from the campaign, copies site, organisation and type data into a document
 * keyed by the survey, and computes start and expiry dates from the type's day counts. Dates are
 * stored as strings in the organisation's date format, and that format is saved alongside them for
 * parsing back.
 */
package rux.bom.document;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.couchbase.lite.Document;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import rux.app.Application;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;

public class RewardDocument {

    /**
     * Backing document. Every getter reads from it and setRedeemed writes through it, so an
     * instance holds no other state.
     */
    Document reward;

    /** Creates a new instance of Reward */
    public RewardDocument(Document reward) {
        this.reward = reward;
    }

    public long getId() {
        return DocUtil.getLong(reward, "rewardId");
    }
    
    public long getOrgId() {
        return DocUtil.getLong(reward, "orgId");
    }

    public long getUserId() {
        return DocUtil.getLong(reward, "userId");
    }

    public String getTitle(Activity activity) {
        //This function extracts the reward title from rewardType document
        RewardTypeDocument rtd = RewardTypeDocument.getSingleReward(activity, Long.parseLong(getRewardType()));

        return rtd.getTitle();
    }

    public String getDescription(Activity activity) {
        //This function extracts the reward description from rewardType document
        RewardTypeDocument rtd = RewardTypeDocument.getSingleReward(activity, Long.parseLong(getRewardType()));
        String desc = rtd.getDescription();
        
        //replace {site(name)} with Outlet name
        if (desc != ""){
            // Every {site(name)} placeholder in the type's description becomes this reward's
            // stored site name. quoteReplacement stops a $ or \ in the name from being read as a
            // group reference.
            desc = desc.replaceAll("\\{site\\(name\\)\\}", Matcher.quoteReplacement(getSiteName()));
        }


        return desc;
    }
    
    public String getSiteName() {
        return DocUtil.getString(reward, "siteName");
    }
    
    public String getRewardTC(Activity activity) {
        //This function extracts the reward terms and conditions from rewardType document
        RewardTypeDocument rtd = RewardTypeDocument.getSingleReward(activity, Long.parseLong(getRewardType()));
        String rewardStr = rtd.getRewardTC();

        if( rewardStr != "" ){
            // A line break <br> is inserted before each ● bullet. The two-character sequence
            // backslash-n is also turned into <br>, using a plain replace rather than a regex, so
            // the text can be shown as HTML.
            rewardStr = rewardStr.replaceAll("●", "<br>●").replace("\\n", "<br>");
        }
        
        return rewardStr;
    }

    public boolean getShowRewardTC() {
        return DocUtil.getBoolean(reward, "showtnc") ;
    }

    public String getValidFrom() {
        return getValidFromString(false);
    }

    public String getValidFromWithLineBreak() {
        return getValidFromString(true);
    }

    
    /**
     * Builds the validity text from localized labels. With linebreak true the result is the start
     * label, ': ', the start date, a newline, the expiry label, ': ' and the expiry date. With
     * false, single spaces replace both separators and the newline, and the rewardValidBetween
     * label replaces the expiry label. A rewardValidEnd label, when present, is appended after a
     * space. If either date is null, the result is an empty string.
     */
    public String getValidFromString(boolean linebreak) {
        String orgDateFormat = getDateFormat();
        Date startDate = getStartDate();
        Date expiryDate = getExpiry();
        String validEnd;
        String linebreakStr;
        String separator;
        String endLabel;
        String desc="";

        if (MLHelper.get("rewardValidEnd").equals(null) || MLHelper.get("rewardValidEnd").equals("") || MLHelper.get("rewardValidEnd").equals(" "))
            validEnd = "";
        else
            validEnd = " " + MLHelper.get("rewardValidEnd");

        if (linebreak)
            linebreakStr = "\n";
        else
            linebreakStr = " ";

        if (linebreak)
            separator = ": ";
        else
            separator = " ";
            
        if (linebreak)
            endLabel = MLHelper.get("expiry");
        else
            endLabel = MLHelper.get("rewardValidBetween");
        
	if(startDate != null && expiryDate != null)
		desc = MLHelper.get("rewardValidStart") +
				separator + DocUtil.formatDate(getStartDate(), orgDateFormat) + linebreakStr +
				endLabel + separator + DocUtil.formatDate(getExpiry(), orgDateFormat) + validEnd;

        return desc;
    }

    public Date getExpiry() {
        return DocUtil.getDate(reward, "expiry", getDateFormat());
    }

    public Date getStartDate() {
        return DocUtil.getDate(reward, "startDate", getDateFormat());
    }

    //rewardTypeId for DB
    public String getRewardType() {
        return DocUtil.getString(reward, "rewardType");
    }

    /**
     * A format of five characters or fewer is treated as absent, and null is passed on to the date
     * helpers as the format.
     */
    public String getDateFormat() {
        String dateFmt = DocUtil.getString(reward, "dateFormat");
        if (dateFmt.length() <= 5)
            dateFmt = null;

        return dateFmt;
    }

    public boolean getValidYet(Context context) {
        // True only once the current time is strictly after the stored start date.
        Date today = Util.getCurrentTime();
        return today.after(getStartDate());
    }

    public boolean isExpired() {
        Date today = Util.getCurrentTime();
        // One day is added to the expiry before comparing, so the reward stays valid through the
        // day after the stored expiry instant. For example, an expiry parsed as the start of day
        // 10 only counts as expired after the start of day 11.
        return today.after(Util.addDays(getExpiry(), 1));
    }

    public boolean getShowValidOnly() {
        return DocUtil.getBoolean(reward, "showValidOnly");
    }

    public String getRewardInvalidMsg() {
        return DocUtil.getString(reward, "rewardInvalidMsg");
    }

    public boolean getRedeemed() {
        return DocUtil.getBoolean(reward, "redeemed");
    }

    public Date getSubmittedDate() {
        return DocUtil.getDate(reward, "qnrSubmittedDate", getDateFormat());
    }


    public Long getSiteId() {
        return DocUtil.getLong(reward, "siteId");
    }

    public Long getCampId() {
        return DocUtil.getLong(reward, "campId");
    }

    public void setRedeemed(boolean value) {
        // Every existing property is copied before redeemed is set, so the update writes the same
        // content plus the new flag. The write goes through DocUtil.updateDocumentAsync, so it may
        // not be saved when this method returns.
        Map<String, Object> updatedProperties = new HashMap<String, Object>();
        updatedProperties.putAll(reward.getProperties());
        updatedProperties.put("redeemed", value);
        DocUtil.updateDocumentAsync(reward, updatedProperties);
    }

    /**
     * The reward document ID comes from the survey document ID, so generating twice for one survey
     * targets the same document. It returns null when the campaign offers no reward types or the
     * reward cannot be saved.
     */
    public static RewardDocument generateReward(Activity activity, String surveyDocId, Long campId, Long siteId, Date now) {
        final String rewardId = "reward_" + surveyDocId;
        final CampaignDocument campaign = CampaignDocument.getSingleCampaign(activity, campId);
        List<String> rewardTypeList = campaign.getRewardList();

        // An empty reward list ends the method here, before the site, organisation and reward type
        // are loaded.
        if (rewardTypeList.size() == 0)
            return null;

        final SiteDocument site = SiteDocument.getSingleSite(activity, siteId);
        final OrgDocument org = OrgDocument.getSingleOrg(activity, campaign.getOrgId());

        //Randomly get rewardTypeId from list
        Random r = new Random();
        // nextInt(size) returns 0 to size-1, giving each listed type an equal chance. With three
        // types, index 2 picks the last one.
        int index  = r.nextInt(rewardTypeList.size());
        String selReward = rewardTypeList.get(index);
        final RewardTypeDocument rewardType = RewardTypeDocument.getSingleReward(activity, Long.parseLong(selReward));

        //Updating reward properties
        Log.d("QNRDocument", "Updating reward properties");
        // getDocument returns a document object for this ID whether or not it is already stored.
        // Nothing is written until updateDocument below.
        Document rewardDoc = ((Application) activity.getApplication()).getDatabase().getDocument(rewardId);

        Map<String,Object> rewardProp = new HashMap<String,Object>();

        // IDs are stored as strings, except campId, which stays a Long. Title and description are
        // copied here, but the getters above read them from the reward type instead.
        rewardProp.put("channels", DocUtil.getUserChannel());
        rewardProp.put("description", rewardType.getDescription());
        rewardProp.put("rewardType", String.valueOf(rewardType.getId()));
        rewardProp.put("orgId", String.valueOf(org.getId()));
        rewardProp.put("userId", String.valueOf(DeviceUserObject.getId(Global.deviceUser)));
        rewardProp.put("rewardId", "");
        rewardProp.put("qnrDocId",surveyDocId);
        rewardProp.put("deviceId", Util.getDeviceId(activity));
        rewardProp.put("title", rewardType.getTitle());
        rewardProp.put("siteId", String.valueOf(site.getId()));
        rewardProp.put("siteName", site.getName());
        rewardProp.put("redeemed", false); //default for unredeemed
        // The submission, start and expiry dates all use the organisation's date format, and that
        // same format is saved as dateFormat so the getters parse them back consistently.
        rewardProp.put("qnrSubmittedDate", DocUtil.formatDate(now, org.getDateFormat()));
        rewardProp.put("campId", campId);

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(now);
        // The start is now plus the type's interval in days, and the expiry is counted from the
        // start, not from now. An interval of 2 and an expiry of 30 give a start 2 days out and an
        // expiry 32 days out.
        startCal.add(Calendar.DATE, rewardType.getInterval());
        Date startDate = startCal.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(startDate);
        endCal.add(Calendar.DATE, rewardType.getExpiry());
        Date endDate = endCal.getTime();

        //We also save dateformat for validity;
        rewardProp.put("dateFormat", org.getDateFormat());
        rewardProp.put("showValidOnly", campaign.getShowValidOnly());
        rewardProp.put("rewardTC", rewardType.getRewardTC());
        rewardProp.put("showtnc", rewardType.getShowTnc());
        rewardProp.put("rewardOffset", campaign.getRewardOffset());
        rewardProp.put("startDate", DocUtil.formatDate(startDate, org.getDateFormat()));
        rewardProp.put("expiry", DocUtil.formatDate(endDate, org.getDateFormat()));

        try {
            // A false result is turned into an exception so it takes the same path as a thrown
            // error: an error analytics event is sent and null is returned.
            if (!DocUtil.updateDocument(rewardDoc, rewardProp))
                throw new IllegalStateException("reward document not saved");
            Global.sendFAScreenAsEvent(activity, "GenerateReward", "CBRewardGenerated", String.valueOf(rewardType.getId()), site.getName());
            Log.d("QNRDocument", "Reward generated " + rewardId);
        }
        catch (Exception e) {
            Global.sendFAScreenAsEvent(activity, "GenerateReward", "CBRewardGeneratedError", String.valueOf(rewardType.getId()), site.getName());
            Log.d("QNRDocument", "ERROR in generating reward : " + e.getMessage());
            return null;
        }

        return new RewardDocument(rewardDoc);

    }
}
