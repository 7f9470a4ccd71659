/*
 * Starts one Midlet for the class and brings it to the main menu, then checks the start-up state,
 * reloads the init tables from a stream that gives at most seven bytes per read, and walks the
 * help, about and records screens back to the menu. The tests share the Midlet, so each menu test
 * returns to state 5 and checks that the menu cursor still stands on the row it opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up to the main menu and the menu's own screens: help, about and records.
 */
public class StartTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
        Phone.toMenu();
    }

    @Test
    public void startShowsMainScreenAndReachesTheMainMenu() throws Exception
    {
        assertEquals("MainScreen", Phone.screen.getClass().getName());
        assertTrue(((Thread) Phone.get("gameThread")).isAlive());
        assertEquals(5, Phone.state());
        assertNotNull(((Object[]) Phone.get("hotspotImages"))[460]);
        // toMenu answered No to the sound question, and userData[45] reads 0 afterwards, against 1
        // on a fresh install.
        assertEquals(0, Phone.ints("userData")[45]);
    }

    /** A resource stream may give fewer bytes than asked, as a packed one does; the tables load the same. */
    @Test
    public void tablesLoadWholeFromAStreamThatGivesFewBytesAtATime() throws Exception
    {
        int[] palette = Phone.ints("palette").clone();
        int[] items = Phone.ints("speedDelays").clone();
        // dataStream is static; wrapping the resource caps every read at 7 bytes, so loadInitData
        // must keep reading until each table is full. The field is cleared afterwards.
        Phone.field("dataStream").set(null, new DataInputStream(
                new FilterInputStream(Phone.screen.getClass().getResourceAsStream("/arrinit.dat"))
                {
                    public int read(byte[] bytes, int offset, int length) throws IOException
                    {
                        return super.read(bytes, offset, Math.min(length, 7));
                    }
                }));
        Method load = Phone.screen.getClass().getDeclaredMethod("loadInitData");
        load.setAccessible(true);
        load.invoke(null);
        Phone.field("dataStream").set(null, null);
        // Compared with copies taken before the reload, so the tables must come out identical.
        assertArrayEquals(palette, Phone.ints("palette"));
        assertArrayEquals(items, Phone.ints("speedDelays"));
    }

    @Test
    public void helpPagesTurn() throws Exception
    {
        // Row 3 opens help (state 15); RIGHT turns to page 1, which rewraps the text into a new
        // first line array.
        Phone.openMenuRow(3, 15);
        byte[] first = ((byte[][]) Phone.get("wrappedLines"))[0];
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt("menuCursor"));
        assertNotSame(first, ((byte[][]) Phone.get("wrappedLines"))[0]);
        Phone.press(Phone.LEFT);
        Phone.go(Phone.RIGHT_SOFT, 5);
        assertEquals(3, Phone.getInt("menuCursor"));
    }

    @Test
    public void aboutAndRecordsOpenAndGoBack() throws Exception
    {
        // Row 4 opens about (state 25), and FIRE closes it; row 1 opens records (state 16), and
        // RIGHT_SOFT closes it.
        Phone.openMenuRow(4, 25);
        Phone.go(Phone.FIRE, 5);
        assertEquals(4, Phone.getInt("menuCursor"));
        Phone.openMenuRow(1, 16);
        Phone.go(Phone.RIGHT_SOFT, 5);
        assertEquals(1, Phone.getInt("menuCursor"));
    }
}
