/*
 * Profile form for the device user, holding name, country, state, mobile, email and preferred
 * contact, plus buttons for saving, returning to the survey page, terms, enquiries and FAQ. The
 * layout comes from UserFactory.getProfileLayout, and onCreateView and bind null-check each view
 * because a given layout may lack any of them. onCreateView builds the widgets and sets the
 * ActivityState update flag. onStart then calls bind(), which fills the fields from
 * Common.getDeviceUser and clears the flag. save() validates the email, copies the fields back
 * into the device user, persists it through WSHelper and confirms with a dialog.
 */
package rux.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import rux.app.EnquiryMcdJPActivity;
import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.bom.ActivityState;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.ProfKeys;
import rux.bom.UserFactory;
import rux.bom.document.DeviceUserDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * fragment for profile screen.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener
 {
    private Button mSaveButton;
    private Button mGoToSurvey;
    private EditText mFullName;
    private Spinner mCountrySpinner;
    private EditText mStateField;
    private EditText mMobileField;
    private EditText mEmailField;
    private Spinner  mContactSpinner;
    private Button mEnquiries,mFaqButton;
    private TextView mTncLinkMaccasReview,mTncButtonJP,mTncLink;

    static final String SEX = "sex";
    static final String CONTACT = "prefContact";

     public ProfileFragment(){
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by UserFactory, which is why every findViewById result below may be
        // null.
        View rootView = UserFactory.getProfileLayout(inflater,container);

        //set background if assigned.
        setBackGround(rootView);

        mSaveButton = (Button)rootView.findViewById(R.id.save);
        if (mSaveButton != null){
            mSaveButton.setOnClickListener(this);
            mSaveButton.setText(MLHelper.get("save"));
        }

        mGoToSurvey = (Button)rootView.findViewById(R.id.survey);
        if (mGoToSurvey != null){
            mGoToSurvey.setOnClickListener(this);
            mGoToSurvey.setText(MLHelper.get("surveyReturnTo"));
        }

        mFullName = (EditText)rootView.findViewById(R.id.profile_fullname);
        if (mFullName != null)
            mFullName.setHint(MLHelper.get("fullName"));

        mCountrySpinner = (Spinner)rootView.findViewById(R.id.profile_country);
        if(mCountrySpinner != null) {
            // Copies ProfKeys.COUNTRIES into a new list, so appending the hint does not touch the
            // shared list.
            SpinnerHintAdapter spinnerArrayAdapter = new SpinnerHintAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(ProfKeys.COUNTRIES));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The hint is appended as the last item, and SpinnerHintAdapter.getCount leaves it out
            // of the dropdown.
            spinnerArrayAdapter.add(MLHelper.get("addrCountry")); //Add your hint here
            mCountrySpinner.setAdapter(spinnerArrayAdapter);
            // getCount is one less than the real size, so it equals the hint's index: with 3
            // countries the adapter holds 4 items, getCount returns 3, and selecting index 3 shows
            // the hint.
            mCountrySpinner.setSelection(spinnerArrayAdapter.getCount());
        }
        mStateField = (EditText)rootView.findViewById(R.id.profile_state_county);
        if (mStateField != null)
            mStateField.setHint(MLHelper.get("addrState"));

        mMobileField = (EditText)rootView.findViewById(R.id.profile_mobile_number);
        if (mMobileField != null) {
            mMobileField.setHint(MLHelper.get("mobile"));
            mMobileField.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        mEmailField = (EditText)rootView.findViewById(R.id.profile_email);
        if (mEmailField != null) {
            mEmailField.setHint(MLHelper.get("email"));
            mEmailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        mContactSpinner = (Spinner) rootView.findViewById(R.id.profile_contact);
        if(mContactSpinner != null) {
            // Uses the same hint scheme as the country spinner, over a copy of
            // ProfKeys.PREF_CONTACT.
            SpinnerHintAdapter spinnerArrayAdapter = new SpinnerHintAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(ProfKeys.PREF_CONTACT));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerArrayAdapter.add(MLHelper.get("prefContact")); //Add your hint here
            mContactSpinner.setAdapter(spinnerArrayAdapter);
            mContactSpinner.setSelection(spinnerArrayAdapter.getCount());
        }
        mTncLink = (TextView)rootView.findViewById(R.id.tnc_link);
        if (mTncLink != null) {
            // Wraps the terms URL in an HTML anchor; LinkMovementMethod then makes the link
            // tappable inside the TextView.
            String link = "<a href=\"" + UserFactory.getTnclink(getActivity())+"\">" + MLHelper.get("kodoTermsAndConds") + "</a>";
            mTncLink.setText(Html.fromHtml(link));
            mTncLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Layouts with a terms button open the same URL from onClick instead of an inline link.
        mTncButtonJP = (Button)rootView.findViewById(R.id.tnc);
        if (mTncButtonJP != null){
            mTncButtonJP.setOnClickListener(this);
            mTncButtonJP.setText(MLHelper.get("kodoTermsAndConds"));
        }

        mEnquiries = (Button)rootView.findViewById(R.id.enquiries);
        if (mEnquiries != null){
            mEnquiries.setOnClickListener(this);
            mEnquiries.setText(MLHelper.get("enquiries"));
        }

        mFaqButton = (Button)rootView.findViewById(R.id.faq);
        if (mFaqButton != null){
            mFaqButton.setOnClickListener(this);
            mFaqButton.setText(MLHelper.get("checkFAQ"));
            // The FAQ button is given a listener and text but stays hidden.
            mFaqButton.setVisibility(View.GONE);
        }

        // Forces the next bind() to reload from the device user; onStart follows onCreateView, so
        // a newly built view is always filled.
        ActivityState.setNeedsUpdate(getActivity(), true);
        UserFactory.setClientSettings(null, rootView);
        // Hides the keyboard against the focused view, the root view and the application window
        // token, but only when some view holds focus.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
        }
        // Makes the window resize when the soft keyboard appears, rather than leaving its layout
        // unchanged.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.survey:
                // Opens MainActivity and asks it, through EXTRA_PAGE, to show the nearby page.
                Intent myIntent = new Intent(getActivity(), MainActivity.class);
                myIntent.putExtra(MainActivity.EXTRA_PAGE, R.id.nearby);
                startActivity(myIntent);

                break;
            case R.id.tnc:
                // Logs a TermsAndConditions screen view, then opens the terms URL in whatever app
                // handles ACTION_VIEW.
                Global.sendFAScreenOnly(getActivity(), "TermsAndConditions");
                Intent launchBrowser = new Intent("android.intent.action.VIEW");
                launchBrowser.setData(android.net.Uri.parse(UserFactory.getTnclink(getActivity())));
                startActivity(launchBrowser);
                break;
            case R.id.enquiries:
                Intent intent = new Intent(getActivity(),EnquiryMcdJPActivity.class);
                startActivity(intent);
                break;
            case R.id.faq:
                Intent faqLauncher = new Intent("android.intent.action.VIEW");
                faqLauncher.setData(android.net.Uri.parse(UserFactory.getFAQlink(getActivity())));
                startActivity(faqLauncher);
                break;
        }
    }

     /**
      *
      * @return boolean whether all info entered is valid
      */
     protected boolean emailValidation(){
         // An empty field passes; only non-empty text is checked with Util.isEmailValid. On
         // failure an alert with a no-op OK button is shown and false is returned, which makes
         // save() skip everything.
         String emailText = mEmailField.getText().toString();
         //empty email is allowed
         if ((emailText != null)&&(emailText.length() > 0)) {
             //check if valid email
             if (!Util.isEmailValid(emailText)) {
                 AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                 alert.setTitle(MLHelper.get("invalidInput"));
                 alert.setMessage(MLHelper.get("invalidEmail"));
                 alert.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     }
                 });
                 alert.show();
                 return false;
             }
         }
         return true;
     }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Logs a MyProfile screen view once the host activity exists.
        Global.sendFAScreenOnly(getActivity(), "MyProfile");
    }

    @Override
    public void onStart() {
        super.onStart();
        bind();
    }

    @Override
    public void onPause() {
        // Hide soft keyboard
        if (getActivity().getCurrentFocus() != null) {
            // Hides the keyboard before pausing, using the focused view and, when present, the
            // name field.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            if (mFullName != null)
                imm.hideSoftInputFromWindow(mFullName.getWindowToken(), 0);
        }

        super.onPause();
    }

    /**
     * bind to data
     */
    protected void bind() {
        try {
            // Loads only while the flag set in onCreateView is true, so a later onStart with the
            // flag cleared leaves the typed values alone.
            if (ActivityState.needsUpdate(getActivity())) {
                Object user = Common.getDeviceUser(getActivity());

                if (mFullName != null)
                    mFullName.setText(DeviceUserObject.getName(user));

                if (mCountrySpinner != null)
                    Util.selectMatchingSpinnerIdx(mCountrySpinner, DeviceUserObject.getCountry(user));

                if (mStateField != null)
                    mStateField.setText(DeviceUserObject.getState(user));

                if (mMobileField != null)
                    mMobileField.setText(DeviceUserObject.getMobile(user));

                if (mEmailField != null)
                    mEmailField.setText(DeviceUserObject.getEmail(user));

                // Save is enabled only when canSaveDeviceUser allows it; that call may also dim
                // the button.
                if (mSaveButton != null)
                    mSaveButton.setEnabled(canSaveDeviceUser());

                if (mContactSpinner != null)
                    mContactSpinner.setSelection(ProfKeys.PREF_CONTACT.indexOf(MLHelper.get(DeviceUserObject.getContact(user))));

                ActivityState.setNeedsUpdate(getActivity(),  false);
            }
        } catch (Exception ex){
            // Any failure while loading is logged under the tag "Exception #4" and reported with
            // the no-connection alert. The flag stays set in that case, so the next onStart tries
            // again.
            Log.e("Exception #4","" + ex.getMessage());
            Util.alertNoConnection(getActivity()," #4");
        }
    }

    /**
     * saves current values from page in the device-user object
     */
    protected void save()
    {
        boolean emailOkay = emailValidation();
        // Nothing is written when the email check fails.
        if(emailOkay == true) {
            // If Global.deviceUser is null, WSHelper creates the device user before any values are
            // copied in.
            if(Global.deviceUser == null){
                WSHelper.initDeviceUser(getActivity());
            }

            // Assign values from page components
            Object user = Common.getDeviceUser(getActivity());
            try {
                // Each run of characters from the Miscellaneous Symbols and Pictographs or
                // Emoticons blocks becomes one asterisk, e.g. a name ending in two emoji ends in a
                // single "*".
                DeviceUserObject.setName(user, mFullName.getText().toString().replaceAll("[\\p{InMiscellaneousSymbolsAndPictographs}|\\p{InEmoticons}]+", "*"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The exact string "Address (Country)" is stored as an empty country; any other
            // selected text is stored unchanged.
            DeviceUserObject.setCountry(user, isValidCountry(Util.getSelectSpinnerStr(mCountrySpinner)) ?
                    Util.getSelectSpinnerStr(mCountrySpinner) : "");
            DeviceUserObject.setState(user, mStateField.getText().toString());
            DeviceUserObject.setMobile(user, mMobileField.getText().toString());
            DeviceUserObject.setEmail(user, mEmailField.getText().toString());

            // Maps the selected display text back to its PREF_CONTACT key before storing it.
            DeviceUserObject.setContact(user, ProfKeys.getKeyFromValuePREFCONTACT(mContactSpinner.getSelectedItem().toString()));

            // Persist the device-user
            WSHelper.persistDeviceUser(getActivity());
            // When WSHelper.isNotConnected is true and Util.isCBReady is false, save stops after
            // the persist call and shows no confirmation.
            if(WSHelper.isNotConnected(getActivity()) && !Util.isCBReady(getActivity()))
                return;

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.AlertDialogCustom);
            alert.setTitle(MLHelper.get("profileSaveHeader"));
            alert.setMessage(MLHelper.get("profileSaveBody"));
            alert.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            });
            alert.show();
        }

    }

    /**
     * Calls WSHelper.logout on the calling thread and, unlike LoginFragment.logout, does not
     * refresh the screen.
     */
    protected void logout()
    {
        WSHelper.logout(getActivity());
    }

    /**
     * With restart true, the app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP before
     * the activity finishes; otherwise the activity just finishes.
     */
    public void exitRuxi(Activity activity, boolean restart){
        // Relaunch the app
        if(restart)
        {
            Intent intent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
            intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        getActivity().finish();
    }

     /**
      * Without Global.USE_CB the device user always counts as savable. With it, only a
      * DeviceUserDocument counts, and the save button's alpha is set to 1 or 0.1 to match.
      */
     protected boolean canSaveDeviceUser(){
         boolean isInitialised = true;

         if(Global.USE_CB) {
             isInitialised = Global.deviceUser instanceof DeviceUserDocument;
             mSaveButton.setAlpha(isInitialised ? 1f : 0.1f);
         }

        return isInitialised;
     }

     protected static boolean isValidCountry(String country)
     {
         // The comparison is exact and case-sensitive, so only that literal text is rejected.
         return !country.equals("Address (Country)");
     }

     /**
      * Adapter whose last item is a hint: it is left out of the count but still drawn when the
      * spinner selects the position equal to getCount.
      */
     private class SpinnerHintAdapter extends ArrayAdapter<String> {

         public SpinnerHintAdapter(final Context context, final int textViewResourceId, final List<String> objects ) {
             super(context, textViewResourceId, objects);
         }

         @Override
         public View getView(final int position, final View convertView, final ViewGroup parent) {
             final View v = super.getView(position, convertView, parent);

             // The hint's position is one past the visible items, so its row gets empty text and
             // shows getItem(getCount()) as hint text.
             if (position == getCount()) {
                 ((TextView) v.findViewById(android.R.id.text1)).setText("");
                 ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
             }

             return v;
         }

         @Override
         public int getCount() {
             return super.getCount()-1; // you dont display last item. It is used as hint.
         }

     }

 }
