/*
 * Shows nearby sites as an expandable list: each group row is a site and its children are that
 * site's campaigns. Counts and ids are read by casting each list entry to SiteSummary, while group
 * binding passes the raw entry to SiteObject helpers. Expanding a group first asks the presenter
 * to select the site, and the group only opens when it answers true. A tap on a campaign row reads
 * the campaign stored in the row's tag and hands its site and campaign ids to the presenter.
 * setLayoutManager must be called before any expansion can be refused, because that path finds the
 * row through the layout manager.
 */
package rux.app.ui.nearby;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.List;

import rux.app.R;
import rux.app.utils.StringUtils;
import rux.app.utils.UIUtils;
import rux.bom.SiteCampaign;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.misc.Util;
import rux.widget.AutoResizeTextView;

public class SiteRecyclerViewAdapter extends AbstractExpandableItemAdapter<SiteRecyclerViewAdapter.SiteViewHolder, SiteRecyclerViewAdapter.SiteCampsViewHolder> implements View.OnClickListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    /**
     * Entries are typed Object, but every count, id and child lookup casts them to SiteSummary, so
     * any other type here throws ClassCastException.
     */
    private final List<Object> sites;
    private final SiteFragmentPresenter presenter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private int siteListLayout;
    private int campListLayout;
    private FragmentActivity activity;


    public SiteRecyclerViewAdapter(FragmentActivity activity, List<Object> sites, SiteFragmentPresenter presenter,
                                   int siteListLayout, int campListLayout) {
        // Stable ids come from getGroupId and getChildId, which return the site id and the
        // campaign id.
        setHasStableIds(true);
        this.sites = sites;
        this.presenter = presenter;
        this.siteListLayout = siteListLayout;
        this.campListLayout = campListLayout;
        this.activity = activity;

    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onGroupExpand can scroll to the end of the whole list, group and child rows
        // together.
        mRecyclerView = recyclerView;
    }

    @Override
    public int getGroupCount() {
        return sites.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A site whose campaign list is empty gets no child rows.
        return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ((SiteSummary) sites.get(groupPosition)).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().get(childPosition).getId();
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(SiteViewHolder siteViewHolder, int groupPosition, int x, int y, boolean expand) {
        // Every group may be toggled; whether it really expands is decided later, in
        // onHookGroupExpand.
        return true;
    }

    @Override
    public SiteViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(siteListLayout, parent, false);
        // The slide-down runs when a row view is first created, not when a recycled holder is
        // bound again.
        UIUtils.animateWithFlubber(v, Flubber.AnimationPreset.SLIDE_DOWN);
        return new SiteViewHolder(v);
    }

    @Override
    public SiteCampsViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(campListLayout, parent, false);
        // The adapter itself listens on every campaign row; onClick tells rows apart by the
        // campaign set as the tag at bind time.
        v.setOnClickListener(this);
        return new SiteCampsViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(SiteViewHolder holder, int groupPosition, int viewType) {
        holder.site = sites.get(groupPosition);
        // The logo is requested by the site's organisation id into this holder's icon;
        // populateValues then fills the text fields from the same entry.
        presenter.loadLogoAsync(activity, SiteObject.getOrgId(holder.site),holder.icon,true);
        holder.populateValues();
    }

    @Override
    public void onBindChildViewHolder(SiteCampsViewHolder siteItemViewHolder, int groupPosition, int childPosition, int viewType) {
        SiteCampaign siteCampaign = ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().get(childPosition);
        siteItemViewHolder.onBind(siteCampaign);
        // The tag carries the campaign for onClick. Selection is reset because a recycled row may
        // still show the selected state from an earlier tap.
        siteItemViewHolder.mCampView.setTag(siteCampaign);
        siteItemViewHolder.mCampView.setSelected(false);
    }

    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        // True lets the expandable manager open the site. False keeps it closed, and its row only
        // flashes with an alpha animation.
        boolean expand = presenter.selectSite(sites.get(groupPosition),activity);
        if(!expand ) {
            UIUtils.animateWithFlubber(mLayoutManager.findViewByPosition(groupPosition), Flubber.AnimationPreset.ALPHA);
        }
        return  expand;
    }


    @Override
    public void onClick(View v) {
        // The row stays marked selected until it is rebound, which resets the flag.
        v.setSelected(true);
        SiteCampaign siteCamp = (SiteCampaign) v.getTag();
        presenter.selectCampaign(siteCamp.getSiteId(), siteCamp.getCampId(),activity);
        UIUtils.animateWithFlubber(v, Flubber.AnimationPreset.ALPHA);
    }

    /**
     * Only the last site scrolls, so its newly shown campaigns are not left below the screen. The
     * target is the list's last row, its last campaign, wherever earlier expanded sites put it.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Example: with three sites, only group 2 triggers the scroll. If site 0 shows 2 campaigns
        // and site 2 shows 3, the list holds 3 + 2 + 3 = 8 rows, and it scrolls to row 7.
        if(groupPosition == sites.size()-1) {
            mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
        }
    }


    class SiteViewHolder extends AbstractExpandableItemViewHolder {

        @BindView(R.id.site_name)
        TextView name;

        @BindView(R.id.site_distance)
        TextView distance;

        @BindView(R.id.site_address)
        AutoResizeTextView address;

        @BindView(R.id.site_icon)
        ImageView icon;

        Object site;
        View siteView;

        private SiteViewHolder(View view) {
            super(view);
            siteView = view;
            ButterKnife.bind(this, view);
            // The minimum text size is 10 multiplied by the screen density, for example 20 pixels
            // at density 2.0.
            address.setMinTextSize(10 * view.getResources().getDisplayMetrics().density);
        }


        void populateValues() {
            name.setText(SiteObject.getSiteName(site));
            distance.setText(StringUtils.getVerboseDistance(SiteObject.getDistance(site)));
            address.setText(Util.formatDisplayAddress(site));
            // The address text as finally shown is stored back on the site object through
            // setDisplayAddress.
            SiteObject.setDisplayAddress(site,address.getText().toString());
            address.setTextColor(ContextCompat.getColor(siteView.getContext(), R.color.site_list_text));

        }
    }

    /**
     * Holder for one campaign row; mCampView is the whole row, which the adapter uses for the tag,
     * the selection state and the click listener.
     */
    class SiteCampsViewHolder extends AbstractExpandableItemViewHolder {
        @BindView(R.id.campnamerv1)
        TextView mCampName;

        View mCampView;

        SiteCampsViewHolder(View itemView) {
            super(itemView);
            mCampView = itemView;
            ButterKnife.bind(this, itemView);
        }

        void onBind(SiteCampaign e) {
            mCampName.setText(e.getName());
        }
    }

}
