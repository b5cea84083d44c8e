/*
 * Reads a reward-type document from the local Couchbase Lite database. It exposes the type's text,
 * images, terms flag, and the interval and expiry day counts that RewardDocument.generateReward
 * uses to date a new reward. getSingleReward maps a numeric type ID to the document ID
 * rewardType_<id>.
 */
package rux.bom.document;

import android.app.Activity;
import android.graphics.Bitmap;

import com.couchbase.lite.Document;

import rux.app.Application;

public class RewardTypeDocument {

    Document rewardType;
    /**
    * Creates a new instance of RewardTypeDocument
    * @param rewardType the reward type document from the lite db.
    */
    public RewardTypeDocument(Document rewardType) {
        this.rewardType = rewardType;
    }

    public Long getId() {
        return DocUtil.getLong(rewardType, "rewardTypeId");
    }

    public String getDescription() {
        return DocUtil.getStringData(rewardType, "description");
    }

    public Bitmap getImage() {
        return getImageData("rewardImage");
    }

    public Bitmap getImageSmall() {
        return getImageData("rewardImageSmall");
    }

    public String getTitle() {
        return DocUtil.getStringData(rewardType, "title");
    }

    public String getRewardTC() {
        return DocUtil.getStringData(rewardType, "rewardTC");
    }

    public boolean getShowTnc() {
        return DocUtil.getBoolean(rewardType, "showtnc");
    }

    /**
     * Number of days from reward generation to the reward's start date.
     */
    public Integer getInterval() {
        return DocUtil.getInt(rewardType, "interval");
    }

    /**
     * Number of days the reward stays valid, counted from its start date.
     */
    public Integer getExpiry() {
        return DocUtil.getInt(rewardType, "expiry");
    }



    public static RewardTypeDocument getSingleReward(Activity activity, long rewardId) {
        final String docId = "rewardType_" + rewardId;

        final Application application = (Application) activity.getApplication();
        final Document rewardTypeDoc = application.getDatabase().getDocument(docId);
        return new RewardTypeDocument(rewardTypeDoc);
    }

    // Prefer the image stored under DocUtil.loteKey(key), else fall back to the plain key
    protected Bitmap getImageData(String key) {
        // The image under the DocUtil.loteKey form of the key is tried first. When that gives
        // null, the image under the plain key is returned instead.
        return (DocUtil.getImage(rewardType, DocUtil.loteKey(key)) != null) ? DocUtil.getImage(rewardType, DocUtil.loteKey(key)) : DocUtil.getImage(rewardType, key);
    }


}
