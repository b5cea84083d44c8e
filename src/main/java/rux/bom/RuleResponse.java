package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Result of a survey rule check, from the server or built by SurveyRule: "rule" holds the static
 * message and "numberofDays" the dynamic one. An empty map means the survey may go ahead.
 */
public class RuleResponse extends BomTuple {

	public RuleResponse(Tuple t){
		this.tuple = t;
	}

	public String getStaticText() {
		return tuple.getElemByKey("rule").getStringVal();
	}

	public String getDynamicText() {
		return tuple.getElemByKey("numberofDays").getStringVal();
	}

	/**
	 * Any message, static or dynamic, blocks the survey.
	 */
	public boolean canDoSurvey() {
		// Both texts must be empty; e.g. rule "" with numberofDays "3" blocks the survey.
		return getStaticText().length() == 0 && getDynamicText().length() == 0;
	}
}
