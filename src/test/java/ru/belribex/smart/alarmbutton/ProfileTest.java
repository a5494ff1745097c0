/*
 * Tests the profile screen, deactivation, demo mode and the developer screen against the test
 * server. Invalid fields must show errors and send nothing; a valid edit is stored both locally
 * and on the server. Deactivating clears the company, including the demo company. The developer
 * screen sends an alarm and resets the ticket flag. Dialogs are answered through confirm.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import alarmserver.AlarmServer;
import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void invalidFieldsShowErrorsAndValidEditIsStored() {
        TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        // The server's record for this button, used to check that no profile is sent until the
        // form is valid.
        AlarmServer.Button button = TestEnv.server.button(TestEnv.setting().buttonId);
        ActivityMain main = show(Enums.FRAGMENT_TYPE.Profile, R.id.txt_user_name);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The first press of action_edit opens editing; later presses try to save.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        fill(main, R.id.txt_user_surname, "Петров");
        fill(main, R.id.txt_user_name, "Пётр");
        fill(main, R.id.txt_user_city, "Казань");
        fill(main, R.id.txt_user_adds, "ул. Мира, 5");
        fill(main, R.id.txt_user_phone1, "8 (900) 123-45-67");
        fill(main, R.id.txt_user_email, "petr@mail");

        // "petr@mail" has no domain ending, so saving stops with an error on the email field.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertNotNull(field(main, R.id.txt_user_email).getError());
        fill(main, R.id.txt_user_email, "petr@mail.ru");
        fill(main, R.id.txt_user_phone1, "123");
        // Then "123" fails as a phone number, and the server still has no profile.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertNotNull(field(main, R.id.txt_user_phone1).getError());
        assertNull(button.profile);

        fill(main, R.id.txt_user_phone1, "8 (900) 123-45-67");
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        // The save is waited for through the stored user name, which changes only after the server
        // accepts the edit.
        TestEnv.waitFor("stored profile", () -> "Пётр".equals(TestEnv.setting().userName));
        SettingManager setting = TestEnv.setting();
        // The input "8 (900) 123-45-67" is stored as the digits "79001234567", with the leading 8
        // turned into 7.
        assertEquals("79001234567", setting.userPhone1);
        assertEquals("petr@mail.ru", button.profile.get("email").getAsString());
        assertTrue(setting.checkUser());
    }

    @Test
    public void deactivationClearsCompany() {
        String buttonId = TestEnv.activeCompany(101);
        ActivityMain main = show(Enums.FRAGMENT_TYPE.Profile, R.id.btn_deactivation);
        main.findViewById(R.id.btn_deactivation).performClick();
        // The positive button confirms deactivation; the server's company for the button must then
        // be null.
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestEnv.waitFor("no company", () -> !TestEnv.setting().checkCompany());
        assertNull(TestEnv.server.button(buttonId).company);
    }

    @Test
    public void demoModeGivesDemoCompanyUntilDeactivated() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestEnv.waitFor("disabled button", () -> main.findViewById(R.id.btn_activation) != null);
        TestEnv.connected(AlarmButton.getInstance(main));
        main.findViewById(R.id.btn_activation).performClick();
        // In this dialog the negative button chooses demo mode, which gives company 101 and a
        // server profile named "Ivan".
        confirm(AlertDialog.BUTTON_NEGATIVE);
        TestEnv.waitFor("demo company", () -> TestEnv.setting().isDemo && TestEnv.setting().companyUid == 101);
        AlarmServer.Button button = TestEnv.server.button(TestEnv.setting().buttonId);
        TestEnv.waitFor("demo profile", () -> button.profile != null && "Ivan".equals(button.profile.get("user_name").getAsString()));
        TestEnv.waitFor("enabled button", () -> main.findViewById(R.id.btn_alarm) != null);

        FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.Profile, true);
        TestEnv.waitFor("profile", () -> main.findViewById(R.id.btn_deactivation) != null);
        // Deactivating from the profile screen also switches demo mode off.
        main.findViewById(R.id.btn_deactivation).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestEnv.waitFor("demo off", () -> !TestEnv.setting().isDemo && !TestEnv.setting().checkCompany());
    }

    @Test
    public void developerScreenSendsAlarmAndResetsTicket() {
        String buttonId = TestEnv.activeCompany(101);
        // The ticket flag is set first so that the developer ticket button has something to reset.
        TestEnv.setting().setSendTicket();
        ActivityMain main = show(Enums.FRAGMENT_TYPE.Developer, R.id.btn_dev_alarm);
        main.findViewById(R.id.btn_dev_alarm).performClick();
        TestEnv.waitFor("alarm", () -> TestEnv.server.button(buttonId).alarms.size() == 1);
        assertEquals("0.0, 0.0", TestEnv.server.button(buttonId).alarms.get(0));

        main.findViewById(R.id.btn_dev_ticket_time).performClick();
        assertFalse(TestEnv.setting().checkSendTicket());
    }

    /**
     * Opens ActivityMain, switches to the given fragment through the navigation singleton and
     * waits for one of its views.
     */
    private ActivityMain show(Enums.FRAGMENT_TYPE type, int view) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentNavigationManager.getInstance().show(type, true);
        TestEnv.waitFor(type.toString(), () -> main.findViewById(view) != null);
        return main;
    }

    /**
     * Each id names a TextInputLayout; its text lives in the inner EditText.
     */
    private EditText field(ActivityMain main, int id) {
        return ((TextInputLayout) main.findViewById(id)).getEditText();
    }

    private void fill(ActivityMain main, int id, String text) {
        field(main, id).setText(text);
    }

    /**
     * Waits for the latest dialog to be showing, then presses the given button.
     */
    private void confirm(int which) {
        TestEnv.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
    }
}
