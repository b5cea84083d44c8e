/*
 * Event object carrying a list of site summaries, held by reference and returned unchanged by
 * getSites.
 */
package rux.app.bus;

import java.util.List;

import rux.bom.SiteSummary;

public class SiteListChangedEvent {
    List<SiteSummary> mSites;

    public SiteListChangedEvent(List<SiteSummary> sites){
        mSites = sites;
    }
    public List<SiteSummary> getSites(){
        return mSites;
    }
}
