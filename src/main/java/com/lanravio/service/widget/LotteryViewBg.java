/*
 * Paints the static board: each prize's position picks a cell of the 3x3 grid, drawn as an inset
 * rounded square with text, and position 4 is styled darker with the centre label in place of its
 * prize text.
 */
package com.lanravio.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanravio.service.entity.PrizeEntity;

import java.util.ArrayList;
import java.util.List;

/** The 3x3 lottery board: a prize text on each outer cell, the spin's cost in the centre. */
public class LotteryViewBg extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PrizeEntity> prizes = new ArrayList<>();
    private String centreLabel = "";

    public LotteryViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void bindPrizes(List<PrizeEntity> prizes, String centreLabel) {
        // Copied so later edits to the caller's list only show after the next bind.
        this.prizes = new ArrayList<>(prizes);
        this.centreLabel = centreLabel;
        invalidate();
    }

    /** The board is square, as wide as it may be. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the measured width, so cells stay square whatever height the layout
        // offers.
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // A twentieth of a cell serves as both the gap and the corner radius, e.g. 15 px on a 900
        // px board.
        float pad = w / 20;
        for (PrizeEntity prize : prizes) {
            // Row by row: e.g. position 5 gives column 2, row 1, so left is 2w and top is h.
            float left = prize.getPosition() % 3 * w;
            float top = prize.getPosition() / 3 * h;
            boolean centre = prize.getPosition() == 4;
            paint.setColor(Color.parseColor(centre ? "#7B1FA2" : "#EDE7F6"));
            canvas.drawRoundRect(left + pad, top + pad, left + w - pad, top + h - pad, pad, pad, paint);
            paint.setColor(centre ? Color.WHITE : Color.parseColor("#4A148C"));
            paint.setTextSize(centre ? h / 7 : h / 4);
            canvas.drawText(centre ? centreLabel : prize.getText(), left + w / 2, top + h / 2 + h / 12, paint);
        }
    }
}
