package rux.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import rux.misc.Global;
import rux.misc.Util;

/**
 * Pages of the banner strip above the site list, one image per bitmap (the caller has already
 * wrapped the list for looping). Tapping a banner folds the strip away and shows the pull tab,
 * which unfolds it again (SiteFragment).
 */
public class BannerSliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Bitmap> banners;
    private ViewPager pager;
    private ImageView pullView;

    public BannerSliderAdapter(Context context, ArrayList<Bitmap> banners, ViewPager pager, ImageView pullView) {
        this.context = context;
        // The list is held as given. Changing it later needs notifyDataSetChanged before the pager
        // shows the change.
        this.banners = banners;
        this.pager = pager;
        this.pullView = pullView;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // Stretches the bitmap to the page size regardless of its aspect ratio.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setImageBitmap(banners.get(position));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed strip: pager folded to 0, pull tab 50 high, as SiteFragment restores it.
                Util.heightAnimation(pager, 0, 1000);
                Util.heightAnimation(pullView, 50, 1000);
                // Set at the tap, while the animations are still running.
                Global.bannerClosed = true;
            }
        });
        // The page must be in the container before it is returned, as PagerAdapter expects.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
