/*
 * Checks the app's local rules without the alarm server: AES encryption round trips, phone and
 * email normalisation and validation, the pending-ticket time window, settings persistence,
 * DateTime parsing and differences, city filtering and phone display. Before each test
 * TestEnv.reset clears the process-wide singletons, so each SettingManager here is built afresh
 * from stored settings rather than reused from an earlier test.
 */
package ru.belribex.smart.alarmbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ru.belribex.smart.alarmbutton.AppData.Aes;
import ru.belribex.smart.alarmbutton.AppData.DataAssistant;
import ru.belribex.smart.alarmbutton.AppData.DateTime;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.AdapterListCity;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCity;
import ru.belribex.smart.alarmbutton.PhoneAdapter.ItemPhone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * One hour in milliseconds (3600 s × 1000), the unit that DateTime and
     * System.currentTimeMillis work in.
     */
    private static final long HOUR = 3600_000L;

    @Before public void setUp() throws Exception { TestEnv.reset(); }

    @Test
    public void aesRoundTripAndWrongPassword() {
        // Key and IV are both 16 characters; the second decryption below changes only the last key
        // character.
        String key = "0123456789abcdef", iv = "fedcba9876543210";
        String secret = Aes.EncryptoToBase64("Тревога 55.75, 37.61", key, iv);
        assertEquals("Тревога 55.75, 37.61", Aes.DecryptFromBase64(secret, key, iv));
        // A wrong key must give null, not garbled text or an exception.
        assertNull(Aes.DecryptFromBase64(secret, "0123456789abcdeX", iv));
    }

    @Test
    public void phoneAndEmailRules() {
        // The asserted cases: digits are kept and a leading 8 becomes 7; ten digits gain a leading
        // 7; "+7 912 345 67 89 00" gives 13 digits, cut to the first 11; text with no digits gives
        // an empty string.
        assertEquals("79123456789", DataAssistant.PhoneFilter("8 (912) 345-67-89"));
        assertEquals("79123456789", DataAssistant.PhoneFilter("9123456789"));
        assertEquals("79123456789", DataAssistant.PhoneFilter("+7 912 345 67 89 00"));
        assertEquals("", DataAssistant.PhoneFilter("нет"));
        // The validator accepts only the normalised form: 11 digits starting with 7. Ten digits
        // fail, and so does a raw leading 8, so input must go through PhoneFilter first.
        assertTrue(DataAssistant.PhoneValidator("79123456789"));
        assertFalse(DataAssistant.PhoneValidator("7912345678"));
        assertFalse(DataAssistant.PhoneValidator("89123456789"));
        // As asserted, an address is rejected for a one-character local part, a domain without a
        // dot, a one-letter top-level part or a doubled @.
        assertTrue(DataAssistant.EmailValidator("ivan@mail.ru"));
        assertFalse(DataAssistant.EmailValidator("i@mail.ru"));
        assertFalse(DataAssistant.EmailValidator("ivan@mail"));
        assertFalse(DataAssistant.EmailValidator("ivan@mail.r"));
        assertFalse(DataAssistant.EmailValidator("ivan@@mail.ru"));
    }

    @Test
    public void pendingTicketExpiresAfterFourHours() {
        SettingManager setting = TestEnv.setting();
        setting.setSendTicket();
        // Four hours and one minute ago still counts as pending and five hours does not, so the
        // window runs past four whole hours.
        setting.sendTicketTime = new DateTime(System.currentTimeMillis() - 4 * HOUR - 60_000);
        assertTrue(setting.checkSendTicket());
        setting.sendTicketTime = new DateTime(System.currentTimeMillis() - 5 * HOUR);
        assertFalse(setting.checkSendTicket());
        // An expired check also clears the sendTicket flag, not just returns false.
        assertFalse(setting.sendTicket);
    }

    @Test
    public void userAndCompanyChecksAndSettingsSurviveNewRead() throws Exception {
        SettingManager setting = TestEnv.setting();
        assertFalse(setting.checkUser());
        setting.setUserProfile("Иван", "", "", "ivan@mail.ru", "79001112233", "", "Москва", "");
        // All other optional fields are empty in both calls, so only the missing address makes the
        // first profile fail checkUser.
        assertFalse(setting.checkUser());
        setting.setUserProfile("Иван", "", "", "ivan@mail.ru", "79001112233", "", "Москва", "ул. Ленина, 1");
        assertTrue(setting.checkUser());
        // A company with uid 0 does not pass checkCompany even when it has a name.
        setting.setCompany(0, "Ноль", "", "", "", "");
        assertFalse(setting.checkCompany());
        setting.setCompany(7, "Страж", "Казань", "", "", "78430003301");
        setting.setButtonId("B7");
        setting.setDemo(true);

        // Dropping the singleton forces getInstance to build a new SettingManager. The asserts
        // then prove that every setter above wrote to storage, not only to fields.
        TestEnv.reset();
        SettingManager read = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("B7", read.buttonId);
        assertEquals(7, read.companyUid);
        assertEquals("Страж", read.companyName);
        assertEquals("ул. Ленина, 1", read.userAdds);
        assertTrue(read.isDemo && read.checkUser() && read.checkCompany());
    }

    @Test
    public void dateTimeParseAndTruncatedDifferences() {
        // An unsupported format gives null rather than throwing. The dotted form round-trips
        // exactly through toString.
        assertNull(DateTime.parse("17/12/2026"));
        assertEquals("17.12.2026 10:20:30", DateTime.parse("17.12.2026 10:20:30").toString());
        DateTime zero = new DateTime(0L);
        // Differences truncate toward zero. 1999 ms gives 1 s, and -1500 ms gives -1, not -2. HOUR
        // - 1 ms gives 59 min, and 5 h - 1 ms gives 4 h.
        assertEquals(1, zero.seconds(new Date(1999)));
        assertEquals(-1, zero.seconds(new Date(-1500)));
        assertEquals(59, zero.minutes(new Date(HOUR - 1)));
        assertEquals(4, zero.hours(new Date(5 * HOUR - 1)));
    }

    @Test
    public void cityFilterIgnoresCaseAndEmptyRestores() {
        ItemCity moscow = new ItemCity(), kazan = new ItemCity();
        moscow.name = "Москва";
        kazan.name = "Казань";
        // The copy into an ArrayList gives the adapter a mutable list whose order is Kazan, then
        // Moscow.
        AdapterListCity adapter = new AdapterListCity(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(kazan, moscow)));
        // Filtering runs off the main thread and publishes its results through the main looper.
        // waitFor idles that looper until the count changes. The mixed-case Cyrillic prefix must
        // match case-insensitively.
        adapter.getFilter().filter("мОСК");
        TestEnv.waitFor("filter", () -> adapter.getCount() == 1);
        assertEquals(moscow, adapter.getItem(0));
        // An empty constraint brings back both items.
        adapter.getFilter().filter("");
        TestEnv.waitFor("no filter", () -> adapter.getCount() == 2);
    }

    @Test
    public void phoneDisplayKeepsOtherNumbersAsStored() {
        // Numbers that are not in the 11-digit mobile form are shown as stored, and an empty
        // number stays empty. This contrasts with the formatted duty phone in ScreensTest.
        assertEquals("112", new ItemPhone("", "112").getPhoneDisplay());
        assertEquals("", new ItemPhone("", "").getPhoneDisplay());
    }
}
