/*
 * Draws one square palette swatch filled with the Integer color stored in the view's tag. In
 * square mode it draws a rounded square labelled "Clear"; otherwise it draws a flat-topped
 * hexagon. Both shapes fill 90% of the side and are centered. When marked selected, a white
 * outline of the same shape at 95% is drawn over the fill. The tag must be set before the first
 * draw, and neither SetSquare nor Selected triggers a redraw on its own.
 */
package com.garmeren.snets.fullcolorledapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class ColorView extends View {
    /**
     * Side length in pixels, used for both measured dimensions and for all of the drawing
     * geometry.
     */
    private int size = 0;
    private boolean m_bSquare = false;
    /**
     * Text size for the "Clear" label; it is read only in square mode and stays 0 when the
     * two-argument constructor is used.
     */
    private float m_fTxtsize = 0;
    private boolean g_bSelected = false;

    public ColorView(Context context, int viewSize) {
        super(context);
        size = viewSize;
    }

    public ColorView(Context context, int viewSize, boolean bSquare, float fTextSize) {
        super(context);
        m_bSquare = bSquare;
        m_fTxtsize = fTextSize;
        size = viewSize;
    }

    public void SetSquare(boolean bFlg) {
        m_bSquare = bFlg;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent measured, so the view is always size by size pixels,
        // whatever the layout constraints.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint base = new Paint();

        base.setStyle(Paint.Style.FILL);
        // The tag must hold an Integer color; a null or non-Integer tag makes this cast or its
        // unboxing throw.
        base.setColor((Integer) getTag());

        float marginSize = size * 0.9f;
        float marginLineSize = size * 0.95f;
        Path path = new Path();
        if (m_bSquare) {
            RectF rect = new RectF(0, 0, marginSize, marginSize);
            // Centers the 90% rectangle: with size 100 it spans 0 to 90 and then shifts by 5, to 5
            // to 95.
            rect.offset((size - marginSize) / 2, (size - marginSize) / 2);
            canvas.drawRoundRect(rect, 20, 20, base);
            Paint ptText = new Paint();
            ptText.setTextAlign(Paint.Align.CENTER);
            ptText.setTextSize(m_fTxtsize);
            Paint.FontMetrics fm = ptText.getFontMetrics();
            // Baseline offset that centers the text vertically: ascent is negative, so with ascent
            // -28 and descent 7 this gives 10.5 pixels below the middle.
            float center = (-1 * (fm.ascent + fm.descent)) / 2;
            ptText.setColor(Color.parseColor("#FFFFFF"));
            ptText.setAntiAlias(true);
            canvas.drawText("Clear", getWidth()/2,getHeight()/2 + center,ptText);
        } else {
            {
                // The hexagon has corners at quarter and three-quarter width on the top and bottom
                // edges and at mid-height on the sides; size 100 gives
                // (22.5,0),(67.5,0),(90,45),(67.5,90),(22.5,90),(0,45) before the 5-pixel
                // centering shift.
                path.moveTo(marginSize * 0.25f, 0);
                path.lineTo(marginSize * 0.75f, 0);
                path.lineTo(marginSize, marginSize * 0.5f);
                path.lineTo(marginSize * 0.75f, marginSize);
                path.lineTo(marginSize * 0.25f, marginSize);
                path.lineTo(0, marginSize * 0.5f);
                path.lineTo(marginSize * 0.25f, 0);
                path.offset((size - marginSize) / 2, (size - marginSize) / 2);
                canvas.drawPath(path, base);
            }
        }

        if (g_bSelected) {
            //Line描画用
            Paint baseLine = new Paint();
            baseLine.setStyle(Paint.Style.STROKE);
            baseLine.setColor(Color.WHITE);
            if (m_bSquare) {
                // The outline uses 95% so it falls in the margin between the 90% fill and the view
                // edge, e.g. 2.5 to 97.5 for size 100 against a fill of 5 to 95.
                RectF rect = new RectF(0, 0, marginLineSize, marginLineSize);
                rect.offset((size - marginLineSize) / 2, (size - marginLineSize) / 2);
                canvas.drawRoundRect(rect, 20, 20, baseLine);
            } else {
                //パレット
                Path pathLine = new Path();
                pathLine.moveTo((marginLineSize * 0.25f), 0);
                pathLine.lineTo(marginLineSize * 0.75f, 0);
                pathLine.lineTo(marginLineSize, marginLineSize * 0.5f);
                pathLine.lineTo(marginLineSize * 0.75f, marginLineSize);
                pathLine.lineTo(marginLineSize * 0.25f, marginLineSize);
                pathLine.lineTo(0, marginLineSize * 0.5f);
                pathLine.lineTo(marginLineSize * 0.25f, 0);
                pathLine.offset((size - marginLineSize) / 2, (size - marginLineSize) / 2);
                canvas.drawPath(pathLine, baseLine);
            }
        }
    }

    /**
     * 選択中ボタン
     */
    public void Selected(boolean p_bFlg) {

        // Only stores the flag; the outline appears or disappears on the next onDraw.
        g_bSelected = p_bFlg;

    }

}
