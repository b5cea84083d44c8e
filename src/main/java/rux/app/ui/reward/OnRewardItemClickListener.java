package rux.app.ui.reward;

/**
 * Told when a reward row is tapped; the reward is a Reward or a RewardDocument.
 */
public interface OnRewardItemClickListener {
    /**
     * The reward is typed Object because it can be either type; the listener has to tell which.
     */
    void onSelectReward(Object reward);
}
