package rux.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rux.app.app.BaseFragment;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.nearby.views.CustomMapFragment;

/**
 * Pager adapter with a list tab at position 0 and a map tab at every other position.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
	List<Integer> mDrawableList = new ArrayList<Integer>();
	int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

	// Build a Constructor and assign the passed Values to appropriate values in the class
	public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[],
			int mNumbOfTabs, List<Integer> mDrawableList) {
		super(fm);

		this.mDrawableList = mDrawableList;
		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabs;

	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is created on each call. FragmentStatePagerAdapter restores saved state
		// for pages it has destroyed.
		BaseFragment fragment = null;
		if (position == 0) {
			fragment = new NearbySitesFragment();
		} else {
			fragment = new CustomMapFragment();
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles must have at least NumbOfTabs entries, or this throws for higher positions.
		return Titles[position];
	}

	@Override
	public int getCount() {
		return NumbOfTabs;
	}


	public Integer getPageDrawable(int position) {
		// Throws for a position outside the drawable list passed to the constructor.
		return mDrawableList.get(position);
	}
}
