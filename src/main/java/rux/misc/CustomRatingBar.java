package rux.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Rating bar of the rating question (layout qtn_rating). RatingQtn replaces the layers of its
 * progress drawable with the question's own images.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context) {
        super(context);
    }

    /**
     * Inflating the qtn_rating layout calls this constructor.
     */
    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
