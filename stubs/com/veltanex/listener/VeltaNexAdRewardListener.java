package com.veltanex.listener;

import com.veltanex.sdk.VeltaNexAdReward;

/**
 * Stand-in for the GPA video-ad SDK (an ad network, not rebuilt): told of each reward.
 */
public interface VeltaNexAdRewardListener {

    void onVeltaNexAdReward(VeltaNexAdReward reward);
}
