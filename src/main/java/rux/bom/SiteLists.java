/*
 * Fetches the sites near the user's current location, keeps the result in a static field,
 * announces it on the event bus and returns it.
 */
package rux.bom;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import java.util.List;

import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Used to provide easy access to a list of sites
 *
 */
public class SiteLists
{
    private static List<SiteSummary> sites;

    public static List<SiteSummary> getNearbySitesAndCache(Activity activity)
    {
        Location userLocation = Util.getLocation(activity);
        String shopperType = null;

        // Field agents use their own shopper type; otherwise a non-promo app with a non-empty
        // active client uses the selected version, and anything else leaves it null.
        if (Global.isFieldAgent())
            shopperType = Global.shopper.getShopperType();
        else if (!Global.isPromo() && !Global.ACTIVE_CLIENT.equals(""))
            shopperType = Global.selectedVersion;

        sites = WSHelper.getNearbySites(activity,userLocation,shopperType);

        try
        {
            // A failed post is only logged
            BusProvider.getInstance().post(new SiteListChangedEvent(sites));
        }
        catch (RuntimeException e)
        {
            Log.d("onSiteListChanged",e.getMessage());
        }

        return sites;
    }
}
