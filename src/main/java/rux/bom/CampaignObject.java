/*
 * Static helpers that read campaign fields from an untyped object that may be a CampaignSummary, a
 * CampaignDocument or a SiteCampaign. Each helper tests the type with instanceof, casts, and
 * delegates to that class's getter. Any other type, including null, gets a default: 0, null,
 * false, an empty string or Global.DEFAULT_INT_VALUE. Only getId and getName accept SiteCampaign.
 */
package rux.bom;

import rux.bom.document.CampaignDocument;
import rux.misc.Global;

public class CampaignObject {
    
	public static long getId(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return ((CampaignSummary) cObj).getId();
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).getId();
		}
		else if (cObj instanceof SiteCampaign) {
			// A SiteCampaign's id comes from its campId field rather than an id field.
			return ((SiteCampaign) cObj).getCampId();
		}
		return 0;
	}
	
	public static String getDescription(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return ((CampaignSummary) cObj).getDescription();
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).getDescription();
		}
		// A SiteCampaign lands here and gets null, although getName supports it.
		return null;
	}

	public static String getName(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return ((CampaignSummary) cObj).getName();
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).getName();
		}
		else if (cObj instanceof SiteCampaign) {
			return ((SiteCampaign) cObj).getName();
		}
		return null;
	}
	
	public static long getOrgId(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return ((CampaignSummary) cObj).getOrgId();
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).getOrgId();
		}
		// SiteCampaign gets 0 here too, just like an unknown type.
		return 0l;
	}

	public static boolean getAuthenticate(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return ((CampaignSummary) cObj).getAuthenticate();
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).getAuthenticate();
		}
		return false;
	}

	public static int daysBetweenSite(Object cObj) {
		if (cObj instanceof CampaignDocument) {
			// The limit getters return a wrapper that intValue narrows to int. Only
			// CampaignDocument carries these limits.
			return ((CampaignDocument) cObj).daysBetweenSite().intValue();
		}
		// Summaries, site campaigns and unknown types all share Global.DEFAULT_INT_VALUE, so
		// callers cannot tell "no limit set" apart from "wrong type".
		return Global.DEFAULT_INT_VALUE.intValue();
	}

	public static int daysBetweenAll(Object cObj) {
		if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).daysBetweenAll().intValue();
		}
		return Global.DEFAULT_INT_VALUE.intValue();
	}

	public static int siteLimitMonth(Object cObj) {
		if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).sitelimitMonth().intValue();
		}
		return Global.DEFAULT_INT_VALUE.intValue();
	}

	public static int campaignLimitMonth(Object cObj) {
		if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).campaignlimitMonth().intValue();
		}
		return Global.DEFAULT_INT_VALUE.intValue();
	}

	public static int surveysDayCamp(Object cObj) {
		if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).surveysDayCamp().intValue();
		}
		return Global.DEFAULT_INT_VALUE.intValue();
	}

	public static String dynamicMsg(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			// Summaries carry no messages and get "" rather than null, the same as unknown types.
			return "";
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).dynamicMsg();
		}
		return "";
	}

	public static String staticMsg(Object cObj) {
		if (cObj instanceof CampaignSummary) {
			return "";
		}
		else if (cObj instanceof CampaignDocument) {
			return ((CampaignDocument) cObj).staticMsg();
		}
		return "";
	}

}
