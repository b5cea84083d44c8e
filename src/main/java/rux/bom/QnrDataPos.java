/*
 * Wraps a questionnaire position tuple: previous, current and next question indexes, status,
 * completion flag and percent, along with string constants named after statuses.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class QnrDataPos extends BomTuple {
	public static final String NEW = "new";

	public static final String SAVED = "saved";

	public static final String REVISE = "revise";

	public static final String SUBMITTED = "submitted";

	public static final String ZAPPED = "zapped";

	protected QtnData currQtn;

	public QnrDataPos(Tuple tuple) {
		this.tuple = tuple;
	}

	public long getPrevQtnIdx() {
		return tuple.getElemByKey("prevQtnIdx").getIntVal();
	}

	public long getCurrQtnIdx() {
		return tuple.getElemByKey("currQtnIdx").getIntVal();
	}

	public long getNextQtnIdx() {
		return tuple.getElemByKey("nextQtnIdx").getIntVal();
	}
	
	public String getStatus() {
		return tuple.getElemByKey("status").getStringVal();
	}

	public QtnData getCurrQtn() {
		// The question view wraps this same tuple, not a child element. It is built once, and it
		// stays null while the tuple is null.
		if (currQtn == null && !tuple.isNull())
			currQtn = new QtnData(tuple);

		return currQtn;
	}

	public boolean getComplete() {
		return tuple.getElemByKey("complete").getBooleanVal();
	}

	public long getPercent() {
		return tuple.getElemByKey("percent").getIntVal();
	}

	public void setPercent(long percent) {
		// Puts a new "percent" element rather than changing the existing element's value.
		this.tuple.putElem(new Tuple("percent", "int", percent));
	}
	
	@Override
	public Tuple getTuple() {
		return this.tuple;
	}
}
