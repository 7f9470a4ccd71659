/*
 * Plays each of the ten games from the main menu to the result screen through Phone and checks how
 * each round updates the saved userData array, then covers hard mode, buying a game or a
 * character, a character's description and the pause menu. startPhone runs once and allGamesOpen
 * before every test, so all tests share one Midlet and each must end back on the main menu (state
 * 5) for the next. Tests that turn on hard mode or change the open-games mask rely on being
 * undone, either by their own last steps or by allGamesOpen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each of the ten games played from the main menu to its result screen, and the coins, hard mode,
 * purchases and pause menu around them.
 */
public class GamesTest
{
    /**
     * Runs once for the class, so the running Midlet and its userData carry over from test to
     * test.
     */
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        // the fastest speed setting keeps the rounds short
        Phone.ints("userData")[46] = 9;
    }

    @Before
    public void allGamesOpen() throws Exception
    {
        assertEquals(5, Phone.state());
        // 0x3ff sets the low ten bits, one per game index 0 to 9; the purchase test shows this is
        // the open-games mask, since buying game 1 turns 1 into 3.
        Phone.ints("userData")[42] = 0x3ff;
    }

    /**
     * Reads the coins before the round, plays it by pressing FIRE every interval ms, then checks
     * that userData[game] holds the better of this round's score and the previous best, and that
     * the coins rose by roundCoins but stop at 32000; for example, 31990 coins plus 25 gives
     * 32000.
     */
    private static void play(int game, long interval) throws Exception
    {
        int coins = Phone.ints("userData")[41];
        Phone.startGame(game, 0);
        assertEquals(game, Phone.getInt("gameIndex"));
        Phone.playToResult(interval);
        int score = Phone.getInt("roundScore");
        int[] userData = Phone.ints("userData");
        assertTrue(score >= 0);
        assertEquals(Math.max(score, Phone.getInt("previousBest")), userData[game]);
        assertEquals(Math.min(32000, coins + Phone.getInt("roundCoins")), userData[41]);
        Phone.leaveResult();
    }

    @Test
    public void ropeSwing() throws Exception
    {
        play(0, 300);
    }

    @Test
    public void bounceClimb() throws Exception
    {
        play(1, 400);
    }

    @Test
    public void fallBetweenPlatforms() throws Exception
    {
        play(2, 200);
    }

    @Test
    public void tunnelFlight() throws Exception
    {
        play(3, 100);
    }

    @Test
    public void spinningDiscs() throws Exception
    {
        play(4, 300);
    }

    @Test
    public void runner() throws Exception
    {
        play(5, 500);
    }

    @Test
    public void catchAndReturn() throws Exception
    {
        play(6, 300);
    }

    @Test
    public void slalom() throws Exception
    {
        play(7, 300);
    }

    @Test
    public void fendOffBothSides() throws Exception
    {
        play(8, 300);
    }

    @Test
    public void sleeperEndsOnTheActionKey() throws Exception
    {
        // Presses come three seconds apart here; by the test's name, the action key is what ends
        // this game.
        play(9, 3000);
    }

    /**
     * With userData[43] set, Play leads to the difficulty screen (state 6). Hard mode takes 10 of
     * the 100 coins up front and sets bonusValue to 20, and its record for game 0 goes into
     * userData[10], apart from the normal record in userData[0].
     */
    @Test
    public void hardModeCostsTenCoinsAndKeepsItsOwnRecord() throws Exception
    {
        int[] userData = Phone.ints("userData");
        userData[43] = 1;
        userData[41] = 100;
        userData[10] = 0;
        Phone.startGame(0, 1);
        assertEquals(1, Phone.getInt("difficulty"));
        assertEquals(20, Phone.getInt("bonusValue"));
        assertEquals(90, userData[41]);
        Phone.playToResult(300);
        assertEquals(Phone.getInt("bestScore"), userData[10]);
        Phone.leaveResult();
        // back to normal mode for the other tests
        Phone.go(Phone.FIRE, 6);
        // startGame only presses DOWN to reach its row, so the difficulty cursor is moved back to
        // Normal before the menu is left.
        Phone.press(Phone.UP);
        Phone.go(Phone.FIRE, 7);
        Phone.go(Phone.RIGHT_SOFT, 5);
        userData[43] = 0;
    }

    /**
     * With only game 0 open (mask 1) and 600 coins, choosing game 1 opens the buy question (state
     * 36); Yes leaves mask 3 and 100 coins, so the price is 500.
     */
    @Test
    public void aLockedGameIsBoughtForFiveHundredCoins() throws Exception
    {
        int[] userData = Phone.ints("userData");
        userData[42] = 1;
        userData[41] = 600;
        Phone.go(Phone.FIRE, 7);
        // RIGHT steps gameIndex through the game list until it reaches game 1.
        while (Phone.getInt("gameIndex") != 1)
            Phone.press(Phone.RIGHT);
        Phone.go(Phone.FIRE, 36);
        assertEquals(1, Phone.getInt("menuCursor"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(3, userData[42]);
        assertEquals(100, userData[41]);
        Phone.go(Phone.FIRE, 7);
        // the unlock animation plays before the game list takes keys again
        for (int i = 0; i < 100 && Phone.getInt("choiceIndex") != 0; i++)
            Thread.sleep(50);
        Phone.go(Phone.RIGHT_SOFT, 5);
    }

    /**
     * Buys character 1 on state 37 and confirms it through state 35, which takes FIRE presses
     * until it gives way to the character screen (8); afterwards bit 1 of userData[44] is set and
     * 100 of the 600 coins remain.
     */
    @Test
    public void aCharacterIsBoughtForFiveHundredCoins() throws Exception
    {
        int[] userData = Phone.ints("userData");
        userData[41] = 600;
        Phone.go(Phone.FIRE, 7);
        Phone.go(Phone.FIRE, 8);
        // LEFT steps charCursor until character 1 is selected.
        while (Phone.getInt("charCursor") != 1)
            Phone.press(Phone.LEFT);
        Phone.go(Phone.FIRE, 37);
        Phone.press(Phone.LEFT);
        Phone.go(Phone.FIRE, 35);
        assertEquals(100, userData[41]);
        while (Phone.state() == 35)
            Phone.press(Phone.FIRE);
        assertEquals(8, Phone.state());
        assertTrue((userData[44] & 2) != 0);
        Phone.go(Phone.RIGHT_SOFT, 7);
        Phone.go(Phone.RIGHT_SOFT, 5);
    }

    /**
     * Opens bit 5 of userData[44] and waits until animFrame reaches 2, when the screen takes keys,
     * before reading the first dialog line; it must equal text 12 and hold no '#'.
     */
    @Test
    public void anOpenCharacterFiveIsDescribedWithNoKeyToPress() throws Exception
    {
        Phone.ints("userData")[44] |= 1 << 5;
        Phone.go(Phone.FIRE, 7);
        // character 5 was the last one played
        Phone.field("charIndex").setInt(null, 5);
        Phone.go(Phone.FIRE, 8);
        for (int i = 0; i < 100 && Phone.getInt("animFrame") < 2; i++)
            Thread.sleep(20);
        // Both the dialog and the text table hold UTF-8 bytes, so both are decoded the same way
        // before comparing.
        String shown = new String(((byte[][]) Phone.get("dialogs"))[0], "UTF-8");
        assertEquals(new String(((byte[][]) Phone.get("texts"))[12], "UTF-8"), shown);
        assertEquals(-1, shown.indexOf('#'));
        Phone.go(Phone.RIGHT_SOFT, 7);
        Phone.go(Phone.RIGHT_SOFT, 5);
    }

    /**
     * LEFT_SOFT during play opens state 11; frameCounter not moving over 500 ms shows the round is
     * halted, and FIRE on row 0 resumes it, after which the counter grows again.
     */
    @Test
    public void theLeftSoftKeyPausesAndTheMenuResumes() throws Exception
    {
        Phone.startGame(9, 0);
        Phone.go(Phone.LEFT_SOFT, 11);
        int frames = Phone.getInt("frameCounter");
        Thread.sleep(500);
        assertEquals(frames, Phone.getInt("frameCounter"));
        assertEquals(0, Phone.getInt("menuCursor"));
        Phone.go(Phone.FIRE, 0);
        Thread.sleep(500);
        assertTrue(Phone.getInt("frameCounter") > frames);
        // Finishes the round so the test, like the others, ends on the main menu.
        Phone.playToResult(3000);
        Phone.leaveResult();
    }
}
