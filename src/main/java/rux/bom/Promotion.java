package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for a promotion tuple; PromotionObject reads it through these getters.
 */
public class Promotion extends BomTuple {

	/**
	 * Keeps the tuple as given; each getter reads its key on every call, the ids from integer
	 * values.
	 */
	public Promotion(Tuple tuple) {
		this.tuple = tuple;
	}

	public long getId() {
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getAttachmentId() {
		return tuple.getElemByKey("attachmentId").getIntVal();
	}

	public long getOrgId() {
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public String getLink() {
		return tuple.getElemByKey("link").getStringVal();
	}
}
