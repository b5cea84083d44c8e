package rux.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import rux.app.app.BaseActivity;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.bom.document.RewardDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * One reward (Global.currReward) with its redeem button. Redeeming deletes a server reward or marks
 * a local one redeemed, and answers the list with the action "delete" and the reward id as the
 * result code.
 */
public class RewardDetailActivity extends BaseActivity implements View.OnClickListener {
    private Object mReward;
    private TextView mValidFrom;
    private TextView mRedeemMsg;
    private Button mRedeem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        Global.sendFAScreenOnly(this, Global.FA_REWARDS_DETAILS);

        mReward = Global.currReward;
        String orgId = String.valueOf(RewardObject.getOrgId(mReward));

        ((TextView) findViewById(R.id.reward_title)).setText(RewardObject.getTitle(mReward, this));
        ((TextView) findViewById(R.id.reward_sitename)).setText(RewardObject.getSiteName(mReward));
        ((TextView) findViewById(R.id.reward_thanks)).setText(RewardObject.getDescription(mReward, this));
        Util.getRewardImage(this, RewardObject.getRewardType(mReward), orgId, (ImageView) findViewById(R.id.reward_icon), true, false);
        Util.loadLogoAsync(this, RewardObject.getOrgId(mReward), (ImageView) findViewById(R.id.reward_logo), true);

        ImageView qrCode = (ImageView) findViewById(R.id.reward_qrcode);
        if (RewardObject.getQRNumber(mReward) != null)
            Util.getQRCodeImage(mReward, qrCode);
        else
            qrCode.setVisibility(View.GONE);

        mValidFrom = (TextView) findViewById(R.id.reward_valid_from);
        mValidFrom.setText(RewardObject.getValidFrom(mReward));

        TextView tnc = (TextView) findViewById(R.id.reward_tnc);
        SpannableString tncText = new SpannableString(MLHelper.get("termsAndConds"));
        tncText.setSpan(new UnderlineSpan(), 0, tncText.length(), 0);
        tnc.setText(tncText);
        tnc.setOnClickListener(this);
        tnc.setVisibility(RewardObject.getRewardTC(mReward, this).length() > 0 && RewardObject.getShowRewardTC(mReward)
                ? View.VISIBLE : View.GONE);

        mRedeemMsg = (TextView) findViewById(R.id.reward_redeem_msg);
        loadRedeemMessage(orgId);

        mRedeem = (Button) findViewById(R.id.delete);
        mRedeem.setText(MLHelper.get("redeem"));
        mRedeem.setOnClickListener(this);

        UserFactory.setClientSettings(this, null);
    }

    /** The org's redeem message, fetched once per org. */
    private void loadRedeemMessage(final String orgId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!Global.gRedeemMessage.containsKey(orgId))
                    Global.gRedeemMessage.put(orgId, WSHelper.getRedeemMessage(orgId, Common.getLocaleLcid()).getContent());
                return Global.gRedeemMessage.get(orgId);
            }

            @Override
            protected void onPostExecute(String message) {
                mRedeemMsg.setText(message);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_tnc:
                startActivity(new Intent(this, TnCActivity.class));
                break;
            case R.id.delete:
                Global.salesforceTrackPageView(this, Global.SF_REWARD_DETAILS, Global.SF_REWARD_REDEEM, null);
                new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setTitle(RewardObject.getTitle(mReward, this))
                        .setMessage(MLHelper.get("redeemConfirm"))
                        .setPositiveButton(MLHelper.get("yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Global.salesforceTrackPageView(RewardDetailActivity.this, Global.SF_REWARD_DETAILS, Global.SF_REDEEM_YES, null);
                                redeem();
                            }
                        })
                        .setNegativeButton(MLHelper.get("no"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Global.salesforceTrackPageView(RewardDetailActivity.this, Global.SF_REWARD_DETAILS, Global.SF_REDEEM_NO, null);
                            }
                        })
                        .show();
                break;
        }
    }

    private void redeem() {
        final Activity activity = this;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mRedeem.setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (mReward instanceof RewardDocument) {
                    // Pushed to the server by the sync
                    ((RewardDocument) mReward).setRedeemed(true);
                    Global.sendFAScreenAsEvent(activity, Global.FA_REDEEM_REWARD, Global.FA_CAT_CB_REWARD_REDEEMED,
                            RewardObject.getRewardType(mReward), RewardObject.getSiteName(mReward));
                    return true;
                }
                return WSHelper.deleteReward(activity, mReward);
            }

            @Override
            protected void onPostExecute(Boolean redeemed) {
                if (!redeemed) {
                    mRedeem.setEnabled(true);
                    Util.alert(activity, MLHelper.get("error"), MLHelper.get("rewardInvalidMsg"), 0);
                    return;
                }
                setResult((int) RewardObject.getId(mReward), new Intent("delete"));
                if (RewardObject.getUseRedeemTimer(mReward))
                    showRedeemTimer();
                else
                    finish();
            }
        }.execute();
    }

    /** A reward with a redeem timer stays on screen, counting down, for the staff to see. */
    private void showRedeemTimer() {
        long millis = RewardObject.getRedeemTimeInMills(mReward);
        RewardObject.setRedeemExpiry(mReward, new Date(Util.getCurrentServerTime().getTime() + millis));
        mRedeem.setVisibility(View.GONE);
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mValidFrom.setText(String.format(Locale.US, "%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60));
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }
}
