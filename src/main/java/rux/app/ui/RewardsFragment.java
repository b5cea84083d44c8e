/*
 * Shows the user's rewards in a list, fetched on a background task into the shared Global.gRewards
 * list. onActivityCreated marks the state as needing an update and calls loadData, whose AsyncTask
 * hides the list behind a loading view, fetches the rewards and builds a RewardsAdapter directly
 * over Global.gRewards. Tapping a row stores it in Global.currReward and opens
 * RewardDetailActivity for a result; a "delete" result removes the reward whose id equals the
 * result code. The adapter records each row's RewardHolder in Global.gRewardHolderList by position
 * for image loading, and an optional banner is hidden or shown by vertical swipes over the list.
 */
package rux.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import rux.app.MainActivity;
import rux.app.R;
import rux.app.RewardDetailActivity;
import rux.app.app.BaseFragment;
import rux.bom.ActivityState;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * A fragment showing the list of the user's rewards.
 */
public class RewardsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Lets onActivityResult tell results from RewardDetailActivity apart from any other request.
     */
    private static final int DETAIL_REQUEST_CODE = 567;

    private View mLoadingView;
    private ListView mListView;
    private TextView mTitleView;
    private RewardsAdapter mAdapter;
    /**
     * Kept so later code can fall back to it when getActivity() returns null, as in onItemClick
     * and the adapter's image loading.
     */
    private Activity rewardActivity;
    private ImageView bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is chosen by UserFactory, so the views found below can differ between
        // layouts; the banner, for one, is null-checked.
        View view = inflater.inflate(UserFactory.getFragmentRewardActivity(), container, false);

        setBackGround(view);

        mTitleView = (TextView) view.findViewById(R.id.rewards_title);
        // The active client code decides the title colour: a fixed hex colour for one client, the
        // qnr_text resource for the rest.
        if (Global.ACTIVE_CLIENT.equals("73") ) {
            mTitleView.setTextColor(Color.parseColor("#2F4F4F"));
        } else {
            mTitleView.setTextColor(getResources().getColor(R.color.qnr_text));
        }

        mListView = (ListView) view.findViewById(R.id.reward_list);
        mListView.setOnItemClickListener(this);

        mLoadingView = view.findViewById(R.id.loading_view);

        // Show an image when the list is empty
        if (Global.ACTIVE_CLIENT.equals("78")) {
            ImageView mRewardEmptyView = (ImageView) view.findViewById(R.id.reward_empty_image);
            // The ListView shows this image instead of rows while its adapter holds no items; this
            // applies only to this client.
            mListView.setEmptyView(mRewardEmptyView);
        }

        //SWIPE
        bannerView = (ImageView) view.findViewById(R.id.banner);
        // The banner exists only in some layouts. The swipe detector is attached to the list, not
        // the banner, so vertical swipes over the list hide or show the banner.
        if(bannerView != null){
            bannerView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://banner.example/rewards"));
                    startActivity(browserIntent);
                }
            });
            ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(getActivity(), bannerView);
            mListView.setOnTouchListener(activitySwipeDetector);
        }

        UserFactory.setClientSettings(null, view);

        // make sure action bar is showing
        try { getActivity().getActionBar().show(); } catch (Exception e){ }

        // dismiss keyboard if it is shown
        if (getActivity().getCurrentFocus() != null) {
            // The window token of the currently focused view is needed to close the soft keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // analytics
        Global.sendFAScreenOnly(getActivity(), "Rewards");

        // Forcing the flag to true makes loadData below always fetch when the fragment's activity
        // is created.
        ActivityState.setNeedsUpdate(getActivity(), true);
        rewardActivity = getActivity();

        loadData(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen reports a deletion through the intent action "delete" and carries the
        // reward id in the result code. For example, result code 42 with that action calls
        // removeReward(42).
        if (DETAIL_REQUEST_CODE == requestCode && data != null && "delete".equals(data.getAction())) {
            removeReward(resultCode);
        }
    }

    private void loadData(final Activity mActivity) {
        // The flag is cleared in onPostExecute only after a successful pass, so a failed load
        // leaves it set and the next call fetches again.
        if (ActivityState.needsUpdate(mActivity)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background work, so the loading view is
                    // visible while rewards are fetched.
                    resetLoadingView(mLoadingView);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    boolean notConnected = WSHelper.isNotConnected(mActivity, true);

                    if ( !notConnected ) {

                        try {
                            // The live query runs only when both flags are set; any exception is
                            // only logged, so the web-service fetch below still runs.
                            if (Global.USE_CB && Global.CB_READY){
                                LiveQueries.activeRewardLiveQuery.run();
                            }
                        } catch (Exception e){
                            Log.d("Exception :", "getRewards");
                        }

                        // When offline this assignment is skipped and Global.gRewards keeps its
                        // earlier value, which may be null or an older list.
                        Global.gRewards = WSHelper.getRewards(mActivity, notConnected);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        // A null list leads to the else branch, which clears the title and shows
                        // the no-connection alert with code "#34".
                        if (Global.gRewards != null) {
                            int count = Global.gRewards.size();
                            // With three rewards the title reads the localized "rewardTotal" label
                            // followed by " 3".
                            mTitleView.setText(MLHelper.get("rewardTotal") + " " + count);
                            if (Global.ACTIVE_CLIENT.equals("78")) {
                                ((MainActivity) getActivity()).updateNumOfItemsInActionBarCustomView(count);
                            }
                            // the new adapter's rows take the reward images, not an earlier visit's
                            Global.gRewardHolderList.clear();
                            if (mActivity != null){
                                // The adapter wraps Global.gRewards itself, not a copy, so
                                // removeReward's removals from that list show up after
                                // notifyDataSetChanged.
                                mAdapter = new RewardsAdapter(mActivity, UserFactory.getRewardListLayout(getActivity()), Global.gRewards);
                            } else {
                                mAdapter = new RewardsAdapter(rewardActivity, UserFactory.getRewardListLayout(getActivity()), Global.gRewards);
                            }
                            mListView.setAdapter(mAdapter);

                        } else {
                            mTitleView.setText("");
                            if (Global.ACTIVE_CLIENT.equals("78")) {
                                ((MainActivity) getActivity()).updateNumOfItemsInActionBarCustomView(0);
                            }

                            Util.alertNoConnection(mActivity, "#34");
                        }

                        // Reached only if nothing above threw; the catch path leaves the update
                        // flag set.
                        ActivityState.setNeedsUpdate(mActivity, false);

                    } catch (Exception e) {
                        Global.sendFAScreenAsEvent(getActivity(), "RewardLoadingError", "RewardsFragment.onPostExecute", "loadReward", e.getMessage());
                    } finally {
                        // In finally so the loading view is hidden even after an error; the list's
                        // visibility change has its own try so its failure is reported separately.
                        mLoadingView.setVisibility(View.GONE);
                        try {
                            mListView.setVisibility(View.VISIBLE);
                        } catch (Exception e){
                            Global.sendFAScreenAsEvent(getActivity(), "RewardLoadingError", "RewardsFragment.onPostExecute", "loadReward2", e.getMessage());
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Removes only the first reward whose id matches and returns true, or returns false when the
     * list is null, empty or has no match. The break is needed because removing from the list
     * during a for-each loop would throw ConcurrentModificationException on the next step.
     */
    public boolean removeReward(int rewardId) {
        boolean removed = false;
        if (Global.gRewards != null) {
            for (Object reward : Global.gRewards) {
                if (RewardObject.getId(reward) == rewardId) {
                    Global.gRewards.remove(reward);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        // The count comes from the adapter after removal, so three rewards minus
                        // one shows 2.
                        mTitleView.setText(MLHelper.get("rewardTotal") + " " + mAdapter.getCount());
                        if (Global.ACTIVE_CLIENT.equals("78")) {
                            ((MainActivity) getActivity()).updateNumOfItemsInActionBarCustomView(mAdapter.getCount());
                        }
                    }
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes Global.gRewards directly because the adapter is backed by
        // that same list.
        Global.currReward = Global.gRewards.get(position);
        Activity mActivity;

        if (this.getActivity() != null) {
            mActivity = this.getActivity();
        } else {
            mActivity = rewardActivity;
        }

        // send name of reward to salesforce
        Bundle params = new Bundle();
        // Sends the selected reward's title as a tracking parameter for the "my_rewards" page
        // view.
        params.putString("reward_name", RewardObject.getTitle(Global.currReward, getActivity()));
        Global.salesforceTrackPageView(getActivity(), "my_rewards", "reward_selected", params);

        // check connection
        if ( !WSHelper.isNotConnected(mActivity, true) ) {
            // For client "36" a reward that is not valid yet shows an information dialog instead
            // of opening the detail screen.
            if ("36".equals(Global.ACTIVE_CLIENT) && !RewardObject.getValidYet(Global.currReward, getActivity().getApplicationContext())) { // reward is not valid yet
                AlertDialog.Builder alert  = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);
                alert.setTitle( MLHelper.get("rewardInValidYetBodyHeader") );
                alert.setMessage( MLHelper.get("rewardInValidYetBody") );

                // The button has no action of its own; pressing it just closes the dialog.
                alert.setNegativeButton(MLHelper.get("ok"), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel
                    }
                });
                alert.show();

            } else {
                // No extras are passed; the detail screen works from Global.currReward set above.
                // Starting it through the fragment routes its result to this fragment's
                // onActivityResult.
                Intent intent = new Intent(mActivity, RewardDetailActivity.class);
                startActivityForResult(intent, DETAIL_REQUEST_CODE);
            }
        } else {
            Util.alertNoConnection(mActivity, "#34a");
        }
    }

    /**
     * Binds each reward object to a row through RewardObject accessors and starts loading the
     * row's image.
     */
    private class RewardsAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        private int mResourceId;
        /**
         * Holder of the row bound most recently; each getView call overwrites it before use.
         */
        private RewardHolder mHolder;

        public RewardsAdapter(Context context, int resource,
                              List<Object> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; the new row's views are looked up once and cached in
                // a holder stored as the view's tag.
                convertView = mInflater.inflate(mResourceId, null);
                mHolder = new RewardHolder();
                mHolder.icon = (ImageView) convertView
                        .findViewById(R.id.reward_icon);
                mHolder.title = (TextView) convertView
                        .findViewById(R.id.reward_title);
                mHolder.text = (TextView) convertView
                        .findViewById(R.id.reward_text);
                mHolder.expiry = (TextView) convertView
                        .findViewById(R.id.reward_expiry);

                convertView.setTag(mHolder);
            } else {
                // get holder back...much faster than inflate
                mHolder = (RewardHolder) convertView.getTag();
            }

            Object reward = getItem(position);
            mHolder.title.setText(RewardObject.getTitle(reward, getActivity()));
            mHolder.title.setTextColor(getResources().getColor(R.color.site_list_text));
            mHolder.text.setText(RewardObject.getDescription(reward, getActivity()));
            mHolder.text.setTextColor(getResources().getColor(R.color.site_list_text));
            mHolder.expiry.setText(RewardObject.getValidFrom(reward));
            mHolder.expiry.setTextColor(getResources().getColor(R.color.site_list_text));

            // For this client the icon first shows a placeholder, so a recycled row does not keep
            // the previous reward's image while its own loads.
            if ("78".equals(Global.ACTIVE_CLIENT)) {
                mHolder.icon.setImageResource(R.drawable.placeholder180);
            }

            // The shared holder list keeps, at each row position, the holder that last showed
            // that row; Util.getRewardImage puts the row's image there.
            if (position < Global.gRewardHolderList.size()){
                // A position already in the list is overwritten, and a position equal to the size
                // is appended. With 2 entries, position 2 is added but position 5 is not recorded.
                Global.gRewardHolderList.set(position, mHolder);
            } else if (position == Global.gRewardHolderList.size()){
                Global.gRewardHolderList.add(mHolder);
            }

            if (getActivity() != null) {
                // The row position is passed along with the icon view, matching the index under
                // which the holder was just recorded.
                Util.getRewardImage(getActivity(), RewardObject.getRewardType(reward), String.valueOf(RewardObject.getOrgId(reward)), mHolder.icon, false, true, position);
            } else {
                Util.getRewardImage(rewardActivity, RewardObject.getRewardType(reward), String.valueOf(RewardObject.getOrgId(reward)), mHolder.icon, false, true, position);
            }

            return convertView;
        }
    }


    /**
     * Caches one row's views so a recycled row can be rebound without findViewById calls.
     */
    public class RewardHolder {
        public ImageView icon;
        TextView title;
        TextView text;
        TextView expiry;
    }

    /**
     * Turns a down/up touch pair into a swipe by its dominant axis once that axis moved more than
     * MIN_DISTANCE; vertical swipes slide the banner away or back.
     */
    public class ActivitySwipeDetector implements View.OnTouchListener {

        private Activity activity;
        static final String logTag = "ActivitySwipeDetector";
        View banner;

        public ActivitySwipeDetector(Activity activity, View bannerView){
            this.activity = activity;
            banner = bannerView;
        }
        /**
         * Compared against MotionEvent coordinates, so the threshold is 100 pixels.
         */
        static final int MIN_DISTANCE = 100;
        private float downX, downY, upX, upY;

        /**
         * Horizontal swipes are recognised but these callbacks do nothing.
         */
        public void onRightSwipe(){}

        public void onLeftSwipe(){}

        /**
         * True while the banner is hidden; it starts false, so the first accepted swipe must be an
         * upward one.
         */
        boolean swipe;

        public void onDownSwipe(){
            if(swipe){
                // The banner starts shifted down by its own height and slides up into place over
                // 500 ms, then becomes clickable again.
                TranslateAnimation animate = new TranslateAnimation(0, 0, banner.getHeight(), 0);
                animate.setDuration(500);
                animate.setFillAfter(true);
                banner.startAnimation(animate);
                banner.setVisibility(View.VISIBLE);
                bannerView.setClickable(true);
                swipe = false;
            }
        }

        public void onUpSwipe(){
            if(!swipe) {
                // Slides the banner down by its own height, then marks it gone and not clickable
                // so it takes no taps while hidden.
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, banner.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                banner.startAnimation(animate);
                banner.setVisibility(View.GONE);
                bannerView.setClickable(false);
                swipe = true;
            }
        }



        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                // Only the start point is recorded here; the swipe is judged on ACTION_UP.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Positive deltas mean the finger moved left or up. For example, down at y=400
                    // and up at y=250 gives deltaY=150, which is above 100 and vertical, so
                    // onUpSwipe hides the banner.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if(Math.abs(deltaX) > Math.abs(deltaY))
                    {
                        if(Math.abs(deltaX) > MIN_DISTANCE){
                            // left or right
                            if(deltaX > 0) { this.onRightSwipe(); return true; }
                            if(deltaX < 0) { this.onLeftSwipe(); return true; }
                        }
                        else {
                            // A short horizontal move is left for the list to handle, such as a
                            // tap.
                            return false; // We don't consume the event
                        }
                    }
                    // swipe vertical?
                    else
                    {
                        if(Math.abs(deltaY) > MIN_DISTANCE){
                            // top or down
                            if(deltaY < 0) { this.onDownSwipe(); return true; }
                            if(deltaY > 0) { this.onUpSwipe(); return true; }
                        }
                        else {
                            // A short vertical move is also passed through to the list.
                            return false; // We don't consume the event
                        }
                    }

                    return true;
                }
            }
            // Move, cancel and other actions are never consumed.
            return false;
        }

    }

}
