/*
 * Countdown screen before an alarm is raised. It first checks that the device has a button id and
 * an active company, then counts from 3 to 0 once per second on a Timer and, at zero, sends the
 * alarm with the current location. One more tick after zero stops the timer and closes the screen.
 * If a check fails, an error dialog is shown instead and any dialog choice finishes the activity.
 * The cancel button stops the countdown at any time.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;

public class ActivityTimer extends AppCompatActivity {

    TextView lbTimerCount;
    MaterialButton btnCancle;

    AlarmButton alarmButton;
    SettingManager setting;

    UITools.DialogBuilder dialogBuilder;

    /**
     * This initial Timer is never scheduled; initTimer replaces it and stopTimer cancels whichever
     * one is current.
     */
    private Timer timerSecondTick = new Timer();
    /**
     * Prefix joined with secondCount for display, so 3 shows as 00:03.
     */
    private String timerTextCount = "00:0";
    private int secondCount = 3;


    //----------------------------------------------------------------------------------------------
    UITools.DialogListener dialogListener = new UITools.DialogListener() {
        @Override
        public void onCancle() {
            finish();
        }

        @Override
        public void onOk() {
            finish();
        }

        @Override
        public void onAbort() {
            finish();
        }
    };


    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        initView();

        this.setting = SettingManager.getInstance(this);
        this.alarmButton =  AlarmButton.getInstance(this);

        dialogBuilder = new UITools.DialogBuilder(this, dialogListener);

        setTimerCountText();

        if(checkStartStatus())
            initTimer();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts location requests here, so a fix can be read when the countdown reaches zero.
        if(LocationHelper.checkLocationPermission(this))
            LocationHelper.getInstance(this).setLocationRequest();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }


    //----------------------------------------------------------------------------------------------

    private void initView() {
        lbTimerCount = findViewById(R.id.lb_timer_count);
        btnCancle = findViewById(R.id.btn_cancle);
    }

    private void initTimer(){
        timerSecondTick.cancel();
        timerSecondTick = new Timer();
        // The first tick comes after one second, then one every second: the label goes 00:03,
        // 00:02, 00:01, 00:00 over three seconds.
        timerSecondTick.schedule(new TimerAlarmTimeTask(),1000,1000);
    }

    private void stopTimer(){
        if(timerSecondTick !=null) {
            timerSecondTick.cancel();
            timerSecondTick.purge();
        }
    }

    private void setTimerCountText(){

        UITools.runInUIThread(ActivityTimer.this, new Runnable() {
            @Override
            public void run() {
                lbTimerCount.setText(timerTextCount + String.valueOf(secondCount));
            }
        });
    }

    private boolean checkStartStatus() {

        // The checks run in order and stop at the first failure, so a device without a button id
        // gets only that message.
        if(setting.buttonId.isEmpty()){
            dialogBuilder.showMessage(getString(R.string.dialog_title_error),getString(R.string.dialog_text_dev_noreg));
            return false;
        }


        if(!setting.checkCompany()){
            dialogBuilder.showMessage(getString(R.string.dialog_title_error),getString(R.string.dialog_text_not_active));
            return false;
        }

        return true;
    }

    //----------------------------------------------------------------------------------------------

    public void onClickCancle(View view){
        stopTimer();
        finish();
    }


    //----------------------------------------------------------------------------------------------
    class TimerAlarmTimeTask extends TimerTask {

        @Override
        public void run() {
            secondCount --;

            // Ticks run on the Timer's own thread; the label update is handed to runInUIThread.
            if(secondCount>=0)
                setTimerCountText();

            if(secondCount==0) {

                dialogBuilder.showToastLong(getString(R.string.txt_guard_send_wait));

                // This fallback text is sent as the location when permission is missing.
                String loc = "0.0, 0.0";

                if(LocationHelper.checkLocationPermission(ActivityTimer.this))
                    loc = LocationHelper.getInstance(ActivityTimer.this).getLocationProperty().toString();

                alarmButton.Alarm(loc);

            }
            else if(secondCount<0)
                onClickCancle(null);

        }

    }
}
