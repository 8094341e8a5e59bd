/*
 * Tracks one ad session: whether it is idle or busy, the current AdConfig and listener, and the
 * AdPlaybackState. canRequest checks SDK initialization, playability and then the cache for the
 * format, marking the session busy on the way. markShown and markIdle bracket a showing. canShow
 * allows a new show when the session is idle, or when 30 seconds have passed since the last show.
 * canHandleEvent and recordEvent work as a pair so that one-shot events pass only once.
 */
package com.veltanex.overlay;

import com.veltanex.AdRequest;
import com.veltanex.VeltaNexCore;
import com.veltanex.SugarAdManager;
import com.veltanex.SugarAdManager.AdEvent;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.logger.AdLogger;
import com.veltanex.model.AdFormat;
import com.veltanex.model.AdSpec;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;
import com.glossomadslib.util.VeltaNexUtils;

public class AdSessionManager {
    /**
     * Shared by every instance; a busy session counts as stale once this much time has passed
     * since markShown.
     */
    private static long timeoutMillis = 30000; // 30 sec

    private boolean idle;

    private AdConfig adConfig;

    private AdPlaybackState playbackState;

    private VeltaNexAdListener listener;

    private long lastShownAt;

    public AdSessionManager() {
        this.lastShownAt = 0;
        this.idle = true;
        this.playbackState = new AdPlaybackState();
    }

    public boolean hasCompleted() {
        // True after AD_FINISH, or as soon as any play position above zero has been recorded.
        return AdEvent.AD_FINISH == playbackState.getCurrentEvent() || this.getPlayPosition() > 0;
    }

    public boolean canShow() {
        boolean canShow = false;

        // canShow = true if currently idle.
        // canShow = true if current currently busy but for a long time.
        if (this.idle == true) {
            canShow = true;
        } else if (System.currentTimeMillis() > this.lastShownAt + AdSessionManager.timeoutMillis) {
            canShow = true;
        }

        return canShow;
    }

    /**
     * Prepare an ad session.
     * @param adId the ad id.
     * @param spec the ad spec.
     * @param listener the listener.
     * @param layoutVertical vertical position of the ad player View.
     * @param layoutHorizontal horizontal position of the ad player View.
     */
    public void prepare(String adId,
                        AdSpec spec,
                        VeltaNexAdListener listener,
                        AdLayoutVertical layoutVertical,
                        AdLayoutHorizontal layoutHorizontal) {
        // adConfig creation.
        this.adConfig = new AdConfig(adId, spec);

        // adConfig update(layout).
        this.adConfig.setLayoutVertical(layoutVertical);
        this.adConfig.setLayoutHorizontal(layoutHorizontal);

        this.listener = listener;
    }

    /**
     * Clears the playback state so the one-shot flags start fresh for this showing.
     */
    public void markShown() {
        this.idle = false;
        this.lastShownAt = System.currentTimeMillis();
        this.resetPlaybackState();
    }

    /**
     * Drops the config and listener, so getAdConfig and getListener return null until the next
     * prepare.
     */
    public void markIdle() {
        this.idle = true;
        this.clearListener();
        this.adConfig = null;
        this.resetPlaybackState();
    }

    public boolean canRequest(String adId, AdFormat format) {
        boolean canRequest = false;

        // If initialization or the play check fails, idle keeps its old value; idle is set false
        // only after playability passes.
        if (VeltaNexCore.isInitialized() == false) {
            AdLogger.logNotInitialized(format, adId);
            return canRequest;
        }

        if (SugarAdManager.canPlay() == false) {
            AdLogger.logCannotPlay(format, adId);
            return canRequest;
        } else {
            this.idle = false;
        }

        // Each cached format must have its cache entry ready for this adId.
        if (format.equals(AdFormat.REWARD)) {
            // CACHEDつきReward広告が準備されている場合
            if (AdRequest.hasCachedReward(adId)) {
                canRequest = true;
            }
        } else if (format.equals(AdFormat.INTERSTITIAL)) {
            // CACHEDつきInterstitial広告が準備されている場合
            if (AdRequest.hasCachedInterstitial(adId)) {
                canRequest = true;
            }
        } else if (format.equals(AdFormat.BILL_BOARD)) {
            // CACHEDつきbillboard広告が準備されている場合
            if (AdRequest.hasCachedBillboard(adId)) {
                canRequest = true;
            }
        } else {
            // その他の形式はキャッシュを確認しない
            canRequest = true;
        }

        if (canRequest == false) {
            // Restores idle when the cache check fails, so a failed request does not leave the
            // session busy.
            this.idle = true;
            AdLogger.logNotReady(format, adId);
        }

        return canRequest;
    }

    public void clearListener() {
        this.listener = null;
    }

    public VeltaNexAdListener getListener() {
        return listener;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void resetPlaybackState() {
        this.playbackState.reset();
    }

    public void setPlaybackState(AdEvent currentEvent, int playPosition, boolean started) {
        this.playbackState.setState(currentEvent, playPosition, started);
    }

    public int getPlayPosition() {
        return playbackState.getPlayPosition();
    }

    public boolean isPlaybackStarted() {
        return playbackState.isStarted();
    }

    /**
     * Start, finish and skip pass only until recordEvent shuts them off. A point passes only if
     * not yet fired; a blank point, like any other event, passes.
     */
    public boolean canHandleEvent(AdEvent event, String point) {
        if (AdEvent.AD_START == event) {
            return playbackState.isStartable();
        } else if (AdEvent.AD_FINISH == event) {
            return playbackState.isFinishable();
        } else if (AdEvent.AD_SKIP == event) {
            return playbackState.isSkippable();
        } else if (AdEvent.AD_POINT == event && VeltaNexUtils.isTrimNotEmpty(point)) {
            return playbackState.isNewPoint(point);
        }

        return true;
    }

    /**
     * Call after handling an event so canHandleEvent refuses its repeats; blank points are not
     * stored.
     */
    public void recordEvent(AdEvent event, String point) {
        if (AdEvent.AD_START == event) {
            playbackState.setStartable(false);
        } else if (AdEvent.AD_FINISH == event) {
            playbackState.setFinishable(false);
        } else if (AdEvent.AD_SKIP == event) {
            playbackState.setSkippable(false);
        } else if (AdEvent.AD_POINT == event && VeltaNexUtils.isTrimNotEmpty(point)) {
            playbackState.addPoint(point);
        }
    }

    public AdEvent getCurrentEvent() {
        return playbackState.getCurrentEvent();
    }
}
