/*
 * Drives the shuffle screen under Robolectric: tapping Shuffle on the main screen gives the intent
 * that opens RandomActivity, where swipes, a palette tap and the interval timer change the centre
 * colour that the LED stub must receive. The result is then handed back to the main screen.
 */
package com.garmeren.snets.fullcolorledapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shuffle screen. */
@RunWith(RobolectricTestRunner.class)
public class ShuffleTest extends AppTestBase {

    @Test
    public void swipesTapsAndTheTimerChangeAndSendTheColour() throws Exception {
        connect();
        withText(main, "Shuffle").performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        RandomActivity shuffle = open(RandomActivity.class, request);
        // The centre label has a leading '#' but the controller stores bare hex, so the LED checks
        // drop it.
        assertEquals("#FF9900", centre(shuffle));
        waitFor(() -> "FF9900".equals(led.colour));

        swipe(shuffle, 100);     // right: one colour back
        assertEquals("#FF00FF", centre(shuffle));
        // Two left swipes step forward from #FF00FF, past the starting #FF9900, to #800080.
        swipe(shuffle, -100);
        swipe(shuffle, -100);
        assertEquals("#800080", centre(shuffle));

        shuffle.findViewById(R.id.random_pallet13).performClick();
        assertEquals("#9999FF", centre(shuffle));
        waitFor(() -> "9999FF".equals(led.colour));

        SeekBar interval = shuffle.findViewById(R.id.seekBar);
        // Progress 2 reads 3sec, so progress 0 gives the one-second step awaited below.
        interval.setProgress(2);
        assertEquals("3sec", ((TextView) shuffle.findViewById(R.id.random_interval)).getText().toString());
        interval.setProgress(0);
        ImageView start = shuffle.findViewById(R.id.random_start_btn);
        start.performClick();
        // The start button shows random_start2 while shuffling and random_start again once
        // stopped.
        assertEquals(R.drawable.random_start2, shadowOf(start.getDrawable()).getCreatedFromResId());
        waitFor(() -> "#FF0000".equals(centre(shuffle)));       // at once, wrapping past the last
        waitFor(() -> "#87CEEB".equals(centre(shuffle)));       // a second later
        shuffle.findViewById(R.id.random_stop_btn).performClick();
        assertEquals(R.drawable.random_start, shadowOf(start.getDrawable()).getCreatedFromResId());
        // Snapshot after stopping, then wait 1.5 s, longer than one interval; an unchanged colour
        // shows no tick still fires.
        idle();
        String stopped = centre(shuffle);
        Thread.sleep(1500);
        idle();
        assertEquals(stopped, centre(shuffle));

        shuffle.finish();
        returnResult(shuffle, request);
        // The main screen shows the returned colour without its '#'.
        assertEquals(stopped.substring(1), text(R.id.SelectedColor));
    }

    static String centre(RandomActivity shuffle) {
        return ((TextView) shuffle.findViewById(R.id.CenterColor)).getText().toString();
    }

    /** A quick horizontal swipe that starts on the swap area. */
    static void swipe(RandomActivity shuffle, int dx) {
        View area = shuffle.findViewById(R.id.SwapArea);
        // The gesture starts at the swap area's centre; positive dx swipes right.
        float x = area.getX() + area.getWidth() / 2, y = area.getY() + area.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        shuffle.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The whole gesture spans 20 ms, with the move halfway, so it counts as quick.
        shuffle.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        shuffle.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
