/*
 * Robolectric tests for the start paths (Bluetooth off, missing or refused) and for the main
 * screen's palette, step buttons, sliders, memories and Quit. Most tests call connect() first, so
 * colours can reach the LedController, whose colour field is then awaited with waitFor. Channel
 * values show as three-digit decimals, and the colour as six hex digits.
 */
package com.garmeren.snets.fullcolorledapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsTheMainScreenAndOpensTheDeviceList() throws Exception {
        Intent request = launch();
        assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
        // The palette holds 11 swatch views; swatch 0 is white and swatch 1 is red.
        assertEquals(11, ((RelativeLayout) main.findViewById(R.id.ColorPallet)).getChildCount());
        // Dashes stand for no colour chosen yet.
        assertEquals("------", text(R.id.SelectedColor));
        assertEquals("000", text(R.id.SelectedGValue));
        assertEquals("M5", text(R.id.Memory5));
        returnResult(open(DeviceListActivity.class, request), request);
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.wait_till_bt_on), ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Accepting the enable request is expected to lead straight on to the device list.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(main).receiveResult(list, Activity.RESULT_CANCELED, null);

        // A second activity, whose enable request is refused, must show the toast and finish.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.bt_needs_to_be_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void withoutBluetoothTheAppCloses() {
        // A static shadow setting: with no adapter, MainActivity finishes during setup.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aPaletteTouchSelectsAndSendsTheColour() throws Exception {
        connect();
        touchSwatch(1);     // red
        assertEquals("255", text(R.id.SelectedRValue));
        assertEquals("000", text(R.id.SelectedGValue));
        assertEquals("FF0000", text(R.id.SelectedColor));
        // Sliders run from 0 to 100, so 255 shows as 100.
        assertEquals(100, ((SeekBar) main.findViewById(R.id.seekBarRed)).getProgress());
        waitFor(() -> "FF0000".equals(led.colour));
    }

    @Test
    public void aColourIsNotSentWithoutALinkOrWithPowerOff() throws Exception {
        Intent request = launch();
        touchSwatch(1);
        // Checked at once: with no link, nothing is sent and the app toasts instead.
        assertEquals("Bluetooth通信が確認できません", ShadowToast.getTextOfLatestToast());
        // Power is off before the pick, so the watch timer reads it as off and the next touch is
        // refused.
        led.power = false;
        pick(request);
        touchSwatch(2);
        assertEquals("本体のPowerをOnにして下さい。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upAndDownButtonsStepAChannelAndHoldingRepeats() throws Exception {
        connect();
        main.findViewById(R.id.RedUpButtonArea).performClick();
        assertEquals("001", text(R.id.SelectedRValue));
        // Red at 1 with green and blue at 0 is sent as 010000.
        waitFor(() -> "010000".equals(led.colour));
        main.findViewById(R.id.RedDownButtonArea).performClick();
        main.findViewById(R.id.RedDownButtonArea).performClick();
        // Two steps down from 1 stop at 0, so the value does not go negative.
        assertEquals("000", text(R.id.SelectedRValue));

        touchSwatch(0);     // white
        main.findViewById(R.id.BlueUpButtonArea).performClick();
        // White already has blue at 255, and a step up keeps it there.
        assertEquals("255", text(R.id.SelectedBValue));

        View greenDown = main.findViewById(R.id.GreenDownButtonArea);
        greenDown.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // Holding the button repeats the step: at least three steps down from 255 before release.
        waitFor(() -> Integer.parseInt(text(R.id.SelectedGValue)) <= 252);
        greenDown.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        idle();
        String held = text(R.id.SelectedGValue);
        Thread.sleep(400);
        idle();
        // After release the value must stay put for 400 ms, so the repeat has stopped.
        assertEquals(held, text(R.id.SelectedGValue));
    }

    @Test
    public void draggingASliderSetsItsChannelOnly() throws Exception {
        connect();
        SeekBar green = main.findViewById(R.id.seekBarGreen);
        // Progress set by code, with no finger down, is ignored.
        green.setProgress(20);      // no finger on it: nothing changes
        assertEquals("000", text(R.id.SelectedGValue));
        green.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        green.setProgress(50);
        green.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
        // Slider 50 maps to 50 × 255 / 100 = 127.5, shown as 127, so the colour is 007F00.
        assertEquals("127", text(R.id.SelectedGValue));
        assertEquals("007F00", text(R.id.SelectedColor));
        waitFor(() -> "007F00".equals(led.colour));
    }

    @Test
    public void aLongPressStoresTheColourAndATapRecallsIt() throws Exception {
        connect();
        // A long press with no colour chosen stores 000000.
        main.findViewById(R.id.Memory1).performLongClick();     // no colour chosen yet
        main.findViewById(R.id.Memory1).performClick();
        assertEquals("M1\n000000", text(R.id.Memory1));
        touchSwatch(1);
        main.findViewById(R.id.Memory2).performLongClick();
        assertEquals("M2\nFF0000", text(R.id.Memory2));
        touchSwatch(0);
        main.findViewById(R.id.Memory2).performClick();
        assertEquals("FF0000", text(R.id.SelectedColor));
        assertEquals("000", text(R.id.SelectedBValue));
        waitFor(() -> "FF0000".equals(led.colour));
        touchSwatch(0);     // the swatch touched before the recall
        assertEquals("FFFFFF", text(R.id.SelectedColor));
        waitFor(() -> "FFFFFF".equals(led.colour));
    }

    @Test
    public void quitDropsTheLinkAndCloses() throws Exception {
        connect();
        BTCommunicator link = MainActivity.myBTCommunicator;
        shadowOf(main).clickMenuItem(MainActivity.MENU_QUIT);
        assertTrue(main.isFinishing());
        assertNull(MainActivity.myBTCommunicator);
        idle();
        link.join(5000);
        // Quit must also end BTCommunicator's thread, not only clear the static reference.
        assertEquals(Thread.State.TERMINATED, link.getState());
    }
}
