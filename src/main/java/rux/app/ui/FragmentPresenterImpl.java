/*
 * Base presenter that keeps the view passed to init in mView for subclasses and passes logo
 * loading straight to Util.loadLogoAsync.
 */
package rux.app.ui;

import android.app.Activity;
import android.widget.ImageView;

import rux.misc.Util;

public class FragmentPresenterImpl<T extends MainView> implements FragmentPresenter<T>
{
    protected T mView;
    @Override
    public void init(T view){
        mView = view;
    }

    @Override
    public void loadLogoAsync(Activity activity, long id, ImageView imageView, boolean resize){
        Util.loadLogoAsync(activity, id, imageView, resize);
    }


}
