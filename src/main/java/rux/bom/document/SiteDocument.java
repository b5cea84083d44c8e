/*
 * Wraps a site document together with per-instance state that callers set: a distance, a display
 * address and the site's campaign documents. Text fields are read as properties and passed through
 * Util.decode; an absent or undecodable value gives an empty string, and an absent numeric field
 * gives 0. compareTo orders sites by the distance set through setDistance, so a list can be sorted
 * nearest first. The template list is parsed once from a JSON array and cached. Opening hours and
 * site campaigns are rebuilt as Tuple trees for the OpenHours and SiteCampaign types.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

import rux.app.Application;
import rux.bom.OpenHours;
import rux.bom.SiteCampaign;
import rux.bom.UserFactory;
import rux.misc.Util;
import rux.ws.Tuple;

public class SiteDocument implements Comparable {

    Document site;
    /**
     * Not stored in the document. It is set by setDistance and read by compareTo.
     */
    public long distance;
    public String displayAddress;
    /**
     * Must be filled by setSiteCampaigns before getSiteCampaigns is called, because that method
     * iterates this list directly.
     */
    public List<CampaignDocument> siteCampaigns;

    /**
     * Cache for getTemplate. Null means it has not been parsed yet or the document has no
     * template; setTemplate can replace it.
     */
    public List<String> template = null;

    /** Creates a new instance of SiteDocument */
    public SiteDocument(Document site) {
        this.site = site;
    }

    /**
     * Sorts in ascending order of distance. Comparing 120 with 300 gives -1, so the nearer site
     * comes first, and equal distances give 0. An argument that is not a SiteDocument throws
     * ClassCastException.
     */
    public int compareTo(Object o){
        SiteDocument other = (SiteDocument)o;
        return (getDistance() > other.getDistance() ? 1 :
                (getDistance() < other.getDistance() ? -1 : 0));
    }

    public long getId() {
        long id=0;
        // The value is converted through toString, so it parses whether it is stored as a number
        // or a string. An absent value gives 0.
        Object siteId = site.getProperty("siteId");
        if (siteId != null)
            id = Long.parseLong(siteId.toString());
        return id;
    }

    public long getOrgId() {
        long id=0;
        Object orgId = site.getProperty("orgId");
        if (orgId != null)
            id = Long.parseLong(orgId.toString());
        return id;
    }

    public String getName() {
        String name="";
        Object siteName = site.getProperty("name");
        if (siteName != null) {
            try {
                // A decoding failure is swallowed and leaves the empty-string default. The other
                // decoded text getters below behave the same way.
                name = Util.decode(siteName.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return name;
    }

    public String getSearchtext() {
        String txt="";
        Object searchTxt = site.getProperty("searchtext");
        if (searchTxt != null) {
            try {
                txt = Util.decode(searchTxt.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return txt;
    }

    public long getDistance() {
        return distance;
    }

    public double getLatitude() {
        Object latObj = site.getProperty("lat");
        // Missing coordinates read as 0. A present but non-numeric value throws
        // NumberFormatException.
        return (latObj != null ? new Double(latObj.toString()) : 0);
    }

    public double getLongitude() {
        Object lngObj = site.getProperty("lng");
        return (lngObj != null ? new Double(lngObj.toString()) : 0);
    }
    
    public String getGeo3() {
        return DocUtil.getString(site, "geo3");
    }

    public String getGeo5() {
        return DocUtil.getString(site, "geo5");
    }
    
    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setSiteCampaigns(List siteCampaigns) {
        this.siteCampaigns = siteCampaigns;
    }

    public String getAssignmentNoString(){
        return "";
    }

    public List<String> getTemplate() {
        // The template is parsed only on the first call, and later calls return the cached list
        // even if the document changes. If parsing fails partway, the entries added before the
        // failure stay cached. With no template property the result stays null, so parsing is
        // tried again on the next call.
        if (template == null) {
            Object templateObj = site.getProperty("template");
            if (templateObj != null) {
                template = new ArrayList<String>();
                String templateString = templateObj.toString();
                try {
                    JSONArray jr = new JSONArray(templateString);
                    for (int i = 0; i < jr.length(); i++) {
                        template.add(jr.getString(i));
                    }
                } catch (JSONException ex) {
                }
            }
        }

        return template;
    }

    public String getPhone() {
        Object phoneObj = site.getProperty("phone");
        return phoneObj != null ? phoneObj.toString() : "";
    }

    public String getStreet() {
        Object streetObj = site.getProperty("street");
        if (streetObj != null) {
            try {
                return Util.decode(streetObj.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }
    
    public String getTown() {
        Object townObj = site.getProperty("town");
        if (townObj != null) {
            try {
                return Util.decode(townObj.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getState() {
        Object stateObj = site.getProperty("state");
        if (stateObj != null) {
            try {
                return Util.decode(stateObj.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getPostCode() {
        Object pcodeObj = site.getProperty("pcode");
        if (pcodeObj != null) {
            try {
                return Util.decode(pcodeObj.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getCountry() {
        Object countryObj = site.getProperty("country");
        if (countryObj != null) {
            try {
                return Util.decode(countryObj.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String formatAddress() {
        return UserFactory.formatAddress(this);

    }

    public String formatAddressPart(String part) {
        return UserFactory.formatAddressPart(part);
    }

    public void setDisplayAddress(String address) {
        this.displayAddress = address;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public int getAssignmentNumber() {
        Object assignObject = site.getProperty("assignmentNumber");
        // An absent value gives 0. Otherwise the value must be an integer string, or
        // Integer.parseInt throws.
        return assignObject != null ? Integer.parseInt(assignObject.toString()) : 0;
    }

    public void setTemplate(List<String> template) {
        this.template = template;
    }


    public String getBinaryData() {
        String level1="";
        Object binaryString = site.getProperty("level1");
        if (binaryString != null) {
            try {
                level1 = Util.decode(binaryString.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return level1;
    }

    public String getCategory() {
        String category="";
        Object siteCategory = site.getProperty("category");
        if (siteCategory != null) {
            try {
                category = Util.decode(siteCategory.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return category;
    }

    public String getType() {
        String type="";
        Object siteType = site.getProperty("type");
        if (siteType != null) {
            try {
                type = Util.decode(siteType.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return type;
    }

    public String getGroup() {
        String group="";
        Object siteGroup = site.getProperty("group");
        if (siteGroup != null) {
            try {
                group = Util.decode(siteGroup.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return group;
    }

    public OpenHours getOpenHours() {
        Map subs = new TreeMap();
        // Each day's raw property, null when unset, becomes a String tuple under its short day
        // name. The TreeMap sorts these keys alphabetically (fri, mon, sat, …), not in week order.
        String[] days = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
        Tuple tuple;
        for (String day : days) {
            Object dayVal = site.getProperty(day);
            tuple = new Tuple(day, "String", dayVal);
            subs.put(day, tuple);
        }
        Tuple t = new Tuple("openHours", "rux.bom.OpeningHours", subs);
        return new OpenHours(t);
    }

    public List<String> getSiteCamps() {
        return DocUtil.getListOfString(site, "siteCamps");
    }

    public List<SiteCampaign> getSiteCampaigns() {
        List<SiteCampaign> campaigns = new ArrayList();
        // Each campaign becomes a SiteCampaign built from a tuple holding id (always null),
        // campId, name and this site's ID, with the values passed as strings.
        for (CampaignDocument siteCamp : siteCampaigns) {
            Map subs = new TreeMap();
            subs.put("id", new Tuple("id", "int", null));
            subs.put("campId", new Tuple("campId", "int", String.valueOf(siteCamp.getId())));
            subs.put("name", new Tuple("name", "string", String.valueOf(siteCamp.getName())));
            subs.put("siteId", new Tuple("siteId", "int", String.valueOf(getId())));
            Tuple tuple = new Tuple("elem", "rux.bom.SiteCampaign", subs);
            campaigns.add(new SiteCampaign(tuple));
        }
        return campaigns;
    }

    public boolean getSuspended() {
        return DocUtil.getBoolean(site, "suspended");
    }

    public boolean getExclusive() {
        return DocUtil.getBoolean(site, "exclusive");
    }

    public static SiteDocument getSingleSite(Activity activity, Long siteId) {
        final Application application = (Application) activity.getApplication();
        // The document ID is site_ followed by the ID, so a null siteId gives site_null.
        final String docId = "site_" + siteId;
        final Document siteDoc = application.getDatabase().getDocument(docId);
        return new SiteDocument(siteDoc);
    }
}
