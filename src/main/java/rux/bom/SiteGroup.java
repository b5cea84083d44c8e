package rux.bom;

import java.util.List;

/**
 * Holds a site together with its site campaigns.
 *
 */

public class SiteGroup
{
    List<SiteCampaign> siteCamps;
    SiteSummary site;

    /**
     * groupName is not stored. The campaign list is taken from the site once, at construction.
     */
    public SiteGroup(String groupName, SiteSummary site)
    {
        this.siteCamps = site.getSiteCampaigns();
        this.site = site;
    }

    public List<SiteCampaign> getSiteCamps()
    {
        return siteCamps;
    }
}
