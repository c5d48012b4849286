/*
 * Opens the RMS-backed SettingsStore and JadSettings as new objects through their private
 * constructors. The first open of a deleted store writes the defaults, and later opens read back
 * what was stored. reopen optionally deletes the record store, then builds a new instance, so
 * every assertion after a reopen reads from RMS rather than from memory. Slots are reached both
 * through named getters and through numbered setBoolean, setString and setInt calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings slots over RMS: defaults in a new store, stored values after the store is opened again. */
public class SettingsTest {
    @BeforeClass
    public static void host() throws Exception {
        StandIn.host();
    }

    /**
     * Builds an instance by reflection so each call reads the record store again, instead of
     * reusing whatever instance the class keeps.
     */
    private static Object reopen(Class type, String store, boolean fresh) throws Exception {
        if (fresh) {
            try {
                // Deleting a store that does not exist throws, which is swallowed so a first run
                // still starts fresh.
                RecordStore.deleteRecordStore(store);
            } catch (Exception e) {
                // not there yet
            }
        }
        Constructor c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void newStoreHoldsDefaults() throws Exception {
        // Must come before the fresh open, because the default interval is written when the new
        // store is created.
        SettingsStore.setDefaultUpdateInterval(3);
        // The first open creates the store with its defaults, and the second reads them back from
        // RMS.
        reopen(SettingsStore.class, "MS_RECORD_STORE", true);
        SettingsStore s = (SettingsStore) reopen(SettingsStore.class, "MS_RECORD_STORE", false);
        assertEquals("the interval comes from setDefaultUpdateInterval", 3, s.getUpdateInterval());
        assertEquals("stay signed in: no", 2, s.getStaySignedIn());
        assertEquals(0, s.getTokenExpiry());
        assertTrue(s.isAutoSignInAllowed());
        assertTrue(s.getBoolean(7));
        assertEquals("", s.getUserId());
        assertEquals("the phone's language", "  ", s.getLocale());
        assertEquals("", s.getDisplayName());
    }

    @Test
    public void valuesSurviveReopen() throws Exception {
        SettingsStore s = (SettingsStore) reopen(SettingsStore.class, "MS_RECORD_STORE", true);
        s.setUserId("1001");
        s.setTokenExpiry(86400);
        s.setUpdateInterval(1);
        // After acceptTerms, slot 7 reads false after a reopen, while a new store has it true.
        s.acceptTerms();
        s.setLoginName("u");
        // The locale is set through the numbered setter and read back through getLocale.
        s.setString(12, "de-DE");
        s.setDisplayName("Alice");
        s.setStaySignedIn(1);
        s.setAutoSignInAllowed(false);
        s = (SettingsStore) reopen(SettingsStore.class, "MS_RECORD_STORE", false);
        assertEquals("1001", s.getUserId());
        assertEquals(86400, s.getTokenExpiry());
        assertEquals(1, s.getUpdateInterval());
        assertFalse(s.getBoolean(7));
        assertEquals("u", s.getLoginName());
        assertEquals("de-DE", s.getLocale());
        assertEquals("Alice", s.getDisplayName());
        assertEquals(1, s.getStaySignedIn());
        assertFalse(s.isAutoSignInAllowed());
    }

    @Test
    public void requireAfterAcceptAsksForTheTermsAgain() throws Exception {
        SettingsStore s = (SettingsStore) reopen(SettingsStore.class, "MS_RECORD_STORE", true);
        s.acceptTerms();
        s.requireTerms();
        // requireTerms sets slot 7 back to true even after acceptTerms.
        assertTrue("the terms page comes at the next sign-in", s.getBoolean(7));
    }

    @Test
    public void storedJadValuesOverrideTheirDefaults() throws Exception {
        JadSettings j = (JadSettings) reopen(JadSettings.class, "MS_JAD_SETTINGS", true);
        assertEquals("http://updates.example/app", j.getUpdateCheckUrl());
        assertEquals(2592000, j.getDiskcacheLifetime());
        assertTrue(j.isDisplayRoamingWarnings());
        // Slot 9 is read back by getDiskcacheLifetime, and boolean slot 3 by
        // isAllowNationalRoaming.
        j.setInt(9, 600);
        j.setBoolean(3, true);
        j = (JadSettings) reopen(JadSettings.class, "MS_JAD_SETTINGS", false);
        assertEquals(600, j.getDiskcacheLifetime());
        assertTrue(j.isAllowNationalRoaming());
        // Slots left unset keep their defaults after the reopen.
        assertEquals("http://updates.example/app", j.getUpdateCheckUrl());
    }
}
