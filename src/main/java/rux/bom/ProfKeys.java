/*
 * Holds profile choice lists: the contact-preference labels, translated through MLHelper when the
 * class is initialized, a map from each label back to its key, and a fixed list of country names.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfKeys {
	/**
	 * Labels are fixed in whatever locale is current at class initialization, so a later locale
	 * change does not update this list or the map below. A missing translation leaves the key
	 * itself as the label.
	 */
	public static ArrayList<String> PREF_CONTACT = new ArrayList<String>() {
		{
			add(MLHelper.get("noContact"));
			add(MLHelper.get("voice"));
			add(MLHelper.get("sms"));
			add(MLHelper.get("email"));
		}
	};
	
	/**
	 * Keys are the translated labels. If two labels translate to the same text, the later put
	 * decides the key for that label.
	 */
	public static HashMap prefContactMap = new HashMap() {
		{
			put(MLHelper.get("noContact"), "noContact");
			put(MLHelper.get("voice"), "voice");
			put(MLHelper.get("sms"), "sms");
			put(MLHelper.get("email"), "email");
		}
	};
	
	/**
	 * Names are plain strings that are not looked up through MLHelper.
	 */
	public static final ArrayList<String> COUNTRIES = new ArrayList<String>() {
		{
			add("United States");
			add("Russian Federation");
			add("Greece");
			add("Netherlands");
			add("Belgium");
			add("Belgium");
			add("Belgium");
			add("France");
			add("Luxembourg");
			add("Luxembourg");
			add("Spain");
			add("Peru");
			add("Mexico");
			add("Argentina");
			add("Chile");
			add("Columbia");
			add("Andora");
			add("Guatemala");
			add("El Salvador");
			add("Nicaragua");
			add("Costa Rica");
			add("Panama");
			add("Puerto Rico");
			add("Dominican Republic");
			add("Hungary");
			add("Italy");
			add("Romania");
			add("Switzerland");
			add("Switzerland");
			add("Switzerland");
			add("United Kingdom");
			add("Denmark");
			add("Sweden");
			add("Norway");
			add("Poland");
			add("Germany");
			add("Austria");
			add("Malaysia");
			add("Australia");
			add("New Zealand");
			add("Indonesia");
			add("Thailand");
			add("Japan");
			add("South Korea");
			add("Vietnam");
			add("China");
			add("Macau");
			add("Taiwan");
			add("Hong Kong");
			add("Turkey");
			add("Canada");
			add("Canada");
			add("Portugal");
			add("Brazil");
			add("Finland");
			add("Cyprus");
			add("Cyprus");
			add("Bulgaria");
			add("Estonia");
			add("Latvia");
			add("Lithuania");
			add("Ukraine");
			add("Czech Republic");
			add("Slovakia");
			add("Slovenia");
			add("Brunei");
			add("New Caledonia");
			add("French Polynesia");
			add("Pakistan");
			add("Oman");
			add("Lebanon");
			add("Egypt");
			add("Jordan");
			add("Kuwait");
			add("Saudi Arabia");
			add("UAE");
			add("Israel");
			add("Bahrain");
			add("Philippines");
		}
	};
	
	
	public static String getKeyFromValuePREFCONTACT(String text) {
		// Example: the translated voice label gives "voice". For text not in the map, get returns
		// null, and String.valueOf turns that into the string "null".
		return String.valueOf(prefContactMap.get(text));
	}
}
