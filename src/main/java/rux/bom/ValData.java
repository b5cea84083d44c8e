/*
 * Thin wrapper that sets and reads the key of a Tuple, appends stage tuples to it, and serializes
 * it into a new StringBuilder that is neither returned nor kept.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class ValData extends BomTuple {
	
	public ValData(Tuple t){
	 this.tuple = t;
	}
	
	public void setKey(Object key){
		tuple.setKey(key);
	}
	
	public void addStage(Tuple t){
		this.tuple.putElem(t);
	}
	
	public Object getKey(){
		return this.tuple.getKey();
	}
	
	public void serialize(){
		this.tuple.serialize(new StringBuilder(), 0);
	}
	
}
