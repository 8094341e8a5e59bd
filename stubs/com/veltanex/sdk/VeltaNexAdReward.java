package com.veltanex.sdk;

/**
 * Stand-in for the GPA video-ad SDK (an ad network, not rebuilt): the reward of a watched video.
 */
public class VeltaNexAdReward {

    private final boolean success;

    VeltaNexAdReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
