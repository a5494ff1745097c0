/*
 * Checks the start path through ActivitySplash against the in-process server. With a saved
 * profile, splash must start ActivityMain, and once AlarmButton is authorised the FCM token must
 * reach the server unchanged. For a new user, splash still starts ActivityMain, no user is set,
 * and the main screen still shows its activation button.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void splashWithProfileOpensMainAndSendsToken() {
        // The profile is saved locally before the splash is built, so the splash starts with a
        // valid user.
        SettingManager setting = TestEnv.setting();
        setting.setUserProfile("Иван", "Иванов", "", "ivan@mail.ru", "79001112233", "", "Москва", "ул. Ленина, 1");

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNotNull(TestEnv.started(splash, ActivityMain.class));

        TestEnv.connected(AlarmButton.getInstance(splash));
        // The wait ends only when the server knows the button, the local token is non-empty and
        // the server's stored token equals it.
        TestEnv.waitFor("token", () -> TestEnv.server.button(setting.buttonId) != null
                && !setting.fcmToken.isEmpty() && setting.fcmToken.equals(TestEnv.server.button(setting.buttonId).token));
    }

    @Test
    public void splashOfNewUserOpensMainAfterWaitingForProfile() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNotNull(TestEnv.started(splash, ActivityMain.class));
        // The new user must still have no valid profile after ActivityMain has been started.
        assertFalse(TestEnv.setting().checkUser());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestEnv.waitFor("disabled button screen", () -> main.findViewById(R.id.btn_activation) != null);
    }
}
