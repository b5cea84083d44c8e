/*
 * Wraps a Tuple and exposes its "content" element as a string.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class TNC extends BomTuple {

	public TNC(Tuple t){
		this.tuple = t; 
	}

	public String getContent() {
		return tuple.getElemByKey("content").getStringVal();
	}
}
