/*
 * Provides a debug screen with buttons that act directly on AlarmButton, SettingManager and
 * ServiceSendLocation. The buttons clear or fill the profile, reset the ticket send time, raise an
 * alarm or start the location sender. setLocationInfo starts a Timer that polls LocationHelper
 * every second and posts each refresh to the UI thread. Each refresh updates the GPS labels and
 * caches the latest location text in location_data, which the alarm button sends. The timer is
 * created when the view is created and cancelled in onDestroyView.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.DateTime;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;

public class FragmentDeveloper extends Fragment {

    Button btnAlarm;
    Button btnClearProfile;
    Button btnSetProfile;
    Button btnNullTimeTicket;
    Button btnStartServices;
    TextView lbGpsStatus;
    TextView lbGpsData;
    TextView lbGpsTime;

    SettingManager setting;
    AlarmButton alarmButton;

    Timer timerWatchLocation;
    /**
     * This holds "0.0, 0.0" until a poll runs with permission granted and location enabled. An
     * alarm raised before that sends this default.
     */
    String location_data = "0.0, 0.0";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_developer, container, false);

        setting = SettingManager.getInstance(ActivityMain.instance);
        alarmButton = AlarmButton.getInstance(ActivityMain.instance);

        // init
        initToolBar(view);
        initRootView(view);

        // Polling starts only after initRootView, because the timer task writes into the label
        // fields set there.
        setLocationInfo();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the timer thread from posting further updates into the labels of a
        // destroyed view. Nulling the field lets setLocationInfo start fresh next time.
        if (null != timerWatchLocation) {
            timerWatchLocation.cancel();
            timerWatchLocation = null;
        }
    }

    private void initToolBar(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_debug));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.instance.onBackPressed();
            }
        });
    }

    private void initRootView(View view) {
        lbGpsStatus = view.findViewById(R.id.lb_gps_stat);
        lbGpsData = view.findViewById(R.id.lb_gps_data);
        lbGpsTime = view.findViewById(R.id.lb_gps_time);

        btnAlarm = view.findViewById(R.id.btn_dev_alarm);
        // Each lookup is null-checked, so a layout that lacks one of these buttons still works for
        // the others.
        if (null != btnAlarm) {
            btnAlarm.setOnClickListener(onClickListener);
        }

        btnClearProfile = view.findViewById(R.id.btn_dev_profile_clear);
        if (null != btnClearProfile) {
            btnClearProfile.setOnClickListener(onClickListener);
        }

        btnSetProfile = view.findViewById(R.id.btn_dev_profile_set);
        if (null != btnSetProfile) {
            btnSetProfile.setOnClickListener(onClickListener);
        }

        btnNullTimeTicket = view.findViewById(R.id.btn_dev_ticket_time);
        if (null != btnNullTimeTicket) {
            btnNullTimeTicket.setOnClickListener(onClickListener);
        }

        btnStartServices = view.findViewById(R.id.btn_dev_services);
        if (null != btnStartServices) {
            btnStartServices.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all five buttons and dispatches on the view id; an unmatched id
            // does nothing.
            switch (v.getId()) {
                case R.id.btn_dev_profile_clear:
                    // Clearing passes eight empty strings, in the same positional order that the
                    // test profile below fills.
                    alarmButton.SetProfile("", "", "", "", "", "", "", "");
                    break;
                case R.id.btn_dev_profile_set:
                    // This fixed test profile gives a valid-looking user, so the profile-dependent
                    // paths can be exercised without typing one in.
                    alarmButton.SetProfile("Тест", "Тестовый", "Тестович", "test@mail.com","79001111111", "79002222222", "Moscow", "Street, building, appart");
                    break;
                case R.id.btn_dev_ticket_time:
                    setting.setNullSendTicket();
                    break;
                case R.id.btn_dev_alarm:
                    // The alarm uses the cached poll result, which can be up to about a second
                    // old, or the default if no poll has succeeded yet.
                    alarmButton.Alarm(location_data);
                    break;

                case R.id.btn_dev_services: {
                    // The log tag marks this as a manual start from the debug screen.
                    Log.d("DEVELOPER", "--- start services sender location");
                    ServiceSendLocation.startSender(ActivityMain.instance);
                    break;
                }
            }
        }
    };

    private void setLocationInfo() {
        // Any earlier timer is cancelled first, so a repeated call never leaves two timers posting
        // updates.
        if (null!= timerWatchLocation) {
            timerWatchLocation.cancel();
            timerWatchLocation = null;
        }
        timerWatchLocation = new Timer();
        // The task first runs after 1000 ms and then repeats every 1000 ms on the timer's
        // background thread.
        timerWatchLocation.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so each tick hands its work to
                // ActivityMain's UI thread.
                UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The status label is made visible on every tick, whichever branch
                            // fills it.
                            lbGpsStatus.setVisibility(View.VISIBLE);
                            // Without location permission, only the status text changes; the data
                            // and time labels keep their last values.
                            if (LocationHelper.checkLocationPermission(ActivityMain.instance)) {
                                LocationHelper instance = LocationHelper.getInstance(ActivityMain.instance);
                                if (instance.getStatusEnabled()) {
                                    LocationHelper.LocationDataProperty data = instance.getLocationProperty();

                                    lbGpsStatus.setText("определение включено");
                                    lbGpsData.setText(data.toString());
                                    // location_data is updated only in the enabled branch; when
                                    // location is off it keeps the last known value.
                                    location_data = data.toString();
                                    // The update timestamp from LocationHelper is wrapped in
                                    // DateTime so it shows as readable text.
                                    DateTime time = new DateTime(data.getTimeUpdate());
                                    lbGpsTime.setText(time.toString());
                                } else {
                                    lbGpsStatus.setText(getString(R.string.lb_gps_info_disabled));
                                }
                            } else {
                                lbGpsStatus.setText(getString(R.string.lb_gps_info_not_permission));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        },1000, 1000);
    }
}
