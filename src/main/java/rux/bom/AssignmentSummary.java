package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for a field-agent assignment tuple.
 */
public class AssignmentSummary extends BomTuple {

	public AssignmentSummary(Tuple t){
		this.tuple = t;
	}

	public String getProjectCode() {
		// Read from the wrapped tuple on every call; nothing is cached.
		return tuple.getElemByKey("projectCode").getStringVal();
	}
}
