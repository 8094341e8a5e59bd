package com.veltanex.listener;

/**
 * Stand-in for the GPA video-ad SDK (an ad network, not rebuilt): told when a zone gets an ad.
 */
public interface VeltaNexAdAvailabilityListener {

    void onVeltaNexAdAvailabilityChange(String zoneId, boolean available);
}
