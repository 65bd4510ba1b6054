/*
 * Cycles through a fixed 13-color palette. The current color is shown in the middle with its
 * neighbours on either side, and its swatch in the palette row gets a white frame. The current
 * index changes from a swatch tap, a horizontal fling that starts in the swap area, or a repeating
 * timer whose period comes from the seek bar. Every change goes through SetColorToTextView, which
 * redraws the panels and frames, sends the color through MainActivity and records it there. The
 * timer runs on its own thread and posts each step to a Handler, so view updates happen on the
 * main thread.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class RandomActivity extends Activity {
    private GestureDetector mGestureDetector;

    private Timer mRandomtimer;

    /**
     * Palette as hex strings in display order; its length must match both view-id arrays below, or
     * setColorPallet skips styling the swatches.
     */
    private String[] mColorPallet = {
            "#FF0000"
            , "#87CEEB"
            , "#00FF00"
            , "#0000FF"
            , "#3366FF"
            , "#FF00FF"
            , "#FF9900"
            , "#800080"
            , "#800000"
            , "#FF6600"
            , "#008000"
            , "#333399"
            , "#9999FF",};

    /**
     * Field initializers run in textual order, so this must stay below mColorPallet; 13 entries
     * make the starting index 6.
     */
    private int mColorPalletNum = mColorPallet.length;
    private int mNowColorIdx = mColorPalletNum / 2;

    private RandomTimerTask mRandomtimerTask = null;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run there.
     */
    private Handler mhandlerTimer = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_random);
        DisplayMetrics disp = getResources().getDisplayMetrics();
        getWindow().setLayout((int) (disp.widthPixels * 0.95), (int) (disp.heightPixels * 0.7));

        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        SetColorToTextView(mNowColorIdx);
        setColorPallet();
        //--- シークバーの設定
        SeekBar sk = findViewById(R.id.seekBar);
        sk.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running timer so that no further steps are posted after the activity is gone.
        if (mRandomtimer != null) {
            mRandomtimer.cancel();
            mRandomtimer.purge();
            mRandomtimer = null;
            mRandomtimerTask = null;
        }
        Intent intent = new Intent();
        intent.putExtra("SelectedFileName", "aaa");
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Every touch is fed to the gesture detector first; the detector's return value does not
        // decide whether the event is consumed.
        return super.onTouchEvent(e);
    }

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    View SwapArea = findViewById(R.id.SwapArea);
                    // Bounds of SwapArea taken from its position and size; only a fling whose
                    // starting point lies inside them changes the color.
                    Rect rtSwapArea = new Rect((int) SwapArea.getX(), (int) SwapArea.getY(),
                            (int) SwapArea.getX() + SwapArea.getWidth(),
                            (int) SwapArea.getY() + SwapArea.getHeight());

                    if (rtSwapArea.contains((int) e1.getX(), (int) e1.getY())) {
                        // A rightward fling steps back one color and a leftward one steps forward,
                        // whatever the speed or the vertical movement.
                        if (e1.getX() < e2.getX()) {
                            //--- スワイプ　右
                            mNowColorIdx = getBackColorIdx(mNowColorIdx);
                            SetColorToTextView(mNowColorIdx);
                        } else {
                            //--- スワイプ　左
                            mNowColorIdx = getNextColorIdx(mNowColorIdx);
                            SetColorToTextView(mNowColorIdx);
                        }
                    }

                    return false;
                }
            };

    private void SetColorToTextView(int nNowColorIdx) {
        //---左の色
        int nLeftColorIdx = getBackColorIdx(nNowColorIdx);
        //---中央の色
        int nCenterColorIdx = nNowColorIdx;
        //---右の色
        int nRightColorIdx = getNextColorIdx(nNowColorIdx);

        //--- 左
        TextView textLeft = findViewById(R.id.LeftColor);
        // Color.parseColor sets full alpha, so "#87CEEB" becomes 0xFF87CEEB.
        int nLeftColor = Color.parseColor(mColorPallet[nLeftColorIdx]);
        textLeft.setBackgroundColor(nLeftColor);

        //--- 中央
        TextView textCenter = findViewById(R.id.CenterColor);
        int nCenterColor = Color.parseColor(mColorPallet[nCenterColorIdx]);
        textCenter.setBackgroundColor(nCenterColor);
        // The label's text color is chosen by MainActivity.GetTextColor from the center color, and
        // the label shows the hex string itself.
        textCenter.setTextColor(MainActivity.GetTextColor(nCenterColor));
        textCenter.setText(mColorPallet[nCenterColorIdx]);

        //--- 右
        TextView textRight = findViewById(R.id.RightColor);
        int nRightColor = Color.parseColor(mColorPallet[nRightColorIdx]);
        textRight.setBackgroundColor(nRightColor);

        //--- パレット背景
        if (nCenterColorIdx >= 0 && nCenterColorIdx < mColorPalletBackId.length) {
            // All frames are reset to one shared empty drawable first, so only the new center
            // keeps the white 1-pixel rounded border.
            GradientDrawable tmpD = new GradientDrawable();
            for (int nIdx = 0; nIdx < mColorPalletBackId.length; nIdx++) {
                View vOther = findViewById(mColorPalletBackId[nIdx]);
                vOther.setBackground(tmpD);
            }
            //--- 中央だけ白色の領域を点ける
            View vSelected = findViewById(mColorPalletBackId[nCenterColorIdx]);
            GradientDrawable d = new GradientDrawable();
            d.setCornerRadius(10.0f);
            d.setStroke(1, Color.parseColor("#FFFFFF"));
            vSelected.setBackground(d);
        }
        //--- 色を送信
        MainActivity.sendColor(String.format("%06X",0xFFFFFF & nCenterColor),MainActivity.MEMORY_NOW);

        // The send just above masks off alpha and formats six uppercase hex digits, e.g.
        // 0xFFFF9900 becomes "FF9900"; the full color with alpha is also stored in
        // MainActivity.selectedColor.
        MainActivity.selectedColor = nCenterColor;

    }

    private int getNextColorIdx(int nNowColorIdx) {
        // Steps forward from the mNowColorIdx field and wraps past the end: with 13 colors, 12
        // gives 0.
        int nRet = mNowColorIdx + 1;
        if (mColorPalletNum <= nRet) {
            nRet = 0;
        }
        return nRet;
    }

    private int getBackColorIdx(int nNowColorIdx) {
        // Steps back from the given index and wraps below zero: with 13 colors, 0 gives 12.
        int nRet = nNowColorIdx - 1;
        if (nRet < 0) {
            nRet = mColorPalletNum - 1;
        }
        return nRet;
    }

    public View.OnClickListener m_ClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The tag is the palette index set in setColorPallet; the tapped swatch becomes the
            // center and is sent immediately.
            int nIdx = (int) v.getTag();
            mNowColorIdx = nIdx;
            SetColorToTextView(mNowColorIdx);
        }
    };

    private void setColorPallet() {

        DisplayMetrics disp = getResources().getDisplayMetrics();
        // Splits 90% of screen width into 13 slots: a 1080-pixel screen gives 972/13, truncated to
        // 74, so each swatch is 59 pixels wide and each frame 74.
        int nPalletWidth = (int) (disp.widthPixels * 0.90 / mColorPalletId.length);

        if (mColorPallet.length == mColorPalletId.length && mColorPalletBackId.length == mColorPalletId.length) {
            for (int nIdx = 0; nIdx < mColorPalletId.length; nIdx++) {
                TextView tv = findViewById(mColorPalletId[nIdx]);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(10.0f);
                drawable.setColor(Color.parseColor(mColorPallet[nIdx]));
                tv.setBackground(drawable);
                tv.getLayoutParams().width = (int) (nPalletWidth * 0.80f);
                // Heights are fixed pixel counts; each frame is 8 pixels taller than its swatch so
                // the white border can show around it.
                tv.getLayoutParams().height = 180;
                tv.setOnClickListener(m_ClickListener);
                // The index stored here is read back by m_ClickListener.
                tv.setTag(nIdx);
                View v = findViewById(mColorPalletBackId[nIdx]);
                v.getLayoutParams().width = (nPalletWidth);
                v.getLayoutParams().height = 188;
            }
        }
    }

    /**
     * 色変更ボタン(スタートボタン）
     */
    public void OnClickRandomStart(View view) {
        ImageView ivStart = findViewById(R.id.random_start_btn);
        ImageView ivStop = findViewById(R.id.random_stop_btn);

        ivStart.setImageResource(R.drawable.random_start2);
        ivStop.setImageResource(R.drawable.random_stop);

        SeekBar sk = findViewById(R.id.seekBar);
        // Seek bar progress 0 means one second; this count of seconds, times 1000, becomes the
        // timer period in milliseconds.
        int nInterval = sk.getProgress() + 1;

        // A cancelled java.util.Timer accepts no new tasks, so restarting always builds a fresh
        // Timer and task.
        if (mRandomtimer != null) {
            mRandomtimer.cancel();
            mRandomtimer.purge();
            mRandomtimer = null;
            mRandomtimerTask = null;
        }

        mRandomtimer = new Timer();
        mRandomtimerTask = new RandomTimerTask();
        // Zero delay makes the first step happen right away, followed by one step per period.
        mRandomtimer.schedule(mRandomtimerTask, 0, nInterval * 1000);

    }

    /**
     * 色変更停止ボタン
     */

    public void OnClickRandomStop(View view) {

        ImageView ivStart = findViewById(R.id.random_start_btn);
        ImageView ivStop = findViewById(R.id.random_stop_btn);

        ivStart.setImageResource(R.drawable.random_start);
        ivStop.setImageResource(R.drawable.random_stop2);

        // Stopping drops the timer if one is running; the current index and the sent color stay as
        // they are.
        if (mRandomtimer != null) {
            mRandomtimer.cancel();
            mRandomtimer.purge();
            mRandomtimer = null;
            mRandomtimerTask = null;
        }
    }

    class RandomTimerTask extends TimerTask {

        public void run() {

            // TimerTask.run executes on the timer's thread, so the step is posted to the
            // main-thread Handler before any view is touched.
            mhandlerTimer.post(new Runnable() {
                public void run() {
                    Log.d("Ramdom", "run");
                    mNowColorIdx = getNextColorIdx(mNowColorIdx);
                    SetColorToTextView(mNowColorIdx);
                }
            });
        }
    }

    public OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            TextView random_interval = findViewById(R.id.random_interval);
            // Shows the same one-based seconds value that the timer period uses.
            String strText = String.valueOf(progress + 1) + "sec";
            random_interval.setText(strText);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int nInterval = seekBar.getProgress() + 1;

            // A new interval is applied only while a timer is running; when stopped, the value is
            // read again at the next start.
            if (mRandomtimer != null) {
                mRandomtimer.cancel();
                mRandomtimer.purge();
                mRandomtimer = null;
                mRandomtimerTask = null;
                mRandomtimer = new Timer();
                mRandomtimerTask = new RandomTimerTask();
                mRandomtimer.schedule(mRandomtimerTask, 0, nInterval * 1000);
            }
        }

    };

    /**
     * View ids of the 13 swatches in palette order; position i shows mColorPallet[i].
     */
    int[] mColorPalletId = {
            R.id.random_pallet01, R.id.random_pallet02, R.id.random_pallet03
            , R.id.random_pallet04, R.id.random_pallet05, R.id.random_pallet06
            , R.id.random_pallet07, R.id.random_pallet08, R.id.random_pallet09
            , R.id.random_pallet10, R.id.random_pallet11, R.id.random_pallet12
            , R.id.random_pallet13,};

    /**
     * Frame views behind each swatch, in the same order; SetColorToTextView draws the white border
     * on the center's frame.
     */
    int[] mColorPalletBackId = {
            R.id.random_pallet01_back, R.id.random_pallet02_back, R.id.random_pallet03_back
            , R.id.random_pallet04_back, R.id.random_pallet05_back, R.id.random_pallet06_back
            , R.id.random_pallet07_back, R.id.random_pallet08_back, R.id.random_pallet09_back
            , R.id.random_pallet10_back, R.id.random_pallet11_back, R.id.random_pallet12_back
            , R.id.random_pallet13_back,};

}
