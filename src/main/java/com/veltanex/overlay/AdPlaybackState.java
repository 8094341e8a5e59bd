/*
 * Holds the playback record for one ad session: the last event, the position, a started flag, and
 * one-shot flags that let start, finish and skip be handled once each. Fired point strings are
 * remembered so each point is handled once. reset returns everything to its initial state, which
 * the constructor also uses. AdSessionManager reads and updates it.
 */
package com.veltanex.overlay;

import com.veltanex.SugarAdManager.AdEvent;

import java.util.ArrayList;
import java.util.List;

public class AdPlaybackState {
    private AdEvent currentEvent;
    private int playPosition;
    private boolean started;
    private boolean startable;
    private boolean finishable;
    private boolean skippable;
    /**
     * Compared with List.contains, so lookups are linear and duplicates are possible when addPoint
     * is called without checking isNewPoint first.
     */
    private List<String> firedPoints = new ArrayList<>();

    public AdPlaybackState() {
        this.reset();
    }

    /**
     * All one-shot flags go back to true, so each event can be handled again after a reset.
     */
    public void reset() {
        this.currentEvent = AdEvent.AD_NONE;
        this.playPosition = 0;
        this.started = false;
        this.startable = true;
        this.finishable = true;
        this.skippable = true;
        this.firedPoints.clear();
    }

    public void setState(AdEvent currentEvent, int playPosition, boolean started) {
        this.currentEvent = currentEvent;
        this.playPosition = playPosition;
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public AdEvent getCurrentEvent() {
        return currentEvent;
    }

    public boolean isStartable() {
        return startable;
    }

    /**
     * Sets startable state.
     * @param startable the startable
     */
    public void setStartable(boolean startable) {
        this.startable = startable;
    }

    public boolean isFinishable() {
        return finishable;
    }

    /**
     * Sets finishable state.
     * @param finishable the finishable
     */
    public void setFinishable(boolean finishable) {
        this.finishable = finishable;
    }

    public boolean isSkippable() {
        return skippable;
    }

    /**
     * Sets skippable state.
     * @param skippable the skippable
     */
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * Points are compared as exact strings, so "10" and "10.0" count as different points.
     */
    public boolean isNewPoint(String time) {
        return firedPoints.contains(time) == false;
    }

    public void addPoint(String time) {
        firedPoints.add(time);
    }
}
