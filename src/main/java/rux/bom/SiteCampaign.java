/*
 * Wraps a Tuple describing one site-campaign pair and reads its id, campaign id, name and site id
 * by key. The Parcelable members move no data: the Parcel constructor reads nothing and
 * writeToParcel writes nothing.
 */
package rux.bom;

import android.os.Parcel;
import android.os.Parcelable;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Used to store site-campaign pair information
 *
 */
public class SiteCampaign extends BomTuple implements Parcelable
{
    public SiteCampaign(Tuple tuple)
    {
        this.tuple = tuple;
    }

    public SiteCampaign(Parcel in) {
    }

    public static final Creator<SiteCampaign> CREATOR = new Creator<SiteCampaign>() {
        @Override
        public SiteCampaign createFromParcel(Parcel in) {
            return new SiteCampaign(in);
        }

        @Override
        public SiteCampaign[] newArray(int size) {
            return new SiteCampaign[size];
        }
    };

    public long getId()
    {
        // Integer values from the tuple are widened to long for the id getters.
        return tuple.getElemByKey("id").getIntVal();
    }

    public long getCampId()
    {
        return tuple.getElemByKey("campId").getIntVal();
    }

    public String getName()
    {
        return tuple.getElemByKey("name").getStringVal();
    }

    public long getSiteId()
    {
        return tuple.getElemByKey("siteId").getIntVal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
