/*
 * Logs a shopper in or out through WSHelper after a connectivity probe and reports the outcome to
 * an OnLoginFinishListener. login and logout set mLogin and start the probe. doInBackground and
 * onPostExecute branch on that flag to pick the call and the callback. Credentials and the
 * activity are set beforehand by chained builder methods.
 */
package rux.ws.task;

import android.app.Activity;

import rux.bom.MLHelper;
import rux.ws.WSHelper;


public class LoginTask extends AsyncConnectivityTask<Void, Void, Boolean, LoginTask.OnLoginFinishListener> {
    String mUsername, mPassword;
    Activity mActivity;
    /**
     * Set before the probe starts and read again once the task runs; an AsyncTask runs only once,
     * so each login or logout needs a new LoginTask.
     */
    boolean mLogin;

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isSuccess;
        if (mLogin) {
            // The username is trimmed; the password is passed unchanged.
            isSuccess = WSHelper.authenticateShopper(mActivity, this.mUsername.trim(), this.mPassword);
        } else {
            // Logout is always reported as success.
            WSHelper.logout(mActivity);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mLogin) {
            callBackLogin(success);
        } else {
            callBackLogout(success);
        }
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // Drops the probe's message and sends a freshly fetched MLHelper network error text
        // instead.
        mCallback.onError(MLHelper.getNetworkErrorBody());
    }

    private void callBackLogin(Boolean isSuccess) {
        if (isSuccess) {
            mCallback.onLoginSuccess();
        } else {
            mCallback.onLoginFailed("Failed to Login");
        }
    }

    private void callBackLogout(Boolean isSuccess) {
        if (isSuccess) {
            mCallback.onLogoutSuccess();
        } else {
            mCallback.onLogoutFail("");
        }
    }

    public LoginTask withUsername(String username) {
        this.mUsername = username;
        return this;
    }

    public LoginTask withPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public LoginTask requestedByActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public void login() {
        mLogin = true;
        // This probe answers with 204 No Content, which ConnectivityTask counts as connected.
        executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    public void logout() {
        mLogin = false;
        executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    public static interface OnLoginFinishListener extends WSTaskListener {
        public void onLoginSuccess();

        public void onLoginFailed(String ex);

        public void onLogoutSuccess();

        public void onLogoutFail(String ex);

    }

}
