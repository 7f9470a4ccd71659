import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Midlet in MicroEmulator with no display and drives it as a phone user does.
 */
final class Phone
{
    static MIDlet midlet;
    static Displayable screen;

    static void start() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--appclassloader", "system", "Midlet" });
        for (int i = 0; i < 200 && (screen == null || !screen.getClass().getName().equals("MainScreen")); i++)
        {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null)
                screen = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
        }
    }

    static Object get(String name) throws Exception
    {
        Field f = Class.forName("MainScreen").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int getInt(String name) throws Exception
    {
        return ((Integer) get(name)).intValue();
    }

    static void press(int keyCode) throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits up to the given time for gameState to reach the wanted screen. */
    static boolean waitState(int state, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            if (getInt("gameState") == state)
                return true;
            Thread.sleep(20);
        }
        return getInt("gameState") == state;
    }
}
