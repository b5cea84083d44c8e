/*
 * Read-write view over one question tuple, where each getter reads a named element on every call.
 * The picklist and subtext wrappers are created on first call and then cached. The two image
 * getters turn URL-encoded Base64 strings into Bitmaps. setAnswer and setApplicable are the only
 * methods that write back. The Symbol constants define the question type names.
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

public class QtnData extends BomTuple {
	/**
	 * Created once at class initialization from the names given.
	 */
	public static final Symbol INFO_QTN = Symbol.define("info");
	public static final Symbol TEXT_QTN = Symbol.define("text");
	public static final Symbol DATE_QTN = Symbol.define("date");
	public static final Symbol HOUR_QTN = Symbol.define("hour");
	public static final Symbol TIME_QTN = Symbol.define("time");
	public static final Symbol DURATION_QTN = Symbol.define("duration");
	public static final Symbol CURRENCY_QTN = Symbol.define("currency");
	public static final Symbol NUMBER_QTN = Symbol.define("number");
	public static final Symbol YN_QTN = Symbol.define("yn");
	public static final Symbol YNA_QTN = Symbol.define("yna");
	public static final Symbol SPICK_QTN = Symbol.define("spick");
	public static final Symbol MPICK_QTN = Symbol.define("mpick");
	public static final Symbol IMAGE_QTN = Symbol.define("image");
	public static final Symbol AUDIO_QTN = Symbol.define("audio");
	public static final Symbol VIDEO_QTN = Symbol.define("video");
	public static final Symbol QR_SCAN_QTN = Symbol.define("qrscan");
	public static final Symbol CALC_QTN = Symbol.define("calc");
	public static final Symbol SSLIDE_QTN = Symbol.define("sslide");
	public static final Symbol AMPM_QTN = Symbol.define("ampm");
	public static final Symbol HR24_QTN  = Symbol.define("hr24");
	public static final Symbol PHONE_TEXT_QTN  = Symbol.define("phoneText");
	public static final Symbol EMAIL_TEXT_QTN  = Symbol.define("emailText");
	public static final Symbol PREFERED_TIME_TEXT_QTN  = Symbol.define("preferedTime");
	
	public static final Symbol EMOJI_QTN  = Symbol.define("emoji");
	public static final Symbol RATING_QTN  = Symbol.define("rating");

	public static final Symbol IMAGE_PICK_QTN  = Symbol.define("imagePick");

	protected PickListData picklist;
	
	protected SubTextData subText;

	/**
	 * Keeps the given tuple reference, so the getters see later changes made to that tuple.
	 */
	public QtnData(Tuple tuple) {
		this.tuple = tuple;
	}

	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}

	public Symbol getType() {
		return tuple.getElemByKey("type").getSymbolVal();
	}

	public String getText() {
		return tuple.getElemByKey("text").getStringVal();
	}

	public String getFormat() {
		return tuple.getElemByKey("format").getStringVal();
	}
	
	public long getLcid() {
		return tuple.getElemByKey("lcid").getIntVal();
	}

	public PickListData getPicklist() {
		// Wrapped once and cached, so later calls return the same PickListData together with its
		// own cached options.
		if (picklist == null)
			picklist = new PickListData(tuple.getElemByKey("picklist"));

		return picklist;
	}
	
	public SubTextData getSubText() {
		// Uses the same caching as the picklist, over the "subtext" element.
		if (subText == null)
			subText = new SubTextData(tuple.getElemByKey("subtext"));

		return subText;
	}
	
	public boolean getApplicable() {
		return tuple.getElemByKey("applicable").getBooleanVal();
	}

	public void setApplicable(boolean applicable) {
		// Changes the value of the existing "applicable" element in place, unlike setAnswer, which
		// puts a whole new element.
		tuple.getElemByKey("applicable").setValue(applicable);
	}

	public boolean getOptional() {
		return tuple.getElemByKey("optional").getBooleanVal();
	}

	public String getDepend() {
		return tuple.getElemByKey("depend").getStringVal();
	}
	
	public boolean getUseOpenHour() {
		return tuple.getElemByKey("useOpenHour").getBooleanVal();
	}
	
	public boolean getPreventFutureTime() {
		return tuple.getElemByKey("preventFutureTime").getBooleanVal();
	}
	
	public boolean getGroupQtn() {
		// Keys for the group flags and text are all lowercase ("groupqtn", "headerqtn",
		// "qtngrouptext"), unlike the camel-case keys elsewhere.
		return tuple.getElemByKey("groupqtn").getBooleanVal();
	}

	public boolean getHeaderQtn() {
		return tuple.getElemByKey("headerqtn").getBooleanVal();
	}

	public String getQtnGroupText() {
		return tuple.getElemByKey("qtngrouptext").getStringVal();
	}
	
	public Tuple getAnswer() {
		return tuple.getElemByKey("answer");
    }
    
    public void setAnswer(String type, Object value) {
        // Replaces the answer with an element built from the given type name and value, for
        // example setAnswer("string", "yes").
        this.tuple.putElem(new Tuple("answer", type, value));
	}

	public double getScore() {
		// The score is read as a real number, unlike the integer fields.
		return tuple.getElemByKey("score").getRealVal();
	}
	
	public String getSubTypeText() {
		return tuple.getElemByKey("subTypeText").getStringVal();
	}
	
	public Symbol getSubType() {
		return tuple.getElemByKey("subType").getSymbolVal();
	}

	public boolean getDisableUpload() {
		return tuple.getElemByKey("disableUpload").getBooleanVal();
	}

	public String getOptionalRule() {
		return tuple.getElemByKey("optionalRule").getStringVal();
	}
	
	public String getAppRule() {
		return tuple.getElemByKey("appRule").getStringVal();
	}

	public String getDateRange() {
		return tuple.getElemByKey("dateRange").getStringVal();
	}

	public Bitmap getImageData() {
		try {
			if ((tuple.getElemByKey("imageData").getValue() != null)) {
				// Any '+' turned into a space by URL decoding is restored before the Base64
				// decode. Null, empty or unreadable image data all give null.
				String imgString = URLDecoder.decode(tuple.getElemByKey("imageData").getValue().toString(), "UTF-8").replace(" ", "+");
				if (!imgString.isEmpty()) {
					byte[] imgData = Base64.decode(imgString);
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

	public Symbol getImagePrefixType(String key) {
		// Reads a symbol from whichever element key the caller passes.
		return tuple.getElemByKey(key).getSymbolVal();
	}

	public Bitmap getCustomImagePrefixData() {
		try {
			if ((tuple.getElemByKey("prefixImageData").getValue() != null)) {
				// Uses the same decode path as getImageData, over the "prefixImageData" element.
				String imgString = URLDecoder.decode(tuple.getElemByKey("prefixImageData").getValue().toString(), "UTF-8").replace(" ", "+");
				if (!imgString.isEmpty()) {
					byte[] imgData = Base64.decode(imgString);
					return BitmapFactory.decodeByteArray(
							imgData, 0, imgData.length);
				} else {
					return null;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("getCustImgPfxData () ", e.getMessage());
		}
		return null;
	}

	/**
	 * If true shows picklist indicator automatically
	 */
	public boolean getDisplayPLIndicator() {
		return tuple.getElemByKey("displayPLIndicator").getBooleanVal();
	}
}
