/*
 * Lists the campaigns of the currently selected site and starts a new survey for the one the user
 * taps. onStart rebuilds the header and list only while ActivityState marks this screen as needing
 * an update. It takes the site from Global.siteObject and the campaigns from Global.siteCampaigns,
 * fetching them through WSHelper when that list is null. Tapping a row runs a survey-rule check in
 * the background while the window ignores touches. If the check passes, createNewSurvey either
 * opens a login dialog first or goes straight to createNewSurveyContinue, which stores survey
 * state in Global and opens QnrActivity.
 */
package rux.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import rux.app.app.BaseActivity;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.ImageHelper;
import rux.widget.OkCancelBar;
import rux.ws.WSHelper;

public class CampaignsActivity extends BaseActivity {

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    RecyclerView recyclerView;

    ImageView siteIcon;
    TextView title;
    TextView address;
    TextView note;
    Button btnBack;
    ProgressBar spinner;

    /**
     * Holds the campaign of the last tapped row; the row click sets it before the background rule
     * check, and both halves of that task read it.
     */
    Object campaign;
    /**
     * Set in onStart from Global.siteObject, so populateSite, the rule check and survey creation
     * all depend on onStart having run first.
     */
    Object site;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);
        Global.sendFAScreenOnly(this, "Campaigns");


        siteIcon = (ImageView) findViewById(R.id.site_icon_camp);
        title = (TextView) findViewById(R.id.site_name_camp);
        address = (TextView) findViewById(R.id.site_addr_camp);
        note = (TextView) findViewById(R.id.note);
        recyclerView = (RecyclerView) findViewById(R.id.campaign_list);
        btnBack = (Button) findViewById(R.id.btn_back);
        spinner = (ProgressBar) findViewById(R.id.loading);
        UserFactory.setClientSettings(this, null);
        // Setting the flag here makes the first onStart build the list; onStart clears it, so
        // coming back to this screen keeps the existing list unless the flag is set again.
        ActivityState.setNeedsUpdate(this, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ActivityState.needsUpdate(this)) {
            site = Global.siteObject;
            // A non-null Global.siteCampaigns is used as is; only a null list triggers a fetch by
            // site id.
            List<Object> camps = Global.siteCampaigns;
            populateSite(this);
            if (camps == null) {
                camps = WSHelper.getSiteCampaigns(this, SiteObject.getSiteId(site));
            }
            // An empty list shows the "noCampsAvail" text above an empty list, and any other count
            // shows the choose-campaign prompt.
            int count = camps.size();
            note.setText(count == 0
                    ? MLHelper.get("noCampsAvail") : MLHelper.get(Global.CHOOSE_CAMPAIGN));
            mAdapter = new CampaignAdapter(camps);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);
            ActivityState.setNeedsUpdate(this, false);
        }
    }

    /**
     * Fills the header from the site object: the org logo with rounded corners of radius 40, the
     * name, the display address and a back button that finishes the given activity. It ends by
     * hiding the spinner and clearing FLAG_NOT_TOUCHABLE, so the window accepts touches once the
     * header is shown.
     */
    protected void populateSite(final Activity activity) {
        Bitmap logo = ImageHelper.getRoundedCornerBitmap(WSHelper.getOrgLogo(this, SiteObject.getOrgId(site)), 40);
        siteIcon.setImageBitmap(logo);
        title.setText(SiteObject.getSiteName(site));
        address.setText(SiteObject.getDisplayAddress(site));
        btnBack.setText(MLHelper.get("goBack"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        spinner.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Campaigns whose authenticate flag is set go through the login dialog first; all others
     * continue at once with a null username. notConnected is passed through unchanged.
     */
    protected void createNewSurvey(Object camp, boolean notConnected) {
        if (CampaignObject.getAuthenticate(camp))
            authenticateUser(camp);
        else
            createNewSurveyContinue(camp, null, notConnected);
    }

    // called by createNewSurvey and the login dialog
    protected void createNewSurveyContinue(Object camp, String username, boolean notConnected) {
        long lcid = DeviceUserObject.getValidLcid(Common.getDeviceUser(this));
        String ipAddr = Util.getLocalIpAddress();
        // Stays null for campaigns that need no login.
        Global.surveyUsername = username;
        Global.campId = CampaignObject.getId(camp);
        Global.surveyCount = 0; // resets count

        QnrDataDetails qnrData = new QnrDataDetails(CampaignObject.getId(camp), lcid, SiteObject.getSiteId(site),
                WSHelper.userId, username, ipAddr);

        // When WSHelper.createNewSurvey returns null, nothing is stored in Global.pendingSurvey
        // and QnrActivity is not opened.
        qnrData = WSHelper.createNewSurvey(this, qnrData, notConnected);
        if (qnrData != null) {
            Global.pendingSurvey.setQnrData(qnrData);
            // Flagging QnrActivity before starting it makes that screen load the new survey data
            // instead of keeping an earlier state.
            ActivityState.setNeedsUpdate(QnrActivity.class, true);
            Util.safeStartActivity(this, QnrActivity.class);
        }
    }

    /**
     * Builds the login dialog in code as a vertical stack of username and password labels and
     * fields above an OK/Cancel row. The dialog is not cancelable, so only Cancel closes it
     * without logging in. OK checks the credentials with WSHelper.authenticateForCampaign inside
     * the click handler. On success the dialog closes and survey creation continues with the
     * entered username. On failure an alert is shown and the dialog stays open for another try.
     */
    protected void authenticateUser(final Object camp) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(MLHelper.get("login"));
        dialog.setCancelable(false);

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 0, 4, 0);
        // This width replaces the FILL_PARENT given to the constructor, so each label and field is
        // 250 pixels wide with 4-pixel side margins.
        params.width = 250;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView usernameLabel = new TextView(this);
        usernameLabel.setText(MLHelper.get("username"));
        layout.addView(usernameLabel, params);
        final EditText usernameField = new EditText(this);
        layout.addView(usernameField, params);

        TextView passwordView = new TextView(this);
        passwordView.setText(MLHelper.get("password"));
        layout.addView(passwordView, params);
        final EditText passwordField = new EditText(this);
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordField, params);

        LinearLayout butnsLayout = new LinearLayout(this);
        butnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        butnsLayout.setGravity(Gravity.CENTER);
        LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Equal weight of 1 on both buttons splits the row evenly between OK and Cancel.
        params1.weight = 1.0f;
        Button okButn = new Button(this);
        okButn.setText(MLHelper.get("ok"));
        OkCancelBar.setButnImage(butnsLayout, okButn, R.drawable.confirm);
        butnsLayout.addView(okButn, params1);
        Button cancelButn = new Button(this);
        cancelButn.setText(MLHelper.get("cancel"));
        OkCancelBar.setButnImage(butnsLayout, cancelButn, R.drawable.cancel);
        butnsLayout.addView(cancelButn, params1);

        okButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                if (WSHelper.authenticateForCampaign(CampaignObject.getId(camp), username, password, CampaignsActivity.this)) {
                    dialog.dismiss();
                    // Connectivity is checked again here at login time rather than taken from the
                    // earlier rule check.
                    boolean notConnected = WSHelper.isNotConnected(CampaignsActivity.this);
                    createNewSurveyContinue(camp, username, notConnected);
                } else
                    Util.alert(CampaignsActivity.this, MLHelper.get("error"),
                            MLHelper.get("invalidLogin"), 0);
            }
        });
        cancelButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.addView(butnsLayout);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Shows each campaign object as a button row; each ViewHolder remembers the position it was
     * last bound to, so its click handler can pick the campaign from the same list.
     */
    public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {
        private List<Object> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Button campaignButton;
            /**
             * Set in onBindViewHolder; a recycled holder gets a new value each time it is rebound
             * to another position.
             */
            int index;
            public ViewHolder(View itemView) {
                super(itemView);
                campaignButton = (Button)itemView.findViewById(R.id.camp_name);
                campaignButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                campaign = mDataset.get(index);

                // onPreExecute shows the spinner and blocks touches so a second tap cannot start
                // another check; doInBackground reads the connection state and the survey rules
                // off the main thread; onPostExecute runs on the main thread, continues or shows
                // the rule texts, then hides the spinner and restores touches.
                new AsyncTask<Void, Void, Boolean>() {
                    boolean notConnected;
                    RuleResponse rr;
                    @Override
                    protected void onPreExecute() {
                        spinner.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        notConnected = WSHelper.isNotConnected(CampaignsActivity.this);
                        rr = WSHelper.checkSurveyRules(CampaignsActivity.this, SiteObject.getSiteId(site), campaign, notConnected);
                        // Any non-empty dynamic or static text counts as a rule failure and
                        // returns false; a null response or one with both texts empty returns
                        // true. For example, static "" and dynamic "Limit reached" gives false,
                        // and the alert shows "\nLimit reached".
                        if (rr != null && (rr.getDynamicText().length() > 0 || rr.getStaticText().length() > 0)) {
                            return false;
                        }
                        else if (rr != null && (rr.getDynamicText().length() < 1 || rr.getStaticText().length() < 1))
                        // If no rules returned, assume all is ok
                            return true;
                        return true;
                    }
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result)
                            createNewSurvey(campaign, notConnected);
                        else
                            Util.alert(CampaignsActivity.this, MLHelper.get("rrError"),
                                    rr.getStaticText() + "\n" + rr.getDynamicText(), 0);
                        spinner.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }.execute();
            }
        }
        /**
         * Keeps a reference to the given list; the row count and every click lookup use that same
         * list.
         */
        public CampaignAdapter(List<Object> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_item_campaign, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.campaignButton.setText(CampaignObject.getName(mDataset.get(position)));
            // The index must be refreshed on every bind, since the click handler uses it to pick
            // the campaign.
            holder.index = position;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        } // end onAttachedToRecyclerView
    } // end CampaignAdapter
} //end CampaignsActivity
