/*
 * Start-up screen that prepares the settings and alarm-button singletons, fetches the FCM token in
 * the background and asks for location permission. It then opens ActivityMain and closes itself.
 * On each start it moves on at once when the settings already hold a user. Otherwise it first asks
 * for the profile on a worker thread.
 */
package ru.belribex.smart.alarmbutton;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

public class ActivitySplash extends AppCompatActivity {

    private SettingManager setting;
    private AlarmButton alarmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        this.setting = SettingManager.getInstance(this);
        this.alarmButton =  AlarmButton.getInstance(this);

        getFcmToken();

        if(!LocationHelper.checkLocationPermission(this))
            LocationHelper.requestLocationPermission(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!setting.checkUser())
            WaitProfile();
        else{
            // finish() removes the splash, so Back from the main screen does not return here.
            startActivity(new Intent(ActivitySplash.this,ActivityMain.class));
            finish();
        }
    }

    private void WaitProfile(){

        // The profile request and the sleep run on a plain thread, so the UI thread is not blocked
        // for the two seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {

                alarmButton.GetProfile();

                try {
                    // The fixed 2-second wait gives GetProfile time to fill the settings; the main
                    // screen opens after it with or without a user, as it offers profile and demo.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startActivity(new Intent(ActivitySplash.this,ActivityMain.class));
                finish();
            }
        }).start();

    }

    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is stored or sent; the token is requested again only
                        // on the next onCreate.
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // The token is saved in settings first; SendToken itself is given no
                        // arguments.
                        setting.setFcmToken(token);
                        alarmButton.SendToken();
                    }
                });
    }
}
