/*
 * Shows a five-position rating bar for a picklist question. Bar position maps to option index in
 * reverse: rating r selects option 5 - r, so five stars is option 0 and one star is option 4. On
 * the first layout it inflates the rating view, binds its fields through ButterKnife and builds
 * the bar's drawables, either from a built-in icon chosen by sub-type or from the question's own
 * image. A user change rounds the rating, shows the option's text, marks the question answered,
 * disables input and moves to the next question after a short background delay. bind and save
 * convert between the stored option name and the bar rating.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.CustomRatingBar;
import rux.misc.Global;
import rux.ws.Symbol;

public class RatingQtn extends QtnGui {

    @BindView(R.id.ratingBar)
    CustomRatingBar mRatingBar;

    @BindView(R.id.selectedValue)
    TextView mSelectedValue;

    @BindView(R.id.bestValue)
    TextView mBestValue;

    @BindView(R.id.leastValue)
    TextView mLeastValue;


    /**
     * Scaled copies of the icon. bitmap is set only for the question's own image; bitmapSecondary
     * always holds the faded background.
     */
    Bitmap bitmap;
    Bitmap bitmapSecondary;


    /**
     * Sub-type to drawable maps, filled per instance by the builder methods below, which use no
     * instance state.
     */
    final HashMap<Symbol, Integer> embeddedImages = getEmbeddedImages();
    final HashMap<Symbol, Integer> embeddedGreyScaleImages = getEmbeddedGreyScaleImages();

    public RatingQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {

        if (!created) {
            // inflate with a root attaches the inflated views to layout and returns layout itself,
            // so ButterKnife searches the answer layout for the ids.
            RatingLayout f = new RatingLayout(qnrAct);
            View view = f.getLayout(layout);
            ButterKnife.setDebug(true);
            ButterKnife.bind(this, view);

            BitmapDrawable bd;
            BitmapDrawable bdForeground;
            // Built-in icons: the full icon fills the bar unchanged, and the grey one is padded
            // and faded at its own size to form the background.
            if (isEmbeddedType()) {
                bd = getEmbeddedImages(view).get(0);
                bdForeground = getEmbeddedImages(view).get(1);
                bitmapSecondary = resizeImage(bdForeground.getBitmap(), bdForeground.getBitmap().getWidth(),
                        bdForeground.getBitmap().getHeight(), true);
                bdForeground = new BitmapDrawable(view.getResources(), bitmapSecondary);
            } else {
                // The question's own image is scaled to the built-in star's size for both layers,
                // with less padding on the fill than on the faded background.
                BitmapDrawable starDrawable = (BitmapDrawable) view.getResources().getDrawable(R.drawable.ic_kodo_star);
                bitmap = resizeImage(data.getImageData(), starDrawable.getBitmap().getWidth(),
                        starDrawable.getBitmap().getHeight(), false);
                bd = new BitmapDrawable(view.getResources(), bitmap);
                bitmapSecondary = resizeImage(this.data.getImageData(), starDrawable.getBitmap().getWidth(),
                        starDrawable.getBitmap().getHeight(), true);
                bdForeground = new BitmapDrawable(view.getResources(), bitmapSecondary);

            }

            // Both progress layers get the same left-gravity clip of the full icon, so the filled
            // stars show it over the faded background; REPEAT tiling in X repeats one icon per
            // star.
            LayerDrawable ld = (LayerDrawable) mRatingBar.getProgressDrawable();
            bdForeground.setTileModeX(Shader.TileMode.REPEAT);
            bd.setTileModeX(Shader.TileMode.REPEAT);
            ClipDrawable d = new ClipDrawable(bd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            ld.setDrawableByLayerId(android.R.id.progress, d);
            ld.setDrawableByLayerId(android.R.id.secondaryProgress, d);
            ld.setDrawableByLayerId(android.R.id.background, bdForeground);

            // With indicators on, the two ends show the option 4 and option 0 texts in place of
            // the selected text; this needs at least five options.
            if (data.getDisplayPLIndicator()) {
                mSelectedValue.setVisibility(View.GONE);
                mLeastValue.setText(this.data.getPicklist().getOptions().get(4).getText());
                mBestValue.setText(this.data.getPicklist().getOptions().get(0).getText());
            }

            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Log.d("rating", String.valueOf(rating));
                    // Ratings below 1 are raised to 1 and fractions rounded. For example, 2.6
                    // becomes 3, and option 5 - 3 = 2's text is shown; setRating snaps the bar to
                    // that value.
                    rating = rating < 1.0f ? 1.0f : rating;
                    int ratingNew = Math.round(rating);
                    ratingBar.setRating(ratingNew);
                    mSelectedValue.setText(RatingQtn.this.data.getPicklist().getOptions().get(5 - ratingNew).getText());
                    setAnswered(true);
                    onChange();
                    // Only user touches advance. Input stays disabled until AutoNext enables it
                    // again after moving on.
                    if (fromUser) {
                        qnrAct.disableUserInteraction();
                        new AutoNext().execute(qnrAct);
                    }
                }
            });

            // A stored answer counts as answered before any touch.
            if (!data.getAnswer().isNull()) {
                setAnswered(true);
            }
            created = true;
        } else {
            // Later passes move the inflated rating layout to the new layout.
            View view = (View) mRatingBar.getParent();
            removeParentViews(view);
            layout.addView(view);
        }
    }

    @Override
    public void bind() {
        // Restores the bar from the stored option name; a null or unknown name leaves the bar
        // unchanged.
        setSingleAnswer(data.getAnswer().getStringVal());
    }

    @Override
    public boolean save() {
        // store the name of the selected option as a string answer
        data.setAnswer("string", getSingleAnswer());
        // Always reports a change, unlike the base save, and even writes null for an untouched,
        // unanswered bar.
        modified = false;
        return true;
    }

    private void setSingleAnswer(String str) {
        List<OptData> options = data.getPicklist().getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getName().equals(str)) {
                // Index i maps back to rating 5 - i; for example, index 1 gives four stars.
                mRatingBar.setRating(5 - i);
                mSelectedValue.setText(data.getPicklist().getOptions().get(i).getText());
                break;
            }
        }
    }

    @Nullable
    private String getSingleAnswer() {
        // Returns null when nothing is stored and nothing has been touched, so an unrated bar
        // saves as empty.
        if (data.getAnswer().isNull() && !modified) {
            return null;
        }
        // Needs a rating from 1 to 5, which the listener enforces, to index options 0 to 4; for
        // example, rating 5 gives option 0's name.
        return data.getPicklist().getOptions().get(5 - (int) mRatingBar.getRating()).getName();
    }


    /**
     * Holds the Context and the inflate call; getLayout returns the inflated result, and the
     * RatingLayout object is not itself added to any layout.
     */
    class RatingLayout extends LinearLayout {

        Context act;
        View view;

        public RatingLayout(Context context) {
            super(context);
            act = context;

        }

        public void inflateLayout(LinearLayout parent) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // With a root given, this returns parent, so view stays null only when the
                // inflater service is missing.
                view = inflater.inflate(R.layout.qtn_rating, parent);
            }
        }

        public View getLayout(LinearLayout parent) {
            inflateLayout(parent);
            return view;
        }
    }


    /**
     * Sleeps 250 ms off the UI thread; onPostExecute then runs on the UI thread, moves to the next
     * question and turns input back on.
     */
    class AutoNext extends AsyncTask<Activity, Void, Void> {

        QnrActivity activity;

        @Override
        protected Void doInBackground(Activity... params) {
            activity = (QnrActivity) params[0];
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.gotoQtn(true);
            activity.enableUserInteraction();
        }
    }


    HashMap<Symbol, Integer> getEmbeddedImages() {
        HashMap<Symbol, Integer> embeddedImages = new HashMap<>();
        embeddedImages.put(Global.HEART_SYM, R.drawable.ic_kodo_heart);
        embeddedImages.put(Global.STAR_SYM, R.drawable.ic_kodo_star);
        embeddedImages.put(Global.EMOJI_SYM, R.drawable.ic_kodo_smile);
        embeddedImages.put(Global.COLORED_HEART_SYM, R.drawable.ic_kodo_colored_heart);
        embeddedImages.put(Global.COLORED_STAR_SYM, R.drawable.ic_kodo_colored_star);
        embeddedImages.put(Global.COLORED_EMOJI_SYM, R.drawable.ic_kodo_colored_smile);
        return embeddedImages;
    }

    /**
     * The coloured types map to the same drawables as in the full-icon map, so their background is
     * not grey.
     */
    HashMap<Symbol, Integer> getEmbeddedGreyScaleImages() {
        HashMap<Symbol, Integer> embeddedImages = new HashMap<>();
        embeddedImages.put(Global.HEART_SYM, R.drawable.ic_kodo_heart_grey);
        embeddedImages.put(Global.STAR_SYM, R.drawable.ic_kodo_star_grey);
        embeddedImages.put(Global.EMOJI_SYM, R.drawable.ic_kodo_smile_grey);
        embeddedImages.put(Global.COLORED_HEART_SYM, R.drawable.ic_kodo_colored_heart);
        embeddedImages.put(Global.COLORED_STAR_SYM, R.drawable.ic_kodo_colored_star);
        embeddedImages.put(Global.COLORED_EMOJI_SYM, R.drawable.ic_kodo_colored_smile);
        return embeddedImages;
    }

    /**
     * Sub-types not in the map fall back to the star icon; the grey lookup below falls back to the
     * grey star.
     */
    int getImageResourceByType() {
        return embeddedImages.get(data.getSubType()) != null ? embeddedImages.get(data.getSubType())
                : R.drawable.ic_kodo_star;
    }

    int getGreyScaleImageResourceByType() {
        return embeddedGreyScaleImages.get(data.getSubType()) != null ? embeddedGreyScaleImages.get(data.getSubType())
                : R.drawable.ic_kodo_star_grey;
    }

    /**
     * Index 0 is the full icon and index 1 its grey version; addAnswerGui relies on this order.
     */
    ArrayList<BitmapDrawable> getEmbeddedImages(View view) {
        ArrayList<BitmapDrawable> embeddedImages = new ArrayList<>();
        embeddedImages.add((BitmapDrawable) view.getResources().getDrawable(getImageResourceByType()));
        embeddedImages.add((BitmapDrawable) view.getResources().getDrawable(getGreyScaleImageResourceByType()));
        return embeddedImages;
    }

    boolean isEmbeddedType() {
        return Global.HEART_SYM.equals(data.getSubType())
                || Global.STAR_SYM.equals(data.getSubType())
                || Global.EMOJI_SYM.equals(data.getSubType())
                || Global.COLORED_HEART_SYM.equals(data.getSubType())
                || Global.COLORED_STAR_SYM.equals(data.getSubType())
                || Global.COLORED_EMOJI_SYM.equals(data.getSubType());
    }

    /**
     * Pads the image into a square canvas, centres it and scales the result to w by h. Both sides
     * get the padding, and the shorter side also gets the difference. For example, a 100x60
     * foreground image gets dstWidth 70 and dstHeight 70 + 40 = 110, making a 170x170 canvas with
     * the image drawn at (35, 55) with alpha 60.
     */
    Bitmap resizeImage(Bitmap bm, int w, int h, boolean isForeground) {

        int paddingForeGround = 70;
        int paddingBackGround = 30;
        int padding;
        if (isForeground)
            padding = paddingForeGround;
        else
            padding = paddingBackGround;
        int dstWidth = padding;
        int dstHeight = padding;
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width > height) {
            dstHeight += width - height;
        } else if (height > width) {
            dstWidth += height - width;
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(bm.getWidth() + dstWidth, bm.getHeight() + dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (isForeground)
            p.setAlpha(60);
        canvas.drawBitmap(bm, (dstWidth / 2), (dstHeight / 2), p);
        return Bitmap.createScaledBitmap(canvasBitmap, w, h, false);

    }
}
