/*
 * Reads a validation stage's name, qnr reference and "minTimePeroid" as strings, and turns each
 * element of "validationPoints" into a ValidationPointSummary.
 */
package rux.bom;

import java.util.ArrayList;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class ValidationStage extends BomTuple {
	
	public ValidationStage(Tuple tuple) {
		this.tuple = tuple;
	}
	
	public String getStageName(){
		return tuple.getElemByKey("stageName").getStringVal();
	}
	
	public String getQnrRef(){
		return tuple.getElemByKey("qnrRef").getStringVal();
	}
	
	public String getMinTimePeroid(){
		return tuple.getElemByKey("minTimePeroid").getStringVal();
	}
	
	public ArrayList<ValidationPointSummary> getValidationPoints(){
		ArrayList<ValidationPointSummary> vs = new ArrayList<ValidationPointSummary>();
		Tuple points = tuple.getElemByKey("validationPoints");
		// The loop walks indexes 0 to countElems minus 1 and builds a new list on each call; when
		// there are no elements, the list is empty.
		int n = points.countElems();
		for(int i=0;i < n;i++){
			Tuple elem = points.getElemByIndex(i);
			vs.add(new ValidationPointSummary(elem));
		}
		return vs;
	}
}
