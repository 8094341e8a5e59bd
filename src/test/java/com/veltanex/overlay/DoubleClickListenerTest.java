/*
 * Checks DoubleClickListener's timing on a plain view. Every click is reported at once as a single
 * click, unless it comes within the window after the last click, in which case it is a double
 * click.
 */
package com.veltanex.overlay;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickListenerTest {

    @Test
    public void aClickWithin300MillisecondsOfTheLastIsADoubleClick() throws Exception {
        final List<String> clicks = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks.add("single");
            }

            @Override
            public void onDoubleClick(View v) {
                clicks.add("double");
            }
        });
        view.performClick();
        // Follows the first click at once, inside the window, so it is the double click.
        view.performClick();
        // Waits 350 ms, which is past the 300 ms window, so the next click starts over as a single
        // click.
        Thread.sleep(350);
        view.performClick();
        assertEquals(List.of("single", "double", "single"), clicks);
    }
}
