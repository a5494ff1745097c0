/*
 * Runs the alarm countdown screen against the test server. One test checks that a tap counts down
 * and sends exactly one alarm, and one that a tab switch right after the tap still opens the
 * timer. Others check that cancelling sends nothing and that the error dialogs appear when the
 * button id or company is missing.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void alarmButtonCountsDownAndSendsOneAlarm() {
        // activeCompany(101) gives the button an active company and returns its id; alarms is the
        // server's live record for that button.
        List<String> alarms = TestEnv.server.button(TestEnv.activeCompany(101)).alarms;
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestEnv.waitFor("enabled button", () -> main.findViewById(R.id.btn_alarm) != null);
        main.findViewById(R.id.btn_alarm).performClick();

        ActivityTimer timer = Robolectric.buildActivity(ActivityTimer.class, TestEnv.started(main, ActivityTimer.class)).setup().get();
        TextView count = timer.findViewById(R.id.lb_timer_count);
        // The countdown starts at three seconds.
        assertEquals("00:03", count.getText().toString());
        TestEnv.waitFor("alarm", () -> alarms.size() == 1 && count.getText().toString().equals("00:00"));
        // The alarm carries the location text "0.0, 0.0".
        assertEquals("0.0, 0.0", alarms.get(0));
        TestEnv.waitFor("timer to close", timer::isFinishing);
        // Still one alarm after the timer closes, so reaching zero sends once.
        assertEquals(1, alarms.size());
    }

    @Test
    public void alarmTapThenTabSwitchStillOpensTimer() {
        TestEnv.activeCompany(101);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestEnv.waitFor("enabled button", () -> main.findViewById(R.id.btn_alarm) != null);
        main.findViewById(R.id.btn_alarm).performClick();
        // Switches tab right after the tap; the timer start must still be found afterwards.
        ScreensTest.navigate(main, R.id.navigation_dashboard, R.id.list_phones);
        TestEnv.started(main, ActivityTimer.class);
    }

    @Test
    public void cancelBeforeZeroSendsNoAlarm() {
        List<String> alarms = TestEnv.server.button(TestEnv.activeCompany(101)).alarms;
        ActivityTimer timer = Robolectric.buildActivity(ActivityTimer.class).setup().get();
        timer.findViewById(R.id.btn_cancle).performClick();
        assertTrue(timer.isFinishing());
        // 4.5 seconds outlasts the three-second countdown, so an alarm that survived the cancel
        // would have arrived by then.
        long end = System.currentTimeMillis() + 4500;
        TestEnv.waitFor("4.5 s", () -> System.currentTimeMillis() > end);
        assertTrue(alarms.isEmpty());
    }

    @Test
    public void timerWithoutButtonIdOrCompanyShowsError() throws Exception {
        // Without a button id the timer shows dialog_text_dev_noreg. With a button id but no
        // company it shows dialog_text_not_active.
        TestEnv.stop(); // no server: the device gets no button id
        Robolectric.buildActivity(ActivityTimer.class).setup();
        assertDialog(R.string.dialog_text_dev_noreg);

        TestEnv.setting().setButtonId("B1");
        Robolectric.buildActivity(ActivityTimer.class).setup();
        assertDialog(R.string.dialog_text_not_active);
    }

    /**
     * Dismisses the dialog after checking it, so the next wait needs a newly shown dialog rather
     * than the old one.
     */
    private void assertDialog(int message) {
        TestEnv.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(text.getContext().getString(message), text.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
