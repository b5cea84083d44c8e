/*
 * Shows a site's campaigns as a list of tappable names and passes a tapped campaign to the
 * presenter. The rows read the campaign list from SiteObject on every call rather than keeping a
 * copy, so a new site reaches the list only through updateSite and its notifyDataSetChanged. Each
 * row's view carries its campaign as a tag, and the adapter's own click handler reads that tag
 * back.
 */
package rux.app.ui.nearby;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;

import rux.app.R;
import rux.app.utils.UIUtils;
import rux.bom.SiteCampaign;
import rux.bom.SiteObject;

public class MapCampsRecyclerViewAdapater extends RecyclerView.Adapter<MapCampsRecyclerViewAdapater.SiteCampsViewHolder> implements View.OnClickListener {
    private final SiteFragmentPresenter presenter;
    private int mCampListLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private Object mSite;
    private final FragmentActivity mActivity;

    public MapCampsRecyclerViewAdapater(FragmentActivity activity,
                                        Object site,
                                        int campListLayout,
                                        RecyclerView.LayoutManager layoutManager,
                                        SiteFragmentPresenter sitePresenter) {
        super();
        // Stable ids come from getItemId, so campaign ids within one site must differ, or rows may
        // be mixed up.
        this.setHasStableIds(true);
        this.mSite = site;
        this.mCampListLayout = campListLayout;
        this.mLayoutManager = layoutManager;
        this.presenter = sitePresenter;
        this.mActivity = activity;
    }

    public void updateSite(Object site) {
        this.mSite = site;
        notifyDataSetChanged();
    }

    @Override
    public SiteCampsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mCampListLayout, parent, false);
        // Every row shares this adapter as its click listener, and onClick tells rows apart only
        // by the tag set in onBindViewHolder.
        v.setOnClickListener(this);
        return new SiteCampsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SiteCampsViewHolder holder, int position) {
        SiteCampaign siteCampaign = SiteObject.getSiteCampaigns(mSite).get(position);
        holder.bindCampName(siteCampaign.getName()
        );
        holder.mCampView.setTag(siteCampaign);
        // A tap leaves its row selected; a recycled or redrawn row starts unselected.
        holder.mCampView.setSelected(false);
    }

    @Override
    public long getItemId(int position) {
        return SiteObject.getSiteCampaigns(mSite).get(position).getId();
    }

    @Override
    public int getItemCount() {
        // A null campaign list counts as empty, so RecyclerView asks for no positions and the
        // unguarded get calls in onBindViewHolder and getItemId are not reached.
        return (SiteObject.getSiteCampaigns(mSite) == null) ? 0 : SiteObject.getSiteCampaigns(mSite).size();
    }

    @Override
    public void onClick(View v) {
        // Marks the row selected until it is rebound, asks the presenter to run the rule check for
        // this campaign, then plays a fade animation on the row.
        v.setSelected(true);
        SiteCampaign siteCamp = (SiteCampaign) v.getTag();
        presenter.selectCampaign(siteCamp.getSiteId(), siteCamp.getCampId(), this.mActivity);
        UIUtils.animateWithFlubber(v, Flubber.AnimationPreset.ALPHA);
    }

    class SiteCampsViewHolder extends RecyclerView.ViewHolder {
        View mCampView;
        @BindView(R.id.campname_map_rv1)
        TextView mCampName;

        private SiteCampsViewHolder(View v) {
            super(v);

            mCampView = v;
            ButterKnife.bind(this, mCampView);
        }

        SiteCampsViewHolder bindCampName(String name) {
            mCampName.setText(name);
            return this;
        }
    }
}
