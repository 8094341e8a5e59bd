/*
 * Shows a countdown number in a 30 dp square pinned to the bottom of its parent, as white 16 dp
 * text centred inside it. show and hide change visibility only when needed, and release drops the
 * text view and context, so the view must not be used after it.
 */
package com.veltanex.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CountdownView extends FrameLayout {
    private Context context = null;
    private TextView timeText = null;

    public CountdownView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public void init() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        float density = dm.density;

        // Example: at density 2.0 the square is 60 px wide and high.
        int size = (int) (30 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM);

        this.setLayoutParams(params);

        this.timeText = new TextView(this.context);
        this.timeText.setTextColor(Color.WHITE);
        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        this.timeText.setLayoutParams(params);

        this.addView(this.timeText);
    }

    public void setTime(int value) {
        // Skips setText when the shown number is already the same.
        if (String.valueOf(value).equals(this.timeText.getText().toString())) {
            return;
        }
        this.timeText.setText(String.valueOf(value));
    }

    public void show() {
        if (this.getVisibility() == View.VISIBLE) return;
        this.bringToFront();
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        if (this.getVisibility() == View.INVISIBLE) return;
        this.setVisibility(View.INVISIBLE);
    }

    public void release() {
        this.removeView(this.timeText);
        this.timeText = null;
        this.context = null;
    }
}
