package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Symbol;
import rux.ws.Tuple;

/**
 * Wrapper for one point of a validation stage. The type is a symbol, so it can be compared with
 * the constants below by reference, as Symbol.define interns it.
 */
public class ValidationPointSummary extends BomTuple {

	/**
	 * The type element of a timing point is compared with this symbol by reference, as are numeric
	 * input points with the next one.
	 */
	public static final Symbol TIMING_POINT = Symbol.define("timing");
	public static final Symbol NUM_INPUT_POINT = Symbol.define("numInput");

	/**
	 * The tuple is kept as given, and every getter reads it again on each call.
	 */
	public ValidationPointSummary(Tuple tuple) {
		this.tuple = tuple;
	}

	public Symbol getType() {
		return tuple.getElemByKey("type").getSymbolVal();
	}

	public String getQtnRef() {
		return tuple.getElemByKey("qtnRef").getStringVal();
	}

	public String getHint() {
		return tuple.getElemByKey("hint").getStringVal();
	}

	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}
}
