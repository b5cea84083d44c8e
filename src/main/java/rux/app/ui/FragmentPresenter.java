package rux.app.ui;

import android.app.Activity;
import android.widget.ImageView;

/**
 * A presenter that a fragment hands itself to, and that loads the logos of the fragment's rows.
 */
public interface FragmentPresenter<T extends MainView> {
    /**
     * Hands the presenter the view it reports loading, errors and refresh to.
     */
    void init(T view);

    void loadLogoAsync(Activity activity, long id, ImageView imageView, boolean resize);
}
