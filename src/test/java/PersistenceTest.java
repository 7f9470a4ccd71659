/*
 * Restarts the Midlet with Phone.start, which keeps the record store on disk, to check what
 * userData holds after a restart: options and values changed before leaving, the reset answer, and
 * a store emptied of records. After each restart the test waits up to 30 s for state 3, the first
 * screen toMenu expects, before reading userData. assertFreshInstall holds the expected
 * fresh-install value for all 79 entries and is used both right after the reset and after a
 * restart.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Saved data: options survive a restart, "Reset data?" brings back the fresh-install values, and a
 * record store with no data starts from them.
 */
public class PersistenceTest
{
    @Test
    public void optionsSurviveARestart() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        int speed = Phone.ints("userData")[46];
        // Row 2 opens options (state 14); DOWN then RIGHT raises userData[46] by one, and FIRE on
        // the next row sets userData[47] to 0.
        Phone.openMenuRow(2, 14);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.ints("userData")[47]);
        Phone.ints("userData")[41] = 1234;
        Phone.ints("userData")[0] = 560;
        // Values set directly just before leaving options are read back after the restart along
        // with the options.
        Phone.go(Phone.RIGHT_SOFT, 5);

        Phone.start();
        Phone.waitState(3, 30000);
        int[] userData = Phone.ints("userData");
        assertEquals(speed + 1, userData[46]);
        assertEquals(0, userData[47]);
        assertEquals(1234, userData[41]);
        assertEquals(560, userData[0]);
    }

    @Test
    public void resetDataAnsweredYesBringsBackTheFreshInstallValues() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        Phone.ints("userData")[41] = 1234;
        Phone.ints("userData")[44] |= 1;
        Phone.openMenuRow(2, 14);
        for (int i = 0; i < 3; i++)
            Phone.press(Phone.DOWN);
        // Three DOWN presses reach the fourth options row, which opens the reset question (state
        // 42); LEFT then FIRE answers Yes and leads to state 4.
        Phone.go(Phone.FIRE, 42);
        Phone.press(Phone.LEFT);
        Phone.go(Phone.FIRE, 4);
        assertFreshInstall(Phone.ints("userData"));

        Phone.start();
        Phone.waitState(3, 30000);
        assertFreshInstall(Phone.ints("userData"));
    }

    @Test
    public void aStoreHoldingNoDataStartsFromTheDefaults() throws Exception
    {
        Phone.start();
        Phone.waitState(3, 30000);
        // RecordStore calls work within the calling thread's Midlet context, so the test thread
        // takes on the running Midlet's.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(Phone.midlet));
        RecordStore store = RecordStore.openRecordStore("UserNv", true);
        // Deletes the one record, leaving the store in place but with no records.
        store.deleteRecord(store.enumerateRecords(null, null, false).nextRecordId());
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();

        Phone.start();
        Phone.waitState(3, 30000);
        assertFreshInstall(Phone.ints("userData"));
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(Phone.midlet));
        store = RecordStore.openRecordStore("UserNv", true);
        assertEquals(1, store.getNumRecords());
        // The start writes one whole record when it finds none: 79 ints at 4 bytes each, 316
        // bytes.
        assertEquals(79 * 4, store.enumerateRecords(null, null, false).nextRecord().length);
        store.closeRecordStore();
    }

    private static void assertFreshInstall(int[] userData)
    {
        for (int i = 0; i < 79; i++)
        {
            // Fresh values are 1 at 42, 256 at 44, 1 at 45, 4 at 46 and 1 at 47, with zero
            // everywhere else.
            int expected = i == 42 ? 1 : i == 44 ? 1 << 8 : i == 45 ? 1 : i == 46 ? 4 : i == 47 ? 1 : 0;
            assertEquals("userData[" + i + "]", expected, userData[i]);
        }
    }
}
