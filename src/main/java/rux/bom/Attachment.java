package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Wrapper for an attachment tuple; "path" is the file's path relative to the server, which
 * downloadFile takes.
 */
public class Attachment extends BomTuple {

	/**
	 * Keeps the tuple as given; getPath reads it on every call.
	 */
	public Attachment(Tuple t){
		this.tuple = t;
	}

	public String getPath() {
		return tuple.getElemByKey("path").getStringVal();
	}
}
