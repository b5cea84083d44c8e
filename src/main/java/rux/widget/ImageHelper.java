package rux.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for logos and images.
 */
public class ImageHelper {

    /**
     * Copy of a bitmap with its corners rounded to the given radius in pixels; null gives null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerPx) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888, so the pixels outside the rounded mask stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The rounded rectangle is the mask; the image is drawn only where it is.
        canvas.drawRoundRect(new RectF(rect), cornerPx, cornerPx, paint);
        // SRC_IN keeps image pixels only where the mask already has alpha. The anti-aliased mask
        // edge softens the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Same rectangle for source and destination, so the image is copied unscaled.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
