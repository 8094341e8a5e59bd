package com.veltanex.listener;

/**
 * Stand-in for the GPA video-ad SDK (an ad network, not rebuilt): the listener of one show.
 */
public interface VeltaNexAdListener {

    void onVeltaNexVideoStart(String zoneId);

    void onVeltaNexVideoClose(String zoneId);
}
