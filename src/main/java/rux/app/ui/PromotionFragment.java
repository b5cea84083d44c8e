/*
 * Shows promotions in a list with thumbnail images, loading a first batch and then more as the
 * user scrolls. onActivityCreated checks connectivity and calls loadData, which, while
 * ActivityState reports that an update is needed, fills the shared promotions list on a background
 * thread and binds it to PromotionsAdapter on the main thread. Scrolling calls loadMore, which
 * sends the ids already shown and appends the returned items to that same list before refreshing
 * the adapter. Row images are looked up through StoredImage, whose connection is opened in
 * onResume and closed in onDestroy. Tapping a row opens its link in a browser.
 */
package rux.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.bom.ActivityState;
import rux.bom.Promotion;
import rux.bom.PromotionObject;
import rux.bom.StoredImage;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.EndlessScrollListener;
import rux.ws.WSHelper;

/**
 * Fragment showing the list of promotions.
 */
public class PromotionFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private PromotionsAdapter mAdapter;
    private View mLoadingView;
    /**
     * Null until loadData's background step assigns it. The adapter is built on this same list
     * object, so loadMore's addAll followed by notifyDataSetChanged is what makes the new rows
     * appear.
     */
    public List<Object> promotions;

    /**
     * Filled by PromotionsAdapter.getView by row position and passed to Util.getPromotionImage
     * along with that position.
     */
    public List<PromotionsHolder> gPromotionsHolderList = new ArrayList<>();
    /**
     * Set true in loadMore's onPreExecute and back to false in its onPostExecute.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
        setBackGround(rootView);

        mListView = (ListView) rootView.findViewById(R.id.promotion_list);
        mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Page 0 is refused by returning false. Any other page starts loadMore, which
                // works out what to fetch from the ids already in promotions.
                if (page != 0) {
                    loadNextDataFromApi(page);
                    return true;
                } else {
                    return false;
                }
            }
        });

        mLoadingView = rootView.findViewById(R.id.loading_view);

        UserFactory.setClientSettings(null, rootView);
        // getCurrentFocus can be null when no view has focus; this check keeps getWindowToken from
        // being called on null.
        if(getActivity().getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        return rootView;
    }

    /**
     * The offset is not used, because loadMore builds its request from the ids already loaded.
     */
    public void loadNextDataFromApi(int offset) {
        loadMore(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting analytics screen stuff
        Global.sendFAScreenOnly(getActivity(), "Rewards");

        // Raising the flag here makes loadData's needsUpdate check pass, so data is fetched each
        // time the activity is created. loadData clears the flag once it has bound the list.
        ActivityState.setNeedsUpdate(getActivity(),true);
        // Loading data
        // Checking connectivity
        if (!WSHelper.isNotConnected(getActivity())) {
            loadData(getActivity());
        } else {
            // No task runs on this path, so the loading view has to be hidden here.
            Util.alertNoConnectionNoConnectionCheck(getActivity(), "#Promo");
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Opened on every resume and closed once in onDestroy. The adapter's image lookups go
        // through StoredImage.
        StoredImage.initDBConnection(getContext());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        StoredImage.closeDBConnection();
        super.onDestroy();
    }

    private void loadMore(final Activity mActivity) {
        // Loading more promotions
        AsyncTask<Void,Void, List<Object>> infiniteScrollTask = new AsyncTask<Void, Void, List<Object>>() {

            @Override
            protected void onPreExecute() {
                loading = true;
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Object> doInBackground(Void... voids) {
                // When this check reports offline, the task returns null and onPostExecute only
                // refreshes the list and hides the loading view.
                boolean offline = WSHelper.isNotConnected(mActivity, true);

                // The request is built from a comma-joined id list. For example, promotions with
                // ids 12 and 15 give "12,15,", and the substring call below trims it to "12,15".
                String next = "";
                for(Object p :promotions) {
                    next+= PromotionObject.getId(p)+",";
                }

                if(!offline){
                    // The list is always sliced to drop the trailing comma, so this runs only when
                    // promotions is non-null and non-empty; with an empty list, substring(0, -1)
                    // throws. The new items are added on the main thread below, to the same list
                    // the adapter holds.
                    return WSHelper.getPromotions(false, next.substring(0,next.length()-1), -1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Object> more) {
                // Returns early when loadData has not yet built the adapter or list, because there
                // is nothing to append to.
                if (mAdapter == null || promotions == null) {
                    return;
                }
                if (more != null) {
                    promotions.addAll(more);
                }
                // Runs even when more is null, so an empty or offline result still ends the
                // loading state.
                mAdapter.notifyDataSetChanged();
                loading = false;
                mLoadingView.setVisibility(View.GONE);
            }
        };

        infiniteScrollTask.execute();
    }

    private void loadData(final Activity mActivity) {
        // When no update is needed, the task is not started and the current list and adapter stay
        // as they are.
        if(ActivityState.needsUpdate(mActivity)) {

            AsyncTask<Void, Void, Void> loadPromotions = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    // The list is hidden while loading, and onPostExecute's finally block shows it
                    // again.
                    resetLoadingView(mLoadingView);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    boolean offline = WSHelper.isNotConnected(mActivity, true);
                    // Reuses the global holder's list only when the device is online and that list
                    // is non-null and non-empty. Being offline, or an empty holder, falls through
                    // to the web service call.
                    if (!offline && Global.PromotionHolder.getPromotions() != null
                            && Global.PromotionHolder.getPromotions().size() > 0) {
                        promotions = Global.PromotionHolder.getPromotions();
                    } else {
                        promotions = WSHelper.getPromotions(false);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        if (promotions != null) {
                            // Updated with the last promotions
                            if(mActivity != null){
                                mAdapter = new PromotionsAdapter(mActivity, R.layout.list_item_promotion, promotions);
                                mListView.setAdapter(mAdapter);
                            }
                        }
                        // Cleared even when promotions came back null, so a later loadData call
                        // skips fetching until something sets the flag again.
                        ActivityState.setNeedsUpdate(mActivity,false);
                    }
                    catch (Exception ex){
                        // Exceptions while binding are reported as an analytics event rather than
                        // propagated.
                        Global.sendFAScreenAsEvent(getActivity(), "PromotionLoadingError", "PromotionsFragment.onPostExecute", "loadPromotions", ex.getMessage());
                    }
                    finally {
                        // The finally block hides the loading view and shows the list whether
                        // binding succeeded or not.
                        mLoadingView.setVisibility(View.GONE);
                        try {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex){
                            Global.sendFAScreenAsEvent(getActivity(), "PromotionLoadingError", "PromotionsFragment.onPostExecute", "loadPromotions", ex.getMessage());
                        }
                    }
                }
            };
            loadPromotions.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position indexes promotions directly because the adapter wraps that same list.
        // Each element is cast to Promotion.
        Promotion p = (Promotion) promotions.get(i);
        String link = PromotionObject.getLink(p);
        // When the link is empty, the click does nothing.
        if (!link.isEmpty() && !link.equals("")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link));
            this.startActivity(browserIntent);
        }
    }

    /**
     * Binds each promotion row to an icon and reuses recycled rows through a PromotionsHolder
     * stored in the view's tag.
     */
    private class PromotionsAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater;
        private int mResourceId;
        private List<Object> mObjects;
        /**
         * One field shared across calls and reassigned at the start of every getView, so it only
         * refers to the current row's holder during that call.
         */
        private PromotionsHolder mHolder;

        private PromotionsAdapter(Context context, int resource, List<Object> objects) {
            super(context, resource, objects);

            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
            mObjects = objects;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;

            if (convertView == null) {
                // A new row gets a new holder, which is attached as the tag so later recycling can
                // retrieve it.
                view = mInflater.inflate(mResourceId, null);

                mHolder = new PromotionsHolder();
                mHolder.icon = (ImageView) view.findViewById(R.id.promotion_icon);

                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (PromotionsHolder) view.getTag();
            }

            Object promotion = getItem(position);
                                    
            // Set default image
            mHolder.icon.setImageResource(R.drawable.placeholder180);
            // The holder list keeps, at each row position, the holder that last showed that row;
            // Util.getPromotionImage receives this list and the position.
            if (position < gPromotionsHolderList.size()) {
                // Example: with 3 holders stored, position 1 is replaced and position 3 is
                // appended. Position 5 would be neither, because it is beyond the next free index.
                gPromotionsHolderList.set(position, mHolder);
            } else if (position == gPromotionsHolderList.size()) {
                gPromotionsHolderList.add(mHolder);
            }

            // Read from mObjects, which is the same list that getItem draws from.
            long attachmentId = ((Promotion) mObjects.get(position)).getAttachmentId();

            // Lookup proceeds in three steps. First a bitmap kept by StoredImage, then stored
            // image bytes decoded and cached with addImage, and finally Util.getPromotionImage
            // with this row's holder list and position.
            Bitmap bitmap = StoredImage.getImage(attachmentId);

            if (bitmap == null) {
                bitmap = Util.constructBitmapImage(StoredImage.getImageData(attachmentId));

                if (bitmap == null) {
                    Util.getPromotionImage(PromotionObject.getAttachmentId(promotion), mHolder.icon, true, position, gPromotionsHolderList);

                } else {
                    StoredImage.addImage(attachmentId, bitmap);
                    mHolder.icon.setImageBitmap(bitmap);
                }

            } else {

                mHolder.icon.setImageBitmap(bitmap);
            }

            return view;
        }

    }

    /**
     * Holds a row's icon view so a recycled row does not need findViewById again.
     */
    public class PromotionsHolder {
        public ImageView icon;
    }
}
