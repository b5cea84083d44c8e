/*
 * Wraps a picklist tuple and exposes its name and its options as OptData views.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class PickListData extends BomTuple {
	protected List<OptData> options;
	
	public PickListData(Tuple tuple) {
		this.tuple = tuple;
	}
	
	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}
	
	public List<OptData> getOptions() {
		// The list is built once and cached. A non-array "options" element leaves the cached list
		// empty, and later calls return the same list.
		if (options == null) {
			options = new ArrayList<OptData>();
			
			Tuple handy = tuple.getElemByKey("options");
			if (handy.isArray()) {
				int n = handy.countElems();
				for (int i = 0; i < n; i++)
					options.add(new OptData(handy.getElemByIndex(i)));
			}
		}
		
		return options;
	}
}
