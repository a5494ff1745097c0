/*
 * Drives the activation screens under Robolectric against the server that TestEnv starts: the city
 * list, search, the company list, the company card and sending a ticket. Further tests check that
 * pause, resume and recreation return to the city list. Others check that closing the screen
 * removes its listener and stops the repeated city requests.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButtonClient;
import ru.belribex.smart.alarmbutton.AppData.Enums;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Each test gets a freshly started server and stops it afterwards, so stored state from one
     * test does not reach the next.
     */
    @Before public void setUp() throws Exception { TestEnv.start(); }
    @After public void tearDown() throws Exception { TestEnv.stop(); }

    @Test
    public void cityListSearchCompaniesCardAndTicket() {
        // The client is brought to connected before the screen opens, so the city request goes out
        // on a live link.
        TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        ActivityActivation activation = Robolectric.buildActivity(ActivityActivation.class).setup().get();
        // Row 1 of the three cities is expected to be "Москва", with its company count shown as
        // "Организаций: 2".
        ListView cities = waitForList(activation, R.id.list_city, 3);
        View moscow = cities.getAdapter().getView(1, null, cities);
        assertEquals("Москва", ((TextView) moscow.findViewById(R.id.lb_city_name)).getText().toString());
        assertEquals("Организаций: 2", ((TextView) moscow.findViewById(R.id.lb_city_count)).getText().toString());

        Toolbar toolbar = activation.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("моск", false);
        // The lower-case query "моск" leaves one row, so position 0 is now Moscow.
        TestEnv.waitFor("filtered list", () -> cities.getAdapter().getCount() == 1);
        cities.performItemClick(null, 0, 0);

        // Two companies are expected, matching the count shown on Moscow's row.
        ListView companies = waitForList(activation, R.id.list_company, 2);
        companies.performItemClick(null, 0, 0);
        TestEnv.waitFor("company card", () -> activation.findViewById(R.id.btn_send_ticket) != null);
        assertEquals("Щит-Охрана", ((TextView) activation.findViewById(R.id.lb_name)).getText().toString());

        activation.findViewById(R.id.btn_send_ticket).performClick();
        // After the ticket, the stored company uid is 101 and the server holds exactly one ticket,
        // for 101, under this button id.
        TestEnv.waitFor("active company", () -> TestEnv.setting().checkCompany());
        assertEquals(101, TestEnv.setting().companyUid);
        assertEquals(Collections.singletonList(101), TestEnv.server.button(TestEnv.setting().buttonId).tickets);
    }

    @Test
    public void profileActivationButtonOpensCityList() {
        TestEnv.withProfile();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.Profile, true);
        TestEnv.waitFor("profile", () -> main.findViewById(R.id.btn_activation_in_profile) != null);
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.layout_activation_in_profile)).getVisibility());
        main.findViewById(R.id.btn_activation_in_profile).performClick();

        ActivityActivation activation = Robolectric.buildActivity(ActivityActivation.class,
                TestEnv.started(main, ActivityActivation.class)).setup().get();
        assertNotNull(waitForList(activation, R.id.list_city, 3));
    }

    @Test
    public void backAfterResumeLeavesTheCityListAlone() {
        TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        ActivityController<ActivityActivation> controller = Robolectric.buildActivity(ActivityActivation.class).setup();
        ActivityActivation activation = controller.get();
        waitForList(activation, R.id.list_city, 3).performItemClick(null, 1, 1);
        waitForList(activation, R.id.list_company, 2).performItemClick(null, 0, 0);
        TestEnv.waitFor("company card", () -> activation.findViewById(R.id.btn_send_ticket) != null);
        // A pause and resume while the company card is open must bring back the city list.
        controller.pause().resume();
        waitForList(activation, R.id.list_city, 3);
        // From that list, back finishes the activity and does not return to the company list.
        activation.getOnBackPressedDispatcher().onBackPressed();
        assertNull(activation.findViewById(R.id.list_company));
        assertTrue(activation.isFinishing());
    }

    @Test
    public void recreatedOnCompanyCardReopensCityList() {
        TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        ActivityController<ActivityActivation> controller = Robolectric.buildActivity(ActivityActivation.class).setup();
        waitForList(controller.get(), R.id.list_city, 3).performItemClick(null, 1, 1);
        waitForList(controller.get(), R.id.list_company, 2).performItemClick(null, 0, 0);
        TestEnv.waitFor("company card", () -> controller.get().findViewById(R.id.btn_send_ticket) != null);
        // Recreating the activity from the company card must also start again at the city list.
        controller.recreate();
        waitForList(controller.get(), R.id.list_city, 3);
    }

    @Test
    public void closedActivationScreenLeavesNoListener() throws Exception {
        AlarmButton alarmButton = TestEnv.connected(AlarmButton.getInstance(RuntimeEnvironment.getApplication()));
        // Reads AlarmButton.DelegateManager's private list by reflection to count listeners; the
        // same list object is read again after destroy.
        Field field = AlarmButton.DelegateManager.class.getDeclaredField("listenersDelegate");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(alarmButton.delegateManager);
        int before = listeners.size();
        ActivityController<ActivityActivation> controller = Robolectric.buildActivity(ActivityActivation.class).setup();
        waitForList(controller.get(), R.id.list_city, 3).performItemClick(null, 1, 1);
        waitForList(controller.get(), R.id.list_company, 2);
        controller.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void closedActivationScreenStopsAskingForCities() throws Exception {
        // With no server, the city list never fills. Each Connection status is counted as one
        // reload attempt.
        TestEnv.stop(); // no server: the city list stays empty
        AlarmButton alarmButton = AlarmButton.getInstance(RuntimeEnvironment.getApplication());
        List<Enums.AlarmButtonStatus> attempts = Collections.synchronizedList(new ArrayList<>());
        alarmButton.client.delegateManager.addListener(new AlarmButtonClient.AlarmButtonStatusDelegate() {
            @Override public void onTcpStatus(Enums.AlarmButtonStatus status) { if (status == Enums.AlarmButtonStatus.Connection) attempts.add(status); }
            @Override public void onUpdate() {}
        });
        ActivityController<ActivityActivation> controller = Robolectric.buildActivity(ActivityActivation.class).setup();
        TestEnv.waitFor("a reload", () -> attempts.size() > 0);
        controller.pause().stop().destroy();
        // Cleared after destroy, so attempts made while the screen was open are not counted.
        attempts.clear();
        long end = System.currentTimeMillis() + 2500;
        // Waits 2.5 seconds by polling a clock condition; any Connection event in that span fails
        // the test.
        TestEnv.waitFor("2.5 s", () -> System.currentTimeMillis() > end);
        assertEquals(0, attempts.size());
    }

    /**
     * Waits until the list view exists, has an adapter and holds exactly count rows, then looks
     * the view up again to return it.
     */
    private ListView waitForList(ActivityActivation activation, int id, int count) {
        TestEnv.waitFor("list of " + count, () -> {
            ListView list = activation.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return activation.findViewById(id);
    }
}
