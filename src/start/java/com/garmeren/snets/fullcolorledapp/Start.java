package com.garmeren.snets.fullcolorledapp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import ledcontroller.LedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Bluetooth on, the LED controller's stand-in paired and switched on, then MainActivity
 * launched as Android's launcher would. Prints which screen shows. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new LedController().pair();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = shadowOf(main).peekNextStartedActivity();
        System.out.println("MainActivity started; the screen that shows: "
                + (next == null ? "MainActivity" : next.getComponent().getShortClassName().substring(1)));
    }
}
