package rux.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider of the emoji question (layout qtn_emoji), which places its value bubble over the thumb.
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The thumb drawable; its bounds are where the thumb is drawn for the current progress.
     */
    public Drawable getSeekBarThumb() {
        // Public so the emoji question can place its bubble from the thumb bounds.
        return getThumb();
    }
}
