/*
 * Exposes the text of the first option in an "options" array. getText returns an empty string when
 * "options" is not an array, and isNullValue tests both the Tuple.nullTuple sentinel and a Java
 * null.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class SubTextData extends BomTuple {
	
	public SubTextData(Tuple tuple){
		this.tuple = tuple;
	}
	
	public String getText(){
		String text = "";
		Tuple handy = tuple.getElemByKey("options");
		if(handy.isArray()){
			OptData optData = new OptData(handy.getElemByIndex(0));
			text = optData.getText();
		}
		
		return text;
	}
	
	public boolean isNullValue(){
		// Tuple.nullTuple and a plain null both count as no value.
		return (this.tuple.getElemByKey("options") == Tuple.nullTuple || this.tuple.getElemByKey("options") == null);
	}
	
	public boolean isEmptyString(){
		return (this.getText() == null || this.getText().equals(""));
	}
	
}
