/*
 * Callbacks a presenter uses for context, errors, loading and refresh.
 */
package rux.app.ui;

import android.content.Context;

public interface MainView {
    Context getContext();

    void onError(String msg);

    void showLoading();

    void hideLoading();

    void stopRefresh();
}
