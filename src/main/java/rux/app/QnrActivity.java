package rux.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rux.app.app.BaseActivity;
import rux.app.utils.Logger;
import rux.bom.ActivityState;
import rux.bom.MLHelper;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.bom.qtn.QtnGui;
import rux.bom.qtn.SubmitQtn;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * The survey screen: one question of Global.pendingSurvey per page, built by QtnGui.factory into
 * the answer layout. Navigation runs on the question list WSHelper holds (app rules and percent);
 * the last page submits the survey and opens ConfirmSubmitActivity with the reward.
 */
public class QnrActivity extends BaseActivity {

    static final String TAG = "QnrActivity";

    /** A question that started an activity for a result (camera, gallery, recorder, QR scanner). */
    public static interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /** A question that asked for runtime permissions. */
    public static interface PermissionRequestListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    TextView qtnText;
    CheckBox checkBox;
    LinearLayout answerLayout;
    ProgressBar progress;
    TextView progressText;
    Button btnPrevious;
    Button btnNext;
    Button btnSubmit;

    long surveyId;
    QnrDataPos pos;
    QtnGui gui;

    ActivityResultListener activityResultListener;
    PermissionRequestListener permissionRequestListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(UserFactory.getQnrActivity(this));

        qtnText = (TextView) findViewById(R.id.qtn_text);
        qtnText.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox = (CheckBox) findViewById(R.id.qtn_check);
        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);

        btnPrevious = (Button) findViewById(R.id.previous);
        btnPrevious.setText(MLHelper.get("previous"));
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoQtn(false);
            }
        });
        btnNext = (Button) findViewById(R.id.next);
        btnNext.setText(MLHelper.get("next"));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoQtn(true);
            }
        });
        btnSubmit = (Button) findViewById(R.id.submit);
        btnSubmit.setText(MLHelper.get("submit"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Client skins replace the button texts with images, so they run after the texts are set.
        UserFactory.setClientSettings(this, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The starters set the flag after putting the new survey in Global.pendingSurvey; coming
        // back from the camera or another app keeps the question on screen.
        if (ActivityState.needsUpdate(this)) {
            surveyId = Global.pendingSurvey.getQnrData().getId();
            showQtn(WSHelper.gotoCurrQtn(this, surveyId));
            ActivityState.setNeedsUpdate(this, false);
        }
    }

    /**
     * Shows the question at newPos; null (nothing to show) leaves the current page as it is.
     */
    protected void showQtn(QnrDataPos newPos) {
        if (newPos == null)
            return;
        QtnData qd = newPos.getCurrQtn();
        QtnGui newGui;
        try {
            newGui = QtnGui.factory(qd);
        } catch (Exception e) {
            Logger.e(TAG, "showQtn " + qd.getName(), e);
            return;
        }
        pos = newPos;
        gui = newGui;
        activityResultListener = null;
        permissionRequestListener = null;

        qtnText.setText(Html.fromHtml(qd.getText().replace("\\n", "<br>")));
        // The sub-text labels the check box that lets a single pick with a sub-text move on.
        boolean hasSubText = !qd.getSubText().isNullValue() && !qd.getSubText().isEmptyString();
        checkBox.setVisibility(hasSubText ? View.VISIBLE : View.GONE);
        checkBox.setText(hasSubText ? qd.getSubText().getText() : "");
        checkBox.setChecked(false);

        answerLayout.removeAllViews();
        // Text and group questions read the current question while they build their views.
        Global.pendingSurvey.setCurrQtnGui(gui);
        gui.setupAnswerGui(this, true);

        progress.setProgress((int) pos.getPercent());
        progressText.setText(pos.getPercent() + "%");
        btnPrevious.setVisibility(pos.getPrevQtnIdx() < 0 ? View.INVISIBLE : View.VISIBLE);
        maintain(qd);
        Global.sendQnrAsFAEvent(this, Global.FA_QUESTIONNAIRE, qd.getName());
    }

    /**
     * Called by the question after every change of its answer: the last page (100 percent, or a
     * submit page) offers submit in place of next.
     */
    public void maintain(QtnData data) {
        boolean last = pos.getPercent() >= 100 || gui instanceof SubmitQtn;
        btnNext.setVisibility(last ? View.GONE : View.VISIBLE);
        btnSubmit.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public LinearLayout getAnswerLayout() {
        return answerLayout;
    }

    public boolean getCheckBoxValue() {
        return checkBox.isChecked();
    }

    /**
     * Forward takes the answer (refused when it is not valid or a required one is empty) and
     * moves to the next question the app rules allow; back keeps the answer as it stands and
     * returns to the previous one.
     */
    public void gotoQtn(boolean forward) {
        if (forward) {
            if (okAnswer())
                showQtn(WSHelper.gotoNextQtn(this, surveyId));
        } else {
            gui.save();
            QnrDataPos prev = WSHelper.gotoPrevQtn(this, surveyId);
            // Nothing before a question whose earlier ones the rules hide: stay on it.
            showQtn(prev != null ? prev : WSHelper.gotoCurrQtn(this, surveyId));
        }
    }

    /**
     * Saves the shown question's answer and hands it to WSHelper.okQtnAnswer, unless the question
     * finds it invalid or it is empty while the question is required; the user is told why.
     */
    protected boolean okAnswer() {
        QtnData qd = gui.getData();
        gui.save();

        gui.setValidAnswer(true);
        gui.validateAnswer();
        if (!gui.getValidAnswer()) {
            Util.alert(this, MLHelper.get("error"), MLHelper.get("invalidInput"), 0);
            return false;
        }

        boolean empty = !gui.getAnswered() && qd.getAnswer().isNull();
        String optionalRule = qd.getOptionalRule();
        boolean optional = qd.getOptional()
                || (optionalRule.length() > 0 && WSHelper.appRuleInterpreter(optionalRule));
        if (empty && !optional) {
            Util.alert(this, MLHelper.get("error"), MLHelper.get("answerRequired"), 0);
            return false;
        }

        WSHelper.okQtnAnswer(this, surveyId, qd.getAnswer(), empty, pos);
        return true;
    }

    protected void submit() {
        if (!okAnswer())
            return;

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                disableUserInteraction();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return WSHelper.submitSurvey(QnrActivity.this, surveyId, Util.getLocation(QnrActivity.this));
            }

            @Override
            protected void onPostExecute(Object reward) {
                Global.submissionReward = reward;
                Global.rewardCampId = Global.pendingSurvey.getQnrData().getCampId();
                enableUserInteraction();
                startActivity(new Intent(QnrActivity.this, ConfirmSubmitActivity.class));
                finish();
            }
        }.execute();
    }

    public void disableUserInteraction() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableUserInteraction() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void setOnRequestPermissionsResultCallback(PermissionRequestListener listener) {
        permissionRequestListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null)
            activityResultListener.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestListener != null)
            permissionRequestListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
