/*
 * Wraps a web-service Tuple that describes a site and reads each field by key on every call, so
 * values always reflect the current tuple contents. The address getters go through the nested
 * "address" tuple, keyed by the Global address symbols. The only state kept outside the tuple is
 * templateList, which is set separately. Sorting orders sites by name and then by the address
 * tuple's string value.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.ws.BomTuple;
import rux.ws.Tuple;

public class SiteSummary extends BomTuple implements Comparable<SiteSummary> {

	/**
	 * Not read from the tuple; it holds only what setTemplateList stored and stays null until that
	 * is called.
	 */
	List<String> templateList = null;

	// Creator
	public SiteSummary(Tuple tuple) {
		this.tuple = tuple;
	}

	public long getId() {
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getOrgId() {
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}

	public Tuple getAddress() {
		return tuple.getElemByKey("address");
	}

	public long getDistance() {
		return tuple.getElemByKey("distance").getIntVal();
	}

	public long getAssignmentNumber() {
		return tuple.getElemByKey("assignmentNumber").getIntVal();
	}

	/**
	 * Reads the same "assignmentNumber" element as getAssignmentNumber, but takes its string value
	 * instead of its integer value.
	 */
	public String getAssignmentNoString() {
		return tuple.getElemByKey("assignmentNumber").getStringVal();
	}

	public Tuple getTemplate() {
		return tuple.getElemByKey("template");
	}

	public String getPhone() {
		return tuple.getElemByKey("phone").getStringVal();
	}

	public String getStreet() {
		// Each address getter fetches the nested "address" tuple again and then looks up its own
		// key inside it.
		return getAddress().getElemByKey(Global.STREET_SYM).getStringVal();
	}

	public String getTown() {
		return getAddress().getElemByKey(Global.TOWN_SYM).getStringVal();
	}

	public String getState() {
		return getAddress().getElemByKey(Global.STATE_SYM).getStringVal();
	}

	public String getPostCode() {
		return getAddress().getElemByKey(Global.PCODE_SYM).getStringVal();
	}

	public String getCountry() {
		return getAddress().getElemByKey(Global.COUNTRY_SYM).getStringVal();
	}

	public String formatAddress() {
		return UserFactory.formatAddress(this);
	}

	public String formatAddressPart(String part) {
		// The part string is passed straight through; nothing from this site is used.
		return UserFactory.formatAddressPart(part);
	}

	/**
	 * Saved site ids are not available; always returns null.
	 * @return null
	 */
	public static List<Integer> getSavedSiteIds() {
		return null;
	}

	public String getString() {
		return tuple.getElemByKey("id").getStringVal();
	}

	@Override
	public int compareTo(SiteSummary site) {
		// Names decide the order first, so "Alpha" sorts before "Beta" whatever their addresses;
		// addresses are compared only when the names are equal.
		int result = this.getName().compareTo(site.getName());

		if (result == 0) {
			result = this.getAddress().getStringVal().compareTo(site.getAddress().getStringVal());
		}

		return result;
	}

	public String getDisplayAddress() {
		return tuple.getElemByKey("displayAddress").getStringVal();
	}

	public void setDisplayAddress(String address) {
		// Stored under the same "displayAddress" key that getDisplayAddress reads, as a "string"
		// element.
		this.tuple.putElem(new Tuple("displayAddress", "string", address));
	}

	public void setTemplateList(List<String> templateList) {
		this.templateList = templateList;
	}

	public List<String> getTemplateList() {
		return templateList;
	}

	public String getBinaryData() {
		// The value comes from the "level1" element, read as a string.
		return tuple.getElemByKey("level1").getStringVal();
	}

	public String getCategory() {
		return tuple.getElemByKey("category").getStringVal();

	}

	public String getType() {
		return tuple.getElemByKey("type").getStringVal();
	}

	public String getGroup() {
		return tuple.getElemByKey("group").getStringVal();
	}

	public OpenHours getOpenHours() {
		// Builds a new OpenHours wrapper around the "openHours" element on each call.
		return new OpenHours(tuple.getElemByKey("openHours"));
	}

	public String getLatitude() {
		return tuple.getElemByKey("lat").getStringVal();
	}

	public String getLongitude() {
		return tuple.getElemByKey("lng").getStringVal();
	}

	public List<SiteCampaign> getSiteCampaigns() {
		// The "siteCamps" array is raw, so each element is cast to Tuple, and an element of any
		// other type throws ClassCastException. The returned list is newly built on each call.
		ArrayList handy = tuple.getElemByKey("siteCamps").getArray();
		List<SiteCampaign> siteCamps = new ArrayList<SiteCampaign>();
		for (Object elem : handy) {
			siteCamps.add(new SiteCampaign((Tuple) elem));
		}
		return siteCamps;
	}

	public SiteGroup asSiteGroup(String title) {
		// Wraps this site in a SiteGroup under the given title.
		return new SiteGroup(title, this);
	}
}
