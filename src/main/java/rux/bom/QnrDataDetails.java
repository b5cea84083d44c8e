/*
 * Wraps the header record of a questionnaire session, either around a received tuple or by
 * building a new one from its fields. The static factory records the campaign in Global, resets
 * the survey count, and takes the user id and local IP address before building the record.
 */
package rux.bom;

import java.util.Date;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class QnrDataDetails extends BomTuple {

	public QnrDataDetails(Tuple tuple) {
		this.tuple = tuple;
	}

	public QnrDataDetails(long campId, long lcid, long siteId, 
			long userId, String username, String ipAddr) {
		// A fresh record starts with status "new", mode "prod" and the app version name. The id
		// and saveDate elements are not put here.
		this.tuple = Tuple.createClassObjectTuple("rux.bom.QnrDataDetails");
		
        this.tuple.putElem(new Tuple("campId", "int", campId));
		this.tuple.putElem(new Tuple("lcid", "int", lcid));
		this.tuple.putElem(new Tuple("siteId", "int", siteId));
		this.tuple.putElem(new Tuple("userId", "int", userId));
		this.tuple.putElem(new Tuple("username", "string", username));
		this.tuple.putElem(new Tuple("ipAddr", "string", ipAddr));
		this.tuple.putElem(new Tuple("status", "string", "new"));
		this.tuple.putElem(new Tuple("mode", "string", "prod"));
		this.tuple.putElem(new Tuple("versionNumber", "string", Global.ruxVersionName));
	}

	public long getId() {
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getCampId() {
		return tuple.getElemByKey("campId").getIntVal();
	}
	
	public long getLcid() {
		return tuple.getElemByKey("lcid").getIntVal();
	}

	public long getSiteId() {
		return tuple.getElemByKey("siteId").getIntVal();
	}

	public long getUserId() {
		return tuple.getElemByKey("userId").getIntVal();
	}

	public String getUsername() {
		return tuple.getElemByKey("username").getStringVal();
	}
	
	public String getIpAddr() {
		return tuple.getElemByKey("ipAddr").getStringVal();
	}
	
	public Date getSaveDate() {
		return tuple.getElemByKey("saveDate").getDateVal();
	}
	
	public String getStatus() {
		return tuple.getElemByKey("status").getStringVal();
	}
	
	public String getMode() {
		return tuple.getElemByKey("mode").getStringVal();
	}
	
	/**
	 * Arguments come in the order siteId, campId, lcid, unlike the constructor's campId, lcid,
	 * siteId. The username is left null.
	 */
	public static QnrDataDetails createNewEmptyQnrDataDetails(long siteId,
			long campId, long lcid) {
		
		String ipAddr = Util.getLocalIpAddress();
		// These Global writes happen on every call, before the record is built.
		Global.campId = campId;
		Global.surveyCount = 0;
		
		return new QnrDataDetails(campId, lcid, siteId, 
				WSHelper.userId, null, ipAddr);
	}
}
