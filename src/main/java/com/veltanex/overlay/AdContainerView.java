/*
 * Hosts an AdPlayerView inside a FrameLayout and links its playback to SugarAdManager. The
 * constructor registers a manager listener, builds the player and, for overlay configs, gets the
 * WindowManager. The usual order is setSugarAdViewListener, then prepare, which checks the cache
 * before reporting onPrepared, then show, which logs, lays out and plays. Player callbacks are
 * forwarded as SugarAdManager events. The error, close and finish paths all end in closeAd, which
 * detaches the window, delivers any reward and calls onMovieClose. release undoes the
 * registrations and clears every reference.
 */
package com.veltanex.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltanex.AdCacheManager;
import com.veltanex.VeltaNexCore;
import com.veltanex.SugarAdManager;
import com.veltanex.SugarAdManager.AdEvent;
import com.veltanex.SugarAdManager.SugarAdManagerListener;
import com.veltanex.error.AdError;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.logger.AdLogger;
import com.veltanex.sdk.VeltaNexAdReward;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;

/**
 * SugarAdManagerのビューを管理するクラス
 */
@SuppressWarnings("ConstantConditions")
public class AdContainerView extends FrameLayout {

    /**
     * Adの比率
     */
    private float aspectRatio = 0.5625f;

    /**
     * 画面の向き
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Activity of the ad view.
     */
    private Activity activity;

    /**
     * the player view displayed on the top of this container.
     */
    private AdPlayerView playerView;

    /**
     * Set only for overlay configs; updateWindowLayout returns before touching it when the config
     * is not an overlay.
     */
    private WindowManager windowManager;

    /**
     * the config for ad playback.
     */
    private AdConfig adConfig;

    /**
     * the listener callback used to connect with the Activtiy using this view.
     */
    private AdViewCallback listener;

    /**
     * Created once and cached, so the player always talks to the same callback instance.
     */
    private SugarViewListener sugarViewListener;

    /**
     * Cached so that release removes the same instance that the constructor added; a fresh object
     * would not match the registered one.
     */
    private SugarAdManagerListener sugarAdViewManagerListener;

    /**
     * Makes show run once and makes resume wait until show has run.
     */
    private boolean started;

    /**
     * Set when the player reports close, which turns the public onClose(boolean) into a no-op
     * afterwards.
     */
    private boolean closed;

    /**
     * Set by the player's finish callback; it is copied into adConfig on close and gates the
     * back-key finish.
     */
    private boolean rewardEarned;

    /**
     * Tracks attachment to the WindowManager, so the view is added once, updated after that, and
     * removed at most once.
     */
    private boolean viewAdded;

    /**
     * The sizes the config came with; each orientation derives its sizes from these.
     */
    private final int configWidth;

    /**
     * Kept unchanged because applyOrientation overwrites the config's own width and height on
     * every call.
     */
    private final int configHeight;

    public AdContainerView(Activity activity, AdConfig adConfig) {
        // The view is built on the application context, while the activity is kept apart for
        // resources and the window service.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.adConfig = adConfig;
        this.configWidth = adConfig.getWidth();
        this.configHeight = adConfig.getHeight();
        this.started = false;
        this.rewardEarned = false;
        SugarAdManager.addListener(getSugarAdViewManagerListener());
        // The starting orientation comes from the activity; show applies it before playback
        // begins.
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.playerView = new AdPlayerView(this.activity.getApplicationContext(), getSugarViewListener(), adConfig);
        this.addView(this.playerView);
        // Overlay ads request fullscreen UI and are not clickable at the container level.
        if (this.adConfig.isOverlay()) {
            this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            this.setClickable(false);
        }
    }

    /**
     * Turns each player callback into a SugarAdManager event and updates the close and reward
     * flags along the way.
     */
    private SugarViewListener getSugarViewListener() {
        if (this.sugarViewListener == null) {
            this.sugarViewListener = new SugarViewListener() {
                @Override
                public void onStart() {
                    SugarAdManager.notifyEvent(AdEvent.AD_START);
                }

                @Override
                public void onPause() {
                    SugarAdManager.notifyEvent(AdEvent.AD_PAUSE);
                }

                @Override
                public void onResume() {
                    SugarAdManager.notifyEvent(AdEvent.AD_RESUME);
                }

                @Override
                public void onFinish() {
                    SugarAdManager.notifyEvent(AdEvent.AD_FINISH);
                    // Reaching the end of playback is what earns the reward; the flag is read
                    // later on close and by the back key.
                    rewardEarned = true;
                }

                @Override
                public void onSkip() {
                    SugarAdManager.notifyEvent(AdEvent.AD_SKIP);
                }

                @Override
                public void onClose(boolean cacheExpired) {
                    // closed is set first so later outside close calls are ignored, and the reward
                    // flag is stored before AD_CLOSE so the event's handlers see it.
                    closed = true;
                    adConfig.setRewardEarned(rewardEarned);
                    SugarAdManager.notifyEvent(AdEvent.AD_CLOSE);
                    closeAd();
                }

                @Override
                public void onError(AdError error) {
                    onAdError(error);
                }

                @Override
                public void onPlaybackChanged(boolean started) {
                    SugarAdManager.setPlaying(started);
                }
            };
        }
        return this.sugarViewListener;
    }

    /**
     * Routes the manager's finish notice into onPlayFinished.
     */
    private SugarAdManagerListener getSugarAdViewManagerListener() {
        if (this.sugarAdViewManagerListener == null) {
            this.sugarAdViewManagerListener = new SugarAdManagerListener() {
                @Override
                public void onFinish() {
                    onPlayFinished();
                }
            };
        }
        return this.sugarAdViewManagerListener;
    }

    /**
     * 動画がキャッシュ済みか確認し、準備完了を通知する
     */
    public void prepare() {
        // After release the activity is null, so prepare does nothing.
        if (this.activity == null) return;
        String adId = this.adConfig.getAdId();
        String url = this.adConfig.getAdSpec().getVideoUri().toString();
        // An uncached video goes through the error path, which closes the ad and calls
        // onMovieClose, never onPrepared.
        if (!AdCacheManager.getInstance().isCached(url, adId)) {
            this.onAdError(new AdError(AdError.NOT_CACHED));
            return;
        }
        if (this.listener != null) {
            this.listener.onPrepared();
        }
    }

    /**
     * Show ad.
     */
    public void show() {
        // A second show is ignored, and the show log is written at most once per session.
        if (this.started) return;
        if (SugarAdManager.getCurrentSession().hasLoggedShow() == false) {
            AdLogger.logShow(this.adConfig.getAdSpec().getFormat(), this.adConfig.getAdId(), this.adConfig.getAdSpec().getCampaignId());
        }
        this.started = true;
        // The layout and the overlay window must exist before playback starts.
        this.applyOrientation(this.orientation);
        playerView.play();
    }

    /**
     * Pause ad player.
     */
    public void pause() {
        // Unlike resume, this is forwarded even before show.
        this.playerView.pause();
    }

    /**
     * Resume ad player.
     */
    public void resume() {
        if (!this.started) return;
        this.playerView.resume();
    }

    /**
     * Adプレイヤーの大きさを変更
     *
     * @param orientation the orientation LANDSCAPE or PORTRAIT
     */
    public void applyOrientation(int orientation) {
        // Example: portrait overlay with config width 1080 gives height (int)(1080 * 0.5625) =
        // 607; in landscape, config height 1080 gives width 607. Vertical TOP maps to TOP gravity,
        // MIDDLE to CENTER and any other value to BOTTOM. Horizontal RIGHT maps to RIGHT, MIDDLE
        // to CENTER and any other value to LEFT.
        this.orientation = orientation;
        boolean isPortrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;
        int gravity = Gravity.CENTER;
        int width = this.configWidth;
        int height = this.configHeight;
        if (isPortrait) {
            if (this.adConfig.getLayoutVertical() == AdLayoutVertical.TOP) {
                gravity = Gravity.TOP;
            } else if (this.adConfig.getLayoutVertical() != AdLayoutVertical.MIDDLE) {
                gravity = Gravity.BOTTOM;
            }
            if (this.adConfig.isOverlay()) {
                height = (int) (width * this.aspectRatio);
            }
        } else {
            if (this.adConfig.getLayoutHorizontal() == AdLayoutHorizontal.RIGHT) {
                gravity = Gravity.RIGHT;
            } else if (this.adConfig.getLayoutHorizontal() != AdLayoutHorizontal.MIDDLE) {
                gravity = Gravity.LEFT;
            }
            if (this.adConfig.isOverlay()) {
                width = (int) (height * this.aspectRatio);
            }
        }
        // Written back for the layout; the next call starts again from the config's own sizes.
        this.adConfig.setWidth(width);
        this.adConfig.setHeight(height);
        this.adConfig.setGravity(gravity);

        // Built from the values just written back, so the view, the player and the window all
        // share one size and gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.adConfig.getWidth(), this.adConfig.getHeight(), this.adConfig.getGravity());
        this.setLayoutParams(params);
        this.playerView.updateLayout();
        this.updateWindowLayout();
    }

    /**
     * Overlay only: builds an application window with FLAG_NOT_TOUCH_MODAL, so touches outside the
     * ad reach the windows behind it. The first call adds the view and later calls update it in
     * place.
     */
    private void updateWindowLayout() {
        if (this.adConfig == null) return;
        if (!this.adConfig.isOverlay()) return;

        int windowType = WindowManager.LayoutParams.TYPE_APPLICATION;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(this.adConfig.getWidth(), this.adConfig.getHeight(), 0, 0, windowType, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = this.adConfig.getGravity();
        if (this.viewAdded == false) {
            this.viewAdded = true;
            this.windowManager.addView(this, params);
        } else {
            windowManager.updateViewLayout(this, params);
        }
    }

    /**
     * Records the error before closing, so closeAd reports a reward of false whatever was earned.
     */
    public void onAdError(AdError error) {
        this.adConfig.setRewardEarned(false);
        this.adConfig.setError(error);
        SugarAdManager.notifyEvent(AdEvent.AD_ERROR);
        this.closeAd();
    }

    /**
     * 広告が閉じられた場合に呼ばれるメソッド.
     *
     * @see AdViewCallback
     */
    public void onClose(boolean cacheExpired) {
        // Acts only when cacheExpired is true. The ad listener hears a finish of false only when
        // no reward was earned.
        if (this.closed == true) return; // DO NOTHING if the ad has been closed.
        if (this.adConfig == null) return;

        if (cacheExpired == true) {
            this.adConfig.setRewardEarned(this.rewardEarned);
            this.adConfig.setError(new AdError(AdError.CLOSED));

            VeltaNexAdListener listener = SugarAdManager.getAdListener();
            if (listener != null) {
                String adId = this.adConfig.getAdId();
                if (this.rewardEarned == false) {
                    listener.onVeltaNexVideoFinish(adId, false);
                }
            }
            SugarAdManager.notifyEvent(AdEvent.AD_CLOSE);
            this.closeAd();
        }
    }

    /**
     * 広告を終了する.
     */
    private void closeAd() {
        // The window is removed first. A reward is delivered only for reward specs, and any
        // recorded error forces it to false.
        this.removeFromWindow();
        if (adConfig != null && adConfig.getAdSpec().isReward()) {
            VeltaNexAdReward adReward;
            if (adConfig.hasError()) {
                adReward = new VeltaNexAdReward(false, adConfig.getAdId());
            } else {
                adReward = new VeltaNexAdReward(adConfig.isRewardEarned(), adConfig.getAdId());
            }
            if (VeltaNexCore.getInstance().hasRewardListener()) {
                VeltaNexCore.getInstance().getRewardListener().onVeltaNexAdReward(adReward);
            }
        }
        // closeAd calls the callback directly, so setSugarAdViewListener must be called before any
        // close path can run.
        this.listener.onMovieClose();
    }

    /**
     * The flag is cleared before removal, so repeated calls do nothing.
     */
    public void removeFromWindow() {
        if (viewAdded) {
            viewAdded = false;
            windowManager.removeViewImmediate(this);
        }
    }

    /**
     * 最後まで進んだメソッド.
     */
    public void onPlayFinished() {
        // Applies only to overlay ads that have been shown. Play time is recorded only while the
        // session still accepts AD_FINISH, but close always follows.
        if (this.adConfig.isOverlay() && this.started) {
            if (SugarAdManager.getCurrentSession().canHandleEvent(AdEvent.AD_FINISH, null)) {
                AdPlayerView currentPlayerView = this.playerView;
                if (currentPlayerView != null) {
                    Integer playTime = currentPlayerView.getPlayTime();
                    if (playTime != null)
                        SugarAdManager.setPlayTime(playTime);
                }
            }
            SugarAdManager.notifyEvent(AdEvent.AD_CLOSE);
            this.closeAd();
        }
    }

    /**
     * The view is removed from the window while windowManager is still set. No method that reads
     * adConfig or playerView may be called after this.
     */
    public void release() {
        this.removeFromWindow();
        this.windowManager = null;
        this.removeView(this.playerView);
        SugarAdManager.removeListener(getSugarAdViewManagerListener());
        this.playerView.release();
        this.activity = null;
        this.listener = null;
        this.playerView = null;
        this.adConfig = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back counts as finishing only for overlay ads whose reward is already earned; the key
        // event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.rewardEarned && this.adConfig.isOverlay()) {
                this.onPlayFinished();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * リスナーを設定する.
     *
     * @param listener the callback
     */
    public void setSugarAdViewListener(AdViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host: onPrepared follows a successful cache check, and onMovieClose ends
     * every close path.
     */
    public interface AdViewCallback {
        void onPrepared();

        void onMovieClose();
    }
}
