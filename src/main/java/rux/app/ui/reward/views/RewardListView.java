/*
 * View contract the reward presenter uses to deliver a loaded reward list.
 */
package rux.app.ui.reward.views;

import java.util.List;

import rux.app.ui.MainView;

public interface RewardListView extends MainView {
    void showRewards(List<Object> rewards);
}
