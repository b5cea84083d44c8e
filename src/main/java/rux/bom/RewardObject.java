/*
 * Gives read access to a reward's fields whether the caller holds a Reward or a RewardDocument, so
 * display code can take either one as a plain Object. Each static accessor tests the argument with
 * instanceof, checking Reward first, and forwards to the matching getter; any other value, null
 * included, gets a fallback of 0, false, null or an empty string. A few getters take an Activity
 * or Context, which only the RewardDocument side uses. The redeem, QR, unique-code and
 * rule-message accessors read Reward alone, and setRedeemExpiry is the only method that changes
 * anything, writing into a Reward's tuple.
 */
package rux.bom;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import rux.bom.document.RewardDocument;
import rux.ws.Tuple;

/**
 * Used to create a RewardObject that can be used as a DOM object regardless of coming from a Reward or RewardDocument
 *
 */
public class RewardObject
{
    /**
     * Holds no state; every member is static, so callers use the class without an instance.
     */
    public RewardObject()
    {
    }

    // Accessors
    public static long getId(Object reward)
    {
        // An object that is neither type gives 0, and so does null, because instanceof is false
        // for null.
        return reward instanceof Reward? ((Reward) reward).getId() : reward instanceof RewardDocument? ((RewardDocument) reward).getId() : 0;
    }

    public static long getOrgId(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getOrgId() : reward instanceof RewardDocument? ((RewardDocument) reward).getOrgId() : 0;
    }

    public static long getUserId(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getUserId() : reward instanceof RewardDocument? ((RewardDocument) reward).getUserId() : 0;
    }

    public static String getTitle(Object reward, Activity context)
    {
        // The context is used only for a RewardDocument; a Reward's title is read without it.
        return reward instanceof Reward? ((Reward) reward).getTitle() : reward instanceof RewardDocument? ((RewardDocument) reward).getTitle(context) : null;
    }

    public static String getDescription(Object reward, Activity context)
    {
        return reward instanceof Reward? ((Reward) reward).getDescription() : reward instanceof RewardDocument? ((RewardDocument) reward).getDescription(context) : null;
    }

    public static String getSiteName(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getSiteName() : reward instanceof RewardDocument? ((RewardDocument) reward).getSiteName() : null;
    }

    public static String getRewardTC(Object reward, Activity context)
    {
        return reward instanceof Reward? ((Reward) reward).getRewardTC() : reward instanceof RewardDocument? ((RewardDocument) reward).getRewardTC(context) : null;
    }

    public static boolean getShowRewardTC(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getShowRewardTC() : reward instanceof RewardDocument? ((RewardDocument) reward).getShowRewardTC() : false;
    }

    public static String getValidFrom(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getValidFrom() : reward instanceof RewardDocument? ((RewardDocument) reward).getValidFrom() : null;
    }

    public static String getValidFromWithLineBreak(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getValidFromWithLineBreak() : reward instanceof RewardDocument? ((RewardDocument) reward).getValidFromWithLineBreak() : null;
    }

    public static Date getExpiry(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getExpiry() : reward instanceof RewardDocument? ((RewardDocument) reward).getExpiry() : null;
    }

    public static Date getStartDate(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getStartDate() : reward instanceof RewardDocument? ((RewardDocument) reward).getStartDate() : null;
    }

    public static String getRewardType(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getRewardType() : reward instanceof RewardDocument? ((RewardDocument) reward).getRewardType() : null;
    }

    public static String getDateFormat(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getDateFormat() : reward instanceof RewardDocument? ((RewardDocument) reward).getDateFormat() : null;
    }

    public static boolean getValidYet(Object reward, Context context)
    {
        // This one takes a Context rather than an Activity; input that is neither type gives
        // false.
        return reward instanceof Reward? ((Reward) reward).getValidYet() : reward instanceof RewardDocument? ((RewardDocument) reward).getValidYet(context) : false;
    }

    public static boolean getShowValidOnly(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getShowValidOnly() : reward instanceof RewardDocument? ((RewardDocument) reward).getShowValidOnly() : false;
    }

    public static String getRewardInvalidMsg(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getRewardInvalidMsg() : reward instanceof RewardDocument? ((RewardDocument) reward).getRewardInvalidMsg() : null;
    }

    public static String getRewardRuleMsg(Object reward)
    {
        // Only a Reward has a rule message; a RewardDocument or any other input gives an empty
        // string rather than null.
        return reward instanceof Reward? ((Reward) reward).getRewardRuleMsg() : "";
    }

    public static String getQRNumber(Object reward)
    {
        // From here on each accessor reads Reward alone, so a RewardDocument gets the same
        // fallback as an unknown object.
        return reward instanceof Reward? ((Reward) reward).getQRNumber() : null;
    }

    public static String getUniqueCode(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getUniqueCode() : null;
    }

    public static Date getRedeemExpiry(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getRedeemExpiry() : null;
    }

    public static boolean getUseRedeemTimer(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).getUseRedeemTimer() : false;
    }

    public static long getRedeemTimeInMills(Object reward)
    {
        // Converts seconds to milliseconds; the long literal makes the product a long, so 90
        // seconds gives 90000 and large values do not overflow an int.
        return reward instanceof Reward? ((Reward) reward).getRedeemTimeInSeconds()*1000L : 0;
    }

    public static void setRedeemExpiry(Object reward, Date redeemExpiry)
    {
        // Stores the date as a new element of type date under the key redeemExpiry in the Reward's
        // tuple; any other input is ignored without error.
        if (reward instanceof Reward)
            ((Reward) reward).getTuple().putElem(new Tuple("redeemExpiry","date",redeemExpiry));
    }

    public static boolean isRedeemed(Object reward)
    {
        return reward instanceof Reward? ((Reward) reward).isRedeemed() : false;
    }
}
