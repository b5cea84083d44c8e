/*
 * Shows the campaign held in Global.campaignSummary through a CampaignDescView. Below it come an
 * empty horizontal banner row and a back button, stacked vertically. Client settings are applied
 * before the layout becomes the content view.
 */
package rux.app;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.CampaignDescView;

public class CampaignDescActivity extends BaseActivity
{

    EditText textView;
    Button barCodeBtn;
    Object campaign;
  
    @Override
    public void onCreate(Bundle bundle) 
    {
        super.onCreate(bundle);
        setTitle(MLHelper.get("campaignDescription"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        campaign = Global.campaignSummary;
        CampaignDescView cv = new CampaignDescView(this);
        cv.setCampaign(this, campaign);
        root.addView(cv);

        LinearLayout banner = new LinearLayout(this);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.LEFT);
        root.addView(banner);

        Util.addGoBackButn(this, root);

        UserFactory.setClientSettings(this, null);
        setContentView(root);
    }
}
