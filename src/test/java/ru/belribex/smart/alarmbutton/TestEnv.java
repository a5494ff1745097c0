package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import alarmserver.AlarmServer;
import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.NotificationManager;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

/** Starts the replacement alarm server for a test, waits on the main looper, and clears the app's process-wide singletons. */
public final class TestEnv {
    public static AlarmServer server;

    public static AlarmServer start() throws Exception {
        reset();
        server = new AlarmServer();
        return server;
    }

    public static void stop() throws Exception {
        reset();
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until AlarmButton is connected and authorised by the server. */
    public static AlarmButton connected(AlarmButton alarmButton) {
        waitFor("auth", () -> alarmButton.authStatus && alarmButton.isConnect());
        return alarmButton;
    }

    public static SettingManager setting() {
        return SettingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Connects AlarmButton and has the server assign the company through a ticket; returns the button id. */
    public static String activeCompany(int uid) {
        AlarmButton alarmButton = connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        alarmButton.SendTicket(uid);
        waitFor("company " + uid, () -> setting().companyUid == uid);
        return setting().buttonId;
    }

    /** Stores a valid profile on the server through AlarmButton and waits until it comes back. */
    public static String withProfile() {
        AlarmButton alarmButton = connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        alarmButton.SetProfile("Иван", "Иванов", "Иванович", "ivan@mail.ru", "79001112233", "", "Москва", "ул. Ленина, 1");
        waitFor("profile", () -> setting().checkUser());
        return setting().buttonId;
    }

    /** Waits until the activity has started an activity of the given class and returns its intent. */
    public static Intent started(Activity from, Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void reset() throws Exception {
        AlarmButton alarmButton = (AlarmButton) clear(AlarmButton.class, "instance");
        if (alarmButton != null) {
            // Timers left by earlier tests may still call it: it no longer reports to anyone.
            alarmButton.client.delegateManager = alarmButton.client.new DelegateManager();
            alarmButton.delegateManager = alarmButton.new DelegateManager();
            alarmButton.client.Stop();
        }
        clear(SettingManager.class, "istance");
        clear(NotificationManager.class, "INSTANCE");
        clear(LocationHelper.class, "instance");
    }

    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
