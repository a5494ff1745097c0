/*
 * Connects the app to the test server and checks the replies that follow. A new device gets a
 * button id tied to its device id, then its company and profile; reconnecting keeps that id. When
 * the server's minimum version is raised, the app posts an update notification.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void newDeviceGetsButtonIdThenCompanyAndProfile() {
        List<String> events = new ArrayList<>();
        AlarmButton alarmButton = AlarmButton.getInstance(RuntimeEnvironment.getApplication());
        // Records which AlarmButton events fire; both must arrive after connecting.
        alarmButton.delegateManager.addListener(new AlarmButton.IAlarmButtonDelegate() {
            @Override public void onCompanyDeactive() { events.add("company"); }
            @Override public void onProfileReceive() { events.add("profile"); }
        });
        TestEnv.connected(alarmButton);
        TestEnv.waitFor("company and profile", () -> events.contains("company") && events.contains("profile"));

        String buttonId = TestEnv.setting().buttonId;
        // The server stored the device id sent with Auth under the issued button id.
        assertEquals(SettingManager.getDeviceID(RuntimeEnvironment.getApplication()), TestEnv.server.button(buttonId).deviceId);
        assertEquals(Enums.AlarmButtonStatus.Conneted, alarmButton.tcpStatus);

        // Reconnecting keeps the stored id.
        alarmButton.Restart();
        // Waits for the link to come back before comparing the stored id.
        TestEnv.connected(alarmButton);
        assertEquals(buttonId, TestEnv.setting().buttonId);
    }

    @Test
    public void serverAboveAppVersionPostsUpdateNotification() {
        // The minimum version 2 is set before connecting, so the first exchange already meets the
        // raised value.
        TestEnv.server.minVersion = 2;
        TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, titled "Требуется обновление!".
        TestEnv.waitFor("update notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Требуется обновление!", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
