/*
 * Runs the settings screen: a profile row, a sign-in panel that slides down and up, and rows that
 * open the system notification and location settings, the help screen, or FAQ and terms pages
 * fetched from the server. ButterKnife fills the view fields from the fragment_settings layout.
 * Click handlers start a LoginTask or a FaqTnCTask with this fragment as the callback, so results
 * come back through onLoginSuccess, onLoginFailed, onLogoutSuccess, onLogoutFail,
 * onFinishRetrieving and onError. The static Global.shopper decides whether the user is treated as
 * signed in, and maintain() rereads it and the MLHelper strings to refresh the labels. The sign-in
 * button's progress value carries the login state between these callbacks.
 */
package rux.app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.appolica.flubber.Flubber;
import com.dd.CircularProgressButton;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.help.HelpActivity;
import rux.app.ui.html.HtmlActivity;
import rux.app.utils.UIUtils;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.task.FaqTnCTask;
import rux.ws.task.FaqTncTaskType;
import rux.ws.task.LoginTask;

public class SettingsFragment extends BaseFragment implements LoginTask.OnLoginFinishListener,
        Animation.AnimationListener, FaqTnCTask.OnFinishRetrievingFAQTNCListener {


    /**
     * SettingsFragment_ViewBinding assigns the bound fields when onCreateView calls
     * ButterKnife.bind, and its unbind sets them back to null, so they hold views only between
     * those two points.
     */
    @BindView(R.id.signin_button)
    CircularProgressButton mBtnSignIn;

    @BindView(R.id.username_text)
    TextView mUsername;

    @BindView(R.id.password_text)
    TextView mPassword;

    @BindView(R.id.login_layout)
    ViewGroup mHiddenPanel;

    @BindView(R.id.main_layout)
    ViewGroup mSettingsPanel;

    @BindView(R.id.profile_layout)
    ViewGroup mProfilePanel;

    @BindView(R.id.location_view)
    ViewGroup mLocationPanel;

    @BindView(R.id.info_view)
    ViewGroup mInfoPanel;

    @BindView(R.id.faq_view)
    ViewGroup mFaqPanel;

    @BindView(R.id.notification_view)
    ViewGroup mNotificationPanel;

    @BindView(R.id.username_id)
    TextView mUsernameID;

    @BindView(R.id.username_label_top)
    TextView mUsernameLabelTop;

    @BindView(R.id.username_label_below)
    TextView mUsernameLabelBelow;

    @BindView(R.id.logout_btn)
    Button mLogoutBtn;

    @BindView(R.id.help_view)
    ViewGroup mHelpPanel;

    @BindView(R.id.notification_label)
    TextView notificationLabel;

    @BindView(R.id.location_label)
    TextView locationLabel;

    @BindView(R.id.termscond_label)
    TextView termscondLabel;

    @BindView(R.id.faqLabel)
    TextView faqLabel;

    @BindView(R.id.appinfo_label)
    TextView helpLabel;

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick({ R.id.username_label_below, R.id.username_label_top, R.id.profile_layout })
    public void profileClicked() {
        // Only a signed-out user gets the login panel. When a shopper is set, taps on the profile
        // row and its two labels do nothing.
        if (Global.shopper == null) {
            // The panel must be made visible before the slide-down, because onAnimationEnd leaves
            // it INVISIBLE after every slide-up.
            mHiddenPanel.setVisibility(View.VISIBLE);
            UIUtils.animateWithFlubber(mHiddenPanel, Flubber.AnimationPreset.SLIDE_DOWN);
            UIUtils.animateWithFlubber(mProfilePanel, Flubber.AnimationPreset.ALPHA);
        }
    }

    /**
     * The sign-in button's progress doubles as state: -1 means the last attempt failed, 0 idle, 50
     * request in flight, 100 success. A tap after a failure only resets to idle, so the user must
     * tap again to retry; a tap while a request is in flight does nothing.
     */
    @OnClick(R.id.signin_button)
    public void loginClicked() {
        if (mBtnSignIn.getProgress() == -1) {
            mBtnSignIn.setProgress(0);
        } else if (mBtnSignIn.getProgress() != 50) {
            mBtnSignIn.setIndeterminateProgressMode(true);
            mBtnSignIn.setProgress(50);
            login();
        }
    }

    @OnClick(R.id.login_layout)
    public void loginLayoutTapped() {
        // Tapping the panel outside its fields dismisses it. The keyboard closes, the slide-up
        // starts with no delay, and onAnimationEnd then hides the panel and returns the button to
        // idle.
        hideSoftKeyboard();
        pushLoginViewUpWithDelayed(0);
    }

    @OnClick(R.id.logout_btn)
    public void logoutClicked() {
        showLoading();
        new LoginTask()
            .callbackTo(this, LoginTask.class)
        .logout();
        // This refresh runs before the logout result arrives, so the labels still show the old
        // shopper until onLogoutSuccess clears Global.shopper and refreshes again.
        maintain();
    }

    @OnClick({ R.id.notification_label, R.id.notification_view })
    @Optional
    public void openNotification() {
        UIUtils.animateWithFlubber(mNotificationPanel, Flubber.AnimationPreset.ALPHA);
        startNotificationSettings();
    }

    @OnClick({ R.id.location_label, R.id.location_view })
    @Optional
    public void openLocation() {
        UIUtils.animateWithFlubber(mLocationPanel, Flubber.AnimationPreset.ALPHA);
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @OnClick({ R.id.termscond_label, R.id.info_view })
    @Optional
    public void openTnc() {
        UIUtils.animateWithFlubber(mInfoPanel, Flubber.AnimationPreset.ALPHA);

        // The terms and FAQ handlers build the same task except for its type, and both results
        // arrive in onFinishRetrieving. The page that opens therefore depends only on the content
        // of the response.
        new FaqTnCTask()
                .forLcid(Common.getLocaleLcid())
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .callbackTo(this, FaqTnCTask.class)
                .type(FaqTncTaskType.TNC_TASK_TYPE)
            .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @OnClick({ R.id.faqLabel, R.id.faq_view })
    @Optional
    public void openFaq() {
        UIUtils.animateWithFlubber(mFaqPanel, Flubber.AnimationPreset.ALPHA);

        new FaqTnCTask()
                .forLcid(Common.getLocaleLcid())
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .callbackTo(this, FaqTnCTask.class)
                .type(FaqTncTaskType.FAQ_TASK_TYPE)
            .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @OnClick({ R.id.appinfo_label, R.id.help_view })
    @Optional
    public void openHelp() {
        UIUtils.animateWithFlubber(mHelpPanel, Flubber.AnimationPreset.ALPHA);
        Util.safeStartActivity(getActivity(), HelpActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come before the watcher setup and maintain(), because both use the bound
        // views.
        ButterKnife.bind(this, view);

        // reset the sign in button when the login input changes
        TextWatcher loginInputListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit returns the button to idle. This includes the failed state (-1),
                // success (100) and a request in flight (50).
                if (mBtnSignIn.getProgress() != 0)
                    mBtnSignIn.setProgress(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mUsername.addTextChangedListener(loginInputListener);
        mPassword.addTextChangedListener(loginInputListener);

        // Labels are filled on each view creation, because the views are new each time.
        maintain();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onLoginSuccess() {
        // The button shows 100 for one second, and then the panel slides up over 500 ms.
        // onAnimationEnd then refreshes the labels for the new shopper and resets the button, so
        // the shopper code appears about 1.5 s after success.
        mBtnSignIn.setProgress(100);
        pushLoginViewUpWithDelayed(1000);
        hideSoftKeyboard();
    }

    @Override
    public void onLoginFailed(String msg) {
        // Setting -1 marks the failure, so the next tap only clears it, as loginClicked shows.
        mBtnSignIn.setProgress(-1);
        hideSoftKeyboard();
        onLoginFailedError();
    }

    public void onLoginFailedError() {
        Toast toast = Toast.makeText(getActivity(),
            MLHelper.get("invalidLogin"), Toast.LENGTH_SHORT);
        View view = toast.getView();
        // The colour string has alpha 00, which makes the toast background fully transparent so
        // only the white message text shows.
        view.setBackgroundColor(Color.parseColor("#00ff0000"));

        TextView toastMessage = (TextView)view.findViewById(android.R.id.message);
        toastMessage.setTextColor(getResources().getColor(R.color.white));

        toast.show();
    }

    @Override
    public void onLogoutSuccess() {
        // Clearing the global shopper switches maintain() to its signed-out mode: the logout
        // button hides and the lower profile label shows the login text.
        Global.shopper = null;
        maintain();
        mBtnSignIn.setProgress(0);
        hideLoading();
    }

    @Override
    public void onLogoutFail(String failType) {
        maintain();
        onError(failType);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The translate animation has no fill-after, so the panel would jump back to its place
        // when the animation ends. Hiding it keeps it out of sight until profileClicked shows it
        // again.
        mHiddenPanel.setVisibility(View.INVISIBLE);
        maintain();
        mBtnSignIn.setProgress(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    // ---------------------------------------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------------------------------------

    private void login() {
        new LoginTask()
                .withUsername(mUsername.getText().toString())
                .withPassword(this.mPassword.getText().toString())
                .requestedByActivity(getActivity())
                .callbackTo(this, LoginTask.class)
        .login();
    }

    /**
     * Slides the login panel up by its own height over 500 ms after delay ms. For example, at y =
     * 200 with height 600 it moves from 200 to -400 (the animation's deltas are relative to the
     * panel's own place). This fragment is the listener, so onAnimationEnd() finishes the hide.
     */
    private void pushLoginViewUpWithDelayed(int delay) {
        // The Handler uses the looper of the calling thread, so the delayed animation starts on
        // that same thread.
        final Handler handler = new Handler();
        // The height is read when this method is called, not when the delayed run starts. A panel
        // with height 0 at that moment would not move.
        final TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                -mHiddenPanel.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHiddenPanel.startAnimation(animate);
            }
        }, delay);
    }

    private void populateProfilePanel() {
        // With a version name of 2.3, the top label reads "v2.3". The id line shows the device
        // user's id after the "User ID" prefix.
        mUsernameID.setText(String.format("User ID %s",
                DeviceUserObject.getId(Common.getDeviceUser(getActivity()))));

        mUsernameLabelTop.setText(String.format("v%s", Global.ruxVersionName));

        // When signed out, the lower label reads as a login prompt, and tapping it opens the panel
        // through profileClicked. When signed in, it shows the shopper code and taps do nothing.
        mUsernameLabelBelow.setText((Global.shopper == null)
                ? MLHelper.get("login")
                : Global.shopper.getShopperCode());
    }

    private void populateSettingsPanel() {
        notificationLabel.setText(MLHelper.get("notifications"));
        locationLabel.setText(MLHelper.get("locationServices"));
        termscondLabel.setText(MLHelper.get("termsAndConds"));
        faqLabel.setText(MLHelper.get("checkFAQ"));
        helpLabel.setText(MLHelper.get("help"));
    }

    private void maintainLogoutButton() {
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the rows around it do
        // not shift on login or logout.
        mLogoutBtn.setVisibility((Global.shopper == null) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called on view creation, when logout starts and finishes, and at the end of the slide-up, so
     * every label follows the current Global.shopper and MLHelper strings.
     */
    private void maintain() {
        populateProfilePanel();
        populateSettingsPanel();
        maintainLogoutButton();
        maintainLoginScreenText();
    }

    private void maintainLoginScreenText() {
        mUsername.setHint(MLHelper.get("username"));
        mPassword.setHint(MLHelper.get("password"));
        mBtnSignIn.setText(MLHelper.get("login"));
        // The idle text is shown whenever progress returns to 0, so each reset keeps the localized
        // login label.
        mBtnSignIn.setIdleText(MLHelper.get("login"));
        mLogoutBtn.setText(MLHelper.get("logOut"));
    }

    private void startNotificationSettings() {
        Activity context = getActivity();
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // The version checks run from the newest level down, and the first match decides the
        // extras. The newest branch passes only the package name, and the middle branch passes the
        // package name and uid. Any other device gets an alert, and nothing is started.
        if (UIUtils.isAfterVersion(Build.VERSION_CODES.O)) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (UIUtils.isAfterVersion(Build.VERSION_CODES.LOLLIPOP)) {
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            Util.alert(context, "Warning!",
                    "Operation not supported for your OS version",
                    Toast.LENGTH_SHORT);
            return;
        }
        startActivity(intent);
    }

    /**
     * Hides the soft keyboard if a view currently has focus.
     */
    protected void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    @Override
    public void onFinishRetrieving(BomTuple buffer) {
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        // Only the "content" element of the response tuple is used, and it is passed to
        // HtmlActivity under its CONTENT key.
        intent.putExtra(HtmlActivity.CONTENT,
                buffer.getTuple().getElemByKey("content").getStringVal());
        startActivity(intent);
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        // Only an in-flight login (50) is marked as failed. Errors from logout or from FAQ and
        // terms retrieval leave an idle or success state unchanged.
        if (mBtnSignIn.getProgress() == 50) {
            mBtnSignIn.setProgress(-1);
        }
    }

}
