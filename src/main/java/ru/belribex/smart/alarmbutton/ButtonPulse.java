/*
 * Custom view that draws a vertical column of count circles, each in its own horizontal band, and
 * animates which ones are lit. Two counters set the colors: fill lights circles from the bottom
 * up, and pulse lights a single circle that travels from the bottom to the top. startFill,
 * stopFill and startPulse each replace the running Timer, so one animation at a time drives the
 * counters, and each step posts a redraw.
 */
package ru.belribex.smart.alarmbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ButtonPulse extends View {

    private Paint mPaint;

    private List<PointItem> drawItemList = new ArrayList<>();

    /**
     * Overridden by the pulseCount attribute. It must be above zero because the view height is
     * divided by it.
     */
    private int count = 4;
    /**
     * -1 means the pulse lights no circle, since the lit index is pulse - 1.
     */
    private int pulse = -1;
    private int fill = 0;

    private Timer timerPulse;

    //------------------------------------------------------------------------
    private class PointItem {

        //x,y кординаты центра
        int center_x = 0;
        int center_y = 0;

        // Радиус
        int size = 25;

        int number = 0;

        public PointItem(int x, int y, int num, int c) {

            // The radius shrinks linearly with the index: with count 4 and a band height of 100 px
            // it is about 21, 17, 13 and 9 px from top to bottom. Center y is the middle of band
            // num: 50, 150, 250, 350.
            this.size = (int) Math.ceil(((0.050 * c) * y) - ((0.01 * c) * y) * num + 1);
            this.center_y = (int) Math.ceil(((num + 1) * y) - y / 2);

            this.center_x = x;
            this.number = num;
        }
    }

    //------------------------------------------------------------------------
    public ButtonPulse(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonPulse);
        count = a.getInt(R.styleable.ButtonPulse_pulseCount, 4);
        a.recycle();

        mPaint = new Paint();
    }

    private void listLoad() {
        // x is the horizontal center; y is the height of one band, the view height split into
        // count parts.
        int x = (int) Math.ceil(getWidth() / 2);
        int y = (int) Math.ceil(getHeight() / count);

        drawItemList.clear();

        for (int i = 0; i < count; i++)
            drawItemList.add(new PointItem(x, y, i, count));
    }

    private void reloadView() {
        // invalidate must run on the main thread, and the timer tasks call this from their own
        // thread, so the call is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
        mainHandler.post(myRunnable);
    }

    //------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        listLoad();

        for (int i = 0; i < count; i++) {

            // Circle i takes the accent color when the pulse is on it or when fill >= count - i.
            // With count 4 and fill 1, only the bottom circle (i = 3) is lit.
            if (i != (pulse - 1) && fill < (count - i))
                mPaint.setColor(getResources().getColor(R.color.colorPulseLight));
            else
                mPaint.setColor(getResources().getColor(R.color.colorAccent));

            PointItem item = drawItemList.get(i);

            canvas.drawCircle(item.center_x, item.center_y, item.size, mPaint);
        }
    }

    //------------------------------------------------------------------------
    public void startPulse() {
        if (timerPulse != null) {
            timerPulse.cancel();
            timerPulse = null;
        }

        fill = 0;

        reloadView();

        // The redraw posted above runs after this method returns, so it already shows pulse =
        // count and lights the bottom circle. Each 75 ms tick then moves the light up one circle,
        // and pulse 0 lights none.
        pulse = count;

        timerPulse = new Timer();
        timerPulse.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pulse > 0) {
                    pulse--;
                    reloadView();
                } else {
                    cancel();
                }
            }
        }, 75, 75);
    }

    public void startFill() {

        if (timerPulse != null) {
            timerPulse.cancel();
            timerPulse = null;
        }

        reloadView();

        // The first fill tick runs immediately (delay 0), then every 50 ms until all circles are
        // lit. A pulse cut short by the press is cleared.
        fill = 0;
        pulse = 0;

        timerPulse = new Timer();
        timerPulse.schedule(new TimerTask() {
            @Override
            public void run() {
                if (fill < count) {
                    fill++;
                    reloadView();
                } else {
                    cancel();
                }
            }
        }, 0, 50);
    }

    public void stopFill() {

        if (timerPulse != null) {
            timerPulse.cancel();
            timerPulse = null;
        }

        reloadView();

        timerPulse = new Timer();
        timerPulse.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counts fill back down every 50 ms, so the top circle of the lit run goes dark
                // first.
                if (fill > 0) {
                    fill--;
                    reloadView();
                } else {
                    cancel();
                }
            }
        }, 0, 50);
    }
}
