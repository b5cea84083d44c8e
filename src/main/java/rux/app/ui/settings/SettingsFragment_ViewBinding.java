/*
 * Connects a SettingsFragment to the views of its inflated layout. The constructor looks up each
 * required view by id and casts it into the matching fragment field. For views that have a
 * handler, it also installs a click listener that calls the fragment method, and it keeps each
 * such view in one of its own view fields. unbind reverses all of this: it nulls the fragment
 * fields, removes and drops the listeners, and then lets the base binding clean up. The target
 * check means an instance can be unbound only once.
 */
package rux.app.ui.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Holds the fragment being bound. It is set to null when unbind runs, and that null is how a
   * second unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Each of the view fields below holds a view that was given a click listener, kept only so
   * unbind can remove it. Views bound without a handler, such as the username, password and user
   * id views, have no entry here.
   */
  private View view2131689828;

  private View view2131689824;

  private View view2131689797;

  private View view2131689807;

  private View view2131689811;

  private View view2131689815;

  private View view2131689802;

  private View view2131689800;

  private View view2131689801;

  private View view2131689823;

  private View view2131689819;

  private View view2131689805;

  private View view2131689809;

  private View view2131689813;

  private View view2131689817;

  private View view2131689821;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // The base binding runs first, so anything the base fragment binds is in place before this
    // class binds its own views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the source view, and the message names
    // the field and method, so a layout without any one of these views cannot be bound. The
    // description string exists only for that message.
    view = Utils.findRequiredView(source, R.id.signin_button, "field 'mBtnSignIn' and method 'loginClicked'");
    target.mBtnSignIn = Utils.castView(view, R.id.signin_button, "field 'mBtnSignIn'", CircularProgressButton.class);
    view2131689828 = view;
    // A debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a quick double tap calls loginClicked once. loginClicked's own check on progress
    // 50 also guards against a second request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked();
      }
    });
    // Fields without a handler use findRequiredViewAsType, which looks up and casts in one step
    // and keeps no view reference for unbind.
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username_text, "field 'mUsername'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPassword'", TextView.class);
    // The login panel itself is clickable, so a tap on its background reaches loginLayoutTapped,
    // while taps on its own fields and button go to those views.
    view = Utils.findRequiredView(source, R.id.login_layout, "field 'mHiddenPanel' and method 'loginLayoutTapped'");
    target.mHiddenPanel = Utils.castView(view, R.id.login_layout, "field 'mHiddenPanel'", ViewGroup.class);
    view2131689824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginLayoutTapped();
      }
    });
    target.mSettingsPanel = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mSettingsPanel'", ViewGroup.class);
    // profile_layout, username_label_top and username_label_below all call profileClicked, so a
    // tap anywhere on the profile row opens the login panel when signed out.
    view = Utils.findRequiredView(source, R.id.profile_layout, "field 'mProfilePanel' and method 'profileClicked'");
    target.mProfilePanel = Utils.castView(view, R.id.profile_layout, "field 'mProfilePanel'", ViewGroup.class);
    view2131689797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    // Each settings row and its label call the same handler: location_view and location_label open
    // the location settings, and the info, FAQ, notification and help rows pair up with their
    // labels the same way.
    view = Utils.findRequiredView(source, R.id.location_view, "field 'mLocationPanel'");
    target.mLocationPanel = Utils.castView(view, R.id.location_view, "field 'mLocationPanel'", ViewGroup.class);
    view2131689807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_view, "field 'mInfoPanel'");
    target.mInfoPanel = Utils.castView(view, R.id.info_view, "field 'mInfoPanel'", ViewGroup.class);
    view2131689811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTnc();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq_view, "field 'mFaqPanel'");
    target.mFaqPanel = Utils.castView(view, R.id.faq_view, "field 'mFaqPanel'", ViewGroup.class);
    view2131689815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFaq();
      }
    });
    // The notification row and its label both lead to openNotification, which may show an alert
    // instead of opening settings, depending on the device's OS level.
    view = Utils.findRequiredView(source, R.id.notification_view, "field 'mNotificationPanel'");
    target.mNotificationPanel = Utils.castView(view, R.id.notification_view, "field 'mNotificationPanel'", ViewGroup.class);
    view2131689802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotification();
      }
    });
    // mUsernameID gets no listener, so a tap on the user id line does nothing.
    target.mUsernameID = Utils.findRequiredViewAsType(source, R.id.username_id, "field 'mUsernameID'", TextView.class);
    view = Utils.findRequiredView(source, R.id.username_label_top, "field 'mUsernameLabelTop' and method 'profileClicked'");
    target.mUsernameLabelTop = Utils.castView(view, R.id.username_label_top, "field 'mUsernameLabelTop'", TextView.class);
    view2131689800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.username_label_below, "field 'mUsernameLabelBelow' and method 'profileClicked'");
    target.mUsernameLabelBelow = Utils.castView(view, R.id.username_label_below, "field 'mUsernameLabelBelow'", TextView.class);
    view2131689801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    // The logout button is bound whether or not a shopper is set. The fragment only changes its
    // visibility, so the listener stays attached while the button is hidden.
    view = Utils.findRequiredView(source, R.id.logout_btn, "field 'mLogoutBtn' and method 'logoutClicked'");
    target.mLogoutBtn = Utils.castView(view, R.id.logout_btn, "field 'mLogoutBtn'", Button.class);
    view2131689823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_view, "field 'mHelpPanel'");
    target.mHelpPanel = Utils.castView(view, R.id.help_view, "field 'mHelpPanel'", ViewGroup.class);
    view2131689819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
    // The label listeners are set on the labels themselves, so a tap on a label reaches the
    // handler even if the row would not receive it.
    view = Utils.findRequiredView(source, R.id.notification_label, "field 'notificationLabel'");
    target.notificationLabel = Utils.castView(view, R.id.notification_label, "field 'notificationLabel'", TextView.class);
    view2131689805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_label, "field 'locationLabel'");
    target.locationLabel = Utils.castView(view, R.id.location_label, "field 'locationLabel'", TextView.class);
    view2131689809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.termscond_label, "field 'termscondLabel'");
    target.termscondLabel = Utils.castView(view, R.id.termscond_label, "field 'termscondLabel'", TextView.class);
    view2131689813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTnc();
      }
    });
    view = Utils.findRequiredView(source, R.id.faqLabel, "field 'faqLabel'");
    target.faqLabel = Utils.castView(view, R.id.faqLabel, "field 'faqLabel'", TextView.class);
    view2131689817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFaq();
      }
    });
    // appinfo_label is bound to the field helpLabel and the method openHelp, matching the
    // help_view row above.
    view = Utils.findRequiredView(source, R.id.appinfo_label, "field 'helpLabel'");
    target.helpLabel = Utils.castView(view, R.id.appinfo_label, "field 'helpLabel'", TextView.class);
    view2131689821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Rejects a second unbind. target is cleared right after this check, so every later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the fragment's references to the old views. After this, any use
    // of them in the fragment sees null until the next bind.
    target.mBtnSignIn = null;
    target.mUsername = null;
    target.mPassword = null;
    target.mHiddenPanel = null;
    target.mSettingsPanel = null;
    target.mProfilePanel = null;
    target.mLocationPanel = null;
    target.mInfoPanel = null;
    target.mFaqPanel = null;
    target.mNotificationPanel = null;
    target.mUsernameID = null;
    target.mUsernameLabelTop = null;
    target.mUsernameLabelBelow = null;
    target.mLogoutBtn = null;
    target.mHelpPanel = null;
    target.notificationLabel = null;
    target.locationLabel = null;
    target.termscondLabel = null;
    target.faqLabel = null;
    target.helpLabel = null;

    // Removing the listeners drops the anonymous listeners, which hold the fragment as target,
    // from views that may outlive this binding.
    view2131689828.setOnClickListener(null);
    view2131689828 = null;
    view2131689824.setOnClickListener(null);
    view2131689824 = null;
    view2131689797.setOnClickListener(null);
    view2131689797 = null;
    view2131689807.setOnClickListener(null);
    view2131689807 = null;
    view2131689811.setOnClickListener(null);
    view2131689811 = null;
    view2131689815.setOnClickListener(null);
    view2131689815 = null;
    view2131689802.setOnClickListener(null);
    view2131689802 = null;
    view2131689800.setOnClickListener(null);
    view2131689800 = null;
    view2131689801.setOnClickListener(null);
    view2131689801 = null;
    view2131689823.setOnClickListener(null);
    view2131689823 = null;
    view2131689819.setOnClickListener(null);
    view2131689819 = null;
    view2131689805.setOnClickListener(null);
    view2131689805 = null;
    view2131689809.setOnClickListener(null);
    view2131689809 = null;
    view2131689813.setOnClickListener(null);
    view2131689813 = null;
    view2131689817.setOnClickListener(null);
    view2131689817 = null;
    view2131689821.setOnClickListener(null);
    view2131689821 = null;

    // The base unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
