/*
 * Shows a question's picklist options as image items in a RecyclerView laid out by flexbox in
 * centred, wrapping rows, and records one or several chosen options. addAnswerGui inflates the
 * view and binds mRecyclerView through ButterKnife on first use, and on every call filters the
 * options through their rules and installs a fresh adapter. mSelectedAnswers is the shared
 * selection: bind fills it from the stored answer, onOptionSelected changes it, and save turns it
 * into a string or vector answer.
 */
package rux.bom.qtn;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.qtn.adapter.ImagePicklistRecyclerViewAdapter;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class ImagePicklistQtn extends QtnGui {
    ImagePicklistRecyclerViewAdapter mAdapter;

    @BindView(R.id.picklist_view) RecyclerView mRecyclerView;

    /**
     * Chosen options in the order picked; in single mode only the first entry is saved.
     */
    public ArrayList<OptData> mSelectedAnswers;
    /**
     * Chooses toggle-or-replace selection and a vector or string answer.
     */
    public boolean multi;

    public ImagePicklistQtn(QtnData q, boolean multi) {
        super(q);
        this.multi = multi;
        mSelectedAnswers = new ArrayList<>();
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if (!created) {
            // Inflating with a parent attaches the layout to it, so the view ButterKnife searches
            // holds picklist_view.
            View view = new ImagePicklistLayout(qnrAct).getLayout(layout);
            ButterKnife.bind(this, view);

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(qnrAct);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.CENTER);

            mRecyclerView.setLayoutManager(layoutManager);

            created = true;
        } else {
            // Later calls move the same RecyclerView to the new layout rather than inflating
            // again.
            removeParentViews(mRecyclerView);
            layout.addView(mRecyclerView);
        }

        List<OptData> options = new ArrayList<>();
        // An option is kept when its picklist rule is empty or passes and its binary-digit rule
        // also passes.
        for (OptData opt : data.getPicklist().getOptions()) {
            if ((opt.getPicklistRule().isEmpty() || WSHelper.appRuleInterpreter(opt.getPicklistRule())) &&
                    WSHelper.binaryRuleInterpreter(opt.getBinaryDigitPos())) {
                options.add(opt);
            }
        }

        // A new adapter on every call, so the shown options follow the current rule results; this
        // instance is handed to it.
        mAdapter = new ImagePicklistRecyclerViewAdapter(this, options, R.layout.qtn_image_picklist_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bind() {
        if (multi) {
            Object value = data.getAnswer().getValue();
            // A stored value that is not a List counts as no answer.
            this.setMultiAnswer(value instanceof java.util.List ? (java.util.List<Tuple>)value : null);
        } else {
            setSingleAnswer(data.getAnswer().getStringVal());
        }
    }

    @Override
    public boolean save() {
        boolean changed = false;

        // Multi mode saves a vector of names; single mode saves the chosen name, or clears the
        // answer when nothing is chosen.
        if (modified){
            if (multi) {
                data.setAnswer("vector", getMultiAnswer());
            } else {
                if (getSingleAnswer() != null)
                    data.setAnswer("string", getSingleAnswer());
                else
                    data.setAnswer(null, null);
            }
            modified = false;
            changed = true;
        }
        return changed;
    }

    @Nullable
    private String getSingleAnswer()
    {
        // Null when the stored answer is null and untouched, or when nothing is selected.
        if ((data.getAnswer().isNull() && !modified) || mSelectedAnswers == null || mSelectedAnswers.size() < 1)
            return null;

        return (mSelectedAnswers.get(0).getName());
    }

    protected void setSingleAnswer(String name) {
        // Replaces the selection with every option whose name equals name; an unknown name leaves
        // it empty.
        mSelectedAnswers.clear();
        for(OptData opt : data.getPicklist().getOptions()) {
            if(opt.getName().equals(name))
                mSelectedAnswers.add(opt);
        }
    }

    public void onOptionSelected(OptData object) {
        if(multi){
            // Multi mode toggles; the check matches by name, the removal uses remove(object).
            if(this.isSelected(object))
                mSelectedAnswers.remove(object);
            else
                mSelectedAnswers.add(object);
        } else {
            mSelectedAnswers.clear();
            mSelectedAnswers.add(object);
        }

        setAnswered(mSelectedAnswers.size() > 0);
        onChange();

        // A single choice is final, so the questionnaire moves to the next question at once.
        if(!multi)
            nextQtn();
    }

    protected List<Tuple> getMultiAnswer() {
        List<Tuple> answer = new ArrayList<>();
        for(OptData opt : mSelectedAnswers) {
            // One Tuple per selected option, typed "string", holding the option name.
            answer.add(new Tuple(null, "string", opt.getName()));
        }
        return answer;
    }

    protected void setMultiAnswer(List<Tuple> names) {
        // A null list gives a count of 0; matches are added to the current selection without
        // clearing it.
        for (int i = 0, c = names == null ? 0 : names.size(); i < c; i++){
            String value = names.get(i).getValue().toString();
            for(OptData opt : data.getPicklist().getOptions()) {
                if (opt.getName().equals(value))
                    mSelectedAnswers.add(opt);
            }
        }
    }

    public boolean isSelected(OptData opt) {
        for(OptData item : mSelectedAnswers) {
            // Matches by name, so another OptData instance with the same name counts as selected.
            if(item.getName().equals(opt.getName())) return true;
        }
        return false;
    }

    class ImagePicklistLayout extends LinearLayout {
        Context act;
        View view;

        public ImagePicklistLayout(Context context) {
            super(context);
            act = context;
        }

        /**
         * Leaves view null when no inflater service is available.
         */
        public void inflateLayout(LinearLayout parent) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                view = inflater.inflate(R.layout.qtn_image_picklist, parent);
            }
        }

        public View getLayout(LinearLayout parent) {
            inflateLayout(parent);
            return view;
        }
    }
}
