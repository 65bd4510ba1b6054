package com.garmeren.snets.fullcolorledapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ledcontroller.LedController;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app as the start does, with the LED controller's stand-in, and waits on its threads. */
abstract class AppTestBase {

    final LedController led = new LedController();
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void clearFlags() {
        MainActivity.g_bPowerOn = false;
        MainActivity.g_bMemLockOn = false;
        MainActivity.selectedColor = Color.BLACK;
    }

    @After
    public void dropLink() throws InterruptedException {
        if (main != null) {
            idle();
            // A device list left open would keep the app's guard set for the next test.
            ShadowActivity.IntentForResult open;
            while ((open = shadowOf(main).getNextStartedActivityForResult()) != null) {
                shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
            }
            BTCommunicator link = MainActivity.myBTCommunicator;
            main.destroyBTCommunicator();
            idle();
            if (link != null) {
                link.join(5000);    // so that nothing it reports reaches the next test
            }
        }
    }

    /** Bluetooth on, the stand-in paired, MainActivity launched; returns the device list it asks for. */
    Intent launch() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        led.pair();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    void connect() throws Exception {
        pick(launch());
    }

    /** Picks the stand-in on the device list and waits till the watch timer has read its switches. */
    void pick(Intent request) throws Exception {
        choose(request);
        waitFor(() -> MainActivity.isBleConnected()
                && MainActivity.g_bPowerOn == led.power && MainActivity.g_bMemLockOn == led.memoryLock);
    }

    /** Taps the first paired device on the device list and hands the result back. */
    void choose(Intent request) {
        DeviceListActivity list = open(DeviceListActivity.class, request);
        tapRow(list, R.id.paired_devices, 0);
        returnResult(list, request);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void tapRow(Activity screen, int listId, int row) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Hands the finished screen's result to MainActivity, as Android does. */
    void returnResult(Activity screen, Intent request) {
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Touches the middle of the palette's swatch at that index. */
    void touchSwatch(int index) {
        View swatch = ((RelativeLayout) main.findViewById(R.id.ColorPallet)).getChildAt(index);
        int[] at = new int[2];
        swatch.getLocationOnScreen(at);
        swatch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at[0] + swatch.getWidth() / 2, at[1] + swatch.getHeight() / 2));
    }

    static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static View withText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's timers and the link run on threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
