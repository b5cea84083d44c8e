package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for a shopper login tuple. The type is "CUSTSAT", "PROMO" or a numeric client id for a
 * field agent; it is empty when the login failed.
 */
public class Shopper extends BomTuple {

	public Shopper(Tuple t){
		this.tuple = t;
	}

	/**
	 * An empty type means the login failed, so check it before using the shopper code.
	 */
	public String getShopperType() {
		return tuple.getElemByKey("shopperType").getStringVal();
	}

	public String getShopperCode() {
		return tuple.getElemByKey("shopperCode").getStringVal();
	}
}
