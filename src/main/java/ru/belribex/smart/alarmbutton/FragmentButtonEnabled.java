/*
 * Active alarm-button screen: it shows the company name and phone from settings, a location status
 * line, and a button with a ButtonPulse animation. Pressing fills the circles and releasing drains
 * them. A completed tap plays a pulse and disables the button. After 300 ms it either opens
 * ActivityTimer when the alarm service is connected, or vibrates and shows a connection error. A
 * one-second timer keeps the location line current while the view exists.
 */
package ru.belribex.smart.alarmbutton;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.HWTools;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.PhoneAdapter.ItemPhone;

public class FragmentButtonEnabled extends Fragment {


    private TextView lbCompanyName;
    private TextView lbCompanyPhone;
    private TextView lbLocationInfo;

    private ButtonPulse viewPulse;
    private ImageButton btnAlarm;

    /**
     * Created in startLocationInfo and cancelled in onDestroyView; both paths set it back to null
     * before reuse.
     */
    private Timer timerWatchLocation;

    AlarmButton alarmButton;
    SettingManager setting;


    //----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_button_enabled, container, false);

        this.setting = SettingManager.getInstance(getContext());
        this.alarmButton = AlarmButton.getInstance(getContext());

        initRootView(root);
        setViewData();

        startLocationInfo();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLocationInfo();
    }

    //----------------------------------------------------------------------------------
    private void initRootView(View root) {
        lbCompanyName = root.findViewById(R.id.lb_company_name);
        lbCompanyPhone = root.findViewById(R.id.lb_company_phone);
        viewPulse = root.findViewById(R.id.img_pulse);
        btnAlarm = root.findViewById(R.id.btn_alarm);
        lbLocationInfo = root.findViewById(R.id.lb_location_info);

        btnAlarm.setOnTouchListener(onTouchListenerButtonAlarm);
        // Both listeners are set: the touch listener drives the fill animation and the click
        // listener raises the alarm.
        btnAlarm.setOnClickListener(onClickAlarmListener);
    }

    //----------------------------------------------------------------------------------
    private void setViewData() {
        lbCompanyName.setText(!setting.companyName.isEmpty() ? setting.companyName : "");

        // The phone is wrapped in an ItemPhone with an empty first argument only to get its
        // display text.
        ItemPhone phone = new ItemPhone("", !setting.companyPhone.isEmpty() ? setting.companyPhone : "");
        lbCompanyPhone.setText(phone.getPhoneDisplay());
    }

    private void setLocationInfo(int visible, String text){

        // The poll runs on the Timer's thread, so view changes go through ActivityMain's UI
        // thread, with the parameters captured by the Runnable.
        UITools.runInUIThread(ActivityMain.instance, new Runnable() {
            @Override
            public void run() {
                lbLocationInfo.setVisibility(visible);
                lbLocationInfo.setText(text);
            }
        });

    }

    //----------------------------------------------------------------------------------
    private void startLocationInfo(){

        // Any earlier watch is cancelled first, so only one poll updates the label.
        if (timerWatchLocation != null) {
            timerWatchLocation.cancel();
            timerWatchLocation = null;
        }

        timerWatchLocation = new Timer();
        timerWatchLocation.schedule(new TimerTask() {
            @Override
            public void run() {

                // By default the label is visible and empty. Permission plus enabled location
                // hides it; otherwise it shows the disabled or the no-permission text.
                int vis = View.VISIBLE;
                String txt = "";

                try{
                    if(LocationHelper.checkLocationPermission(ActivityMain.instance)){
                        if(LocationHelper.getInstance(ActivityMain.instance).getStatusEnabled())
                            vis = View.INVISIBLE;

                        else
                            txt = getString(R.string.lb_gps_info_disabled);
                    }
                    else
                        txt = getString(R.string.lb_gps_info_not_permission);


                }catch (Exception e){
                    // An exception keeps whatever values were reached so far, and the label is
                    // still updated with them.
                    e.printStackTrace();
                }

                setLocationInfo(vis,txt);
            }
        }, 1000, 1000);
    }

    private void stopLocationInfo(){
        if (timerWatchLocation != null) {
            // Stopping in onDestroyView keeps the poll from writing to a destroyed label.
            timerWatchLocation.cancel();
            timerWatchLocation = null;
        }
    }

    //----------------------------------------------------------------------------------
    private View.OnTouchListener onTouchListenerButtonAlarm = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only press and release are handled; any other action, such as a cancel when the
            // finger slides off, leaves the fill as it is.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (viewPulse != null)
                        viewPulse.startFill();
                    break;

                case MotionEvent.ACTION_UP:
                    if (viewPulse != null)
                        viewPulse.stopFill();
                    break;
            }
            // Returning false leaves the event to the button, so its normal click handling still
            // fires onClickAlarmListener.
            return false;
        }
    };

    private View.OnClickListener onClickAlarmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (viewPulse != null)
                viewPulse.startPulse();

            // The button stays disabled until the delayed check finishes, so repeated taps cannot
            // open the timer twice.
            btnAlarm.setEnabled(false);

            // The delay lets the pulse animation play before the connection check and the
            // countdown screen. The tap's context is kept: the fragment may be detached by then.
            final Context context = view.getContext();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isConnect is read when this runs, after the delay, not at the moment of the
                    // tap.
                    if(alarmButton.isConnect()){
                        HWTools.vibrateAlarm(context);
                        UITools.openActivity(context, ActivityTimer.class);
                    }
                    else{
                        HWTools.vibrateError(context);
                        UITools.showToastShort(context, context.getString(R.string.txt_error_connect));
                    }


                    // The button is enabled again on both paths, through ActivityMain's UI thread.
                    UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                        @Override
                        public void run() {
                            btnAlarm.setEnabled(true);
                        }
                    });
                }
            }, 300);
        }
    };
}
