package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Read-only view over a campaign tuple from the server; the tuple twin of CampaignDocument, with
 * the same keys.
 */
public class CampaignSummary extends BomTuple {

	/**
	 * Keeps the tuple as given; each getter reads its key on every call, so changes to the tuple
	 * show through.
	 */
	public CampaignSummary(Tuple tuple) {
		this.tuple = tuple;
	}

	public long getId() {
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getDescription() {
		return tuple.getElemByKey("description").getStringVal();
	}

	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}

	public long getOrgId() {
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public boolean getAuthenticate() {
		return tuple.getElemByKey("authenticate").getBooleanVal();
	}
}
