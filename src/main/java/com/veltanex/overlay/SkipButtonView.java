/*
 * Builds a single-line skip button: white text on black with a 2 dp white border, ellipsized at
 * the end. Its corner comes from the layout config's AdPosition, with margins that add the
 * caller's offsets. Its maximum width is capped so the label stays clear of the screen edge and of
 * a close button sitting on the same row. init caps the width before building the layout params,
 * because capping can zero bottomOffset, which the margins then use.
 */
package com.veltanex.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltanex.SugarAdManager;
import com.veltanex.model.AdLayoutConfig.AdPosition;
import com.veltanex.model.CloseButtonConfig;
import com.veltanex.model.CloseButtonConfig.CloseButtonPosition;
import com.glossomadslib.util.VeltaNexUtils;

@SuppressLint("AppCompatCustomView")
public class SkipButtonView extends TextView {
    private Context context = null;

    private AdConfig adConfig = null;

    private float density;

    /**
     * Given by the caller; used only to shrink the maximum width when a close button shares the
     * row.
     */
    private int rightOffset;

    /**
     * Added to the margins; cleared by setButtonMaxWidth when the close button is in a different
     * position.
     */
    private int bottomOffset;

    public SkipButtonView(Context context, AdConfig adConfig, int rightOffset, int bottomOffset) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
        this.rightOffset = rightOffset;
        this.bottomOffset = bottomOffset;
        this.init();
    }

    private void init() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;

        String skipButtonText = this.adConfig.getAdSpec().getLayoutConfig().getSkipText();

        // Update text
        this.setText(skipButtonText);

        // Update text color & line count & ellipsize
        this.setTextColor(Color.WHITE);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);

        // Create background drawable
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLACK);
        background.setStroke((int) (2 * density), Color.WHITE);
        this.setBackground(background);

        // Update maxWidth of button
        int screenWidth = VeltaNexUtils.getScreenSize(SugarAdManager.getContext()).widthPixels;
        this.setButtonMaxWidth(screenWidth);

        // Update layoutParams & padding
        this.setLayoutParams(this.buildLayoutParams());
        this.setPadding((int) (10 * density), (int) (10 * density) , (int) (10 * density), (int) (10 * density));
    }

    private FrameLayout.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams params = null;
        int space = (int) (5 * density);

        // The default layout ignores the configured position and sits bottom-right.
        if (this.adConfig.getAdSpec().isDefaultLayout()) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);

            params.setMargins(params.leftMargin, params.topMargin, space, space + this.bottomOffset);
        } else {
            switch (this.adConfig.getAdSpec().getLayoutConfig().getPosition()) {
                case LEFT_TOP:
                    // The top placements add bottomOffset to the top margin.
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);

                    params.setMargins(space, space + this.bottomOffset, space, params.bottomMargin);
                    break;
                case RIGHT_TOP:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);

                    params.setMargins(space, space + this.bottomOffset, space, params.bottomMargin);
                    break;
                case LEFT_BOTTOM:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

                    // Example: at density 2, space is 10 px and offset is 100 px, so with
                    // bottomOffset 0 the bottom margin is 110 px.
                    int offset = (int) (50 * density);
                    params.setMargins(space, params.topMargin, space, space + offset + this.bottomOffset);
                    break;
                case RIGHT_BOTTOM:
                // Any position not matched above falls back to bottom-right.
                default:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);

                    params.setMargins(space, params.topMargin, space, space + this.bottomOffset);
                    break;
            }
        }
        return params;
    }

    public void setButtonMaxWidth(int parentWidth) {
        // Example for RIGHT_BOTTOM: a screen 1080 px wide at density 3 gives a max width of 1080 -
        // 30 - 150 = 900 px.
        CloseButtonConfig closeButtonConfig = this.adConfig.getAdSpec().getCloseButtonConfig();
        AdPosition adPosition = this.adConfig.getAdSpec().getLayoutConfig().getPosition();

        // Update max width of skip button.
        if (AdPosition.RIGHT_BOTTOM == adPosition) {
            // Example: If label's width is too long, the label is ellipsized.
            int offset = (int) (50 * density);
            int space = (int) (10 * density);
            this.setMaxWidth(parentWidth - space - offset);
        }

        // When the close button sits in the opposite corner of the same row, this cap replaces the
        // earlier one: parentWidth minus rightOffset minus 10 dp.
        if (closeButtonConfig != null && closeButtonConfig.isEnabled()) {
            CloseButtonPosition cbPosition = closeButtonConfig.getPosition();

            // Update max width of skip button.
            if (AdPosition.LEFT_TOP == adPosition && CloseButtonPosition.RIGHT_TOP == cbPosition ||
                    AdPosition.RIGHT_TOP == adPosition && CloseButtonPosition.LEFT_TOP == cbPosition ||
                    AdPosition.RIGHT_BOTTOM == adPosition && CloseButtonPosition.LEFT_BOTTOM == cbPosition ||
                    AdPosition.LEFT_BOTTOM == adPosition && CloseButtonPosition.RIGHT_BOTTOM == cbPosition) {
                // Example: If label's width is too long, the label is ellipsized.
                this.setMaxWidth(parentWidth - this.rightOffset - (int) (10 * density));
            }

            // Update the offset if AdPosition and CloseButton position are not equal.
            if (adPosition.ordinal() != cbPosition.ordinal()) {
                this.bottomOffset = 0;
            }
        }
    }

    /**
     * Drops the config and context; init and setButtonMaxWidth must not run after this.
     */
    public void release() {
        this.adConfig = null;
        this.context = null;
    }
}
