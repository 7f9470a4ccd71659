/*
 * Opens main menu row 5, answers Yes (LEFT from row 1 to row 0, then FIRE) and polls for up to
 * five seconds, 100 checks 50 ms apart, until MicroEmulator no longer holds a context for the
 * Midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitAnsweredYesEndsTheMidlet() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        Phone.openMenuRow(5, 26);
        assertEquals(1, Phone.getInt("menuCursor"));
        Phone.press(Phone.LEFT);
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Phone.midlet) != null; i++)
            Thread.sleep(50);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
