package rux.app.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.widget.SlidingTabLayout;
import rux.widget.ViewPagerAdapter;

public class TabLayoutFragment extends BaseFragment {

    // Declaring Your View and Variables
    View rootView;
    ViewPager pager;
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    /**
     * Titles and Numboftabs must agree; the icon list passed to the adapter also holds two
     * entries, one per tab.
     */
    CharSequence Titles[]={"List","Map"};
    int Numboftabs =2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab_control, container, false);

        setBackGround(rootView);

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        adapter =  new ViewPagerAdapter(getActivity().getSupportFragmentManager(),Titles,Numboftabs, new ArrayList<Integer>(){{add(R.drawable._36);add(R.drawable._36);}});
        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {

                return getResources().getColor(R.color.beige);
            }


        });
        tabs.setCustomTabView(R.layout.custom_tab_layout, R.id.text_item);
        tabs.setViewPager(pager);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void loadData() {
        // instantiateItem gets a null container, so this depends on the adapter returning the
        // fragment it already holds for the current page rather than building a new one.
        Object fragment = adapter.instantiateItem(null, pager.getCurrentItem());
        if (fragment instanceof NearbySitesFragment) {
            ((NearbySitesFragment) adapter.instantiateItem(null, pager.getCurrentItem())).loadData();
        }
    }

}
