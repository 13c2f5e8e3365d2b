package jalvidor.repairbatterylift.fixbattery.utils;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

import jalvidor.repairbatterylift.fixbattery.Const;

/**
 * Fills a button's progress from 0 to 100 on the main thread over the length of one pass
 * (Const.NUMBER_CELL ticks of Const.DELAY_CHECK), then tells the listener once, unless the button
 * has left the screen by then.
 */
public class ProgressGenerator {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final OnCompleteListener mListener;
    private int mProgress;

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {
        // Widened to long before multiplying so the product cannot overflow int; the division
        // truncates, so a pass under 100 ms gives a step of 0.
        final long step = (long) Const.NUMBER_CELL * Const.DELAY_CHECK / 100;
        final Handler handler = new Handler();
        // The counter is a field, so each call to start resets it and fills from 0.
        mProgress = 0;
        button.setProgress(mProgress);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A button taken off the screen ends the fill, and the listener is not told.
                if (!button.isAttachedToWindow()) return;
                mProgress++;
                button.setProgress(mProgress);
                if (mProgress < 100) {
                    handler.postDelayed(this, step);
                } else {
                    // Reached only when the count hits exactly 100, so the listener is told once
                    // per start.
                    mListener.onComplete();
                }
            }
        }, step);
    }
}
