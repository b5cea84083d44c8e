/*
 * Shows the current reward's terms and conditions: the screen is logged as the terms screen, the
 * title is set from the localized text, and the reward's terms are rendered as HTML before the
 * client settings are applied to the activity.
 */
package rux.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.misc.Global;

/**
 * Shows the terms and conditions of the current reward (Global.currReward) as HTML.
 */
public class TnCActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        Global.sendFAScreenOnly(this, Global.FA_TNC);

        TextView title = (TextView) findViewById(R.id.tnc_title);
        title.setText(MLHelper.get("termsAndConds"));

        TextView text = (TextView) findViewById(R.id.tnc_text);
        text.setText(Html.fromHtml(RewardObject.getRewardTC(Global.currReward, this)));
        // Without a link movement method, links in the HTML text are drawn but do not respond to
        // taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Right-aligns the title for Arabic users.
        UserFactory.setClientSettings(this, null);
    }
}
