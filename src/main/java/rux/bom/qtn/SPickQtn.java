/*
 * Presents a question's pick-list options as a column of tappable buttons, radio-style for single
 * choice and check boxes when the object is an MPickQtn, and converts between the checked buttons
 * and the stored answer. addAnswerGui builds the buttons once and re-attaches them on later calls.
 * bind pushes the stored answer into the checked states, onPress keeps the selection count and
 * single-choice exclusivity, and save writes option names back. The buttons array is indexed in
 * step with the pick-list options, so every index-based lookup relies on both keeping the same
 * order and length.
 */
package rux.bom.qtn;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.widget.PickListButton;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class SPickQtn extends QtnGui {
    /**
     * Set from the runtime type; as a field initializer it is assigned only after QtnGui's
     * constructor returns, so it reads false during that constructor.
     */
    final boolean multi = this instanceof MPickQtn;
    CompoundButton[] buttons;
    PickListButton[] butn;


    /**
     * Number of checked buttons as of the last onPress; save uses it to choose between clearing
     * the answer and storing one.
     */
    int pressed;

    public SPickQtn(QtnData data) {
        super(data);
    }

    @Override
    public boolean canOk() {

        return super.canOk() ;
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if (!created) {

            // One button per option, at the same index; bind and save later index the options list
            // with button positions, so its length must stay the same.
            List<OptData> options = data.getPicklist().getOptions();
            int n = options.size();
            buttons = new CompoundButton[n];
            butn = new PickListButton[n];
            int padding = layout.getContext().getResources().getDimensionPixelSize(R.dimen.compound_padding);

            for (int i=0; i < n; i++) {
                try {
                    final int idx = i;
                    // The buttons are added straight to the LinearLayout, not a RadioGroup, so
                    // radio buttons do not uncheck each other; onPress does that instead.
                    buttons[i] = multi? new CheckBox(layout.getContext()) : new RadioButton(layout.getContext());
                    buttons[i].setText(options.get(i).getText());
                    buttons[i].setPadding(padding, padding, padding, padding);
                    buttons[i].setButtonDrawable(R.drawable.icon_tick_off);

                    // sets the pick list tick
                    buttons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.compound_button, 0);
                    buttons[i].setTextColor(layout.getResources().getColor(R.color.qnr_answer_text));
                    buttons[i].setGravity(Gravity.CENTER);
                    // sets the pick list options
                    buttons[i].setBackgroundResource(R.drawable.survey_button);
                    buttons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPress(idx);
                        }
                    });

                    // An option is hidden when it carries a non-empty pick-list rule that
                    // evaluates false, or when its binary digit position rule evaluates false;
                    // otherwise it is shown. Hidden buttons stay in the array and are still
                    // counted and saved if checked.
                    if ((!options.get(i).getPicklistRule().isEmpty() && !WSHelper.appRuleInterpreter(options.get(i).getPicklistRule())) || !WSHelper.binaryRuleInterpreter(options.get(i).getBinaryDigitPos())) {
                        buttons[i].setVisibility(View.GONE);
                    } else buttons[i].setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    Log.d("addAnswerGui",
                            "addAnswerGui " + ex.getMessage());

                }
            }
            // Later calls skip construction and reuse the same buttons, so their checked state
            // carries over.
            created = true;
        }
        else if (buttons.length>0) removeParentViews( buttons[0]);

        int margin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.compound_margin);

        for (int i=0; i < buttons.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Client code 78 gets margins on all four sides and a minimum height of 80 pixels;
            // other clients get only top and bottom margins.
            if (Global.ACTIVE_CLIENT.equals("78")) {
                params.setMargins(margin, margin, margin, margin);
                buttons[i].setMinHeight(80);
            } else {
                params.setMargins(0, margin, 0, margin);
            }

            layout.addView(buttons[i], params);
        }

    }

    @Override
    public void bind() {
        if (multi) {
            Object value = data.getAnswer().getValue();
            // A stored value that is not a List is treated as no selection, so every box ends up
            // unchecked.
            setMultiAnswer((value instanceof List)? (List<Tuple>) value : null);
        } else {
            setSingleAnswer(data.getAnswer().getStringVal());
        }
    }

    @Override
    public boolean save() {
        if (modified) {
            // With nothing checked, both the answer type and value are cleared. A single-choice
            // question with option 3 checked stores option 3's name as a string, and a
            // multi-choice one with options 1 and 4 checked stores a vector of two string tuples.
            setAnswered(pressed > 0);

            if (pressed == 0) {
                data.setAnswer(null, null);
            } else if (multi)  {
                data.setAnswer("vector", getMultiAnswer(pressed));
            } else {
                data.setAnswer("string", getSingleAnswer());
            }
            modified = false;
            return true;
        }
        return false;
    }

    protected void onPress(int idx) {

        pressed = countPressed();

        // Example: option 2 is checked and the user taps option 4, so two are checked; every
        // button except 4 is unchecked and the count drops back to 1.
        if (!multi && pressed>1) {
            resetExcept(idx);
            pressed = 1;
        }

        setAnswered(pressed>0);
        onChange();

        // In single-choice mode a tap moves to the next question, unless the sub-text is a
        // non-empty string. In that case it advances only for names ending in _qt or when the
        // activity's check box value is true.
        if (!multi) {

            if (data.getSubText().isNullValue()) {
                nextQtn();

            }else if (!data.getSubText().isEmptyString()) {
                if (data.getName().endsWith("_qt") || qnrAct.getCheckBoxValue()) {
                    nextQtn();
                }
            } else {
                nextQtn();
            }
        }
    }

    protected int countPressed() {
        int n = 0;

        for (int i=0; i < buttons.length; i++) {
            if (buttons[i].isChecked()) {
                n++;
            }
        }
        return n;
    }

    protected void resetExcept(int idx) {
        for (int i=0; i < buttons.length; i++) {
            if (i != idx && buttons[i].isChecked())
                buttons[i].setChecked(false);
        }
    }

    protected String getSingleAnswer() {
        for (int i=0; i < buttons.length; i++) {
            if (buttons[i].isChecked()) {
                // Returns the first checked option's name, not its display text, or null when none
                // is checked.
                return data.getPicklist().getOptions().get(i).getName();
            }
        }
        return null;
    }

    protected void setSingleAnswer(String name) {
        for (int i=0; i<buttons.length; i++) {
            buttons[i].setChecked(data.getPicklist().getOptions().get(i).getName().equals(name));
        }
    }

    protected List<Tuple> getMultiAnswer(int pressed) {
        List<Tuple> answer = new ArrayList<Tuple>();
        for (int i=0; i<buttons.length; i++) {
            if (buttons[i].isChecked()) {
                // Each checked option becomes a string tuple holding its name, in option order.
                answer.add(new Tuple(null, "string", data.getPicklist().getOptions().get(i).getName()));
            }
        }
        return answer;
    }

    protected void setMultiAnswer(List<Tuple> names) {
        // TreeMap needs mutually comparable keys and rejects null, which is why null values are
        // skipped; duplicate names collapse to one entry.
        Map<Object, Boolean> map = new TreeMap<Object, Boolean>();
        int n = (names == null)? 0 : names.size();

        for (int i=0; i<n; i++) {
            Object value = names.get(i).getValue();
            if (value != null)
                map.put(value, true);
        }

        for (int i=0; i<buttons.length; i++) {
            // A button is checked when its option's name appears among the stored values.
            buttons[i].setChecked(map.get(data.getPicklist().getOptions().get(i).getName()) != null);
        }
    }
}
