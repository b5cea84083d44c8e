package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for the data the server keeps for a device user and a campaign type.
 */
public class DeviceUserData extends BomTuple {

	/**
	 * Adds no getters of its own to the wrapped tuple.
	 */
	public DeviceUserData(Tuple t){
		this.tuple = t;
	}
}
