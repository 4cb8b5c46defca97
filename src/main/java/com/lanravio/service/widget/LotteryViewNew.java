/*
 * The highlight moves by reposting one Runnable on the view's queue; each run advances step one
 * place along prizePositions and redraws. Free turning and stopping share that loop: with
 * stepsLeft 0 it steps every 60 ms without end, and with stepsLeft set it counts down and ends on
 * the target.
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
import java.util.Arrays;
import java.util.List;

/**
 * The highlight that turns over the 3x3 lottery board (cells 0-8 row by row, 4 is the centre).
 * startLottery() sets it turning clockwise and fires the centre-button listener. It turns until
 * a result is flagged (setStartFlags(true)) and startRotate() runs one more lap that slows down
 * onto the cell given to setLottery; then onTransferWinning is called.
 */
public class LotteryViewNew extends View {
    private static final long STEP_MS = 60;
    /** Board list index to grid cell: the eight prizes run clockwise from the top-left cell. */
    public List<Integer> prizePositions = Arrays.asList(0, 1, 2, 5, 8, 7, 6, 3);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PrizeEntity> prizes = new ArrayList<>();
    private List<PrizeEntity> shownPrizes = new ArrayList<>();
    private boolean startFlags;
    /**
     * A grid cell 0-8, not a list index; startRotate looks up its index in prizePositions.
     */
    private int lottery;
    private int listPosition;
    /** Index in prizePositions of the highlighted cell; -1 before the first spin. */
    private int step = -1;
    /**
     * True while the Runnable is posted; only the step that reaches the target clears it.
     */
    private boolean turning;
    /** Steps left to the target cell while stopping, else 0. */
    private int stepsLeft;
    private OnTransferWinningListener onTransferWinningListener;
    private OnCenterBtnClickListener onCenterBtnClickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps past the last entry, e.g. index 7 (cell 3) goes to 0 (cell 0); the first run
            // from -1 lands on cell 0.
            step = (step + 1) % prizePositions.size();
            invalidate();
            // Decremented after moving, so the step that brings stepsLeft to 0 is the one that
            // lands on the target, and no further run is posted.
            if (stepsLeft > 0 && --stepsLeft == 0) {
                turning = false;
                if (onTransferWinningListener != null) {
                    onTransferWinningListener.onTransferWinning(listPosition);
                }
                return;
            }
            // the last lap slows down step by step
            postDelayed(this, stepsLeft > 0 && stepsLeft < 8 ? STEP_MS * (9 - stepsLeft) : STEP_MS);
        }
    };

    public interface OnTransferWinningListener {
        /** The wheel stopped on the result; listPosition is its index in the board list. */
        void onTransferWinning(int listPosition);
    }

    public interface OnCenterBtnClickListener {
        void onClick();
    }

    public LotteryViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTransferWinningListener(OnTransferWinningListener listener) {
        onTransferWinningListener = listener;
    }

    public void setOnCenterBtnClick(OnCenterBtnClickListener listener) {
        onCenterBtnClickListener = listener;
    }

    /** True once the spin's result is known, so the wheel may stop. */
    public void setStartFlags(boolean startFlags) {
        this.startFlags = startFlags;
    }

    public void setPrizes(List<PrizeEntity> prizes) {
        // Only stored; nothing is drawn from it until refreshPrizes copies it.
        this.prizes = prizes;
    }

    /** Shows the prizes last set. */
    public void refreshPrizes() {
        shownPrizes = new ArrayList<>(prizes);
        invalidate();
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    /** The cell to stop on. */
    public void setLottery(int lottery) {
        this.lottery = lottery;
    }

    /** Presses the centre button: the highlight turns and the listener runs. Ignored while stopping. */
    public void startLottery() {
        // A press mid-stop would otherwise fire the centre listener again during the countdown.
        if (stepsLeft > 0) {
            return;
        }
        keepTurning();
        if (onCenterBtnClickListener != null) {
            onCenterBtnClickListener.onClick();
        }
    }

    /** Stops the turning on the target cell, once the result is flagged. */
    public void startRotate() {
        // Nothing happens until the flag is set, and a call during a stop is ignored so the
        // countdown is not restarted.
        if (!startFlags || stepsLeft > 0) {
            return;
        }
        int size = prizePositions.size();
        // One full lap plus the distance to the target's index: e.g. at index 2 with lottery 8
        // (index 4), stepsLeft is 8 + 2 = 10, and ten steps end on index 4.
        stepsLeft = size + Math.floorMod(prizePositions.indexOf(lottery) - step, size);
        // If already turning, the running loop just picks up stepsLeft; otherwise this starts it,
        // so a stop also works without startLottery first.
        keepTurning();
    }

    private void keepTurning() {
        if (!turning) {
            turning = true;
            postDelayed(turn, STEP_MS);
        }
    }

    /** The board is square, as wide as it may be. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (step < 0) {
            return;
        }
        // Only the highlighted cell is drawn, as a rounded square with the text of any shown prize
        // placed in that cell.
        int cell = prizePositions.get(step);
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float left = cell % 3 * w;
        float top = cell / 3 * h;
        float pad = w / 20;
        paint.setColor(Color.parseColor("#FFC107"));
        canvas.drawRoundRect(left + pad, top + pad, left + w - pad, top + h - pad, pad, pad, paint);
        paint.setColor(Color.parseColor("#3E1F00"));
        paint.setTextSize(h / 4);
        for (PrizeEntity prize : shownPrizes) {
            if (prize.getPosition() == cell) {
                canvas.drawText(prize.getText(), left + w / 2, top + h / 2 + h / 12, paint);
            }
        }
    }
}
