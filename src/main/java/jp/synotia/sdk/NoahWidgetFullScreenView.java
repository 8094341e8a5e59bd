/*
 * Shows a web widget as a singleton overlay: a dimmed, touch-swallowing layer holding a background
 * image, a WebView and a close button, opened and closed with a scale animation. setup stores the
 * Bundle parameters and starts loadImages, which downloads two images on an executor thread. The
 * results come back through Handlers bound to the looper of the thread that constructed the view,
 * chaining imageHandler, measureBars, sizeHandler, then lockOrientation and buildView, or going to
 * errorHandler on failure. Closing records a result Message, runs the shrink animation, sends the
 * Message and calls reset, which tears everything down, restores the saved orientation and clears
 * the singleton.
 */
package jp.synotia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.synotia.sdk.internal.net.HttpResult;
import jp.synotia.sdk.internal.util.BitmapUtils;
import jp.synotia.sdk.internal.util.ExecutorHolder;
import jp.synotia.sdk.internal.util.Logger;

/**
 * The view only hosts rootLayout as its single child, and every widget layer is built beneath that
 * child; reset removes both the child and this view from its parent.
 */
class NoahWidgetFullScreenView extends LinearLayout {
    // 画面サイズ
    private float contentWidth;
    private float contentHeight;
    // 実際のwebViewのサイズ
    private float frameWidth;
    private float frameHeight;
    // static field
    private static NoahWidgetFullScreenView instance;
    /**
     * Bundle key under which loadImages passes a failure text to errorHandler.
     */
    private static String errorKey = "err_message";
    // private field
    private int titleBarHeight;
    private int statusBarHeight;
    private String widgetUrl;
    private Bitmap backgroundBitmap;
    private Bitmap closeBitmap;
    private String backImageUrl;
    private String closeImageUrl;
    /**
     * Requested widget orientation from the Bundle, -1 when absent. applyRotation treats 0 to 3 as
     * fixed targets, 6 as following the device, and any other value as following the configuration
     * orientation.
     */
    private int orientation;
    /**
     * Guards loadImages so the downloads start at most once until reset clears it.
     */
    private boolean loadStarted;
    /**
     * Set when the close animation starts; it stops a second close animation and makes the WebView
     * client swallow any further navigation.
     */
    private boolean closing;
    private String backgroundColor;
    /**
     * Set by errorHandler; once true, pauseWebView does nothing.
     */
    private boolean loadFailed;
    /**
     * Set when the opening animation ends; showWebViewIfReady makes the WebView visible only after
     * that.
     */
    private boolean animationDone;
    /**
     * Message built by sendResult and delivered when the close animation ends.
     */
    private Message resultMessage;
    private Noah.ResultHandler resultHandler;
    /**
     * Set by pauseWebView; the global layout listener resumes the WebView at the next layout pass
     * and clears it.
     */
    private boolean resumePending;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Mode read from NetworkHelper in setup. Only 0 lets lockOrientation and restoreOrientation
     * change the activity orientation, and 1 makes sizeHandler take the screen size from the
     * window's decor view.
     */
    private int displayMode = 0;
    // layer
    private Context context;
    private FrameLayout closeLayer;
    private FrameLayout webContainer;
    private WebView webView;
    private RelativeLayout animationLayout;
    private LinearLayout rootLayout;
    /**
     * Activity orientation requested before the widget opened; -99 means none was captured, in
     * which case restoreOrientation leaves the orientation alone.
     */
    private int savedOrientation = -99;
    /**
     * True from the start of a navigation until the page matching lastUrl finishes or UrlRouter
     * takes the URL; while it is true, the WebView's touch listener consumes every touch.
     */
    private boolean pageLoading;
    private String lastUrl;

    /**
     * Private so that instances come only from getInstance; each field starts at its empty
     * default, and the context is kept for all later view creation.
     */
    private NoahWidgetFullScreenView(final Context context) {
        super(context, null);
        contentWidth = 0;
        contentHeight = 0;
        frameWidth = 0;
        frameHeight = 0;
        titleBarHeight = 0;
        statusBarHeight = 0;
        widgetUrl = null;
        backgroundBitmap = null;
        closeBitmap = null;
        backImageUrl = null;
        closeImageUrl = null;
        orientation = -1;
        loadStarted = false;
        closing = false;
        backgroundColor = "#CC000000";
        loadFailed = false;
        animationDone = false;
        resultMessage = null;
        resultHandler = null;
        resumePending = false;
        layoutListener = null;
        displayMode = 0;
        closeLayer = null;
        webContainer = null;
        webView = null;
        animationLayout = null;
        rootLayout = null;
        savedOrientation = -99;
        pageLoading = false;
        lastUrl = "";
        this.context = context;
    }

    /**
     * Returns the existing view when there is one and ignores the passed context in that case;
     * only the first call after reset uses it.
     */
    public static NoahWidgetFullScreenView getInstance(final Context context) {
        if (instance == null) {
            instance = new NoahWidgetFullScreenView(context);
        }
        return instance;
    }

    /**
     * Runs once per instance before anything else. It returns null if reset has already cleared
     * the context. Otherwise it reads the widget parameters, captures the activity's current
     * requested orientation for restoreOrientation, and starts the image downloads that drive the
     * rest of the build. Missing keys leave the string fields null and orientation at -1.
     */
    protected NoahWidgetFullScreenView setup(final Bundle bundle) {
        if (this.context == null) {
            return null;
        }
        this.orientation = bundle.getInt("orientation", -1);
        this.backgroundColor = bundle.getString("background_color");
        this.widgetUrl = bundle.getString("widget_url");
        this.backImageUrl = bundle.getString("back_image_url");
        this.closeImageUrl = bundle.getString("close_image_url");
        if (this.context instanceof Activity) {
            this.savedOrientation = ((Activity) this.context).getRequestedOrientation();
        }
        this.displayMode = NetworkHelper.getInstance(this.context).getMode();
        // view を構築
        this.rootLayout = new LinearLayout(this.context);
        // The root consumes every touch, so touches on the dimmed area around the widget do not
        // reach views behind it.
        this.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        // The root is added empty and unsized; everything inside it is built later, once both
        // images have arrived.
        addView(this.rootLayout);
        // 画像をロード
        loadImages();
        return this;
    }

    /**
     * View構築
     */
    private void buildView() {
        // 背景色
        try {
            // The parsed color keeps its RGB but its alpha is forced to 204, about 80 percent
            // opaque, so "#FF0000" becomes argb(204, 255, 0, 0). A string that parseColor rejects
            // falls back to black at the same alpha.
            final int color = Color.parseColor(this.backgroundColor);
            this.rootLayout.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
        } catch (final IllegalArgumentException e) {
            this.rootLayout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        }
        // 画面の向きを設定
        applyRotation(this.orientation, this.rootLayout);
        // displayMetricsを取得
        final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // 表示用Animation生成
        final ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // applyRotation has run by this point: it sized the frame and created animationLayout and
        // webContainer, which this animation and the layers below rely on. The animation grows the
        // widget from half size to full around its center, and its end is what lets
        // showWebViewIfReady reveal the WebView.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                NoahWidgetFullScreenView.this.animationLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                NoahWidgetFullScreenView.this.animationDone = true;
                showWebViewIfReady();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        animation.setStartOffset(0);
        // Lasts 200 ms with deceleration, the same length as the closing animation.
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        // アニメーション開始
        this.animationLayout.startAnimation(animation);
        // WebViewインスタンス
        this.webView = new WebView(this.context);
        // The WebView fits wide pages to its width and draws on a transparent background, so the
        // background image beneath shows through; below KitKat it uses a software layer.
        this.webView.setWebViewClient(new WidgetWebViewClient());
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Loading begins here, before the WebView is added to the layout further down.
        this.webView.loadUrl(this.widgetUrl);
        this.webView.setFocusableInTouchMode(true);
        this.webView.requestFocus();
        // On a back key press, the WebView goes back in its history when it has any; otherwise the
        // widget closes. Both cases consume the event, while key-up events and other keys pass
        // through.
        this.webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if ((NoahWidgetFullScreenView.this.webView != null) && NoahWidgetFullScreenView.this.webView.canGoBack()) {
                        NoahWidgetFullScreenView.this.webView.goBack();
                    } else {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // WebViewへの操作をハンドル
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Touches from any pointer with an id above 0, that is extra fingers, are
                // consumed, so multi-touch gestures never reach the page; while a page is loading,
                // every touch is consumed.
                if (event.getPointerId(event.getActionIndex()) > 0) {
                    return true;
                } else if (pageLoading) {
                    return true;
                }
                return false;
            }
        });
        // webviewのレイアウトを構築
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The WebView sits in its own FrameLayout, centered in webContainer at the frame size.
        // Later children of webContainer draw on top, so this order stacks the page above the
        // background image from applyRotation and below the close layer added next.
        params.width = (int) this.frameWidth;
        params.height = (int) this.frameHeight;
        final FrameLayout frameLayout = new FrameLayout(this.context);
        this.webContainer.addView(frameLayout, params);
        frameLayout.addView(this.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // レイアウト時に一時停止中のwebViewを再開
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Resumes the WebView only after pauseWebView has requested it, at the first
                // global layout afterwards, and clears the flag so later layouts do nothing.
                if (NoahWidgetFullScreenView.this.resumePending) {
                    if (NoahWidgetFullScreenView.this.webView != null) {
                        NoahWidgetFullScreenView.this.webView.onResume();
                        NoahWidgetFullScreenView.this.webView.resumeTimers();
                    }
                    NoahWidgetFullScreenView.this.resumePending = false;
                }
            }
        };
        // The listener is kept in a field so that reset can detach it before destroying the
        // WebView.
        this.webView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        // 表示する閉じるボタン構築
        final ImageView imageView = new ImageView(this.context);
        // The close button is 32 dp square, for example 64 by 64 pixels at density 2.0, and the
        // downloaded image is scaled to that size.
        final int width = (int) (32 * displayMetrics.density);
        final int height = (int) (32 * displayMetrics.density);
        imageView.setImageBitmap(BitmapUtils.scale(this.closeBitmap, width, height));
        // 閉じるボタンのイベントハンドリング
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        // レイアウトを構築
        if (this.closeLayer == null) {
            this.closeLayer = new FrameLayout(this.context);
        }
        // The close layer covers the same centered frame as the WebView. The button inside it has
        // only horizontal gravity, so it sits at the frame's top-right corner.
        params = new FrameLayout.LayoutParams((int) this.frameWidth, (int) this.frameHeight, Gravity.CENTER);
        this.webContainer.addView(this.closeLayer, params);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        this.closeLayer.addView(imageView, params);
    }

    /**
     * 閉じるアニメーション
     */
    private void animateClose() {
        // Only the first call runs, and later calls return at once while the animation plays, so
        // the result is sent and reset runs once per close.
        if (this.closing) {
            return;
        }
        this.closing = true;
        // Animation生成
        final ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Shrinks the whole widget to nothing around its center in 200 ms; fillAfter keeps it at
        // zero size until reset removes the views.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Creates a Noah.ResultHandler if none exists, then delivers the stored result.
                // reset must come after the send, because it nulls both the handler and the
                // Message.
                if (NoahWidgetFullScreenView.this.resultHandler == null) {
                    NoahWidgetFullScreenView.this.resultHandler = new Noah.ResultHandler();
                }
                NoahWidgetFullScreenView.this.resultHandler.sendMessage(NoahWidgetFullScreenView.this.resultMessage);
                reset();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        animation.setStartOffset(0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        this.animationLayout.startAnimation(animation);
    }

    /**
     * リセット
     */
    protected void reset() {
        // Returns the view to its constructed state and disposes of it. The listener is removed
        // with the call available on the running API level, the WebView is stopped and destroyed,
        // each layer is emptied, and this view is detached from its parent. restoreOrientation
        // runs before the context is cleared because it needs the activity. With instance set to
        // null, the next getInstance call creates a new object, and this one cannot be set up
        // again because setup returns null without a context.
        this.widgetUrl = null;
        this.backgroundBitmap = null;
        this.closeBitmap = null;
        this.backImageUrl = null;
        this.closeImageUrl = null;
        this.orientation = -1;
        this.loadStarted = false;
        this.closing = false;
        this.backgroundColor = "#CC000000";
        this.animationDone = false;
        this.resultMessage = null;
        this.resultHandler = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.resumePending = false;
        this.titleBarHeight = 0;
        this.statusBarHeight = 0;
        if (this.webView != null) {
            if (this.layoutListener != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.webView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
                } else {
                    this.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
                }
                this.layoutListener = null;
            }
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        if (this.closeLayer != null) {
            this.closeLayer.removeAllViews();
            this.closeLayer = null;
        }
        if (this.webContainer != null) {
            this.webContainer.removeAllViews();
            this.webContainer = null;
        }
        if (this.animationLayout != null) {
            this.animationLayout.removeAllViews();
            this.animationLayout = null;
        }
        if (this.rootLayout != null) {
            this.rootLayout.removeAllViews();
            this.rootLayout = null;
        }
        removeAllViews();
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        restoreOrientation();
        instance = null;
        this.context = null;
        System.gc();
    }

    /**
     * スクリーンの向きを元に戻す
     */
    private void restoreOrientation() {
        // Skipped for a non-activity context, when no orientation was captured, or when
        // displayMode is not 0; these match the cases where lockOrientation also does nothing.
        if (!(this.context instanceof Activity)) {
            return;
        }
        if ((this.savedOrientation == -99) || (displayMode != 0)) {
            return;
        }
        final Activity activity = (Activity) this.context;
        // UNSPECIFIED is restored as SENSOR rather than as itself; every other constant listed
        // below is requested again unchanged.
        if (this.savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return;
        }
        switch (this.savedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                break;
        }
        // The four constants in the second switch are handled only from API 18 on. A saved value
        // not listed in either switch leaves the current request in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        switch (this.savedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                break;
            default:
                break;
        }
    }

    /**
     * 閉じるアニメーション
     */
    private void dismiss() {
        // Both the close button and the back key end here. Result 903 is recorded first, so
        // animateClose has a Message to deliver when it finishes.
        sendResult(903);
        animateClose();
    }

    /**
     * resultMessage に結果を格納
     */
    private void sendResult(final int result) {
        // Builds the close Message, with what 15, the given result and an empty link, for
        // animateClose to send later; Noah.onWidgetClose, by contrast, is called right away.
        this.resultMessage = new Message();
        this.resultMessage.what = 15;
        final Bundle data = new Bundle();
        data.putInt("result", result);
        data.putString("link", "");
        this.resultMessage.setData(data);
        Noah.onWidgetClose();
    }

    /**
     * 準備ができたらWebViewを表示させる
     */
    private void showWebViewIfReady() {
        // Called when the opening animation ends, and does nothing unless animationDone is set.
        if (this.animationDone) {
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上部の枠の高さを取得し、レイアウトを構築
     */
    private void measureBars() {
        // 読み込み完了を通知
        final Message message = new Message();
        // Runs on the handler thread after both images have arrived. It first reports result 900
        // to a Noah.ResultHandler, which is kept and later reused for the close result.
        message.what = 15;
        final Bundle data = new Bundle();
        data.putInt("result", 900);
        message.setData(data);
        if (this.resultHandler == null) {
            this.resultHandler = new Noah.ResultHandler();
        }
        this.resultHandler.sendMessage(message);
        // 上部の枠の高さを取得
        final Handler h = this.sizeHandler;
        // The measurement is posted to rootLayout rather than done here; the runnable hands both
        // heights to sizeHandler, which continues the build.
        this.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                int contentBarHeight = 0;
                int height = 0;
                if (NoahWidgetFullScreenView.this.context instanceof Activity) {
                    final Window window = ((Activity) context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The status bar height is the top of the window's visible frame, and the
                    // title bar height is how far the content view's top sits below it, clamped to
                    // 0. For example, rect.top 63 with a content top of 210 gives 63 and 147. A
                    // non-activity context reports 0 for both.
                    height = rect.top;
                    contentBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - height;
                    contentBarHeight = (contentBarHeight >= 0) ? contentBarHeight : 0;
                }
                final Message message = new Message();
                final Bundle localData = new Bundle();
                localData.putInt("titleBarHeight", contentBarHeight);
                localData.putInt("statusBarHeight", height);
                message.setData(localData);
                h.sendMessage(message);
            }
        });
    }

    /**
     * 履歴を消去してフラグをリセット
     */
    private void resetWebState() {
        // Called from onPageFinished. It clears the back history, so the back key only steps
        // through later navigations, and lets touches reach the page again.
        if (this.webView != null) {
            this.webView.clearHistory();
        }
        this.pageLoading = false;
    }

    /**
     * 背景画像・閉じるボタン画像をロード
     */
    private void loadImages() {
        if (this.loadStarted) {
            return;
        }
        this.loadStarted = true;
        // Fields are copied into finals before submitting because the runnable runs on an executor
        // thread. The background image is fetched first and then the close image; any non-200
        // status, undecodable body or IOException posts an error text to errorHandler and stops.
        final Handler h = this.errorHandler;
        final Context c = this.context;
        final String backUrl = this.backImageUrl;
        final String closeUrl = this.closeImageUrl;
        final Handler h2 = this.imageHandler;
        ExecutorHolder.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                final Message message = new Message();
                final NetworkHelper nh = NetworkHelper.getInstance(c);
                HttpResult response = null;
                try {
                    response = NetworkHelper.fetch(nh.getClient(), backUrl);
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        bundle.putString(errorKey, "HTTP REQUEST FAILED: " + response.getStatusCode());
                        message.setData(bundle);
                        h.sendMessage(message);
                        return;
                    }
                    final Bitmap backgroundBitMap = BitmapFactory.decodeStream(new BufferedInputStream(response.getInputStream()));
                    if (backgroundBitMap == null) {
                        bundle.putString(errorKey, "could not get background image from Noah server.");
                        message.setData(bundle);
                        h.sendMessage(message);
                        return;
                    }
                    // The background image's response is closed here, and finally closes the next.
                    response.close();
                    response = null;
                    response = NetworkHelper.fetch(nh.getClient(), closeUrl);
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        bundle.putString(errorKey, "HTTP REQUEST FAILED: " + response.getStatusCode());
                        message.setData(bundle);
                        h.sendMessage(message);
                        return;
                    }
                    final Bitmap closeBitMap = BitmapFactory.decodeStream(new BufferedInputStream(response.getInputStream()));
                    if (closeBitMap == null) {
                        bundle.putString(errorKey, "could not get close image from Noah server.");
                        message.setData(bundle);
                        h.sendMessage(message);
                        return;
                    }
                    // Both bitmaps travel to imageHandler as Parcelables in one Bundle, so they
                    // reach the handler thread together.
                    bundle.putParcelable("backgroundBitMap", backgroundBitMap);
                    bundle.putParcelable("closeBitMap", closeBitMap);
                    message.setData(bundle);
                    h2.sendMessage(message);
                } catch (final IOException e) {
                    bundle.putString(errorKey, e.getMessage());
                    message.setData(bundle);
                    h.sendMessage(message);
                } finally {
                    // Closes whichever response is still open, which covers every early return
                    // after a fetch.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Receives the bar heights from measureBars and sizes rootLayout to the usable area: the
     * screen width by the screen height minus both bars. In an activity with displayMode 1 the
     * screen size comes from the decor view, and otherwise from the display metrics. For example,
     * 1080 by 1920 with a 63 pixel status bar and no title bar gives 1080 by 1857. The orientation
     * is then locked and the view built, in that order.
     */
    private Handler sizeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final Bundle bundle = msg.getData();
            NoahWidgetFullScreenView.this.statusBarHeight = bundle.getInt("statusBarHeight");
            NoahWidgetFullScreenView.this.titleBarHeight = bundle.getInt("titleBarHeight");
            float screenWidth = 0, screenHeight = 0;
            if ((NoahWidgetFullScreenView.this.context instanceof Activity) && (displayMode == 1)) {
                final View rootView = ((Activity) NoahWidgetFullScreenView.this.context).getWindow().getDecorView();
                screenWidth = rootView.getWidth();
                screenHeight = rootView.getHeight();
            } else {
                final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
            final int w = (int) screenWidth;
            final int h = ((int) screenHeight) - NoahWidgetFullScreenView.this.statusBarHeight - NoahWidgetFullScreenView.this.titleBarHeight;
            NoahWidgetFullScreenView.this.contentWidth = w;
            NoahWidgetFullScreenView.this.contentHeight = h;
            final LayoutParams params = new LayoutParams(w, h);
            params.gravity = Gravity.CENTER;
            NoahWidgetFullScreenView.this.rootLayout.setLayoutParams(params);
            lockOrientation();
            buildView();
        }
    };
    /**
     * Stores the downloaded bitmaps, which applyRotation and buildView scale, then starts the bar
     * measurement.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            NoahWidgetFullScreenView.this.backgroundBitmap = (Bitmap) msg.getData().get("backgroundBitMap");
            NoahWidgetFullScreenView.this.closeBitmap = (Bitmap) msg.getData().get("closeBitMap");
            measureBars();
        }
    };
    /**
     * With an activity context, it marks the load as failed, logs the error text, shows
     * WidgetErrDialogFragment, resets the view and reports the failure result once the dialog
     * button is pressed. With any other context it returns without changing anything.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (!(context instanceof Activity)) {
                return;
            }
            NoahWidgetFullScreenView.this.loadFailed = true;
            Logger.d((String) msg.getData().get(errorKey));
            final FragmentManager f = ((Activity) NoahWidgetFullScreenView.this.context).getFragmentManager();
            final WidgetErrDialogFragment dialog = new WidgetErrDialogFragment();
            dialog.show(f, "");
            reset();
        }
    };

    /**
     * 幅と高さを設定
     */
    private void setSize(final int width, final int height) {
        // Stores the size computed by applyRotation; it is read when sizing the background image,
        // the WebView frame and the close layer.
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /**
     * 実際の端末の向きを取得
     *
     * @return orientation
     */
    private int getScreenOrientation() {
        // Combines the display rotation with the configuration orientation into a code from 0 to
        // 3, the codes that lockOrientation and applyRotation switch on. For example, ROTATION_90
        // gives 1 with a landscape configuration and 2 with portrait, and ROTATION_270 gives 3 in
        // landscape and 0 otherwise. An unknown rotation gives 1 in landscape and 0 otherwise.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        final int configOrientation = context.getResources().getConfiguration().orientation;
        int orientation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 1;
                }
                break;
            case Surface.ROTATION_90:
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 1;
                } else {
                    orientation = 2;
                }
                break;
            case Surface.ROTATION_180:
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 3;
                } else {
                    orientation = 2;
                }
                break;
            case Surface.ROTATION_270:
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 3;
                }
                break;
            default:
                if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 1;
                }
                break;
        }
        return orientation;
    }

    /**
     * ルート画面の角度をロック
     */
    private void lockOrientation() {
        // Pins the activity to the orientation it shows right now, mapping codes 0 to 3 to
        // portrait, landscape, reverse portrait and reverse landscape. Rotating the device then
        // does not change the activity orientation while the widget is open, and
        // restoreOrientation undoes the lock on reset.
        if (!(this.context instanceof Activity) || (displayMode != 0)) {
            return;
        }
        final int targetOrientation = getScreenOrientation();
        int usingOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (targetOrientation) {
            case 0:
                usingOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                usingOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 2:
                usingOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 3:
                usingOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                break;
        }
        ((Activity) this.context).setRequestedOrientation(usingOrientation);
    }

    /**
     * 画面の向きに合わせてwebviewを回転させる
     */
    private void applyRotation(final int targetOrientation, final LinearLayout layout) {
        // The layout passed in is rootLayout, whose layout params sizeHandler has already set. The
        // base rotation cancels the current screen orientation code: 0, -90, -180 or -270 degrees
        // for codes 0 to 3, and each target case then adds its own quarter turns.
        int rotation = 0;
        switch (this.getScreenOrientation()) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = -90;
                break;
            case 2:
                rotation = -180;
                break;
            case 3:
                rotation = -270;
                break;
            default:
                break;
        }
        final int currentOrientation = context.getResources().getConfiguration().orientation;
        final ViewGroup.LayoutParams defaultParams = this.rootLayout.getLayoutParams();
        final int defaultWidth = defaultParams.width;
        final int defaultHeight = defaultParams.height;
        int newWidth = 0;
        int newHeight = 0;
        // For targets 0 to 3, width and height are swapped whenever the target and the current
        // configuration differ between portrait and landscape. For example, with the device in
        // landscape (code 1, base -90) and target 0, the rotation stays -90 and a 1920 by 1000
        // root becomes 1000 by 1920.
        switch (targetOrientation) {
            case 0:
                layout.setRotation(rotation);
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    newWidth = defaultWidth;
                    newHeight = defaultHeight;
                } else {
                    newWidth = defaultHeight;
                    newHeight = defaultWidth;
                }
                break;
            case 1:
                rotation += 90;
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    newWidth = defaultHeight;
                    newHeight = defaultWidth;
                } else {
                    newWidth = defaultWidth;
                    newHeight = defaultHeight;
                }
                break;
            case 2:
                rotation += 180;
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    newWidth = defaultWidth;
                    newHeight = defaultHeight;
                } else {
                    newWidth = defaultHeight;
                    newHeight = defaultWidth;
                }
                break;
            case 3:
                rotation += 270;
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    newWidth = defaultHeight;
                    newHeight = defaultWidth;
                } else {
                    newWidth = defaultWidth;
                    newHeight = defaultHeight;
                }
                break;
            // Target 6 follows the device. getTargetOrientation and mapOrientation round-trip the
            // screen code 0 to 3 back to the same code, so the recursion runs once with a fixed
            // target and ends.
            case 6:
                // 端末の向きから再帰的に回転を決定
                final int screenOrientation = this.getTargetOrientation();
                final int orientationCode = this.mapOrientation(screenOrientation);
                applyRotation(orientationCode, layout);
                return;
            default:
                // Any other target, including the default -1, keeps the size in portrait; in
                // landscape it adds a quarter turn and swaps width and height.
                switch (context.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        layout.setRotation(rotation);
                        newWidth = defaultWidth;
                        newHeight = defaultHeight;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        rotation += 90;
                        newWidth = defaultHeight;
                        newHeight = defaultWidth;
                        break;
                    default:
                        break;
                }
                break;
        }
        // 画面サイズを設定
        this.setSize(newWidth, newHeight);
        // layoutを操作
        ViewGroup.MarginLayoutParams layoutParams = null;
        boolean isHorizontalOnly = false;
        // When both sides changed, that is, on a swap, margins shift the rotated layout by half
        // the new height minus half the new width. For 1000 by 1920 that is 960 - 500 = 460,
        // applied on both sides because the new width equals the old height.
        if ((newHeight != defaultHeight) && (newWidth != defaultWidth)) {
            isHorizontalOnly = true;
        }
        if (isHorizontalOnly) {
            layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            final int heightInterval = (newHeight / 2) - (newWidth / 2);
            if (newWidth == defaultHeight) {
                layoutParams.setMargins(heightInterval, 0, heightInterval, 0);
            } else {
                layoutParams.setMargins(heightInterval, 0, 0, 0);
            }
        }
        // The rotation is applied after the margins, and the width and height are then written
        // into the root's existing layout params object.
        layout.setRotation(rotation);
        // サイズを設定
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        // 背景アニメーション用レイアウトを作成
        this.animationLayout = new RelativeLayout(this.context);
        final RelativeLayout.LayoutParams animationLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animationLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.animationLayout.setLayoutParams(animationLayoutParams);
        this.rootLayout.addView(this.animationLayout);
        // webViewContainerを作成
        if (this.webContainer == null) {
            this.webContainer = new FrameLayout(this.context);
        }
        this.animationLayout.addView(this.webContainer, new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
        // 背景用レイアウトを作成
        final ImageView imageView = new ImageView(this.context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageBitmap(BitmapUtils.scale(backgroundBitmap, this.frameWidth, this.frameHeight));
        params = imageView.getLayoutParams();
        this.webContainer.addView(imageView, new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
    }

    /**
     * 向きを変換
     */
    private int getTargetOrientation() {
        // Converts the current screen code to the matching ActivityInfo constant, the same mapping
        // lockOrientation uses; it serves the target 6 case of applyRotation.
        final int targetOrientation = getScreenOrientation();
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (targetOrientation) {
            case 0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 2:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 3:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                break;
        }
        return orientation;
    }

    /**
     * webviewをpause
     */
    protected void pauseWebView() {
        // Pauses the WebView and marks it for resumption at the next global layout. It does
        // nothing after a failed load or before the WebView exists.
        if (this.loadFailed) {
            return;
        }
        if (this.webView != null) {
            this.resumePending = true;
            this.webView.onPause();
        }
    }

    /**
     * orientationを変換
     */
    private int mapOrientation(final int orientation) {
        // Inverse of getTargetOrientation for the four constants it produces; any other value maps
        // to 0, portrait.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return 0;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return 1;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return 2;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Tracks page loading for the touch listener and hands URLs that UrlRouter accepts to it
     * instead of loading them in the WebView.
     */
    private class WidgetWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.log(false, "WebView.shouldOverrideUrlLoading:" + url);
            // Marks loading before any check; during closing, every navigation is swallowed and
            // pageLoading stays set. URLs that UrlRouter can handle go to it, with the activity
            // when there is one, and loading is cleared because the WebView stays on its page.
            // Other URLs load in the WebView.
            pageLoading = true;
            // 閉じる処理中は何もせず戻る
            if (closing) {
                return true;
            }
            if (UrlRouter.canHandle(url)) {
                pageLoading = false;
                if (context instanceof Activity) {
                    UrlRouter.handle(url, (Activity) context);
                } else {
                    UrlRouter.handle(url, context);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Remembers the latest started URL so that onPageFinished acts only when the finished
            // page is the one most recently started.
            pageLoading = true;
            lastUrl = url;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (lastUrl.equals(url)) {
                resetWebState();
            }
        }
    }

    /**
     * Error dialog shown by errorHandler. It is a public static nested class, so the framework can
     * recreate it without an outer instance.
     */
    public static class WidgetErrDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The texts come from string resources looked up by name in the host app's package at
            // runtime.
            final int titleId = getResources().getIdentifier("jp_synotia_sdk_widget_err_title", "string", getActivity().getPackageName());
            final int messageId = getResources().getIdentifier("jp_synotia_sdk_widget_err_message", "string", getActivity().getPackageName());
            final int buttonId = getResources().getIdentifier("jp_synotia_sdk_widget_err_ok_button", "string", getActivity().getPackageName());
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleId).setMessage(messageId).setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    // The OK button reports result 901 with an empty link, in the same what 15
                    // form as the other results, through a new Noah.ResultHandler.
                    final Message m = new Message();
                    m.what = 15;
                    final Bundle data = new Bundle();
                    data.putInt("result", 901);
                    data.putString("link", "");
                    m.setData(data);
                    final Noah.ResultHandler resultHandler = new Noah.ResultHandler();
                    resultHandler.sendMessage(m);
                }
            });
            return builder.create();
        }
    }
}
