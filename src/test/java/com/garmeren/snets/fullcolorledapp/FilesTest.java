/*
 * Tests that save the five memories to .fcd files in the app's files directory and load them back.
 * The menu items open InputFileNameActivity and FileListActivity, and the tests hand the results
 * back to MainActivity. Each line of a file is "0RM", the memory number, six hex digits and CRLF.
 * All tests run without a link.
 */
package com.garmeren.snets.fullcolorledapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The memories saved to and loaded from .fcd files. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppTestBase {

    /**
     * An untouched device list returns its RESULT_CANCELED, so MainActivity has no link during
     * these tests.
     */
    @Before
    public void launchWithoutALink() throws Exception {
        Intent request = launch();
        returnResult(open(DeviceListActivity.class, request), request);
    }

    @Test
    public void writeFileSavesTheFiveMemoriesAndCancelSavesNothing() throws Exception {
        // Puts red into Memory1, so the file differs from five zero colours.
        touchSwatch(1);
        main.findViewById(R.id.Memory1).performLongClick();

        shadowOf(main).clickMenuItem(MainActivity.MENU_WRITE_FILE);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        InputFileNameActivity input = open(InputFileNameActivity.class, request);
        EditText name = input.findViewById(R.id.input_file_name);
        // The proposed name is checked against a pattern only, not against one fixed value.
        assertTrue(name.getText().toString().matches("Color\\d{8}_\\d{6}"));
        name.setText("mine");
        withText(input, "OK").performClick();
        returnResult(input, request);
        // ".fcd" is appended to the typed name; the file holds memories 1 to 5 in order, for
        // example "0RM1FF0000" for red in Memory1.
        assertEquals("0RM1FF0000\r\n0RM2000000\r\n0RM3000000\r\n0RM4000000\r\n0RM5000000\r\n",
                new String(Files.readAllBytes(new File(main.getFilesDir(), "mine.fcd").toPath()), "UTF-8"));

        shadowOf(main).clickMenuItem(MainActivity.MENU_WRITE_FILE);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        input = open(InputFileNameActivity.class, request);
        withText(input, "Cancel").performClick();
        returnResult(input, request);
        // Cancel writes nothing, so mine.fcd is still the only file.
        assertEquals(1, main.getFilesDir().list().length);

        shadowOf(main).clickMenuItem(MainActivity.MENU_WRITE_FILE);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        input = open(InputFileNameActivity.class, request);
        ((EditText) input.findViewById(R.id.input_file_name)).setText("2026/12/16");
        withText(input, "OK").performClick();
        returnResult(input, request);
        assertEquals("ファイルへ書き込めませんでした。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readFileOpensThePickedFileAndDeletesOnALongPress() throws Exception {
        // Saved with b before a, so the list order comes from sorting, not from write order.
        save("b.fcd", "0RM1123456\r\n0RM2000000\r\n0RM3000000\r\n0RM4000000\r\n0RM5ABCDEF\r\n");
        save("a.fcd", "0RM1FFFFFF\r\n0RM2FFFFFF\r\n0RM3FFFFFF\r\n0RM4FFFFFF\r\n0RM5FFFFFF\r\n");
        // Not an .fcd file, so it must stay out of the list of two.
        save("notes.txt", "");

        shadowOf(main).clickMenuItem(MainActivity.MENU_READ_FILE);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FileListActivity files = open(FileListActivity.class, request);
        ListView list = files.findViewById(R.id.saved_files);
        assertEquals(2, list.getCount());
        // Open stays disabled until a row is picked.
        assertFalse(files.findViewById(R.id.FileOpen).isEnabled());
        // Row 1 is b.fcd, because a.fcd sorts first; the memories below come from b's content.
        tapRow(files, R.id.saved_files, 1);
        assertTrue(files.findViewById(R.id.FileOpen).isEnabled());
        files.findViewById(R.id.FileOpen).performClick();
        returnResult(files, request);
        assertEquals("M1\n123456", text(R.id.Memory1));
        assertEquals("M5\nABCDEF", text(R.id.Memory5));

        shadowOf(main).clickMenuItem(MainActivity.MENU_READ_FILE);
        files = open(FileListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        tapRow(files, R.id.saved_files, 0);
        // Delete takes a long press and acts on the picked row, a.fcd, and the list shrinks at
        // once.
        files.findViewById(R.id.FileDelete).performLongClick();
        assertFalse(new File(main.getFilesDir(), "a.fcd").exists());
        assertTrue(new File(main.getFilesDir(), "b.fcd").exists());
        assertEquals(1, ((ListView) files.findViewById(R.id.saved_files)).getCount());
    }

    @Test
    public void readFileWithNoFileTellsSo() {
        shadowOf(main).clickMenuItem(MainActivity.MENU_READ_FILE);
        assertEquals("ファイルが見つかりません。", ShadowToast.getTextOfLatestToast());
        // With no .fcd file the app toasts and opens no list.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Writes straight into the files directory, bypassing the app's own save path.
     */
    void save(String name, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), name));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
