/*
 * Login screen where one button either authenticates a shopper or logs them out, depending on
 * whether Global.shopper is set. onCreateView reads Global.shopper to lock or unlock the fields
 * and to label the button. onClick then either runs login() on a background AsyncTask or calls
 * logout(). After a successful login, or after any logout, refresh() updates the navigation drawer
 * entry and swaps in a fresh LoginFragment, whose onCreateView rereads Global.shopper. A failed
 * login keeps the typed text and shakes the form instead.
 */
package rux.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.ws.WSHelper;

public class LoginFragment extends BaseFragment implements View.OnClickListener
{
    static final String SHOPPER_ID = "shopperId";
    static final String PASSWORD   = "password";
    Button mLogin;
    EditText mShopperUsername, mShopperPassword;
    TextView mHeaderText, mLoginDesc;
    ProgressBar mProgressBar;

    public LoginFragment()
    {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_login, container, false);
        setBackGround(rootView);

        super.onCreate(savedInstanceState);

        // Every label and hint comes from MLHelper.get, looked up by key.
        mHeaderText = (TextView)rootView.findViewById(R.id.login_label);
        mHeaderText.setText(MLHelper.get("login"));

        mShopperUsername = (EditText)rootView.findViewById(R.id.shopper_username);
        mShopperUsername.setHint(MLHelper.get("username"));

        mShopperUsername.setTextColor(Color.BLACK);
        // While a shopper is logged in, both fields are read-only with a gray background; they are
        // editable and white only when Global.shopper is null.
        mShopperUsername.setEnabled(Global.shopper == null);
        mShopperUsername.setBackgroundColor(Global.shopper == null ? Color.WHITE : Color.GRAY);

        mShopperPassword = (EditText)rootView.findViewById(R.id.shopper_password);
        mShopperPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mShopperPassword.setHint(MLHelper.get("password"));
        mShopperPassword.setTextColor(Color.BLACK);
        mShopperPassword.setEnabled(Global.shopper == null);
        mShopperPassword.setBackgroundColor(Global.shopper == null ? Color.WHITE : Color.GRAY);

        mLoginDesc = (TextView)rootView.findViewById(R.id.login_desc);
        mLoginDesc.setText(MLHelper.get("loginExplanation"));

        mProgressBar = (ProgressBar)rootView.findViewById(R.id.login_progress);
        mLogin = (Button)rootView.findViewById(R.id.login);
        mLogin.setOnClickListener(this);
        // The same button logs in or out; the localized label is padded with four spaces on each
        // side.
        mLogin.setText("    " + (Global.shopper == null ? MLHelper.get("login") : MLHelper.get("logOut")) + "    ");

        return rootView;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.login:
                if (Global.shopper == null) {
                    // Hide Keyboard after Login
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // getCurrentFocus is null when no view holds focus, so the keyboard is hidden
                    // only when some view does.
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    mProgressBar.setVisibility(View.VISIBLE);
                    // Blocks all touches on the window while the request runs, so a second login
                    // cannot start; onPostExecute clears the flag whatever the result.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    new AsyncTask<Void, Void, Boolean>(){
                        @Override
                        protected Boolean doInBackground(Void... params){
                            // login() runs on the background thread, and only its Boolean result
                            // comes back to onPostExecute on the main thread.
                            return login();
                        }

                        @Override
                        protected void onPostExecute(Boolean b){
                            super.onPostExecute(b);
                            mProgressBar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // True means authenticated, and refresh(true) rebuilds the screen;
                            // false shakes the form and leaves the fields as typed.
                            if(b)
                                refresh(b);
                            else
                                startAnimation();
                        }
                    }.execute();
                } else {
                    logout();
                }
                break;
        }
    }

    /**
     * returns true if authentication passed
     */
    protected boolean login()
    {
        // passed starts true and becomes false only when WSHelper.authenticateShopper reports a
        // failure.
        boolean passed = true;
        // Both branches send the same trimmed username text and the untrimmed password, so the
        // numeric test changes which branch runs but not what is sent.
        if(isNumeric(mShopperUsername.getText().toString().trim())) {
            long shopperId = Long.parseLong(mShopperUsername.getText().toString().trim());
            String password = mShopperPassword.getText().toString();
            boolean authenticated = WSHelper.authenticateShopper(getActivity(), mShopperUsername.getText().toString().trim(), password);
            if (!authenticated) {
                passed = false;
            }
        }   else{
                String shopperGDLogin = mShopperUsername.getText().toString().trim();
                String password = mShopperPassword.getText().toString();
                boolean authenticated = WSHelper.authenticateShopper(getActivity(), shopperGDLogin, password);
                if (!authenticated) {
                    passed = false;
                }
            }
        return passed;
    }

    protected void refresh(boolean login){

        // Updates the drawer's login item: with login true it shows the logOut text and
        // icon_login; with false it shows the login text and icon_loginarrow.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.login);
        menuItem.setTitle(!login ? MLHelper.get("login") : MLHelper.get("logOut") );
        menuItem.setIcon(!login ? R.drawable.icon_loginarrow : R.drawable.icon_login);

        MainActivity activity = (MainActivity)getActivity();
        // Replaces this fragment with a new LoginFragment using fade animations; the new
        // instance's onCreateView reads Global.shopper again to set the field state and button
        // label.
        UIUtils.commitFragmentWithAnim(this, new LoginFragment(), R.anim.fade_in, R.anim.fade_out);
        hideKeyboard(mLogin);
    }

    /**
     * shake the page when fail the auth.
     */
    public void startAnimation() {

        // One shake animation is loaded and started on the button and on both fields, so all three
        // move together.
        Animation thisShake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.shake);
        mLogin.startAnimation(thisShake);
        mShopperUsername.startAnimation(thisShake);
        mShopperPassword.startAnimation(thisShake);

    }

    /**
     * A string counts as numeric when Double.parseDouble accepts it, e.g. "12345" gives true and
     * "abc" gives false; the NumberFormatException is caught and simply leaves the result false.
     */
    public static boolean isNumeric(String str)
    {
        boolean isNumeric = false;
        try
        {
            double d = Double.parseDouble(str);
            isNumeric = true;
        }
        catch(NumberFormatException e)
        {
            // str is not numeric
        }
        return isNumeric;
    }

    /**
     * Hide soft keyboard
     */
    private void hideKeyboard(Button input)
    {
        // Uses the login button's window token, so this works even when no view currently holds
        // focus.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    protected void logout()
    {
        // WSHelper.logout runs on a background thread, and the activity is passed in as the task
        // parameter.
        new AsyncTask<Activity, Void, Void>() {
            @Override
            protected Void doInBackground(Activity... activities) {
                WSHelper.logout(activities[0]);
                return null;
            }
        }.execute(getActivity());
        // Called at once on the main thread, without waiting for the background logout; it resets
        // the drawer item to login and rebuilds the screen.
        refresh(false);
    }

    /**
     * With restart true, the app's own launch intent is started with FLAG_ACTIVITY_CLEAR_TOP
     * before the current activity finishes; with restart false the activity just finishes.
     */
    public void exitRuxi(Activity activity, boolean restart)
    {
        // Relaunch the app
        if(restart)
        {
            Intent intent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
            intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        getActivity().finish();
    }
}
