/*
 * Main screen: a bottom navigation bar switches one content frame between the button, information
 * and settings fragments through FragmentNavigationManager, starting on the button fragment. It
 * stores itself in a static field that fragments use to reach the UI thread. It also creates the
 * settings and alarm-button singletons and asks for location permission if it is missing. Location
 * updates run only while the activity is resumed: onResume starts them and onPause stops them.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

public class ActivityMain extends AppCompatActivity {

    public static ActivityMain instance;

    private FragmentNavigationManager navigationManager;

    private SettingManager setting;
    private AlarmButton alarmButton;

    private LocationHelper locationHelper;
    private Timer timerWatch;

    //------------------------------------------------------------------------------------------------------
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the tapped item as selected; an unknown id returns false and
            // the bar keeps its current item.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    navigationManager.show(Enums.FRAGMENT_TYPE.Button);
                    return true;
                case R.id.navigation_dashboard:
                    navigationManager.show(Enums.FRAGMENT_TYPE.Information);
                    return true;
                case R.id.navigation_notifications:
                    navigationManager.show(Enums.FRAGMENT_TYPE.Setting);
                    return true;
            }
            return false;
        }
    };

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        navigationManager = new FragmentNavigationManager(this,R.id.frameContent);

        ActivityMain.instance = this;
        this.setting = SettingManager.getInstance(this);
        this.alarmButton =  AlarmButton.getInstance(this);

        if(!LocationHelper.checkLocationPermission(this))
            LocationHelper.requestLocationPermission(this);


        navigationManager.show(Enums.FRAGMENT_TYPE.Button);


    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
    }

    private void startLocation(){

        // Without permission here, the helper stays null and the watch timer below obtains it
        // later. With permission, an existing helper is reused and only its request is renewed.
        if(LocationHelper.checkLocationPermission(this)) {
            if (locationHelper == null)
                locationHelper = LocationHelper.getInstance(this);

            locationHelper.setLocationRequest();
        }

        // A timer left from an earlier resume is cancelled, so only one watch runs.
        if (timerWatch != null) {
            timerWatch.cancel();
            timerWatch = null;
        }

        timerWatch = new Timer();
        timerWatch.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs every second from one second on; once a helper exists, each tick does
                // nothing.
                if (locationHelper == null) {
                    locationHelper = LocationHelper.getInstance(ActivityMain.this);
                    locationHelper.setLocationRequest();
                }
            }
        },1000, 1000);
    }

    private void stopLocation(){

        if (timerWatch != null) {
            timerWatch.cancel();
            timerWatch = null;
        }

        // The helper is kept after its request is removed, so the next onResume reuses it.
        if (locationHelper != null)
            locationHelper.removeLocationRequest();
    }

}
