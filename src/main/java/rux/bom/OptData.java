/*
 * Read-only view over one picklist option tuple, where each getter reads a named element and the
 * image getter turns a URL-encoded Base64 string into a Bitmap.
 */
package rux.bom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;

import rux.ws.BomTuple;
import rux.ws.Symbol;
import rux.ws.Tuple;

public class OptData extends BomTuple {
	
	public OptData(Tuple tuple) {
		this.tuple = tuple;
	}
	
	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}
	
	public String getText() {
		return tuple.getElemByKey("text").getStringVal();
	}
	
	public String getPicklistRule() {
		return tuple.getElemByKey("picklistRule").getStringVal();
	}
	
	public long getBinaryDigitPos() {
		// An empty stored position yields 99 instead of the element's integer value.
		return (tuple.getElemByKey("binaryDigitPos").getStringVal().isEmpty() ? 99 : tuple.getElemByKey("binaryDigitPos").getIntVal());
	}

	public Symbol getType() {
		return tuple.getElemByKey("type").getSymbolVal();
	}
	
	public Bitmap getImageData() {
		try {
			if ((tuple.getElemByKey("imageData").getValue() != null)) {
				// URL decoding turns '+' into spaces, so spaces are turned back into '+' before
				// the Base64 decode.
				String imgString = URLDecoder.decode(tuple.getElemByKey("imageData").getValue().toString(), "UTF-8").replace(" ", "+");
				if (!imgString.isEmpty()) {
					byte[] imgData = Base64.decode(imgString);
					// decodeByteArray yields null when the bytes are not a readable image, and
					// null or empty data also give null.
					return BitmapFactory.decodeByteArray(
							imgData, 0, imgData.length);
				} else {
					return null;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("getImageData () ", e.getMessage());
		}
		return null;
	}
}
