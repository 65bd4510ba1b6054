/*
 * Robolectric tests that drive MainActivity through the device list to the LedController and check
 * what the app shows and what reaches the controller. Each test starts with AppTestBase's launch
 * or connect. waitFor keeps idling the main looper, because BTCommunicator and the app's timers
 * report from other threads. AppTestBase's teardown closes any list left open and joins the link
 * thread, so nothing reaches the next test.
 */
package com.garmeren.snets.fullcolorledapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import ledcontroller.LedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

/** The link to the LED controller's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest extends AppTestBase {

    @Test
    public void tappingThePairedControllerConnects() throws Exception {
        Intent request = launch();
        DeviceListActivity list = open(DeviceListActivity.class, request);
        ListView paired = list.findViewById(R.id.paired_devices);
        // The row holds the name, a line break and the address, the format the click listener's
        // 17-character cut relies on.
        assertEquals("LED controller\n" + LedController.ADDRESS, paired.getItemAtPosition(0));
        tapRow(list, R.id.paired_devices, 0);
        assertEquals(LedController.ADDRESS, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // Defaults to true, so the check fails if the extra is missing; a paired row must give
        // false.
        assertFalse(shadowOf(list).getResultIntent().getBooleanExtra("pairing", true));
        returnResult(list, request);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());     // connecting, please wait
        waitFor(() -> MainActivity.isBleConnected());
        // Once the link reports connected, the progress dialog must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bluetooth_on, shadowOf(main.findViewById(R.id.bluetooth).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aDeviceFoundByAScanIsOfferedAndMakesThePhoneDiscoverable() throws Exception {
        Intent request = launch();
        DeviceListActivity list = open(DeviceListActivity.class, request);
        withText(list, list.getString(R.string.button_scan)).performClick();
        // The scan button starts discovery on the shared default adapter.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // Stands for a scan result; idle() delivers the broadcast to the receiver that onCreate
        // registered.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        tapRow(list, R.id.new_devices, 0);
        assertEquals("00:11:22:33:44:66", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        returnResult(list, request);
        // A row from the found list sets "pairing" true, and MainActivity is expected then to ask
        // for the phone to be made discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(main).getNextStartedActivity().getAction());
        waitFor(() -> MainActivity.isBleConnected());
    }

    @Test
    public void aFailedConnectionIsToldAndLeavesNoLink() throws Exception {
        Intent request = launch();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LedController.ADDRESS);
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();    // out of reach
        choose(request);
        waitFor(() -> "機器に接続できません".equals(ShadowToast.getTextOfLatestToast()));
        // After BTCommunicator reports 1002, MainActivity is expected to clear its static link as
        // well as toast.
        assertNull(MainActivity.myBTCommunicator);
        assertFalse(MainActivity.isBleConnected());
    }

    @Test
    public void backOnTheDeviceListConnectsNothing() throws Exception {
        Intent request = launch();
        DeviceListActivity list = open(DeviceListActivity.class, request);
        // The result set in onCreate is still RESULT_CANCELED, because no row was tapped.
        list.onBackPressed();
        returnResult(list, request);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertNull(MainActivity.myBTCommunicator);
    }

    @Test
    public void theBluetoothIconDropsTheLinkAndReopensTheDeviceList() throws Exception {
        connect();
        main.findViewById(R.id.bluetooth).performClick();
        assertNull(MainActivity.myBTCommunicator);
        assertFalse(MainActivity.isBleConnected());
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), again.getComponent().getClassName());
        // Hands the reopened list's cancelled result back, so no request stays open.
        returnResult(open(DeviceListActivity.class, again), again);
    }

    @Test
    public void theWatchTimerFollowsThePowerAndLockSwitches() throws Exception {
        connect();
        assertTrue(MainActivity.g_bPowerOn);
        // Changed on the controller side only; waitFor gives the watch timer up to ten seconds to
        // pick it up.
        led.memoryLock = true;
        waitFor(() -> MainActivity.g_bMemLockOn);
        led.power = false;
        waitFor(() -> !MainActivity.g_bPowerOn);
    }

    @Test
    public void theWatchTimerEndsWithItsScreen() throws Exception {
        connect();
        screen.pause().stop().destroy();
        main.destroyBTCommunicator();   // a running watch timer would now turn the icon off
        // Runs the looper for about 1.5 s, so that a timer still running would have posted by now;
        // the icon must still show connected.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(R.drawable.bluetooth_on, shadowOf(main.findViewById(R.id.bluetooth).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aControllerThatDoesNotAnswerIsToldInTime() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Bonds the address directly instead of calling led.pair(), so the socket connects but
        // nothing answers; the reply then exceeds REPLY_TIMEOUT, BTCommunicator reports 1004, and
        // the app is expected to toast yet stay connected.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(LedController.ADDRESS)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor(() -> "応答がありません".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainActivity.isBleConnected());
    }

    @Test
    public void aLostLinkShowsTheErrorDialogWhichReopensTheDeviceList() throws Exception {
        connect();
        // With the link broken, the next read or write fails, BTCommunicator reports 1005, and the
        // app is expected to drop the link and show an AlertDialog.
        led.unplug();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(MainActivity.myBTCommunicator);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), again.getComponent().getClassName());
        returnResult(open(DeviceListActivity.class, again), again);
    }

    @Test
    public void sendStoresTheMemoriesUnlessTheControllerRefuses() throws Exception {
        connect();
        // Swatch 1 is red, so Memory1 stores FF0000 and the other memories keep 000000.
        touchSwatch(1);
        main.findViewById(R.id.Memory1).performLongClick();
        withText(main, "Send").performClick();
        waitFor(() -> "送信完了しました".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new String[] {"FF0000", "000000", "000000", "000000", "000000",
                "000000", "000000", "000000", "000000", "000000"}, led.memory);

        led.memoryLock = true;
        MainActivity.g_bMemLockOn = false;      // the lock was switched on after the last status query
        // The app still believes the lock is off, so it sends, and the controller refuses.
        withText(main, "Send").performClick();
        waitFor(() -> "送信失敗しました".equals(ShadowToast.getTextOfLatestToast()));
        // The status query then brings the lock flag into line with the controller.
        waitFor(() -> MainActivity.g_bMemLockOn);
        withText(main, "Send").performClick();
        // Checked without waiting: with the flag set, the app refuses before anything is sent.
        assertEquals("メモリロックをOffにして下さい。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveFillsTheMemoriesOrTellsOfBadData() throws Exception {
        // Set before connecting, so Receive returns these values.
        led.memory[0] = "123456";
        led.memory[4] = "ABCDEF";
        led.memory[5] = "FFFFFF";
        connect();
        withText(main, "Receive").performClick();
        waitFor(() -> "読み込み完了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("M1\n123456", text(R.id.Memory1));
        // Memory 2 was never set and comes back with the controller's default of six zeros.
        assertEquals("M2\n000000", text(R.id.Memory2));
        assertEquals("M5\nABCDEF", text(R.id.Memory5));

        led.memory[9] = "0000000";      // a reply one character too long
        withText(main, "Receive").performClick();
        // Only the message's start is compared; the text after the colon is not checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("取得データエラー:"));
    }
}
