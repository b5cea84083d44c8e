/*
 * Collects a free-text answer in a single EditText, dropping certain characters as they are typed
 * and writing the text into the question data on every edit. addAnswerGui builds the field once
 * and re-attaches it later, and bind copies the stored string in. save applies a final cleanup,
 * including a letter conversion for question names ending in _rc.
 */
package rux.bom.qtn;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.R;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;

public class TextQtn extends QtnGui {

    public TextQtn(QtnData data) {
        super(data);
    }

    /**
     * Characters that may not appear in an answer.
     */
    static String NOT_ALLOWED_CHAR = "&<>";
    EditText edit;
    Context c;
    @Override
    protected void addAnswerGui(LinearLayout layout) {
        // Kept for hideKeyboard, so save depends on addAnswerGui having run at least once.
        c = layout.getContext();

        Log.d("created", String.valueOf(created));

        if (!created) {
            layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            edit = new EditText(layout.getContext());
            edit.setTag("textAnswer");
            UserFactory.setClientSettings(null, edit);

            // create input fitler
            InputFilter textFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // Rejects the whole inserted chunk if any character in it is forbidden:
                    // returning an empty string drops it, and returning null keeps the input as
                    // typed. Pasting "a<b" inserts nothing.
                    for (int i = start; i < end; i++) {
                        if (NOT_ALLOWED_CHAR.indexOf(source.charAt(i)) != -1) {
                            return "";
                        }
                    }
                    return null;
                }
            };

            // set input filter
            edit.setFilters(new InputFilter[] { textFilter });

            //set input type
            try{
                // Questions whose names end in _ph accept digits only, with no sign or decimal
                // point; if the current question cannot be looked up, the default key listener
                // stays.
                if(Global.pendingSurvey.getCurrQtnGui().getData().getName().endsWith("_ph"))
                    edit.setKeyListener(new DigitsKeyListener(false,false));
            }
            catch (Exception e){

            }

            edit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field stores a null string and clears the answered state, so
                    // deleting all the text undoes the answer.
                    if (edit.getText().length() > 0) {
                        setAnswered(edit.getText().length() > 0);
                        data.setAnswer("string", removeEmoji(edit.getText().toString()));
                    }else{
                        setAnswered(false);
                        data.setAnswer("string", null);
                    }
                    onChange();
                }
            });
            created = true;

        } else removeParentViews(edit);

        // Client code 78 gets a button-style background, 20 pixel side padding, 5 pixel side
        // margins and a minimum height of 80.
        if(Global.ACTIVE_CLIENT.equals("78")){
            edit.setBackgroundResource(R.drawable.survey_button);
            edit.setPadding(20, edit.getPaddingTop(), 20, edit.getPaddingBottom());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 5;
            layoutParams.leftMargin = 5;
            layout.addView(edit, layoutParams);
            edit.setMinHeight(80);
        } else {
            edit.setBackgroundResource(R.drawable.textfield_default);

            layout.addView(edit);
        }
    }

    @Override
    public void bind() {
        edit.setText(data.getAnswer().getStringVal());
    }

    public String removeEmoji(String charToConvert){
        // Each run of emoticon or pictograph characters becomes a single "*".
        return charToConvert.replaceAll("[\\p{InMiscellaneousSymbolsAndPictographs}\\p{InEmoticons}]+", "*");
    }

    @Override
    public boolean canOk() {
        // Whitespace-only text does not count as an answer here, even though the text watcher
        // marks it answered.
        return !edit.getText().toString().trim().isEmpty();
    }

    @Override
    public boolean save() {
        if (modified) {
            hideKeyboard();
            String answer = removeEmoji(edit.getText().toString());
            if (data.getName().endsWith("_rc")) {
                // Example: " a10b " trims to "a10b", becomes "a1Ob" and then "aIOb", and is
                // upper-cased to "AIOB".
                answer = answer.trim().replace("0", "O").replace("1", "I").toUpperCase();
            }
            data.setAnswer("string",answer);
            modified = false;
            return true;
        }
        return false;
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

    }

}
