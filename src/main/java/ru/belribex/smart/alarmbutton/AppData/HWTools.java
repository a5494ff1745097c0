/*
 * Drives short vibration patterns. vibrate issues one pulse, and each pattern method starts a
 * Timer that pulses at a fixed period and cancels itself after a set count, tracked in one static
 * field.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class HWTools {

    /**
     * Run counter for the current pattern. Each pattern method resets it to 0 before scheduling.
     */
    private static int count = 0;

    public static final int VIBRATOR_SHORT = 50;
    public static final int VIBRATOR_SMALL = 100;
    public static final int VIBRATOR_MEDIUM = 250;
    public static final int VIBRATOR_LONG = 700;

    /**
     * Exceptions, such as a missing vibrate permission, are logged and swallowed, so callers get
     * no failure signal.
     */
    public static void vibrate(Context context, int time) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception e){
            Log.d("vibrate", e.getMessage());
        }
    }

    /**
     * count reaches 2 on the second run, which gives two 50 ms pulses 100 ms apart.
     */
    public static void vibrateSuccess(Context context){
        count = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                vibrate(context, VIBRATOR_SHORT);

                count++;
                if (count> 1){
                    timer.cancel();
                }
            } }, 0, 100);
    }

    /**
     * Stops after the fourth run: four 50 ms pulses 100 ms apart.
     */
    public static void vibrateError(Context context){
        count = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                vibrate(context, VIBRATOR_SHORT);

                count++;
                if (count> 3){
                    timer.cancel();
                }
            } }, 0, 100);
    }

    /**
     * Stops after the fifth run: five 100 ms pulses every 150 ms.
     */
    public static void vibrateAlarm(Context context){
        count = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                vibrate(context, VIBRATOR_SMALL);

                count++;
                if (count> 4){
                    timer.cancel();
                }
            } }, 0, 150);
    }
}
