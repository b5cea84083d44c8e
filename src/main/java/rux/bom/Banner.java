/*
 * Wraps a banner Tuple. It reads numeric ids by key and turns the Base64 attachment field into a
 * Bitmap.
 */
package rux.bom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Banner extends BomTuple {

    public Banner(Tuple tuple) {
        this.tuple = tuple;
    }

    public long getId() {
        return this.tuple.getElemByKey("id").getIntVal();
    }

    public long getOrgId() {
        return this.tuple.getElemByKey("orgId").getIntVal();
    }

    public long getCampId() {
        return this.tuple.getElemByKey("campId").getIntVal();
    }

    public long getLcid() {
        return this.tuple.getElemByKey("lcid").getIntVal();
    }

    public long getAttachmentId() {
        return this.tuple.getElemByKey("attachmentId").getIntVal();
    }

    public Bitmap getAttachmentData() {
        byte[] imgData;
        try {
            if(tuple.getElemByKey("attachmentData").getValue()!=null) {
                // URL decoding turns each '+' into a space, so spaces are turned back into '+' to
                // restore the Base64 text before it is decoded.
                String imgString = URLDecoder.decode(tuple.getElemByKey("attachmentData").getValue().toString(),
                        "UTF-8").replace(" ", "+");
                // An empty string skips decoding and falls through to return null.
                if (!imgString.isEmpty()) {
                    imgData =   Base64.decode(imgString);
                    // BitmapFactory returns null when the bytes are not a decodable image, so
                    // callers get null here as well.
                    return BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            Log.d("getImageData () ", e.getMessage());
        }
        // Reached when the field is absent, empty, or the charset is rejected.
        return null;
    }
}
