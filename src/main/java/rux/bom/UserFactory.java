/*
 * Picks client- and locale-specific UI for the app: which layouts and fragments to inflate, how to
 * restyle views already on screen, how to format site addresses, and which terms and FAQ documents
 * to link. Decisions key off the shared Global.ACTIVE_CLIENT string, and the locale choices read
 * the LCID held on the device user that Common.getDeviceUser returns. setInitLcid stores the
 * current locale's LCID on that device user and persists it; the other methods only read it.
 * setClientSettings also writes Global.custVersion, Global.selectedVersion and, for one client,
 * Global.CHOOSE_CAMPAIGN, so code reading those globals sees values set here. Every link getter
 * falls back to an English document when there is no device user or its LCID has no matching case.
 */
package rux.bom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.R;
import rux.app.app.BaseActivity;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.ProfileFragment;
import rux.app.ui.RewardsFragment;
import rux.app.ui.TabLayoutFragment;
import rux.app.ui.nearby.views.SiteFragment;
import rux.app.ui.reward.views.RewardFragment;
import rux.app.ui.settings.SettingsFragment;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.ws.WSHelper;

/**
 * Has no fields. The state it reads and writes lives in Global, GlobalSpecific and the device user
 * object, so results change whenever those change.
 */
public class UserFactory {
    /**
     * Restyles whatever views the given activity and view contain for the active client, then
     * applies the Arabic alignment pass. Either argument may be null, and any part that needs it
     * is skipped. Every lookup result is null-checked, so a screen that lacks an ID is left alone.
     * Only the first matching client branch runs. A client with no branch gets no client styling
     * but still gets the Arabic pass.
     */
    public  static void setClientSettings(BaseActivity activity, View view)
    {
        if (Global.ACTIVE_CLIENT == "54")
        {
            // Most branches store the client in both version globals. Branch "67" sets only
            // selectedVersion, and the empty-client branch sets neither.
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;

            if (activity != null)
            {
                // Three separate activity screens are probed by ID. Only the ones present in this
                // activity get the fixed background colour.
                View qnr = activity.findViewById(R.id.activity_qnr);
                if (qnr != null) qnr.setBackgroundColor(Color.parseColor("#DF7401"));

                View confirmSubmit = activity.findViewById(R.id.activity_confirm_submit);
                if (confirmSubmit != null) confirmSubmit.setBackgroundColor(Color.parseColor("#DF7401"));

                View rewardDetail = activity.findViewById(R.id.activity_reward_detail);
                if (rewardDetail != null) rewardDetail.setBackgroundColor(Color.parseColor("#DF7401"));
            }

            if (view != null)
            {
                // This FAQ/enquiries swap recurs in several branches. FAQ becomes visible and
                // enquiries becomes GONE, which also frees the layout space enquiries took up.
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
                // The passed view's own background is painted even when neither button was found.
                view.setBackgroundColor(Color.parseColor("#DF7401"));
            }
        }
        else if (Global.ACTIVE_CLIENT == "52")
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;
            // Branch "52" touches only the passed view. It does not look at the activity.
            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT == "21")
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;
            // Branch "21" replaces several text buttons with image backgrounds. Their sizes come
            // from integer resources in dp, and some of them are centred horizontally.
            if (activity != null)
            {
                Button myButton = activity.findViewById(R.id.delete);
                if (myButton != null)
                {
                    myButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.redeem));

                    // The text is cleared so only the drawable shows on the button.
                    myButton.setText("");
                    // applyDimension converts dp to pixels using the display density, and the int
                    // cast truncates. For example, a REDEEM_WIDTH of 200 at density 3.0 gives 600
                    // px.
                    int x_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.REDEEM_WIDTH), activity.getResources().getDisplayMetrics());
                    int y_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.REDEEM_HEIGHT), activity.getResources().getDisplayMetrics());
                    myButton.setWidth(x_width);
                    myButton.setHeight(y_height);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The left margin centres the button. With Global.SCREEN_WIDTH 1080 and
                    // x_width 600, the margin is (1080 - 600) / 2 = 240 px. A button wider than
                    // the screen width gives a negative margin.
                    params.setMargins((Global.SCREEN_WIDTH-x_width)/2, 0, 0, 0);
                    // These new params replace whatever layout params the button had from XML,
                    // including its margins and weight.
                    myButton.setLayoutParams(params);
                }

                LinearLayout myView = activity.findViewById(R.id.reward_button);
                // The params are built even when reward_button is absent. When it is present,
                // WRAP_CONTENT shrinks the container to fit its children.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (myView != null)
                {
                    myView.setLayoutParams(params);
                }
                Button myButton1 = activity.findViewById(R.id.go_to_rewards);
                // This client hides the "go to rewards" button entirely.
                if (myButton1 != null) myButton1.setVisibility(View.GONE);

                myButton1 = activity.findViewById(R.id.go_to_surveys);
                if (myButton1 != null)
                {
                    int x_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_CONFIRMSUBMIT_SURVEYS_WIDTH), activity.getResources().getDisplayMetrics());
                    // The height here is a literal 40 dp rather than a resource integer, unlike
                    // the width.
                    int y_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            40, activity.getResources().getDisplayMetrics());
                    myButton1.setText("");
                    myButton1.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.survey_mcdnz));
                    myButton1.setWidth(x_width);
                    myButton1.setHeight(y_height);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.setMargins((Global.SCREEN_WIDTH-x_width)/2, 0, 0, 0);
                    myButton1.setLayoutParams(params1);
                }

                // Next, previous and submit are resized and re-skinned but keep their existing
                // layout params, so they are not recentred the way the delete and surveys buttons
                // are.
                myButton = activity.findViewById(R.id.next);
                if (myButton != null)
                {
                    int x_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_NEXT_WIDTH), activity.getResources().getDisplayMetrics());
                    int y_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_NEXT_HEIGHT), activity.getResources().getDisplayMetrics());
                    myButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.next_mcdnz));
                    myButton.setText("");
                    myButton.setWidth(x_width);
                    myButton.setHeight(y_height);
                }
                myButton = activity.findViewById(R.id.previous);
                if (myButton != null)
                {
                    int x_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_PREVIOUS_WIDTH), activity.getResources().getDisplayMetrics());
                    int y_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_PREVIOUS_HEIGHT), activity.getResources().getDisplayMetrics());
                    myButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.previous_mcdnz));
                    myButton.setText("");
                    myButton.setWidth(x_width);
                    myButton.setHeight(y_height);
                }
                myButton = activity.findViewById(R.id.submit);
                if (myButton != null)
                {
                    int x_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_SUBMIT_WIDTH), activity.getResources().getDisplayMetrics());
                    int y_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            activity.getResources().getInteger(R.integer.QTN_SUBMIT_HEIGHT), activity.getResources().getDisplayMetrics());
                    myButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.submit_mcdnz));
                    myButton.setText("");
                    myButton.setWidth(x_width);
                    myButton.setHeight(y_height);
                }
                View background = activity.findViewById(R.id.activity_qnr);
                if (background != null)
                {
                    // The questionnaire screen's plain background is replaced by a drawable.
                    background.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.qnr_background));
                }
            }
            if (view != null)
            {
                Button myButton = view.findViewById(R.id.login);
                // The login button is hidden on the passed view for this client.
                if (myButton != null) myButton.setVisibility(View.GONE);

                TextView textView = view.findViewById(R.id.tnc_link);
                if (textView != null)
                {
                    // Builds an HTML anchor: the href comes from getMcDNZTnclink, and the link
                    // text is MLHelper's "termsAndConds" string. Html.fromHtml turns the anchor
                    // into clickable span text. This is the only place that link getter is used
                    // here, because getTnclink has no "21" case.
                    textView.setText(Html.fromHtml("<a href=\"" + getMcDNZTnclink(activity) + "\">"+ MLHelper.get("termsAndConds")+"</a>"));
                    // Without LinkMovementMethod, the link renders but taps on it do nothing.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

        }
        else if (Global.ACTIVE_CLIENT.equals("36"))
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;
            // Only this branch changes CHOOSE_CAMPAIGN. Other clients leave whatever value it
            // already holds.
            Global.CHOOSE_CAMPAIGN = "chooseService";
            if (activity != null)
            {
                TextView siteName = activity.findViewById(R.id.reward_sitename);
                // On the reward screen, this client shows the site name in place of the reward
                // title.
                if (siteName != null) siteName.setVisibility(View.VISIBLE);

                TextView rewardTitle = activity.findViewById(R.id.reward_title);
                if (rewardTitle != null) rewardTitle.setVisibility(View.GONE);

            }
            if (view != null)
            {
                TextView myText = view.findViewById(R.id.user_id);
                // setTextSize(float) uses sp units, so this sets the user id text to 20 sp.
                if (myText != null) myText.setTextSize(20f);

                ImageView myImageView = view.findViewById(R.id.banner);
                if (myImageView != null)
                {
                    // The drawable is loaded through the passed view's resources, so this step
                    // works even when activity is null.
                    Drawable myDrawable = view.getResources().getDrawable(R.drawable.banner);
                    myImageView.setImageDrawable(myDrawable);
                }
            }
        }
        else if (Global.ACTIVE_CLIENT.equals("67"))
        {
            // Unlike most branches, custVersion is left unchanged here.
            Global.selectedVersion = Global.ACTIVE_CLIENT;
            if (activity != null)
            {
                TextView myView = activity.findViewById(R.id.progress_text);
                // Progress text turns white for this client only.
                if (myView != null) myView.setTextColor(Color.WHITE);
            }
        }
        else if (Global.ACTIVE_CLIENT == "73")
        {
            // Branches "73", "72", "62", "78" and "79" do the same work as "52": they set both
            // version globals and swap FAQ for enquiries on the passed view.
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;
            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT == "72")
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;

            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT == "62")
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;

            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT == "78")
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;

            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT.equals("79"))
        {
            Global.custVersion = Global.ACTIVE_CLIENT;
            Global.selectedVersion = Global.ACTIVE_CLIENT;

            if (view != null)
            {
                Button myButton = view.findViewById(R.id.faq);
                if (myButton != null) myButton.setVisibility(View.VISIBLE);
                myButton = view.findViewById(R.id.enquiries);
                if (myButton != null) myButton.setVisibility(View.GONE);
            }
        }
        else if (Global.ACTIVE_CLIENT.equals(""))
        {
            // Empty-client case: only the app version label is recoloured, and no version globals
            // are written.
            if (view != null)
            {
                TextView myView = view.findViewById(R.id.app_version);
                if (myView != null) myView.setTextColor(Color.WHITE);
            }
        }

        //right-align text for Arabic users
        {
            // This block runs after the client branch for every client, so Arabic alignment is
            // layered on top of any client styling above.
            Object deviceUser = Common.getDeviceUser(activity);
            // With no device user there is no LCID to test, so the Arabic pass is skipped.
            if (deviceUser != null)
            {
                // 0x2001 is the only case. Any other LCID matches nothing, and the views keep the
                // alignment set above.
                int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
                switch (myLcid)
                {
                    case 0x2001: //ar
                    {
                        if (activity != null)
                        {
                            View textView = activity.findViewById(R.id.reward_thanks);
                            // Each field is right-aligned only if the activity has it.
                            // shopper_username is cast to EditText, so that ID must refer to an
                            // EditText or a subclass, or the cast throws.
                            if (textView != null) ((TextView) textView).setGravity(Gravity.RIGHT);
                            textView = activity.findViewById(R.id.tnc_title);
                            if (textView != null) ((TextView) textView).setGravity(Gravity.RIGHT);
                            textView = activity.findViewById(R.id.shopper_username);
                            if (textView != null) ((EditText) textView).setGravity(Gravity.RIGHT);
                            EditText editView = activity.findViewById(R.id.shopper_password);
                            if (editView != null) editView.setGravity(Gravity.RIGHT);
                        }

                        if (view != null)
                        {
                            // findViewWithTag searches the view and its descendants and returns
                            // the first view whose tag equals the string. Only that first match is
                            // changed.
                            EditText editText = view.findViewWithTag("textAnswer");
                            if (editText != null) editText.setGravity(Gravity.RIGHT);
                            TextView textView = view.findViewWithTag("numberStores");
                            // Two titles are shrunk to 15 sp rather than realigned.
                            if (textView != null) textView.setTextSize(15f);
                            textView = view.findViewWithTag("rewardsTitle");
                            if (textView != null) textView.setTextSize(15f);
                            EditText editView = view.findViewWithTag("searchField");
                            if (editView != null) editView.setGravity(Gravity.RIGHT);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the Arabic main layout when the device user's LCID is 0x2001. Otherwise, or when
     * there is no device user, it returns activity_main.
     */
    public static int getAppMainLayout(Activity activity)
    {
        Object deviceUser = Common.getDeviceUser(activity);
        int theLayout = R.layout.activity_main;
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            if (myLcid == 0x2001)
                theLayout = R.layout.activity_main_arabic;
        }
        return theLayout;
    }

    /**
     * Inflates the profile layout that fits the client. attachToRoot is false, so the caller gets
     * the unattached root and is responsible for adding it to container. Client "78" and unmatched
     * clients get the same fragment_profile layout. The empty client gets the generic one, and
     * "67" gets its own.
     */
    public static View getProfileLayout(LayoutInflater inflater, ViewGroup container)
    {
        View rootView;
        if (Global.ACTIVE_CLIENT == "36" || Global.ACTIVE_CLIENT == "54" ||
                Global.ACTIVE_CLIENT == "52" || Global.ACTIVE_CLIENT == "72" ||
                Global.ACTIVE_CLIENT == "62" || Global.ACTIVE_CLIENT == "73" ||
                Global.ACTIVE_CLIENT == "79")

        {
            rootView = inflater.inflate(R.layout.fragment_profile_mcdjp, container, false);
        }
        else if (Global.ACTIVE_CLIENT == "78")
        {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        else if (Global.ACTIVE_CLIENT == "")
        {
            rootView = inflater.inflate(R.layout.fragment_profile_generic, container, false);
        }
        else if (Global.ACTIVE_CLIENT.equals("67"))
        {
            rootView = inflater.inflate(R.layout.fragment_profile_lmg, container, false);
        }
        else
        {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        }
        return rootView;
    }

    /**
     * Chooses the row layout for the nearby-sites list. Arabic LCID 0x2001 selects the Arabic row,
     * and anything else, including no device user, selects the default row.
     */
    public static int getNearbySiteListLayout(Activity activity)
    {
        Object deviceUser = Common.getDeviceUser(activity);
        int theLayout = R.layout.list_item_nearby_site;
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            if (myLcid == 0x2001)
                theLayout = R.layout.list_item_nearby_site_arabic;
        }
        return theLayout;
    }

    public static int getFragmentRewardActivity()
    {
        // Only client "36" gets fragment_reward_mcdjp. Every other value, including empty, gets
        // fragment_rewards.
        return Global.ACTIVE_CLIENT.equals("36")? R.layout.fragment_reward_mcdjp : R.layout.fragment_rewards;
    }

    public static Fragment getNearbySiteFragment()
    {
        // Each call returns a new fragment instance. Client "78" gets a TabLayoutFragment.
        // Otherwise the second test reads GlobalSpecific.ACTIVE_CLIENT, a separate field from the
        // Global.ACTIVE_CLIENT used elsewhere here: empty gives SiteFragment, and anything else
        // gives NearbySitesFragment.
        return Global.ACTIVE_CLIENT.equals("78")?  new TabLayoutFragment() : (GlobalSpecific.ACTIVE_CLIENT.equals("")?  new SiteFragment() : new NearbySitesFragment());
    }

    public static Fragment getRewardFragment()
    {
        // An empty client gets RewardFragment, and any other value gets RewardsFragment. A new
        // instance is created on each call.
        return Global.ACTIVE_CLIENT.equals("")? new RewardFragment() : new RewardsFragment();
    }

    public static Fragment getProfileFragment()
    {
        // An empty client gets SettingsFragment in the profile slot, and any other value gets
        // ProfileFragment.
        return Global.ACTIVE_CLIENT.equals("")? new SettingsFragment() : new ProfileFragment();
    }

    public static int getSearchSiteListLayout(Activity activity)
    {
        Object deviceUser = Common.getDeviceUser(activity);
        int theLayout = R.layout.list_item_search_site;
        // The client test comes first, so clients "62", "73" and "79" get the mcdhk row even for
        // Arabic users. The LCID is checked only for the other clients.
        if (Global.ACTIVE_CLIENT.equals("62")|| Global.ACTIVE_CLIENT.equals("73")|| Global.ACTIVE_CLIENT.equals("79"))
            theLayout = R.layout.list_item_search_site_mcdhk;
        else if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            if (myLcid == 0x2001)
                theLayout = R.layout.list_item_search_site_arabic;
        }
        return  theLayout;
    }

    /**
     * Same LCID rule as the nearby list: 0x2001 selects the Arabic reward row, and any other case
     * selects list_item_reward.
     */
    public static int getRewardListLayout(Activity activity)
    {
        Object deviceUser = Common.getDeviceUser(activity);
        int theLayout = R.layout.list_item_reward;
         if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            if (myLcid == 0x2001)
                theLayout = R.layout.list_item_reward_arabic;
        }
        return  theLayout;
    }

    /**
     * Returns the constant 1 in every case. It reads no client or locale state.
     */
    public static int getLayout()
    {
        return 1;
    }

    /**
     * Makes sure a device user exists, stamps it with the current locale's LCID, and persists it.
     * The LCID is overwritten on every call, so a device locale change is picked up the next time
     * this runs.
     */
    public static void setInitLcid(Activity activity)
    {
        // The result is kept in the shared Global.deviceUser, which both branches below work on.
        Global.deviceUser = Common.getDeviceUser(activity);

        if (Global.deviceUser != null)
        {
            DeviceUserObject.setLcid(Global.deviceUser, Common.getLocaleLcid());
            WSHelper.persistDeviceUser(activity);
        }
        else
        {
            // When no device user was found, initDeviceUser runs first, and Global.deviceUser is
            // read only after that call. Both branches end with persistDeviceUser, so the new LCID
            // is saved either way.
            WSHelper.initDeviceUser(activity);
            DeviceUserObject.setLcid(Global.deviceUser, Common.getLocaleLcid());

            WSHelper.persistDeviceUser(activity);
        }
    }

    //-------------------------------------------------------------------------------------------

    public static String formatAddress(Object site)
    {
        // Reads the five address parts from the site object through SiteObject's accessors.
        String street = SiteObject.getStreet(site);
        String town = SiteObject.getTown(site);
        String state = SiteObject.getState(site);
        String postcode = SiteObject.getPostCode(site);
        String country = SiteObject.getCountry(site);

        // This joined string is used only for the emptiness test. It is empty only when all five
        // parts are empty, and then "" is returned unchanged.
        String address = street + town + state + postcode + country;
        if (!address.isEmpty())
        {
            // Clients "36" and "54" join the parts with spaces, and others use commas. With parts
            // S, T, P, 9, C, the first form gives "S T P 9 C. " and the second gives "S, T, P 9,
            // C. ". Both end with a period and a trailing space. Empty parts still leave their
            // separators.
            address = (Global.ACTIVE_CLIENT.equals("36")||Global.ACTIVE_CLIENT.equals("54"))? street + " " + town + " " + state + " " + postcode + " "+ country +". " : street + ", " + town + ", " + state + " " + postcode + ", "+ country+". ";
        }

        return address;
    }

    public static String formatAddressPart(String part)
    {
        // Appends the same separator formatAddress uses for the client. "Town" becomes "Town " for
        // "36" and "54", and "Town, " for any other client.
        return (Global.ACTIVE_CLIENT.equals("36")||Global.ACTIVE_CLIENT.equals("54"))? part+" " : part+", ";
    }

    public static String getTnclink(Activity activity)
    {
        // A ternary chain in which the first matching client wins. Clients "38", "67", "72" and
        // "78" get one fixed English document with no locale choice. The others named here
        // delegate to a locale-aware helper, and any unlisted client, including empty and "21",
        // falls to getGenericTnclink.
        return   Global.ACTIVE_CLIENT.equals("54")?getAWTnclink(activity):
                Global.ACTIVE_CLIENT.equals("36")?getMcDJPTnclink(activity):
                        Global.ACTIVE_CLIENT.equals("52")?getMcDKRTnclink(activity):
                                Global.ACTIVE_CLIENT.equals("38")?"https://docs.google.com/gview?embedded=true&url=http://files.example/brandkr_tnc.pdf":
                                        Global.ACTIVE_CLIENT.equals("67")?"https://docs.google.com/gview?embedded=true&url=http://files.example/lmg_tnc_en.pdf":
                                                Global.ACTIVE_CLIENT.equals("73")?getMcDMYTnclink(activity):
                                                        Global.ACTIVE_CLIENT.equals("72")?"https://docs.google.com/gview?embedded=true&url=http://files.example/mcdsg_tnc_en.pdf":
                                                                Global.ACTIVE_CLIENT.equals("62")?getMcDHKTnclink(activity):
                                                                        Global.ACTIVE_CLIENT.equals("78")?"https://docs.google.com/gview?embedded=true&url=http://files.example/krr_tnc_en.pdf":
                                                                                Global.ACTIVE_CLIENT.equals("79")?getMcDMOTnclink(activity):getGenericTnclink(activity);
    }

    /**
     * Returns the generic terms document in the user's language. It starts from the English URL
     * and replaces it only when the device user's LCID matches one of the thirteen cases below.
     */
    public static String getGenericTnclink(Activity activity)
    {
        // The English URL is the result when there is no device user or the LCID has no case.
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            // The switch matches exact LCID values. For example, 0x0411 selects the Japanese PDF,
            // and any unlisted LCID falls to default and keeps English.
            switch (myLcid)
            {
                case 0x0804: //chinese-simplified        zh-CN
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_zh-Hans.pdf";
                }
                break;

                case 0x0404: //chinese-traditional  zh-HK
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_zh-HK.pdf";
                }
                break;

                case 0x0411: //japan  ja
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ja.pdf";
                }
                break;

                case 0x0412: //korean   ko
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ko.pdf";
                }
                break;

                case 0x2001: //arabic ar
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ar.pdf";
                }
                break;

                case 0x042A: //vietnamese vi
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_vi.pdf";
                }
                break;

                case 0x043E: //Malay ms
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ms.pdf";
                }
                break;

                case 0x0422: //Ukrain
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_uk.pdf";
                }
                break;

                case 0x0421: //Indonesian
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_id.pdf";
                }
                break;

                case 0x040c: //French
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_fr.pdf";
                }
                break;

                case 0x0419: //Russian
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ru.pdf";
                }
                break;

                case 0x0410: //Italian
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_it.pdf";
                }
                break;

                case 0x0413: //nederland
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_nl.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * The Japanese LCID 0x0411 switches to the Japanese terms document. Anything else, or no
     * device user, keeps the English one.
     */
    public static String getMcDJPTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdjp_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0411: //japan  ja
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdjp_tnc_jp.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Only the Korean LCID 0x0412 changes the result. Every other case returns the English terms
     * document.
     */
    public static String getMcDKRTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdkr_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0412: //korean   ko
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdkr_tnc_ko.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * The same pattern as getMcDJPTnclink: 0x0411 selects the Japanese document, and everything
     * else returns the English one.
     */
    public static String getAWTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/aw_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0411: //japan  ja
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/aw_tnc_jp.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * The Malay LCID 0x043E selects the Malay document. Everything else returns the English one.
     */
    public static String getMcDMYTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmy_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x043E: //malay   ms
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmy_tnc_my.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Only traditional Chinese (0x0404) is localised here. Simplified Chinese (0x0804) gets
     * English, unlike in getMcDMOTnclink.
     */
    public static String getMcDHKTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdhk_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0404: //chinese-traditional
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdhk_tnc_zh-Hant.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Two Chinese variants are covered: 0x0804 selects the simplified-script document and 0x0404
     * the traditional one. Every other LCID returns English.
     */
    public static String getMcDMOTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0804: //chinese-simplified        zh-CN
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_tnc_zh-Hans.pdf";
                }
                break;

                case 0x0404: //chinese-traditional
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_tnc_zh-Hant.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Used by the "21" branch of setClientSettings. The French LCID 0x040c selects the French
     * document, and anything else returns English.
     */
    public static String getMcDNZTnclink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mmr_tnc_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x040c: //French
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mmr_tnc_fr.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    public static String getFAQlink(Activity activity)
    {
        // First match wins. Client "72" gets one fixed English FAQ, and "54", "52", "62", "73" and
        // "79" go to locale-aware helpers. Every other client, including "36" and "21", gets
        // getGenericFAQlink.
        return Global.ACTIVE_CLIENT.equals("54")?getAWFAQlink(activity) :
               Global.ACTIVE_CLIENT.equals("52")?getMcDKRFAQlink(activity) :
               Global.ACTIVE_CLIENT.equals("72")?"https://docs.google.com/gview?embedded=true&url=http://files.example/mcdsg_faq_en.pdf":
               Global.ACTIVE_CLIENT.equals("62")?getMcDHKFAQlink(activity) :
               Global.ACTIVE_CLIENT.equals("73")?getMcDMYFAQlink(activity) :
               Global.ACTIVE_CLIENT.equals("79")?getMcDMOFAQlink(activity) :getGenericFAQlink(activity);
    }

    /**
     * The generic FAQ has only one alternative: Japanese for 0x0411. All other LCIDs, including
     * Arabic, get the English FAQ.
     */
    public static String getGenericFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/app_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0411: //japan  ja
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/app_faq_jp.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Returns the Japanese FAQ for 0x0411 and the English FAQ otherwise.
     */
    public static String getAWFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/aw_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0411: //japan  ja
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/aw_faq_jp.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Returns the Korean FAQ for 0x0412 and the English FAQ for every other case.
     */
    public static String getMcDKRFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdkr_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0412: //korean   ko
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdkr_faq_ko.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Returns the traditional Chinese FAQ for 0x0404. Simplified Chinese and all other LCIDs get
     * English.
     */
    public static String getMcDHKFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdhk_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0404: //chinese-traditional
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdhk_faq_zh-Hant.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * 0x0804 selects the simplified-script FAQ and 0x0404 the traditional one. Anything else
     * returns English.
     */
    public static String getMcDMOFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x0804: //chinese-simplified        zh-CN
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_faq_zh-Hans.pdf";
                }
                break;

                case 0x0404: //chinese-traditional
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmo_faq_zh-Hant.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    /**
     * Returns the Malay FAQ for 0x043E and English otherwise.
     */
    public static String getMcDMYFAQlink(Activity activity)
    {
        String url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmy_faq_en.pdf";

        Object deviceUser = Common.getDeviceUser(activity);
        if (deviceUser != null)
        {
            int myLcid = (int) DeviceUserObject.getLcid(deviceUser);
            switch (myLcid)
            {
                case 0x043E: //malay   ms
                {
                    url = "https://docs.google.com/gview?embedded=true&url=http://files.example/mcdmy_faq_my.pdf";
                }
                break;

                default:
                    break;
            }
        }
        return  url;
    }

    public static String getTransitionMsg()
    {
        String msg = "";
        // Only client "36" gets a message: MLHelper's "noFavouriteMsg" text. Every other client
        // gets "", so callers should treat an empty string as "no message".
        if (Global.ACTIVE_CLIENT == "36")
        {
            msg = MLHelper.get("noFavouriteMsg");
        }
        return msg;
    }

    /**
     * Returns a layout name as a string, not a resource ID. The Arabic LCID 0x2001 gives
     * "activity_qnr_arabic", and any other LCID or no device user gives "activity_qnr".
     */
    public static String getQnrActivity(Activity activity)
    {
        Object deviceUser = Common.getDeviceUser(activity);
        return deviceUser!=null?((int)DeviceUserObject.getLcid(deviceUser) == 0x2001?"activity_qnr_arabic":"activity_qnr"):"activity_qnr";
    }

    public static String getRewardURI(String orgId)
    {
        // Builds a drawable reference by name. For orgId "12", clients "54" and "36" get
        // "@drawable/_12_reward", and other clients get "@drawable/_12". A null orgId is
        // concatenated as the text "null".
        return "@drawable/_"+orgId+(Global.ACTIVE_CLIENT.equals("54")|| Global.ACTIVE_CLIENT.equals("36")?"_reward":"");
    }
}
