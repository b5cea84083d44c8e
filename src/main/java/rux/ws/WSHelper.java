/*
 * Wraps a remote web service and a local questionnaire engine behind static methods. Each server
 * request is built with RequestComposer, run through a WSAsyncTask, and read back as a
 * ParsedResponse tuple. The session token from authenticate is kept in wsClient and passed to
 * every methodCall, downloadFile and uploadFile task; a call that fails with an "unauthenticated"
 * message re-authenticates once and is retried. Many methods first check Util.isCBReady and hand
 * off to CBQuery or a document class, reaching the server only otherwise. Survey navigation shares
 * static state: createNewSurvey fills surveyQuestions, qtns and qtnIndex, okQtnAnswer extends
 * answersList and finalQuestion, and _gotoQtn with appRules moves currentIndex and previousIndex
 * by testing each question's app rule against the answers so far.
 */
package rux.ws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import bramevo.BooleanExpression;
import bramevo.MalformedBooleanException;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.app.utils.Logger;
import rux.bom.AssignmentSummary;
import rux.bom.AssignmentValidationError;
import rux.bom.Attachment;
import rux.bom.Banner;
import rux.bom.CampaignObject;
import rux.bom.CampaignSummary;
import rux.bom.Common;
import rux.bom.DeviceUser;
import rux.bom.DeviceUserData;
import rux.bom.DeviceUserObject;
import rux.bom.FAQ;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.Promotion;
import rux.bom.QnrDataDetails;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.RedeemMessage;
import rux.bom.Reward;
import rux.bom.RewardObject;
import rux.bom.RuleResponse;
import rux.bom.Shopper;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.SurveyRule;
import rux.bom.TNC;
import rux.bom.UserFactory;
import rux.bom.UserGuide;
import rux.bom.ValidationStage;
import rux.bom.document.DeviceUserDocument;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.OneSignalAppSpecific;
import rux.misc.Util;

/**
 * Every member is static, so the token, the image caches and the survey cursor are shared by all
 * callers in the process. A second survey or thread using these methods at the same time sees and
 * changes the same fields.
 */
public class WSHelper {
	
	private static final String TAG = "WSHelper";
	/**
	 * Credentials sent to the authenticate operation by initWsClient; the token it returns is
	 * stored in wsClient.
	 */
	private static final String USERNAME = "soap";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Null until initWsClient succeeds. It is passed as the "client" argument of every methodCall,
	 * downloadFile and uploadFile task, and is replaced when a call has to re-authenticate.
	 */
	private static String wsClient; //String returned from authenticate().  
	/**
	 * Set to false at the start of each checkConnection and set by the probe threads started in
	 * doInternetCheck. waitforInternetCheck polls it while those threads run.
	 */
	private static boolean connected = false;
	
	/**
	 * Sent as the user argument in the reward, site search, user data and log requests. It stays 0
	 * until other code assigns it.
	 */
	public static long userId = 0; //User ID for current sessions.
    
	/**
	 * Organisation logos keyed by the organisation id followed by "logo", for example 12 gives
	 * "12logo". Entries live until reset clears the map.
	 */
	private static Map<String, Bitmap> orgLogos = new TreeMap<String, Bitmap>();
	/**
	 * Title images keyed by the organisation id parsed from the string that getTitleImage
	 * receives.
	 */
	private static Map<Integer, Bitmap> titleImages = new TreeMap<Integer, Bitmap>();
	/**
	 * Promotion images keyed by the attachment id written as a decimal string.
	 */
	private static Map<String, Bitmap> promotionImages = new TreeMap<String, Bitmap>();
	
	//question name -> index in the question list
	public static HashMap<String, Integer> qtnIndex = new HashMap<String, Integer>();
	
	/**
	 * Index into qtns of the question shown now; -1 means no question yet. appRules adds one
	 * before reading a question, so the first forward move lands on index 0.
	 */
	public static long currentIndex = -1;
	public static long previousIndex = -1;
	/**
	 * Copied from currentIndex at the start of every _gotoQtn. appRules restores the cursor from
	 * it when a move runs past the last question.
	 */
	public static long originalIndex = currentIndex;
	
	/**
	 * Question tuple most recently answered through okQtnAnswer. _gotoQtn and appRules return it
	 * at 100 percent when no later question passes its rule.
	 */
	private static Tuple finalQuestion = null;
	
	
	//language id the user wants the server to use.
	public static int lcid = 0;
	/**
	 * Whole survey tuple returned by newSurveyOffline. It holds the "qtns" list and receives
	 * "prevQtnIdx" and "currQtnIdx" from _gotoQtn; okQtnAnswer reads those back, and submitSurvey
	 * sends the tuple as its object payload.
	 */
	public static Tuple    surveyQuestions = null;
	public static Tuple    qtns = null; //question list (tuple data) of the current survey.
	
	/**
	 * appRuleInterpreter compares rule terms against each entry's name, type and answer.
	 * resetSurveyVariables sets the list to null, so createNewSurvey has to run before okQtnAnswer
	 * adds to it again.
	 */
	public static ArrayList<QnrDataPos> answersList = new ArrayList<QnrDataPos> (); //answers given so far, used when evaluating app rules.
	
	/**
	 * Clears only the three image caches, so each image is fetched again on its next request.
	 * Survey state is cleared by resetSurveyVariables instead.
	 */
	public static void reset(){
		orgLogos.clear();
		titleImages.clear();
		promotionImages.clear();
	}
	
	/**
	 * Synchronized so that concurrent re-authentications from execMethodCallAuthenticated do not
	 * overlap their writes to wsClient. The method blocks until the authenticate task finishes. On
	 * a WSException the error is logged and wsClient keeps its previous value. The activity may be
	 * null, as it is on the retry path.
	 */
	public synchronized static void initWsClient(Activity activity) {    
    	WSAsyncTask task = new WSAsyncTask(activity, "authenticate", "username", USERNAME, "password", PASSWORD);
		task.execute();
		try {
			wsClient = task.waitForValidatedResult();
			Log.d("finish geting wsclient", wsClient);
		} catch (WSException e) {
			Log.e(TAG, "initWsClient", e);
		}
    	
	}
	
	/**
	 * && binds before ||, so this returns true when both mobile and wifi report down, or when the
	 * HTTP probe fails. When both radios are down, short-circuit evaluation skips the probe.
	 * Otherwise checkConnection runs and can block for up to about two seconds.
	 */
	public static boolean isNotConnected(Context context){
		return !isMobileConnected(context) && !(isWifiConnected(context)) || !checkConnection(context);
	}
	
	public static boolean isNotConnected(Activity activity, boolean useCB){
		// A full connectivity check runs when useCB is false or the local store is not ready. When
		// useCB is true and the local store is ready, the result is false (treated as connected)
		// and no probe is made.
		return !useCB || !Util.isCBReady(activity) ? isNotConnected(activity) : false;
	}
	
	/**
	 * Defaults to true, and any exception while asking the ConnectivityManager leaves it true. For
	 * example, if no wifi NetworkInfo exists, isConnected is called on null and the exception is
	 * swallowed.
	 */
	public static boolean isWifiConnected(Context inContext) { 
		boolean nwState = true;
		try {
		    nwState = ((ConnectivityManager) inContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} catch( Exception ex ) { 
		}	
		return nwState; 
	} 
	
	/**
	 * Synchronized so that only one probe sequence writes the shared connected flag at a time. The
	 * answer is whatever connected holds after one probe, or two probes when a fallback is needed.
	 */
	private synchronized static boolean checkConnection(Context context){
		connected = false;
		String urlString = "http://clients3.google.com/generate_204";
		int expectedStatusCode = HttpURLConnection.HTTP_NO_CONTENT;
		// The package name selects a second probe target, which answers 200 instead of the 204
		// expected from the default target.
		boolean isChina = Global.isKODOChina(context.getPackageName());
		if(isChina) { //china users
			urlString = "http://www.baidu.com";
			expectedStatusCode = HttpURLConnection.HTTP_OK;
		}
		
		// The probe runs on its own thread and is then polled for up to one second. A probe that
		// finishes after the wait can still set connected later, but that does not change the
		// value returned here.
		doInternetCheck(urlString, expectedStatusCode, context);
        waitforInternetCheck();
        // The fallback probe runs only on the default path and only when the first probe did not
        // report success. It expects a 200 response.
        if(!connected && !isChina) {
            // fall back to apple.com when the google check fails
            doInternetCheck("http://www.apple.com/library/test/success.html", HttpURLConnection.HTTP_OK, context);
            waitforInternetCheck();
        }
        
        return connected;

	}
	
	/**
	 * Sleeps in 100 ms steps until connected is true or 1000 ms have been counted, so a failed
	 * probe always costs the full second. A sleep that throws is not added to totalTimeWait, so
	 * the loop tries that step again.
	 */
	private static void waitforInternetCheck() {
        int interval = 100;
        int totalTimeWait = 0;
        int maxTimeWait = 1000; //milliseconds
        while(!connected && totalTimeWait < maxTimeWait) {
            try {
                Thread.sleep(interval);
                totalTimeWait += interval;
            }
            catch (Exception e) {
            }
        }
    }
	
	/**
     * Runs the connectivity test on its own thread and sets connected
     * when the expected status code comes back.
     */
    private static void doInternetCheck(final String strUrl, final int statusCode, final Context context) {
        // connected becomes true only when the response code equals the expected one, so a
        // different code leaves it false. On an exception, a message containing "failed to
        // connect" forces false; any other message falls back to whether a mobile or wifi network
        // reports connected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlc = null;
                try {
                    URL url = new URL(strUrl);
                    urlc = (HttpURLConnection)url.openConnection();
                    urlc.connect();

                    if(urlc.getResponseCode() == statusCode) {
                        connected = true;
                    }
                    urlc.disconnect();
                }
                catch (MalformedURLException e) {
                	if(e.getMessage().contains("failed to connect")) {
                		connected = false;
                	}
                	else {
                		connected = isMobileConnected(context) || isWifiConnected(context);
                	}
                }
                catch (IOException e) {
                	if(e.getMessage().contains("failed to connect")) {
                		connected = false;
                	}
                	else {
                		connected = isMobileConnected(context) || isWifiConnected(context);
                	}
                }
            }
        }).start();
    }
	
	/**
	 * Returns true when a mobile NetworkInfo exists and is connected, and false when it is missing
	 * or disconnected. If the lookup throws, the result keeps its starting value of true.
	 */
	private static boolean isMobileConnected(Context inContext) { 
		boolean nwState = true;
		try {
	        ConnectivityManager connMgr = (ConnectivityManager)inContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (mobile != null && mobile.isConnected()){ 
	        	return nwState;
	        }
	        nwState = false;
	        
		} catch( Exception ex ) { 
		}	
		return nwState; 
	} 
	
	/**
	 * Returns null without contacting the server when isNotConnected reports no network. Callers
	 * that then call getReturn on the null response throw inside their own try, which is how most
	 * of them reach their no-connection alert.
	 */
	protected static ParsedResponse execMethodCall(String call, Activity activity) {
		ParsedResponse response = null;
		if(isNotConnected(activity)){
		}
		else {
			response = execMethodCall(call);
		}
		return response;
	}
	
	/**
	 * Blocks until the methodCall task returns, then parses the text into a ParsedResponse. If the
	 * exception message contains "unauthenticated", the call is retried once through
	 * execMethodCallAuthenticated; any other failure returns null. logActivity runs before and
	 * after the call, so an enabled log records each call twice.
	 */
	protected static ParsedResponse execMethodCall(String call) {
		ParsedResponse response = null;
		try {
			logActivity(call);
			Logger.d("execMethodCall : " + call);
			WSAsyncTask task =
				new WSAsyncTask("methodCall", "client", wsClient, "call", call);
			task.execute();
			String text = task.waitForValidatedResult();
			response = new ParsedResponse(text);
			logActivity(call);
		}
		catch (Exception ex) {
			Logger.w(TAG, "execMethodCall", ex);
			response =
				ex.getMessage().contains("unauthenticated") ?
					execMethodCallAuthenticated(call) : null;
		}
		return response;
	}
	
	//Retries the call after authenticating again to get a new client token
	protected static ParsedResponse execMethodCallAuthenticated(String call) {
		
		ParsedResponse response = null;
		try {
			initWsClient(null);
			Logger.d("execMethodCallAuthenticated : " + call);
			WSAsyncTask task =
				new WSAsyncTask("methodCall", "client", wsClient, "call", call);
			task.execute();
			String text = task.waitForValidatedResult();
			response = new ParsedResponse(text);
		}
		catch (Exception ex) {
			Logger.w(TAG, "execMethodCallAuthenticated", ex);
		}
		
		return response;
	}
	
	/**
	 * Version information is stored in Global first because the findByDeviceId request reads
	 * Global.ruxVersionCode. With the local store ready and a stored device user id, CBQuery is
	 * tried first. The method returns early only if that set Global.deviceUser; otherwise it falls
	 * through to the server.
	 */
	public static void initDeviceUser(Activity activity) {
	    try {
			PackageInfo pinfo;
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			int ruxVersionCode = pinfo.versionCode;
			String ruxVersionName = pinfo.versionName;
			Global.ruxVersionCode = ruxVersionCode;
			Global.ruxVersionName = ruxVersionName;
		} catch (Exception e) {
	      Log.e("Exception", "Exception" + e);
	    }
	    if(Util.isCBReady(activity) && Common.getDeviceUserId() != 0) {
	    	CBQuery.initDeviceUser(activity);
			if(Global.deviceUser != null) {
				return;
			}
	    }
		
	
		long start = (new Date()).getTime();
		boolean rebuild = false;
		try{
			// Arguments are matched by position by the server method. The platform string is sent
			// exactly as written here, and an empty string fills the fifth slot.
			String call =
				new RequestComposer("rux.bom.DeviceUser", null)
					.method("findByDeviceId")
					.arg("string", Util.getAndroidID(activity.getApplicationContext()))
					.arg("string", "andoid")
					.arg("int", Global.ruxVersionCode)
					.arg("string", Util.getDeviceId(activity))
					.arg("string", "")
					.arg("string", Global.ACTIVE_CLIENT)
					.serialize();
			Log.d("call", call);
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			// Cleared as soon as any response is parsed, even one that is not a class object. It
			// is set again only when the request or parsing throws.
			Global.INIT_DEVICE_ERROR = false;
			if(tuple != null && tuple.isClassObj()) {
				Global.deviceUser = new DeviceUser(tuple);
				Common.setDeviceUserId(DeviceUserObject.getId(Global.deviceUser));
				UserFactory.setInitLcid(activity);
				// The database is rebuilt only when a user object came back and that user is not
				// suspended. This runs after the finally block, so the timing log does not include
				// the rebuild.
				rebuild = !DeviceUserObject.getSuspended(Global.deviceUser);
			}
		}
		catch(Exception e){
			Global.INIT_DEVICE_ERROR = true;
		}
		finally{
			Logger.write("WSHelper.initDeviceUser(): " + ((new Date()).getTime() - start) + "ms");
		}
		if(rebuild) {
			((Application) activity.getApplication()).rebuildDatabase();
		}
	}
	
	public static void checkDeviceVersion(Activity activity) {
		// With the local store ready, the check is done by CBQuery and the server is not
		// contacted.
		if(Util.isCBReady(activity)) {
			CBQuery.checkDeviceVersion(activity);
			return;
		}
	    int ruxVersionCode = 0;
		long start = (new Date()).getTime();
		try{
			PackageInfo pinfo;
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			ruxVersionCode = pinfo.versionCode;
			
			String call =
					new RequestComposer("rux.bom.DeviceUser", null)
						.method("checkDeviceVersion")
						.arg("string", "andoid")
						.arg("int", ruxVersionCode)
						.arg("string", Global.ACTIVE_CLIENT)
						.serialize();

			Log.d("call", call);
			
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null) {
				// The server integer is stored as the upgrade flag. The flag keeps its old value
				// when the response is null or the call fails.
				Global.NEED_UPGRADE = tuple.getIntVal();
			}
		}
		catch(Exception e){
			Log.e("Exception", "Exception" + e);
		}
		finally{
			Logger.write("WSHelper.checkDeviceVersion(): " + ((new Date()).getTime() - start) + "ms");
		}
	}

	//Update DeviceUser object on the server
	public static void persistDeviceUser(Activity activity)
	{
		// A locally stored device user saves its own document. Any other user is cast to
		// DeviceUser and sent whole as a tuple.
		if(Common.getDeviceUser(activity) instanceof DeviceUserDocument) {
			((DeviceUserDocument)Common.getDeviceUser(activity)).saveUserDocument();
			return;
		}
		long start = (new Date()).getTime();
		try {
			String call =
				new RequestComposer("rux.bom.DeviceUser", null)
					.method("persist")
					.object(((DeviceUser)Common.getDeviceUser(activity)).getTuple())
					.serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			// The return value is read only so that a null response throws here. That lands in the
			// catch and shows alert #3, which also covers the offline case where execMethodCall
			// returns null.
			handy.getReturn();
		}
		catch (Exception e) {
			Util.alertNoConnection(activity, "#3");
		}
		finally{
			Logger.write("WSHelper.persistDeviceUser(): " + ((new Date()).getTime() - start) + "ms");
		}
	}
	
	public static List<Object> getPromotions(boolean notConnected){
		// Passes -1, which the three-argument overload turns into a null limit argument.
		return getPromotions(notConnected, null, -1);
	}
	
	/**
	 * Returns an empty list without a request when isNotConnected is true. Otherwise the list
	 * holds one Promotion per array element; a non-array or failed response yields an empty list.
	 */
	public static List<Object> getPromotions(boolean isNotConnected, String notIn, int limit){
		List<Object> list = new ArrayList<Object>();
		if(isNotConnected) {
			return list;
		}
		long start = (new Date()).getTime();
		try{
			String call =
					new RequestComposer("rux.bom.Promotion", null)
						.method("getPromotions")
						.arg("int", Global.ACTIVE_CLIENT)
						.arg("string", notIn)
						.arg("int", limit == -1 ? null : limit)
						.serialize();
			
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new Promotion(elem));
				}
			}
		}
		catch(Exception e){
			Logger.e(TAG, "getPromotions", e);
		}
		finally{
			Logger.write("WSHelper.getPromotions(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/**
	 * Returns the banners for the given campaign ids in the current locale. An empty list comes
	 * back on any failure, including a locale id that Integer.parseInt cannot read.
	 */
	public static List<Banner> getBanners(ArrayList<Long> campIdList) {
		long start = (new Date()).getTime();
		List<Banner> bannerList = new ArrayList<Banner>();
		
		//Reformatting the sitesCampaignIds to fit the function getCurrentBannerWithLcidAndCamp
		ArrayList<Tuple> sitesCampaignIdTupleArray = new ArrayList<Tuple>();
	    // The vector argument carries tuples, so each id is wrapped as an "id" int tuple; for
	    // example [5, 7] becomes two tuples.
	    for( long i : campIdList) {
	    	Tuple sitesCampIdTuple = new Tuple ("id", "int", i);
	    	sitesCampaignIdTupleArray.add(sitesCampIdTuple);
	    }

		try{
			String call =
					new RequestComposer("rux.bom.Banner", null)
						.method("getCurrentBannerWithLcidAndCamp")
						.arg("int", Integer.parseInt(Common.getLocaleLcid()))
						.arg("vector", sitesCampaignIdTupleArray)
						.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					bannerList.add(new Banner(elem));
				}
			}
		}
		catch(Exception e){
			Logger.e(TAG, "getCurrentBannerWithLcidAndCamp", e);
		}
		finally{
			Logger.write("WSHelper.getCurrentBannerWithLcidAndCamp(): " + ((new Date()).getTime() - start) + "ms");
		}
		return bannerList;
	}
	
	/**
	 * Starts with the non-expired local rewards when the local store is ready, then appends the
	 * server rewards unless offline. Both sources go into the same list without removing
	 * duplicates. The readiness flag is sent to the server as the last argument.
	 */
	public static List<Object> getRewards(Activity activity, boolean isNotConnected) {
		List<Object> list = new ArrayList<Object>();
		if(Util.isCBReady(activity)) {
			List<RewardDocument> rewardList = CBQuery.getRewards(activity);
			for(RewardDocument reward : rewardList) {
				if(!reward.isExpired()) {
					list.add(reward);
				}
			}
		}
		// When offline the list holds only the local rewards, or nothing if the local store is not
		// ready.
		if(isNotConnected) {
			return list;
		}
		long start = (new Date()).getTime();
		try{
			String lcid = Common.getLocaleLcid();
			String call =
					new RequestComposer("rux.bom.Reward", null)
						.method("findByUserId")
						.arg("int", userId)
						.arg("int", lcid)
						.arg("int", Global.ACTIVE_CLIENT)
						.arg("boolean", Util.isCBReady(activity))
						.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new Reward(elem));
				}
			}
		}
		catch(Exception e){
			Logger.e(TAG, "getRewards", e);
		}
		finally{
			Logger.write("WSHelper.getRewards(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/*****
	 * returns the survey rules (warnings) for the selected site/camp.
	 ****/
	public static RuleResponse checkSurveyRules(final Activity activity, long siteId, Object camp) {
		// Runs the full connectivity check, which may probe the network, before choosing where the
		// rules come from.
		boolean isNotConnected = isNotConnected(activity);
		return checkSurveyRules(activity, siteId, camp, isNotConnected);
	}
	
	public static RuleResponse checkSurveyRules(final Activity activity, long siteId, Object camp, boolean isNotConnected) {
		// With the local store ready, SurveyRule evaluates the campaign object. Otherwise the
		// campaign id is extracted and the server overload is used.
		return Util.isCBReady(activity) ? SurveyRule.checkSurveyRules(camp, activity, isNotConnected) :
			checkSurveyRules(activity, siteId, CampaignObject.getId(camp), isNotConnected);
	}
	
	/**
	 * Sends the site id as a string and the locale id as an int. On any failure it shows alert #35
	 * and returns null, so callers must handle a null RuleResponse.
	 */
	public static RuleResponse checkSurveyRules(Activity activity, long siteId, long campId, @Nullable boolean isNotConnected) {
		long start = (new Date()).getTime();
		try {
			String call = 
				new RequestComposer("rux.bom.Site", null)
					    .method("checkSurveyRules")
						.arg("string", siteId)
						.arg("string", Util.getDeviceId(activity))
						.arg("int", campId)
						.arg("int", Integer.parseInt(Common.getLocaleLcid()))
						.serialize();
			ParsedResponse handy = execMethodCall(call);
			// Calls countElems on the return value, so a null return throws here and goes to the
			// catch.
			Log.d("handy", String.valueOf(handy.getReturn().countElems()));
			Tuple tuple = handy.getReturn();
			return new RuleResponse(tuple);
		} catch (Exception e) {
			Logger.e(TAG, "checkSurveyRules", e);
			Util.alertNoConnection(activity, "#35");
		}finally {
			Logger.write("WSHelper.getSurveyRules(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	
	/*****
	 * Retrieves organization logos from server.
	 ****/
	public static Bitmap getOrgLogo(Activity activity, long orgId) {
		// The cache is checked first. Local-store results are returned without being cached, so
		// each call on that path queries CBQuery again.
		Bitmap bitmap = orgLogos.get(orgId + "logo");
		if(bitmap == null){
			if(Util.isCBReady(activity)) {
				bitmap = CBQuery.getOrgLogo(activity, orgId);
				return bitmap;
			}
			long start = (new Date()).getTime();
			try {
				// The server first returns the attachment record for the organisation's "logo"
				// tag. Its relative path is then downloaded as Base64 text.
				String call = new RequestComposer("rux.bom.Attachment", null).method("findAndRetrieve").arg("int", orgId).arg("string", "logo").serialize();	        
				ParsedResponse handy = execMethodCall(call, activity);
				Tuple tuple = handy.getReturn();	
				if(tuple != null && tuple.isClassObj()){
					Attachment attach = new Attachment(tuple);
					String relPath = attach.getPath();
					WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", relPath);
					task.execute();
					task.waitForResult();
					byte[] data = Base64.decode(task.waitForValidatedResult());
					// BitmapFactory returns null for bytes it cannot decode. A null stored in the
					// cache looks like a miss, so the next call fetches again.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					orgLogos.put((int)orgId + "logo", bitmap);
				}
			}catch(Exception e){
				Logger.e(TAG, "getOrgLogo", e);
				e.printStackTrace();
				Util.alertNoConnection(activity, "#6");
			} 
			finally{
				Logger.write("WSHelper.getOrgLogo(): " + ((new Date()).getTime() - start) + "ms");
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns the server count, or 0 when the response is null or the call fails. A real count of
	 * zero looks the same as a failure.
	 */
	public static long getNumberOfDocuments(long orgId) {
		try {
			String call = 
				new RequestComposer("rux.bom.DeviceUser", null)
					.method("getNumberOfDocuments")
					.arg("int", orgId)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null) {
				long intVal = tuple.getIntVal();
				Log.d("JORDAN","number of docs " + intVal);
				return intVal;
			}
		} catch (Exception e) {
			Logger.w(TAG, "getNumberOfDocuments", e);
		}
		return 0;
	}
	
	/*****
	 * Retrieves promotion image from server.
	 ****/
	public static Bitmap getPromotionImage(long attachmentId){
		long start = (new Date()).getTime();
		// Uses execMethodCall without an activity, so no connectivity probe runs and a failure is
		// only logged, with no alert.
		Bitmap bitmap = promotionImages.get(String.valueOf(attachmentId));
		if(bitmap == null){
			try {
				String call = new RequestComposer("rux.bom.Attachment", null).method("retrieveById_").arg("int", attachmentId).serialize();	        
				ParsedResponse handy = execMethodCall(call);
				Tuple tuple = handy.getReturn();
				if(tuple != null && tuple.isClassObj()){
					Attachment attach = new Attachment(tuple);
					String relPath = attach.getPath();
					WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", relPath);
					task.execute();
					task.waitForResult();
					byte[] data = Base64.decode(task.waitForValidatedResult());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);	
					promotionImages.put(String.valueOf(attachmentId), bitmap);
				}
			}catch(Exception e){
				Logger.w(TAG, "getPromotionImage", e);
			}
			finally{
				Logger.write("WSHelper.getPromotionImage(): " + ((new Date()).getTime() - start) + "ms");
			}
		}
		return bitmap;
	}
	
	/**
	 * Tries the local store first and falls back to the server when that gives null. Images
	 * fetched here are not cached. When the local store is ready, rewardTypeId must be numeric:
	 * Long.parseLong sits outside the try, so a bad id throws to the caller.
	 */
	public static Bitmap getRewardImage(String rewardTypeId, boolean smallImage, Activity activity) {		
		long start = (new Date()).getTime();
		Bitmap bitmap = null;
		if(Util.isCBReady(activity)) {
			bitmap = CBQuery.getRewardImage(Long.parseLong(rewardTypeId), smallImage, false, activity);
		}
		if(bitmap == null){
			try {
				String lcid = Common.getLocaleLcid();
				String call =
						new RequestComposer("rux.bom.RewardType", null)
							.method("retrieveImage")
							.arg("int", rewardTypeId)
							.arg("boolean", smallImage)
							.arg("int", lcid)
							.serialize();	        
				ParsedResponse handy = execMethodCall(call);
				Tuple tuple = handy.getReturn();
				if(tuple != null && tuple.isClassObj()){
					Attachment attach = new Attachment(tuple);
					String relPath = attach.getPath();
					WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", relPath);
					task.execute();
					task.waitForResult();
					byte[] data = Base64.decode(task.waitForValidatedResult());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);	
				}
			}catch(Exception e){
				Logger.w(TAG, "getRewardImage", e);
			}
			finally{
				Logger.write("WSHelper.getRewardImage(): " + ((new Date()).getTime() - start) + "ms");
			}
		}
		return bitmap;
	}
 
	/*****
	 * Retrieves title image from server.
	 ****/
	public static Bitmap getTitleImage(Activity activity, String orgID){
		// orgID must be a decimal integer, because it is parsed outside the try and a bad value
		// throws to the caller. The same parsed value is used as the cache key when the image is
		// stored.
		Bitmap bitmap = titleImages.get(Integer.parseInt(orgID));
		if(bitmap == null) {
			long start = (new Date()).getTime();
			try {
			    String call = //call method
					new RequestComposer("rux.bom.Organisation", null)
						.method("retrieveTitleImage")
						.arg("string", orgID)
						.serialize();            
				ParsedResponse handy = execMethodCall(call, activity); // call service
				Tuple tuple = handy.getReturn();
				if(tuple != null && tuple.isClassObj()){
					Attachment attach = new Attachment(tuple);
					String relPath = attach.getPath(); //get the relative path of image from the attachment class
								
					WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", relPath);
					task.execute();
					task.waitForResult();
					byte[] data = Base64.decode(task.waitForValidatedResult());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					titleImages.put(Integer.parseInt(orgID), bitmap);
				}
			} catch (Exception e) {
				Logger.e(TAG, "getTitleImage", e);
				e.printStackTrace();
				Util.alertNoConnection(activity, "#7");
			} finally {
				Logger.write("WSHelper.getImageByAttachmentID(): " + ((new Date()).getTime() - start) + "ms");
			}
		}
		return bitmap;
	}
	
	/**
	 * Downloads the server file as Base64, decodes it and writes the bytes to absPath. Returns
	 * true after the write, or false with alert #8 if any step throws.
	 */
	public static boolean downloadFile(Activity activity, String absPath, String svrRelPath){
		long start = (new Date()).getTime();
		try{
			WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", svrRelPath);
			task.execute();
			task.waitForResult();
			byte[] data = Base64.decode(task.waitForValidatedResult());
			Util.writeBinFile(data, absPath);
			return true;
		}
		catch (Exception e){
			Logger.e(TAG, "downloadFile", e);
			Util.alertNoConnection(activity, "#8");
			return false;
		}
		finally{
			Logger.write("WSHelper.downloadFile(): " + ((new Date()).getTime() - start) + "ms");
		}
	}
	
	/*
	 * Uploads a local file using the web service's uploadFile call.
	 */
	public static boolean uploadFile(Activity activity, String absPath, String svrRelPath){
		long start = (new Date()).getTime();
		try {
			WSAsyncTask task = new WSAsyncTask("uploadFile", "client", wsClient, "relPath", svrRelPath);
			task.setUploadData(Util.readBinFile(new File(absPath)));
			task.execute();
			task.waitForResult();
			return true;
		}
		catch (Exception e){
			Logger.e(TAG, "uploadFile", e);
			Util.alertNoConnection(activity, "#9");
			return false;
		} 
		finally{
			Logger.write("WSHelper.uploadFile(): " + ((new Date()).getTime() - start) + "ms");
		}
	}
	
	public static Bitmap generateBarcode(Activity activity, String code){
		long start = (new Date()).getTime();
		try {
			// The server answers with the relative path of a generated image rather than the image
			// itself, so a second task downloads it.
			String call = new RequestComposer("rux.bom.Reward", null).method("generateBarcodeImage").arg("string", code).serialize(); 
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null){
				return null;
			} 
			String relPath = tuple.getStringVal(); 
			WSAsyncTask task = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", relPath);
			task.execute();
			byte[] data = Base64.decode(task.waitForValidatedResult());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch(Exception e){
			Logger.e(TAG, "generateBarcode", e);
			Util.alertNoConnection(activity, "#10");
		}
		finally{
			Logger.write("WSHelper.generateBarcode(): " + ((new Date()).getTime() - start) + "ms");	
		}
		return null;
	}
	
	/**
	 * Returns a Reward only when the response is a class object. Otherwise it returns null, and on
	 * failure it shows alert #11.
	 */
	public static Reward generateReward(Activity activity, long surveyId){
			
			long start = (new Date()).getTime();
			try {
				
				String call =
						new RequestComposer("rux.bom.Reward", null)
							.method("generate")
							.arg("int", userId)
							.arg("int", surveyId)
							.serialize();
				ParsedResponse handy = execMethodCall(call, activity);
				Tuple tuple = handy.getReturn();
				Logger.d("generateReward " + tuple);
				if(tuple==null || !tuple.isClassObj()){
					return null;
				}
				return new Reward(tuple);
			} catch(Exception e){
				Logger.e(TAG, "generateReward", e);
				Util.alertNoConnection(activity, "#11");
			}
			finally{
				Logger.write("WSHelper.generateReward(): " + ((new Date()).getTime() - start) + "ms");
			}
			return null;
	}
	
	/**
	 * The success analytics event is sent whenever any response tuple comes back, before its
	 * boolean value is read. The returned boolean is the server's answer. A null response returns
	 * false, and an exception sends the error event and shows alert #12.
	 */
	public static boolean deleteReward(Activity activity, Object reward){
		long rewardId = RewardObject.getId(reward);
		long start = (new Date()).getTime();
		try {
			String call = new RequestComposer("rux.bom.Reward", null).method("deleteById").arg("int", rewardId).arg("int", userId).arg("string", Util.getDeviceId(activity)).serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null){
				return false;
			}
			Global.sendFAScreenAsEvent(activity, "RedeemReward", "NCBRewardRedeemed", RewardObject.getRewardType(reward), RewardObject.getSiteName(reward));
			// The value is cast to Boolean, so a non-boolean reply throws and takes the error
			// path.
			return (Boolean)tuple.getValue();
		} catch(Exception e){
			Global.sendFAScreenAsEvent(activity, "RedeemReward", "NCBRewardRedeemedError", RewardObject.getRewardType(reward), RewardObject.getSiteName(reward));
			Logger.e(TAG, "deleteReward", e);
			Util.alertNoConnection(activity, "#12");
		}
		finally{
			Logger.write("WSHelper.deleteReward(): " + ((new Date()).getTime() - start) + "ms");	
		}
		return false;
	} 
	
	public static List<SiteSummary> getSiteSummaryByOrgId(Activity activity, String organisationId, String searchQuery){
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long start = (new Date()).getTime();
		try{	
			// In promo mode the organisation filter is dropped by sending null.
			if(Global.isPromo())
				organisationId = null;
			Location location = Util.getLocation(activity);
			// An alert is shown when no location is found (unless WS_ADDR equals the one host
			// string compared against) or when Util.locationUndetected is set. A null location
			// then returns the empty list without a request.
			if( (location == null && !Global.WS_ADDR.equals("app-server.example")) || Util.locationUndetected){
				Util.alertNoLocationService(activity);
			}
			if(location == null)
				return list;

			Date now = Calendar.getInstance().getTime();
			String call = 
				new RequestComposer("rux.bom.Site", null)
					.method("searchSites")
					.arg("int", organisationId)
					.arg("string", searchQuery)
					.arg("real", location.getLatitude())
					.arg("real", location.getLongitude())
					.arg("date", now)
					.arg("int",userId)
					.arg("int", 50)
					.arg("int", Global.isPromo() || Global.isFieldAgent() ? null : 100000)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new SiteSummary(elem));
				}
			}
		}catch(Exception e){
			Logger.e(TAG, "getSiteSummaryByOrgId", e);
			Util.alertNoConnection(activity, "#*1");
		}
		finally{
			Logger.write("WSHelper.getSummariesByOrgId(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/**
	 * Builds the same searchSites request as the activity overload from a caller-supplied
	 * location. A null location throws inside the try and gives an empty list with no alert.
	 */
	public static List<SiteSummary> getSiteSummaryByOrgId(Location location, String organisationId, String searchQuery){
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long start = (new Date()).getTime();
		try{	
			if(Global.isPromo())
				organisationId = null;
			
			Date now = Calendar.getInstance().getTime();
			String call = 
				new RequestComposer("rux.bom.Site", null)
					.method("searchSites")
					.arg("int", organisationId)
					.arg("string", searchQuery)
					.arg("real", location.getLatitude())
					.arg("real", location.getLongitude())
					.arg("date", now)
					.arg("int",userId)
					.arg("int", 50)
					.arg("int", Global.isPromo() || Global.isFieldAgent() ? null : 100000)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				for(int i = 0; i < tuple.countElems(); i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new SiteSummary(elem));
				}
			}
		}catch(Exception e){
			Logger.e(TAG, "getSiteSummaryByOrgId", e);
			e.printStackTrace();
		}
		finally{
			Logger.write("WSHelper.getSiteSummaryByOrgId():" + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/*
	 * Gets the site summaries for a list of site ids
	 */
	public static List<SiteSummary> getSiteSummaryByIdArray(Activity activity, ArrayList<String> siteIDs){
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long start = (new Date()).getTime();
		
		//Reformatting the sitesIDs to fit the function findSitesByIdsInclSiteTemplate
		ArrayList<Tuple> siteIDsTupleArray = new ArrayList<Tuple>();
	    for( String s : siteIDs) {
	    	Tuple siteTuple = new Tuple ("id", "string", s);
	    	siteIDsTupleArray.add(siteTuple);
	    }
		
		try{	
			String call = 
				new RequestComposer("rux.bom.Site", null)
					.method("findSitesByIdsInclSiteTemplate")
					.arg("vector", siteIDsTupleArray)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new SiteSummary(elem));
				}
			}
		}catch(Exception e){
			Logger.e(TAG, "getSiteSummaryByIdArray", e);
			Util.alertNoConnection(activity, "#*1");
		}
		finally{
			Logger.write("WSHelper.getSummariesByOrgId(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
/**
 * Returns a SiteSummary, or null when the response or its value is null. This is the only lookup
 * here that checks the ParsedResponse itself for null before reading it.
 */
public static Object getSiteSummaryByIdNorgId(Activity activity, String clientRef, String organisationID){
	
	long start = (new Date()).getTime();
	try{	
		String call = 
				new RequestComposer("rux.bom.Site", null)
					.method("getSiteByOrgId")
					.arg("int", organisationID)
					.arg("int", clientRef)
					.serialize();
			
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy != null ? handy.getReturn() : null;
			if(tuple == null || tuple.getValue() == null) {
				return null;
			}
			return new SiteSummary(tuple);
		}catch(Exception e){
			Logger.e(TAG, "getSiteSummaryByIdNorgId", e);
			Util.alertNoConnection(activity, "#*1");
		}
		finally{
			Logger.write("WSHelper.getSiteSummaryByIdNorgId(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	 
	public static List<SiteSummary> getNearbySites(Activity activity, Location loc, String organisationId){
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long start = (new Date()).getTime();
		try{	
         	// The device location is preferred and the loc argument is used only when it is null.
         	// If both are null and WS_ADDR is not the compared host string, the localized
         	// failLocation message is thrown. Either way, no request is made and the result is an
         	// empty list.
         	Location location = Util.getLocation(activity);
			if(location == null){
				location = loc;
			}	
         	if(location == null && !Global.WS_ADDR.equals("app-server.example")) {
         		throw new Exception(MLHelper.get("failLocation"));
         	}
         	Date now = Calendar.getInstance().getTime();
		    String call = 
				new RequestComposer("rux.bom.Site", null)
		    		.method("searchSites")
					.arg("int", organisationId)
					.arg("string", "")
					.arg("real", location.getLatitude())
					.arg("real", location.getLongitude())
					.arg("date", now)
					.arg("int", userId)
					.arg("int", 10)
					.arg("int", 50000)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new SiteSummary(elem));
				}
			}
		}catch(Exception e){
			Logger.e(TAG, "getNearbySites", e);
			e.printStackTrace();
		}
		finally{
			Logger.write("WSHelper.getNearbySites(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/**
	 * Same request as the activity overload, with the search text from the caller. A null location
	 * ends in the catch with an empty list.
	 */
	public static List<SiteSummary> getNearbySites(Location location, String organisationId, String searchQuery){
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long start = (new Date()).getTime();
		try{	
			if(location == null && !Global.WS_ADDR.equals("app-server.example")) {
				throw new Exception(MLHelper.get("failLocation"));
			}
			Date now = Calendar.getInstance().getTime();
			String call =
				new RequestComposer("rux.bom.Site", null)
					.method("searchSites")
					.arg("int", organisationId)
					.arg("string", searchQuery)
					.arg("real", location.getLatitude())
					.arg("real", location.getLongitude())
					.arg("date", now)
					.arg("int", userId)
					.arg("int", 10)
					.arg("int", 50000)
					.serialize();
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new SiteSummary(elem));
				}
			}
		}catch(Exception e){
			Logger.e(TAG, "getNearbySites", e);
			e.printStackTrace();
		}
		finally{
			Logger.write("WSHelper.getNearbySites(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}

	/**
	 * Authenticates against a campaign with the given credentials
	 */
	public static boolean authenticateForCampaign(long campId, String username, String password, Activity activity){
		long start = (new Date()).getTime(); 
		boolean isValid = false;
		try{
			String call =
					new RequestComposer("rux.bom.Campaign", null)
							.method("authenticate")
							.arg("int", campId)
							.arg("string", username)
							.arg("string", password)
							.serialize();			

			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null || !tuple.getBooleanVal()){
				isValid = false;
			}
			else {
				isValid = true;
			}
		}catch(Exception e){
			Logger.e(TAG, "authenticateForCampaign", e);
			return isValid;
		}
		finally{
			Logger.write("WSHelper.authenticateForCampaign(): " + ((new Date()).getTime() - start) + "ms");
		}
		return isValid;
	}
	
    public static List<AssignmentSummary> getShopperAssignments(Activity activity) {
        List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
        long start = (new Date()).getTime();
        // Global.shopper must be set. The shopper code is read outside the try, so a null shopper
        // throws to the caller.
        String shopperCode = Global.shopper.getShopperCode();
        try{
            String call =
                    new RequestComposer("rux.shopperbom.ShopperInformation", null)
                            .method("getShopperAssignments")
                            .arg("string", shopperCode)
                            .serialize();

            ParsedResponse handy = execMethodCall(call, activity);
            Tuple tuple = handy.getReturn();
            if(tuple != null && tuple.isArray()) {
                int n = tuple.countElems();
                for(int i = 0; i < n; i++) {
                    Tuple elem = tuple.getElemByIndex(i);
                    list.add(new AssignmentSummary(elem));
                }
            }
        }catch(Exception e){
            Logger.e(TAG, "getShopperAssignments", e);
            Util.alertNoConnection(activity, "#16");
        }
        finally{
            Logger.write("WSHelper.getShopperAssignments: " + ((new Date()).getTime() - start) + "ms");
        }
        return list;
    }
    
    /**
     * Same shape as getShopperAssignments but calls a different server service. On failure it
     * shows the exception message in an alert instead of a numbered no-connection alert.
     */
    public static List<AssignmentSummary> getAssignmentsAssignedToShopper(Activity activity) {
    	List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
    	long start = (new Date()).getTime();
    	String shopperCode = Global.shopper.getShopperCode();
    	try {
    		
    		String call = 
    				new RequestComposer("rux.bom.DeviceShopper", null)
    					.method("getAssignmentsAssignedToShopper")
    					.arg("string", shopperCode)
    					.serialize();
    		
    		ParsedResponse handy = execMethodCall(call, activity);
    		Tuple tuple = handy.getReturn();
    		if (tuple != null && tuple.isArray()) {
    			int n = tuple.countElems();
                for(int i = 0; i < n; i++) {
                    Tuple elem = tuple.getElemByIndex(i);
                    list.add(new AssignmentSummary(elem));
                }
            }
    	} catch (Exception e) {
            Util.alert(activity, "Can't find any assignment!", "Error: " + e.getMessage(), 0);
    	}
    	finally {
            Logger.write("WSHelper.getShopperAssignments: " + ((new Date()).getTime() - start) + "ms");
        }
        return list;
    }

    public static List<AssignmentSummary> getAvailableAssignments(Activity activity) {
        List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
        long start = (new Date()).getTime();
        try {
        	
        	Location location = Util.getLocation(activity);
        	// Without a location, and unless WS_ADDR is the compared host string, the failLocation
        	// message is thrown and alert #17 is shown.
        	if(location == null && !Global.WS_ADDR.equals("app-server.example")) {
         		throw new Exception(MLHelper.get("failLocation"));
         	}			
            String call =
                    new RequestComposer("rux.shopperbom.ShopperInformation", null)
                            .method("nearbyAssignment")
                            .arg("string", Global.shopper.getShopperCode())
                            .arg("real", Global.WS_ADDR.equals("app-server.example") ? -37.830982 : location.getLatitude())
                            .arg("real", Global.WS_ADDR.equals("app-server.example") ? 144.966937 : location.getLongitude())
                            .arg("int", "10")
                            .arg("real", "51.267366")
                            .arg("real", "-1.081564 ")
                            .arg("int", 30)
                            .serialize();

            ParsedResponse handy = execMethodCall(call, activity);
            Tuple tuple = handy.getReturn();

            if(tuple != null && tuple.isArray()) {
                int n = tuple.countElems();
                for(int i = 0; i < n; i++) {
                    Tuple elem = tuple.getElemByIndex(i);
                    list.add(new AssignmentSummary(elem));
                }
            }
        } catch(Exception e){
			Logger.e(TAG, "getAvailableAssignements", e);
            Util.alertNoConnection(activity, "#17");
        }
        finally{
            Logger.write("WSHelper.getShopperAssignments: " + ((new Date()).getTime() - start) + "ms");
        }
        return list;
    }
    
	/**
	 * Fetches the device user data of the given kind for userId. It returns null for a non-object
	 * reply or on failure, and a failure also shows an alert with the exception message.
	 */
	public static DeviceUserData getUserData(Activity activity, String campType) {
		long start = (new Date()).getTime();
		try {
			String call =
					new RequestComposer("rux.bom.DeviceUserData", null)
							.method("findByIdAndKind")
							.arg("int", userId)
							.arg("string", campType)
							.serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null || !tuple.isClassObj()){
				return null;
			}
			return new DeviceUserData(tuple);
		} catch(Exception e){
			e.printStackTrace();
			Util.alert(activity, "Can't get DeviceUserData", "Error: " + e.getMessage(), 0);
		}finally{
			Logger.write("WSHelper.getUserData(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	
	/**
	 * Get the site manager campaign list for a site.
	 */
	public static List<Object> getSiteManagerCampaigns(Activity activity, long siteId) {
		List<Object> list = new ArrayList<Object>();

		long start = (new Date()).getTime();
		try{
				String call =
					new RequestComposer("rux.bom.Campaign", null)
						.method("getSiteManagerCampaign")
						.arg("int", siteId)
						.arg("string", Global.CAMP_TYPE)
						.serialize();
				ParsedResponse handy = execMethodCall(call, activity);
				Tuple tuple = handy.getReturn();
				if(tuple != null && tuple.isArray()) {
					int n = tuple.countElems();
					for(int i = 0; i < n; i++) {
						Tuple elem = tuple.getElemByIndex(i);
						list.add(new CampaignSummary(elem));
					}
				}	
		}catch(Exception e){
			Logger.e(TAG, "getSitesManagerCampaigns", e);
			Util.alertNoConnection(activity, "#2a");
		}
		finally{
			Logger.write("WSHelper.getSiteManagerCampaigns(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/**
	 * Get valid campaign list for a site.
	 */
	public static List<Object> getSiteCampaigns(Activity activity, long siteId) {
		List<Object> list = new ArrayList<Object>();
		// With the local store ready, the local campaigns are returned and the server is not
		// asked.
		if(Util.isCBReady(activity)) {
			list.addAll(CBQuery.getSiteCampaigns(activity, siteId));
			return list;
		}
		long start = (new Date()).getTime();
		try{
				String call =
					new RequestComposer("rux.bom.Campaign", null)
						.method("getSiteCampaigns")
						.arg("int", siteId)
						.arg("string", Global.CAMP_TYPE)
						.serialize();
				ParsedResponse handy = execMethodCall(call, activity);
				Tuple tuple = handy.getReturn();
				if(tuple != null && tuple.isArray()) {
					int n = tuple.countElems();
					for(int i = 0; i < n; i++) {
						Tuple elem = tuple.getElemByIndex(i);
						list.add(new CampaignSummary(elem));
					}
				}	
		}catch(Exception e){
			Logger.e(TAG, "getSitesCampaigns", e);
			Util.alertNoConnection(activity, "#2a");
		}
		finally{
			Logger.write("WSHelper.getSiteCampaigns(): " + ((new Date()).getTime() - start) + "ms");
		}
		return list;
	}
	
	/**
	 * Clears local questionnaire files first, then starts the survey either through the local
	 * database or on the server. Survey state (surveyQuestions, qtns, qtnIndex, answersList,
	 * indices) is reset before the server call.
	 */
	public static QnrDataDetails createNewSurvey(Activity activity, QnrDataDetails qnrData, boolean isNotConnected){
		// Local questionnaire files are deleted and the campaign tags are sent before choosing a
		// path, so both happen on the local-store path too.
		File directory = new File (Util.pathConc(Environment.getExternalStorageDirectory().getPath(),"ruxi/") );
		Util.deleteQnrFiles(directory);
    	long currCampId = qnrData.getCampId();
    	OneSignalAppSpecific.sendNewSurveyTags(currCampId);
		if(Util.isCBReady(activity)) {
			return CBQuery.createNewSurvey(activity, qnrData, isNotConnected);
		}
		Util.getCurrentTime(); //refresh current time
		// surveyQuestions and qtns are cleared before the request, so a failed call leaves no
		// questions from the previous survey.
		surveyQuestions = null;
		qtns = null;
		long start = (new Date()).getTime();
		String campId = String.valueOf(qnrData.getCampId());
		String siteName = SiteObject.getSiteName(Global.siteObject);
		try{
			String call = 
				new RequestComposer("rux.bom.SurveyProxy", null)
					.method("newSurveyOffline")
					.arg("rux.bom.QnrDataDetails", qnrData)
					.serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();	
			

			answersList = null; //Reset for empty question list offline
			// A fresh empty list is made for each new server survey, so rules in it only see
			// answers given in this survey.
			answersList = new ArrayList<QnrDataPos>();

			surveyQuestions = handy.getReturn();
			
			// A null return or a missing "qtns" entry throws here. The catch then sends the error
			// event and the method returns null.
			qtns = surveyQuestions.getElemByKey("qtns");
			
			ArrayList<Tuple> qtnsArrayList = (ArrayList<Tuple>)(qtns.getValue());
			
			// Maps each question name to its position; for example, names q1 and q2 give q1→0 and
			// q2→1.
			for(int i = 0; i < qtnsArrayList.size(); i++) {
				qtnIndex.put(qtnsArrayList.get(i).getElemByKey("name").getStringVal(), i);
			}
			
			// Both indices go back to -1 so that the first gotoNextQtn moves to index 0.
			currentIndex = -1;
			previousIndex = -1;
			
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedForCamp", campId, siteName);
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedForSite", siteName, String.valueOf(userId));
			// The start events are sent before this check, so they go out even when the reply is
			// not a class object and null is returned.
			if(tuple == null || !tuple.isClassObj()){
				return null;
			}
			return new QnrDataDetails(tuple);
		}catch(Exception e){
			Logger.e(TAG, "createNewSurvey", e);
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedError", campId, siteName);
		}
		finally{
			Logger.write("WSHelper.createNewSurvey(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	
	/**
	 * Sets answersList to null, so okQtnAnswer cannot add answers until createNewSurvey builds a
	 * new list. qtnIndex and the index fields are left as they are.
	 */
	public static void resetSurveyVariables(){
		surveyQuestions = null;
		qtns = null;
		answersList = null;
		
		Global.pendingSurvey.reset();
		Global.siteObject = null;
		System.gc();
	}
	
	//Loads the survey on the server unless it is already the pending survey.
	public static boolean loadSurvey(Activity activity, long surveyId) {
	    // Returns true without a request when the pending survey already has this id.
	    if(!Global.pendingSurvey.isEmpty() && surveyId == Global.pendingSurvey.getQnrData().getId()) {
	    	return true;
	    }
		long start = (new Date()).getTime();
		try{
			String call =
					new RequestComposer("rux.bom.SurveyProxy", null)
							.method("loadSurvey")
							.arg("int", surveyId)
							.serialize();

			ParsedResponse handy = execMethodCall(call, activity);

			Tuple tuple = handy.getReturn();
			// Returns true only when the server replies true; a failure shows alert #22 and
			// returns false.
			if(tuple == null || !tuple.getBooleanVal()) {
				return false;
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "loadSurvey", e);
			Util.alertNoConnection(activity, "#22");
			return false;
		}
		finally{
			Logger.write("WSHelper.loadSurvey(): " + ((new Date()).getTime() - start) + "ms");
		}
		return true;
	}
	
	public static Tuple getSurveyInfo(Activity activity, long surveyId) {
		long start = (new Date()).getTime();
		try{
			String call =
					new RequestComposer("rux.bom.SurveyProxy", null)
							.method("getInfo")
							.arg("int", surveyId)
							.serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null) {
				return null;
			}
			// Only a map reply is returned; a null or any other shape gives null.
			if(!tuple.isMap()) {
				return null;
			}
			return tuple;
		}catch(Exception e){
			Logger.e(TAG, "getSurveyInfo", e);
			Util.alertNoConnection(activity, "#23");
		}
		finally{
			Logger.write("WSHelper.getSurveyInfo(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
 
	public static QnrDataPos gotoPrevQtn(Activity activity, long surveyId) {
		return _gotoQtn(activity, surveyId, "gotoPrevQtn");
	}
	
	public static QnrDataPos gotoCurrQtn(Activity activity, long surveyId) {
		return _gotoQtn(activity, surveyId, "gotoCurrQtn");
	}
	
	public static QnrDataPos gotoNextQtn(Activity activity, long surveyId) {
		return _gotoQtn(activity, surveyId, "gotoNextQtn");
	}
	
	/**
	 * Runs entirely on the local question list and makes no server call. It stamps the resulting
	 * indices on surveyQuestions for okQtnAnswer to read, and returns null when there is no
	 * survey, appRules finds nothing, or anything throws.
	 */
	protected static QnrDataPos _gotoQtn(Activity activity, long surveyId, String method) {
		long start = (new Date()).getTime();
		Tuple elem = null;
		
		// Saved so that appRules can put the cursor back when a move runs past the end.
		originalIndex = currentIndex;
		
		try{						 							
			 
			if(surveyQuestions != null && qtns.isArray())
			{
				
				
				if(method.equals("gotoPrevQtn")) {							
					// Moving back passes previousIndex, while the other two methods pass
					// currentIndex. Inside appRules, gotoCurrQtn advances the cursor exactly as
					// gotoNextQtn does.
					elem = appRules((int)previousIndex, "gotoPrevQtn");
				}else if(method.equals("gotoCurrQtn")) {
					elem = appRules((int)currentIndex, "gotoCurrQtn"); 
				}else if(method.equals("gotoNextQtn")) {
					elem = appRules((int)currentIndex, "gotoNextQtn");
				} 
				
				if(elem == null){
					return null;
				}
				 
				QnrDataPos pos = new QnrDataPos(elem);  

				surveyQuestions.putElem(new Tuple("prevQtnIdx", "int",
						previousIndex));
				surveyQuestions.putElem(new Tuple("currQtnIdx", "int",
						currentIndex));
				
				// The question found is returned when the question at currentIndex, or a later
				// one, passes its rule. Otherwise the last answered question is returned at 100
				// percent. If nothing has been answered yet, finalQuestion is null and the call
				// ends in the catch, returning null.
				if(nextQtnExist((int)currentIndex)) {
					return pos;
				}else{
					//no further question: return the last answered question at 100%
					finalQuestion.putElem(new Tuple("percent", "int", (long)100));
					elem = finalQuestion;
					return new QnrDataPos(elem);
				}
				
				
				} else {
				return null;
			}
		}catch(Exception e){
			Logger.e(TAG, "_gotoQtn", e);
			e.printStackTrace();
		}
		finally{
			Logger.write("WSHelper." + method + "(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	
	/**
	 * Returns true only when Integer.parseInt accepts the whole string. A null input throws
	 * NumberFormatException and gives false.
	 */
	public static boolean isInteger( String input ) {
	    boolean result = false;
	    try {
	    	Integer.parseInt( input );
	    	result = true;
	    }
	    catch(NumberFormatException e){
	    	result = false;	
	    }
	    return result;
	}
	
	/**
	 * Evaluates an app rule against answersList and the current site, campaign and opening hours.
	 * Fixed true and false rules are answered directly, and a rule that is only a number gives
	 * false. Otherwise each space-separated token becomes a named result (result1, result2, ...)
	 * or an operator. The results are rebuilt into a boolean string and evaluated by bramevo.
	 * evaluate is the fallback if bramevo rejects the string.
	 */
	public static boolean appRuleInterpreter(String rule) {
		
		boolean result = false;
		boolean res = false;
		
		if(rule.equals("1=1") || rule.equals("1 = 1")) {
			return true;
		}
		if(rule.equals("0=1") || rule.equals("1=0") || rule.equals("1 = 0") || rule.equals("0 = 1")) {
			return false;
		}
		if(isInteger(rule)) {
			return false;
		}
		ArrayList<String> ruleList = new ArrayList<String>();
		ArrayList<String> operators = new ArrayList<String>();
		String[] test = rule.split(" ");
		int counter = 0;
		int idx = 0 ;
		
		boolean result1 = false;
		boolean result2 = false;
		boolean or = false;
		boolean and = false;
		boolean firstTime = true;
		String key = null;
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();  
		
		// Operator and bracket tokens go into ruleList. Every other token except "=", "1" and "0"
		// starts a new result key, so key always names the term being read.
		for(String s : test){ 
			if(s.equals("and")){
				ruleList.add("&");
				operators.add("&&");
			}else if(s.equals("or")){
				ruleList.add("|");
				operators.add("||");
			}else if(s.equals("(")){
				ruleList.add("(");
				operators.add("(");
			}else if(s.equals(")")){
				ruleList.add(")");
				operators.add(")");
			}else if(!s.equals("=") && !s.equals("1") && !s.equals("0")){
				counter += 1;
				key = "result" + counter;
			}
			// Quotes are removed, "(" becomes ":" and ")" is dropped. The token is then split on
			// punctuation into name and value; for example q1="yes" becomes [q1, yes].
			s = s.replace("\"", "");
			s = s.replace("(", ":");
			s = s.replace(")", "");
			
			String[] question = s.split("[$&+,;=?@#|'<>.^*()%!-]");
			// These flags are set when a token is exactly "or" or "and". They only feed the result
			// variable, which is used by the evaluate fallback.
			if(Arrays.asList(question).contains("or")){
				or = true;
			}else if(Arrays.asList(question).contains("and")) {
				and = true;
			}
			if(question.length > 1 && question[0].startsWith(":")) {
				question[0] = question[0].replace(":", "");
			}
			// Only words with a name and a value are compared against answers. The level1 site
			// flags are left to checkSite and binaryRuleInterpreter.
			if(question.length >= 2 && !question[0].contains("level1")){
				for(QnrDataPos qtn : answersList){
					Logger.d("appRuleInterpreter q " + question[0] + " " + qtn.getTuple().getElemByKey("name").getStringVal() + " answer " + question[1] + " saved " 
							+ qtn.getTuple().getElemByKey("answer").getStringVal());
					res = false;
					if(question[0].equals(qtn.getTuple().getElemByKey("name").getStringVal()) ){
						// For a multi-pick question, the term is true when any element of the
						// saved answer list equals the value. An empty-string answer is treated as
						// no answers.
						if(qtn.getTuple().getElemByKey("type").getSymbolVal().equals(QtnData.MPICK_QTN)) {
							ArrayList<Tuple> answerCollections = 
									qtn.getTuple().getElemByKey("answer").getValue() != null && qtn.getTuple().getElemByKey("answer").getValue().equals("") ? null :
									(ArrayList<Tuple>)qtn.getTuple().getElemByKey("answer").getValue();							
							
							if(answerCollections == null || answerCollections.isEmpty()) {
								res = false;
							} else {
								int n = answerCollections.size();
								
							    for(int i = 0; i < n; i++) {
							    	if(question[0].equals(qtn.getTuple().getElemByKey("name").getStringVal()) && question[1].equals(qtn.getTuple().getElemByKey("answer").getElemByIndex(i).getStringVal())){
										res = true;
									}else {
										res = false;
									}
							    	if(res == true){
							    		break;
							    	}
							    } 
							}
							
						} else {
							// For other types, spaces are removed from the saved answer before
							// comparing, so a saved "yes " matches the value yes.
							if(question[0].equals(qtn.getTuple().getElemByKey("name").getStringVal()) && question[1].equals(qtn.getTuple().getElemByKey("answer").getStringVal().replace(" ", ""))){
								res = true;
							}else {
								res = false;
							}
						}
					}
					
					// A "0" two tokens later negates the match. For example, q1="yes" = 0 is true
					// when q1 was not answered yes.
					if(idx+2 < test.length && test[idx+2].equals("0")){
						if(res == false){
							res = true;
						} else {
							res = false; 
						}
					}
					// A true match is recorded only for the answer whose name equals the term.
					// Answers to other questions in the loop leave the key untouched.
					if(res==true && question[0].equals(qtn.getTuple().getElemByKey("name").getStringVal())) {
						
						result1 = true;
						if(firstTime){
							firstTime = false;
						}
						if(!ruleList.contains(key)){
							ruleList.add(key);
							operators.add(String.valueOf(result1));
						}
						operators.add(String.valueOf(result1));
						resultMap.put(key, result1);								
					}else if(question[0].equals("site")) {
						//check the site rule against the current site
						String toCompare = "";
						Logger.d(" checkSite here " + rule + " site " );
						// Following tokens are joined until one ends in a quote or holds an
						// operator or bracket. Together with the site token they form a rule such
						// as site(level1,3) = 1 for checkSite.
						for(int i = idx+1; i < test.length; i++) {
							String rep;
							if(!test[i].contains("or") && !test[i].contains("and") && !test[i].contains("=")) {
								if(!test[i].contains("(") && !test[i].contains(")")) {
									rep = test[i];
								}else {
									rep = test[i].replace("(", "");
									rep = rep.replace(")", "");
								}
								toCompare = toCompare + rep + " ";
							}
							if(test[i].endsWith("\"") || test[i].contains("or") || test[i].contains("and") || test[i].contains("(")|| test[i].contains(")")) {
								break;
							}
						}
						String siteRule = test[idx] + " = " + toCompare.trim();
						result1 = checkSite(siteRule);
						if(firstTime){
							firstTime = false;
						}
						if(!ruleList.contains(key)){
							ruleList.add(key);
							operators.add(String.valueOf(result1));
						}
						resultMap.put(key, result1);
						
					}else if(s.contains("camp:")) {
						//check the campaign rule against the current campaign
						String toCompare = "";
						Logger.d(" checkCamp here " + rule + " camp " );
						for(int i = idx+1; i < test.length; i++) {
							String rep;
							if(!test[i].contains("or") && !test[i].contains("and") && !test[i].contains("=")) {
								if(!test[i].contains("(") && !test[i].contains(")")) {
									rep = test[i];
								}else {
									rep = test[i].replace("(", "");
									rep = rep.replace(")", "");
								}
								toCompare = toCompare + rep + " ";
							}
							if(test[i].endsWith("\"") || test[i].contains("or") || test[i].contains("and") || test[i].contains("(")|| test[i].contains(")")) {
								break;
							}
						}
						
						String campRule = test[idx] + " = " + toCompare.trim();
						result1 = checkCamp(campRule);
						if(firstTime){
							firstTime = false;
						}
						if(!ruleList.contains(key)){
							ruleList.add(key);
							operators.add(String.valueOf(result1));
						}
						resultMap.put(key, result1);
					}else if(question[0].equals("openday")) {
						//check the open day rule against the site's open hours
						String toCompare = "";
						Logger.d(" check OpenDay here " + rule + " site " );
						for(int i = idx+1; i < test.length; i++) {
							String rep;
							if(!test[i].contains("or") && !test[i].contains("and") && !test[i].contains("=")) {
								if(!test[i].contains("(") && !test[i].contains(")")) {
									rep = test[i];
								}else {
									rep = test[i].replace("(", "");
									rep = rep.replace(")", "");
								}
								toCompare = toCompare + rep + " ";
							}
							if(test[i].endsWith("\"") || test[i].contains("or") || test[i].contains("and") || test[i].contains("(")|| test[i].contains(")")) {
								break;
							}
						}
						String siteRule = test[idx] + " = " + toCompare.trim();
						result1 = checkDays(siteRule);
						if(firstTime){
							firstTime = false;
						}
						if(!ruleList.contains(key)){
							ruleList.add(key);
							operators.add(String.valueOf(result1));
						}
						resultMap.put(key, result1);
					}else {
						// A false result is recorded only once per key and only for the answer
						// with the same name. A question with no saved answer never adds its key
						// to ruleList.
						if(res==false && question[0].equals(qtn.getTuple().getElemByKey("name").getStringVal())) {
							Logger.d(" result " + key + " res " + String.valueOf(result1));
							result1 = false;
							if(firstTime) {
								firstTime = false;
							}
							if(!ruleList.contains(key)){
								ruleList.add(key);
								operators.add(String.valueOf(result1));
								resultMap.put(key, result1);
							}
						}
					}	
				}
			}else {
				// Tokens that do not split into a name and value are checked here as site or
				// campaign terms, without reference to answers.
				if(s.contains("site:")) {
					String toCompare = "";
					Logger.d(" checkSite " + rule + " s " + s);
					for(int i = idx+1; i < test.length; i++) {
						String rep;
						if(!test[i].contains("or") && !test[i].contains("and") && !test[i].contains("=")) {
							if(!test[i].contains("(") && !test[i].contains(")")) {
								rep = test[i];
							}else {
								rep = test[i].replace("(", "");
								rep = rep.replace(")", "");
							}
							toCompare = toCompare + rep + " ";
						}
						if(test[i].endsWith("\"") || test[i].contains("or") || test[i].contains("and") || test[i].contains("(")|| test[i].contains(")")) {
							break;
						}
					}
					String siteRule = test[idx] + " = " + toCompare.trim();
					result1 = checkSite(siteRule);
					if(!ruleList.contains(key)){
						ruleList.add(key);
					}
					resultMap.put(key, result1);

				}else if(s.contains("camp:")) {
					String toCompare = "";
					Logger.d(" checkCamp " + rule + " s " + s);
					for(int i = idx+1; i < test.length; i++) {
						String rep;
						if(!test[i].contains("or") && !test[i].contains("and") && !test[i].contains("=")) {
							if(!test[i].contains("(") && !test[i].contains(")")) {
								rep = test[i];
							}else {
								rep = test[i].replace("(", "");
								rep = rep.replace(")", "");
							}
							toCompare = toCompare + rep + " ";
						}
						if(test[i].endsWith("\"") || test[i].contains("or") || test[i].contains("and") || test[i].contains("(")|| test[i].contains(")")) {
							break;
						}
					}
					String campRule = test[idx] + " = " + toCompare.trim();
					result1 = checkCamp(campRule);
					if(!ruleList.contains(key)){
						ruleList.add(key);
					}						
					resultMap.put(key, result1);
				}
			}	
			idx += 1;
		}
		
		Logger.d("appRuleInterpreter result1" + String.valueOf(result1) + " result 2 " + String.valueOf(result2));
		if(or) {
			if (result1 == false && result2 == false) {
				result = false;
			}else {
				result = true;
			}
		}else if(and) {
			if(result1 == true && result2 == true) {
				result = true;
			} else {
				result = false;
			}
		}else {
			result = result1;
		}		
		boolean evalResult = false;
		StringBuilder expr = new StringBuilder();
		StringBuilder expB = new StringBuilder();
		// Rebuilds the rule as a boolean string for bramevo. For example, ruleList [result1, &,
		// result2] with values true and false gives "true && false ".
		for(String e: ruleList) {
			Logger.d("exp " + e);
			expr.append(e).append(" ");
			if(e.equals("&")) {
				expB.append("&&").append(" ");
			}else if(e.equals("|")) {
				expB.append("||").append(" ");
			}else if(e.equals("(")) {
				expB.append("(");
			}else if(e.equals(")")) {
				expB.append(")");
			}else {
				expB.append(resultMap.get(e)).append(" ");
			}
		}
		Logger.d("evalute expression " + expr);
		Logger.d("Expression eval " + expB.toString());
		String strBoolExpr = expB.toString();	
		try {
			// An empty string leaves evalResult false, so a rule with no recognised terms does not
			// allow its question.
			if(!strBoolExpr.isEmpty()) {
				BooleanExpression boolExpr = BooleanExpression.readLeftToRight(strBoolExpr);
				evalResult = boolExpr.booleanValue();
				Logger.d(boolExpr.toString() + " == " + evalResult);
			}
				
		} catch (MalformedBooleanException e) {
			// The fallback runs when ruleList is not empty and its first entry is not "&".
			// Otherwise evalResult stays false.
			if(!expr.equals("") && ruleList.size() > 0 && (!ruleList.get(0).equals("&") || ruleList.get(0).equals("|"))) {
				evalResult = evaluate(resultMap, expr.toString(), result);
			}
		}
		Logger.d("evaluate value " + evalResult);	
		return evalResult;
	}
	
	/**
	 * Folds the operands strictly left to right with no precedence: each operator combines the
	 * running value with the operand read last, using the operator before it. Example: "result1 &
	 * result2 | result3" with true, false, true gives true&&false = false, then false||true =
	 * true.
	 */
	public static boolean evaluate(Map<String, Boolean> operVal, String eq, Boolean first){    
		String[] split = eq.split(" ");
		boolean orgVal = false;
		boolean prevVal = false;
		boolean firstTime = true;
		String lastOpr = "&";
		Logger.d(" first " + first);
		for(String exp: split) {
			if(exp.equals("&")) {
				// the operand read last joins the result with the operator before it
				if(lastOpr.equals("&") ? orgVal == true && prevVal == true : orgVal == true || prevVal == true) {
					orgVal = true;
				}else {
					orgVal = false;
				}				
				lastOpr = "&";
			}else if(exp.equals("|")) {
				if(lastOpr.equals("&") ? orgVal == true && prevVal == true : orgVal == true || prevVal == true) {
					orgVal = true;
				}else{
					orgVal = false;
				}				
				lastOpr = "|";
			}else {			
				Logger.d("exp " + exp + " value " + operVal.get(exp));
				// Each non-operator token must be a key in operVal, because the Boolean is unboxed
				// here.
				prevVal = operVal.get(exp);
				 
				if(firstTime) {
					orgVal = prevVal;
					firstTime = false;
				}
			}
		}
		
		if(lastOpr.equals("&")) {
			lastOpr = "&";
			if(orgVal == true && prevVal == true) {
				orgVal = true;
			}else {
				orgVal = false;
			}				
		}else if(lastOpr.equals("|")) {
			lastOpr = "|";
			if(orgVal == true || prevVal == true) {
				orgVal = true;
			}else {
				orgVal = false;
			}				
		}
		
		Logger.d("eq " + eq + "orgVal " + orgVal + " prevVal " + prevVal + " lastOpr " + lastOpr );
		return orgVal;
	}
	
	/**
	 * Rebuilds the rule from the current site's values and compares it, with spaces and quotes
	 * removed, to the rule itself. Example: site(level1,3) = 1 with a level1 value of 1011 reads
	 * the third character, 1, and matches.
	 */
	protected static boolean checkSite(String rules) {
		boolean res = false;
		String formattedRule = rules.replace(" ", "");
		formattedRule = formattedRule.replace("\"", "");
		StringBuilder siteString = new StringBuilder();
		String[] siteArray = rules.split(" ");
		for(String s: siteArray) {
			String[] rule = s.split("[=(),]");

			if(rule.length >= 2 && rule[0].equals("site")) {
				siteString.append(s);
				siteString.append("=");
				if(rule[1].equals("level1")){
					String val = SiteObject.getDefinedValueForKey(Global.siteObject, rule[1]);
					if(val != null && !val.equals("")) {
						// The position is 1-based. A position of 0 or below, one past the value's
						// length, or an empty value all give "0".
						if(Integer.parseInt(rule[2]) > 0 && Integer.parseInt(rule[2]) <= val.length()) {
							siteString.append(String.valueOf(val.charAt(Integer.parseInt(rule[2])-1)));
						}else {
							siteString.append("0");
						}
					}else{
						siteString.append("0");
					}
				}else {
					// Any key other than level1 is compared with the site's defined value for that
					// key, inserted as it stands.
					siteString.append(SiteObject.getDefinedValueForKey(Global.siteObject, rule[1]));
				}
			}
		}
		String valueString = siteString.toString();
		valueString = valueString.replace(" ", "");
		res = formattedRule.equals(valueString);
		return res;  
	}
	
	/**
	 * Matches only camp(id) terms, against Global.campId. For example, camp(id) = 42 is true when
	 * campId is 42.
	 */
	protected static boolean checkCamp(String rules) {
		
		boolean res = false;
		String formattedRule = rules.replace(" ", "");
		formattedRule = formattedRule.replace("\"", "");
		StringBuilder campString = new StringBuilder();
		String[] campArray = rules.split(" ");
		for(String c: campArray) {
			String[] rule = c.split("[=()]");	
			if(rule.length >= 2 && rule[0].equals("camp") && rule[1].equals("id")) {
				campString.append(c);
				campString.append("=");
				campString.append(String.valueOf(Global.campId));
			}
		}
		String valueString = campString.toString();
		valueString = valueString.replace(" ", "");
		res = formattedRule.equals(valueString);
		return res;
	}
	
	/**
	 * Adds "1" or "0" after each openday term, depending on whether the site is open at that
	 * term's hours. When the site has no opening hours nothing is added, so the comparison fails.
	 */
	protected static boolean checkDays(String rules) {
		boolean res = false;
		String formattedRule = rules.replace(" ", "");
		formattedRule = formattedRule.replace("\"", "");
		StringBuilder dayString = new StringBuilder();
		String[] dayArray = rules.split(" ");
		for(String s: dayArray) {
			String[] rule = s.split("[=()]");
			if(rule.length >= 2 && rule[0].equals("openday")) {
				dayString.append(s);
				dayString.append("=");
				OpenHours openHour = SiteObject.getOpenHours(Global.siteObject);
				if(openHour != null){
					String hour = openHour.getOpenHour(rule[1]);
					dayString.append(SiteObject.checkOpen(hour)?"1":"0");
					
				} 
			}
		}
		String valueString = dayString.toString();
		valueString = valueString.replace(" ", "");
		res = formattedRule.equals(valueString);
		return res;
	}
	
	/**
	 * Moves through qtns from the given index and returns the next question whose rule allows it.
	 * It updates currentIndex and previousIndex as it goes, and stamps prevQtnIdx, currQtnIdx and
	 * percent on the returned tuple. It returns null on any failure or before the first question.
	 */
	protected static Tuple appRules(int index, String method){
		Tuple elem = null;
		float percent;
		try {
			boolean nextQtn;
			
			// Only a call made with index equal to the question count takes this branch. It
			// restores originalIndex and returns that question at 100 percent.
			if(index == qtns.countElems()) {
				
				currentIndex = originalIndex;
				previousIndex = currentIndex - 1;
				elem = qtns.getElemByIndex((int)currentIndex);
				
				elem.putElem(new Tuple("prevQtnIdx", "int", previousIndex));
				elem.putElem(new Tuple("currQtnIdx", "int", currentIndex));
				elem.putElem(new Tuple("percent", "int", (long)100 ));
				
			}else {
				if(method.equals("gotoPrevQtn")) {
					// Moving back takes previousIndex as the new position and sets previousIndex
					// one below it. Going back therefore steps one index at a time, and failing
					// rules recurse further back.
					currentIndex = previousIndex;
					previousIndex = currentIndex - 1;
					index = (int)currentIndex;
				}else if(method.equals("gotoCurrQtn")) {
					previousIndex = currentIndex;
					currentIndex = currentIndex + 1;
					index = (int)currentIndex;
				}else if(method.equals("gotoNextQtn")) {
					previousIndex = currentIndex;
					currentIndex = currentIndex + 1;
					index = (int)currentIndex;
				}
		
				// A cursor that falls below zero means there is nothing before the first question,
				// so the result is null.
				if(index < 0) {
					Logger.d("appRule return null");
					return null;
				}
				
				elem = qtns.getElemByIndex(index);
				String rule = elem.getElemByKey("appRule").getStringVal();
				Boolean groupQtn = elem.getElemByKey("groupqtn").getBooleanVal(); 
				
				Logger.d(" appRule " + rule.trim() + " " + String.valueOf(qtns.countElems()) + " " + String.valueOf(currentIndex));
				
				Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex) + " method " + method);
				
				// Group questions and "1=0" rules are skipped by recursing from the new position
				// with the same method.
				if(!rule.equals("1=0") && groupQtn == false) 
				{
					if(rule.equals("1=1") || rule.equals("")) //question without a rule is always shown
					{
						
						percent = ((float)(index+1)/(float)qtns.countElems())*100;
						
						nextQtn = nextQtnExist((int)currentIndex);
						
						if(!nextQtn) {
							percent = 100;	
							elem = finalQuestion;
							currentIndex = originalIndex;
							previousIndex = originalIndex - 1;
						}
						
						Logger.d("QUESTION>>> " + elem.getElemByKey("name").getStringVal() + " appRule " + rule);
						
						elem.putElem(new Tuple("prevQtnIdx", "int",
								previousIndex));
						elem.putElem(new Tuple("currQtnIdx", "int",
								currentIndex));
						elem.putElem(new Tuple("percent", "int", (long)percent)); //add percent
					
						return elem; 
						
					}else if(appRuleInterpreter(rule)) { //check if user answer allows the question? 
						
						percent = ((float)(index+1)/(float)qtns.countElems())*100;
						
						// If no later question can be shown, this question is reported at 100
						// percent, so the caller can treat it as the last.
						nextQtn = nextQtnExist(index+1);
						
						if(!nextQtn) {
							percent = 100;	
						}
						
						elem.putElem(new Tuple("prevQtnIdx", "int",
								previousIndex));
						elem.putElem(new Tuple("currQtnIdx", "int",
								currentIndex));
						elem.putElem(new Tuple("percent", "int", (long)percent)); //add percent
					
						Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
						
					}else {
						// A question hidden by its rule has its answer cleared before moving on,
						// so it carries no earlier answer.
						elem.putElem(new Tuple("answer", "string", ""));
						
						Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
						
						elem = appRules((int)currentIndex, method);
					}
				}else {
					elem = appRules(index, method);
				}
				
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}		
		return elem; 
	}
	
	/**
	 * check the site.level array whether the question can be displayed or not
	 * @param position, the position of the array 
	 */
	public static boolean binaryRuleInterpreter(long position) {
		boolean allowed = true;
		if(Global.siteObject instanceof SiteDocument) {
			String level1 = SiteObject.getBinaryData(Global.siteObject);
			if(level1.length() != 0 && position > 0 && position != 99) {
				
				if(position > level1.length()) {
					allowed = false;
				}else {
					int digit = Integer.parseInt(level1.substring((int)position-1, (int)position));
					if(digit == 0) {
						allowed = false;
					}
				}
			}
		}
		return allowed;
	}
	
	/*
	 * @param index is the current position 
	 * @return true if next question exist else return false
	 */
	
	protected static boolean nextQtnExist(int index) {
		boolean allowed = false;
		if(index >= qtns.countElems()){
			allowed = false;
		}else {
			Tuple elem = qtns.getElemByIndex(index); 
			String rule = elem.getElemByKey("appRule").getStringVal();
			Boolean groupQtn = elem.getElemByKey("groupqtn").getBooleanVal();
			if(groupQtn == true) { //skip group question
				return nextQtnExist(index+1);
			}
			if(rule.equals("1=1") || rule.equals("")) {
				allowed = true;
			}else if(appRuleInterpreter(rule)) {
				allowed = true;
			} else {
				allowed = nextQtnExist(index+1);
			}
		}
		return allowed;
	}
	
	/*
	 * Saves a question attachment on the server.
	 */
	public static long saveQtnAttachment(Activity activity, long campId, String tag, String svrRelPath){
		Logger.d("Attachment " + tag + " " + svrRelPath);
		long start = (new Date()).getTime();
		try {
			String call = 
				new RequestComposer("rux.bom.SurveyProxy", null)
					.method("saveQtnAttachment")
					.arg("int", campId)
					.arg("string", tag) 
					.arg("string", svrRelPath)
					.serialize();
			Logger.d("Attachment " + call);
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null){
				return 0;
			}
			return tuple.getIntVal();
		}catch(Exception e){
			Logger.e(TAG, "saveQtnAttachment", e);
			Util.alertNoConnection(activity, "#24");
		}
		finally{
			Logger.write("WSHelper.saveQtnAttachment(): " + ((new Date()).getTime() - start) + "ms");
		}
		return 0;
	}
	
	/**
	 * Returns the attachment's string value, or null when the reply is null or the call fails; a
	 * failure also shows alert #25.
	 */
	public static String extractQtnAttachment(Activity activity, long attachId){
		String result = null;
		long start = (new Date()).getTime();
		try {
			String call = new RequestComposer("rux.bom.Attachment", null).method("retrieveById").arg("int", attachId).serialize();
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			if(tuple == null){
				return result;
			}
			return tuple.getStringVal();
		} catch(Exception e){
			Logger.e(TAG, "extractQtnAttachment", e);
			Util.alertNoConnection(activity, "#25");
		}
		finally{
			Logger.write("WSHelper.extractQtnAttachment(): " + ((new Date()).getTime() - start) + "ms");
		}
		return result;
	}
	
	public static void deleteQtnAttachment(Activity activity, long attachId){
		long start = (new Date()).getTime();
		try {
			String call = 
				new RequestComposer("rux.bom.Attachment", null).method("deleteById").arg("int", attachId).serialize();
			// The response is ignored, so only an exception, which shows alert #26, reports a
			// problem.
			execMethodCall(call, activity);
		} catch(Exception e){
			Logger.e(TAG, "deleteQtnAttachement", e);
			Util.alertNoConnection(activity, "#26");
		}
		finally{
			Logger.write("WSHelper.deleteQtnAttachment(): " + ((new Date()).getTime() - start) + "ms");
		}
	}

	/**
	 * Must follow a _gotoQtn that stamped currQtnIdx and prevQtnIdx on surveyQuestions, because
	 * these reads sit outside the try. The answer is stored both on the question in qtns and on
	 * qnAnswer, which is added to answersList for later rule checks. The method returns null in
	 * every case.
	 */
	public static String okQtnAnswer(Activity activity, long surveyId, Tuple answer, boolean skipOptional, QnrDataPos qnAnswer) {

		long start = (new Date()).getTime();
		
		long index = surveyQuestions.getElemByKey("currQtnIdx").getIntVal(); 
		long prevIndex = surveyQuestions.getElemByKey("prevQtnIdx").getIntVal();
			
		Tuple elem = qtns.getElemByIndex((int)index);			
		
		QnrDataPos currPos = qnAnswer;
		
		try{
	 
				String replaceAns;
				
				if(answer.getValue() == null) {
					replaceAns = null;
				}else {
					// Double quotes in the answer text become commas; for example, a"b becomes
					// a,b.
					replaceAns = answer.getValue().toString().replace("\"", ",");
				}
				
				String call = 
					new RequestComposer("rux.bom.SurveyProxy", null)
						.method("okAnswer")
						.arg("int", surveyId)
						.arg(skipOptional && answer.getValue() == null ? "string" : answer.getType() == "date" ? "string" : answer.getType(), 
								skipOptional && answer.getValue() == null ? "" : answer.getType() == "date" ? answer.getDateStringFormat() : answer.getType() == "string" ? replaceAns : answer.getValue())
						.serialize();
				//adding answer the question, to track the previous answer while going to next page
				if(answer.getType() == "date") {
					// Date answers are stored in the string form from getDateStringFormatOkQtn, so
					// later rule comparisons see text.
					String ans = answer.getDateStringFormatOkQtn();
					elem.putElem(new Tuple("answer", "string", ans));
					elem.getElemByKey("answer").setStringType("string");
					
					currPos.getTuple().putElem(new Tuple("answer", "string", ans));
					
				}else if(answer.getType() == "string") {
					
					String ans;
					
					// A skipped optional image question is stored as an empty answer instead of
					// null.
					if(elem.getElemByKey("type").getStringVal().equals("$image") && skipOptional && answer.getValue() == null) {
						ans ="";
					}else {
						ans = replaceAns;
					}
					
					currPos.getTuple().putElem(new Tuple("answer", "string", ans));
					
					elem.putElem(new Tuple("answer", "string", ans));
					
				}else{		
					
	
					elem.putElem(new Tuple("answer", answer.getType(), answer.getValue()));
					
					currPos.getTuple().putElem(new Tuple("answer", answer.getType(), answer.getValue()));
					
				}
				// Adding to the list is what makes this answer visible to appRuleInterpreter when
				// later questions are checked.
				answersList.add(currPos);
				
				Logger.d(" question " + call);
				for (QnrDataPos t : answersList){
					Logger.d(" question " + t.getCurrQtn().getName());
				}
				
				// This question becomes the one _gotoQtn and appRules return at 100 percent when
				// nothing after it can be shown.
				finalQuestion = elem;
				
				Logger.d(" finalQuestion " + finalQuestion.getElemByKey("prevQtnIdx").getStringVal() + " currentIdx " + finalQuestion.getElemByKey("currQtnIdx").getStringVal());							
				
				// If the cursor stands past the end, it is moved back one step and finalQuestion
				// becomes the question at the stamped previous index.
				if(currentIndex == qtns.countElems()) {
				
					Logger.d("current " + currentIndex + " prev " + previousIndex + " percent ");
					currentIndex = previousIndex;
					previousIndex = currentIndex - 1;
					
					finalQuestion = qtns.getElemByIndex((int)prevIndex);
					float percent = ((float)currentIndex/(float)qtns.countElems())*100; 
					Logger.d("current " + currentIndex + " prev " + previousIndex + " percent " + percent);
				}
			
			}catch(Exception e){ 
				Logger.e(TAG, "okQtnAnswer", e);
				Util.alertNoConnection(activity, "#27");
			}
			finally{
				Logger.write("WSHelper.okQtnAnswer(): " + ((new Date()).getTime() - start) + "ms");
			}
		return null;
	}

	/*
	 * Submits the current survey and returns the generated reward, if any.
	 */
	public static Object submitSurvey(Activity activity, long surveyId,
			Location loc) {
		
		// The campaign id is read from the pending survey before any branch, so a pending survey
		// must exist on both paths.
		String campId = String.valueOf(Global.pendingSurvey.getQnrData().getCampId());
		OneSignalAppSpecific.sendSubmitTags();
		
		if(Util.isCBReady(activity)) {
			return QnrDocument.submitSurvey(activity, loc);
		}
		long start = (new Date()).getTime();
		String siteName = SiteObject.getSiteName(Global.siteObject);
		try {
			Date now = Util.getCurrentTime();
			
			String call = 
				new RequestComposer("rux.bom.SurveyProxy", null)
					.method("submitSurveyOffline")
					.arg("string", Util.getDeviceId(activity))
					.arg("string", loc == null ? "" : Global.WS_ADDR.equals("app-server.example") ? -37.822802 :  loc.getLatitude())
					.arg("string", loc == null ? "" : Global.WS_ADDR.equals("app-server.example") ? 144.9646 : loc.getLongitude())
					.arg("int", SiteObject.getAssignmentNumber(Global.siteObject))
					.arg("string", Global.shopper == null?null:Global.shopper.getShopperCode())
					.arg("date", now)
					.arg("int", Integer.parseInt(Common.getLocaleLcid()))
					.object(surveyQuestions)
				.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			
			// The submitted events are sent before the response is checked, so they go out even
			// when the reply is null.
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedForCamp", campId, siteName);
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedForSite", siteName, String.valueOf(userId));
			
			if(handy == null){
				return null;
			}

			
			Tuple tuple = handy.getReturn();
			
			if(tuple == null || !tuple.isClassObj()) {
				
				return null;
			}
			
			Reward reward = new Reward(tuple);
			if(reward.getRewardType() != "") {
				Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBRewardGenerated", reward.getRewardType(), reward.getSiteName());
			}
			
			return reward;
		} catch (Exception e) {
			Log.d("ErrorIN SubmitSurvey", e.getMessage());
			Logger.e(TAG, "submitSurvey", e);
			Util.alert(activity, MLHelper.get("timeoutMsgHeader"), MLHelper.get("timeoutMsgHeader") + " #28", 0);
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedError", campId, siteName);
		}
		finally{
			Logger.write("WSHelper.submitSurvey(): " + ((new Date()).getTime() - start) + "ms");
		}
		return null;
	}
	
	//attempt authentication with shopper id and password
	//returns true if the login type is a field agent or promo login
	public static boolean authenticateShopper(Activity activity, String shopperID, String password){
		
		long start = (new Date()).getTime();
		boolean isValidShopper = false; 
		try {
			
			//call the webservice
			String call = new RequestComposer("rux.shopperbom.ShopperInformation", null)
								.method("authenticateShopperLogin")
								.arg("string", shopperID)
								.arg("string", password)
								.arg("string", Util.getDeviceId(activity))
								.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			Tuple tuple = handy.getReturn();
			// The login type decides the campaign type. An empty type or CUSTSAT clears the shopper
			// and returns false. A numeric type is a field-agent client id. PROMO is accepted. Anything else
			// clears the shopper.
			Shopper shopper = new Shopper(tuple);	
			// The shopper is stored before its type is checked, and branches that reject the type
			// set it back to null.
			Global.shopper = shopper;
			
			//Set server return value to shopper object
			if( shopper != null ) {
				String loginType = shopper.getShopperType();
				if( loginType == null || loginType == "" ) {
					Global.shopper = null;
					isValidShopper = false;
				} else if(loginType.equals("CUSTSAT")) {
					Global.CAMP_TYPE = "CUSTSAT";
					Global.shopper = null; 
					isValidShopper = false;
				} else if(Util.isNum(loginType)) {
					Global.CAMP_TYPE = "FIELD_AGENT";
					Global.custVersion = loginType;
					Global.CLIENT = loginType; //force client id for field agent
					isValidShopper = true;
				} else if(loginType.equals("PROMO")) {
					Global.CAMP_TYPE = "PROMO";
					isValidShopper = true;
				} else {
					Exception e = new Exception("invalid campaign type returned");
					Global.shopper = null;
					isValidShopper = false;
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "authenticateShopper", e);
		}
		finally{
			Logger.write("WSHelper.authenticateShopper(): " + ((new Date()).getTime() - start) + "ms");
		}
		
		return isValidShopper;
	}
	
	/**
	 * Uses the project code of Global.assignmentSummary, which must be set. On failure the list is
	 * empty and a timeout alert #29 is shown.
	 */
	public static List<ValidationStage> getValidationStages(Activity activity){
		List<ValidationStage> list = new ArrayList<ValidationStage>();
		long start = (new Date()).getTime();
		try {
			String call = new RequestComposer("rux.bom.Validation", null)
			.method("getValidations")
			.arg("string", Global.assignmentSummary.getProjectCode())
			.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			Tuple tuple = handy.getReturn();
			
			if(tuple != null && tuple.isArray()) {
				int n = tuple.countElems();
				for(int i = 0; i < n; i++) {
					Tuple elem = tuple.getElemByIndex(i);
					list.add(new ValidationStage(elem));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getValidationStages", e);
			Util.alert(activity, MLHelper.get("timeoutMsgHeader"), MLHelper.get("timeoutMsgHeader") + " #29", 0);
		}
		finally{
			Logger.write("WSHelper.getValidationStages(): " + ((new Date()).getTime() - start) + "ms");
		}
		
		return list;
		
	}
	
	/**
	 * The map is sent as the toString text of its values collection, not as structured data.
	 * Returns true whenever no exception occurs; an offline null response throws at dump and gives
	 * false.
	 */
	public static boolean saveValData(Activity activity, String assignmentNum, String key, String projectCode, Map<Integer, Map<String, Map<String, String>>> values) {
		
		long start = (new Date()).getTime();
		try{
			String call = new RequestComposer("rux.bom.Validation", null)
			.method("saveValData")
			.arg("string", key)
			.arg("string", assignmentNum)
			.arg("string", projectCode)
			.arg("map<int,vague>", values.values().toString())
			.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			
		} catch (Exception e) {
			Logger.e(TAG, "saveValData", e);
			Util.alert(activity, "Can't determine location", "Error: " + e.getMessage(), 0);
			return false;
		} 
		finally{
			Logger.write("WSHelper.getValidationStages(): " + ((new Date()).getTime() - start) + "ms");
		}
		return true;
		
		
	}
	
	/**
	 * Returns true unless building or sending the call throws. Global.shopper must be set, because
	 * its code is the first argument.
	 */
	public static boolean saveWebXpress(Activity activity, String assignmentNum, String key, String projectCode, String values, String timein, String timeout, String testin, String testout) {
		
		long start = (new Date()).getTime();
		try{
			String call = new RequestComposer("rux.bom.Validation", null)
			.method("saveWebxpressResponse")
			.arg("string", Global.shopper.getShopperCode())
			.arg("string", assignmentNum)
			.arg("string", key)
			.arg("string", values)
			.arg("string", projectCode)
			.arg("string", timein)
			.arg("string", timeout)
			.arg("string", testin)
			.arg("string", testout)
			.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			
		} catch (Exception e) {
			Logger.e(TAG, "saveWebXpress", e);
			return false;
		} 
		finally{
			Logger.write("WSHelper.getValidationStages(): " + ((new Date()).getTime() - start) + "ms");
		}
		return true;
		
		
	}
	
	/**
	 * Sends checkExpectedShopDate with the flag "false". assignShopperAssignment makes the same
	 * call with "true", and that flag is the only difference between the two. Returns null after
	 * an alert on failure.
	 */
	public static AssignmentValidationError validateShopperAssignment(Activity activity, String assignmentNum, String custCode, String esd){
		
		long start = (new Date()).getTime();
		try {
			String call = new RequestComposer("rux.shopperbom.ShopperInformation", null)
				.method("checkExpectedShopDate")
				.arg("string", assignmentNum)
				.arg("string", esd)
				.arg("string", custCode)
				.arg("boolean", "false")
				.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			Tuple tuple = handy.getReturn();
			return new AssignmentValidationError(tuple);
			
		} catch (Exception e) {
			Logger.e(TAG, "validateShopperAssignment", e);
			Util.alert(activity, "Cant send!", "Error: " + e.getMessage(), 0);
		} 
		finally{
			Logger.write("WSHelper.getValidationStages(): " + ((new Date()).getTime() - start) + "ms");
		}
		
		return null;
	}
	
	/**
	 * Same request as validateShopperAssignment but with the flag "true". A failure prints the
	 * stack trace rather than logging through Logger.
	 */
	public static AssignmentValidationError assignShopperAssignment(Activity activity, String assignmentNum, String custCode, String esd){
		
		long start = (new Date()).getTime();
		try {
			String call = new RequestComposer("rux.shopperbom.ShopperInformation", null)
				.method("checkExpectedShopDate")
				.arg("string", assignmentNum)
				.arg("string", esd)
				.arg("string", custCode)
				.arg("boolean", "true")
				.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			Tuple tuple = handy.getReturn();
			return new AssignmentValidationError(tuple);
			 
		} catch (Exception e) {
			e.printStackTrace();
			Util.alert(activity, "Cant send!", "Error: " + e.getMessage(), 0);
		}
		finally{
			Logger.write("WSHelper.getValidationStages(): " + ((new Date()).getTime() - start) + "ms");
		}
		
		return null;
	}
	
	
	/**
	 * Returns the server hint text, or an empty string when the value is null or any step fails.
	 */
	public static String getDesText(Activity activity, String projCode){
		
		try {
			String call = new RequestComposer("rux.bom.Validation", null)
				.method("getHint")
				.arg("string", projCode)
				.arg("string", DeviceUserObject.getId(Common.getDeviceUser(activity)))
				.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			Tuple tuple = handy.getReturn();
			if(tuple.getStringVal() != null){
                return tuple.getStringVal();
            }

			
		} catch (Exception e) {
			Logger.e(TAG, "getDesText", e);
		}
		return "";
		
	}
	
	/**
	 * An empty string reply leaves Global.shopper unchanged. A non-empty reply sets the shopper
	 * and, for a recognised login type, the campaign type. hasInitShopper is set in finally, so it
	 * becomes true even after a failure.
	 */
	public static void initDeviceShopper(String deviceId) {
		
		try{
			String call = new RequestComposer("rux.bom.DeviceShopper", null)
				.method("initDeviceShopper")
				.arg("string", deviceId)
				.serialize();
			
			ParsedResponse handy = execMethodCall(call);
			Tuple tuple = handy.getReturn();
			if(tuple.getStringVal().length() > 0) {
				Global.shopper = new Shopper(tuple);
				String loginType = Global.shopper.getShopperType();
				if(loginType.equals("CUSTSAT")) {
					Global.CAMP_TYPE = "CUSTSAT";
				} else if(Util.isNum(loginType)) {
					Global.CAMP_TYPE = "FIELD_AGENT";
					Global.custVersion = loginType;
					Global.CLIENT = loginType;
				} else if(loginType.equals("PROMO")) {
					Global.CAMP_TYPE = "PROMO";
				}
			}
			
		}
		catch(Exception e){ 
			//on failure the default campaign type stays
		}
		finally {
			Global.hasInitShopper = true;
		}
		
	}
	
	public static void logout( Activity activity) {
        try{
        	// If Global.shopper is null this line throws, and none of the globals below are reset.
        	String shopperID = Global.shopper.getShopperCode();
            String call = new RequestComposer("rux.bom.DeviceShopper", null)
            		.method("logout")
            		.arg("string", shopperID)
					.serialize();
           
            // The client settings go back to the active client before the logout request is sent,
            // so they are reset even when that request fails.
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.CLIENT = Global.ACTIVE_CLIENT;
            Global.CAMP_TYPE = Global.ACTIVE_CLIENT.equals(Global.LEVIS_KR) ? "FIELD_AGENT" : "CUSTSAT";
            if(Global.ACTIVE_CLIENT != "") {
            	Global.shopper = null;
            }

			execMethodCall(call);
		}
        catch ( Exception e ) {
			Log.e("exception", e.toString());
        }
	}
	
	/**
	 * Never returns null: on failure the TNC is built from Tuple.nullTuple. The version argument
	 * is fixed at 1.
	 */
	public static TNC getTNC(String orgId, String lcid) {
		TNC data;
		try {
			 String call = new RequestComposer("rux.bom.TnC", null).method("getCurrentTnCVersionWithLcid").arg("int",lcid).arg("int",1).serialize();
			 ParsedResponse handy = execMethodCall(call);
			 handy.dump();
			 Tuple tuple = handy.getReturn();
			 data = new TNC(tuple);
		 }
		 catch (Exception e) {
			 Logger.e(TAG, "getTNC", e);
			 data = new TNC(Tuple.nullTuple);
		 }
		return data;
	}
	
	/**
	 * Same pattern as getTNC: a failure gives a FAQ built from Tuple.nullTuple instead of null.
	 */
	public static FAQ getFAQ(String orgId, String lcid) {
		FAQ data;
		try {
			 String call = new RequestComposer("rux.bom.Faq", null).method("getCurrentFaqVersionWithLcid").arg("int",lcid).arg("int",1).serialize();
			 ParsedResponse handy = execMethodCall(call);
			 handy.dump();
			 Tuple tuple = handy.getReturn();
			 data = new FAQ(tuple);
		 }
		 catch (Exception e) {
			 Logger.e(TAG, "getCurrentVersionWithLcid", e);
			 data = new FAQ(Tuple.nullTuple);
		 }
		return data;
	}
	
	/**
	 * Returns one UserGuide per array element, or an empty list when the reply is not an array or
	 * the call fails.
	 */
	public static ArrayList<UserGuide> getUserGuide(String orgId, String lcid) {
		ArrayList<UserGuide> data = new ArrayList<UserGuide>();
		try {
			 String call = new RequestComposer("rux.bom.UserGuide", null).method("getCurrentUserGuideWithLcid").arg("int",lcid).arg("int",1).serialize();
			 ParsedResponse handy = execMethodCall(call);
			 handy.dump();
			 Tuple tuple = handy.getReturn();
			 if(tuple != null && tuple.isArray()){
				 int n = tuple.countElems();
				 for(int i = 0; i < n; i++){
					 Tuple elem = tuple.getElemByIndex(i);
					 data.add(new UserGuide(elem));
				 }
			 }
		 }
		 catch (Exception e) {
			 Logger.e(TAG, "getCurrentVersionWithLcid", e);
		 }
		return data;
	}
	
	/**
	 * Sends the text tagged with userId. Failures only print a stack trace.
	 */
	public static void writeLog(String data, Activity activity){
		try {
			 String call = new RequestComposer("rux.bom.SurveyProxy", null).method("writeLog").arg("int", userId).arg("string",data).serialize();
			 execMethodCall(call, activity);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Returns true when Double.parseDouble accepts the string. A null input throws
	 * NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	public static void restart(Activity currentContext){
		if(null == currentContext) {
			return;
		}
		// Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP so that activities
		// above it are closed. Only the startActivity call is inside the try.
		Intent i= currentContext.getBaseContext().getPackageManager()
		         .getLaunchIntentForPackage( currentContext.getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try{
			currentContext.startActivity(i);
		}
		catch(Exception e){
			Log.d("Exception", e.getMessage());
		}
	}
		
	public static void logActivity (String s) {
		
		// When logging is on, each entry is a space-separated timestamp, a dash, the text and a "
		// lineBreak " marker, appended to Global.logData.
		if(Global.activateLog) {
			SimpleDateFormat df = new SimpleDateFormat("MM dd yyyy HH mm ss");
			Date today = Calendar.getInstance().getTime();
			String reportDate = df.format(today);
			Global.logData = Global.logData + reportDate + " - " + s + " lineBreak ";
		}		
	}
	
	/**
	 * Returns the server's boolean, or false when the reply is missing or any step throws.
	 */
	public static boolean isValidReceipt(Activity activity, String receiptCode){
		boolean isValid = false;
		
		try {
			String call = 
				new RequestComposer("rux.bom.SurveyProxy", null)
					.method("validateReceipt")
					.arg("string", receiptCode)
					.serialize();
			
			ParsedResponse handy = execMethodCall(call, activity);
			handy.dump();
			Tuple tuple = handy.getReturn();
			isValid = tuple.getBooleanVal();
		}
		catch (Exception e) {
			Logger.e(TAG, "isValidReceipt", e);
		}
		
		return isValid;
	}	
	
	/**
	 * Lets callers fill the logo cache directly. getOrgLogo looks entries up as the organisation
	 * id followed by "logo", so entries stored under another key are not found there.
	 */
	public static void putOrgLogos(String id, Bitmap bitmap){
		orgLogos.put(id, bitmap);
	}

	/**
	 * Sends the user id and organisation id as int arguments although both arrive as strings.
	 * Failures are only logged.
	 */
	public static void saveNotificationReceivedDate(String userId, String notificationId, String orgId){
		
		try {
			String call = new RequestComposer("rux.bom.Notification", null)
					.method("saveNotificationReceivedDate")
					.arg("int", userId)
					.arg("string", notificationId)
					.arg("int", orgId)
					.serialize();
			
			execMethodCall(call);

		}
		catch (Exception e) {
			Logger.e(TAG, "saveNotificationReceivedDate", e);
		}
		
	}
	
	/**
	 * Sends the locale id first and the organisation id second. A failure returns a RedeemMessage
	 * built from Tuple.nullTuple.
	 */
	public static RedeemMessage getRedeemMessage(String orgId, String lcid) {
		RedeemMessage data;
		try {
			 String call = new RequestComposer("rux.bom.RedeemMessage", null).method("getCurrentMessageVersionWithLcid").arg("int",lcid).arg("int",orgId).serialize();
			 ParsedResponse handy = execMethodCall(call);
			 handy.dump();
			 Tuple tuple = handy.getReturn();
			 data = new RedeemMessage(tuple);
		 }
		 catch (Exception e) {
			 Logger.e(TAG, "getCurrentVersionWithLcid", e);
			 data = new RedeemMessage(Tuple.nullTuple);
		 }
		return data;
	}
	
	public static void getServerTime() {
		
		try {
			String call = new RequestComposer("rux.bom.SurveyProxy", null).method("getServerTime").serialize();
			ParsedResponse handy = execMethodCall(call);
			handy.dump();
			Tuple tuple = handy.getReturn();
			// The server integer is used as epoch milliseconds. elapsedRealtime is recorded at the
			// same moment, so the two values describe the same instant for later use.
			Util.currentServerDate = new Date(tuple.getIntVal());
			Util.lastSavedServerBootTime = SystemClock.elapsedRealtime();
		}
		catch (Exception e) {
			Logger.e(TAG, "getServerTime", e);
		}
	}
}
