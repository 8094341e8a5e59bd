/*
 * Checks that CountdownView shows the set time in the TextView at child 0 and that hide and show
 * switch it between INVISIBLE and VISIBLE.
 */
package com.veltanex.overlay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {

    @Test
    public void showsTheTimeAndItsVisibilityFollowsShowAndHide() {
        CountdownView countdown = new CountdownView(RuntimeEnvironment.getApplication());
        countdown.setTime(5);
        assertEquals("5", ((TextView) countdown.getChildAt(0)).getText().toString());
        countdown.hide();
        // hide uses INVISIBLE rather than GONE, so the view keeps its layout space.
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        countdown.show();
        assertEquals(View.VISIBLE, countdown.getVisibility());
    }
}
