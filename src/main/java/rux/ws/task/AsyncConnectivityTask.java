/*
 * Base for tasks that run only after a network probe succeeds.
 * executeWithConnectivityCheckingAgainstURL starts a ConnectivityTask with a 2 second timeout that
 * reports back through the ConnectivityListener methods. Those methods forward to the subclass's
 * applyConnectionSuccess or applyOnConnectionFailure.
 */
package rux.ws.task;

import android.os.AsyncTask;

public abstract class AsyncConnectivityTask<Params, Progress, R, T extends WSTaskListener> extends AsyncTask<Params, Progress, R> implements ConnectivityTask.ConnectivityListener, WSTaskListener {
    T mCallback;

    @Override
    public void onConnectionSuccess() {
        applyConnectionSuccess();
    }

    @Override
    public void onConnectionFailure(String message) {
        applyOnConnectionFailure(message);
    }

    public void executeWithConnectivityCheckingAgainstURL(String pingUrl) {
        new ConnectivityTask()
                .checkConnectionUsingURL(pingUrl)
                .timeoutIn(2 * 1000)
                .returnResultTo(this)
                .execute();
    }

    /**
     * Returns this cast to the concrete subclass so builder calls can chain, e.g.
     * callbackTo(listener, LoginTask.class).withUsername(name). It must be called before the probe
     * starts, because every result and error goes to mCallback.
     */
    public <C extends AsyncConnectivityTask> C callbackTo(T callback, Class<C> type) {
        mCallback = callback;
        return type.cast(this);
    }

    @Override
    public void onError(String message) {
        mCallback.onError(message);
    }

    abstract void applyConnectionSuccess();

    abstract void applyOnConnectionFailure(String message);
}
