/*
 * Carries the error text that validateResult extracts from a response.
 */
package rux.ws;

public class WSException  extends Exception {
	public WSException(String err){
		super(err);
	}
}
