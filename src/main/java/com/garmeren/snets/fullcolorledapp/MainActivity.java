/*
 * Drives a full-color LED device over Bluetooth from one screen. The user picks a color from
 * palette swatches, RGB step buttons, seek bars or five memory slots, and each change goes to the
 * device as a six-hex-digit "0WM0" command through sendColor. Outgoing commands are Bundles posted
 * by the static sendBTCmessage to btcHandler, the BTCommunicator's handler; replies come back into
 * myHandler, keyed by an int "message" code. A one-second watch timer polls device status while
 * connected and updates g_bPowerOn and g_bMemLockOn, which gate every send. Slot colors live both
 * in m_strMemory and in each memory view's ColorMemory tag, and can be saved to private ".fcd"
 * files or exchanged with the device's memory.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static fields (communicator, handler, selected color, toasts, device flags) outlive a single
 * activity instance, so a recreated activity finds the existing connection state.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so
     * every REQUEST_ value in this class must stay distinct.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1000;
    private static final int REQUEST_ENABLE_BT = 2000;
    /**
     * Palette swatch currently drawn as selected, or null. onTouchColor skips a touch on this same
     * swatch, and every other way of changing the color clears it so no stale highlight remains.
     */
    private ColorView BfSelectedView = null;
    /**
     * Set while the lost-connection dialog is showing, so repeated 1005 messages open only one
     * dialog; doPositiveClick clears it.
     */
    private boolean bt_error_pending = false;
    /**
     * Becomes true only on message 1001 and is cleared by destroyBTCommunicator and by
     * startBTCommunicator when it replaces a communicator; the watch timer reads it through
     * isBleConnected.
     */
    private static boolean mConnected = false;
    /**
     * Shown by startBTCommunicator and dismissed by myHandler on either 1001 (connected) or 1002
     * (failed).
     */
    private ProgressDialog connectingProgressDialog;
    private Menu myMenu;
    /**
     * Repeating timer for a held RGB step button; OnTouchRGBAdjust creates a fresh one on each
     * ACTION_DOWN and cancels it on release.
     */
    private Timer timer;
    private CountUpTimerTask timerTask = null;
    /**
     * Once-per-second status poll, started in onCreate and cancelled in onDestroy.
     */
    private WatchTimerTask timerWatchTask = null;
    private Timer timerWatch;
    /**
     * Both handlers are created on the main thread with the activity, so TimerTask bodies, which
     * run on a Timer thread, post their UI work here instead of touching views directly.
     */
    private Handler handlerTimer = new Handler();
    private Handler countuphandlerTimer = new Handler();
    /**
     * The "pairing" flag returned by the device list; when true the phone is made discoverable
     * before connecting.
     */
    boolean newDevice;
    /**
     * Ids for the three options-menu items built in onCreateOptionsMenu.
     */
    public static final int MENU_READ_FILE = 0x0001;
    public static final int MENU_WRITE_FILE = 0x0002;
    public static final int MENU_QUIT = 0x0003;
    /**
     * Tag object on each memory TextView. nMemoryNo is the 1-based slot number and strColor is six
     * hex digits without '#', the form Color.parseColor needs after prefixing '#'.
     */
    class ColorMemory{
        public int nMemoryNo = -1;
        public String strColor = "000000";
        public ColorMemory(int nNo, String strRGB){
            nMemoryNo = nNo;
            strColor = strRGB;
        }
    }
    /**
     * Result codes for file selection, file-name input and the shuffle screen.
     */
    private static final int REQUEST_SELECT_FILE = 4000;
    private static final int REQUEST_INPUT_FILE_NAME = 3000;
    private static final int REQUEST_RANDOM = 5000;
    public static final String EXTENSION_CHAR = "fcd";  // 拡張子名
    /**
     * Used with String.matches, which must match the whole name: ".*" then any two characters then
     * "fcd". "colors.fcd" matches, so no extension is added; "colors" does not, so WriteFile's
     * result becomes "colors.fcd".
     */
    public static final String REGULAR_EXTENSION_CHAR = ".*.." + EXTENSION_CHAR; // 拡張子

    /**
     * One entry per slot, index = slot number - 1, each six hex digits or null until stored,
     * loaded from a file or read from the device. Writing a file turns null or empty entries into
     * "000000".
     */
    private String[] m_strMemory = new String[MEMORY_SIZE];
    /**
     * Memory view ids in slot order; index i pairs with m_strMemory[i] and with ColorMemory number
     * i + 1.
     */
    int[] MemoryViewList = new int[] { R.id.Memory1, R.id.Memory2, R.id.Memory3, R.id.Memory4, R.id.Memory5 };

    /**
     * Slot number placed after "0WM" when a color is sent for immediate display rather than
     * stored.
     */
    public static final int MEMORY_NOW = 0;        // なにもしない
    public static final int MEMORY_SIZE = 5;    // 記憶色数
    /**
     * Current color as an ARGB int. Palette, step buttons, seek bars and memory clicks all write
     * it; the REQUEST_RANDOM result branch reads it back instead of any result Intent.
     */
    public static int selectedColor = Color.BLACK;
    /**
     * One reused Toast per duration, so a new message replaces the text of one already shown; they
     * are created in onCreate, so the static showToast helpers need onCreate to have run.
     */
    public static Toast mLongToast;
    public static Toast mShortToast;
    /**
     * Static, so it survives activity recreation; onCreate uses it to choose the icon and onStart
     * skips device selection when it is non-null.
     */
    public static BTCommunicator myBTCommunicator = null;
    /**
     * Non-null while the device list is open, which stops selectController from launching it
     * twice; cleared when REQUEST_CONNECT_DEVICE returns.
     */
    private static Intent m_deviceListActivity = null;
    /**
     * Taken from the communicator right after it is built; while it is null sendBTCmessage
     * silently drops every message.
     */
    public static Handler btcHandler;

    /**
     * Both flags are written only by myHandler case 4 from "0RS" status replies and gate sendColor
     * and sendMemoryColor.
     */
    public static boolean g_bPowerOn = false;
    public static boolean g_bMemLockOn = false;

    // 状態取得情報
    public static boolean isBleConnected(){
        // Reflects only the 1001/1005/destroy bookkeeping in mConnected, not a live query of the
        // adapter.
        return mConnected;
    }

    /**
     * Sizes every control from the screen width, wires the palette, RGB buttons, seek bars and
     * memory slots, then starts the status poll. Changing a ratio here changes the matching worked
     * numbers below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created with empty text so showToastShort and showToastLong only need setText before
        // show.
        mLongToast  = Toast.makeText(this, "", Toast.LENGTH_LONG);
        mShortToast  = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // Example with a 1080-pixel-wide screen: baseWidth 1080, innerBaseWidth 864, which becomes
        // the width of the body layout.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int baseWidth = (int) (metrics.widthPixels * 1.00);                 // 基準となる辺(横向き)
        int innerBaseWidth = (int) (baseWidth * 0.80f);              // コンテンツ部分
        LinearLayout activity_body = findViewById(R.id.activity_body);
        activity_body.getLayoutParams().width=innerBaseWidth;

        // Bluetoothボタン設定
        ImageView imageView = findViewById(R.id.bluetooth);
        // A communicator kept from a previous instance means a connection may already exist, so
        // the icon starts in its "on" state.
        if( myBTCommunicator != null )
            imageView.setBackgroundResource(R.drawable.bluetooth_on);
        else
            imageView.setBackgroundResource(R.drawable.bluetooth_off);

        // カラーパレット設定
        SetColorPallet(baseWidth);

        // 選択された色を表す部分を設定
        TextView txtSelectedColor = findViewById(R.id.SelectedColor);
        // With innerBaseWidth 864: area 276, label width 248, label height 99 pixels.
        int selectedTextAreaWidth = (int)(innerBaseWidth * 0.32f);// RGB値の選択部分の幅
        int selectedTextWidth = (int)(selectedTextAreaWidth * 0.90f); // RGB値の選択部分の幅
        int selectedTextHeight = (int)(selectedTextWidth * 0.4f);         // RGB値の高さ

        // Dark rounded background shown until a color is chosen; ChangeSelectedColor later
        // replaces it with one filled with the color.
        GradientDrawable drawable = new GradientDrawable();
        int nColor = Color.parseColor("#333333");
        drawable.setCornerRadius(10);
        drawable.setColor(nColor);
        txtSelectedColor.setTextColor(Color.WHITE);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable. The same check recurs wherever a background is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txtSelectedColor.setBackground(drawable);
        } else {
            txtSelectedColor.setBackgroundDrawable(drawable);
        }
        // Dashes mark that no color has been chosen; memoryColor still stores selectedColor (black
        // at start) if a slot is long-pressed now.
        txtSelectedColor.setText("------");
        txtSelectedColor.getLayoutParams().width = selectedTextWidth;
        txtSelectedColor.getLayoutParams().height = selectedTextHeight;
        // The context menu is registered, but onCreateContextMenu adds no items of its own.
        registerForContextMenu(txtSelectedColor);

        // カラー調整ボタンのイベント設定
        RelativeLayout rlBtnRUp = findViewById(R.id.RedUpButtonArea);
        // Each step button carries an int[2] tag of {channel, step}, which OnTouchRGBAdjust reads
        // on ACTION_DOWN to know what to repeat. A fresh array per button is needed because the
        // tag keeps the reference.
        int[] param = new int[2];
        param[0] = CHANGE_R_VALUE;
        param[1] = RGB_VALUE_UP;
        rlBtnRUp.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnRUp);
        RelativeLayout rlBtnRDown = findViewById(R.id.RedDownButtonArea);
        param = new int[2];
        param[0] = CHANGE_R_VALUE;
        param[1] = RGB_VALUE_DOWN;
        rlBtnRDown.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnRDown);
        RelativeLayout rlBtnGUp = findViewById(R.id.GreenUpButtonArea);

        param = new int[2];
        param[0] = CHANGE_G_VALUE;
        param[1] = RGB_VALUE_UP;
        rlBtnGUp.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnGUp);
        RelativeLayout rlBtnGDown = findViewById(R.id.GreenDownButtonArea);
        param = new int[2];
        param[0] = CHANGE_G_VALUE;
        param[1] = RGB_VALUE_DOWN;
        rlBtnGDown.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnGDown);
        RelativeLayout rlBtnBUp = findViewById(R.id.BlueUpButtonArea);
        param = new int[2];
        param[0] = CHANGE_B_VALUE;
        param[1] = RGB_VALUE_UP;
        rlBtnBUp.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnBUp);
        RelativeLayout rlBtnBDown = findViewById(R.id.BlueDownButtonArea);
        param = new int[2];
        param[0] = CHANGE_B_VALUE;
        param[1] = RGB_VALUE_DOWN;
        rlBtnBDown.setTag(param);
        SetRGBAdjustBtnSetting(rlBtnBDown);
        // With innerBaseWidth 864: area 287, button width 143, button height 114; the three value
        // labels share the button width.
        int adjButtonAreaWidth = (int)(innerBaseWidth * 0.3333f);    // ボタンエリアの幅
        int AdjButtonWidth = (int)(adjButtonAreaWidth * 0.5f);           // ボタンの幅
        int AdjButtonHeight = (int)(AdjButtonWidth * 0.8f);                  // ボタンの高さ
        // ボタンのサイズ設定
        RelativeLayout redUpButtonArea = findViewById(R.id.RedUpButtonArea);
        redUpButtonArea.getLayoutParams().width = AdjButtonWidth;
        redUpButtonArea.getLayoutParams().height = AdjButtonHeight;
        RelativeLayout redDownButtonArea = findViewById(R.id.RedDownButtonArea);
        redDownButtonArea.getLayoutParams().width = AdjButtonWidth;
        redDownButtonArea.getLayoutParams().height = AdjButtonHeight;
        RelativeLayout greenUpButtonArea = findViewById(R.id.GreenUpButtonArea);
        greenUpButtonArea.getLayoutParams().width = AdjButtonWidth;
        greenUpButtonArea.getLayoutParams().height = AdjButtonHeight;
        RelativeLayout greenDownButtonArea = findViewById(R.id.GreenDownButtonArea);
        greenDownButtonArea.getLayoutParams().width = AdjButtonWidth;
        greenDownButtonArea.getLayoutParams().height = AdjButtonHeight;
        RelativeLayout blueUpButtonArea = findViewById(R.id.BlueUpButtonArea);
        blueUpButtonArea.getLayoutParams().width = AdjButtonWidth;
        blueUpButtonArea.getLayoutParams().height = AdjButtonHeight;
        RelativeLayout blueDownButtonArea = findViewById(R.id.BlueDownButtonArea);
        blueDownButtonArea.getLayoutParams().width = AdjButtonWidth;
        blueDownButtonArea.getLayoutParams().height = AdjButtonHeight;
        TextView selectedRValue = findViewById(R.id.SelectedRValue);
        selectedRValue.getLayoutParams().width = AdjButtonWidth;
        TextView selectedGValue = findViewById(R.id.SelectedGValue);
        selectedGValue.getLayoutParams().width = AdjButtonWidth;
        TextView selectedBValue = findViewById(R.id.SelectedBValue);
        selectedBValue.getLayoutParams().width = AdjButtonWidth;

        // シークバー設定
        int nSeekBarWidth = (int)(adjButtonAreaWidth * 0.80);
        // Seek bars carry 0..100 progress while channels run 0..255; every conversion in this
        // class scales by 255/100 or 100/255.
        SeekBar seekBarRed = findViewById(R.id.seekBarRed);
        SeekBar seekBarGreen = findViewById(R.id.seekBarGreen);
        SeekBar seekBarBlue = findViewById(R.id.seekBarBlue);
        // The touch listener raises m_bTouchSeekBar during a finger drag, which lets the change
        // listener tell user drags from setProgress calls made by this code.
        seekBarRed.setOnSeekBarChangeListener(m_seekBarChangeListener);
        seekBarGreen.setOnSeekBarChangeListener(m_seekBarChangeListener);
        seekBarBlue.setOnSeekBarChangeListener(m_seekBarChangeListener);
        seekBarRed.setOnTouchListener(m_seekTouchListener);
        seekBarGreen.setOnTouchListener(m_seekTouchListener);
        seekBarBlue.setOnTouchListener(m_seekTouchListener);
        // 80% of the button area, 229 pixels in the 1080-pixel example.
        seekBarRed.getLayoutParams().width = nSeekBarWidth;
        seekBarGreen.getLayoutParams().width = nSeekBarWidth;
        seekBarBlue.getLayoutParams().width = nSeekBarWidth;

        // メモリーエリア設定
        LinearLayout memoryArea = findViewById(R.id.MemoryArea);
        // Button width is set after the area width, as the comment below notes, since it divides
        // that width by the slot count.
        memoryArea.getLayoutParams().width = innerBaseWidth;
        // メモリー保存ボタン設定　横のサイズが決まってから
        int memoryButtonWidth = (int)(((float)innerBaseWidth / MemoryViewList.length) * 0.95f);
        // With innerBaseWidth 864 and five slots: 864 / 5 = 172.8, times 0.95 gives 164 wide and
        // 114 high.
        int memoryButtonHeight = (int)(memoryButtonWidth * 0.7f);
        TextView tvMemory;
        // Each slot gets a click listener (recall and send) and a long-click listener (store the
        // current color), starts gray, and is tagged ColorMemory(i + 1, "000000"); m_strMemory
        // itself stays null until filled.
        for( int idxMemoryId = 0; idxMemoryId < MemoryViewList.length; idxMemoryId++ ){
            tvMemory = findViewById(MemoryViewList[idxMemoryId]);
            tvMemory.setOnLongClickListener(m_onLongClickListener);
            tvMemory.setOnClickListener(m_onMemoryClickListener);
            GradientDrawable drawableMemory = new GradientDrawable();
            drawableMemory.setCornerRadius(10);
            drawableMemory.setColor(Color.GRAY);
            tvMemory.setTextColor(Color.WHITE);
            // Slot numbers in the tag are 1-based; memoryColor subtracts one to index m_strMemory.
            tvMemory.setTag(new ColorMemory(idxMemoryId + 1, "000000"));
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
                tvMemory.setBackground(drawableMemory);
            }
            else{
                tvMemory.setBackgroundDrawable(drawableMemory);
            }
            // The label shows only the slot name until a color is stored, after which a second
            // line shows the hex value.
            tvMemory.setText("M" + String.valueOf(idxMemoryId + 1));
            tvMemory.getLayoutParams().width = memoryButtonWidth;
            tvMemory.getLayoutParams().height = memoryButtonHeight;
        }

        // 1秒に1回タイマーする。Power状態などチェックする
        timerWatch = new Timer();
        // The task object is kept in a field alongside its timer; cancelling timerWatch in
        // onDestroy stops it.
        timerWatchTask = new WatchTimerTask();
        // Runs every second starting immediately, until onDestroy. While connected, it queries
        // power and lock state; otherwise it resets the Bluetooth icon.
        timerWatch.schedule(timerWatchTask, 0, 1 * 1000L);
    }

    /**
     * myBTCommunicator is static and is not released here, so the connection object stays for a
     * later instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerWatch.cancel();
    }


    /**
     * Defers entirely to the superclass, so the long-press menu on the selected-color label stays
     * empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    // ＲＧＢ調整ボタンのタップ検出
    private void SetRGBAdjustBtnSetting(RelativeLayout rl){
        // The listener returns false so it observes the touch without consuming it, leaving the
        // button's own click handling in place.
        rl.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                OnTouchRGBAdjust(v, event);
                return false;
            }
        });
    }

    // カラーパレットの設定
    private void SetColorPallet(int baseWidth){
        // ColorPalletのサイズ
        float colorViewRatio = 0.15f;
        // Example with baseWidth 1080: swatch size 162, centre column x = 540 - 81 = 459. Swatches
        // sit 0.75 size apart horizontally and half a size apart vertically, so neighbouring
        // squares overlap.
        int colorViewSize = (int)(baseWidth * colorViewRatio);
        float colorViewBaseX = baseWidth / 2.0f - colorViewSize / 2.0f;
        // The lowest swatches start at y = 2 × size, so the container needs 3 × size plus its
        // padding, 486 pixels plus padding in the example.
        RelativeLayout relativeLayout = findViewById(R.id.ColorPallet);
        relativeLayout.getLayoutParams().width = baseWidth;
        relativeLayout.getLayoutParams().height = colorViewSize * 3
                + relativeLayout.getPaddingTop()
                + relativeLayout.getPaddingBottom();
        // The centre swatch is added first; onTouchColor picks the first child in add order whose
        // bounds contain the touch, so where squares overlap the earlier one wins.
        ColorView colorPalletBase = new ColorView(this,colorViewSize);
        colorPalletBase.setX(colorViewBaseX);
        colorPalletBase.setY(colorViewSize * 0.5f);
        // Each swatch's tag is an Integer ARGB color, unboxed in onTouchColor; Color.parseColor
        // gives opaque values with alpha 0xFF.
        colorPalletBase.setTag(Integer.valueOf(Color.WHITE));
        // Every swatch forwards to onTouchColor, which hit-tests all swatches itself using screen
        // coordinates rather than trusting the view that received the event.
        colorPalletBase.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPalletBase);

        ColorView colorPallet1 = new ColorView(this,colorViewSize);
        // Columns lie at -1.5, -0.75, 0, +0.75 and +1.5 swatch widths from the centre; this one is
        // 243 pixels left of it in the example.
        colorPallet1.setX(colorViewBaseX - colorViewSize * 0.75f * 2);
        colorPallet1.setY(colorViewSize * 0.5f);
        colorPallet1.setTag(Integer.valueOf(Color.parseColor("#FF0000")));
        colorPallet1.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet1);

        // Rows in a column are a full size apart and alternate columns are shifted by half a size:
        // y = 0 here, then size and 2 × size below.
        ColorView colorPallet2 = new ColorView(this,colorViewSize);
        colorPallet2.setX(colorViewBaseX - colorViewSize * 0.75f);
        colorPallet2.setY(0);
        colorPallet2.setTag(Integer.valueOf(Color.parseColor("#EE87B4")));
        colorPallet2.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet2);

        ColorView colorPallet3 = new ColorView(this,colorViewSize);
        colorPallet3.setX(colorViewBaseX - colorViewSize * 0.75f);
        colorPallet3.setY(colorPalletBase.getY() + colorViewSize * 0.5f);
        colorPallet3.setTag(Integer.valueOf(Color.parseColor("#E4007F")));
        colorPallet3.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet3);

        ColorView colorPallet4 = new ColorView(this,colorViewSize);
        colorPallet4.setX(colorViewBaseX - colorViewSize * 0.75f);
        colorPallet4.setY(colorPalletBase.getY() + colorViewSize  + colorViewSize * 0.5f);
        colorPallet4.setTag(Integer.valueOf(Color.parseColor("#F39800")));
        colorPallet4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet4);

        ColorView colorPallet5 = new ColorView(this,colorViewSize);
        colorPallet5.setX(colorViewBaseX);
        colorPallet5.setY(colorPalletBase.getY() + colorViewSize);
        colorPallet5.setTag(Integer.valueOf(Color.parseColor("#FFFF00")));
        colorPallet5.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet5);

        ColorView colorPallet6 = new ColorView(this,colorViewSize);
        colorPallet6.setX(colorViewBaseX + colorViewSize *0.75f);
        colorPallet6.setY(0);
        colorPallet6.setTag(Integer.valueOf(Color.parseColor("#0000FF")));
        colorPallet6.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet6);

        ColorView colorPallet7 = new ColorView(this,colorViewSize);
        colorPallet7.setX(colorViewBaseX + colorViewSize *0.75f);
        colorPallet7.setY(colorPalletBase.getY() + colorViewSize * 0.5f );
        colorPallet7.setTag(Integer.valueOf(Color.parseColor("#4387E9")));
        colorPallet7.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet7);

        ColorView colorPallet8 = new ColorView(this,colorViewSize);
        colorPallet8.setX(colorViewBaseX + colorViewSize * 0.75f);
        colorPallet8.setY(colorPalletBase.getY() + colorViewSize  + colorViewSize * 0.5f);
        colorPallet8.setTag(Integer.valueOf(Color.parseColor("#698447")));
        colorPallet8.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet8);

        ColorView colorPallet9 = new ColorView(this,colorViewSize);
        colorPallet9.setX(colorViewBaseX + colorViewSize * 0.75f * 2);
        colorPallet9.setY(colorPalletBase.getY() + colorViewSize);
        colorPallet9.setTag(Integer.valueOf(Color.parseColor("#58BF3F")));
        colorPallet9.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view,MotionEvent event){
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPallet9);

        // 黒を追加
        TextView txtSelectedColor = findViewById(R.id.SelectedColor);
        // Black is the only swatch built with the four-argument ColorView constructor, given the
        // selected-color label's text size; it is placed 2.175 widths left of centre on the bottom
        // row.
        ColorView colorPalletBlack = new ColorView(this,colorViewSize, true, txtSelectedColor.getTextSize());
        colorPalletBlack.setX(colorViewBaseX - colorViewSize * 0.75f *2.9f);
        colorPalletBlack.setY(colorPalletBase.getY() + colorViewSize + colorViewSize * 0.5f);
        colorPalletBlack.setTag(Integer.valueOf(Color.parseColor("#000000")));
        colorPalletBlack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return onTouchColor(view, event);
            }
        });
        relativeLayout.addView(colorPalletBlack);
    }

    /**
     * Decides on each start whether to ask for Bluetooth, open the device list or close the
     * activity when the device has no Bluetooth adapter at all.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Is Bluetooth supported on this device?
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            // Is Bluetooth turned on?
            Log.v("Bluetooth", "Bluetooth is supported");
            // Enabling Bluetooth is asynchronous; the outcome arrives in onActivityResult under
            // REQUEST_ENABLE_BT, which then opens the device list.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Prompt user to turn on Bluetooth
                showToastShort(getResources().getString(R.string.wait_till_bt_on));
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // Bluetooth is already on
                Log.v("Bluetooth", "Bluetooth is On");
                // A communicator kept in the static field means a device was already chosen, so
                // the list is not shown again.
                if (myBTCommunicator == null) {    // if Bluetooth communication module is not created
                    selectController();
                }
            }
        } else {
            // Bluetooth is not supported
            Log.v("Bluetooth", "Bluetooth is not supported");
            //Exit the program
            finish();
        }

    }


    /**
     * One entry point for all child screens; the requestCode decides which branch runs. Apart from
     * the Bluetooth-enable case, a non-OK result just leaves the current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On success the extras must carry the address and the "pairing" flag; the connection
            // itself is reported later through myHandler.
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // For a newly paired device the discoverable request is started before
                    // connecting.
                    newDevice = data.getExtras().getBoolean("pairing");
                    if (newDevice)
                        enDiscoverable();
                    startBTCommunicator(address);
                }
                // Cleared for every result, including cancel, so selectController can open the
                // list again later.
                if (m_deviceListActivity != null) {
                    m_deviceListActivity = null;
                }
                break;
            // Without Bluetooth the activity cannot work, so both a cancel and any other result
            // end it after a toast.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                switch (resultCode) {
                    case RESULT_OK:
                        // Bluetooth is now enabled, so set up
                        selectController();
                        break;
                    case RESULT_CANCELED:
                        // User did not enable Bluetooth or an error occurred
                        showToastShort(getResources().getString(R.string.bt_needs_to_be_enabled));
                        finish();
                        break;
                    default:
                        showToastShort(getResources().getString(R.string.problem_at_connecting));
                        finish();
                        break;
                }

                break;
            // Writes the five slots as "0RM" + slot number + six hex digits + CRLF, one line per
            // slot, e.g. "0RM1FF0000\r\n"; that ten-character body is what the read branch
            // expects.
            case REQUEST_INPUT_FILE_NAME:
                switch (resultCode) {
                    case RESULT_OK:
                        String strFileName = data.getStringExtra("WriteFileName");
                        // "m1" becomes "m1.fcd", while "m1.fcd" is kept as typed.
                        if (strFileName.matches(REGULAR_EXTENSION_CHAR) == false)
                            strFileName += ("." + EXTENSION_CHAR);
                        // メモリーの色情報を文字列にしてストレージ（自分のフォルダ）保存
                        String strOut = "";
                        // Empty or null slots are written as "000000" so the file always holds
                        // five lines.
                        for( int nIdx = 0; nIdx < MEMORY_SIZE; nIdx++ ){
                            if( m_strMemory[nIdx] != null ){
                                if( m_strMemory[nIdx].length() > 0 ){
                                    strOut += "0RM" + String.valueOf((nIdx + 1)) + m_strMemory[nIdx] + "\r\n";
                                }
                                else{
                                    strOut += "0RM" + String.valueOf((nIdx + 1)) + "000000" + "\r\n";
                                }
                            }
                            else{
                                strOut += "0RM" + String.valueOf((nIdx + 1)) + "000000" + "\r\n";
                            }
                        }
                        // MODE_PRIVATE replaces any existing file with the same name in the app's
                        // own files directory; try-with-resources closes the stream on both paths.
                        try (FileOutputStream fileOutputstream = openFileOutput(strFileName, MODE_PRIVATE)) {
                            fileOutputstream.write(strOut.getBytes());
                            showToastShort("ファイルへ書き込みました。");
                        } catch (IOException | IllegalArgumentException e) {     // a name with "/" is refused
                            e.printStackTrace();
                            showToastShort("ファイルへ書き込めませんでした。");
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Reads the chosen file line by line into m_strMemory by line position, then rebuilds
            // all five slot views from the array.
            case REQUEST_SELECT_FILE:
                switch (resultCode) {
                    case RESULT_OK:
                        String strFileName = data.getStringExtra("SelectedFileName");
                        // ファイルから読み込み
                        try {
                            // The name comes from FileListActivity and is resolved in the app's
                            // private files directory.
                            FileInputStream in = openFileInput(strFileName);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            int nIdx = 0;
                            String strTmp;
                            while ((strTmp = reader.readLine()) != null) {
                                // 文字列の切り出し
                                if( 10 <= strTmp.length() ){
                                    // Characters 4..9 of "0RM1FF0000" are "FF0000". Lines shorter
                                    // than ten characters leave that slot as it was, but still
                                    // advance the index.
                                    m_strMemory[nIdx] = strTmp.substring(4, 10);
                                }
                                // A sixth line makes m_strMemory[5] throw
                                // ArrayIndexOutOfBoundsException, which the catch below logs,
                                // keeping the slots already read.
                                nIdx++;
                            }
                            reader.close();
                        }
                        catch(Exception e){
                            // Any read error is only logged; the display loop below still runs
                            // with whatever m_strMemory holds.
                            Log.d("FileInputStream", e.toString());
                        }

                        int nMemoryColor;
                        TextView tvMemory;
                        // Viewに表示させる
                        for( int i = 0; i < MEMORY_SIZE; i++ ) {
                            // Each slot's label, text color, tag and background are rebuilt from
                            // m_strMemory, so later clicks and sends use the loaded colors.
                            nMemoryColor = Color.parseColor("#" + m_strMemory[i]);
                            tvMemory = findViewById(MemoryViewList[i]);
                            tvMemory.setText("M" + String.valueOf(i + 1) + "\n" + m_strMemory[i]);
                            tvMemory.setTextColor(GetTextColor(nMemoryColor));
                            tvMemory.setTag(new ColorMemory((i + 1), m_strMemory[i]));
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(10);
                            drawable.setColor(nMemoryColor);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tvMemory.setBackground(drawable);
                            } else {
                                tvMemory.setBackgroundDrawable(drawable);
                            }
                        }
                        showToastShort("ファイルから読み込みました。");
                        break;
                    default:
                        break;
                }
                break;
            // Runs for any result code; it only refreshes the labels, selected-color label and
            // seek bars from selectedColor and does not call sendColor.
            case REQUEST_RANDOM:
                // Viewに表示させる
                int nColor = selectedColor;
                // Channels are extracted by shift and mask, e.g. 0xFF4387E9 gives R 067, G 135, B
                // 233 after "%03d" formatting.
                TextView tvR = findViewById(R.id.SelectedRValue);
                SeekBar seekBarRed = findViewById(R.id.seekBarRed);
                tvR.setText(String.format("%03d", (nColor >> 16) & 0xFF));
                TextView tvG = findViewById(R.id.SelectedGValue);
                SeekBar seekBarGreen = findViewById(R.id.seekBarGreen);
                tvG.setText(String.format("%03d", (nColor >> 8) & 0xFF));
                TextView tvB = findViewById(R.id.SelectedBValue);
                SeekBar seekBarBlue = findViewById(R.id.seekBarBlue);
                tvB.setText(String.format("%03d", (nColor >> 0) & 0xFF));
                ChangeSelectedColor(nColor);
                // Channel to progress: 135 / 255 × 100 = 52.9, truncated to 52. m_bTouchSeekBar is
                // false here, so the change listener ignores these updates.
                seekBarRed.setProgress((int)(((nColor >> 16) & 0xFF) / 255.0f * 100.0f));
                seekBarGreen.setProgress((int)(((nColor >> 8) & 0xFF) / 255.0f * 100.0f));
                seekBarBlue.setProgress((int)(((nColor >> 0) & 0xFF) / 255.0f * 100.0f));
                break;
            default:
                break;
        }
    }

    /*
     * startBTCommunicator connects to the remote device with the specified MAC address.
     */
    public void startBTCommunicator(String mac_address) {
        // The dialog stays up until myHandler receives 1001 or 1002.
        connectingProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.connecting_please_wait), true);

        // A communicator is created lazily when none exists yet.
        if (myBTCommunicator == null)	//if bluetooth is not yet available
            createBTCommunicator();

        // start() is called only on an instance whose state is NEW; any other state causes a fresh
        // communicator to be built and started with the address.
        switch (myBTCommunicator.getState()) {
            case NEW:
                myBTCommunicator.setMACAddress(mac_address);
                myBTCommunicator.start();
                break;
            // Replacing the instance also replaces btcHandler, via createBTCommunicator.
            default:
                mConnected = false;
                myBTCommunicator = null;
                createBTCommunicator();
                myBTCommunicator.setMACAddress(mac_address);
                myBTCommunicator.start();
                break;
        }
    }

    /*
    * Do the positive button click
    */
    public void doPositiveClick() {
        // Clearing the flag lets a later lost connection show the dialog again; the device list is
        // then reopened.
        bt_error_pending = false;
        selectController();
    }

    /*
     * createBTCommunicator creates a class to exchange messages between phone and bluetooth device.
     */
    public void createBTCommunicator() {
        // myHandler receives the communicator's replies; btcHandler must be read immediately
        // afterwards, since sendBTCmessage drops messages while it is null.
        myBTCommunicator = new BTCommunicator(this, myHandler, BluetoothAdapter.getDefaultAdapter());
        btcHandler = myBTCommunicator.getHandler();
    }

    /*
     * destroyBTCommunicator sends a reset message to the Bluetooth communicator and releases it.
     */
    public void destroyBTCommunicator() {
        // Code 99 is posted to the communicator before its reference is dropped; btcHandler is
        // left as it was. mConnected is cleared even when no communicator existed.
        if (myBTCommunicator != null) {
            sendBTCmessage(0, 99);
            myBTCommunicator = null;
        }
        mConnected = false;
    }

    /**
     * Builds the three items in code rather than from a menu resource; all share the same order
     * value, Menu.FIRST + 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // You must implement this callback in order to inflate the options menu
        myMenu = menu;
        myMenu.add(Menu.NONE, MENU_READ_FILE, Menu.FIRST + 1, "ReadFile");
        myMenu.add(Menu.NONE, MENU_WRITE_FILE, Menu.FIRST + 1, "WriteFile");
        myMenu.add(Menu.NONE, MENU_QUIT, Menu.FIRST + 1, "終了");
        return true;
    }
    /**
     * Returns false for unknown ids so the framework can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case MENU_READ_FILE:
                ReadFile();
                break;
            case MENU_WRITE_FILE:
                WriteFile();
                break;
            case MENU_QUIT:
                destroyBTCommunicator();
                finish();
                break;
            default:
                ret = false;
        }
        return ret;
    }
    /**
     * Lists matching names in the private files directory only, without subdirectories. An empty
     * list shows a toast instead of opening FileListActivity; the chosen name comes back under
     * REQUEST_SELECT_FILE.
     */
    public void ReadFile(){
        // ファイル一覧（自分のフォルダ）を作って表示
        String tmp = getFilesDir().getPath();
        ArrayList<String> strFileList =  searchFiles(tmp, REGULAR_EXTENSION_CHAR, false);
        if(strFileList.isEmpty() == true){
            showToastLong("ファイルが見つかりません。");
        }
        else{
            Intent serverIntent = new Intent(this, FileListActivity.class);
            serverIntent.putExtra("SelectFileList", strFileList);
            // The trailing "/" lets the list screen join the directory with a bare file name.
            serverIntent.putExtra("FileDirPath", getFilesDir().getAbsolutePath() + "/");
            startActivityForResult(serverIntent, REQUEST_SELECT_FILE);
        }
    }
    /**
     * Opens the file-name dialog; saving happens in onActivityResult under
     * REQUEST_INPUT_FILE_NAME.
     */
    public void WriteFile(){
        // ファイル保存ダイアログ（自分のフォルダ）を作って表示
        String tmp = getFilesDir().getPath();
        // The returned list is not used; the name dialog opens whether or not files exist.
        searchFiles(tmp, REGULAR_EXTENSION_CHAR, false);
        // 保存ファイル名入力ダイアログ
        Intent serverIntent = new Intent(this, InputFileNameActivity.class);
        startActivityForResult(serverIntent, REQUEST_INPUT_FILE_NAME);
    }

    /**
     * Returns bare file names from getName(), not paths, so names found in subdirectories lose
     * their folder. A null expr accepts every file, and subdirectories are entered only when
     * search_subdir is true.
     */
    public ArrayList<String> searchFiles(String dir_path, String expr, boolean search_subdir) {
        File dir = new File(dir_path);
        ArrayList<String> find_files = new ArrayList<String>();

        // listFiles returns null when dir_path is not a readable directory, which yields an empty
        // list.
        File[] files = dir.listFiles();

        // ディレクトリが読めない場合はnullが返ってくるのでnullチェックは必要
        if (files != null) {
            for (int i=0; i<files.length; i++) {
                if (files[i].isFile()) {
                    String filename = files[i].getName();
                    // 正規表現に一致する場合にリストに追加
                    if (expr == null || filename.matches(expr)) {
                        // String.matches needs the whole name to match expr, not just a part of
                        // it.
                        find_files.add(filename);
                    }
                }
                // ファイルではなくディレクトリの場合は再帰検索の処理
                // （search_subdirのフラグを見て再帰検索するかを決定）
                else {
                    // Results from the recursive call are appended after the entries already
                    // collected at this level.
                    if (search_subdir) {
                        ArrayList<String> sub_files = searchFiles(files[i].getPath(), expr, search_subdir);

                        // サブディレクトリでの検索結果を呼び出し元のリストに追加
                        find_files.addAll(sub_files);
                    }
                }
            }
        }

        return find_files;
    }

    /**
     * Nothing is stopped here; the watch timer runs until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles every MotionEvent action, so dragging a finger across the palette selects and sends
     * each swatch it enters. Always returns true, consuming the touch.
     */
    public boolean onTouchColor(View view, MotionEvent event) {

        RelativeLayout colorPallet = findViewById(R.id.ColorPallet);
        // Each child's on-screen rectangle is compared with the raw touch point; the first child
        // in add order that contains it wins, and the loop stops there.
        for( int nIdx = 0; nIdx < colorPallet.getChildCount(); nIdx++ ){
            ColorView cv = (ColorView)colorPallet.getChildAt(nIdx);
            int[] offset = new int[2];
            // getLocationOnScreen and getRawX/getRawY share screen coordinates, which keeps the
            // test correct when swatches are translated with setX/setY.
            cv.getLocationOnScreen(offset);
            Rect rt = new Rect(0, 0, cv.getWidth(), cv.getHeight());
            rt.offset(offset[0], offset[1]);
            if(rt.contains((int) event.getRawX(), (int) event.getRawY())){
                // タッチ位置にあるパレットを選択
                if( BfSelectedView != cv ){
                    // Touching the already selected swatch changes nothing and sends nothing.
                    if( BfSelectedView != null ){
                        BfSelectedView.Selected(false);
                        BfSelectedView.invalidate();
                    }
                    cv.Selected(true);
                    cv.invalidate();
                    BfSelectedView = cv;
                    // For the red swatch 0xFFFF0000 the labels read 255, 000, 000, the command
                    // carries "FF0000" and the seek bars go to 100, 0, 0.
                    int nColor = (Integer)cv.getTag();
                    TextView tvR = findViewById(R.id.SelectedRValue);
                    SeekBar seekBarRed = findViewById(R.id.seekBarRed);
                    tvR.setText(String.format("%03d", (nColor >> 16) & 0xFF));
                    TextView tvG = findViewById(R.id.SelectedGValue);
                    SeekBar seekBarGreen = findViewById(R.id.seekBarGreen);
                    tvG.setText(String.format("%03d", (nColor >> 8) & 0xFF));
                    TextView tvB = findViewById(R.id.SelectedBValue);
                    SeekBar seekBarBlue = findViewById(R.id.seekBarBlue);
                    tvB.setText(String.format("%03d", (nColor >> 0) & 0xFF));
                    // The color is sent before selectedColor is updated; both use the same nColor,
                    // so the order does not change the result.
                    sendColor( String.format("%06X", (0xFFFFFF & nColor)), MEMORY_NOW );
                    selectedColor = nColor;
                    ChangeSelectedColor(nColor);
                    seekBarRed.setProgress((int)(((nColor >> 16) & 0xFF) / 255.0f * 100.0f));
                    seekBarGreen.setProgress((int)(((nColor >> 8) & 0xFF) / 255.0f * 100.0f));
                    seekBarBlue.setProgress((int)(((nColor >> 0) & 0xFF) / 255.0f * 100.0f));
                }
                break;
            }
        }
        return true;
    }
    /**
     * Shows the color as six uppercase hex digits on a rounded background of that color, with text
     * color from GetTextColor.
     */
    public void ChangeSelectedColor(int nColor){
        TextView tv = findViewById(R.id.SelectedColor);
        tv.setTextColor(GetTextColor(nColor));
        tv.setText(String.format("%06X", (0xFFFFFF & nColor)));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(10);
        drawable.setColor(nColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackground(drawable);
        } else {
            tv.setBackgroundDrawable(drawable);
        }
    }
    // 背景色が明るすぎるときは、テキスト色を変更
    public static int GetTextColor(int nColor){
        // Only the green channel decides: yellow FFFF00 (G 255) gets dark gray text, red FF0000 (G
        // 0) gets white.
        if ( 170 < (nColor >> 8 & 0x000000FF) ){
            return Color.rgb(80, 80, 80);
        }
        return Color.WHITE;
    }

    /**
     * Channel selectors and step sizes; a step is added straight to the channel value in
     * changeRGB.
     */
    public static final int CHANGE_R_VALUE = 0;
    public static final int CHANGE_G_VALUE = 1;
    public static final int CHANGE_B_VALUE = 2;
    public static final int RGB_VALUE_UP = 1;
    public static final int RGB_VALUE_DOWN = -1;
    /**
     * Each of these handlers applies one ±1 step to one channel through changeRGB.
     */
    public void OnClickUpR(View view){
        changeRGB(CHANGE_R_VALUE, RGB_VALUE_UP);
    }
    public void OnClickDownR(View view){
        changeRGB(CHANGE_R_VALUE, RGB_VALUE_DOWN);
    }
    public void OnClickUpG(View view){
        changeRGB(CHANGE_G_VALUE, RGB_VALUE_UP);
    }
    public void OnClickDownG(View view){
        changeRGB(CHANGE_G_VALUE, RGB_VALUE_DOWN);
    }
    public void OnClickUpB(View view){
        changeRGB(CHANGE_B_VALUE, RGB_VALUE_UP);
    }
    public void OnClickDownB(View view){
        changeRGB(CHANGE_B_VALUE, RGB_VALUE_DOWN);
    }
    /**
     * State for the held-button repeat: the channel, the step, and the 150 ms ticks counted since
     * ACTION_DOWN.
     */
    private int m_nSelectedRGB = -1;
    private int m_nSelectedUpDown = -1;
    private int m_nStartCount = 0;

    /**
     * Starts repeat stepping while a step button is held and stops it on release. The touch
     * listener returns false, so the view still handles the event itself.
     */
    public void OnTouchRGBAdjust(View v,MotionEvent event){
        int action = event.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                // 押している間は150ms毎にカウントし、長押しで値を連続変更する
                int[] nSelected = (int[])v.getTag();
                // Reading the tag here lets one timer serve all six buttons.
                m_nSelectedRGB = nSelected[0];
                m_nSelectedUpDown = nSelected[1];
                m_nStartCount = 0;
                // Any timer left from an earlier press is cancelled first, so only one repeat runs
                // at a time.
                if( timer != null ) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    timerTask = null;
                }
                timer = new java.util.Timer();
                timerTask = new CountUpTimerTask();
                // Ticks fire at 0, 150, 300, 450 ms and so on; CountUpTimerTask starts stepping on
                // the fifth tick, about 600 ms after the press, then once every 150 ms.
                timer.schedule(timerTask, 0, 150);
                break;
            // Both release and cancel stop the repeat; cancel arrives when a parent takes over the
            // gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                timer.cancel();
                timer.purge();
                timer = null;
                timerTask = null;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                timer = null;
                break;
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts; the counter and changeRGB run on the main
     * thread through countuphandlerTimer.
     */
    class CountUpTimerTask extends TimerTask{
        @Override
        public void run() {
            countuphandlerTimer.post(new Runnable() {
                @Override
                public void run() {
                    m_nStartCount++;
                    // Ticks one to four pass without a change, so a short tap does not step
                    // through this path.
                    if( 4 < m_nStartCount ){
                        changeRGB(m_nSelectedRGB, m_nSelectedUpDown);
                    }
                }
            });
        }
    }

    /**
     * Posts to handlerTimer so the status query and the icon change run on the main thread. The
     * icon is switched back on only by message 1001.
     */
    class WatchTimerTask extends TimerTask{
        @Override
        public void run(){
            handlerTimer.post(new Runnable(){
                @Override
                public void run(){
                    if( isBleConnected() ) {                                    // Bluetooth接続状態取得
                        connctionCheck();
                    }
                    else {
                        ImageView imageView = findViewById(R.id.bluetooth);
                        imageView.setBackgroundResource(R.drawable.bluetooth_off);
                    }
                }
            });
        }
    }

    // 選択中のRGB値を1段階変更し、表示と送信を行う
    public void changeRGB(int rgbType, int changeType) {
        // Applies one step to one channel, clamps to 0..255, then sends and shows the new color.
        // The three value labels are the source of the channels, not selectedColor.
        try {
            // Leaving the palette highlight would misrepresent the color once it has been
            // adjusted.
            if (BfSelectedView != null) {
                // カラーパレットの選択表示をクリア
                BfSelectedView.Selected(false);
                BfSelectedView.invalidate();
                BfSelectedView = null;
            }
            SeekBar tmpSeekBar = null;
            int nTmpValue = 0;
            TextView tvR = findViewById(R.id.SelectedRValue);
            TextView tvG = findViewById(R.id.SelectedGValue);
            TextView tvB = findViewById(R.id.SelectedBValue);
            // Labels always hold "%03d" text once a color has been set; any parse failure is
            // logged by the catch below and nothing is sent.
            int nValueR = Integer.parseInt(tvR.getText().toString());
            int nValueG = Integer.parseInt(tvG.getText().toString());
            int nValueB = Integer.parseInt(tvB.getText().toString());
            switch (rgbType) {
                case CHANGE_R_VALUE:
                    nValueR += changeType;
                    // A press at 255 gives 256, clamped back to 255; at 0 a down step gives -1,
                    // clamped to 0.
                    if( 255 < nValueR ) nValueR = 255;
                    if( nValueR < 0 )   nValueR = 0;
                    tvR.setText(String.format("%03d", (nValueR) & 0xFF));
                    // シークバー設定
                    tmpSeekBar = findViewById(R.id.seekBarRed);
                    nTmpValue = nValueR;
                    break;
                case CHANGE_G_VALUE:
                    nValueG += changeType;
                    if( 255 < nValueG ) nValueG = 255;
                    if( nValueG < 0 )   nValueG = 0;
                    tvG.setText(String.format("%03d", (nValueG) & 0xFF));
                    // シークバー設定
                    tmpSeekBar = findViewById(R.id.seekBarGreen);
                    nTmpValue = nValueG;
                    break;
                case CHANGE_B_VALUE:
                    nValueB += changeType;
                    if( 255 < nValueB ) nValueB = 255;
                    if( nValueB < 0 )   nValueB = 0;
                    tvB.setText(String.format("%03d", (nValueB) & 0xFF));
                    // シークバー設定
                    tmpSeekBar = findViewById(R.id.seekBarBlue);
                    nTmpValue = nValueB;
                    break;
            }
            // The full color is rebuilt from all three labels, with only the chosen channel
            // changed.
            selectedColor = Color.rgb(nValueR, nValueG, nValueB);
            // Every single step sends a command, so a held button sends one every 150 ms after the
            // first 600 ms.
            sendColor(String.format("%06X", (0xFFFFFF & selectedColor)), MEMORY_NOW);
            ChangeSelectedColor(selectedColor);
            // Value to progress: 128 / 255 × 100 = 50.2, truncated to 50.
            tmpSeekBar.setProgress((int)((nTmpValue / 255.0f) * 100.0f));
        }
        catch(Exception expt)
        {
            Log.v("changeRGB()", expt.toString());
        }
    }

    // シークバーのイベント設定
    private boolean m_bTouchSeekBar = false;
    /**
     * Turns a user drag into a new channel value, a send and a label update. It relies on each
     * seek bar's tag being "Red", "Green" or "Blue" to pick the channel.
     */
    private SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // m_bTouchSeekBar is true only between a finger down and up on a seek bar, so
            // setProgress calls made by this code are skipped.
            if( m_bTouchSeekBar ) {
                // プログラムから変更された場合は無視
                if (BfSelectedView != null) {
                    BfSelectedView.Selected(false);
                    BfSelectedView.invalidate();
                    BfSelectedView = null;
                }
                // The tag is set outside this code; any other string leaves tmpSeekBar null.
                String strColor = seekBar.getTag().toString();
                int nShift = 0;
                SeekBar tmpSeekBar = null;
                TextView tmpTextView = null;
                switch (strColor) {
                    case "Red":
                        tmpSeekBar = findViewById(R.id.seekBarRed);
                        tmpTextView = findViewById(R.id.SelectedRValue);
                        nShift = 16;
                        break;
                    case "Green":
                        tmpSeekBar = findViewById(R.id.seekBarGreen);
                        tmpTextView = findViewById(R.id.SelectedGValue);
                        nShift = 8;
                        break;
                    case "Blue":
                        tmpSeekBar = findViewById(R.id.seekBarBlue);
                        tmpTextView = findViewById(R.id.SelectedBValue);
                        nShift = 0;
                        break;
                }
                // Progress to value: 50 / 100 × 255 = 127.5, truncated to 127. The round trip
                // loses precision: value 200 shows as progress 78, which maps back to 198.
                int nValue = (int) (tmpSeekBar.getProgress() / 100.0f * 255);
                tmpTextView.setText(String.format("%03d", (nValue) & 0xFF));
                // Clears the channel's eight bits, then ORs in the new value. With 0xFF00FF00,
                // setting green to 127 gives 0xFF007F00.
                selectedColor &= ~(255 << nShift);
                selectedColor |= (nValue << nShift);

                // Every progress change during a drag sends a command.
                ChangeSelectedColor(selectedColor);
                sendColor(String.format("%06X", (0xFFFFFF & selectedColor)), MEMORY_NOW);
            }

        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Gates the change listener by raising m_bTouchSeekBar for the duration of a finger gesture.
     */
    private View.OnTouchListener m_seekTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,MotionEvent event){
            int action = event.getAction();
            switch(action){
                // Set on the finger down, before the seek bar reports its first progress change.
                case MotionEvent.ACTION_DOWN:
                    // don't block event:
                    m_bTouchSeekBar = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // don't block event:
                    break;
                // Up, cancel and outside all end the gesture, so later programmatic updates are
                // ignored again.
                case MotionEvent.ACTION_UP:
                    m_bTouchSeekBar = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    m_bTouchSeekBar = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    m_bTouchSeekBar = false;
                    break;
            }
            // Returning false leaves the event to the seek bar, which still needs it to move its
            // thumb.
            return false;
        }
    };
    // メモリーボタンのイベント設定
    public View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener(){
        // Stores the current color into the pressed slot.
        public boolean onLongClick(View v){
            memoryColor(v);
            // Returning false leaves the long press unconsumed, so the view's click handler can
            // still run when the finger lifts.
            return false;
        }
    };
    /**
     * Recalls a slot: reads the color from its ColorMemory tag, sends it and updates the labels,
     * seek bars and selected-color label.
     */
    public View.OnClickListener m_onMemoryClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The highlight and BfSelectedView are cleared, so a later touch on the same swatch
            // selects and sends it again.
            if( BfSelectedView != null ) {
                // カラーパレットの選択表示をクリア
                BfSelectedView.Selected(false);
                BfSelectedView.invalidate();
            }
            BfSelectedView = null;
            // The tag, not m_strMemory, is read here; a slot never stored still holds "000000",
            // which recalls black.
            ColorMemory ColorData = (ColorMemory)view.getTag();
            // A tag of "00FF00" gives labels 000, 255, 000 and seek bars 0, 100, 0.
            int nColor = Color.parseColor("#" + ColorData.strColor);

            TextView tvR = findViewById(R.id.SelectedRValue);
            SeekBar seekBarRed = findViewById(R.id.seekBarRed);
            tvR.setText(String.format("%03d", (nColor >> 16  ) & 0xFF));
            TextView tvG = findViewById(R.id.SelectedGValue);
            SeekBar seekBarGreen = findViewById(R.id.seekBarGreen);
            tvG.setText(String.format("%03d", (nColor >> 8) & 0xFF));
            TextView tvB = findViewById(R.id.SelectedBValue);
            SeekBar seekBarBlue = findViewById(R.id.seekBarBlue);
            tvB.setText(String.format("%03d", (nColor >> 0) & 0xFF));
            // Sent as slot MEMORY_NOW, so the device shows the color without storing it.
            sendColor( String.format("%06X", (0xFFFFFF & nColor)), MEMORY_NOW );
            selectedColor = nColor;
            ChangeSelectedColor(nColor);
            seekBarRed.setProgress((int)(((nColor >> 16) & 0xFF) / 255.0f * 100.0f));
            seekBarGreen.setProgress((int)(((nColor >> 8) & 0xFF) / 255.0f * 100.0f));
            seekBarBlue.setProgress((int)(((nColor >> 0) & 0xFF) / 255.0f * 100.0f));
        }
    };
    /**
     * The memory slot stores selectedColor as six hex digits, as ChangeSelectedColor writes them,
     * also while the SelectedColor label still shows dashes. nMemoryNo is 1-based, so slot M1 goes
     * to index 0.
     */
    public void memoryColor(View view){
        // E.g. selectedColor 0xFF4387E9 becomes "4387E9", and the slot label reads "M2" with
        // "4387E9" on a second line.
        String strValue = String.format("%06X", (0xFFFFFF & selectedColor));
        TextView tvMemory = (TextView)view;
        // The tag object is updated in place, so OnClickSendData and the click listener see the
        // new color at once.
        ColorMemory cm = (ColorMemory)tvMemory.getTag();
        cm.strColor = strValue;
        int nMemoryNo = cm.nMemoryNo;
        // Only slots numbered from 1 are copied into m_strMemory; the tags built in onCreate use 1
        // to 5.
        if( nMemoryNo > 0 ){
            // RAMのメモリー
            m_strMemory[nMemoryNo - 1] = strValue;
        }
        // Viewに表示させる
        if( tvMemory != null ) {
            // The text color is derived from selectedColor through GetTextColor, the same rule as
            // the selected-color label.
            tvMemory.setText("M" + (String.valueOf(nMemoryNo)) + "\n" + strValue);
            tvMemory.setTextColor(GetTextColor(selectedColor));
            tvMemory.setTag(cm);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(10);
            drawable.setColor(selectedColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tvMemory.setBackground(drawable);
            } else {
                tvMemory.setBackgroundDrawable(drawable);
            }
        }
    }

    // strColorを送信（メモリー記録なし）
    // strColor(RGB値:例FFFFFF)をBluetooth経由で送る。
    public static void sendColor( String strColor, int nMemoryNo){
        // Static, so the other static members can call it. A communicator must exist and the last
        // status poll must have reported power on; otherwise only a toast is shown.
        if( myBTCommunicator != null ) {
            if( g_bPowerOn ) {
                // Red sent for immediate display gives "0WM0FF0000\r\n".
                String strCmd = "0WM" + String.valueOf(nMemoryNo) + strColor + "\r\n";

                // Code 3 is posted before the code 0 message that carries the command text; both
                // go through btcHandler in that order.
                sendBTCmessage(0, 3);
                sendBTCmessage(0, 0, strCmd);
            }
            else {
                showToastShort("本体のPowerをOnにして下さい。");
            }
        }
        else{
            showToastShort("Bluetooth通信が確認できません");
        }
    }
    // 本体のメモリーに書き込む
    public void sendMemoryColor( String strMemoryColor ){
        // Writes all slot colors to the device's memory; besides a communicator and power on, the
        // last status must report the memory lock off.
        if( myBTCommunicator != null ) {
            if( g_bPowerOn ) {
                if( g_bMemLockOn == false) {
                    // strMemoryColor from OnClickSendData is 60 hex digits: five slots plus five
                    // "000000" fillers.
                    String strCmd = "0WN" + strMemoryColor + "\r\n";
                    sendBTCmessage(0, 3);
                    sendBTCmessage(0, 0, strCmd);
                    // Code 1 is the same code that myHandler treats as the memory write result.
                    sendBTCmessage(0, 1);
                }
                else {
                    showToastShort("メモリロックをOffにして下さい。");
                }
            }
            else {
                showToastShort("本体のPowerをOnにして下さい。");
            }
        }
        else{
            showToastShort("Bluetooth通信が確認できません");
        }
    }
    // 本体のメモリーから読み取る
    public int readColorFromMemory(){
        // Returns 0 in every case; the colors arrive later through myHandler case 2, which fills
        // the slots.
        int nRet = 0;
        if( myBTCommunicator != null ) {
            if( g_bPowerOn ) {
                // The same 3, command, then follow-up code pattern as the other commands, here
                // with code 2.
                String strCmd = "0RN\r\n";
                sendBTCmessage(0, 3);
                sendBTCmessage(0, 0, strCmd);
                sendBTCmessage(0, 2);
            }
            else {
                showToastShort("本体のPowerをOnにして下さい。");
            }
        }
        else{
            showToastShort("Bluetooth通信が確認できません");
        }
        return nRet;
    }
    // 本体の接続と、Power状態及びメモリロック状態を得る
    public void connctionCheck(){
        // Unlike the other commands this is not gated on g_bPowerOn, since its reply is what sets
        // that flag.
        String strCmd = "0RS\r\n";
        if( myBTCommunicator != null ) {
            sendBTCmessage(0, 3);
            sendBTCmessage(0, 0, strCmd);
            // The reply is handled in myHandler case 4.
            sendBTCmessage(0, 4);
        }
        else{
            showToastShort("Bluetooth通信が確認できません");
        }
    }
    // mylong ミリ秒後にmessageを送信
    // mylongが0の場合は即送信
    // 即送信、そうでない場合の処理を纏めるため、こちらを使用して下さい。
    public static void sendBTCmessage(int mylong, int message) {
        // Packs the code under "message" for the receiving handler; mylong above zero delays
        // delivery by that many milliseconds.
        Bundle myBundle = new Bundle();
        // new Handler() needs a Looper on the calling thread, such as the main thread; the local
        // handler only provides obtainMessage.
        Handler handler = new Handler();
        myBundle.putInt("message", message);
        // sendMessage on btcHandler makes btcHandler the message's target, so the local handler
        // never receives it.
        Message myMessage = handler.obtainMessage();
        myMessage.setData(myBundle);
        // With no communicator handler the message is silently discarded.
        if(btcHandler != null) {
            if( mylong == 0 )
                btcHandler.sendMessage(myMessage);
            else
                btcHandler.sendMessageDelayed(myMessage, mylong);
        }
    }
    // mylong ミリ秒後にmessageを送信
    // mylongが0の場合は即送信
    // 即送信、そうでない場合の処理を纏めるため、こちらを使用して下さい。
    public static void sendBTCmessage(int mylong,int message,String value1) {
        // Same as the two-argument form, plus a "value1" string, which carries the command text
        // for code 0.
        Bundle myBundle = new Bundle();
        Handler handler = new Handler();
        myBundle.putInt("message", message);
        myBundle.putString("value1",value1);
        Message myMessage = handler.obtainMessage();
        myMessage.setData(myBundle);
        if(btcHandler != null) {
            if( mylong == 0 )
                btcHandler.sendMessage(myMessage);
            else
                btcHandler.sendMessageDelayed(myMessage, mylong);
        }
    }
    /**
     * Built on the main thread with the activity, so it runs on the main thread and can touch
     * views. Replies are keyed by "message"; data replies carry their text in "value1".
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message myMessage) {
            switch (myMessage.getData().getInt("message")) {
                // Only this code turns the icon on and sets mConnected; the watch timer turns the
                // icon off whenever mConnected is false.
                case 1001:    // we are connected to a device
                    connectingProgressDialog.dismiss();
                    ImageView imageView = findViewById(R.id.bluetooth);
                    imageView.setBackgroundResource(R.drawable.bluetooth_on);
                    mConnected = true;
                    showToastShort(getResources().getString(R.string.connected));
                    break;
                // Both references are dropped, so the next startBTCommunicator builds a new
                // communicator.
                case 1002:    // failed to connect to the device
                    connectingProgressDialog.dismiss();
                    showToastLong("機器に接続できません");
                    myBTCommunicator = null;
                    btcHandler = null;
                    break;
                // Tears down the communicator first, then shows the error dialog once until
                // doPositiveClick clears bt_error_pending.
                case 1005:    //the connection with the device is lost
                    destroyBTCommunicator();
                    if (!bt_error_pending) {
                        bt_error_pending = true;
                        // The connection was lost
                        DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                                R.string.bt_error_dialog_title, R.string.bt_error_dialog_message);
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                    break;
                // Only a toast; the connection state is left unchanged.
                case 1004:    //there is no response from the device
                    showToastLong("応答がありません");
                    break;
                case 1:    // 本体メモリーへの書き込み結果
                    // A reply containing "0%%" counts as failure; any other reply counts as
                    // success.
                    if( myMessage.getData().getString("value1").indexOf("0%%") == -1){
                        showToastLong("送信完了しました");
                    }
                    else{
                        showToastLong("送信失敗しました");
                    }
                    break;
                // Fills the five slots from the device's memory reply.
                case 2:    // 本体メモリーからの読み取り結果
                    String strColorMemoryData = myMessage.getData().getString("value1");
                    // Only a 65-character reply without "0%%" is parsed; any other is shown in a
                    // toast as an error.
                    if( strColorMemoryData.indexOf("0%%") == -1 && strColorMemoryData.length() == 65){
                        try {
                            // The first three characters are skipped; the next 30 give five
                            // six-digit colors, e.g. characters 0..5 for M1 and 6..11 for M2. The
                            // rest of the reply is not read.
                            String strMemoryData = strColorMemoryData.substring(3);
                            // メモリーの色情報を画面に表示
                            for (int nMemIdx = 0; nMemIdx < MemoryViewList.length; nMemIdx++) {
                                // m_strMemory and the tags are both overwritten, so a later file
                                // write or device send uses the received colors.
                                m_strMemory[nMemIdx] = strMemoryData.substring((nMemIdx * 6), ((nMemIdx * 6) + 6));
                                int nMemoryColor = Color.parseColor("#" + m_strMemory[nMemIdx]);
                                TextView tvMemory = findViewById(MemoryViewList[nMemIdx]);
                                tvMemory.setText("M" + String.valueOf(nMemIdx + 1) + "\n" + m_strMemory[nMemIdx]);
                                tvMemory.setTextColor(GetTextColor(nMemoryColor));
                                tvMemory.setTag(new ColorMemory(nMemIdx + 1, m_strMemory[nMemIdx]));
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(10);
                                drawable.setColor(nMemoryColor);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    tvMemory.setBackground(drawable);
                                } else {
                                    tvMemory.setBackgroundDrawable(drawable);
                                }
                                tvMemory.invalidate();
                            }
                            showToastShort("読み込み完了");
                        } catch (Exception e) {
                            Log.d("RecvData", e.toString());
                        }
                    }
                    else
                        showToastShort("取得データエラー:" + strColorMemoryData);
                    break;
                // Applies the status reply from connctionCheck, sent about once a second by the
                // watch timer.
                case 4:    // 接続状態の確認結果
                    String strStatus = myMessage.getData().getString("value1");
                    // An empty reply is taken as a lost device: the communicator is destroyed and
                    // the next watch tick shows the icon off.
                    if("".equals(strStatus)){
                        destroyBTCommunicator();
                        break;
                    }
                    // Replies shorter than ten characters keep the previous power and lock flags.
                    if( 10 <= strStatus.length() ) {
                        // Positions 3 and 4 are read from the start of the reply, so for "0RS10"
                        // followed by five more characters, power is on and the lock is off.
                        String strPower = strStatus.substring(3, 4);             // デバイスのPowerはON/OFFされましたか
                        String strMemLock = strStatus.substring(4, 5);       // デバイスはロックされていますか？
                        // Flags are updated only when the reply contains "0RS".
                        if (strStatus.indexOf("0RS") != -1) {
                            if (strPower.equals("1")) {
                                g_bPowerOn = true;
                            } else {
                                g_bPowerOn = false;
                            }
                            if (strMemLock.equals("1")) {
                                g_bMemLockOn = true;
                            } else {
                                g_bMemLockOn = false;
                            }
                        }
                    }
                    break;
                default:    //it is a kind of myMessage, we did not understand.
                    break;
            }
        }
    };


    /**
     * Opens the device list unless it is already open; the chosen device comes back under
     * REQUEST_CONNECT_DEVICE.
     */
    private void selectController() {
        if (m_deviceListActivity == null) {
            m_deviceListActivity = new Intent(this, DeviceListActivity.class);
            startActivityForResult(m_deviceListActivity, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Asks the user to make this phone discoverable; the framework shows its own prompt.
     */
    private void enDiscoverable(){
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Discoverable duration in seconds.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
        startActivity(discoverableIntent);
    }

    /**
     * Starts an asynchronous read; the slots are updated later in myHandler case 2.
     */
    public void OnClickReceiveData(View view){
        // メモリーから読み取り
        readColorFromMemory();
    }
    /**
     * Concatenates the colors from each slot's ColorMemory tag in slot order, so unset slots
     * contribute "000000".
     */
    public void OnClickSendData(View view){
        // メモリーへ書き込み
        String strMemColor = "";
        int idxMemoryId;
        for( idxMemoryId = 0; idxMemoryId < MemoryViewList.length; idxMemoryId++ ){
            TextView tvMemory = findViewById(MemoryViewList[idxMemoryId]);
            ColorMemory cm = (ColorMemory)tvMemory.getTag();
            strMemColor += cm.strColor;
        }
        // 10色分になるまで000000で埋める
        for( ; idxMemoryId < 10; idxMemoryId++ ){
            // Five slots plus five fillers give 60 hex digits in total.
            strMemColor += ("000000");
        }
        // The send is dropped with a toast when there is no communicator, power is off or the
        // memory lock is on.
        sendMemoryColor( strMemColor );
    }
    /**
     * The shuffle result is handled in onActivityResult under REQUEST_RANDOM, which reads
     * selectedColor.
     */
    public void OnClickShuffle(View view) {
        Intent randomActivity = new Intent(this, RandomActivity.class);
        startActivityForResult(randomActivity, REQUEST_RANDOM);
        // The palette highlight is cleared right away, before the shuffle screen returns.
        if (BfSelectedView != null) {
            // カラーパレットの選択表示をクリア
            BfSelectedView.Selected(false);
            BfSelectedView.invalidate();
        }
        BfSelectedView = null;
    }
    /**
     * Drops any current connection and reopens the device list; connecting again runs through
     * onActivityResult.
     */
    public void OnClickBluetooth(View view) {
        destroyBTCommunicator();
        selectController();
    }

    /**
     * Static so that static senders such as sendColor can report problems.
     */
    public static void showToastShort(String textToShow) {
        mShortToast.setText(textToShow);
        mShortToast.show();
    }
    public static void showToastLong(String textToShow)
    {
        mLongToast.setText(textToShow);
        mLongToast.show();
    }
    /**
     * Blocks the calling thread for msec milliseconds by waiting on this activity's monitor; an
     * interrupt ends the wait early and is ignored.
     */
    public synchronized void sleep(long msec) {
        try {
            // synchronized is required because wait() may only be called while holding the
            // object's monitor.
            wait(msec);
        }catch(InterruptedException e){
        }
    }
}
