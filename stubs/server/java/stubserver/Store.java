// Part of the stand-in server for the app's backend (SOAP gateway and sync service), written for this
// app: the one store both services serve from. It reads the seed JSON of the working data folder, keeps
// every record the app reads or writes as a sync document (org, site, campaign, questionnaire and
// reward-type documents built from the seed; device users, surveys and rewards as the app and the
// services write them), and mirrors the app's own survey and reward rules over that history.
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

class Store {

	/** The app's machine date pattern (Global.DEFAULT_DATE_FORMAT), on the wire and in survey documents. */
	static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	static final String DAY = "yyyy-MM-dd";
	static final int UNSET = -1; // Global.DEFAULT_INT_VALUE

	static class Doc {
		String id, rev;
		long seq;
		boolean deleted;
		Map<String, Object> body;
	}

	final Path dir;
	final Map<String, Object> seed = new HashMap<>();
	final Map<String, Map<String, Object>> orgs, sites, camps, qnrs, rewardTypes, attachments;
	final Map<String, Doc> docs = new LinkedHashMap<>();
	final Map<Long, Map<String, Object>> newSurveys = new HashMap<>();
	final Map<String, Map<String, Object>> deviceShopper = new HashMap<>();
	final Random random = new Random();
	long lastSeq, nextSurveyId = 7001, nextRewardId = 4001, nextAttachmentId = 9001;

	Store(Path dir) throws IOException {
		this.dir = dir;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.json")) {
			for (Path p : ds)
				seed.put(p.getFileName().toString().replace(".json", ""), Json.parse(Files.readString(p)));
		}
		orgs = byId("orgs");
		sites = byId("sites");
		camps = byId("campaigns");
		qnrs = byId("questionnaires");
		rewardTypes = byId("rewardTypes");
		attachments = byId("attachments");
		for (Map<String, Object> a : attachments.values())
			nextAttachmentId = Math.max(nextAttachmentId, num(a.get("id")) + 1);
		seedDocuments();
	}

	// ---------------------------------------------------------------- seed access

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String name) {
		Object v = seed.get(name);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> map(String name) {
		return (Map<String, Object>) seed.get(name);
	}

	private Map<String, Map<String, Object>> byId(String name) {
		Map<String, Map<String, Object>> m = new LinkedHashMap<>();
		for (Map<String, Object> o : list(name))
			m.put(str(o.get("id")), o);
		return m;
	}

	static String str(Object o) {
		return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString();
	}

	static long num(Object o) {
		return o == null || o.toString().isEmpty() ? UNSET : (long) Double.parseDouble(o.toString());
	}

	static int limit(Map<String, ?> m, String key) {
		return (int) num(m.get(key));
	}

	static boolean bool(Object o) {
		return o != null && o.toString().equals("true");
	}

	@SuppressWarnings("unchecked")
	static List<Object> items(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	/** A localised seed value is an object keyed by lcid ("1033" always present); others are returned as they are. */
	@SuppressWarnings("unchecked")
	static Object loc(Object v, Object lcid) {
		if (v instanceof Map && ((Map<String, Object>) v).containsKey("1033")) {
			Map<String, Object> m = (Map<String, Object>) v;
			Object l = m.get(String.valueOf(lcid));
			return l != null ? l : m.get("1033");
		}
		return v;
	}

	static String fmt(Date d, String pattern) {
		return d == null ? null : new SimpleDateFormat(pattern).format(d);
	}

	static Date parse(Object s, String pattern) {
		try {
			return s == null ? null : new SimpleDateFormat(pattern).parse(s.toString());
		} catch (ParseException e) {
			return null;
		}
	}

	static Date addDays(Date d, long days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE, (int) days);
		return c.getTime();
	}

	static int days(Date from, Date to) {
		return (int) ((to.getTime() - from.getTime()) / 86400000L);
	}

	static int months(Date from, Date to) {
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTime(from);
		b.setTime(to);
		return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
	}

	static String enc(Object s) {
		return s == null ? null : URLEncoder.encode(s.toString(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	Path file(String relPath) throws IOException {
		Path p = dir.resolve(relPath).normalize();
		if (!p.startsWith(dir) || relPath.contains(".."))
			throw new IOException("bad path " + relPath);
		return p;
	}

	String base64(String relPath) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(file(relPath)));
	}

	/** Whether a campaign runs at the given time (optional "start"/"end" days). */
	static boolean active(Map<String, Object> camp, Date now) {
		if (camp == null)
			return false;
		Date start = parse(camp.get("start"), DAY), end = parse(camp.get("end"), DAY);
		return (start == null || !now.before(start)) && (end == null || now.before(addDays(end, 1)));
	}

	/** A site's running campaigns; promo picks PROMO or the others, offsite (if given) picks by allowOffsiteAccess. */
	List<Map<String, Object>> siteCamps(Map<String, Object> site, Date now, boolean promo, Boolean offsite) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object id : items(site.get("camps"))) {
			Map<String, Object> c = camps.get(str(id));
			if (c != null && active(c, now) && promo == "PROMO".equals(c.get("type"))
					&& (offsite == null || offsite == bool(c.get("allowOffsiteAccess"))))
				l.add(c);
		}
		return l;
	}

	Map<String, Object> attachment(Object orgId, String tag) {
		for (Map<String, Object> a : attachments.values())
			if (str(orgId).equals(str(a.get("orgId"))) && tag.equals(a.get("tag")))
				return a;
		return null;
	}

	// ---------------------------------------------------------------- documents

	Doc doc(String id) {
		Doc d = docs.get(id);
		return d == null || d.deleted ? null : d;
	}

	static int generation(String rev) {
		return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
	}

	/** Stores a new revision made here ("<gen+1>-<md5>"). */
	Doc put(String id, Map<String, Object> body) {
		Doc old = docs.get(id);
		int gen = old == null ? 1 : generation(old.rev) + 1;
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(((old == null ? "" : old.rev) + Json.write(body)).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : h)
				hex.append(String.format("%02x", b));
			return store(id, gen + "-" + hex, false, body);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a revision as given; the higher generation (then the higher revision id) stays current. */
	Doc store(String id, String rev, boolean deleted, Map<String, Object> body) {
		Doc d = docs.get(id);
		if (d != null && (generation(d.rev) > generation(rev) || generation(d.rev) == generation(rev) && d.rev.compareTo(rev) >= 0))
			return d;
		if (d == null)
			docs.put(id, d = new Doc());
		d.id = id;
		d.rev = rev;
		d.deleted = deleted;
		d.body = body;
		d.seq = ++lastSeq;
		return d;
	}

	List<Map<String, Object>> docsWith(String prefix, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Doc d : docs.values())
			if (!d.deleted && d.id.startsWith(prefix) && p.test(d.body))
				l.add(d.body);
		return l;
	}

	/** The org, site, campaign, questionnaire, reward-type and version documents, in the org's channel. */
	private void seedDocuments() throws IOException {
		Date now = new Date();
		for (Map<String, Object> o : orgs.values()) {
			Map<String, Object> d = body("org_" + o.get("id"));
			d.put("orgId", str(o.get("id")));
			d.put("acronym", o.get("acronym"));
			d.put("dateFormat", o.get("dateFormat"));
			d.put("geoData", str(o.get("geoData")));
			Map<String, Object> logo = attachment(o.get("id"), "logo");
			d.put("orgLogo", logo == null ? "" : base64(str(logo.get("path"))));
			put("org_" + o.get("id"), d);
			Map<String, Object> map = body("allSitesMap_" + o.get("id"));
			for (Map<String, Object> s : sites.values())
				if (str(o.get("id")).equals(str(s.get("orgId"))))
					for (int precision : new int[] {5, 3})
						((List<Object>) map.computeIfAbsent(geohash(s, precision), k -> new ArrayList<>())).add("site_" + s.get("id"));
			put("allSitesMap_" + o.get("id"), map);
		}
		for (Map<String, Object> s : sites.values()) {
			Map<String, Object> d = body("site_" + s.get("id")), o = orgs.get(str(s.get("orgId")));
			d.put("siteId", str(s.get("id")));
			d.put("orgId", str(s.get("orgId")));
			for (String k : new String[] {"name", "street", "town", "state", "pcode", "country", "level1", "category", "type", "group"})
				d.put(k, enc(s.get(k)));
			d.put("searchtext", enc(searchText(s)));
			d.put("lat", str(s.get("lat")));
			d.put("lng", str(s.get("lng")));
			d.put("geo3", geohash(s, 3));
			d.put("geo5", geohash(s, 5));
			d.put("phone", s.get("phone"));
			d.put("template", Json.write(s.getOrDefault("template", o.get("template"))));
			for (String day : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"})
				d.put(day, s.getOrDefault(day, s.get("open")));
			List<Object> ids = new ArrayList<>();
			for (Map<String, Object> c : siteCamps(s, now, false, null))
				ids.add(str(c.get("id")));
			d.put("siteCamps", ids);
			d.put("suspended", bool(s.get("suspended")));
			d.put("exclusive", bool(s.get("exclusive")));
			put("site_" + s.get("id"), d);
		}
		for (Map<String, Object> c : camps.values()) {
			Map<String, Object> d = body("camp_" + c.get("id"));
			for (Map.Entry<String, Object> e : c.entrySet())
				if (!Arrays.asList("logins", "type", "start", "end").contains(e.getKey()))
					putDocValue(d, e.getKey(), e.getValue(), false);
			put("camp_" + c.get("id"), d);
		}
		for (Map<String, Object> q : qnrs.values())
			for (Object lcid : items(q.get("lcids"))) {
				Map<String, Object> d = body("qnr_" + q.get("id") + "_" + lcid);
				d.put("qnrData", enc(Soap.responseXml("0", Soap.questionnaire(this, q, lcid))));
				put("qnr_" + q.get("id") + "_" + lcid, d);
			}
		for (Map<String, Object> r : rewardTypes.values()) {
			Map<String, Object> d = body("rewardType_" + r.get("id"));
			d.put("rewardTypeId", str(r.get("id")));
			for (String k : new String[] {"title", "description", "rewardTC", "showtnc", "interval", "expiry"})
				putDocValue(d, k, r.get(k), false);
			putDocValue(d, "rewardImage", r.get("image"), true);
			putDocValue(d, "rewardImageSmall", r.get("imageSmall"), true);
			put("rewardType_" + r.get("id"), d);
		}
		for (Map<String, Object> v : list("versions"))
			if ("andoid".equals(v.get("platform"))) {
				Map<String, Object> d = body("appDataAndroid_" + v.get("client"));
				d.put("version", str(v.get("version")));
				d.put("optional", str(v.get("optional")));
				put("appDataAndroid_" + v.get("client"), d);
			}
	}

	/** A new org document body in its org's channel (the org is the id's last number or the client). */
	private Map<String, Object> body(String id) {
		Map<String, Object> d = new LinkedHashMap<>();
		String org = "21";
		if (id.startsWith("org_") || id.startsWith("allSitesMap_") || id.startsWith("appDataAndroid_"))
			org = id.substring(id.indexOf('_') + 1);
		else if (id.startsWith("site_"))
			org = str(sites.get(id.substring(5)).get("orgId"));
		else if (id.startsWith("camp_"))
			org = str(camps.get(id.substring(5)).get("orgId"));
		else if (id.startsWith("qnr_"))
			org = str(qnrs.get(id.split("_")[1]).get("orgId"));
		else if (id.startsWith("rewardType_"))
			org = str(rewardTypes.get(id.substring(11)).get("orgId"));
		d.put("channels", new ArrayList<>(List.of("org_" + org)));
		return d;
	}

	/** Localised values become "<key>" (English) plus "<key>_<lcid>", URL-encoded (or file contents in base64); lists hold strings. */
	@SuppressWarnings("unchecked")
	private void putDocValue(Map<String, Object> d, String key, Object v, boolean file) throws IOException {
		if (v instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				d.put(key + "_" + e.getKey(), file ? base64(str(e.getValue())) : enc(e.getValue()));
			v = loc(v, 1033);
			d.put(key, file ? base64(str(v)) : enc(v));
		} else if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) v)
				l.add(str(o));
			d.put(key, l);
		} else
			d.put(key, file && v != null ? base64(str(v)) : v instanceof String || v == null ? v : str(v));
	}

	static String searchText(Map<String, Object> s) {
		return (s.get("name") + " " + s.get("street") + " " + s.get("town") + " " + s.get("pcode") + " " + s.getOrDefault("ref", "")).toLowerCase();
	}

	static String geohash(Map<String, Object> s, int precision) {
		double[] lat = {-90, 90}, lng = {-180, 180};
		double la = ((Number) s.get("lat")).doubleValue(), lo = ((Number) s.get("lng")).doubleValue();
		StringBuilder sb = new StringBuilder();
		int bits = 0, ch = 0;
		for (boolean even = true; sb.length() < precision; even = !even) {
			double[] r = even ? lng : lat;
			double v = even ? lo : la, mid = (r[0] + r[1]) / 2;
			ch <<= 1;
			if (v >= mid) {
				ch |= 1;
				r[0] = mid;
			} else
				r[1] = mid;
			if (++bits == 5) {
				sb.append("0123456789bcdefghjkmnpqrstuvwxyz".charAt(ch));
				bits = ch = 0;
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- device users

	Map<String, Object> user(Object id) {
		Doc d = id == null ? null : doc("deviceuser_" + str(id));
		return d == null ? null : d.body;
	}

	Map<String, Object> userByDevice(String deviceId) {
		for (Map<String, Object> u : docsWith("deviceuser_", u -> deviceId != null && deviceId.equals(u.get("deviceId"))))
			return u;
		return null;
	}

	/** Finds the device user by Android id and device id, or creates one (and so its sync user user_<id>). */
	Map<String, Object> findOrCreateUser(String androidId, String platform, Object versionCode, String deviceId, String client) {
		for (Map<String, Object> u : docsWith("deviceuser_", u -> String.valueOf(androidId).equals(u.get("androidId")) && String.valueOf(deviceId).equals(u.get("deviceId")))) {
			if (!str(versionCode).equals(u.get("versionCode"))) {
				u = new LinkedHashMap<>(u);
				u.put("versionCode", str(versionCode));
				put("deviceuser_" + u.get("id"), u);
			}
			return u;
		}
		long id = 1001 + docsWith("deviceuser_", u -> true).size();
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", String.valueOf(id));
		u.put("channels", new ArrayList<>(List.of("user_" + id)));
		u.put("orgChannels", client == null || client.isEmpty() ? new ArrayList<>(orgs.keySet()) : new ArrayList<>(List.of(client)));
		u.put("androidId", androidId);
		u.put("deviceId", deviceId);
		u.put("platform", platform);
		u.put("versionCode", str(versionCode));
		u.put("contact", "noContact"); // the profile shows the stored contact key's label
		put("deviceuser_" + id, u);
		return u;
	}

	/** The sync channels a device user sees: the orgs' channels and the user's own two. */
	List<String> channels(Map<String, Object> user) {
		List<String> l = new ArrayList<>(List.of("user_" + user.get("id"), str(user.get("id"))));
		for (Object o : items(user.get("orgChannels")))
			l.add("org_" + o);
		return l;
	}

	static boolean exempt(Map<String, Object> user, Map<String, Object> camp, Date now) {
		if (user == null)
			return false;
		String start = (String) user.get("eStartDate"), end = (String) user.get("eEndDate"), org = (String) user.get("orgId");
		Date e = end == null || end.isEmpty() ? null : parse(end, DAY);
		return start != null && !start.isEmpty() && (e == null || e.after(now)) && org != null && !org.isEmpty()
				&& (org.equals("0") || org.equals(str(camp.get("orgId"))));
	}

	// ---------------------------------------------------------------- surveys and rules

	/** The submitted surveys matching p, oldest first. */
	List<Map<String, Object>> surveys(Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = docsWith("qnrData_", b -> b.get("submittedDate") != null && p.test(b));
		l.sort((a, b) -> a.get("submittedDate").toString().compareTo(b.get("submittedDate").toString()));
		return l;
	}

	/** The app's SurveyRule over the device's surveys: null when allowed, else the static and dynamic texts. */
	String[] surveyRule(Map<String, Object> camp, String siteId, String deviceId, Date now, Object lcid) {
		if (exempt(userByDevice(deviceId), camp, now))
			return null;
		String campId = str(camp.get("id"));
		List<Map<String, Object>> hist = surveys(b -> campId.equals(str(b.get("campId"))) && deviceId.equals(b.get("deviceId")));
		Date lastSite = null, lastCamp = null;
		int today = 0, month = 0;
		for (Map<String, Object> b : hist) {
			Date d = parse(b.get("submittedDate"), DATE);
			lastCamp = d;
			if (siteId.equals(str(b.get("siteId"))))
				lastSite = d;
			if (b.get("submittedDate").toString().startsWith(fmt(now, DAY)))
				today++;
			if (months(d, now) == 0)
				month++;
		}
		int daysSinceSite = lastSite == null ? 999999 : days(lastSite, now), daysSinceCamp = lastCamp == null ? 999999 : days(lastCamp, now);
		int monthsSinceSite = lastSite == null ? 999999 : months(lastSite, now), monthsSinceCamp = lastCamp == null ? 999999 : months(lastCamp, now);
		int betweenAll = limit(camp, "daysBetweenAll"), betweenSite = limit(camp, "daysBetweenSite");
		int siteMonth = limit(camp, "siteLimitMonth"), campMonth = limit(camp, "campaignLimitMonth");
		int perDay = limit(camp, "surveysDayCamp"), perMonth = limit(camp, "surveysMonthCamp");
		int wait = 0;
		if (betweenAll > 0 && daysSinceCamp < betweenAll)
			wait = betweenAll - daysSinceCamp;
		else if (betweenSite > 0 && daysSinceSite < betweenSite)
			wait = betweenSite - daysSinceSite;
		else if (siteMonth > 0 && monthsSinceSite < siteMonth)
			wait = siteMonth - monthsSinceSite;
		else if (campMonth > 0 && monthsSinceCamp < campMonth)
			wait = campMonth - monthsSinceCamp;
		if (wait > 0 || perDay != UNSET && today >= perDay || perMonth != UNSET && month >= perMonth)
			return new String[] {str(loc(camp.get("staticMsg"), lcid)), str(loc(camp.get("dynamicMsg"), lcid))};
		return null;
	}

	/** The app's RewardRule over the user's rewards and surveys (the survey itself not counted). */
	boolean rewardAllowed(Map<String, Object> camp, String siteId, Map<String, Object> user, Date now, String surveyDocId) {
		if (exempt(user, camp, now))
			return false;
		String campId = str(camp.get("id")), userId = str(user == null ? null : user.get("id"));
		List<Map<String, Object>> rewards = docsWith("reward_", b -> String.valueOf(userId).equals(str(b.get("userId"))));
		Date lastSite = null, lastCamp = null;
		int siteDay = 0, campDay = 0, siteMonth = 0, campMonth = 0;
		for (Map<String, Object> r : rewards) {
			Date d = rewardDate(r, "qnrSubmittedDate");
			boolean site = siteId.equals(str(r.get("siteId"))), same = campId.equals(str(r.get("campId")));
			if (d == null)
				continue;
			if (site && same && (lastSite == null || d.after(lastSite)))
				lastSite = d;
			if (same && (lastCamp == null || d.after(lastCamp)))
				lastCamp = d;
			if (site && days(d, now) < 1)
				siteDay++;
			if (same && days(d, now) < 1)
				campDay++;
			if (site && same && months(d, now) == 0)
				siteMonth++;
			if (same && months(d, now) == 0)
				campMonth++;
		}
		int l;
		if ((l = limit(camp, "daysBetweenSiteReward")) != UNSET && lastSite != null && days(lastSite, now) < l
				|| (l = limit(camp, "siteLimitMonthReward")) != UNSET && lastSite != null && months(lastSite, now) < l
				|| (l = limit(camp, "daysBetweenAllReward")) != UNSET && lastCamp != null && days(lastCamp, now) < l
				|| (l = limit(camp, "campaignLimitMonthReward")) != UNSET && lastCamp != null && months(lastCamp, now) < l
				|| (l = limit(camp, "submissionPerSiteReward")) != UNSET && siteDay >= l
				|| (l = limit(camp, "submissionPerCampaignReward")) != UNSET && campDay >= l
				|| (l = limit(camp, "submissionPerSitePerMonthReward")) != UNSET && siteMonth >= l
				|| (l = limit(camp, "submissionPerCampaignPerMonthReward")) != UNSET && campMonth >= l)
			return false;
		int today = 0;
		for (Doc d : docs.values())
			if (d.id.startsWith("qnrData_") && !d.deleted && !d.id.equals(surveyDocId) && campId.equals(str(d.body.get("campId")))
					&& String.valueOf(userId).equals(str(d.body.get("userId"))) && String.valueOf(d.body.get("submittedDate")).startsWith(fmt(now, DAY)))
				today++;
		return today < 5;
	}

	/** Dates of reward documents are in the document's dateFormat, else the machine or the day pattern. */
	static Date rewardDate(Map<String, Object> r, String key) {
		Object f = r.get("dateFormat");
		Date d = f != null && f.toString().length() > 5 ? parse(r.get(key), f.toString()) : null;
		if (d == null)
			d = parse(r.get(key), DATE);
		return d != null ? d : parse(r.get(key), DAY);
	}

	/**
	 * What the service does with a submitted survey (a pushed qnrData document or a SOAP submit): checks
	 * site and campaign, marks it submitted with the campaign's questionnaire id, and gives the reward the
	 * campaign's rules allow unless the app already made one. Returns the reward document's body or null.
	 */
	Map<String, Object> processSurvey(String docId, Map<String, Object> b, Date now) {
		Map<String, Object> camp = camps.get(str(b.get("campId"))), site = sites.get(str(b.get("siteId")));
		Date submitted = parse(b.get("submittedDate"), DATE);
		boolean valid = camp != null && site != null && active(camp, submitted == null ? now : submitted)
				&& items(site.get("camps")).stream().anyMatch(c -> str(c).equals(str(camp.get("id"))));
		b.put("qnrId", camp == null ? "" : str(camp.get("qnrId")));
		b.put("status", "submitted");
		b.put("invalid", valid ? 0L : 1L);
		b.put("serverSync", false);
		Map<String, Object> user = user(b.get("userId"));
		if (!valid || doc("reward_" + docId) != null || !rewardAllowed(camp, str(site.get("id")), user, now, docId))
			return null;
		return makeReward(user, (String) b.get("deviceId"), camp, site, docId, submitted == null ? now : submitted, now);
	}

	/** A reward document like the app's RewardDocument.generateReward, for a random reward type of the campaign. */
	Map<String, Object> makeReward(Map<String, Object> user, String deviceId, Map<String, Object> camp, Map<String, Object> site, String qnrDocId, Date submitted, Date now) {
		List<Object> types = items(camp.get("rewards"));
		if (types.isEmpty() || user == null)
			return null;
		Map<String, Object> rt = rewardTypes.get(str(types.get(random.nextInt(types.size()))));
		Map<String, Object> org = orgs.get(str(camp.get("orgId")));
		String dateFormat = (String) org.get("dateFormat"), f = dateFormat != null && dateFormat.length() > 5 ? dateFormat : DATE;
		Date start = addDays(now, num(rt.get("interval"))), end = addDays(start, num(rt.get("expiry")));
		long rewardId = nextRewardId++;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("channels", new ArrayList<>(List.of("user_" + user.get("id"))));
		r.put("description", loc(rt.get("description"), 1033));
		r.put("rewardType", str(rt.get("id")));
		r.put("orgId", str(org.get("id")));
		r.put("userId", str(user.get("id")));
		r.put("rewardId", String.valueOf(rewardId));
		r.put("qnrDocId", qnrDocId);
		r.put("deviceId", deviceId);
		r.put("siteId", str(site.get("id")));
		r.put("siteName", site.get("name"));
		r.put("redeemed", false);
		r.put("qnrSubmittedDate", fmt(submitted, f));
		r.put("campId", num(camp.get("id")));
		r.put("title", loc(rt.get("title"), 1033));
		r.put("dateFormat", dateFormat);
		r.put("showValidOnly", bool(camp.get("showValidOnly")));
		r.put("rewardTC", loc(rt.get("rewardTC"), 1033));
		r.put("showtnc", bool(rt.get("showtnc")));
		r.put("rewardOffset", num(camp.get("rewardOffset")));
		r.put("startDate", fmt(start, f));
		r.put("expiry", fmt(end, f));
		r.put("uniqueCode", String.format("%d%08d", num(org.get("id")), rewardId));
		r.put("serverSync", false);
		put("reward_" + qnrDocId, r);
		return r;
	}
}
