/*
 * Lets display code read a site's fields whether it holds a SiteDocument or a SiteSummary, passed
 * as a plain Object. Each static accessor tests the argument with instanceof and forwards to the
 * matching getter; other input, null included, gets 0, null or an empty string. getTemplate turns
 * a summary's symbol tuple into field-name strings and caches the list on the summary, and
 * getDefinedValueForKey maps key names onto the category, type, group and binary-data accessors.
 * Coordinates and group building come only from a SiteSummary.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.ws.Tuple;

/**
 * Used to create a SiteObject that can be used as a DOM object regardless of coming from a SiteSummary or SiteDocument
 *
 */
public class SiteObject
{
    /**
     * Holds no state; all members are static.
     */
    public SiteObject()
    {
    }

    // Accessors
    public static long getSiteId(Object site)
    {
        // SiteDocument is tested first in most accessors; an object of neither type gives 0.
        return site instanceof SiteDocument ? ((SiteDocument) site).getId() : site instanceof SiteSummary ? ((SiteSummary) site).getId() : 0;
    }

    public static long getOrgId(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getOrgId() : site instanceof SiteSummary ? ((SiteSummary) site).getOrgId() : 0;
    }

    public static String getSiteName(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getName() : site instanceof SiteSummary ? ((SiteSummary) site).getName() : null;
    }

    public static String getDisplayAddress(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getDisplayAddress() : site instanceof SiteSummary ? ((SiteSummary) site).getDisplayAddress() : null;
    }

    public static long getDistance(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getDistance() : site instanceof SiteSummary ? ((SiteSummary) site).getDistance() : 0;
    }

    public static List<String> getTemplate(Object site)
    {
        // Stays null when the site is neither type.
        List<String> siteTemplate = null;

        if (site instanceof SiteDocument)
            siteTemplate = ((SiteDocument) site).getTemplate();
        else if (site instanceof SiteSummary)
        {
            // Build the template list from the tuple once and cache it on the summary
            if (((SiteSummary)site).getTemplateList() == null)
            {
                // Each element of the template tuple carries a symbol value that is compared
                // below.
                Tuple template = ((SiteSummary) site).getTemplate();
                // A fresh list is built per summary, so each summary keeps its own cached list.
                List<String> tmpList = new ArrayList<String>();
                Tuple tmp;

                // The element count is read once; an empty template gives an empty list that is
                // still cached.
                for (int count = 0, limit = template.countElems(); count < limit; count++)
                {
                    tmp = template.getElemByIndex(count);

                    // Symbols are matched against the Global constants in order and a symbol
                    // matching none is dropped, so a tuple of STREET_SYM, TOWN_SYM and an unknown
                    // symbol yields street, town.
                    if (tmp.getSymbolVal().equals(Global.ADDRESS_SYM))
                        tmpList.add("address");
                    else if (tmp.getSymbolVal().equals(Global.STREET_SYM))
                        tmpList.add("street");
                    else if (tmp.getSymbolVal().equals(Global.TOWN_SYM))
                        tmpList.add("town");
                    else if (tmp.getSymbolVal().equals(Global.STATE_SYM))
                        tmpList.add("state");
                    else if (tmp.getSymbolVal().equals(Global.PCODE_SYM))
                        tmpList.add("pcode");
                    else if (tmp.getSymbolVal().equals(Global.COUNTRY_SYM))
                        tmpList.add("country");
                    else if (tmp.getSymbolVal().equals(Global.PHONE_SYM))
                        tmpList.add("phone");
                    else if (tmp.getSymbolVal().equals(Global.ASSIGNMENT_NUM_SYM))
                        tmpList.add("assignmentNumber");
                }

                ((SiteSummary)site).setTemplateList(tmpList);
            }

            // Later calls return the cached list without reading the tuple again, so template
            // changes after the first call are not seen.
            siteTemplate = ((SiteSummary) site).getTemplateList();
        }

        return siteTemplate;
    }

    public static String formatAddress(Object site)
    {
        // Address accessors fall back to an empty string rather than null.
        return site instanceof SiteDocument ? ((SiteDocument) site).formatAddress() : site instanceof SiteSummary ? ((SiteSummary) site).formatAddress() : "";
    }

    // Assume part is matching the correct attribute
    public static String formatAddressPart(Object site, String part)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).formatAddressPart(part) : site instanceof SiteSummary ? ((SiteSummary) site).formatAddressPart(part) : "";
    }

    public static String getStreet(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getStreet() : site instanceof SiteSummary ? ((SiteSummary) site).getStreet() : "";
    }

    public static String getTown(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getTown() : site instanceof SiteSummary ? ((SiteSummary) site).getTown() : "";
    }

    public static String getState(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getState() : site instanceof SiteSummary ? ((SiteSummary) site).getState() : "";
    }

    public static String getPostCode(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getPostCode() : site instanceof SiteSummary ? ((SiteSummary) site).getPostCode() : "";
    }

    public static String getPhone(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getPhone() : site instanceof SiteSummary ? ((SiteSummary) site).getPhone() : "";
    }

    public static String getCountry(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getCountry() : site instanceof SiteSummary ? ((SiteSummary) site).getCountry() : "";
    }

    public static String getAssignmentNoString(Object site)
    {
        // Assignment number as text; getAssignmentNumber below gives the number itself and 0 on
        // unknown input.
        return site instanceof SiteDocument ? ((SiteDocument) site).getAssignmentNoString() : site instanceof SiteSummary ? ((SiteSummary) site).getAssignmentNoString() : "";
    }

    public static void setDisplayAddress(Object site, String newDisp)
    {
        // Any other input is ignored without error.
        if (site instanceof SiteDocument)
            ((SiteDocument) site).setDisplayAddress(newDisp);
        else if (site instanceof SiteSummary)
            ((SiteSummary) site).setDisplayAddress(newDisp);
    }

    public static long getAssignmentNumber(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getAssignmentNumber() : site instanceof SiteSummary ? ((SiteSummary) site).getAssignmentNumber() : 0;
    }

    public static String getBinaryData(Object site)
    {
        // Empty string for unknown input, unlike the category, type and group getters that give
        // null.
        return site instanceof SiteDocument ? ((SiteDocument) site).getBinaryData() : site instanceof SiteSummary ? ((SiteSummary) site).getBinaryData() : "";
    }

    public static String getCategory(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getCategory() : site instanceof SiteSummary ? ((SiteSummary) site).getCategory() : null;
    }

    public static String getType(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getType() : site instanceof SiteSummary ? ((SiteSummary) site).getType() : null;
    }

    public static String getGroup(Object site)
    {
        return site instanceof SiteDocument ? ((SiteDocument) site).getGroup() : site instanceof SiteSummary ? ((SiteSummary) site).getGroup() : null;
    }

    // Handled keys: category, type, group and level1; any other key gives null
    public static String getDefinedValueForKey(Object site, String key)
    {
        // The key must not be null because equals is called on it; level1 reads the binary data
        // rather than a field of that name.
        return key.equals("category") ? getCategory(site) : key.equals("type") ? getType(site) : key.equals("group") ? getGroup(site) : key.equals("level1") ? getBinaryData(site) : null;
    }

    public static OpenHours getOpenHours(Object site)
    {
        // Here SiteSummary is tested first; the order matters only for an object that is both
        // types.
        return site instanceof SiteSummary ? ((SiteSummary) site).getOpenHours() : site instanceof SiteDocument ? ((SiteDocument) site).getOpenHours() : null;
    }

    public static boolean checkOpen(String openHours)
    {
        // Open when the string contains the character 1 anywhere: 0001000 gives true, an empty
        // string gives false, and the string must not be null.
        return openHours.contains("1");
    }

    public static String getLatitude(Object site)
    {
        // Only a summary carries coordinates; a SiteDocument gives null like unknown input.
        return site instanceof SiteSummary ? ((SiteSummary) site).getLatitude() : null;
    }

    public static String getLongitude(Object site)
    {
        return site instanceof SiteSummary ? ((SiteSummary) site).getLongitude() : null;
    }

    public static List<SiteCampaign> getSiteCampaigns(Object site)
    {
        // SiteSummary is tested first, as in getOpenHours; unknown input gives null rather than an
        // empty list.
        return site instanceof SiteSummary ? ((SiteSummary) site).getSiteCampaigns() : site instanceof SiteDocument? ((SiteDocument)site).getSiteCampaigns() : null;
    }

    public static SiteGroup asGroup(Object site, String title)
    {
        // The title is passed to asSiteGroup; a SiteDocument or other input gives null.
        return site instanceof SiteSummary? ((SiteSummary) site).asSiteGroup(title): null;
    }
}
