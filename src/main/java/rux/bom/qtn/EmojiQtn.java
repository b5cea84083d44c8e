/*
 * Slider question whose CustomSeekBar positions 0 to n-1 index the picklist options. addAnswerGui
 * inflates the emoji layout once, binds its views through ButterKnife, and labels the two ends
 * from the first and last options. Each slider move swaps the emoji drawable, repositions and
 * reshapes the value bubble, and marks the question answered and changed. bind moves the slider to
 * the stored option name. save writes back the name of the option at the slider position.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.CustomSeekBar;

/**
 * A question answered with a slider over the picklist options.
 * An emoji drawable ("ic_emotion_" + position) shows the selected position.
 */
public class EmojiQtn extends QtnGui {

    EmojiQtn(QtnData data) {
        super(data);
    }

    /**
     * These fields are assigned by EmojiQtn_ViewBinding when ButterKnife.bind runs in
     * addAnswerGui, and are null before that.
     */
    @BindView(R.id.emoji_image)
    ImageView mEmoji;
    @BindView(R.id.minValue)
    TextView mMinValue;
    @BindView(R.id.maxValue)
    TextView mMaxValue;
    @BindView(R.id.guide)
    TextView mGuide;
    @BindView(R.id.seekBar)
    CustomSeekBar mSeekBar;
    @BindView(R.id.value)
    TextView mValue;

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if (!created) {
            EmojiLayout emojiLayout = new EmojiLayout(qnrAct);

            // inflate with a parent attaches the emoji layout to layout and returns that parent,
            // so view is layout itself and the bindings are found beneath it.
            View view = emojiLayout.getLayout(layout);
            ButterKnife.setDebug(true);
            ButterKnife.bind(this, view);
            mGuide.setText(MLHelper.get("useSlider"));

            // The last option is taken as best and the first as least, so the picklist needs at
            // least one option.
            List<OptData> options = data.getPicklist().getOptions();
            int n = options.size();
            OptData best, least;

            String maxValue = "";
            int idx = 0;
            best = options.get(n - 1);
            least = options.get(0);
            // When an option value starts by number,
            // substring of the option also needs this number
            // e. x: (1) Bad -> substring(4), but (10) Good -> substring(5)
            if (best.getText().startsWith("("))
                idx++;
            // Collects the label's leading digits: "(10) Good" gives maxValue "10" and "(5) Good"
            // gives "5".
            while (idx < best.getText().length() && Character.isDigit(best.getText().charAt(idx))) {
                maxValue += String.valueOf(best.getText().charAt(idx));
                idx++;
            }

            // Runs before layout, so the thumb bounds and bubble height can still be zero here.
            updatePositionAndShape(view);

            // For 5 options the maximum is 4 and the slider starts at 2, which shows ic_emotion_2.
            mSeekBar.setMax(n - 1);
            mSeekBar.setProgress(mSeekBar.getMax() / 2);

            // getIdentifier returns 0 when no drawable has that name.
            int resId = view.getResources().getIdentifier("ic_emotion_" + mSeekBar.getProgress(),
                    "drawable", view.getContext().getPackageName());

            mEmoji.setImageResource(resId);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                Animation shake = AnimationUtils.loadAnimation(view.getContext(), R.anim.wiggle);

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEmoji.startAnimation(shake);
                    int resId = view.getResources().getIdentifier("ic_emotion_" + progress,
                            "drawable", view.getContext().getPackageName());
                    mEmoji.setImageResource(resId);

                    updatePositionAndShape(view);

                    mValue.setText(String.valueOf(progress));
                    setAnswered(true);
                    onChange();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mEmoji.startAnimation(shake);
                    // The value bubble is visible only while the thumb is being dragged.
                    mValue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mEmoji.startAnimation(shake);
                    mValue.setVisibility(View.INVISIBLE);
                }
            });
            // Strips a fixed prefix: 5 characters when the best label's number (after its opening
            // parenthesis, if any) has two or more digits, otherwise 4; shorter labels throw.
            mMaxValue.setText(best.getText().substring(maxValue.length() > 1 ? 5 : 4));
            mMinValue.setText(least.getText().substring(4));
            if (!data.getAnswer().isNull()) {
                setAnswered(true);
            }
            created = true;
        } else {
            // Later passes move the inflated slider layout to the new layout.
            View view = (View) mEmoji.getParent();
            removeParentViews(view);
            layout.addView(view);
        }
    }

    @Override
    public void bind() {
        // A stored name that matches no option, or a null name, leaves the slider where it is.
        setSingleAnswer(data.getAnswer().getStringVal());
    }


    @Override
    public boolean save() {
        // getSingleAnswer gives null when there is no stored answer and nothing was modified. save
        // always returns true, even when nothing changed.
        data.setAnswer("string", getSingleAnswer());
        modified = false;
        return true;
    }


    /**
     * LinearLayout used only to reach the inflater; it is never added to the view tree, and view
     * stays null if no inflater service is returned.
     */
    class EmojiLayout extends LinearLayout {

        View view;
        Context act;

        public EmojiLayout(Context context) {
            super(context);
            this.act = context;

        }

        public void inflateLayout(LinearLayout parentLayout) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.qtn_emoji, parentLayout);
            }
        }

        public View getLayout(LinearLayout parentLayout) {
            inflateLayout(parentLayout);
            return view;
        }
    }


    /*
    * Move the slider to the option with the given name.
    * */
    private void setSingleAnswer(String name) {
        List<OptData> options = data.getPicklist().getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getName().equals(name)) {
                mSeekBar.setProgress(i);
                break;
            }
        }
    }

    /*
    * Name of the option at the slider position,
    * or null if there is no answer and nothing was modified.
    * */
    @Nullable
    private String getSingleAnswer() {
        // With no stored answer and no change, this returns null even though the slider sits at
        // its middle position.
        if (data.getAnswer().isNull() && !modified) {
            return null;
        }
        // The slider position is used directly as the option index, which the seek bar's maximum
        // of n-1 keeps in range.
        return data.getPicklist().getOptions().get(mSeekBar.getProgress()).getName();
    }

    private void updatePositionAndShape(View view) {
        // update position
        Rect thumbRect = mSeekBar.getSeekBarThumb().getBounds();
        // The bubble's x is the thumb centre plus 10 pixels, so it follows the thumb as it moves.
        mValue.setX(thumbRect.centerX() + 10);

        // update shape
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // A radius of half the bubble height gives pill-shaped ends; while the height is still 0,
        // the corners are square.
        shape.setCornerRadius(mValue.getHeight() / 2);
        shape.setColor(view.getContext().getResources().getColor(R.color.seekbar_value_bubble_background));
        mValue.setBackground(shape);
    }
}
