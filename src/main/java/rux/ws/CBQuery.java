/*
 * Static query helpers read the app's Couchbase Lite database, reached through the activity's
 * Application, to find survey sites, their campaigns, organisation data and reward images. Site
 * lookups are scoped by Global.ACTIVE_CLIENT: when it is empty, every org in the device user's
 * "orgChannels" list is searched; otherwise only that client is. Nearby and text searches collect
 * sites from "allSitesMap_<org>" documents keyed by geohash cells, then rank them by distance from
 * the device. createNewSurvey writes the parsed questionnaire into WSHelper's static fields, so it
 * must run before any screen reads WSHelper.surveyQuestions, qtns or answersList. Reward images
 * are kept in a static cache for the life of the process.
 */
package rux.ws;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import ch.hsr.geohash.GeoHash;

import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.app.utils.Logger;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.UserFactory;
import rux.bom.document.CampaignDocument;
import rux.bom.document.DeviceUserDocument;
import rux.bom.document.DocUtil;
import rux.bom.document.QnrDefDocument;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;
import rux.bom.document.RewardTypeDocument;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.widget.ImageHelper;

public class CBQuery {
    /**
     * Cache of reward images keyed by reward type id, size flag, rounding flag and locale lcid;
     * the shown code only adds entries and never removes them.
     */
    private static HashMap<String, Bitmap> imageMap = new HashMap<>();

    //region Surveys and Rewards
    public static List<QnrDocument> getAllSubmittedSurveys(Activity activity)
    {
        // Returns the list held by LiveQueries itself rather than a copy, and does not read the
        // activity argument.
        return LiveQueries.allSubmittedSurveys;
    }

    //region Surveys Camps and Sites
    protected static List<SiteDocument> getSitesBasedOnGeoHash(String geoHash, Activity activity)
    {
        // Each "allSitesMap_<org>" document maps a geohash string to a list of site document ids;
        // only the list under the exact key geoHash is read, so a shorter or longer hash finds
        // nothing unless the map holds that key. Ids whose documents do not exist are skipped.
        List<SiteDocument> sites = new ArrayList<>();
        Application application = (Application) activity.getApplication();
        List<String> allOrgIds = new ArrayList<>();

        // An empty ACTIVE_CLIENT means no single client is active, so the device user's org
        // channels define which site maps are read.
        if (Global.ACTIVE_CLIENT.equals("")) {
            String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();
            allOrgIds = DocUtil.getListOfString(application.getDatabase().getDocument(deviceUserDocId), "orgChannels");
        } else {
            allOrgIds.add(Global.ACTIVE_CLIENT);
        }

        for (String orgId : allOrgIds) {
            String allSitesMapDocId = "allSitesMap_" + orgId;
            Document allSitesMap = application.getDatabase().getDocument(allSitesMapDocId);
            List<String> allSitesDocIds = DocUtil.getListOfString(allSitesMap, geoHash);

            for (String docId : allSitesDocIds) {
                Document doc = application.getDatabase().getDocument(docId);
                if (Util.isDocExist(doc)) {
                    SiteDocument thisSite = new SiteDocument(doc);
                    // A site is kept only if it is not suspended and either belongs to the active
                    // client, or no client is active and it is non-exclusive with at least one
                    // campaign. For example, with no active client, an exclusive site or one with
                    // zero campaigns is dropped.
                    if (!thisSite.getSuspended() && (String.valueOf(thisSite.getOrgId()).equals(Global.ACTIVE_CLIENT) ||
                            (Global.ACTIVE_CLIENT.equals("") && !thisSite.getExclusive() && thisSite.getSiteCamps().size() > 0))) {
                        sites.add(thisSite);
                    }
                }
            }
        }

        return sites;
    }

    /**
     * Instead of using one geohash key, collects the site ids from every list-valued property of
     * each org's site map. Sites then pass the same suspension, client and exclusivity filter as
     * in the geohash lookup.
     */
    protected static List<SiteDocument> getAllSites(Activity activity)
    {
        //Instantiate necessary variables
        List<SiteDocument> sites = new ArrayList<>();
        Application application = (Application) activity.getApplication();
        List<String> allSitesDocIds = new ArrayList<>();
        List<String> allOrgIds = new ArrayList<>();
        Set<String> allSiteDocIds = new HashSet<>();

        if (Global.ACTIVE_CLIENT.equals("")) {
            String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();
            allOrgIds = DocUtil.getListOfString(application.getDatabase().getDocument(deviceUserDocId), "orgChannels");
        } else {
            allOrgIds.add(Global.ACTIVE_CLIENT);
        }

        for (String orgId : allOrgIds) {
            //Fetch All Sites Map
            String allSitesMapDocId = "allSitesMap_" + orgId;
            Document allSitesMap = application.getDatabase().getDocument(allSitesMapDocId);
            // The map is copied so that iteration does not depend on the document's property map;
            // values that are not lists, such as document metadata, are ignored by the instanceof
            // check below.
            HashMap<String, Object> allSitesMapList = new HashMap<>(allSitesMap.getProperties());

            //Extract all sites doc ID with no duplicates
            for (Map.Entry<String, Object> entry : allSitesMapList.entrySet()) {
                if (entry.getValue() instanceof List) {
                    for (Object siteId : (List) entry.getValue()) {
                        allSiteDocIds.add((String) siteId);
                    }
                }
            }
            // allSitesDocIds holds the ids already fetched for earlier orgs; only the new ones are
            // fetched, so a site is added once.
            allSiteDocIds.removeAll(allSitesDocIds);
            allSitesDocIds.addAll(allSiteDocIds);

            //Fetch extracted sites from DB
            for (String docId : allSiteDocIds) {
                Document doc = application.getDatabase().getDocument(docId);
                if (Util.isDocExist(doc)) {
                    SiteDocument thisSite = new SiteDocument(doc);
                    if (!thisSite.getSuspended() && (String.valueOf(thisSite.getOrgId()).equals(Global.ACTIVE_CLIENT) || (Global.ACTIVE_CLIENT.equals("") && !thisSite.getExclusive() && thisSite.getSiteCamps().size() > 0))) {
                        sites.add(thisSite);
                    }
                }
            }
        }
        return sites;
    }

    /**
     * Searches the device's precision-5 geohash cell and its 8 neighbours. Fewer than 10 hits
     * replaces them with the much larger precision-3 cell and its neighbours; 10 to 29 hits adds
     * the outer ring of 16 precision-5 cells; 30 or more are used as they are. Sites are then
     * given distances, sorted and trimmed. Any exception, including a missing location, yields an
     * empty list.
     */
    public static List<SiteDocument> getNearbySites(Activity activity)
    {
        List<SiteDocument> sites = new ArrayList<>();
        List<SiteDocument> retSites = new ArrayList<>();

        try {
            //get my location
            Location myLocation = Util.getLocation(activity);
            if (myLocation == null) {
                // Throwing here sends control to the empty catch block, so the method returns the
                // still-empty retSites.
                throw new Exception(MLHelper.get("failLocation"));
            }

            double lat = myLocation.getLatitude();
            double lng = myLocation.getLongitude();

            //Get geoBox list by precision of 5
            String geo5 = GeoHash.geoHashStringWithCharacterPrecision(lat, lng, 5);
            sites.addAll(getSitesBasedOnGeoHash(geo5, activity));

            GeoHash geoHash = GeoHash.withCharacterPrecision(lat, lng, 5);
            GeoHash[] adjGeo = geoHash.getAdjacent();

            //Get  8 adajacent geoboxes
            for (GeoHash adj : adjGeo) {
                sites.addAll(getSitesBasedOnGeoHash(adj.toBase32(), activity));
            }

            //Case 1: No Result Found (Site Count Less Than 10) : Search with geo-precision 3
            if (sites.size() < 10) {
                sites.clear();

                String geo3 = GeoHash.geoHashStringWithCharacterPrecision(lat, lng, 3);
                sites.addAll(getSitesBasedOnGeoHash(geo3, activity));

                GeoHash geoHash3 = GeoHash.withCharacterPrecision(lat, lng, 3);
                GeoHash[] adjGeo3 = geoHash3.getAdjacent();

                for (GeoHash adj : adjGeo3) {
                    sites.addAll(getSitesBasedOnGeoHash(adj.toBase32(), activity));
                }
            }
            //Case 2 : Result Found but is not adequate (Site Count is More than 10 but Less than 30): Search with additional outer 16 adjacent geoboxes
            else if (sites.size() < 30) {

                // The boxes are numbered as a 5x5 grid read row by row, from 1 at the top left to
                // 25 at the bottom right, with the device's cell at 13. Boxes 7, 9, 17 and 19 are
                // the diagonal corners of the inner ring, and each outer-ring box is reached from
                // the nearest of them.
                GeoHash box7 = geoHash.getNorthernNeighbour().getWesternNeighbour();
                GeoHash box9 = geoHash.getNorthernNeighbour().getEasternNeighbour();
                GeoHash box17 = geoHash.getSouthernNeighbour().getWesternNeighbour();
                GeoHash box19 = geoHash.getSouthernNeighbour().getEasternNeighbour();

                GeoHash box1 = box7.getNorthernNeighbour().getWesternNeighbour();
                GeoHash box2 = box7.getNorthernNeighbour();
                GeoHash box3 = box7.getNorthernNeighbour().getEasternNeighbour();
                GeoHash box4 = box9.getNorthernNeighbour();
                GeoHash box5 = box9.getNorthernNeighbour().getEasternNeighbour();
                GeoHash box6 = box7.getWesternNeighbour();
                GeoHash box10 = box9.getEasternNeighbour();
                GeoHash box11 = box7.getWesternNeighbour().getSouthernNeighbour();
                GeoHash box15 = box9.getEasternNeighbour().getSouthernNeighbour();
                GeoHash box16 = box17.getWesternNeighbour();
                GeoHash box20 = box19.getEasternNeighbour();
                GeoHash box21 = box17.getSouthernNeighbour().getWesternNeighbour();
                GeoHash box22 = box17.getSouthernNeighbour();
                GeoHash box23 = box17.getSouthernNeighbour().getEasternNeighbour();
                GeoHash box24 = box19.getSouthernNeighbour();
                GeoHash box25 = box19.getSouthernNeighbour().getEasternNeighbour();

                // Only the 16 outer-ring boxes are queried here, because the centre and the 8
                // inner boxes were already added above.
                sites.addAll(getSitesBasedOnGeoHash(box1.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box2.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box3.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box4.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box5.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box6.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box10.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box11.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box15.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box16.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box20.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box21.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box22.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box23.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box24.toBase32(), activity));
                sites.addAll(getSitesBasedOnGeoHash(box25.toBase32(), activity));

            }
            //Case 3: If Site Count is More than 30 then continue

            // Keep sites within 50 km, returning at most the 10 closest.
            for (SiteDocument thisSite : sites) {
                //Calculate distance and put in model
                thisSite.setDistance(calculateDistance(thisSite.getLatitude(), thisSite.getLongitude(), myLocation));
            }
            Collections.sort(sites);

            for (SiteDocument site : sites) {
                // 50000 metres is 50 km; a site at 49,999 m is kept and one at exactly 50,000 m is
                // not. Sites further away are skipped but do not stop the loop.
                if (site.getDistance() < 50000) {
                    retSites.add(site);
                }

                if (retSites.size() >= 10) {
                    break;
                }
            }
        }
        catch (Exception e)
        {

        }

        //Return a list of site documents for further processing
        return retSites;
    }

    /**
     * Text search over sites, returning at most 50. If the first word of the search contains the
     * org's acronym, the search becomes offsite: every site of the scoped orgs is searched, only
     * offsite campaigns count and no distance limit applies. Otherwise the precision-3 cell and
     * its 8 neighbours are searched, only onsite campaigns count and sites must lie within 100 km.
     */
    public static List<SiteDocument> searchSitesWithParameter(Activity activity, String searchString, String orgId)
    {
        boolean offsiteSearch = false;
        List<SiteDocument> sites = new ArrayList<>();
        List<SiteDocument> retSites = new ArrayList<>();
        Application application = (Application) activity.getApplication();

        //Check if offsite search
        Document orgDoc = application.getDatabase().getDocument("org_" + orgId);
        if (DocUtil.getString(orgDoc, "acronym") != null && !DocUtil.getString(orgDoc, "acronym").equals("")) {
            String acronym = DocUtil.getString(orgDoc, "acronym");
            // Example: with acronym "ABC", the search "abc cafe" turns offsite, and removing the
            // acronym's three characters and trimming leaves "cafe" as the term.
            if (searchString.split(" ")[0].toLowerCase().contains(acronym.toLowerCase())) {
                offsiteSearch = true;
                searchString = searchString.substring(acronym.length()).trim();
            }
        }

        //Search proper
        try {
            List<SiteDocument> sitesResult = new ArrayList<>();
            //get my location
            Location myLocation = Util.getLocation(activity);

            if (myLocation == null || Util.locationUndetected) {
                // The alert only informs the user; the method carries on with the location it has.
                Util.alertNoLocationService(activity);
            }

            Double lat = myLocation.getLatitude();
            Double lng = myLocation.getLongitude();

            if (offsiteSearch) {
                sitesResult = getAllSites(activity);
            } else {
                String geo3 = GeoHash.geoHashStringWithCharacterPrecision(lat, lng, 3);
                sitesResult.addAll(getSitesBasedOnGeoHash(geo3, activity));

                GeoHash geoHash3 = GeoHash.withCharacterPrecision(lat, lng, 3);
                GeoHash[] adjGeo3 = geoHash3.getAdjacent();

                for (GeoHash adj : adjGeo3) {
                    sitesResult.addAll(getSitesBasedOnGeoHash(adj.toBase32(), activity));
                }
            }

            for (SiteDocument thisSite : sitesResult) {
                // Matching is case-insensitive substring search in the site's search text. In an
                // offsite search with nothing after the acronym, the empty term matches every
                // site.
                if (((offsiteSearch && searchString.isEmpty()) || (offsiteSearch && thisSite.getSearchtext().toLowerCase().contains(searchString.toLowerCase())) || thisSite.getSearchtext().toLowerCase().contains(searchString.toLowerCase()))) {
                    long distance = calculateDistance(thisSite.getLatitude(), thisSite.getLongitude(), myLocation);
                    thisSite.setDistance(distance);

                    // Sites with no campaign of the matching kind (offsite or onsite) are dropped;
                    // the filtered campaign list is attached to each kept site.
                    if (getSiteCampaigns(activity, thisSite.getId(), offsiteSearch).size() > 0) {
                        thisSite.setSiteCampaigns(getSiteCampaigns(activity, thisSite.getId(), offsiteSearch));
                        sites.add(thisSite);
                    }
                }
            }
        } catch (Exception e) {

        }

        Collections.sort(sites);
        // Remove site based on 100 km range and limited set to return.
        for (SiteDocument site : sites) {

            // Offsite results ignore distance; onsite results must be under 100,000 metres (100
            // km). Sorting first means the 50 kept are the first 50 in SiteDocument's natural
            // order.
            if (offsiteSearch || site.getDistance() < 100000) {
                retSites.add(site);
            }

            if (retSites.size() >= 50) {
                break;
            }
        }

        return retSites;
    }

    /**
     * Returns the straight-line distance in metres from myLocation to the given point, truncated
     * to a long; a distance of 1234.9 m gives 1234. A null myLocation returns 0 instead of
     * failing.
     */
    public static long calculateDistance(double lat, double lng,Location myLocation)
    {
        long result = 0;
        double currLat = 0.0;
        double currLng = 0.0;
        float calcDistance = 0;

        if(myLocation == null)
        {
            result = (long) calcDistance;
        }
        else
        {
            //Calculate distance
            currLat = myLocation.getLatitude();
            currLng = myLocation.getLongitude();

            //calculate distance between two points
            // get the first site location

            Location currLocation =new Location("currLocation");
            currLocation.setLatitude(currLat);
            currLocation.setLongitude(currLng);

            Location siteLocation = new Location("siteLocation");
            siteLocation.setLatitude(lat);
            siteLocation.setLongitude(lng);

            calcDistance = currLocation.distanceTo(siteLocation);

            result = (long) calcDistance;
        }

        return result;
    }

    /**
     * Decodes the org document's "orgLogo" property from Base64 into a Bitmap, stores it through
     * WSHelper.putOrgLogos under "<orgId>logo" (org 42 gives "42logo") and returns it. An empty
     * string, a missing property or a decoding error gives null.
     */
    public static Bitmap getOrgLogo(Activity activity, long orgId)
    {
        Application application = (Application) activity.getApplication();
        Document orgDoc = application.getDatabase().getDocument("org_" + orgId);

        try {
            if (orgDoc != null) {
                String imgString = orgDoc.getCurrentRevision().getProperty("orgLogo").toString();
                if (!imgString.isEmpty()) {
                    byte[] imgData = Base64.decode(imgString);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    // The long id is narrowed to int before being turned into the cache key.
                    Integer i = (int)orgId;
                    WSHelper.putOrgLogos(i + "logo", bitmap);
                    return bitmap;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns the org document's "geoData" property as text, and "true" whenever the document or
     * property cannot be read, because any exception while reading it falls through to the final
     * return.
     */
    public static String getGeoData(Activity activity, long orgId)
    {
        Application application = (Application) activity.getApplication();
        Document orgDoc = application.getDatabase().getDocument("org_" + orgId);

        try {
            if ( orgDoc != null )
            {
                String s = orgDoc.getCurrentRevision().getProperty("geoData").toString();
                if (s == null )
                {
                    s = "true";
                }
                return s;
            }
        } catch (Exception e)
        {
        }
        return "true";
    }

    /**
     * Compares the installed app's versionCode with the "version" property of
     * "appDataAndroid_<client>", where no active client uses "0". An older install needs an
     * upgrade, which is required only when "optional" is the text "false". Example: installed 41,
     * document version 42, optional "true" gives UPGRADE_OPTIONAL.
     */
    public static void checkDeviceVersion(Activity activity)
    {

            Application application = (Application) activity.getApplication();
            Document appDoc = application.getDatabase().getDocument("appDataAndroid_" + (Global.ACTIVE_CLIENT.equals("") ? "0" : Global.ACTIVE_CLIENT));

            try{
                 if ( appDoc != null )
                 {
                     // The flag is reset before the comparison, so if parsing or the package
                     // lookup throws, it stays at UPGRADE_NOT_REQUIRED. If the document is null,
                     // it keeps whatever value it had.
                     Global.NEED_UPGRADE = Global.UPGRADE_NOT_REQUIRED;
                     PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                     int ruxVersionCode = pinfo.versionCode;
                     SavedRevision appDocCurrent = appDoc.getCurrentRevision();
                     if (ruxVersionCode < Integer.parseInt(appDocCurrent.getProperty("version").toString()))
                     {
                         if (  appDocCurrent.getProperty("optional").toString().equals("false") ) {
                             Global.NEED_UPGRADE = Global.UPGRADE_REQUIRED;
                         } else {
                             Global.NEED_UPGRADE = Global.UPGRADE_OPTIONAL;
                         }
                     }

                 }

             } catch ( Exception e)
            {

            }

    }

    /**
     * Loads the device user document into Global.deviceUser, then calls UserFactory.setInitLcid.
     * Nothing happens if Couchbase is not ready or the document does not exist, and errors are
     * only logged.
     */
    public static void initDeviceUser(Activity activity)
    {
        if (Util.isCBReady(activity)) {
            String docId = "deviceuser_" + Common.getDeviceUserId();
            Document userDoc = ((Application) activity.getApplication()).getDatabase().getDocument(docId);

            try {
                if (Util.isDocExist(userDoc)) {
                    DeviceUserDocument userDocument = new DeviceUserDocument(userDoc);
                    Global.deviceUser = userDocument;
                    UserFactory.setInitLcid(activity);
                }

            } catch (Exception e) {
                Logger.write("CBQuery.initDeviceUser(): " + e.getMessage());
            }
        }
    }

    /**
     * Checks only that the current device user's document exists; lookup errors are logged and
     * reported as false.
     */
    public static boolean deviceUserDocumentExists(Activity activity)
    {
        boolean exists = false;

        try {
            String docId = "deviceuser_" + Common.getDeviceUserId();
            Application application = (Application) activity.getApplication();
            Document userDoc = application.getDatabase().getDocument(docId);
            exists = Util.isDocExist(userDoc);

        } catch (Exception e) {
            Logger.write("CBQuery.deviceUserDocumentExists(activity): " + e.getMessage());
        }

        return exists;
    }

    /**
     * True only when every org in scope has an "allSitesMap_<org>" document. The first missing one
     * returns false at once, and an empty org list also gives false because exists is never set.
     */
    public static boolean allSitesMapDocumentExists(Activity activity)
    {
        boolean exists = false;

        try {
            Application application = (Application) activity.getApplication();
            List<String> allOrgIds = new ArrayList<>();

            if (Global.ACTIVE_CLIENT.equals("")) {
                String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();
                allOrgIds = DocUtil.getListOfString(application.getDatabase().getDocument(deviceUserDocId), "orgChannels");
            } else {
                allOrgIds.add(Global.ACTIVE_CLIENT);
            }

            for (String orgId : allOrgIds) {
                String allSitesMapDocId = "allSitesMap_" + orgId;
                Document allSitesMap = application.getDatabase().getDocument(allSitesMapDocId);

                if (Util.isDocExist(allSitesMap)) {
                    exists = true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            Logger.write("CBQuery.allSitesMapDocumentExists(activity): " + e.getMessage());
        }

        return exists;
    }

    //endregion

    //region Camps
    public static List<CampaignDocument> getSiteCampaigns(Activity activity, long siteId)
    {
        List<CampaignDocument> camps = new ArrayList<CampaignDocument>();
        SiteDocument siteDoc = SiteDocument.getSingleSite(activity, siteId);

        for ( String campId: siteDoc.getSiteCamps() ) {
            if ( !CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess()) { // ONSITE
                camps.add(CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)));
            }
        }
        return camps;
    }

    /**
     * With offSiteSearch true, only campaigns allowing offsite access are returned; with it false,
     * only those that do not, the same result as the two-argument overload.
     */
    public static List<CampaignDocument> getSiteCampaigns(Activity activity, long siteId, boolean offSiteSearch)
    {
        List<CampaignDocument> camps = new ArrayList<CampaignDocument>();

        SiteDocument siteDoc = SiteDocument.getSingleSite(activity, siteId);

        for ( String campId: siteDoc.getSiteCamps() ) {
            if ( offSiteSearch && CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess() || (!offSiteSearch && !CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess())) {
                camps.add(CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)));
            }
        }

        return camps;
    }
    //endregion

    //region Questions
    public static QnrDataDetails createNewSurvey(Activity activity, QnrDataDetails qnrDataDetails, boolean notConnected)
    {
        QnrDefDocument qnrDefDocument = null;
        CampaignDocument camp = CampaignDocument.getSingleCampaign(activity, qnrDataDetails.getCampId());

        qnrDefDocument = QnrDefDocument.getSingleQnr(activity, camp.getQnrId(), qnrDataDetails.getLcid());
        SiteDocument siteDoc = SiteDocument.getSingleSite(activity, qnrDataDetails.getSiteId());

        String qnrDataStr;
        try
        {

            qnrDataStr = qnrDefDocument.getQnrData();
            WSHelper.surveyQuestions = new ParsedResponse(qnrDataStr).getReturn();
            WSHelper.surveyQuestions.putElem(new Tuple("campId", "int", qnrDataDetails.getCampId()));
            WSHelper.surveyQuestions.putElem(new Tuple("siteId", "int", qnrDataDetails.getSiteId()));
            WSHelper.surveyQuestions.putElem(new Tuple("mode", "string", qnrDataDetails.getMode()));
            // The lcid recorded is the one from the loaded definition document, not the one
            // requested in qnrDataDetails.
            WSHelper.surveyQuestions.putElem(new Tuple("lcid", "string", qnrDefDocument.getLcid()));
            // networkStatus holds the opposite of notConnected, so true means the device was
            // online when the survey began.
            WSHelper.surveyQuestions.putElem(new Tuple("networkStatus", "boolean", !notConnected));
            WSHelper.answersList = null;
            WSHelper.answersList = new ArrayList<>();

            WSHelper.qtns = WSHelper.surveyQuestions.getElemByKey("qtns");
            ArrayList<Tuple> qtnsArrayList = (ArrayList<Tuple>)(WSHelper.qtns.getValue());
                // Maps each question's "name" to its position in qtns; a later question with the
                // same name overwrites the earlier position.
                for (int i = 0; i < qtnsArrayList.size(); i++) {
                    WSHelper.qtnIndex.put(qtnsArrayList.get(i).getElemByKey("name").getStringVal(), i);
                }
            for ( int i = 0; i < WSHelper.qtns.countElems(); i++ )
            {
                Tuple thisElem = WSHelper.qtns.getElemByIndex(i);

                String qtnCatType = thisElem.getElemByKey("rptCatType").getStringVal();
                // Hide an already answered demographic question unless its answer has expired.
                if ( qtnCatType.equals("DEMO_GRAPHIC")) {
                    Date expiryDate = thisElem.getElemByKey("expiryRptCatType").getDateVal();

                    Date lastDate = getLastAnsweredDemographicQtn(thisElem.getElemByKey("name").getStringVal(), qnrDataDetails.getCampId());
                    // Hides the question when it was answered before (lastDate set) and either it
                    // has no expiry date, or it is not true that the expiry is on or after the
                    // last answer and today is past the expiry. Example: answered on day 10,
                    // expiry day 20: on day 25 it is shown again, on day 15 it stays hidden.
                    if ( (expiryDate == null && lastDate != null ) || ( lastDate != null && ( expiryDate == null || !( (Util.dateToDate(expiryDate).after(Util.dateToDate(lastDate)) || Util.dateToDate(expiryDate).equals(Util.dateToDate(lastDate)) ) && Util.dateToDate(Util.getCurrentTime()).after(Util.dateToDate(expiryDate)) ) ) ) ) {
                        // Hiding is done by overwriting the question's appRule with "1=0" and
                        // clearing its answer.
                        thisElem.putElem(new Tuple("appRule", "string", "1=0"));
                        thisElem.putElem(new Tuple("answer", "string", ""));

                    }
                }
                //Randomize Options
                if ( thisElem.getElemByKey("randomOrder").getBooleanVal() ) // RANDOM
                {
                    Tuple handy = thisElem.getElemByKey("picklist").getElemByKey("options");
                    // The shuffled options tuple is put back into the picklist; randomOption
                    // reorders the list in place.
                    thisElem.getElemByKey("picklist").putElem(randomOption(handy));
                }
            }
            // Both indexes start at -1 for every new survey, so navigation state from an earlier
            // survey does not carry over.
            WSHelper.currentIndex = -1;
            WSHelper.previousIndex = -1;
            Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedForCamp", String.valueOf(qnrDataDetails.getCampId()), siteDoc.getName());
            Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedForSite", siteDoc.getName(), String.valueOf(qnrDataDetails.getUserId()));
        }
        catch (Exception e)
        {
            // Fields of WSHelper already written before the failure keep their new values; only
            // the return value signals the error.
            Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedError", String.valueOf(qnrDataDetails.getCampId()), siteDoc.getName());
            return null;
        }

        return new QnrDataDetails(WSHelper.surveyQuestions);
    }
    //endregion

    //region Rewards
    public static Bitmap getRewardImage(Long rewardTypeId, boolean small, boolean round, Activity activity)
    {
        // Example key: reward type 7, small true, round false gives "7truefalse" followed by the
        // locale lcid, so each size, shape and language is cached separately.
        String key = rewardTypeId.toString() + small + round + Common.getLocaleLcid();

        Bitmap image = imageMap.get(key);

        if (image == null) {
            RewardTypeDocument rewardTypeDocument = RewardTypeDocument.getSingleReward(activity, rewardTypeId);

            if (small) {
                image = rewardTypeDocument.getImageSmall();
            } else {
                image = rewardTypeDocument.getImage();
            }

            if (round) {
                // Rounding with radius 10 is applied after choosing the size, and the rounded
                // bitmap is what gets cached.
                image = ImageHelper.getRoundedCornerBitmap(image, 10);
            }

            imageMap.put(key, image);
        }

        return image;
    }

    public static List<RewardDocument> getRewards(Activity activity)
    {
        return LiveQueries.activeRewards;
    }

    public static List<RewardDocument> getAllRewards(Activity activity)
    {
        return LiveQueries.allRewards;
    }
    //endregion

    //region Surveys

    public static List<QnrDocument> getAllSurveys(Activity activity)
    {
        return LiveQueries.allSurveys;
    }

    /**
     * Returns the latest submitted date of a valid, submitted survey of this campaign that has a
     * non-empty answer to qtnName, or null if none does. An unparseable submitted date throws
     * ParseException, which in createNewSurvey makes the survey fail.
     */
    public static Date getLastAnsweredDemographicQtn(String qtnName, long campId) throws ParseException
    {
        Date retDate = null;
        // getAllSurveys does not read its activity, so null is passed here.
        List<QnrDocument> allSurveys = getAllSurveys(null);
        // Submitted dates must follow this exact pattern, for example "2020-01-31 13:45:00.000"
        // read with millisecond precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        for (QnrDocument survey : allSurveys) {
            if ( survey.getCampId().equals(Long.toString(campId)) && survey.getStatus().equals("submitted") && survey.getInvalid() == 0) {
                String answer = survey.getAnswer(qtnName);
                Date surveyDate = format.parse(survey.getSubmittedDate());
                if ( !answer.equals("") && ( retDate == null || surveyDate.after(retDate) ) ) {
                    retDate = surveyDate;
                }
            }
        }
        return retDate;
    }
    //endregion

    //region Utilities
    private static Tuple randomOption(Tuple tuple)
    {
        List<Integer> fixedIndex = new ArrayList<>();
        if (tuple.isArray() && tuple.value instanceof List) {
            List subs = (List) tuple.value;
            //Get what is the list of fixed index
            for (int i = 0; i < subs.size(); i++) {
                if (tuple.getElemByIndex(i).getElemByKey("fixedPosition").getBooleanVal()) {
                    fixedIndex.add(i);
                }
            }
            for (int j = subs.size() - 1; j > 0; j--) {
                //Shuffle the object if not fixed
                if (!fixedIndex.contains(j)) {
                    int idx;
                    do {
                        // The redraw loop always ends, because j itself is not fixed and lies
                        // within 0..j. Example: 4 options with index 1 fixed: j=3 swaps with 0, 2
                        // or 3, j=2 with 0 or 2, and j=1 is skipped.
                        idx = new Random().nextInt((j + 1));
                    } while (fixedIndex.contains(idx));
                    Tuple temp = (Tuple) subs.get(j);
                    subs.set(j, subs.get(idx));
                    subs.set(idx, temp);
                }
            }
            tuple.value = subs;
        }
        return tuple;
    }

    //endregion
}
