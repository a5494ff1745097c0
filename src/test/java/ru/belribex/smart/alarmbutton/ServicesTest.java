/*
 * Tests the background parts against the in-process alarm server: the foreground location sender,
 * the push message service and both home-screen widgets. The location sender runs against an
 * authorised AlarmButton connection, and its first location is read back from the server's record
 * for the button. The push test starts the messaging service directly with an intent whose extras
 * stand for the message. The widget test inflates widgets through Robolectric's AppWidgetManager
 * shadow before and after a company is assigned. Clicks on both widgets must start ActivityTimer,
 * checked in assertTimerStarted.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void locationSenderPostsNotificationAndSendsLocation() {
        // Fine location is granted before the service starts so that the sender can request
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestEnv.connected(AlarmButton.getInstance(app));
        // The service gets two start commands and is expected to keep running after the second
        // rather than stop itself.
        ServiceController<ServiceSendLocation> sender = Robolectric.buildService(ServiceSendLocation.class).create().startCommand(0, 1).startCommand(0, 2);
        assertFalse(shadowOf(sender.get()).isStoppedBySelf());
        Notification notification = shadowOf(sender.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.sys_channel2_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The first location to reach the server is expected as "0.0, 0.0", in "latitude,
        // longitude" form.
        TestEnv.waitFor("location update", () -> TestEnv.server.button(TestEnv.setting().buttonId).locations.size() > 0);
        assertEquals("0.0, 0.0", TestEnv.server.button(TestEnv.setting().buttonId).locations.get(0));
        // The sender is stopped explicitly at the end of the test.
        sender.get().StopSender();
    }

    @Test
    public void pushMessageShowsNotification() {
        // The intent uses Firebase's messaging action. The title and body extras are expected to
        // become the notification's title and text.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Охрана").putExtra("body", "Проверка связи");
        Robolectric.buildService(ServicesFcm.class, message).create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Охрана", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Проверка связи", notification.extras.getString(Notification.EXTRA_TEXT));

        // Clearing first means the emptiness check below sees only the result of the data-only
        // message.
        manager.cancelAll();
        // A message with neither title nor body must post no notification.
        Robolectric.buildService(ServicesFcm.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("event", "data")).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void companyWidgetShowsCompanyAndBothWidgetsStartTimer() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View inactive = widgets.getViewFor(widgets.createWidget(WidgetAlarmButton.class, R.layout.widget_alarm_button));
        // Before a company is assigned, the guard name shows txt_not_active.
        assertEquals(app.getString(R.string.txt_not_active), text(inactive, R.id.lb_widget_guard_name));

        // The ticket is approved before the second widget is created, so only that widget sees the
        // company.
        TestEnv.activeCompany(201);
        View active = widgets.getViewFor(widgets.createWidget(WidgetAlarmButton.class, R.layout.widget_alarm_button));
        assertEquals("Страж", text(active, R.id.lb_widget_guard_name));
        // The phone is shown with a label prefix and in the same +7 (XXX) format as the info
        // screen.
        assertEquals("тел.: +7 (843) 000-33-01", text(active, R.id.lb_widget_guard_phone));
        active.findViewById(R.id.btn_widget_alarm).performClick();
        assertTimerStarted();

        // On this widget the whole view is clicked, not a separate button.
        View simple = widgets.getViewFor(widgets.createWidget(WidgetAlarmButtonSA.class, R.layout.widget_alarm_button_sa));
        simple.performClick();
        assertTimerStarted();
    }

    private void assertTimerStarted() {
        // The click's work is queued on the main looper, so the looper is run before the started
        // activities are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent it returns, so each call of this helper
        // checks a new start.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityTimer.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("start_with_widget", false));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
