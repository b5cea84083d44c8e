/*
 * Shows the result screen after a survey is submitted: the reward earned, or a reward-rule or
 * thank-you message when there is none to show, with links to the terms, rewards and surveys.
 * onCreate reads Global.submissionReward and the campaign id from WSHelper.surveyQuestions, fills
 * the views and applies per-client colors keyed by Global.ACTIVE_CLIENT. When Global.USE_CB and
 * Global.CB_READY are both set, it also signals the reward and survey live queries. onClick swaps
 * the small and zoomed QR code or moves on to MainActivity, and onDestroy resets the survey
 * variables in WSHelper.
 */
package rux.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.jetbrains.annotations.Nullable;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.bom.document.CampaignDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;

public class ConfirmSubmitActivity extends BaseActivity
        implements View.OnClickListener {
    private TextView mSiteName;
    private ImageView mIcon;
    private ImageView mLogo;
    private Button mGoToSurvey;
    private Button mGoToRewards;
    private TextView mThanks;
    private TextView mTnC;
    final String tncScreenShownPref = "tncScreenShown";
    private ImageView mQrCode;
    private ImageView mQrCodeZoomed;
    /**
     * Optional binding: this field may stay null if the layout has no view with this id, while
     * mTitle must be present.
     */
    @BindView(R.id.backgroundImage)
    @Nullable
    ImageView mBackgroundImage;
    @BindView(R.id.reward_title)
    TextView mTitle;
    private TextView mValidFrom;

    SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout("activity_confirm_submit");

        // Binding runs after the layout is set, since it looks up reward_title and backgroundImage
        // in that layout.
        ButterKnife.bind(this);

        mLogo = (ImageView)findViewById(R.id.reward_logo);

        mThanks = (TextView)findViewById(R.id.reward_thanks);
        // Client "73" gets a fixed hex text color and every other client the qnr_text color
        // resource; the site name and valid-from text follow the same rule.
        if (Global.ACTIVE_CLIENT.equals("73"))
            mThanks.setTextColor(Color.parseColor("#2F4F4F"));
        else
            mThanks.setTextColor(getResources().getColor(R.color.qnr_text));

        mSiteName = (TextView)findViewById(R.id.reward_sitename);
        mSiteName.setTypeface(null, Typeface.BOLD);
        if (Global.ACTIVE_CLIENT.equals("73"))
            mSiteName.setTextColor(Color.parseColor("#2F4F4F"));
        else
            mSiteName.setTextColor(getResources().getColor(R.color.qnr_text));
        // Hidden by default; it is shown only for client "78" when the reward has a unique code.
        mSiteName.setVisibility(View.GONE);
        mIcon = (ImageView)findViewById(R.id.reward_icon);
        mQrCode = (ImageView)findViewById(R.id.reward_qrcode);
        mQrCode.setOnClickListener(this);

        mQrCodeZoomed = (ImageView)findViewById(R.id.reward_qrcode_zoomed);
        // The zoomed QR code starts hidden, and onClick swaps it with the small one.
        mQrCodeZoomed.setVisibility(View.INVISIBLE);
        mQrCodeZoomed.setOnClickListener(this);

        mValidFrom = (TextView)findViewById(R.id.reward_valid_from);
        if (Global.ACTIVE_CLIENT.equals("73"))
            mValidFrom.setTextColor(Color.parseColor("#2F4F4F"));
        else
            mValidFrom.setTextColor(getResources().getColor(R.color.qnr_text));

        mTnC = (TextView)findViewById(R.id.reward_tnc);
        SpannableString tncText = new SpannableString(
                MLHelper.get("termsAndConds"));
        // The underline covers the whole terms text, from index 0 to its length.
        tncText.setSpan(
                new UnderlineSpan(),
                0,
                tncText.length(), 0);
        mTnC.setText(tncText);
        // Any non-empty client id gets a fixed link color and a 12 sp text size.
        if (!Global.ACTIVE_CLIENT.equals("")) {
            mTnC.setTextColor(Color.parseColor("#5882FA"));
            mTnC.setTextSize(12);
        }
        mTnC.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the space of the terms link in the layout when it is
        // not shown.
        mTnC.setVisibility(showTnc() ? View.VISIBLE : View.INVISIBLE);

        mGoToSurvey = (Button)findViewById(R.id.go_to_surveys);
        mGoToSurvey.setOnClickListener(this);
        mGoToSurvey.setText(MLHelper.get("surveys"));
        // The integer resource is read as dp and converted to pixels for the screen density.
        mGoToSurvey.setWidth((int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.QTN_CONFIRMSUBMIT_SURVEYS_WIDTH),
                getResources().getDisplayMetrics()));
        if (Global.isPromo() || Global.isFieldAgent())
            mGoToSurvey.setGravity(Gravity.CENTER);

        mGoToRewards = (Button)findViewById(R.id.go_to_rewards);
        mGoToRewards.setOnClickListener(this);
        mGoToRewards.setText(MLHelper.get("rewards"));
        // A fixed 100 dp, so at density 2.0 the button is 200 pixels wide.
        mGoToRewards.setWidth((int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                100,
                getResources().getDisplayMetrics()));
        // Promo and field-agent modes hide the rewards button and center the surveys button.
        mGoToRewards.setVisibility(
                Global.isPromo() || Global.isFieldAgent() ? View.GONE : View.VISIBLE);
        if (Global.ACTIVE_CLIENT.equals("78")){
            mGoToSurvey.setTextColor(Color.parseColor("#B20E10"));
            mGoToRewards.setTextColor(Color.parseColor("#B20E10"));
        }
        Object reward = Global.submissionReward;
        Global.currReward = Global.submissionReward;

        // Read before the branch, although only the message branch uses it, to look up the
        // campaign document.
        Long campId = (Long) WSHelper.surveyQuestions.getElemByKey("campId").getValue();
        // The reward view is used only for a non-null reward with an empty rule message; a null
        // reward or one with a rule message goes to the message branch.
        if (reward != null && RewardObject.getRewardRuleMsg(reward).length() == 0) {
            Log.d("QNRDocument", "ConfirmSubmitActivity");
            mTitle.setText(RewardObject.getTitle(reward, this));
            mThanks.setText("" + RewardObject.getDescription(reward, this));
            Util.getRewardImage(this, RewardObject.getRewardType(reward),String.valueOf(RewardObject.getOrgId(reward)),mIcon,true, false);
            Util.loadLogoAsync(this, RewardObject.getOrgId(reward), mLogo, true);
            if (RewardObject.getQRNumber(reward) != null)
            {
                Util.getQRCodeImage(reward, mQrCode);
                // The zoomed view takes the same drawable as the small QR code, so both show one
                // image.
                mQrCodeZoomed.setImageDrawable(mQrCode.getDrawable());
            }
            else
            {
                mQrCode.setVisibility(View.INVISIBLE);
            }
            mValidFrom.setText("" +  RewardObject.getValidFrom(reward));
            // For show-valid-only rewards the description is replaced by the reward's own invalid
            // message when it is non-empty, otherwise by the "rewardInvalidMsg" text, and the
            // valid-from text and icon are hidden.
            if (RewardObject.getShowValidOnly(reward)){
                String invalidRewardText = MLHelper.get("rewardInvalidMsg");
                if (RewardObject.getRewardInvalidMsg(reward) != null && RewardObject.getRewardInvalidMsg(reward).length() > 0)
                    invalidRewardText = RewardObject.getRewardInvalidMsg(reward);
                mThanks.setText(invalidRewardText);
                mThanks.setGravity(Gravity.LEFT);
                mValidFrom.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
            }
            if (Global.ACTIVE_CLIENT.equals("78")){
                if(RewardObject.getUniqueCode(reward) != null && !(RewardObject.getUniqueCode(reward).equals(""))){
                    // The code is parsed as an integer and zero-padded to four digits, so "42"
                    // shows as "Coupon Code: 0042"; Integer.parseInt throws on non-numeric text.
                    mSiteName.setText(String.format("Coupon Code: %04d", Integer.parseInt(RewardObject.getUniqueCode(reward))));
                    mSiteName.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // reward rule message
            String rewardRuleMessage = "";
            // The message comes from the campaign document's static reward message when
            // Util.isCBReady, otherwise from the reward's own rule message.
            if (Util.isCBReady(this)){
                CampaignDocument campDoc = CampaignDocument.getSingleCampaign(this, campId);
                rewardRuleMessage = campDoc.getStaticMsgReward();
            }
            else {
                rewardRuleMessage = RewardObject.getRewardRuleMsg(reward);
            }

            // A null or empty message falls back to the "thankYouFieldAgent" text.
            mThanks.setText(rewardRuleMessage != null  && rewardRuleMessage.length() > 0
                    ? rewardRuleMessage
                    : MLHelper.get("thankYouFieldAgent"));
            // With an empty client id, the icon, valid-from text and background image are hidden
            // and the title and message are centered.
            if (Global.ACTIVE_CLIENT.equals("")) {
                mIcon.setVisibility(View.GONE);
                mTitle.setGravity(Gravity.CENTER);
                mThanks.setGravity(Gravity.CENTER);
                mValidFrom.setVisibility(View.GONE);
                mBackgroundImage.setVisibility(View.GONE);
            }
        }

        Global.sendFAScreenOnly(this, "RewardsConfirmation");
        UserFactory.setClientSettings(this, null);
        // Calling changed(null) on the reward and survey live queries happens only when both flags
        // are set.
        if(Global.USE_CB && Global.CB_READY){
            LiveQueries.activeRewardLiveQuery.changed(null);
            LiveQueries.submittedSurveyLiveQuery.changed(null);
            LiveQueries.allSurveyLiveQuery.changed(null);
            LiveQueries.rewardLiveQuery.changed(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here; every other key gets the default handling.
        return (keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event));
    }

    /**
     * True only when there is a submission reward whose terms text is non-empty and whose
     * show-terms flag is set.
     */
    protected boolean showTnc() {
        boolean res = false;
        Object reward = Global.submissionReward;
        if (reward != null)
            res = RewardObject.getRewardTC(reward, this).length() > 0
                             && RewardObject.getShowRewardTC(reward);

        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_qrcode:
                // Each QR view acts only in its expected state, so one tap on either view swaps
                // which one is visible.
                if (mQrCodeZoomed.getVisibility() == View.INVISIBLE) {
                    mQrCodeZoomed.setVisibility(View.VISIBLE);
                    mQrCode.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.reward_qrcode_zoomed:
                if (mQrCodeZoomed.getVisibility() == View.VISIBLE) {
                    mQrCodeZoomed.setVisibility(View.INVISIBLE);
                    mQrCode.setVisibility(View.VISIBLE);
                }
                break;

        case R.id.reward_tnc:
            startActivity(new Intent(this, TnCActivity.class));
            break;
        case R.id.go_to_rewards:
            // Logs the rewards button press with Global.rewardCampId as the label.
            Global.sendFAScreenAsEvent(this,
                    "RewardsConfirmation",
                    "RewardsButtonPressed",
                    String.valueOf(Global.rewardCampId), null);
            Global.salesforceTrackPageView(this, "submit_confirmation", "to_rewards_button_pressed", null);
            Intent i = new Intent(this, MainActivity.class);
            // set the FLAG_ACTIVITY_CLEAR_TOP flag to force the
            // removal of all preceding activities from the stack, so that
            // systemBackKey will not exit the App immediately
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Asks MainActivity to open on the reward page; finish then removes this screen.
            i.putExtra(MainActivity.EXTRA_PAGE, R.id.reward);
            startActivity(i);
            finish();
            break;
        case R.id.go_to_surveys:
            Global.sendFAScreenAsEvent(this,
                    "RewardsConfirmation",
                    "SurveysButtonPressed",
                    String.valueOf(Global.rewardCampId), null);
            Global.salesforceTrackPageView(
                    this, "submit_confirmation",
                    "to_surveys_button_pressed",
                    null);
            // The surveys button starts MainActivity with no flags or page extra, then closes this
            // screen.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset survey related variables when done
        WSHelper.resetSurveyVariables();
    }
}
