/*
 * Checks AlarmButton's list rules and the client's line splitting without a server. TestEnv.reset
 * runs before and after each test. receive is called directly to stand in for socket reads.
 */
package ru.belribex.smart.alarmbutton.AlarmButton;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCity;
import ru.belribex.smart.alarmbutton.Protocol.DataCompany;
import ru.belribex.smart.alarmbutton.Protocol.DataListCityItem;
import ru.belribex.smart.alarmbutton.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AlarmButtonRulesTest {
    private AlarmButton alarmButton;

    @Before public void setUp() throws Exception {
        TestEnv.reset();
        alarmButton = AlarmButton.getInstance(RuntimeEnvironment.getApplication());
    }

    @After public void tearDown() throws Exception { TestEnv.reset(); }

    @Test
    public void cityListMergesIgnoringCaseSortsAndKeepsAbsentCities() {
        // The second call has "москва" with 5 and drops "Казань". The result keeps Казань 1,
        // spells Moscow "Москва" with count 5, adds Омск 1 and sorts by name.
        alarmButton.copmanyListManager.setListCity(Arrays.asList(new DataListCityItem("Москва", 2), new DataListCityItem("Казань", 1)));
        alarmButton.copmanyListManager.setListCity(Arrays.asList(new DataListCityItem("москва", 5), new DataListCityItem("Омск", 1)));
        List<String> names = new ArrayList<>();
        for (ItemCity city : alarmButton.copmanyListManager.getListCity()) names.add(city.name + " " + city.count);
        assertEquals(Arrays.asList("Казань 1", "Москва 5", "Омск 1"), names);
    }

    @Test
    public void companyListIsReplaced() {
        alarmButton.copmanyListManager.setListCompany(Arrays.asList(company(1), company(2)));
        // The second call replaces the list, so only uid 3 remains.
        alarmButton.copmanyListManager.setListCompany(Arrays.asList(company(3)));
        assertEquals(1, alarmButton.copmanyListManager.getListCompany().size());
        assertEquals(3, alarmButton.copmanyListManager.getItemCompany(3).companyUid);
    }

    @Test
    public void packetSplitAcrossReadsAndTwoPacketsInOneRead() {
        byte[] company = "{\"querytype\":\"GetCompany\",\"success\":true,\"message\":\"\",\"data\":{\"company_uid\":7,\"company_name\":\"Страж\"}}\n"
                .getBytes(StandardCharsets.UTF_8);
        byte[] profile = "{\"querytype\":\"GetUserProfile\",\"success\":true,\"message\":\"\",\"data\":{\"user_name\":\"Анна\"}}\n"
                .getBytes(StandardCharsets.UTF_8);
        // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. The 16-char key
        // prefix plus one more lands after the first of the two UTF-8 bytes of the name's first
        // letter.
        int cut = new String(company, StandardCharsets.ISO_8859_1).indexOf("\"company_name\":\"") + 17; // inside "С"
        SettingManager setting = TestEnv.setting();

        alarmButton.client.receive(Arrays.copyOfRange(company, 0, cut));
        // No newline has arrived yet, so nothing is dispatched and companyUid stays -1.
        assertEquals(-1, setting.companyUid);
        // One read then carries the rest of the first packet plus the whole second packet.
        byte[] rest = new byte[company.length - cut + profile.length];
        System.arraycopy(company, cut, rest, 0, company.length - cut);
        System.arraycopy(profile, 0, rest, company.length - cut, profile.length);
        alarmButton.client.receive(rest);

        // Both packets are applied, and the name decodes whole because the split bytes were joined
        // before decoding.
        assertEquals(7, setting.companyUid);
        assertEquals("Страж", setting.companyName);
        assertEquals("Анна", setting.userName);
    }

    private static DataCompany company(int uid) {
        DataCompany company = new DataCompany();
        company.company_uid = uid;
        return company;
    }
}
