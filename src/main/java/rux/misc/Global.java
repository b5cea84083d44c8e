/*
 * Holds the app's process-wide state and shared constants as static members of one class: Symbol
 * instances for field, option and widget names, string keys, host settings, client ids, and
 * mutable fields such as the current shopper, campaign and pending survey. A few helpers read that
 * state. useSalesforceTracking gates the KruxEventAggregator calls on the client id, and
 * isFieldAgent copies the shopper type into CLIENT and custVersion. The Firebase Analytics helpers
 * share one lazily created FirebaseAnalytics instance; each creates it if it is null and logs
 * failures instead of throwing them. CLIENT and CB_USER_STR are built from ACTIVE_CLIENT once,
 * when the class loads, so later changes to ACTIVE_CLIENT do not reach them.
 */
package rux.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornerix.androidsdk.aggregator.KruxEventAggregator;
import com.tornerix.androidsdk.aggregator.KruxSegments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rux.app.ui.RewardsFragment;
import rux.bom.AssignmentSummary;
import rux.bom.Banner;
import rux.bom.Common;
import rux.bom.QnrDataDetails;
import rux.bom.Shopper;
import rux.bom.qtn.QtnGui;
import rux.ws.Symbol;

public class Global {
    /**
     * Log tag passed to every Log.e call in this class, so failures from the tracking and
     * analytics helpers all appear under one tag.
     */
    public static final String TAG = "Global";

    // Symbols
    public static final Symbol ORG_SYM = Symbol.define("org");
    /**
     * Each Symbol is built once, when the class is first loaded, by Symbol.define with the given
     * name, and code elsewhere can reuse these shared static fields.
     */
    public static final Symbol SITE_SYM = Symbol.define("site");
    public static final Symbol ADDRESS_SYM = Symbol.define("address");
    public static final Symbol SURVEY_SYM = Symbol.define("survey");
    public static final Symbol COUNTRY_SYM = Symbol.define("country");
    public static final Symbol STATE_SYM = Symbol.define("state");
    public static final Symbol STREET_SYM = Symbol.define("street");
    public static final Symbol TOWN_SYM = Symbol.define("town");
    public static final Symbol PCODE_SYM = Symbol.define("pcode");
    public static final Symbol NAME_SYM = Symbol.define("name");
    public static final Symbol PHONE_SYM = Symbol.define("phone");
    public static final Symbol DISTANCE_SYM = Symbol.define("distance");
    /**
     * The Symbol name here is the same text as ASSIGNMENT_NUM_STR further down, so the Symbol and
     * string forms of this key match.
     */
    public static final Symbol ASSIGNMENT_NUM_SYM = Symbol.define("assignmentNumber");

    // Value symbols
    public static final Symbol CUSTOM_SYM = Symbol.define("custom");
    /**
     * Each of these names is reused with an animated_ prefix in the animated widget group below,
     * for example male and animated_male.
     */
    public static final Symbol MALE_SYM = Symbol.define("male");
    public static final Symbol FEMALE_SYM = Symbol.define("female");
    public static final Symbol YES_SYM = Symbol.define("yes");
    public static final Symbol NO_SYM = Symbol.define("no");

    // Service symbols
    public static final Symbol DINE_IN_SYM = Symbol.define("dine_in");
    /**
     * Six service kinds, and each one has an animated_ counterpart further down with the same
     * suffix.
     */
    public static final Symbol TAKE_AWAY_SYM = Symbol.define("take_away");
    public static final Symbol DRIVE_THRU_SYM = Symbol.define("drive_thru");
    public static final Symbol DELIVERY_SYM = Symbol.define("delivery");
    public static final Symbol CAFE_SYM = Symbol.define("cafe");
    public static final Symbol KIOSK_SYM = Symbol.define("kiosk");

    // Rating widget symbols
    public static final Symbol HEART_SYM = Symbol.define("heart");
    /**
     * heart, emoji and star each reappear with a colored_ prefix in the next group, but have no
     * animated_ form.
     */
    public static final Symbol EMOJI_SYM = Symbol.define("emoji");
    public static final Symbol STAR_SYM = Symbol.define("star");

    // Colored normal widget symbols
    public static final Symbol COLORED_HEART_SYM = Symbol.define("colored_heart");
    public static final Symbol COLORED_EMOJI_SYM = Symbol.define("colored_emoji");
    public static final Symbol COLORED_STAR_SYM = Symbol.define("colored_star");

    // Animated widget symbols
    public static final Symbol ANIMATED_MALE_SYM = Symbol.define("animated_male");
    /**
     * The animated variants cover exactly the four value symbols and six service symbols above.
     */
    public static final Symbol ANIMATED_FEMALE_SYM = Symbol.define("animated_female");
    public static final Symbol ANIMATED_YES_SYM = Symbol.define("animated_yes");
    public static final Symbol ANIMATED_NO_SYM = Symbol.define("animated_no");
    public static final Symbol ANIMATED_DINE_IN_SYM = Symbol.define("animated_dine_in");
    public static final Symbol ANIMATED_TAKE_AWAY_SYM = Symbol.define("animated_take_away");
    public static final Symbol ANIMATED_DRIVE_THRU_SYM = Symbol.define("animated_drive_thru");
    public static final Symbol ANIMATED_DELIVERY_SYM = Symbol.define("animated_delivery");
    public static final Symbol ANIMATED_CAFE_SYM = Symbol.define("animated_cafe");
    public static final Symbol ANIMATED_KIOSK_SYM = Symbol.define("animated_kiosk");

    /**
     * Rating categories and visit details. quality_food and quality_burger are separate symbols
     * defined by their own names, not derived from QUALITY_SYM.
     */
    public static final Symbol HOSPITALITY_SYM = Symbol.define("hospitality");
    public static final Symbol CLEANLINESS_SYM = Symbol.define("cleanliness");
    public static final Symbol QUALITY_SYM = Symbol.define("quality");
    public static final Symbol QUALITY_FOOD_SYM = Symbol.define("quality_food");
    public static final Symbol QUALITY_BURGER_SYM = Symbol.define("quality_burger");
    public static final Symbol SPEED_SYM = Symbol.define("speed");
    public static final Symbol ACCURACY_SYM = Symbol.define("accuracy");
    public static final Symbol ACCURACY_TICK_SYM = Symbol.define("accuracy_tick");
    public static final Symbol FREEFORM_COMMENT_SYM = Symbol.define("freeform_comment");
    public static final Symbol VISIT_DATE_SYM = Symbol.define("visit_date");
    public static final Symbol VISIT_TIME_SYM = Symbol.define("visit_time");

    /**
     * Process-wide flags that start false each time the class is loaded in a new process, because
     * static fields do not survive process restarts.
     */
    public static boolean FIRST_TIME_NOTIFICATION_DISPLAYED = false;
    public static boolean CLIENT_DISCONNECTED = false;

    /**
     * DATEFORMAT_STR is a key name, while the next two are date patterns in the usual java.text
     * letters: the default uses a 24-hour clock with milliseconds, and DATE_NOTIME_FORMAT keeps
     * only year, month and day.
     */
    public static final String DATEFORMAT_STR = "dateFormat";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_NOTIME_FORMAT = "yyyy-MM-dd";
    public static final String NAME_STR = "name";
    public static final String USERNAME_STR = "username";
    public static final String EMAIL_STR = "email";
    public static final String PROFILE_STR = "profile";
    public static final String ORG_GEODATA_STR = "geoData";
    public static final String ORG_LOGO_STR = "orgLogo";
    public static final String ORG_CHANNEL_STR = "orgChannels";
    public static final String VNAME_STR = "vname";
    public static final String LCID_STR = "lcid";
    public static final String LEVEL1_STR = "level1";
    public static final String SURVEY_ID_STR = "surveyId";
    public static final String DEVICE_ID_STR = "deviceId";
    public static final String USER_ID_STR = "userId";
    public static final String AUTHENTICATE_STR = "authenticate";
    public static final String ADDRESS_STR = "address";
    public static final String COUNTRY_STR = "country";
    public static final String STATE_STR = "state";
    public static final String ERROR_STR = "error";
    public static final String INVALID_STR = "invalid";
    public static final String SEX_STR = "sex";
    public static final String MARITAL_STR = "marital";
    public static final String ETHNIC_STR = "ethnic";
    public static final String LANGUAGE_STR = "language";
    public static final String EDUCATION_STR = "education";
    public static final String INCOME_STR = "income";
    public static final String PROFESSION_STR = "profession";
    public static final String EMPLOYMENT_STR = "employment";
    public static final String JOB_DESC_STR = "jobDesc";
    public static final String STREET_STR = "street";
    public static final String SUBURB_STR = "suburb";
    public static final String TOWN_STR = "town";
    public static final String PCODE_STR = "pcode";
    public static final String ASSIGNMENT_NUM_STR = "assignmentNumber";
    public static final String ACRONYM_STR = "acronym";
    public static final String ID_STR = "id";
    public static final String TAG_STR = "tag";

    /**
     * Candidate API hosts, of which HOST below picks one. LPKODO1_HOST and LPKODO7_HOST carry an
     * explicit port, while the others are bare host names.
     */
    public static final String PROD_HOST = "app.service.example";
    public static final String LPKODO1_HOST = "172.16.1.118:8080";
    public static final String LPKODO7_HOST = "172.16.1.173:8080";
    public static final String TEST_HOST = "apptest.service.example";

    /**
     * Unlike the API hosts above, the sync endpoints are full URLs with scheme, port and path, so
     * CB_HOST holds a complete address rather than a host name.
     */
    public static final String CB_PROD_HOST = "https://sync.service.example:4984/live";
    public static final String CB_PREPROD_HOST = "https://synctest.service.example:4984/liveclone";
    public static final String CB_TEST_HOST = "https://cluster1.service.example:4984/liveclone";
    public static final String TIMEZONE_API_KEY = "YOUR_TIMEZONE_API_KEY";
    public static final boolean SPECIAL_BUILD = false;
    /**
     * Copied from GlobalSpecific.ACTIVE_CLIENT when the class loads. useSalesforceTracking calls
     * equals on it every time, so it must be non-null before any tracking helper runs.
     */
    public static String ACTIVE_CLIENT = GlobalSpecific.ACTIVE_CLIENT;
    public static final String TRANSPORT_PROTOCOL = "HTTPS";
    /**
     * HOST and CB_HOST choose the environment by pointing at one of the host constants above. Both
     * are final, so switching environment means changing these assignments. HOST has no scheme;
     * the scheme is held separately in TRANSPORT_PROTOCOL.
     */
    public static final String HOST = PROD_HOST;
    /**
     * Not final, unlike HOST, so its value can be replaced at run time.
     */
    public static String WS_ADDR = "soap-gateway.example";
    public static final String CB_HOST = CB_PROD_HOST;
    /**
     * Starts as a copy of ACTIVE_CLIENT taken at class load. After that the two can differ,
     * because isFieldAgent overwrites CLIENT with the shopper type and leaves ACTIVE_CLIENT alone.
     */
    public static String CLIENT = ACTIVE_CLIENT;
    /**
     * This refers to UPGRADE_NOT_REQUIRED, which is declared further down. That works because a
     * static final long set from a literal is a compile-time constant, so its value 0 is already
     * known here despite the declaration order.
     */
    public static long NEED_UPGRADE = Global.UPGRADE_NOT_REQUIRED;
    public static boolean USE_CB = GlobalSpecific.USE_CB;
    public static boolean CB_READY = false;
    /**
     * 2 * 24 * 60 * 60 * 1000 is worked out in int arithmetic and gives 172,800,000 milliseconds,
     * which is two days. That is below the int limit of about 2.1 billion, so the result is exact
     * before it widens to long.
     */
    public static final long CB_VALID_DURATION = 2 * 24 * 60 * 60 * 1000 ;
    /**
     * 60 * 60 * 1000 gives 3,600,000 ms. Any product built this way in int overflows once it
     * passes about 24.8 days in milliseconds, so a longer span needs a long factor such as 1000L.
     */
    public static final long CB_INTERNET_TIME_INTERVAL = 1 * 60 * 60 * 1000  ; //hourly (hours, mins, secs, millisecs)
    /**
     * Concatenated once, at class load, from the value ACTIVE_CLIENT has at that moment. Assigning
     * ACTIVE_CLIENT later does not rebuild this string.
     */
    public static String CB_USER_STR = "kodoCbUser" + ACTIVE_CLIENT;

    public static final String PREPROD_HOST = "apphotfix.service.example";
    public static boolean CB_REINITIALISED = false;
    public static final String KODO_CHINA_HOST = "app.cn-service.example";
    /**
     * The three possible values of NEED_UPGRADE: 0 means no upgrade, 1 means required and 2 means
     * optional.
     */
    public static final long UPGRADE_NOT_REQUIRED = 0L;
    public static final long UPGRADE_REQUIRED = 1L;
    public static final long UPGRADE_OPTIONAL = 2L;

    /**
     * Read from GlobalSpecific at class load. startSalesforceTracking passes it to
     * KruxEventAggregator.initialize as the tracker id.
     */
    public static String ACTIVE_SALESFORCE_TRACKER = GlobalSpecific.ACTIVE_SALESFORCE_TRACKER;
    public static final String MCDHK_SALESFORCE_TRACKER = "YOUR_SALESFORCE_TRACKER_ID";

    // Salesforce tracking keys
    public static final String SF_ACTION = "action";
    /**
     * salesforceTrackPageView writes SF_ACTION, SF_DAY_OF_WEEK, SF_HOUR_OF_DAY and
     * SF_DEVICE_USER_ID as attribute names.
     */
    public static final String SF_DAY_OF_WEEK = "day_of_week";
    public static final String SF_DEVICE_USER_ID = "device_user_id";
    public static final String SF_FAQ_PRESSED = "faq_button_pressed";
    public static final String SF_HOME = "home";
    public static final String SF_HOME_PRESSED = "home_button_pressed";
    public static final String SF_HOUR_OF_DAY = "hour_of_day";
    public static final String SF_MENU_PRESSED = "menu_button_pressed";
    public static final String SF_MY_REWARDS = "my_rewards";
    public static final String SF_OPEN_APP = "app_opened";
    public static final String SF_QUESTIONNAIRE = "questionnaire";
    public static final String SF_QUESTION_ANSWERED = "question_answered";
    public static final String SF_QUESTION_NAME = "question_name";
    public static final String SF_REDEEM_NO = "redeem_confirmation_no";
    public static final String SF_REDEEM_YES = "redeem_confirmation_yes";
    public static final String SF_REWARDS_PRESSED = "my_rewards_button_pressed";
    public static final String SF_REWARD_CONFIRMATION = "submit_confirmation";
    public static final String SF_REWARD_DETAILS = "reward_details";
    public static final String SF_REWARD_NAME = "reward_name";
    public static final String SF_REWARD_REDEEM = "reward_redeem_button_pressed";
    public static final String SF_REWARD_SELECTED = "reward_selected";
    public static final String SF_SEARCH = "search";
    public static final String SF_SEARCH_PRESSED = "search_button_pressed";
    public static final String SF_SITE_NAME = "site_name";
    public static final String SF_SITE_SELECTED = "site_selected";
    public static final String SF_SPLASH = "splash";
    public static final String SF_TNC_PRESSED = "tnc_button_pressed";
    public static final String SF_TO_REWARDS_PRESSED = "to_rewards_button_pressed";
    public static final String SF_TO_SURVEYS_PRESSED = "to_surveys_button_pressed";

    /**
     * Returns true only when installedAppId equals that exact package string. The match is
     * case-sensitive, and installedAppId must not be null because equals is called on it.
     */
    public static boolean isKODOChina(String installedAppId) {
        boolean appIsChina = false;
        if (installedAppId.equals("kodo.app.kodochina")) {
            appIsChina = true;
        }
        return appIsChina;
    }

    /**
     * Tracking is on only when ACTIVE_CLIENT equals MCD_HK, the string "62". CLIENT is not
     * checked, so isFieldAgent changing CLIENT neither enables nor disables tracking.
     */
    public static boolean useSalesforceTracking() {
        if (ACTIVE_CLIENT.equals(MCD_HK))
            return true;
        else
            return false;
    }

    /**
     * Initialises KruxEventAggregator with ACTIVE_SALESFORCE_TRACKER and a segments callback. Any
     * exception during initialisation is logged under TAG and swallowed, so the app carries on
     * without tracking.
     */
    public static void startSalesforceTracking(Context context) {
        if (useSalesforceTracking()) {
            try {
                // The callback body is empty, so segment strings delivered to it are discarded.
                KruxSegments kruxSegmentsCallback = new KruxSegments() {
                    @Override
                    public void getSegments(String s) {}
                };
                KruxEventAggregator.initialize(context, ACTIVE_SALESFORCE_TRACKER, kruxSegmentsCallback, false);
            } catch (Exception e) {
                Log.e(TAG, "Error starting Salesforce tracking: " + e.getMessage());
            }
        }
    }

    /**
     * A caller-supplied attributes Bundle is changed in place, so a caller that reuses it
     * afterwards will see the action, weekday and hour keys added here. A null attributes gets a
     * fresh Bundle instead.
     */
    public static void salesforceTrackPageView(Context context, String screenName, String action, Bundle attributes) {
        if (useSalesforceTracking()) {
            try {
                if (attributes == null)
                    attributes = new Bundle();
                Bundle moreAttributes = new Bundle();

                attributes.putString(SF_ACTION, action);
                attributes.putString(SF_DAY_OF_WEEK, Util.getCurrentDayOfWeek());
                // The hour is turned into text with String.valueOf, so an hour of 14 is sent as
                // "14".
                attributes.putString(SF_HOUR_OF_DAY, String.valueOf(Util.getCurrentHourOfDay()));
                // The device user id goes into the separate moreAttributes Bundle rather than
                // attributes, and is likewise converted with String.valueOf.
                moreAttributes.putString(SF_DEVICE_USER_ID, String.valueOf(Common.getDeviceUserId()));
                KruxEventAggregator.trackPageView(screenName, attributes, moreAttributes);
            } catch (Exception e) {
                Log.e(TAG, "Error tracking Salesforce page view: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true when a shopper is loaded and Util.isNum accepts its type. In that case it also
     * copies the type into custVersion and CLIENT; for example, shopper type "62" sets both to
     * "62". When the check fails, neither field changes and false is returned.
     */
    public static boolean isFieldAgent() {
        boolean fieldAgent = false;
        if (shopper != null && Util.isNum(shopper.getShopperType())) {
            fieldAgent = true;
            custVersion = shopper.getShopperType();
            CLIENT = shopper.getShopperType();
        }

        return fieldAgent;
    }

    /**
     * Unlike isFieldAgent this has no side effects. It needs a non-null shopper type whenever a
     * shopper is loaded, because equals is called on that type.
     */
    public static boolean isPromo() {
        return (shopper != null && shopper.getShopperType().equals(CAMP_PROMO));
    }

    public static final String STATUS_STR = "status";

    public static final String SCENARIO_NAME_STR = "scenarioName";

    public static final String QNR_ID_STR = "qnrId";
    public static final String BIRTH_STR = "birth";
    public static final String EXEMPT_START_DATE = "eStartDate";
    public static final String EXEMPT_END_DATE = "eEndDate";
    public static final String VALID_STR = "valid";
    public static final String VALID_YET = "validYet";
    public static final String CAMP_ID_STR = "campId";
    public static final String START_DATE_STR = "startDate";
    public static final String END_DATE_STR = "endDate";
    public static final String ORG_ID_STR = "orgId";
    public static final String DESCRIPTION_STR = "description";
    public static final String REDEEMED_EXPIRY_STR = "redeemExpiry";
    public static final String EXPIRY_STR = "expiry";

    public static final String SITECAMP_STR = "siteCamp";
    public static final String SITENAME_STR = "siteName";
    public static final String SITE_ID_STR = "siteId";
    public static final String OUTLET_ADDR_STR = "outletAddress";
    public static final String OPENHOURS_STR = "openHours";
    public static final String PHONE_STR = "phone";
    public static final String DISTANCE_STR = "distance";
    public static final String USE_OPEN_HOUR_STR = "useOpenHour";
    public static final String DISPLAY_PL_INDICATOR_STR = "displayPLIndicator";

    public static final String QR_NUMBER_STR = "qrNumber";
    public static final String TITLE_STR = "title";
    public static final String TEXT_STR = "text";
    public static final String SUBTEXT_STR = "subtext";

    public static final String PATH_STR = "path";
    public static final String TYPE_STR = "type";
    public static final String MODE_STR = "mode";
    public static final String OPTIONS_STR = "options";
    public static final String EXCLUSIVE_STR = "exclusive";
    public static final String FIXED_POSITION_STR = "fixedPosition";
    public static final String PICKLIST_STR = "picklist";
    public static final String PICKLIST_RULE = "picklistRule";
    public static final String GROUP_QTN_STR = "groupqtn";
    public static final String HEADER_QTN_STR = "headerqtn";
    public static final String CURR_QTN_STR = "currQtn";
    public static final String CURR_QTN_IDX_STR = "currQtnIdx";
    public static final String NEXT_QTN_IDX_STR = "nextQtnIdx";
    public static final String PREV_QTN_IDX_STR = "prevQtnIdx";
    public static final String COMPLETE_STR = "complete";
    public static final String CATEGORY_STR = "category";
    public static final String SAVE_DATE_STR = "saveDate";
    public static final String SUBMITTEDDATE_STR = "submittedDate";
    public static final String QNR_SUBMITTEDDATE_STR = "qnrSubmittedDate";
    public static final String SUBTYPE_STR = "subType";
    public static final String SUBTYPETEXT_STR = "subTypeText";
    public static final String DATA_STR = "data";
    public static final String IMAGE_DATA_STR = "imageData";
    public static final String PREFIX_IMAGE_TYPE_STR = "prefixImageType";
    public static final String PREFIX_IMAGE_DATA_STR = "prefixImageData";
    public static final String CONTENT_STR = "content";
    public static final String APP_RULE = "appRule";
    public static final String CHANNEL_STR = "channels";
    public static final String OPTIONAL_RULE = "optionalRule";
    public static final String OPTIONAL_STR = "optional";
    public static final String DISPLAY_ADDRESS = "displayAddress";
    public static final String SUSPEND_REASON_STR = "suspendReason";

    public static final String KIND_STR = "kind";
    public static final String ANSWER_STR = "answer";
    public static final String RPTCATTYPE_STR = "rptCatType";
    public static final String EXPIRYRPTCATTYPE_STR = "expiryRptCatType";
    public static final String ESD_STR = "esd";
    public static final String BINARYDIGITPOS_STR = "binaryDigitPos";
    public static final String QTN_GROUP_TEXT_STR = "qtngrouptext";
    public static final String DEPEND_STR = "depend";
    public static final String CC_STR = "cc";
    public static final String RULE_RESP_DYNAMIC = "rule";
    public static final String RULE_RESP_STATIC = "numberofDays";
    public static final String DYNAMICMSG_STR = "dynamicMsg";
    public static final String STATICMSG_STR = "staticMsg";
    public static final String PROJECT_CODE_STR = "projectCode";
    public static final String QNRREF_STR = "qnrRef";
    public static final String QTNREF_STR = "qtnRef";
    /**
     * Three-letter lowercase day keys, listed from Saturday through Friday.
     */
    public static final String SATURDAY_STR = "sat";
    public static final String SUNDAY_STR = "sun";
    public static final String MONDAY_STR = "mon";
    public static final String TUESDAY_STR = "tue";
    public static final String WEDNESDAY_STR = "wed";
    public static final String THURSDAY_STR = "thu";
    public static final String FRIDAY_STR = "fri";
    public static final String STAGE_NAME_STR = "stageName";
    public static final String OFFLINE_SURVEY_MSG_STR = "offlineSurveyMsg";
    /**
     * The constant names here differ from their texts (dayType and minTimePeroid), so when tracing
     * stored data, search by the text.
     */
    public static final String TIMEFRAME_STR = "dayType";
    public static final String MINTIME_STR = "minTimePeroid";
    public static final String PREVENT_FUTURE_TIME_STR = "preventFutureTime";
    public static final String SURVEYSDAYCAMP_STR = "surveysDayCamp";
    public static final String SURVEYSMONTHCAMP_STR = "surveysMonthCamp";

    public static final String QNR_DOC_ID_STR = "qnrDocId";
    public static final String CONTACT_STR = "contact";
    public static final String GROUP_STR = "group";
    public static final String DOCUMENT_COUNT = "documentCount";
    public static final String COMBINED_STR = "combined";
    public static final String APPLICABLE_STR = "applicable";

    public static final String QNR_DATA_STR = "qnrData";
    public static final String ATTACHMENT_DATA_STR = "attachmentData";
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String VALIDATION_POINTS_STR = "validationPoints";
    public static final String TEMPLATE_STR = "template";
    public static final String VALIDATIONS_STR = "validations";

    public static final String USE_REDEEM_TIMER_STR = "useRedeemTimer";
    public static final String REDEEM_TIME_IN_SECONDS_STR = "redeemTimeInSeconds";
    public static final String REWARD_TYPE_STR = "rewardType";
    public static final String REWARD_TITLE_STR = "rewardTitle";
    public static final String REWARD_ID_STR = "rewardId";
    public static final String REWARD_TYPE_ID_STR = "rewardTypeId";
    public static final String REWARD_IMAGE_STR = "rewardImage";
    public static final String REWARD_IMAGE_SMALL_STR = "rewardImageSmall";
    public static final String REWARD_OFFSET_STR = "rewardOffset";


    /**
     * These texts are the keys further down with "Reward" appended, so daysBetweenSiteReward and
     * daysBetweenSite are distinct keys.
     */
    public static final String REWARD_DAYSBETWEENSITE_STR = "daysBetweenSiteReward";
    public static final String REWARD_DAYSBETWEENALL_STR = "daysBetweenAllReward";
    public static final String REWARD_SITELIMITMONTH_STR = "siteLimitMonthReward";
    public static final String REWARD_CAMPAIGNLIMITMONTH_STR = "campaignLimitMonthReward";
    public static final String REWARD_SUBMISSIONPERSITESTR = "submissionPerSiteReward";
    public static final String REWARD_SUBMISSIONPERCAMPSTR = "submissionPerCampaignReward";
    public static final String REWARD_SUBMISSIONPERSITEPERMONTHSTR = "submissionPerSitePerMonthReward";
    public static final String REWARD_SUBMISSIONPERCAMPPERMONTHSTR = "submissionPerCampaignPerMonthReward";

    public static final String REWARD_STATIC_MSG_STR = "staticMsgReward";
    public static final String REWARD_INVALID_MSG = "rewardInvalidMsg";
    public static final String REWARDTC_STR = "rewardTC";
    public static final String ALLOW_OFFSITE_ACCESS_STR = "allowOffsiteAccess";
    public static final String SHOWREWARDTC_STR = "showtnc";
    public static final String REWARD_CODE_STR = "rewardCode";
    public static final String REDEEMED_STR = "redeemed";

    public static final String LONGITUDE_STR = "lng";
    public static final String LATITUDE_STR = "lat";
    public static final String DISABLEUPLOAD_STR = "disableUpload";
    public static final String NETWORK_STATUS_STR = "networkStatus";

    public static final String FORMAT_STR = "format";
    public static final String INTERVAL_STR = "interval";
    public static final String DAYSBETWEENSITE_STR = "daysBetweenSite";
    /**
     * These are the plain forms of the Reward-suffixed keys above. CAMPAIGNLIMITMONTH_STR, which
     * belongs to the same set, is declared further down.
     */
    public static final String DAYSBETWEENALL_STR = "daysBetweenAll";
    public static final String SITELIMITMONTH_STR = "siteLimitMonth";

    public static final String SUBMISSIONPERSITESTR = "submissionPerSite";
    public static final String PERCENT_STR = "percent";
    public static final String DATERANGE_STR = "dateRange";
    public static final String HINT_STR = "hint";
    public static final String WHENEXPR_STR = "whenExpr";
    public static final String IP_ADDR_STR = "ipAddr";

    public static final String LINK = "link";

    public static final String EXT_STR = "ext";

    public static final String SCORE_STR = "score";

    public static final String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";

    public static final String EMULATOR_HOST = "192.168.9.249:8080";
    public static final String EMULATOR_HOST_ZAYAR = "192.168.9.95:8080";

    public static final String VERSION_NUMBER_STR = "versionNumber";

    /**
     * The stored texts do not match the constant names: LAST_ONLINE_PREFKEY holds lastOffline and
     * LAST_SURVEY_DATE holds lastCompleted.
     */
    public static final String LAST_ONLINE_PREFKEY = "lastOffline";
    public static final String SERVER_SYNC = "serverSync";
    public static final String LAST_SURVEY_DATE = "lastCompleted";
    public static final String DEVICE_USER_ID_STR = "deviceUserId";
    /**
     * Two different keys, deviceUserId and kodoDeviceUserId, even though the constant names are
     * close.
     */
    public static final String DEVICE_UID_STR = "kodoDeviceUserId";

    public static final String LAST_LATITUDE = "lastLatitude";
    public static final String LAST_LONGITUDE = "lastLongitude";
    public static final String MOBILE_STR = "mobile";
    public static final String CAMPAIGNLIMITMONTH_STR = "campaignLimitMonth";

    public static String locale = "";

    // Camp types
    public static final String CAMP_CUST_SAT = "CUSTSAT";
    /**
     * isPromo compares the shopper type against CAMP_PROMO, and CAMP_CUST_SAT is the starting
     * value of CAMP_TYPE.
     */
    public static final String CAMP_PROMO = "PROMO";
    public static final String CAMP_FIELD_AGENT = "FIELD_AGENT";
    public static final String DEMOGRAPHIC = "DEMO_GRAPHIC";

    public static final String RANDOM_ORDER_STR = "randomOrder";
    public static final String SHOW_VALID_ONLY_STR = "showValidOnly";
    public static final String MENU_HOME = "HOME";
    public static final String MENU_PROFILE = "PROFILE";
    public static final String MENU_SEARCH = "SEARCH";
    public static final String MENU_REWARDS = "REWARDS";
    public static final String MENU_PROMOTIONS = "PROMOTIONS";
    public static final String MENU_LOGIN = "LOGIN";
    public static final String MENU_FAVOURITE = "FAVOURITE";

    public static final String SHOPPER_CODE = "shopperCode";
    public static final String SHOPPER_TYPE = "shopperType";
    /**
     * Not final, unlike the keys around it, so its text can be reassigned at run time.
     */
    public static String CHOOSE_CAMPAIGN = "chooseCamp";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    // Apps related
    public static int ruxVersionCode = 0;
    public static String ruxVersionName = "";
    /**
     * isFieldAgent overwrites this with the shopper type whenever Util.isNum accepts that type.
     */
    public static String custVersion = "";
    public static String selectedVersion = "";
    /**
     * These stay 0 until assigned, because Java zero-fills static int fields.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean hasInitShopper = false;
    public static boolean invitationCodeEntered = false;
    public static int QNR_TEXT_TYPE = -1;
    public static String selectedMenu = "";
    /**
     * Created as an empty list, so items can be added without a null check. By contrast, gBanners
     * and siteCampaigns stay null until they are assigned.
     */
    public static ArrayList<String> favouriteSites = new ArrayList<>();

    /**
     * Starts as CAMP_CUST_SAT. It is a plain static, so any assignment holds for the rest of the
     * process.
     */
    public static String CAMP_TYPE = CAMP_CUST_SAT;
    public static boolean INIT_DEVICE_ERROR = false;

    public final static String SUSPENDED_STR = "suspended";

    /**
     * SELECTED_SCENARIO is zero-filled, so until it is assigned it equals
     * MCDCANADA_DINEIN_SCENARIO (0). The combined scenario is 3, not 2.
     */
    public static final int MCDCANADA_DINEIN_SCENARIO = 0;
    public static final int MCDCANADA_DRIVET_SCENARIO = 1;
    public static final int MCDCANADA_COMBINED_SCENARIO = 3;
    public static int SELECTED_SCENARIO;

    public static final int MAX_SURVEYS_PER_DAY = 5;
    public static int surveyCount = 0;

    public static String logData = "";
    public static boolean activateLog = false;

    // Reward constants
    public static final String REWARD_LIST_STR = "rewards";
    public static long rewardCampId = 0L;

    // Global variables
    public static List<Object> gRewards;
    /**
     * One shared instance, created when the class loads, so isEmpty can be called on it without a
     * null check unless the field is reassigned.
     */
    public static PendingSurvey pendingSurvey = new PendingSurvey();


    /**
     * Holds the questionnaire data and current question GUI of a survey in progress. The fields
     * are package-private, so code in rux.misc can read them without the getters.
     */
    public static class PendingSurvey {
        QnrDataDetails qnrData;
        QtnGui currQtnGui;

        /**
         * Clears both fields, so isEmpty returns true afterwards.
         */
        public void reset() {
            qnrData = null;
            currQtnGui = null;
        }

        /**
         * Checks only qnrData, so an instance with currQtnGui set but no qnrData still counts as
         * empty.
         */
        public boolean isEmpty() {
            return qnrData == null;
        }

        public QnrDataDetails getQnrData() {
            return qnrData;
        }

        /**
         * Stores the reference as given. Passing null makes isEmpty true again but leaves
         * currQtnGui as it was.
         */
        public void setQnrData(QnrDataDetails qnrData) {
            this.qnrData = qnrData;
        }

        public QtnGui getCurrQtnGui() {
            return currQtnGui;
        }

        public void setCurrQtnGui(QtnGui currQtnGui) {
            this.currQtnGui = currQtnGui;
        }

    }

    public static final String FA_MY_PROFILE = "MyProfile";
    public static final String FA_SHOPPER_LOGIN = "ShopperLogin";
    public static final String FA_CAMPAIGNS = "Campaigns";
    public static final String FA_NEARBY_SITES = "NearbySites";
    public static final String FA_SEARCH = "Search";
    public static final String FA_QUESTIONNAIRE = "Questionnaire";
    public static final String FA_ENQUIRY = "Enquiry";
    public static final String FA_REWARDS_DETAILS = "RewardsDetails";
    public static final String FA_REWARDS_CONFIRMATION = "RewardsConfirmation";
    public static final String FA_TNC = "TermsAndConditions";
    public static final String FA_REWARDS = "Rewards";
    public static final String FA_NEW_SURVEY = "NewSurvey";
    public static final String FA_REDEEM_REWARD = "RedeemReward";
    public static final String FA_GENERATE_REWARD = "GenerateReward";
    public static final String FA_SUBMIT_SURVEY = "SubmitSurvey";

    public static final String FA_CAT_CB_SURVEY_STARTED_FOR_SITE = "CBSurveyStartedForSite";
    public static final String FA_CAT_NCB_SURVEY_STARTED_FOR_SITE = "NCBSurveyStartedForSite";
    public static final String FA_CAT_CB_SURVEY_STARTED_FOR_CAMP = "CBSurveyStartedForCamp";
    public static final String FA_CAT_NCB_SURVEY_STARTED_FOR_CAMP = "NCBSurveyStartedForCamp";
    public static final String FA_CAT_CB_SURVEY_STARTED_ERROR = "CBSurveyStartedError";
    public static final String FA_CAT_NCB_SURVEY_STARTED_ERROR = "NCBSurveyStartedError";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_FOR_SITE = "CBSurveySubmittedForSite";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_FOR_SITE = "NCBSurveySubmittedForSite";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_FOR_CAMP = "CBSurveySubmittedForCamp";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_FOR_CAMP = "NCBSurveySubmittedForCamp";
    public static final String FA_CAT_CB_SURVEY_SUBMITTED_ERROR = "CBSurveySubmittedError";
    public static final String FA_CAT_NCB_SURVEY_SUBMITTED_ERROR = "NCBSurveySubmittedError";
    public static final String FA_CAT_CB_REWARD_GENERATED = "CBRewardGenerated";
    public static final String FA_CAT_NCB_REWARD_GENERATED = "NCBRewardGenerated";
    public static final String FA_CAT_CB_REWARD_GENERATED_ERROR = "CBRewardGeneratedError";
    public static final String FA_CAT_CB_REWARD_REDEEMED = "CBRewardRedeemed";
    public static final String FA_CAT_NCB_REWARD_REDEEMED = "NCBRewardRedeemed";
    public static final String FA_CAT_NCB_REWARD_REDEEMED_ERROR = "NCBRewardRedeemedError";
    public static final String FA_CAT_QUESTION_ANSWERED = "QuestionAnswered";
    public static final String FA_CAT_REWARDS_PRESSED = "RewardsButtonPressed";
    public static final String FA_CAT_SURVEYS_PRESSED = "SurveysButtonPressed";

    /**
     * Parameter keys for the Bundles built by the sendFA helpers. They are private, so only this
     * class writes them.
     */
    private static final String FA_CATEGORY = "category";
    private static final String FA_ACTION = "action";
    private static final String FA_LABEL = "label";
    private static final String FA_Question = "question";
    private static final String FA_SCREEN_NAME = "screen_name";

    // Data constants
    public static final String SITE_CAMPS_STR = "siteCamps";
    public static final String KODO_SYNC_URL = "kodoSyncUrl";

    /**
     * A boxed Integer holding -1. Because -1 is within the range Integer.valueOf must cache, every
     * autoboxed -1 refers to this same object.
     */
    public static final Integer DEFAULT_INT_VALUE = -1;

    // Client constants
    public static final String AW = "54";
    /**
     * Client ids are numeric strings compared as text. In this class only MCD_HK is checked, by
     * useSalesforceTracking against ACTIVE_CLIENT.
     */
    public static final String MCD_HK = "62";
    public static final String KFC = "26";
    public static final String LEVIS = "32";
    public static final String LEVIS_KR = "38";
    public static final String LMG = "67";
    public static final String MCD_JP = "36";
    public static final String MCD_KOREA = "52";
    public static final String MCD_NZ = "21";
    public static final String MCD_NL = "69";
    public static final String MCD_IT = "71";
    public static final String MCD_MY = "73";
    public static final String MCD_SG = "72";
    public static final String MCD_MO = "79";
    public static final String COLD_STORAGE_SG = "24";
    public static final String KENNY_ROGERS = "78";
    public static final String SPECSAVERS = "25";
    public static final String PIZZA_HUT = "27";

    // Others constants
    public static final String UNIQUE_CODE_STR = "uniqueCode";
    public static final String EXTRA_MESSAGE = "message";
    public static final String GENERIC = "";
    public static final String TWENTY = "twenty";
    public static final String SEARCHTXT_STR = "searchtext";
    public static final String GEO3_STR = "geo3";
    public static final String GEO5_STR = "geo5";

    /**
     * Process-wide session state: campId starts at 0, and the object and list fields are null
     * until assigned.
     */
    public static long campId = 0L;
    public static Object siteObject;
    public static Object deviceUser;
    public static AssignmentSummary assignmentSummary;
    public static Object campaignSummary;
    public static List<Object> siteCampaigns;
    public static List<Object> offSiteCampaigns;
    public static Object currReward;
    public static Object submissionReward;
    /**
     * isFieldAgent and isPromo both read this field, and both return false while it is null.
     */
    public static Shopper shopper;
    public static List<Banner> gBanners;
    /**
     * Created empty at class load, unlike gBanners just above.
     */
    public static List<RewardsFragment.RewardHolder> gRewardHolderList = new ArrayList<>();

    /**
     * Starts as an empty map, so get on a missing key returns null instead of throwing.
     */
    public static HashMap<String, String> gRedeemMessage = new HashMap<>();

    public static boolean bannerClosed = false;

    public static String surveyUsername;

    /**
     * The promotions list lives in a static field, so there is one list per process no matter how
     * many PromotionHolder objects exist. setPromotions stores the given reference, and
     * getPromotions returns null until setPromotions has been called.
     */
    public static class PromotionHolder {
        static List<Object> promotions;

        public static void setPromotions(List<Object> promotionsIn) {
            promotions = promotionsIn;
        }

        public static List<Object> getPromotions() {
            return promotions;
        }
    }

    // Firebase Analytics
    public static FirebaseAnalytics analytics = null;

    /**
     * Fills the shared analytics field from FirebaseAnalytics.getInstance. If that throws, the
     * error is logged and analytics keeps its previous value, which is null on a first attempt.
     */
    public static void startFirebaseAnalytics(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Error starting Firebase Analytics: " + e.getMessage());
        }
    }

    public static void sendFAScreenOnly(Activity activity, String screenName) {
        try {
            // Lazy start: the first helper to run creates the instance from the Activity it was
            // given. If creation fails, analytics stays null, the next line throws inside the try,
            // the catch logs it, and the report is dropped.
            if (analytics == null)
                startFirebaseAnalytics(activity);
            // Only sets the current screen; unlike sendFAScreenAsEvent, no event is logged.
            analytics.setCurrentScreen(activity, screenName, null);
        } catch (Exception e) {
            Log.e(TAG, "Error sending Firebase Analytics report: " + e.getMessage());
        }
    }

    public static void sendFAScreenAsEvent(Activity activity, String screenName, String category, String action, String label) {
        try {
            if (analytics == null)
                startFirebaseAnalytics(activity);
            // All four values go into one Bundle. Any of them may be null, because putString
            // accepts null values.
            Bundle params = new Bundle();

            params.putString(FA_SCREEN_NAME, screenName);
            params.putString(FA_CATEGORY, category);
            params.putString(FA_ACTION, action);
            params.putString(FA_LABEL, label);

            analytics.setCurrentScreen(activity, screenName, null);
            // The event is named after the screen itself, so screenName serves both as the current
            // screen and as the event name.
            analytics.logEvent(screenName, params);
        } catch (Exception e) {
            // This message leaves out e.getMessage(), and sendFACategoryAsEvent logs the same
            // text, so the log alone cannot tell the two apart.
            Log.e(TAG, "Error sending Firebase Analytics report with category");
        }
    }

    /**
     * Builds the same four parameters as sendFAScreenAsEvent, but names the event after category
     * and leaves the current screen unchanged.
     */
    public static void sendFACategoryAsEvent(Activity activity, String screenName, String category, String action, String label) {
        try {
            if (analytics == null)
                startFirebaseAnalytics(activity);
            Bundle params = new Bundle();

            params.putString(FA_SCREEN_NAME, screenName);
            params.putString(FA_CATEGORY, category);
            params.putString(FA_ACTION, action);
            params.putString(FA_LABEL, label);

            analytics.logEvent(category, params);
        } catch (Exception e) {
            Log.e(TAG, "Error sending Firebase Analytics report with category");
        }
    }

    /**
     * Sets the current screen, then logs an event named screenName whose only parameter is the
     * question text under the key "question".
     */
    public static void sendQnrAsFAEvent(Activity activity, String screenName, String question) {
        try {
            if (analytics == null)
                startFirebaseAnalytics(activity);
            Bundle params = new Bundle();

            params.putString(FA_Question, question);

            analytics.setCurrentScreen(activity, screenName, null);
            analytics.logEvent(screenName, params);
        } catch (Exception e) {
            Log.e(TAG, "Error sending Firebase Analytics report on Qnr");
        }
    }

    /**
     * Sends errorStr under the label key in an event named screenName. Unlike sendQnrAsFAEvent, it
     * does not set the current screen.
     */
    public static void sendLocationErrorAsFAEvent(Activity activity, String screenName, String errorStr) {
        try {
            if (analytics == null)
                startFirebaseAnalytics(activity);
            Bundle params = new Bundle();

            params.putString(FA_LABEL, errorStr);

            analytics.logEvent(screenName, params);
        } catch (Exception e) {
            // This log text is the same as in sendQnrAsFAEvent, so a log line with it may come
            // from either method.
            Log.e(TAG, "Error sending Firebase Analytics report on Qnr");
        }
    }


}
