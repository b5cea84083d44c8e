// Part of the stand-in server for the app's backend, written for this app: the SOAP 1.1 service at
// /JAGWS/services/JavaGramService (namespace http://jag) with authenticate, methodCall, downloadFile and
// uploadFile. methodCall reads the app's <request class method> call string (rux.ws.RequestComposer)
// and answers in the <response> form rux.ws.ParsedResponse reads, each operation computed from the Store.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import static stubserver.Store.items;
import static stubserver.Store.loc;
import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.Store.bool;

class Soap implements HttpHandler {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A class object of the call format: a field map with its class name. */
	static class Obj extends LinkedHashMap<String, Object> {
		final String type;

		Obj(String type) {
			this.type = type;
		}
	}

	/** A symbol value (sent without the "$" the app's requests carry). */
	static class Sym {
		final String name;

		Sym(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	final Store store;
	final Set<String> tokens = new HashSet<>();
	final SecureRandom random = new SecureRandom();

	Soap(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		String method = "unknown", response;
		int status = 200;
		try {
			Element body = (Element) parseXml(ex.getRequestBody().readAllBytes(), true).getElementsByTagNameNS(ENV, "Body").item(0);
			Element m = firstElement(body);
			method = m.getLocalName();
			Map<String, String> params = new LinkedHashMap<>();
			for (Node c = m.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					params.put(c.getLocalName(), ((Element) c).hasAttributeNS(XSI, "null") || ((Element) c).hasAttributeNS(XSI, "nil") ? null : c.getTextContent());
			String ret;
			synchronized (store) {
				ret = call(method, params);
			}
			response = "<ns:" + method + "Response xmlns:ns=\"http://jag\"><ns:return>" + text(ret) + "</ns:return></ns:" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			response = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + text(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>";
		}
		StubServer.send(ex, status, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
				+ "\"><soapenv:Body>" + response + "</soapenv:Body></soapenv:Envelope>");
	}

	String call(String method, Map<String, String> p) throws Exception {
		if (method.equals("authenticate")) {
			Map<String, Object> app = store.map("app");
			if (!app.get("soapUser").equals(p.get("username")) || !app.get("soapPassword").equals(p.get("password")))
				throw new Exception("invalid credentials");
			String token = new java.math.BigInteger(128, random).toString(16);
			tokens.add(token);
			return token;
		}
		if (!tokens.contains(p.get("client"))) {
			if (method.equals("methodCall"))
				return "<response id=\"" + callId(p.get("call")) + "\" error=\"unauthenticated\"/>";
			throw new Exception("unauthenticated");
		}
		switch (method) {
			case "methodCall":
				return methodCall(p.get("call"));
			case "downloadFile":
				return store.base64(p.get("relPath"));
			case "uploadFile":
				Path f = store.file(p.get("relPath"));
				Files.createDirectories(f.getParent());
				Files.write(f, Base64.getMimeDecoder().decode(p.get("data")));
				return "ok";
			default:
				throw new Exception("no such method " + method);
		}
	}

	static String callId(String call) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<request id='(\\d+)'").matcher(String.valueOf(call));
		return m.find() ? m.group(1) : "0";
	}

	String methodCall(String call) {
		String id = callId(call);
		try {
			Element req = (Element) parseXml(call.getBytes(StandardCharsets.UTF_8), false).getDocumentElement();
			String cls = req.getAttribute("class");
			List<Object> args = new ArrayList<>();
			Map<String, Object> self = null;
			for (Node c = req.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element) {
					if (c.getNodeName().equals("this"))
						self = (Map<String, Object>) value((Element) c);
					else
						args.add(value((Element) c));
				}
			return responseXml(id, operation(cls.substring(cls.lastIndexOf('.') + 1) + "." + req.getAttribute("method"), args, self));
		} catch (Exception e) {
			return "<response id=\"" + id + "\" error=\"" + attr(String.valueOf(e.getMessage()), false) + "\"/>";
		}
	}

	// ---------------------------------------------------------------- the call format

	/** The Java value of an <arg>, <this> or field element of a call; symbols lose their "$". */
	static Object value(Element e) {
		String type = e.getAttribute("type");
		boolean composite = false;
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			composite |= c instanceof Element;
		if (!composite && e.hasAttribute("value")) {
			String v = e.getAttribute("value");
			if (v.equals("null") || v.isEmpty() && !type.equals("string"))
				return null;
			switch (type) {
				case "int": return Long.valueOf(v.trim());
				case "real": return Double.valueOf(v.trim());
				case "boolean": return Boolean.valueOf(v);
				case "date": return Store.parse(v, Store.DATE);
				case "symbol": return v.startsWith("${") ? v.substring(2, v.length() - 1) : v.startsWith("$") ? v.substring(1) : v;
				default: return v;
			}
		}
		if (type.equals("vector") || type.equals("list") || type.startsWith("vector(")) {
			List<Object> l = new ArrayList<>();
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					l.add(value((Element) c));
			return l;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) {
				Element ce = (Element) c;
				String key = ce.hasAttribute("key") ? ce.getAttribute("key").replaceFirst("^\\$", "") : ce.getNodeName();
				m.put(key, value(ce));
			}
		return m;
	}

	static String responseXml(String id, Object v) {
		StringBuilder sb = new StringBuilder("<response id=\"").append(id).append("\">");
		write(sb, "return", null, v);
		return sb.append("</response>").toString();
	}

	/** One value as a tuple element: vectors, class objects, maps and scalars (null as a null string). */
	static void write(StringBuilder sb, String tag, String keyAttrs, Object v) {
		sb.append('<').append(tag).append(keyAttrs == null ? "" : keyAttrs);
		if (v instanceof List || v instanceof Map) {
			sb.append(" type=\"").append(v instanceof List ? "vector" : v instanceof Obj ? ((Obj) v).type : "map").append("\">");
			if (v instanceof List)
				for (Object o : (List<?>) v)
					write(sb, "elem", null, o);
			else
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
					if (v instanceof Obj)
						write(sb, e.getKey().toString(), null, e.getValue());
					else
						write(sb, "elem", " keytype=\"" + (e.getKey() instanceof Sym ? "symbol" : "string") + "\" key=\"" + attr(e.getKey().toString(), false) + "\"", e.getValue());
			sb.append("</").append(tag).append('>');
			return;
		}
		String type = v instanceof Long || v instanceof Integer ? "int" : v instanceof Double ? "real" : v instanceof Boolean ? "boolean"
				: v instanceof Date ? "date" : v instanceof Sym ? "symbol" : "string";
		String val = v == null ? "null" : v instanceof Date ? Store.fmt((Date) v, Store.DATE) : v.toString();
		sb.append(" type=\"").append(type).append("\" value=\"").append(attr(val, type.equals("string"))).append("\"/>");
	}

	/** An attribute value; strings also escape backslash, newline and tab as ParsedResponse decodes them. */
	static String attr(String s, boolean backslashes) {
		if (backslashes)
			s = s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
		return text(s).replace("\"", "&quot;");
	}

	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	static org.w3c.dom.Document parseXml(byte[] xml, boolean ns) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(ns);
		return f.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml)));
	}

	static Element firstElement(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	static final Map<String, String> TYPES = Map.of("qtns", "rux.bom.QtnData", "options", "rux.bom.OptData",
			"picklist", "rux.bom.PickListData", "subtext", "rux.bom.SubTextData");

	/** A seed questionnaire in one language as the QnrData object of the call format. */
	static Obj questionnaire(Store st, Map<String, Object> q, Object lcid) throws IOException {
		Obj o = new Obj("rux.bom.QnrData");
		o.put("id", num(q.get("id")));
		o.put("lcid", num(lcid));
		List<Object> qtns = new ArrayList<>();
		for (Object x : items(q.get("qtns"))) {
			Obj t = (Obj) tuple(st, "qtns", x, lcid);
			t.putIfAbsent("subType", null);
			t.putIfAbsent("applicable", true);
			t.putIfAbsent("optional", false);
			t.putIfAbsent("appRule", "");
			t.putIfAbsent("optionalRule", "");
			t.put("lcid", num(lcid));
			qtns.add(t);
		}
		o.put("qtns", qtns);
		return o;
	}

	/** Seed JSON to call-format values: localised texts picked, type/subType/prefixImageType symbols, "@file" images inline. */
	static Object tuple(Store st, String key, Object v, Object lcid) throws IOException {
		v = loc(v, lcid);
		if (v instanceof Map) {
			Obj o = new Obj(TYPES.getOrDefault(key, "rux.bom.Object"));
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				o.put(e.getKey().toString(), tuple(st, e.getKey().toString(), e.getValue(), lcid));
			return o;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object e : (List<?>) v)
				l.add(tuple(st, key, e, lcid));
			return l;
		}
		if (v instanceof String) {
			String s = (String) v;
			if (key.equals("type") || key.equals("subType") || key.equals("prefixImageType"))
				return new Sym(s);
			if (key.equals("expiryRptCatType"))
				return Store.parse(s, Store.DAY);
			if (s.startsWith("@"))
				return st.base64(s.substring(1));
		}
		return v;
	}

	// ---------------------------------------------------------------- operations

	static String s(List<Object> a, int i) {
		return i < a.size() ? str(a.get(i)) : null;
	}

	@SuppressWarnings("unchecked")
	Object operation(String op, List<Object> a, Map<String, Object> self) throws Exception {
		Date now = new Date();
		switch (op) {
			case "DeviceUser.findByDeviceId":
				return deviceUser(store.findOrCreateUser(s(a, 0), s(a, 1), a.get(2), s(a, 3), s(a, 5)));
			case "DeviceUser.persist": {
				Map<String, Object> u = new LinkedHashMap<>(store.user(self.get("id")));
				for (String k : new String[] {"name", "country", "cc", "state", "mobile", "email", "contact", "language", "lcid"})
					if (k.equals("lcid") && num(self.get(k)) <= 0)
						u.remove(k); // 0 means "the device's language", as an absent lcid does in the document
					else if (self.containsKey(k))
						u.put(k, k.equals("name") ? Store.enc(self.get(k)) : str(self.get(k)));
				if (!u.equals(store.user(self.get("id")))) // an unchanged user makes no new revision to sync
					store.put("deviceuser_" + u.get("id"), u);
				return deviceUser(u);
			}
			case "DeviceUser.checkDeviceVersion":
				for (Map<String, Object> v : store.list("versions"))
					if (v.get("platform").equals(s(a, 0)) && str(v.get("client")).equals(s(a, 2)))
						return num(a.get(1)) >= num(v.get("version")) ? 0L : bool(v.get("optional")) ? 2L : 1L;
				return 0L;
			case "DeviceUser.getNumberOfDocuments":
				return (long) store.docsWith("", b -> items(b.get("channels")).contains("org_" + s(a, 0))).size();
			case "SurveyProxy.getServerTime":
				return now.getTime();
			case "SurveyProxy.writeLog": {
				Path f = store.file("logs/" + s(a, 0) + ".log");
				Files.createDirectories(f.getParent());
				Files.writeString(f, Store.fmt(now, Store.DATE) + " " + s(a, 1) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				return true;
			}
			case "Notification.saveNotificationReceivedDate": {
				// kept as a document in the user's channel, so the sync service shows it
				Map<String, Object> n = new LinkedHashMap<>();
				n.put("channels", new ArrayList<>(List.of("user_" + s(a, 0))));
				n.put("userId", s(a, 0));
				n.put("notificationId", s(a, 1));
				n.put("orgId", s(a, 2));
				n.put("receivedDate", Store.fmt(now, Store.DATE));
				store.put("notification_" + s(a, 0) + "_" + s(a, 1), n);
				return true;
			}
			case "Site.searchSites":
				return searchSites(a.get(0) == null ? null : s(a, 0), s(a, 1), (Double) a.get(2), (Double) a.get(3), a.get(4) == null ? now : (Date) a.get(4), num(a.get(6)), a.get(7) == null ? null : num(a.get(7)));
			case "Site.findSitesByIdsInclSiteTemplate": {
				List<Object> l = new ArrayList<>();
				for (Object id : items(a.get(0)))
					if (store.sites.containsKey(str(id)))
						l.add(siteSummary(store.sites.get(str(id)), 0, store.siteCamps(store.sites.get(str(id)), now, false, false)));
				return l;
			}
			case "Site.checkSurveyRules": {
				Map<String, Object> camp = store.camps.get(s(a, 2));
				if (camp == null)
					throw new Exception("unknown campaign " + s(a, 2));
				String[] r = store.surveyRule(camp, s(a, 0), s(a, 1), now, s(a, 3));
				Map<String, Object> m = new LinkedHashMap<>();
				if (r != null) {
					m.put("rule", r[0]);
					m.put("numberofDays", r[1]);
				}
				return m;
			}
			case "Campaign.getSiteCampaigns": {
				List<Object> l = new ArrayList<>();
				Map<String, Object> site = store.sites.get(s(a, 0));
				for (Object id : site == null ? List.of() : items(site.get("camps"))) {
					Map<String, Object> c = store.camps.get(str(id));
					if (Store.active(c, now) && c.getOrDefault("type", "CUSTSAT").equals(s(a, 1)) && !bool(c.get("allowOffsiteAccess"))) {
						Obj o = new Obj("rux.bom.CampaignSummary");
						o.put("id", num(c.get("id")));
						o.put("name", c.get("name"));
						o.put("description", c.get("description"));
						o.put("orgId", num(c.get("orgId")));
						o.put("authenticate", bool(c.get("authenticate")));
						l.add(o);
					}
				}
				return l;
			}
			case "Campaign.authenticate": {
				Map<String, Object> c = store.camps.get(s(a, 0));
				for (Object l : c == null ? List.of() : items(c.get("logins"))) {
					Map<String, Object> login = (Map<String, Object>) l;
					if (login.get("username").equals(s(a, 1)) && login.get("password").equals(s(a, 2)))
						return true;
				}
				return false;
			}
			case "Banner.getCurrentBannerWithLcidAndCamp": {
				List<Object> l = new ArrayList<>();
				for (Object campId : items(a.get(1)))
					for (String lcid : new String[] {s(a, 0), "1033"}) {
						int found = 0;
						for (Map<String, Object> b : store.list("banners"))
							if (str(b.get("campId")).equals(str(campId)) && str(b.get("lcid")).equals(lcid) && Store.active(b, now)) {
								Obj o = new Obj("rux.bom.Banner");
								for (String k : new String[] {"id", "orgId", "campId", "lcid", "attachmentId"})
									o.put(k, num(b.get(k)));
								o.put("attachmentData", store.base64(str(store.attachments.get(str(b.get("attachmentId"))).get("path"))));
								l.add(o);
								found++;
							}
						if (found > 0)
							break;
					}
				return l;
			}
			case "SurveyProxy.newSurveyOffline":
				return newSurvey((Map<String, Object>) a.get(0), now);
			case "SurveyProxy.submitSurveyOffline": {
				Map<String, Object> q = a.get(0) instanceof Map ? (Map<String, Object>) a.remove(0) : self;
				return submit(q, s(a, 0), s(a, 1), s(a, 2), a.get(3), s(a, 4), s(a, 6), now);
			}
			case "SurveyProxy.saveQtnAttachment": {
				long id = store.nextAttachmentId++;
				store.attachments.put(String.valueOf(id), new LinkedHashMap<>(Map.of("id", id, "campId", s(a, 0), "tag", s(a, 1), "path", s(a, 2))));
				return id;
			}
			case "Attachment.retrieveById": {
				Map<String, Object> at = store.attachments.get(s(a, 0));
				return at == null ? null : at.get("path");
			}
			case "Attachment.retrieveById_":
				return attachment(store.attachments.get(s(a, 0)));
			case "Attachment.findAndRetrieve":
				return attachment(store.attachment(a.get(0), s(a, 1)));
			case "Organisation.retrieveTitleImage":
				return attachment(store.attachment(a.get(0), "title"));
			case "Attachment.deleteById": {
				Map<String, Object> at = store.attachments.remove(s(a, 0));
				if (at != null)
					Files.deleteIfExists(store.file(str(at.get("path"))));
				return at != null;
			}
			case "RewardType.retrieveImage": {
				Map<String, Object> rt = store.rewardTypes.get(s(a, 0));
				if (rt == null)
					return null;
				Obj o = new Obj("rux.bom.Attachment");
				o.put("id", num(rt.get("id")));
				o.put("path", str(loc(rt.get(bool(a.get(1)) ? "imageSmall" : "image"), s(a, 2))));
				return o;
			}
			case "Reward.findByUserId": {
				List<Object> l = new ArrayList<>();
				if (bool(a.get(3)))
					return l; // with the local database ready the app lists every reward document itself
				for (Map<String, Object> r : store.docsWith("reward_", b -> s(a, 0).equals(str(b.get("userId"))) && s(a, 2).equals(str(b.get("orgId"))))) {
					Date redeemExpiry = Store.parse(r.get("redeemExpiry"), Store.DATE), expiry = Store.rewardDate(r, "expiry");
					if ((!bool(r.get("redeemed")) || redeemExpiry != null && redeemExpiry.after(now)) && expiry != null && !now.after(Store.addDays(expiry, 1)))
						l.add(reward(r, s(a, 1), now));
				}
				return l;
			}
			case "Reward.deleteById":
				for (Map<String, Object> r : store.docsWith("reward_", b -> s(a, 0).equals(str(b.get("rewardId"))) && s(a, 1).equals(str(b.get("userId"))))) {
					if (bool(r.get("redeemed")))
						return false;
					Map<String, Object> rt = store.rewardTypes.get(str(r.get("rewardType")));
					r = new LinkedHashMap<>(r);
					r.put("redeemed", true);
					r.put("redeemedDate", Store.fmt(now, Store.DATE));
					if (bool(rt.get("useRedeemTimer")))
						r.put("redeemExpiry", Store.fmt(new Date(now.getTime() + 1000 * num(rt.get("redeemTimeInSeconds"))), Store.DATE));
					r.put("serverSync", false);
					store.put("reward_" + r.get("qnrDocId"), r);
					return true;
				}
				return false;
			case "Reward.generateBarcodeImage":
				return barcode(s(a, 0));
			case "Promotion.getPromotions": {
				List<String> shown = s(a, 1) == null ? List.of() : List.of(s(a, 1).split(","));
				long page = a.get(2) == null ? num(store.map("app").get("promotionPage")) : num(a.get(2));
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> p : store.list("promotions"))
					if (str(p.get("orgId")).equals(s(a, 0)) && !shown.contains(str(p.get("id"))) && Store.active(p, now) && l.size() < page) {
						Obj o = new Obj("rux.bom.Promotion");
						for (String k : new String[] {"id", "attachmentId", "orgId"})
							o.put(k, num(p.get(k)));
						o.put("link", p.get("link"));
						l.add(o);
					}
				return l;
			}
			case "TnC.getCurrentTnCVersionWithLcid":
				return content("rux.bom.TnC", loc(store.map("texts").get("tnc"), s(a, 0)));
			case "Faq.getCurrentFaqVersionWithLcid":
				return content("rux.bom.Faq", loc(store.map("texts").get("faq"), s(a, 0)));
			case "RedeemMessage.getCurrentMessageVersionWithLcid":
				return content("rux.bom.RedeemMessage", loc(store.map("texts").get("redeem"), s(a, 0)));
			case "UserGuide.getCurrentUserGuideWithLcid": {
				List<Object> l = new ArrayList<>();
				for (Object page : items(loc(store.map("texts").get("userGuide"), s(a, 0))))
					l.add(content("rux.bom.UserGuide", page));
				return l;
			}
			case "ShopperInformation.authenticateShopperLogin":
				for (Map<String, Object> sh : store.list("shoppers"))
					if (sh.get("login").equals(s(a, 0)) && sh.get("password").equals(s(a, 1))) {
						store.deviceShopper.put(s(a, 2), sh);
						return shopper(sh);
					}
				return shopper(Map.of());
			case "DeviceShopper.initDeviceShopper": {
				Map<String, Object> sh = store.deviceShopper.get(s(a, 0));
				return sh == null ? "" : shopper(sh);
			}
			case "DeviceShopper.logout":
				return store.deviceShopper.values().removeIf(sh -> sh.get("shopperCode").equals(s(a, 0)));
			default:
				throw new Exception("no such operation " + op);
		}
	}

	Obj deviceUser(Map<String, Object> u) {
		Obj o = new Obj("rux.bom.DeviceUser");
		o.put("id", num(u.get("id")));
		o.put("deviceUserId", num(u.get("id")));
		o.put("name", u.get("name") == null ? null : URLDecoder.decode(u.get("name").toString(), StandardCharsets.UTF_8));
		for (String k : new String[] {"country", "cc", "state", "mobile", "email", "contact", "language", "eStartDate", "eEndDate", "orgId"})
			o.put(k, str(u.get(k)));
		o.put("lcid", Math.max(0, num(u.get("lcid"))));
		o.put("suspended", bool(u.get("suspendReason")));
		return o;
	}

	/** Sites of the org (or, with no org, non-exclusive promotion sites) with running campaigns, matching the text, within maxDist, nearest first. */
	List<Object> searchSites(String org, String query, double lat, double lng, Date now, long limit, Long maxDist) {
		String q = query == null ? "" : query.trim().toLowerCase();
		Boolean offsite = false;
		String acronym = org == null || store.orgs.get(org) == null ? null : (String) store.orgs.get(org).get("acronym");
		if (acronym != null && !acronym.isEmpty() && !q.isEmpty() && q.split(" ")[0].contains(acronym.toLowerCase())) {
			offsite = true;
			q = q.substring(acronym.length()).trim();
		}
		List<Object[]> found = new ArrayList<>();
		for (Map<String, Object> site : store.sites.values()) {
			if (bool(site.get("suspended")) || (org == null ? bool(site.get("exclusive")) : !org.equals(str(site.get("orgId")))))
				continue;
			List<Map<String, Object>> camps = store.siteCamps(site, now, org == null, org == null ? null : offsite);
			long dist = distance(lat, lng, ((Number) site.get("lat")).doubleValue(), ((Number) site.get("lng")).doubleValue());
			if (!camps.isEmpty() && Store.searchText(site).contains(q) && (offsite || maxDist == null || dist <= maxDist))
				found.add(new Object[] {dist, siteSummary(site, dist, camps)});
		}
		found.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
		List<Object> l = new ArrayList<>();
		for (Object[] f : found.subList(0, (int) Math.min(limit < 0 ? found.size() : limit, found.size())))
			l.add(f[1]);
		return l;
	}

	/** Haversine distance in metres. */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	Obj siteSummary(Map<String, Object> site, long dist, List<Map<String, Object>> camps) {
		Obj o = new Obj("rux.bom.SiteSummary");
		o.put("id", num(site.get("id")));
		o.put("orgId", num(site.get("orgId")));
		o.put("name", site.get("name"));
		Map<Object, Object> address = new LinkedHashMap<>();
		for (String k : new String[] {"street", "town", "state", "pcode", "country"})
			address.put(new Sym(k), site.get(k));
		o.put("address", address);
		List<Object> template = new ArrayList<>();
		for (Object t : items(site.getOrDefault("template", store.orgs.get(str(site.get("orgId"))).get("template"))))
			template.add(new Sym(str(t)));
		o.put("template", template);
		o.put("distance", dist);
		o.put("lat", ((Number) site.get("lat")).doubleValue());
		o.put("lng", ((Number) site.get("lng")).doubleValue());
		o.put("phone", site.get("phone"));
		o.put("assignmentNumber", null);
		for (String k : new String[] {"level1", "category", "type", "group"})
			o.put(k, site.get(k));
		Obj hours = new Obj("rux.bom.OpeningHours");
		for (String day : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"})
			hours.put(day, site.getOrDefault(day, site.get("open")));
		o.put("openHours", hours);
		List<Object> siteCamps = new ArrayList<>();
		for (Map<String, Object> c : camps) {
			Obj sc = new Obj("rux.bom.SiteCampaign");
			sc.put("id", num(site.get("id")) * 1000 + num(c.get("id")) % 1000);
			sc.put("campId", num(c.get("id")));
			sc.put("name", c.get("name"));
			sc.put("siteId", num(site.get("id")));
			siteCamps.add(sc);
		}
		o.put("siteCamps", siteCamps);
		return o;
	}

	/** A survey record and the campaign's questionnaire in the asked language (else English), as the app's own CB path prepares it. */
	Obj newSurvey(Map<String, Object> d, Date now) throws Exception {
		Map<String, Object> camp = store.camps.get(str(d.get("campId")));
		if (camp == null)
			throw new Exception("unknown campaign " + d.get("campId"));
		Map<String, Object> q = store.qnrs.get(str(camp.get("qnrId")));
		Object lcid = items(q.get("lcids")).stream().anyMatch(l -> str(l).equals(str(d.get("lcid")))) ? d.get("lcid") : 1033L;
		long id = store.nextSurveyId++;
		store.newSurveys.put(id, d);
		Obj qnr = questionnaire(store, q, lcid);
		qnr.put("id", id);
		for (String k : new String[] {"campId", "siteId", "userId"})
			qnr.put(k, num(d.get(k)));
		qnr.put("status", "new");
		qnr.put("mode", d.get("mode"));
		for (Object x : (List<?>) qnr.get("qtns")) {
			Obj t = (Obj) x;
			if ("DEMO_GRAPHIC".equals(t.get("rptCatType"))) {
				Date last = null, expiry = (Date) t.get("expiryRptCatType");
				for (Map<String, Object> b : store.surveys(b -> str(camp.get("id")).equals(str(b.get("campId"))) && str(d.get("userId")).equals(str(b.get("userId")))
						&& "submitted".equals(b.get("status")) && num(b.get("invalid")) == 0 && b.get(t.get("name")) != null && !b.get(t.get("name")).toString().isEmpty()))
					last = Store.parse(b.get("submittedDate"), Store.DATE);
				if (last != null && (expiry == null || expiry.before(last) || !now.after(expiry))) {
					t.put("appRule", "1=0");
					t.put("answer", "");
				}
			}
			if (bool(t.get("randomOrder"))) {
				List<Object> opts = (List<Object>) ((Map<String, Object>) t.get("picklist")).get("options");
				List<Object> free = new ArrayList<>();
				for (Object opt : opts)
					if (!bool(((Map<String, Object>) opt).get("fixedPosition")))
						free.add(opt);
				Collections.shuffle(free);
				for (int i = 0, j = 0; i < opts.size(); i++)
					if (!bool(((Map<String, Object>) opts.get(i)).get("fixedPosition")))
						opts.set(i, free.get(j++));
			}
		}
		return qnr;
	}

	/** Stores the answered survey as a submitted survey document and gives the reward the campaign's rules allow. */
	Obj submit(Map<String, Object> q, String deviceId, String lat, String lng, Object assignment, String shopperCode, String lcid, Date now) throws IOException {
		Map<String, Object> d = store.newSurveys.remove(num(q.get("id")));
		Object userId = d != null ? d.get("userId") : q.get("userId");
		if (userId == null && store.userByDevice(deviceId) != null)
			userId = store.userByDevice(deviceId).get("id");
		String docId = "qnrData_" + str(userId) + "_" + now.getTime();
		Map<String, Object> b = new LinkedHashMap<>();
		for (String k : new String[] {"campId", "siteId", "lcid", "mode"})
			b.put(k, str(q.get(k)));
		b.put("networkStatus", "true");
		b.put("userId", str(userId));
		b.put("username", shopperCode);
		b.put("ipAddr", d == null ? null : d.get("ipAddr"));
		b.put("deviceId", deviceId);
		b.put("submittedDate", Store.fmt(now, Store.DATE));
		b.put("versionNumber", d == null ? null : d.get("versionNumber"));
		b.put("surveyId", str(q.get("id")));
		b.put("assignmentNumber", str(assignment));
		Map<String, Object> camp = store.camps.get(str(q.get("campId")));
		boolean geo = camp == null || bool(store.orgs.get(str(camp.get("orgId"))).get("geoData"));
		b.put("lat", geo && lat != null && !lat.isEmpty() ? lat : "null");
		b.put("lng", geo && lng != null && !lng.isEmpty() ? lng : "null");
		b.put("channels", new ArrayList<>(List.of(str(userId))));
		for (Object x : items(q.get("qtns"))) {
			Map<String, Object> t = (Map<String, Object>) x;
			Object ans = t.get("answer");
			b.put(str(t.get("name")), ans == null ? "" : ans instanceof List ? (((List<?>) ans).isEmpty() ? "" : "[" + String.join(",", ((List<?>) ans).stream().map(String::valueOf).toArray(String[]::new)) + "]") : ans.toString());
		}
		Map<String, Object> r = store.processSurvey(docId, b, now);
		store.put(docId, b);
		return r == null ? null : reward(r, lcid, now);
	}

	/** A reward document as the app's Reward object, texts in the asked language. */
	Obj reward(Map<String, Object> r, Object lcid, Date now) {
		Map<String, Object> rt = store.rewardTypes.get(str(r.get("rewardType")));
		Date start = Store.rewardDate(r, "startDate");
		Obj o = new Obj("rux.bom.Reward");
		o.put("id", num(r.get("rewardId")));
		o.put("orgId", num(r.get("orgId")));
		o.put("userId", num(r.get("userId")));
		o.put("title", loc(rt.get("title"), lcid));
		o.put("description", str(loc(rt.get("description"), lcid)).replace("{site(name)}", str(r.get("siteName"))));
		o.put("siteName", r.get("siteName"));
		o.put("rewardTC", loc(rt.get("rewardTC"), lcid));
		o.put("showtnc", bool(rt.get("showtnc")));
		o.put("startDate", start);
		o.put("expiry", Store.rewardDate(r, "expiry"));
		o.put("redeemExpiry", Store.parse(r.get("redeemExpiry"), Store.DATE));
		o.put("useRedeemTimer", bool(rt.get("useRedeemTimer")));
		o.put("redeemTimeInSeconds", Math.max(0, num(rt.get("redeemTimeInSeconds"))));
		o.put("redeemed", bool(r.get("redeemed")));
		o.put("rewardType", str(r.get("rewardType")));
		o.put("dateFormat", r.get("dateFormat"));
		o.put("validYet", start != null && !now.before(start));
		o.put("showValidOnly", bool(r.get("showValidOnly")));
		o.put("rewardInvalidMsg", loc(rt.get("invalidMsg"), lcid));
		o.put("qrNumber", r.get("uniqueCode"));
		o.put("uniqueCode", r.get("uniqueCode"));
		return o;
	}

	static Obj attachment(Map<String, Object> a) {
		if (a == null)
			return null;
		Obj o = new Obj("rux.bom.Attachment");
		o.put("id", num(a.get("id")));
		o.put("path", a.get("path"));
		return o;
	}

	static Obj content(String type, Object content) {
		Obj o = new Obj(type);
		o.put("content", content);
		return o;
	}

	static Obj shopper(Map<String, Object> sh) {
		Obj o = new Obj("rux.bom.Shopper");
		o.put("shopperCode", sh.get("shopperCode"));
		o.put("shopperType", sh.get("shopperType"));
		return o;
	}

	/** Code 39 symbols: 9 elements (bar, space, ...), 1 = wide. */
	static final String CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
	static final int[] CODE39_BITS = {0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, 0x109, 0x049, 0x148,
			0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, 0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046,
			0x016, 0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8, 0x0A2, 0x08A, 0x02A, 0x094};

	/** Renders the code as a Code 39 barcode PNG in the working folder and returns its path. */
	String barcode(String code) throws IOException {
		String text = "*" + code.toUpperCase().replaceAll("[^0-9A-Z. $/+%-]", "-") + "*";
		int narrow = 2, wide = 5, height = 80, width = 40 + text.length() * (6 * narrow + 3 * wide + narrow);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(java.awt.Color.BLACK);
		int x = 20;
		for (char c : text.toCharArray()) {
			int bits = CODE39_BITS[CODE39.indexOf(c)];
			for (int i = 8; i >= 0; i--) {
				int w = (bits >> i & 1) == 1 ? wide : narrow;
				if ((8 - i) % 2 == 0)
					g.fillRect(x, 10, w, height - 20);
				x += w;
			}
			x += narrow;
		}
		g.dispose();
		String path = "barcodes/" + code.replaceAll("[^A-Za-z0-9]", "_") + ".png";
		Path f = store.file(path);
		Files.createDirectories(f.getParent());
		ImageIO.write(img, "png", f.toFile());
		return path;
	}
}
