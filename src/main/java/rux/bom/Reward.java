/*
 * Read-only view over a reward tuple that also formats text for display. The terms get HTML line
 * breaks. The validity line joins translated labels with the start and expiry dates, using a date
 * pattern taken from this reward, else from the reward in Global.submissionReward, else from the
 * shared default format.
 */
package rux.bom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Reward extends BomTuple {

	public Reward(Tuple tuple) {
		this.tuple = tuple;
	}

	public long getId() {
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getOrgId() {
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public long getUserId() {
		return tuple.getElemByKey("userId").getIntVal();
	}

	public String getTitle() {
		return tuple.getElemByKey("title").getStringVal();
	}

	public String getDescription() {
		return tuple.getElemByKey("description").getStringVal();
	}

	public String getSiteName() {
		return tuple.getElemByKey("siteName").getStringVal();
	}

	public String getRewardTC() {
		// Adds "<br>" before each bullet character and replaces each literal backslash-n pair with
		// "<br>". Example: A●B\nC, with a real backslash before n, becomes A<br>●B<br>C.
		return tuple.getElemByKey("rewardTC").getStringVal().replaceAll("\u25cf", "<br>\u25cf").replace("\\n", "<br>");
	}

	public boolean getShowRewardTC() {
		return tuple.getElemByKey("showtnc").getBooleanVal();
	}

	public String getValidFrom() {
		return getValidFromString(false);
	}
	
	public String getValidFromWithLineBreak() {
		return getValidFromString(true);
	}

	public String getValidFromString(boolean linebreak) {

		String orgDateFormat;
		SimpleDateFormat dateFormat;

		// Characters outside ASCII are stripped from the reward's pattern. If the result is empty,
		// the pattern falls back to the submission reward's pattern, and with no submission reward
		// to the default format.
		orgDateFormat = getDateFormat().replaceAll("[^\\p{ASCII}]", "");
	
		if (orgDateFormat == null || orgDateFormat.equals("")) {
			if (Global.submissionReward != null) {
				orgDateFormat = RewardObject.getDateFormat(Global.submissionReward);
			} else {
				orgDateFormat = null;
			}
		}

		if (orgDateFormat != null) {
		dateFormat = new SimpleDateFormat(orgDateFormat, Locale.getDefault());
		} else {
			dateFormat = Util.DATE_HUMAN_FORMAT;
		}
		
		String validEnd;
		// A blank or single-space translation leaves no suffix, and any other text is appended
		// after one space.
		if ((MLHelper.get("rewardValidEnd").equals(null))
			|| (MLHelper.get("rewardValidEnd").equals(""))
			|| (MLHelper.get("rewardValidEnd").equals(" "))) {
			validEnd = "";
		} else {
			validEnd = " " + MLHelper.get("rewardValidEnd");
		}
		String linebreakStr, separator, endLabel;
		// With a line break, labels are followed by ": " and the end label is the expiry text.
		// Without one, parts are joined by single spaces and the end label is the valid-between
		// text. Example: true gives start label, ": ", S, a newline, expiry label, ": ", E, then
		// the suffix.
		linebreakStr = (linebreak? "\n" : " ");
		separator = (linebreak? ": " : " ");
		endLabel = (linebreak? MLHelper.get("expiry") : MLHelper.get("rewardValidBetween"));
		
		return MLHelper.get("rewardValidStart")+separator + dateFormat.format(getStartDate()) + linebreakStr
				+ endLabel+separator
				+ dateFormat.format(getExpiry())+validEnd;
	}

	public Date getExpiry() {
		return tuple.getElemByKey("expiry").getDateVal();
	}

	public Date getStartDate() {
		return tuple.getElemByKey("startDate").getDateVal();
	}

	public Date getRedeemExpiry() {
		return tuple.getElemByKey("redeemExpiry").getDateVal();
	}

	public boolean getUseRedeemTimer() {
		return tuple.getElemByKey("useRedeemTimer").getBooleanVal();
	}

	public long getRedeemTimeInSeconds() {
		return tuple.getElemByKey("redeemTimeInSeconds").getIntVal();
	}
	
	public boolean isRedeemed() {
		return tuple.getElemByKey("redeemed").getBooleanVal();
	}

	public String getRewardType() {
		return tuple.getElemByKey("rewardType").getStringVal();
	}
	
	public String getDateFormat() {
		return tuple.getElemByKey("dateFormat").getStringVal();
	}
	
	public boolean getValidYet() {
		return tuple.getElemByKey("validYet").getBooleanVal();
	}
	
	public boolean getShowValidOnly() {
		return tuple.getElemByKey("showValidOnly").getBooleanVal();
	}

	public String getRewardInvalidMsg() {
		return tuple.getElemByKey("rewardInvalidMsg").getStringVal();
	}

	public String getRewardRuleMsg() {
		return tuple.getElemByKey("rule").getStringVal();
	}

	public String getQRNumber() {
		return tuple.getElemByKey("qrNumber").getStringVal();
	}

	public String getUniqueCode() {
		return tuple.getElemByKey("uniqueCode").getStringVal();
	}
}
