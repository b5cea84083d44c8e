package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for an FAQ tuple; the text comes from its "content" key.
 */
public class FAQ extends BomTuple {

	public FAQ(Tuple t){
		this.tuple = t;
	}

	/**
	 * Returned as the tuple holds it, with no trimming or escaping.
	 */
	public String getContent() {
		return tuple.getElemByKey("content").getStringVal();
	}
}
