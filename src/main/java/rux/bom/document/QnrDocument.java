/*
 * Builds and saves a submitted survey as a new Couchbase Lite document, and wraps stored survey
 * documents for reading. submitSurvey takes the campaign, site and settings from
 * WSHelper.surveyQuestions and the answers from WSHelper.qtns, both static state that must be
 * filled before the call. It checks the reward rule and may generate a reward, then fills the
 * static properties map with metadata, location and one string per question, and saves it through
 * DocUtil.updateDocument. It returns the reward, or null when none was earned or any step inside
 * its try block threw. The instance getters read fields of an already stored survey.
 */
package rux.bom.document;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rux.app.Application;
import rux.bom.DeviceUserObject;
import rux.bom.RewardRule;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class QnrDocument {

    private Document qnrDoc;
    /** The document being submitted; each submission starts with a new map. */
    private static Map<String, Object> properties = new HashMap<>();

    public QnrDocument(Document qnrDoc) {
        this.qnrDoc = qnrDoc;
    }

    public static RewardDocument submitSurvey(Activity activity, Location location) {
        // Starts with a fresh map so keys from an earlier submission are not saved again.
        properties = new HashMap<>();

        Date today = Util.getCurrentTime();
        // The id uses the system clock, while submittedDate uses Util.getCurrentTime. User 15 at
        // time 1000 ms gives "qnrData_15_1000".
        String surveyId =
                DeviceUserObject.getId(Global.deviceUser) + "_" + new Date().getTime();
        String docId = "qnrData_" + surveyId;

        RewardDocument rewardDocument = null;
        // These casts and lookups run before the try block. A non-Long value, a non-numeric
        // Global.custVersion or a failure loading the site propagates to the caller instead of
        // returning null.
        Long campId = (Long) WSHelper.surveyQuestions.getElemByKey("campId").getValue();
        Long siteId = (Long) WSHelper.surveyQuestions.getElemByKey("siteId").getValue();
        Long orgId = Long.valueOf(Global.custVersion);
        String geoData = CBQuery.getGeoData(activity,orgId);
        // The site's name is used in the analytics events on both the success and the error path.
        SiteDocument siteDoc = SiteDocument.getSingleSite(activity,siteId);

        // The reward is generated before the survey document is saved, and it stays even if the
        // save below fails, though it is then not returned.
        if (RewardRule.checkRewardRule(activity, campId, siteId)) {
            rewardDocument = RewardDocument.generateReward(activity, docId, campId, siteId, today);

        }
        try {
            Application application = (Application) activity.getApplication();
            Database database = application.getDatabase();
            Document document = database.getDocument(docId);
            List<String> channels = new ArrayList<>();
            // This channel is the bare user id, without the "user_" prefix that
            // DocUtil.getUserChannel adds.
            channels.add(String.valueOf(Application.mPrefs.getLong(Global.CB_USER_STR, 0)));
            // Each value is copied as text, and a null value is saved as "".
            updatePropertiesFromSurveyQuestions("campId");
            updatePropertiesFromSurveyQuestions("lcid");
            updatePropertiesFromSurveyQuestions("mode");
            updatePropertiesFromSurveyQuestions("siteId");
            updatePropertiesFromSurveyQuestions("networkStatus");
            properties.put("userId", String.valueOf(DeviceUserObject.getId(Global.deviceUser)));
            properties.put("username", Global.shopper!= null ? Global.shopper.getShopperCode():null);
            properties.put("ipAddr", Util.getLocalIpAddress());
            // The questionnaire id and status start empty.
            properties.put("qnrId", "");
            properties.put("status", "");
            properties.put("channels", channels);
            properties.put("deviceId", Util.getDeviceId(activity));
            properties.put("submittedDate", DocUtil.formatDate(today, null));
            properties.put("versionNumber", Global.ruxVersionName);

            // With a location, "true" stores the coordinates and "false" stores the text "null"
            // for both. Any other geoData value, or no location, leaves lat and lng out.
            if (location != null && geoData.equals("true")) {
                properties.put("lat", String.valueOf(location.getLatitude()));
                properties.put("lng", String.valueOf(location.getLongitude()));
            }
            else if (location != null && geoData.equals("false")) {
                properties.put("lat", "null");
                properties.put("lng", "null");
            }

            for (int i = 0; i < WSHelper.qtns.countElems(); i++) {
                Tuple thisElem = WSHelper.qtns.getElemByIndex(i);
                Object answerObject = thisElem.getElemByKey("answer").getValue();
                String answerString = "";
                if (answerObject != null) {
                    // List answers are joined as "[a,b]": tuples with values 3 and 5 give "[3,5]",
                    // and an empty list gives "". The == test holds only while answerString is
                    // still the initial "" literal, which is exactly until the first append.
                    if (answerObject instanceof List) {
                        for (Tuple thisItem : ((List<Tuple>) answerObject)) {
                            if (answerString == "") {
                                answerString = "[";
                            } else {
                                answerString += ",";
                            }
                            answerString += thisItem.getValue();
                        }
                        if (answerString != "") answerString += "]";
                    } else {
                        answerString = answerObject.toString();
                    }
                }
                // Answers are keyed by question name, so a question named like a metadata key
                // replaces that field.
                properties.put(thisElem.getElemByKey("name").getStringVal(), answerString);
            }

            // A failed save is turned into an exception so the catch block logs the error event
            // and returns null.
            if (!DocUtil.updateDocument(document, properties))
                throw new IllegalStateException("QNR document not saved");
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedForCamp", String.valueOf(campId), siteDoc.getName());
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedForSite",siteDoc.getName(), String.valueOf(DeviceUserObject.getId(Global.deviceUser)));
            Log.d("QNRDocument", "Successfully created QNR document : " + docId);
        } catch (Exception e) {
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedError", String.valueOf(campId), siteDoc.getName());
            Log.d("QNRDocument", "ERROR in saving QNR Data document " + e.getMessage());
            // A reward generated above is kept even though null is returned.
            return null;
        }
        return rewardDocument;
    }

    /**
     * Writes into the static map of the submission in progress, so it only makes sense during
     * submitSurvey.
     */
    private static void updatePropertiesFromSurveyQuestions(String key) {
        Object elem = WSHelper.surveyQuestions.getElemByKey(key).getValue();
        properties.put(key, (elem == null ? "" : String.valueOf(elem)));
    }

    public String getSubmittedDate() {
        Object submittedDate = qnrDoc.getProperty("submittedDate");
        // These three getters return null when the field is absent, unlike the DocUtil-based
        // getters, which return defaults.
        return submittedDate != null ? submittedDate.toString() : null;
    }

    public String getSiteId() {
        Object siteId = qnrDoc.getProperty("siteId");
        return siteId != null ? siteId.toString() : null;
    }

    public String getCampId() {
        Object campId = qnrDoc.getProperty("campId");
        return campId != null ? campId.toString() : null;
    }

    public String getAnswer(String qtnName) {
        return DocUtil.getString(qnrDoc, qtnName);
    }

    public Long getQnrId() {
        return DocUtil.getLong(qnrDoc, "qnrId");
    }

    /**
     * submitSurvey stores networkStatus as text, so true only when that text is exactly "true".
     */
    public Boolean getNetworkStatus() {
        return DocUtil.getBoolean(qnrDoc, "networkStatus");
    }

    public String getStatus() { return DocUtil.getString(qnrDoc, "status"); }

    /**
     * Reads Global.DEFAULT_INT_VALUE when "invalid" is absent or non-numeric.
     */
    public int getInvalid() {return DocUtil.getInt(qnrDoc, "invalid"); }

    public String getId() {
        return qnrDoc.getId();
    }
}
