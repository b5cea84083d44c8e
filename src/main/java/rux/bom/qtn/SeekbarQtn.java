/*
 * Shows a numeric rating question as a slider whose positions map one-to-one onto the pick-list
 * options, with a large number above it, end labels beneath it and a hint text. The first option's
 * text supplies the number shown at the leftmost position and the last option's text supplies the
 * right label, so both texts are expected to begin with a number. addAnswerGui builds the views
 * once and re-attaches them later, and bind moves the slider to the stored option. save stores the
 * option name at the slider position, or null while the slider is untouched. maintainTextViews
 * switches the four text views between black and white by customer version code.
 */
package rux.bom.qtn;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;

public class SeekbarQtn extends QtnGui {

    TextView value;
    SeekBar seekbar;
    TextView grannyGuide;

    TextView left;
    TextView right;
    LinearLayout labels;

    LinearLayout.LayoutParams grannyParams;
    LinearLayout.LayoutParams paramsV;
    /**
     * Slider position, which getSingleAnswer also uses as the index into the options list.
     */
    int selectedValue = 0;
    /**
     * Number shown at position 0; the displayed value is minValue plus the slider position.
     */
    int minValue;

    public SeekbarQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if(!created) {
            value = new TextView(layout.getContext());
            value.setTag("seekbar");

            grannyGuide = new TextView(layout.getContext());

            left =  new TextView(layout.getContext(), null, R.style.QnR_Text);
            left.setTextAppearance(layout.getContext(),R.style.QnR_Text);
            if (Global.ACTIVE_CLIENT.equals("73")) {
                left.setTextColor(Color.parseColor("#2F4F4F"));
            }else if (Global.ACTIVE_CLIENT.equals("78")) {
                left.setTextColor(Color.parseColor("#B20E10"));
                left.setTypeface(left.getTypeface(), Typeface.BOLD);
            }
            right =  new TextView(layout.getContext(), null, R.style.QnR_Text);
            right.setTextAppearance(layout.getContext(),R.style.QnR_Text);
            if (Global.ACTIVE_CLIENT.equals("73")) {
                right.setTextColor(Color.parseColor("#2F4F4F"));
            }else if (Global.ACTIVE_CLIENT.equals("78")) {
                right.setTextColor(Color.parseColor("#B20E10"));
                right.setTypeface(right.getTypeface(), Typeface.BOLD);
            }

            List<OptData> options = data.getPicklist().getOptions();
            int n = options.size();

            OptData best = options.get(n-1);

            OptData least = options.get(0);

            String leastString = least.getText();
            // Takes the text before the first space as an integer. A first option text such as "0
            // - Poor" gives 0, and text without a leading integer makes parseInt throw.
            minValue = Integer.parseInt(leastString.split(" ")[0]);

            String maxValue ="";
            int idx = 0;

            // Collects the leading digits of the last option's text, used only to decide how many
            // characters the right label skips; "10 - Excellent" gives "10".
            for(int i = 0; i < best.getText().length(); i++) {

                if(Character.isDigit(best.getText().charAt(i))) {
                    maxValue += String.valueOf(best.getText().charAt(i));
                    idx++;
                }
                else break;
            }

            seekbar = new SeekBar(layout.getContext());
            // One step per option: with 11 options the bar runs from 0 to 10.
            seekbar.setMax(n-1);
            seekbar.setThumb(layout.getContext().getResources().getDrawable(R.drawable.slider_knob));
            // Starts in the middle (position 5 of 10 in that example). This runs before the
            // listener is attached, so it neither marks the question answered nor changes the
            // value text.
            seekbar.setProgress(seekbar.getMax()/2);
            seekbar.setVisibility(View.VISIBLE);
            seekbar.setBackgroundColor(Color.TRANSPARENT);
            seekbar.setProgressDrawable(layout.getContext().getResources().getDrawable(R.drawable.survey_seekbar));
            seekbar.setPadding(40,35,40,35);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            seekbar.setLayoutParams(lp);

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Any change, including one made by bind through setProgress, records the
                    // position, shows minValue plus progress and marks the question answered.
                    selectedValue= progress;
                    value.setText(String.valueOf(minValue+progress));
                    setAnswered(true);
                    onChange();
                }
            });

            value.setTypeface(Typeface.SANS_SERIF);
            value.setTextColor(qnrAct.getResources().getColor(R.color.seekbar_value));
            value.setGravity(Gravity.CENTER);
            value.setTextSize(50);
            value.setHeight(Global.SCREEN_WIDTH/7);
            // With no stored answer the number shows "?" as a marker that nothing was chosen;
            // getSingleAnswer relies on that marker.
            if(data.getAnswer().isNull()) {
                selectedValue = seekbar.getProgress();
                value.setText("?");
            }
            else {
                selectedValue = seekbar.getProgress();
                value.setText(String.valueOf(minValue+seekbar.getProgress()));
                setAnswered(true);
            }
            if(Global.CLIENT=="21") {
                value.setBackgroundDrawable(layout.getContext().getResources().getDrawable(R.drawable.slider_rating));
            }
            LinearLayout.LayoutParams paramCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            paramCenter.gravity = Gravity.CENTER;
            paramCenter.setMargins(0,0,0,50);
            value.setLayoutParams(paramCenter);
            value.setMinHeight(300);
            value.setMinWidth(300);

            labels = new LinearLayout(layout.getContext());
            labels.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams parmsR = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            // Drops the number prefix from the last option text: 5 characters after a multi-digit
            // number, 4 after a single digit. So "10 - Excellent" becomes "Excellent" and "9 -
            // Great" becomes "Great".
            right.setText(best.getText().substring(maxValue.length()>1?5:4));
            right.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams parmsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            // The left label always skips 4 characters, so "0 - Poor" becomes "Poor".
            left.setText(least.getText().substring(4));
            left.setGravity(Gravity.CENTER);

            labels.addView(left, parmsL);
            labels.addView(right, parmsR);

            grannyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            //use slider above
            grannyGuide.setText(MLHelper.get("useSlider"));
            // Pushes the hint 150 pixels below the labels.
            grannyParams.setMargins(0,150,0,0);

            grannyGuide.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
            grannyGuide.setTextSize(13f);
            // Three colour choices, keyed on the active client code.
            if (Global.ACTIVE_CLIENT.equals("73")) {
                grannyGuide.setTextColor(Color.parseColor("#000000"));
            } else if (Global.ACTIVE_CLIENT.equals("")) {
                grannyGuide.setTextColor(ContextCompat.getColor(layout.getContext(),R.color.kodo_purple));
            } else {
                grannyGuide.setTextColor(ContextCompat.getColor(layout.getContext(),R.color.qnr_text));

            }

            grannyGuide.setGravity(Gravity.CENTER);

            paramsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsV.gravity = Gravity.CENTER;

            layout.addView(value);
            layout.addView(seekbar);
            layout.addView(labels, paramsV);
            layout.addView(grannyGuide,grannyParams);

            created = true;

        } else {
            // Reuses the views built earlier, detaching each from its old parent before adding
            // them back in the same order and with the same parameters as the first build.
            removeParentViews(value);
            removeParentViews(seekbar);
            removeParentViews(labels);
            removeParentViews(grannyGuide);
            layout.addView(value);
            layout.addView(seekbar);
            layout.addView(labels, paramsV);
            layout.addView(grannyGuide,grannyParams);

        }
        // Runs on every call, after the views are attached, whether or not they were just built.
        UserFactory.setClientSettings(null,value);


    }

    @Override
    public void bind() {
        setSingleAnswer(data.getAnswer().getStringVal());
    }

    @Override
    public boolean save() {
        // Writes on every call, even when nothing was modified, and always reports a change.
        data.setAnswer("string", getSingleAnswer());
        modified = false;
        return true;
    }

    protected void setSingleAnswer(String name) {
        List<OptData> options = data.getPicklist().getOptions();
        for(int i=0; i<options.size();i++){
            // Matches by option name; with no match the slider stays where it was.
            if(options.get(i).getName().equals(name)) {
                seekbar.setProgress(i);
                break;
            }
        }
    }

    protected String getSingleAnswer() {

        // Reads as unanswered only while the "?" marker is showing and the slider sits at the
        // middle. For 11 options an untouched position 5 returns null, while any move replaces the
        // "?" and returns that option's name.
        if(value.getText().toString().equals("?") && selectedValue == seekbar.getMax()/2) return null;
        return data.getPicklist().getOptions().get(selectedValue).getName();
    }

    protected void maintainTextViews(){
        // Customer versions 21, 26, 27 and 24 all get white text; any other version gets black.
        if(Global.custVersion == "21" || Global.custVersion == "26"
                || Global.custVersion == "27"){
            setRedBackgroundTextColor();
        }
        else if (Global.custVersion == "24"){
            setBlueBackgroundTextColor();
        }
        else  {
            setDefaultTextColor();
        }

    }

    protected void setDefaultTextColor(){
        grannyGuide.setTextColor(Color.BLACK);
        value.setTextColor(Color.BLACK);
        right.setTextColor(Color.BLACK);
        left.setTextColor(Color.BLACK);
    }

    protected void setRedBackgroundTextColor(){
        grannyGuide.setTextColor(Color.WHITE);
        value.setTextColor(Color.WHITE);
        right.setTextColor(Color.WHITE);
        left.setTextColor(Color.WHITE);
    }

    protected void setBlueBackgroundTextColor(){
        // Uses the same white text as the red-background set.
        setRedBackgroundTextColor();
    }
}
