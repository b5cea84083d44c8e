/*
 * Wraps a tuple and returns the string value of any element by its key.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class OpenHours extends BomTuple {

	public OpenHours(Tuple tuple) {
		this.tuple = tuple;
	}

	public String getOpenHour(String key) {

		return tuple.getElemByKey(key).getStringVal();
	}
}
