import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Midlet in MicroEmulator with no display, as the phone does, and presses
 * its keys. Each start loads the game's classes anew; the record store is kept on disk in a
 * temporary home folder, so a second start finds what the first saved.
 */
final class Phone
{
    static final int FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDlet midlet;
    static Displayable screen, lastForm;

    static void start() throws Exception
    {
        if (midlet == null)
        {
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
            System.setProperty("java.awt.headless", "true");
        }
        MIDlet previous = midlet;
        if (previous != null)
            stop();
        Headless.main(new String[] { "--rms", "file", "Midlet" });
        for (int i = 0; i < 400; i++)
        {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != previous)
            {
                screen = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
                if (screen != null && screen.getClass().getName().equals("MainScreen"))
                    return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("MainScreen was not shown");
    }

    /** Ends the running game as the phone ends its program: its thread stops. */
    @SuppressWarnings("deprecation")
    static void stop() throws Exception
    {
        ((Thread) get("gameThread")).stop();
    }

    static Field field(String name) throws Exception
    {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception
    {
        return field(name).get(null);
    }

    static int getInt(String name) throws Exception
    {
        return field(name).getInt(null);
    }

    static int[] ints(String name) throws Exception
    {
        return (int[]) get(name);
    }

    static int state() throws Exception
    {
        return getInt("gameState");
    }

    /** Presses a key once the screen takes keys (200 ms after it was entered). */
    static void press(int keyCode) throws Exception
    {
        for (int i = 0; i < 100 && state() != 0 && getInt("animFrame") < 2; i++)
            Thread.sleep(20);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        // The game thread takes the key from its ring, then handles it.
        for (int i = 0; i < 100 && getInt("keyHead") != getInt("keyTail"); i++)
            Thread.sleep(10);
        Thread.sleep(100);
    }

    /** Waits up to the given time for gameState to reach the wanted screen. */
    static boolean waitState(int state, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            if (state() == state)
                return true;
            Thread.sleep(20);
        }
        return state() == state;
    }

    /** Presses a key and waits for the screen it leads to. */
    static void go(int keyCode, int state) throws Exception
    {
        press(keyCode);
        // pushState sets gameState a moment before it restarts the screen's frame count
        boolean reached = waitState(state, 5000);
        Thread.sleep(50);
        if (!reached)
        {
            StringBuffer trace = new StringBuffer();
            for (StackTraceElement element : ((Thread) get("gameThread")).getStackTrace())
                trace.append("\n  at ").append(element);
            throw new AssertionError("expected state " + state + " but is " + state() + trace);
        }
    }

    /**
     * From the start: the sound question answered No (this machine has no audio line), any unlock
     * notice closed, the title, the main menu.
     */
    static void toMenu() throws Exception
    {
        if (!waitState(3, 30000))
            throw new AssertionError("no sound question, state " + state());
        while (getInt("menuCursor") != 1)
            press(RIGHT);
        press(FIRE);
        for (int i = 0; i < 200 && state() != 4; i++)
        {
            if (state() == 35 && getInt("animFrame") >= 12)
                press(FIRE);
            Thread.sleep(50);
        }
        go(FIRE, 5);
    }

    /** From the main menu: Play, Normal or Hard where offered, the game, the first open character, through the intro. */
    static void startGame(int game, int difficulty) throws Exception
    {
        go(FIRE, ints("userData")[43] > 0 ? 6 : 7);
        if (state() == 6)
        {
            while (getInt("menuCursor") != 6 + difficulty)
                press(DOWN);
            go(FIRE, 7);
        }
        while (getInt("gameIndex") != game)
            press(RIGHT);
        go(FIRE, 8);
        go(FIRE, ints("userData")[47] == 1 ? 9 : 10);
        if (state() == 9)
            go(FIRE, 10);
        go(FIRE, 0);
    }

    /** Presses the action key every interval until the round is over, then waits for the result screen. */
    static void playToResult(long interval) throws Exception
    {
        long end = System.currentTimeMillis() + 180000;
        while (state() == 0 && System.currentTimeMillis() < end)
        {
            press(FIRE);
            Thread.sleep(interval);
        }
        for (int i = 0; i < 600 && state() != 40; i++)
        {
            if ((state() == 39 || state() == 35) && getInt("animFrame") >= 12)
                press(FIRE);
            Thread.sleep(50);
        }
        if (state() != 40)
            throw new AssertionError("no result screen, state " + state());
    }

    /** From the result screen: No to playing again, then back to the main menu. */
    static void leaveResult() throws Exception
    {
        press(RIGHT);
        go(FIRE, 7);
        go(RIGHT_SOFT, 5);
    }

    /** Types text into the open text entry form and presses its OK command. */
    static void enterText(String text) throws Exception
    {
        Displayable form = null;
        for (int i = 0; i < 100 && (!(form instanceof Form) || form == lastForm); i++)
        {
            Thread.sleep(50);
            form = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
        }
        lastForm = form;
        ((TextField) ((Form) form).get(0)).setString(text);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(new Command("OK", Command.OK, 0), form);
        for (int i = 0; i < 100 && getInt("promptOpen") != 0; i++)
            Thread.sleep(50);
        Thread.sleep(100);
    }

    /** Moves the main menu cursor to a row and opens it. */
    static void openMenuRow(int row, int state) throws Exception
    {
        while (getInt("menuCursor") != row)
            press(DOWN);
        go(FIRE, state);
    }
}
