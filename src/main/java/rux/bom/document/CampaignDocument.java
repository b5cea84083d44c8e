/*
 * Wraps one Couchbase Lite campaign document and reads its settings through DocUtil, so a missing
 * or unparsable field comes back as a default instead of null: "" for text, false for flags,
 * Global.DEFAULT_INT_VALUE for numbers and an empty list for rewards. Message fields go through
 * DocUtil.getStringData, which prefers the copy stored under the current locale's LCID and decodes
 * it. getSingleCampaign builds the wrapper from the application's database using the document id
 * "camp_" plus the campaign id.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.List;

import rux.app.Application;

public class CampaignDocument {
    /**
     * Every getter reads this document when called; no field value is kept in the wrapper.
     */
    private Document campaign;

    public CampaignDocument(Document campaign) {
        this.campaign = campaign;
    }

    /**
     * DocUtil.getLong never returns null, so unboxing to long cannot fail; a missing id reads as
     * Global.DEFAULT_INT_VALUE.
     */
    public long getId() {
        return DocUtil.getLong(campaign, "id");
    }

    public String getDescription() {
        return DocUtil.getString(campaign, "description");
    }

    public String getName() {
        return DocUtil.getString(campaign, "name");
    }

    public long getOrgId() {
        return DocUtil.getLong(campaign, "orgId");
    }

    public boolean getAuthenticate() {
        return DocUtil.getBoolean(campaign, "authenticate");
    }

    public long getQnrId() {
        return DocUtil.getLong(campaign, "qnrId");
    }

    public List<String> getRewardList() {
        return DocUtil.getListOfString(campaign, "rewards");
    }

    /**
     * DocUtil.getInt returns a primitive int, so these Integer getters never yield null; an absent
     * or non-numeric limit reads as Global.DEFAULT_INT_VALUE, and callers must test for that value
     * rather than for null.
     */
    public Integer daysBetweenSite() {
        return DocUtil.getInt(campaign, "daysBetweenSite");
    }

    public Integer daysBetweenAll() {
        return DocUtil.getInt(campaign, "daysBetweenAll");
    }

    public Integer sitelimitMonth() {
        return DocUtil.getInt(campaign, "siteLimitMonth");
    }

    public Integer campaignlimitMonth() {
        return DocUtil.getInt(campaign, "campaignLimitMonth");
    }

    public Integer submissionPerSite() {
        return DocUtil.getInt(campaign, "submissionPerSite");
    }

    /**
     * Returns the raw text of "rewardOffset"; getRewardOffset below parses the same key as a
     * number.
     */
    public String rewardOffset() {
        return DocUtil.getString(campaign, "rewardOffset");
    }

    public Integer surveysDayCamp() {
        return DocUtil.getInt(campaign, "surveysDayCamp");
    }

    public Integer surveysMonthCamp() {
        return DocUtil.getInt(campaign, "surveysMonthCamp");
    }

    public String whenExpr() {
        return DocUtil.getString(campaign, "whenExpr");
    }

    public String dynamicMsg() {
        return DocUtil.getStringData(campaign, "dynamicMsg");
    }

    public String staticMsg() {
        return DocUtil.getStringData(campaign, "staticMsg");
    }

    public Integer daysBetweenSiteReward() {
        return DocUtil.getInt(campaign, "daysBetweenSiteReward");
    }

    public Integer daysBetweenAllReward() {
        return DocUtil.getInt(campaign, "daysBetweenAllReward");
    }

    public Integer sitelimitMonthReward() {
        return DocUtil.getInt(campaign, "siteLimitMonthReward");
    }

    public Integer campaignlimitMonthReward() {
        return DocUtil.getInt(campaign, "campaignLimitMonthReward");
    }

    public Integer submissionPerSiteReward() {
        return DocUtil.getInt(campaign, "submissionPerSiteReward");
    }

    public Integer submissionPerCampaignReward() {
        return DocUtil.getInt(campaign, "submissionPerCampaignReward");
    }

    public Integer submissionPerSitePerMonthReward() {
        return DocUtil.getInt(campaign, "submissionPerSitePerMonthReward");
    }

    public Integer submissionPerCampaignPerMonthReward() {
        return DocUtil.getInt(campaign, "submissionPerCampaignPerMonthReward");
    }

    public String getStaticMsgReward() {
        return DocUtil.getStringData(campaign, "staticMsgReward");
    }

    /**
     * Boxed, but never null: true only when the stored value's text is exactly "true".
     */
    public Boolean getShowValidOnly() { return DocUtil.getBoolean(campaign,"showValidOnly");}

    /**
     * A non-numeric "rewardOffset" gives Global.DEFAULT_INT_VALUE here, while rewardOffset() still
     * returns its text.
     */
    public Integer getRewardOffset() { return DocUtil.getInt(campaign, "rewardOffset"); }

    public String getOfflineSurveyMessage() {
        String offlineMsg = DocUtil.getStringData(campaign, "offlineSurveyMsg");
        // getStringData falls back from the localized key to the plain key and yields "" when both
        // are absent, so only that case gets the built-in English message.
        if (offlineMsg.equals("")) {
            offlineMsg = "You have a submitted offline survey that's still pending to be processed";
        }
        return offlineMsg;
    }

    /**
     * For campId 42 the document id is "camp_42". The activity's application must be
     * rux.app.Application, or the cast throws ClassCastException.
     */
    public static CampaignDocument getSingleCampaign(Activity activity, long campId) {

        String docId = "camp_" + campId;
        Application application = (Application) activity.getApplication();
        Database database = application.getDatabase();
        // The wrapper is built from whatever getDocument returns for this id, even when no
        // campaign with that id has been stored.
        Document campDoc = database.getDocument(docId);
        return new CampaignDocument(campDoc);
    }

    /**
     * Like the other flags, true only for the exact text "true".
     */
    public boolean getAllowOffsiteAccess() { return DocUtil.getBoolean(campaign, "allowOffsiteAccess");}

}
