/*
 * Drives ActivityMain through its bottom navigation against the in-process alarm server, which
 * TestEnv.start launches and TestEnv.stop closes around each test. Server-side state is prepared
 * through TestEnv before the activity is built: an approved ticket for a company, or a stored
 * profile. navigate selects a tab and then waits on the main looper for a view that only the
 * target screen has. The checks cover the company info screen, dialling a phone, copying the
 * button id, the about page, the developer menu entry and Back after a tab switch.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void bottomNavigationShowsButtonInfoAndSettings() {
        // The tabs are switched once the start-up profile answer is in: one that reaches a
        // settings screen already switched away from is a known fault, left alone here.
        boolean[] profileIn = new boolean[1];
        // The listener is registered before the activity is built so that the profile answer
        // requested at start-up cannot arrive unobserved.
        AlarmButton.getInstance(RuntimeEnvironment.getApplication()).delegateManager.addListener(new AlarmButton.IAlarmButtonDelegate() {
            @Override public void onProfileReceive() { profileIn[0] = true; }
        });
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestEnv.waitFor("start-up profile", () -> profileIn[0]);
        TestEnv.waitFor("button screen", () -> main.findViewById(R.id.btn_activation) != null);
        // On the info tab, with no company assigned, lb_status_info is expected to be visible.
        navigate(main, R.id.navigation_dashboard, R.id.lb_status_info);
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.lb_status_info)).getVisibility());
        navigate(main, R.id.navigation_notifications, R.id.list_setting);
        navigate(main, R.id.navigation_home, R.id.btn_activation);
    }

    @Test
    public void companyInfoShowsCompanyAndDialsPhone() {
        // The stub server approves the ticket for uid 201 at once. activeCompany returns only
        // after SettingManager holds that uid, so the activity built next reads the company.
        TestEnv.activeCompany(201);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        navigate(main, R.id.navigation_dashboard, R.id.list_phones);
        assertEquals("Страж", text(main, R.id.lb_name));
        assertEquals("Казань", text(main, R.id.lb_city));
        assertEquals("ул. Баумана, 12", text(main, R.id.lb_adds));

        ListView phones = main.findViewById(R.id.list_phones);
        // Company 201 is expected to give two phone rows. The first row's number is shown as +7
        // (XXX) XXX-XX-XX.
        assertEquals(2, phones.getAdapter().getCount());
        View duty = phones.getAdapter().getView(0, null, phones);
        assertEquals("+7 (843) 000-33-02", ((TextView) duty.findViewById(R.id.lb_phone_data)).getText().toString());
        // The click must start ACTION_DIAL with a tel: URI of "+" and the 11 digits. Robolectric
        // records the intent instead of opening a dialler.
        phones.performItemClick(duty, 0, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+78430003302", dial.getDataString());
    }

    @Test
    public void settingsShowAndCopyIdOpenAboutAndShowDeveloperOnlyInDeveloperMode() {
        // withProfile stores a valid profile through the server and returns the button id assigned
        // at Auth.
        String buttonId = TestEnv.withProfile();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        navigate(main, R.id.navigation_notifications, R.id.list_setting);
        assertEquals(buttonId, text(main, R.id.lb_id_content));
        // Clicking the id is expected to place the same text on the clipboard.
        main.findViewById(R.id.lb_id_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(buttonId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ListView menu = main.findViewById(R.id.list_setting);
        // Without developer mode the menu has two entries, and position 1 opens the about page.
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        TestEnv.waitFor("about", () -> main.findViewById(R.id.lb_about) != null);
        assertTrue(text(main, R.id.lb_about).endsWith(" 2.51"));

        // The server now marks this button as a developer. The new GetProfile answer carries
        // dev_mode true, and the wait ends once SettingManager.developerMode is set.
        TestEnv.server.addDeveloper(buttonId);
        AlarmButton.getInstance(main).GetProfile();
        TestEnv.waitFor("developer mode", () -> TestEnv.setting().developerMode);
        // A fresh activity is built after the flag is set. It is expected to show three entries,
        // with the developer entry at position 1.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        navigate(again, R.id.navigation_notifications, R.id.list_setting);
        ListView developerMenu = again.findViewById(R.id.list_setting);
        assertEquals(3, developerMenu.getAdapter().getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_developer),
                ((TextView) developerMenu.getAdapter().getView(1, null, developerMenu).findViewById(R.id.lb_setting_name)).getText().toString());
    }

    @Test
    public void backAfterTabSwitchClosesTheScreenInsteadOfReaddingSettings() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        navigate(main, R.id.navigation_notifications, R.id.list_setting);
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 1, 1);
        TestEnv.waitFor("about", () -> main.findViewById(R.id.lb_about) != null);
        // Settings is reselected while the about page is open. Back must then finish the activity
        // rather than show settings again.
        navigate(main, R.id.navigation_notifications, R.id.list_setting);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Fails with "timed out waiting for screen" if the view does not appear within
     * TestEnv.waitFor's 15 s.
     */
    static void navigate(ActivityMain main, int item, int view) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        TestEnv.waitFor("screen", () -> main.findViewById(view) != null);
    }

    static String text(ActivityMain main, int id) {
        // Assumes the view exists and is a TextView; otherwise the cast or getText fails.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
