/*
 * Drives the ranking upload through the records screen, three text entries and a confirm, with
 * stubs/RankingServer.java run as a separate java process on local port 15121 that appends each
 * upload as a line to a temporary file. The test reads that line back and checks the fields. The
 * phone number kept in userData is read by field, which unpacks two bytes of text per int. The
 * tests share one Midlet from startPhone, and each checks it starts from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ranking upload: Records, left soft key, phone number, nickname and ID, confirm, sent to the
 * stand-in server of stubs/ on this machine's port 15121.
 */
public class UploadTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
        Phone.toMenu();
    }

    @Before
    public void fromTheMainMenu() throws Exception
    {
        assertEquals(5, Phone.state());
    }

    /** In an entry screen (24, 18 or 19): row 1 opens the text entry, row 0 goes on. */
    private static void enter(String text, int next) throws Exception
    {
        // RIGHT moves to row 1 and FIRE opens the text form; after OK the cursor is back on row 0,
        // so FIRE goes on to the next screen.
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt("menuCursor"));
        Phone.press(Phone.FIRE);
        Phone.enterText(text);
        assertEquals(0, Phone.getInt("menuCursor"));
        Phone.go(Phone.FIRE, next);
    }

    /**
     * Reads a zero-terminated string from byte offset on, where byte b is in userData[b / 2], high
     * byte for even b and low byte for odd b; offset 136 starts at the high byte of userData[68].
     */
    private static String field(int offset) throws Exception
    {
        int[] userData = Phone.ints("userData");
        StringBuffer text = new StringBuffer();
        for (int b = offset; ; b++)
        {
            int c = (b % 2 == 0 ? userData[b / 2] >> 8 : userData[b / 2]) & 255;
            if (c == 0)
                return text.toString();
            text.append((char) c);
        }
    }

    /** Records, left soft key, the three entries, then Yes on the confirm screen: state 28 connects. */
    private static void upload() throws Exception
    {
        Phone.openMenuRow(1, 16);
        Phone.go(Phone.LEFT_SOFT, 24);
        enter("0123456789", 18);
        enter("Tester", 19);
        enter("ID42", 27);
        // LEFT then FIRE answers Yes on the confirm screen (state 27).
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void recordsAreUploadedToTheRankingServer() throws Exception
    {
        int[] userData = Phone.ints("userData");
        // Sent scores are tenths of the records: 1230 for game 0 shows as 123, and 450 in game 1's
        // second record slot, index 11, shows as 45.
        userData[0] = 1230;
        userData[11] = 450;
        userData[20] = 9;
        userData[41] = 321;
        File ranking = File.createTempFile("ranking", ".txt");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/RankingServer.java", "15121", ranking.getPath()).inheritIO().start();
        try
        {
            // Polls up to 200 times, 100 ms apart, until the server process accepts a connection.
            for (int i = 0; i < 200; i++)
            {
                try
                {
                    new Socket("127.0.0.1", 15121).close();
                    break;
                }
                catch (Exception notYet)
                {
                    Thread.sleep(100);
                }
            }
            upload();
            String line = "";
            // The file stays empty until the server appends the upload, so it is reread for up to
            // ten seconds.
            for (int i = 0; i < 100 && line.isEmpty(); i++)
            {
                Thread.sleep(100);
                line = new String(Files.readAllBytes(ranking.toPath()));
            }
            assertTrue(line, line.contains("nickname=\"Tester\""));
            assertTrue(line, line.contains("phone=\"0123456789\""));
            assertTrue(line, line.contains("field=\"ID42\""));
            assertTrue(line, line.contains("coins=321"));
            assertTrue(line, line.contains("scores=[123,45,0,0,0,0,0,0,0,0]"));
            // After a successful upload the screen stays on 28; RIGHT_SOFT goes back to records
            // (16), then to the menu.
            assertEquals(28, Phone.state());
            Phone.go(Phone.RIGHT_SOFT, 16);
            Phone.go(Phone.RIGHT_SOFT, 5);
        }
        finally
        {
            // Ending the server here frees the port, so a later test finds nothing listening.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void aNumberWithANonDigitIsNotStored() throws Exception
    {
        // Offset 136 holds the stored phone number; a number with a non-digit must leave it as it
        // was and keep the screen on 24.
        String stored = field(136);
        Phone.openMenuRow(1, 16);
        Phone.go(Phone.LEFT_SOFT, 24);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.enterText("0123x567");
        assertEquals(24, Phone.state());
        assertEquals(stored, field(136));
        Phone.go(Phone.RIGHT_SOFT, 16);
        Phone.go(Phone.RIGHT_SOFT, 5);
    }

    @Test
    public void withNoServerTheUploadEndsOnTheErrorScreen() throws Exception
    {
        // No server listens on the port here, so the connection fails and state 29 must show
        // within ten seconds.
        upload();
        assertTrue(Phone.waitState(29, 10000));
        Phone.go(Phone.FIRE, 16);
        Phone.go(Phone.RIGHT_SOFT, 5);
    }
}
