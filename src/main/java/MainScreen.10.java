import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so all instances share one game state, and handleKey reads and writes
 * these fields directly.
 */
public final class MainScreen extends Canvas implements Runnable
{
    private static Midlet midlet;
    private static int[] workInts;
    private static Display display;
    private static DataInputStream dataInput;
    private static byte[][] dataBlocks = new byte[183][];
    private static int startOffset = -10;
    private static int tickCount = 0;
    private static byte[] tempBytes = new byte[13];
    private static int stepSize = 1;
    private static int spacing = 2;
    private static Random random = new Random();
    private static PacketReader currentScene;
    /**
     * Key code after the remapping at the top of handleKey: 4, 6 and 8 become 16, 17 and 19, 21
     * becomes 20 in most states, and 13 and 22 are swapped depending on state.
     */
    private static int inputState;
    private static int lastKey;
    private static int frameCounter = 0;
    private static Image backgroundImage = null;
    private static Image overlayImage = null;
    private static Image spriteImage = null;
    private static byte[][] textBlocks = new byte[105][];
    private static int[] cycleTable;
    private static int colorIndex;
    private static int inputMode = 0;
    private static int gameState;
    /**
     * Target state after state 35 or 26. -1 makes state 26 end the MIDlet.
     */
    private static int nextScreen;
    private static int depth;
    /**
     * Selected column, kept within 0..9 by state 7. In state 0 it chooses the control scheme.
     */
    private static int cursorColumn;
    private static int difficulty = 0;
    private static int launchState;
    /**
     * Slots mean different things for each cursorColumn scheme in state 0.
     */
    private static int[] playerState = new int[255];
    private static int obstacleCount;
    /**
     * flags3[41] is checked against 10 and reduced by 500 on confirm in states 36 and 37. [42] and
     * [43] are column bitmasks per difficulty, [44] is a tab bitmask, and [45] to [47] are
     * settings rows saved by saveUserNv.
     */
    private static int[] flags3 = new int[79];
    private static int betAmount;
    private static int[] argBuf = new int[255];
    private static int index;
    private static int wrappedIndex;
    private static int cellCount;
    private static int delta;
    private static byte[] buffer;
    private static byte[] scratch;
    private static byte[][] dialogs = new byte[2][];
    private static int animFrame;
    private static int blinkFrame;
    /**
     * Selected row of the current menu. All screens share it, so each transition sets it.
     */
    private static int menuIndex2 = 0;
    /**
     * Row to reselect when state 26, 27 or 42 is cancelled.
     */
    private static int musicId;
    private static int choiceIndex = 0;
    private static int cycleIndex;
    private static int animStep;
    /**
     * Tab cursor, 0..11, in 2 rows of 6.
     */
    private static int activeTab;
    private static int charIndex = 0;
    /**
     * While non-negative, transitions pass through state 35. It starts at 0.
     */
    private static int deathCode = 0;
    private static int actionCounter;
    private static int active;
    private static int canDraw = 1;
    /**
     * Set to 1 when a text prompt opens. While it is 1, handleKey does no key remapping.
     */
    private static int busyFlag = 0;
    /**
     * Indexed by flags3[46], which state 14 cycles within 0..9, so it needs at least 10 entries.
     */
    private static int[] itemTable;
    
    // Handles the pending key action for the current game state.
    private final void handleKey() {
        // Outside state 0, keys are ignored until animFrame reaches 2. State 0 always takes keys.
        if (MainScreen.gameState != 0 && MainScreen.animFrame < 2) {
            return;
        }
        MainScreen.blinkFrame = 0;
        // Back (13) is first turned into 22. The block below turns it back into 13 except in
        // states 0, 11 and 15, or while busyFlag is 1. State 15 handles 22 itself. States 0 and 11
        // have no case for 22, so back does nothing there.
        if (MainScreen.inputState == 13) {
            MainScreen.inputState = 22;
        }
        // While a text prompt is open (busyFlag 1), no code is remapped, so 4, 6, 8, 21 and 22
        // reach the state switch unchanged.
        if (MainScreen.busyFlag != 1) {
            // Codes 4, 6 and 8 share handling with 16, 17 and 19, so later cases list only the
            // latter. State 9 also lists 8, which arrives unmapped only while busyFlag is 1.
            switch (MainScreen.inputState) {
                case 4: {
                    MainScreen.inputState = 16;
                    break;
                }
                case 6: {
                    MainScreen.inputState = 17;
                    break;
                }
                case 8: {
                    MainScreen.inputState = 19;
                    break;
                }
            }
            if (MainScreen.gameState != 15) {
                // Code 21 is folded into 20 (confirm) except in states 0, 10, 13, 14, 15, 16 and
                // 25. State 0 handles 21 on its own.
                if (MainScreen.inputState == 21) {
                    if (MainScreen.gameState != 10 && MainScreen.gameState != 13 && MainScreen.gameState != 14 && MainScreen.gameState != 16 && MainScreen.gameState != 25) {
                        if (MainScreen.gameState != 0) {
                            MainScreen.inputState = 20;
                        }
                    }
                }
                else if (MainScreen.inputState == 22 && MainScreen.gameState != 0 && MainScreen.gameState != 11) {
                    MainScreen.inputState = 13;
                }
            }
        }
        switch (MainScreen.gameState) {
            case 0: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20: {
                        // cursorColumn picks the control scheme. State 7 keeps it within 0..9, so
                        // each value has a case here.
                        switch (MainScreen.cursorColumn) {
                            case 0: {
                                if (MainScreen.playerState[2] == 0) {
                                    MainScreen.playerState[2] = 1;
                                    MainScreen.playerState[20] = 0;
                                    // Integer math runs left to right and truncates at each step.
                                    // A sum of 120 gives 120/50 = 2, times playerState[5] of 35 is
                                    // 70, and 70/70 = 1.
                                    MainScreen.index = (MainScreen.playerState[7] + MainScreen.playerState[17]) / 50 * MainScreen.playerState[5] / 70;
                                    // Both velocity components come from the same speed index. The
                                    // vertical one is divided by -20, so its sign is flipped.
                                    MainScreen.playerState[8] = MainScreen.index * sin(MainScreen.playerState[6] + 90) / 20;
                                    MainScreen.playerState[9] = MainScreen.index * sin(MainScreen.playerState[6]) / -20;
                                    this.playSound(7);
                                    break;
                                }
                                // A second press has effect only while still in phase 1 and
                                // playerState[1] is above -160.
                                if (MainScreen.playerState[2] == 1 && MainScreen.playerState[1] > -160) {
                                    MainScreen.playerState[2] = 2;
                                    MainScreen.playerState[3] = MainScreen.playerState[0] + MainScreen.playerState[18];
                                    MainScreen.playerState[4] = MainScreen.playerState[1] + MainScreen.playerState[18];
                                    this.playSound(3);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                MainScreen.playerState[6] = -MainScreen.playerState[6];
                                break;
                            }
                            case 2: {
                                // Any value other than -1 becomes -1, so after one press the slot
                                // is always 1 or -1.
                                MainScreen.playerState[5] = ((MainScreen.playerState[5] == -1) ? 1 : -1);
                                break;
                            }
                            case 3: {
                                // The result never goes below -320, however large playerState[12]
                                // is.
                                MainScreen.playerState[2] = max(-320, MainScreen.playerState[2] - MainScreen.playerState[12] - 40);
                                MainScreen.playerState[10] = 4;
                                break;
                            }
                            case 4: {
                                // launchState allows this launch once. Nothing in this method sets
                                // it back to 0.
                                if (MainScreen.launchState == 0) {
                                    MainScreen.launchState = 1;
                                    this.playSound(7);
                                    MainScreen.playerState[15] = 0;
                                    MainScreen.playerState[10] = MainScreen.playerState[21];
                                    MainScreen.playerState[7] += 90;
                                    // This truncates twice. playerState[6] of 95 and
                                    // playerState[5] of 60 give 9 * 60 / 50 = 10.
                                    MainScreen.playerState[8] = MainScreen.playerState[6] / 10 * MainScreen.playerState[5] / 50;
                                    MainScreen.playerState[17] = 1;
                                    MainScreen.playerState[18] = MainScreen.playerState[0];
                                    MainScreen.playerState[19] = MainScreen.playerState[1];
                                    MainScreen.playerState[16] = 6;
                                }
                                break;
                            }
                            case 5: {
                                // Acts only after launch and while playerState[0] is below 240.
                                if (MainScreen.launchState == 1 && MainScreen.playerState[0] < 240) {
                                    if (MainScreen.playerState[2] == 0) {
                                        MainScreen.playerState[2] = 1;
                                        MainScreen.playerState[5] = 4;
                                        MainScreen.playerState[6] = MainScreen.playerState[18];
                                        MainScreen.playerState[16] = MainScreen.playerState[0];
                                        MainScreen.playerState[17] = MainScreen.playerState[1];
                                        MainScreen.playerState[7] = 0;
                                        MainScreen.playerState[4] = MainScreen.playerState[3];
                                        MainScreen.playerState[8] = 3;
                                        this.playSound(7);
                                        break;
                                    }
                                    // The second press needs playerState[5] above 0. The first
                                    // press sets it to 4.
                                    if (MainScreen.playerState[2] == 1 && MainScreen.playerState[5] > 0) {
                                        MainScreen.playerState[2] = 2;
                                    }
                                }
                                break;
                            }
                            case 6: {
                                if (MainScreen.playerState[2] == 0) {
                                    // A zero playerState[6] gets its size from slot 27. The sign
                                    // is -1 when playerState[0] is greater than playerState[10],
                                    // else 1.
                                    if (MainScreen.playerState[6] == 0) {
                                        MainScreen.playerState[6] = MainScreen.playerState[27] * ((MainScreen.playerState[0] > MainScreen.playerState[10]) ? -1 : 1);
                                        MainScreen.playerState[5] = 24;
                                    }
                                    MainScreen.playerState[2] = 1;
                                    MainScreen.playerState[3] = MainScreen.playerState[29];
                                    this.playSound(7);
                                }
                                break;
                            }
                            case 7: {
                                // Fires only while playerState[5] is 1 and then clears it. Further
                                // presses do nothing until the slot is 1 again.
                                if (MainScreen.playerState[5] == 1) {
                                    MainScreen.playerState[5] = 0;
                                    MainScreen.playerState[2] = -MainScreen.playerState[2];
                                    this.playSound(12);
                                }
                                break;
                            }
                            case 8: {
                                MainScreen.playerState[13] = -MainScreen.playerState[13];
                                // Every press flips playerState[13] and restarts phase 1, with no
                                // guard.
                                MainScreen.playerState[2] = 1;
                                MainScreen.playerState[3] = 1;
                                break;
                            }
                            case 9: {
                                if (MainScreen.launchState == 0) {
                                    // Before launch, a press while playerState[8] is 1 or 2 sets
                                    // it to 3. It also lowers playerState[6] by one, never below
                                    // 20, and copies it into slot 7. Any other value of slot 8
                                    // launches.
                                    if (MainScreen.playerState[8] == 1 || MainScreen.playerState[8] == 2) {
                                        MainScreen.playerState[8] = 3;
                                        MainScreen.playerState[6] = max(20, MainScreen.playerState[6] - 1);
                                        MainScreen.playerState[7] = MainScreen.playerState[6];
                                        break;
                                    }
                                    MainScreen.launchState = 1;
                                    MainScreen.active = 1;
                                    MainScreen.playerState[20] = 20;
                                    this.playSound(16);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 21: {
                        // Code 21 in state 0 stops sound and opens state 11.
                        stopSound();
                        this.pushState(11);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Each key adds 25 to animFrame.
                MainScreen.animFrame += 25;
                break;
            }
            case 3: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20: {
                        // Row 0 stores 1 in flags3[45] and any other row stores 0. The value is
                        // saved before leaving.
                        MainScreen.flags3[45] = ((MainScreen.menuIndex2 == 0) ? 1 : 0);
                        saveUserNv();
                        // While deathCode is non-negative, the move to state 4 goes through state
                        // 35, with 4 kept in nextScreen.
                        if (MainScreen.deathCode >= 0) {
                            MainScreen.nextScreen = 4;
                            this.pushState(35);
                            break;
                        }
                        this.pushState(4);
                        break;
                    }
                    case 13: {
                        // Back on this screen ends the MIDlet.
                        MainScreen.midlet.notifyDestroyed();
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Any key leaves state 4 for the main menu, with drawing disabled and row 0
                // selected.
                MainScreen.canDraw = 0;
                this.pushState(5);
                MainScreen.menuIndex2 = 0;
                break;
            }
            case 5: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // Adding 6 before % keeps the operand positive, since Java's % keeps the
                        // sign of the dividend. Row 0 goes to 5.
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 + 6 - 1) % 6;
                        break;
                    }
                    case 5:
                    case 20: {
                        switch (MainScreen.delta = MainScreen.menuIndex2) {
                            case 0: {
                                MainScreen.menuIndex2 = MainScreen.difficulty;
                                // When flags3[43] is positive, state 6 is offered first with row
                                // difficulty + 6 (6 or 7) preselected. State 6 turns it back with
                                // menuIndex2 - 6.
                                if (MainScreen.flags3[43] > 0) {
                                    this.pushState(6);
                                    MainScreen.menuIndex2 = MainScreen.difficulty + 6;
                                    break;
                                }
                                this.pushState(7);
                                break;
                            }
                            case 1: {
                                this.pushState(16);
                                break;
                            }
                            case 2: {
                                this.pushState(14);
                                break;
                            }
                            case 3: {
                                this.pushState(15);
                                break;
                            }
                            case 4: {
                                this.pushState(25);
                                break;
                            }
                            case 5: {
                                MainScreen.musicId = 5;
                                // nextScreen -1 makes state 26 end the MIDlet on confirm. musicId
                                // 5 reselects this row if that dialog is cancelled.
                                MainScreen.nextScreen = -1;
                                this.pushState(26);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 13: {
                        this.pushState(4);
                        break;
                    }
                    case 19: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 + 1) % 6;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18:
                    case 19: {
                        // This screen has only rows 6 and 7. Codes 2, 18 and 19 all toggle between
                        // them.
                        MainScreen.menuIndex2 = ((MainScreen.menuIndex2 == 6) ? 7 : 6);
                        this.playSound(11);
                        break;
                    }
                    case 5:
                    case 20: {
                        MainScreen.difficulty = MainScreen.menuIndex2 - 6;
                        MainScreen.index = MainScreen.cursorColumn;
                        // Moves cursorColumn to the first column at or after it, wrapping at 10,
                        // whose bit is set in flags3[42] or [43] for the chosen difficulty. For
                        // example, cursor 8 with only bit 1 set scans 8, 9, 0, 1 and lands on 1.
                        // With no bit set, cursorColumn stays as it was.
                        while (MainScreen.index < MainScreen.cursorColumn + 10) {
                            MainScreen.wrappedIndex = MainScreen.index % 10;
                            if ((MainScreen.delta = MainScreen.flags3[(MainScreen.difficulty == 1) ? 43 : 42] & 1 << MainScreen.wrappedIndex) != 0) {
                                MainScreen.cursorColumn = MainScreen.wrappedIndex;
                                break;
                            }
                            ++MainScreen.index;
                        }
                        this.pushState(7);
                        break;
                    }
                    case 13: {
                        this.pushState(5);
                        MainScreen.menuIndex2 = 0;
                        break;
                    }
                }
                break;
            }
            case 7: {
                // Keys act only while choiceIndex is 0. index is reused as a "cursor moved" flag
                // and checked after the switch.
                if (MainScreen.choiceIndex == 0) {
                    MainScreen.index = 0;
                    switch (MainScreen.inputState) {
                        case 2:
                        case 18: {
                            // Columns form 2 rows of 5. A move by 5 is refused at the edge instead
                            // of wrapping.
                            if (MainScreen.cursorColumn - 5 >= 0) {
                                MainScreen.cursorColumn -= 5;
                                MainScreen.index = 1;
                                break;
                            }
                            break;
                        }
                        case 5:
                        case 20: {
                            // Confirm needs a column in 0..9. Its bit in flags3[42] or [43] tells
                            // whether it is open.
                            if (MainScreen.cursorColumn < 10) {
                                if ((MainScreen.delta = (MainScreen.flags3[(MainScreen.difficulty == 1) ? 43 : 42] & 1 << MainScreen.cursorColumn)) != 0) {
                                    // On difficulty 1, an open column still needs flags3[41] of at
                                    // least 10. Otherwise state 38 is shown with choiceIndex 1.
                                    if (MainScreen.difficulty == 1 && MainScreen.flags3[41] < 10) {
                                        MainScreen.choiceIndex = 1;
                                        this.pushState(38);
                                        break;
                                    }
                                    // cycleTable holds two ints per column. The second one is the
                                    // modulus here and must be non-zero, or % throws
                                    // ArithmeticException.
                                    MainScreen.cycleIndex = randomBetween(0, 100) % MainScreen.cycleTable[(MainScreen.cursorColumn << 1) + 1];
                                    // Picks the first tab from charIndex on, wrapping at 12, whose
                                    // bit is set in flags3[44]. The scan stops at position
                                    // activeTab + 11. If no bit is found, activeTab stays as it
                                    // was.
                                    MainScreen.index = MainScreen.charIndex;
                                    while (MainScreen.index < MainScreen.activeTab + 12) {
                                        MainScreen.wrappedIndex = MainScreen.index % 12;
                                        if ((MainScreen.flags3[44] & 1 << MainScreen.wrappedIndex) != 0) {
                                            MainScreen.activeTab = MainScreen.wrappedIndex;
                                            break;
                                        }
                                        ++MainScreen.index;
                                    }
                                    this.pushState(8);
                                    break;
                                }
                                else {
                                    // A closed column leads to state 36 on difficulty 0, or to
                                    // state 38 with choiceIndex 0 otherwise.
                                    if (MainScreen.difficulty == 0) {
                                        this.pushState(36);
                                        break;
                                    }
                                    MainScreen.choiceIndex = 0;
                                    this.pushState(38);
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            this.pushState(5);
                            MainScreen.menuIndex2 = 0;
                            break;
                        }
                        case 16: {
                            MainScreen.cursorColumn = (MainScreen.cursorColumn - 1 + 10) % 10;
                            MainScreen.index = 1;
                            break;
                        }
                        case 17: {
                            MainScreen.cursorColumn = (MainScreen.cursorColumn + 1) % 10;
                            MainScreen.index = 1;
                            break;
                        }
                        case 19: {
                            if (MainScreen.cursorColumn + 5 < 10) {
                                MainScreen.cursorColumn += 5;
                                MainScreen.index = 1;
                                break;
                            }
                            break;
                        }
                    }
                    if (MainScreen.index == 1) {
                        // The screen is redrawn only when the cursor actually moved.
                        this.enterScreen();
                        MainScreen.active = 1;
                        break;
                    }
                    break;
                }
                break;
            }
            case 8: {
                MainScreen.index = 0;
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // Tabs form 2 rows of 6: 0..5 and 6..11.
                        if (MainScreen.activeTab >= 6) {
                            MainScreen.activeTab = min(MainScreen.activeTab - 6, 5);
                            MainScreen.index = 1;
                            break;
                        }
                        break;
                    }
                    case 5:
                    case 20: {
                        if ((MainScreen.flags3[44] & 1 << MainScreen.activeTab) != 0x0) {
                            MainScreen.charIndex = MainScreen.activeTab;
                            // A zero flags3[47] skips state 9 and goes straight to state 10.
                            if (MainScreen.flags3[47] == 0) {
                                MainScreen.canDraw = 0;
                                this.pushState(10);
                                break;
                            }
                            this.pushState(9);
                            break;
                        }
                        else if (MainScreen.activeTab == 1 || MainScreen.activeTab == 10 || MainScreen.activeTab == 6) {
                            this.pushState(37);
                            break;
                        }
                        break;
                    }
                    case 12: {
                        // Code 12 opens state 23 only on tab 5, and only when that tab is open and
                        // flags3[50] is 0.
                        if (MainScreen.activeTab == 5 && (MainScreen.flags3[44] & 1 << MainScreen.activeTab) != 0x0 && MainScreen.flags3[50] == 0) {
                            this.pushState(23);
                            break;
                        }
                        break;
                    }
                    case 13: {
                        this.pushState(7);
                        break;
                    }
                    case 16: {
                        MainScreen.activeTab = (MainScreen.activeTab + 12 - 1) % 12;
                        MainScreen.index = 1;
                        break;
                    }
                    case 17: {
                        MainScreen.activeTab = (MainScreen.activeTab + 1) % 12;
                        MainScreen.index = 1;
                        break;
                    }
                    case 19: {
                        if (MainScreen.activeTab < 6) {
                            MainScreen.activeTab += 6;
                            MainScreen.index = 1;
                            break;
                        }
                        break;
                    }
                }
                if (MainScreen.index == 1) {
                    MainScreen.delta = (MainScreen.flags3[44] & 1 << MainScreen.activeTab);
                    // The text id is the tab number when the tab is open, or 13 + tab when closed.
                    // Tab 3 closed gives 16.
                    this.wrapText(MainScreen.cellCount = ((MainScreen.delta != 0) ? (0 + MainScreen.activeTab) : (13 + MainScreen.activeTab)), 140, 81);
                    MainScreen.obstacleCount = 0;
                    break;
                }
                break;
            }
            case 9: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // argBuf[6] moves by argBuf[4]. It never goes below 0 and rises only while
                        // the result stays below argBuf[5]. A step of 10 with a limit of 50 gives
                        // 0, 10, ..., 40.
                        MainScreen.argBuf[6] = max(0, MainScreen.argBuf[6] - MainScreen.argBuf[4]);
                        break;
                    }
                    case 5:
                    case 20: {
                        MainScreen.canDraw = 0;
                        this.pushState(10);
                        break;
                    }
                    case 8:
                    case 19: {
                        if (MainScreen.argBuf[6] + MainScreen.argBuf[4] < MainScreen.argBuf[5]) {
                            MainScreen.argBuf[6] += MainScreen.argBuf[4];
                            break;
                        }
                        break;
                    }
                    case 13: {
                        this.pushState(8);
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20: {
                        MainScreen.animFrame = 0;
                        // gameState is set directly rather than through pushState, and animFrame
                        // restarts at 0.
                        MainScreen.gameState = 0;
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // A ring of 5 rows. Adding 5 keeps % non-negative.
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 - 1 + 5) % 5;
                        this.playSound(11);
                        break;
                    }
                    case 5:
                    case 20: {
                        switch (MainScreen.menuIndex2) {
                            case 0: {
                                MainScreen.active = 1;
                                MainScreen.gameState = 0;
                                // Column 9 always uses 100. Other columns read itemTable at
                                // flags3[46], which state 14 cycles within 0..9.
                                MainScreen.betAmount = ((MainScreen.cursorColumn != 9) ? MainScreen.itemTable[MainScreen.flags3[46]] : 100);
                                break;
                            }
                            case 1: {
                                this.pushState(15);
                                break;
                            }
                            case 2: {
                                MainScreen.flags3[45] ^= 0x1;
                                this.playSound(18);
                                break;
                            }
                            case 3: {
                                MainScreen.musicId = 3;
                                MainScreen.nextScreen = 7;
                                this.pushState(26);
                                break;
                            }
                            case 4: {
                                MainScreen.musicId = 4;
                                MainScreen.nextScreen = 5;
                                this.pushState(26);
                                break;
                            }
                        }
                        // active is set after every confirm, whatever row was chosen.
                        MainScreen.active = 1;
                        break;
                    }
                    case 19: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 + 1) % 5;
                        this.playSound(11);
                        break;
                    }
                    case 16:
                    case 17: {
                        if (MainScreen.menuIndex2 == 2) {
                            MainScreen.flags3[45] ^= 0x1;
                            this.playSound(18);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (MainScreen.inputState) {
                    case 12:
                    case 13:
                    case 20: {
                        MainScreen.active = 1;
                        MainScreen.gameState = 0;
                        MainScreen.betAmount = ((MainScreen.cursorColumn != 9) ? MainScreen.itemTable[MainScreen.flags3[46]] : 100);
                        break;
                    }
                }
                break;
            }
            case 13: {
                // Keys are ignored until animFrame reaches 10.
                if (MainScreen.animFrame < 10) {
                    break;
                }
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        // choiceIndex 1 or more leads to state 39. Otherwise the target is state
                        // 40, reached through state 35 while deathCode is non-negative.
                        if (MainScreen.choiceIndex >= 1) {
                            this.pushState(39);
                            break;
                        }
                        if (MainScreen.deathCode >= 0) {
                            MainScreen.nextScreen = 40;
                            this.pushState(35);
                            break;
                        }
                        this.pushState(40);
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 - 1 + 4) % 4;
                        break;
                    }
                    case 5:
                    case 20:
                    case 21: {
                        switch (MainScreen.menuIndex2) {
                            case 0: {
                                // Rows 0, 1 and 2 edit flags3[45], [46] and [47]. Row 1 cycles
                                // through 10 values and the others toggle between 0 and 1. Only
                                // row 0 plays a sound.
                                MainScreen.delta = ((MainScreen.menuIndex2 == 1) ? 10 : 2);
                                MainScreen.flags3[45 + MainScreen.menuIndex2] = (MainScreen.flags3[45 + MainScreen.menuIndex2] + 1) % MainScreen.delta;
                                this.playSound(18);
                                break;
                            }
                            case 1: {
                                MainScreen.delta = ((MainScreen.menuIndex2 == 1) ? 10 : 2);
                                MainScreen.flags3[45 + MainScreen.menuIndex2] = (MainScreen.flags3[45 + MainScreen.menuIndex2] + 1) % MainScreen.delta;
                                break;
                            }
                            case 2: {
                                MainScreen.delta = ((MainScreen.menuIndex2 == 1) ? 10 : 2);
                                MainScreen.flags3[45 + MainScreen.menuIndex2] = (MainScreen.flags3[45 + MainScreen.menuIndex2] + 1) % MainScreen.delta;
                                break;
                            }
                            case 3: {
                                this.pushState(42);
                                // musicId 3 makes state 42 reselect this row on cancel.
                                MainScreen.musicId = 3;
                                break;
                            }
                        }
                        break;
                    }
                    case 13: {
                        // Back saves the settings and returns to main menu row 2, the row that
                        // opens this screen.
                        saveUserNv();
                        MainScreen.menuIndex2 = 2;
                        this.pushState(5);
                        break;
                    }
                    case 19: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 + 1) % 4;
                        break;
                    }
                    case 16: {
                        MainScreen.delta = ((MainScreen.menuIndex2 == 1) ? 10 : 2);
                        // Adding delta before % wraps 0 to delta - 1, e.g. 0 to 9 on row 1.
                        MainScreen.flags3[45 + MainScreen.menuIndex2] = (MainScreen.flags3[45 + MainScreen.menuIndex2] - 1 + MainScreen.delta) % MainScreen.delta;
                        if (MainScreen.menuIndex2 == 0) {
                            this.playSound(18);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        MainScreen.delta = ((MainScreen.menuIndex2 == 1) ? 10 : 2);
                        MainScreen.flags3[45 + MainScreen.menuIndex2] = (MainScreen.flags3[45 + MainScreen.menuIndex2] + 1) % MainScreen.delta;
                        if (MainScreen.menuIndex2 == 0) {
                            this.playSound(18);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        MainScreen.argBuf[6] = max(0, MainScreen.argBuf[6] - MainScreen.argBuf[4]);
                        break;
                    }
                    case 5:
                    case 13:
                    case 20:
                    case 22: {
                        // With depth 5, main menu row 3 is reselected, the row that opens state
                        // 15.
                        if (MainScreen.depth == 5) {
                            MainScreen.menuIndex2 = 3;
                        }
                        this.pushState(-1);
                        // Back in state 11, row 1 is selected, the row that opens state 15 there.
                        if (MainScreen.gameState == 11) {
                            MainScreen.active = 1;
                            MainScreen.menuIndex2 = 1;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (MainScreen.menuIndex2 > 0) {
                            --MainScreen.menuIndex2;
                            this.wrapText(37 + MainScreen.menuIndex2, -1, -1);
                            this.playSound(11);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        // Pages run 0..6 when depth is 5, else 0..5. The text id is 37 + page.
                        if (MainScreen.menuIndex2 < 7 - ((MainScreen.depth == 5) ? 1 : 2)) {
                            ++MainScreen.menuIndex2;
                            this.wrapText(37 + MainScreen.menuIndex2, -1, -1);
                            this.playSound(11);
                            break;
                        }
                        break;
                    }
                    case 19: {
                        if (MainScreen.argBuf[6] + MainScreen.argBuf[4] < MainScreen.argBuf[5]) {
                            MainScreen.argBuf[6] += MainScreen.argBuf[4];
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // Ten entries in 2 rows of 5, with the same edge rules as state 7.
                        if (MainScreen.menuIndex2 - 5 >= 0) {
                            MainScreen.menuIndex2 -= 5;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // choiceIndex toggles between 0 and 1 only while flags3[43] is positive.
                        if (MainScreen.flags3[43] > 0) {
                            MainScreen.choiceIndex = (MainScreen.choiceIndex + 1) % 2;
                            MainScreen.active = 1;
                            break;
                        }
                        break;
                    }
                    case 5:
                    case 13:
                    case 20: {
                        this.pushState(5);
                        // Returns to main menu row 1, the row that opens this screen.
                        MainScreen.menuIndex2 = 1;
                        break;
                    }
                    case 19: {
                        if (MainScreen.menuIndex2 + 5 < 10) {
                            MainScreen.menuIndex2 += 5;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 - 1 + 10) % 10;
                        break;
                    }
                    case 17: {
                        MainScreen.menuIndex2 = (MainScreen.menuIndex2 + 1) % 10;
                        break;
                    }
                }
                break;
            }
            case 18:
            case 19: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20:
                    case 21: {
                        // State 19 uses prompt text 20 with 10 cells and row-0 target 27. It also
                        // resets colorIndex, nextScreen and musicId. State 18 uses text 21 with 8
                        // cells and target 19.
                        if (MainScreen.gameState == 19) {
                            MainScreen.colorIndex = 0;
                            MainScreen.delta = 27;
                            MainScreen.nextScreen = 16;
                            MainScreen.musicId = 0;
                            MainScreen.scratch = copyBytes(MainScreen.scratch, MainScreen.dataBlocks[20]);
                            MainScreen.cellCount = 10;
                        }
                        else if (MainScreen.gameState == 18) {
                            MainScreen.delta = 19;
                            MainScreen.scratch = copyBytes(MainScreen.scratch, MainScreen.dataBlocks[21]);
                            MainScreen.cellCount = 8;
                        }
                        // Row 0 moves to the state held in delta. Any other row opens the text
                        // prompt.
                        if (MainScreen.menuIndex2 == 0) {
                            this.pushState(MainScreen.delta);
                            break;
                        }
                        stopSound();
                        clearTimer();
                        // busyFlag 1 turns off the key remapping at the top of this method, and
                        // nothing here sets it back. Sound and timer stop before the prompt opens,
                        // and the buffer is sized to cellCount before it is handed over.
                        MainScreen.busyFlag = 1;
                        MainScreen.buffer = allocZeroString(MainScreen.buffer, MainScreen.cellCount);
                        MainScreen.buffer = this.promptInput(MainScreen.scratch, MainScreen.buffer, MainScreen.cellCount, 0);
                        this.stepPhase();
                        break;
                    }
                    case 13:
                    case 22: {
                        // Back goes from state 18 to 24 and from 19 to 18.
                        this.pushState((MainScreen.gameState == 18) ? 24 : 18);
                        MainScreen.menuIndex2 = 0;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 24: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20:
                    case 21: {
                        if (MainScreen.menuIndex2 == 0) {
                            this.pushState(18);
                            break;
                        }
                        // The same prompt sequence as states 18 and 19, with text 22 and 16 cells.
                        MainScreen.scratch = copyBytes(MainScreen.scratch, MainScreen.dataBlocks[22]);
                        MainScreen.cellCount = 16;
                        stopSound();
                        clearTimer();
                        MainScreen.busyFlag = 1;
                        MainScreen.buffer = allocZeroString(MainScreen.buffer, MainScreen.cellCount);
                        MainScreen.buffer = this.promptInput(MainScreen.scratch, MainScreen.buffer, MainScreen.cellCount, 0);
                        this.stepPhase();
                        break;
                    }
                    case 13:
                    case 22: {
                        this.pushState(16);
                        MainScreen.menuIndex2 = 0;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 25: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        this.pushState(5);
                        MainScreen.menuIndex2 = 4;
                        break;
                    }
                }
                break;
            }
            case 26:
            case 27: {
                switch (MainScreen.inputState) {
                    // Back forces row 1 and falls through into confirm, so it leaves exactly as
                    // choosing row 1 would. inputState becomes 2 on the way.
                    case 13: {
                        MainScreen.inputState = 2;
                        MainScreen.menuIndex2 = 1;
                    }
                    case 5:
                    case 20: {
                        if (MainScreen.menuIndex2 == 0) {
                            switch (MainScreen.gameState) {
                                case 26: {
                                    // nextScreen -1, set by main menu row 5, ends the MIDlet.
                                    if (MainScreen.nextScreen == -1) {
                                        MainScreen.midlet.notifyDestroyed();
                                        break;
                                    }
                                    MainScreen.canDraw = 0;
                                    this.pushState(MainScreen.nextScreen);
                                    break;
                                }
                                case 27: {
                                    this.pushState(28);
                                    break;
                                }
                            }
                            break;
                        }
                        // On cancel, musicId holds the row that opened this dialog (5 on the main
                        // menu, 3 or 4 in state 11), so that row is reselected.
                        this.pushState(-1);
                        MainScreen.menuIndex2 = MainScreen.musicId;
                        MainScreen.active = 1;
                        // If the state returned to is 19, 22 or 23, state 16 is used instead.
                        if (MainScreen.gameState == 19 || MainScreen.gameState == 23 || MainScreen.gameState == 22) {
                            MainScreen.gameState = 16;
                        }
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 28: {
                switch (MainScreen.inputState) {
                    case 13: {
                        this.pushState(16);
                        MainScreen.inputMode = 0;
                        this.restartGame();
                        break;
                    }
                }
                break;
            }
            case 29: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        this.pushState(16);
                        break;
                    }
                }
                break;
            }
            case 30:
            case 32: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        if (MainScreen.gameState != 32) {
                            // State 30 with playerState[2] at 1 goes to 31 and sets deathCode to
                            // -1, which skips the state 35 detour later. Otherwise a positive
                            // actionCounter gives 32, and anything else gives 34.
                            if (MainScreen.gameState == 30 && MainScreen.playerState[2] == 1) {
                                MainScreen.cellCount = 31;
                                MainScreen.deathCode = -1;
                            }
                            else if (MainScreen.actionCounter > 0) {
                                MainScreen.cellCount = 32;
                            }
                            else {
                                MainScreen.cellCount = 34;
                            }
                        }
                        else {
                            MainScreen.cellCount = 34;
                        }
                        this.pushState(MainScreen.cellCount);
                        break;
                    }
                }
                break;
            }
            case 34: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        moveSelection(-1);
                        break;
                    }
                    case 19: {
                        moveSelection(1);
                        break;
                    }
                    case 13: {
                        this.pushState(16);
                        break;
                    }
                    case 16:
                    case 17: {
                        // choiceIndex wraps within 0..15, and the view is rebuilt from animStep 0.
                        MainScreen.choiceIndex = ((MainScreen.inputState == 17) ? (MainScreen.choiceIndex + 1) : (MainScreen.choiceIndex - 1 + 16)) % 16;
                        MainScreen.animStep = 0;
                        initTileSets();
                        break;
                    }
                }
                break;
            }
            case 35: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        // Keys wait until animFrame is past 12. State 35 repeats while deathCode
                        // is non-negative and only then moves on to nextScreen.
                        if (MainScreen.animFrame > 12) {
                            drawOverlay(3);
                            this.pushState((MainScreen.deathCode >= 0) ? 35 : MainScreen.nextScreen);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 36:
            case 37: {
                switch (MainScreen.inputState) {
                    case 16:
                    case 17: {
                        if (MainScreen.choiceIndex == 0) {
                            MainScreen.menuIndex2 ^= 0x1;
                        }
                        break;
                    }
                    // Back sets row 1 and falls through, so the confirm code below takes its else
                    // branch.
                    case 13: {
                        if (MainScreen.inputState != 1) {
                            MainScreen.menuIndex2 = 1;
                        }
                    }
                    case 5:
                    case 20: {
                        // The action applies only with choiceIndex 0 and row 0. In state 36, the
                        // column bit is set in the difficulty's mask, and 500 is taken from
                        // flags3[41] and saved. choiceIndex 2 makes the next confirm leave through
                        // the else branch.
                        if (MainScreen.choiceIndex == 0 && MainScreen.menuIndex2 == 0) {
                            if (MainScreen.gameState == 36) {
                                MainScreen.flags3[(MainScreen.difficulty == 1) ? 43 : 42] |= (1 << MainScreen.cursorColumn);
                                MainScreen.flags3[41] -= 500;
                                saveUserNv();
                                MainScreen.choiceIndex = 2;
                                // Dialog 0 is rebuilt with the new flags3[41] value before
                                // redrawing.
                                MainScreen.dialogs[0] = formatWithInt(MainScreen.dialogs[0], MainScreen.textBlocks[59], MainScreen.flags3[41]);
                                this.wrapText(-1, -1, -1);
                                break;
                            }
                            // State 37 stores the tab in deathCode, which routes later transitions
                            // through state 35. Here 500 is taken from flags3[41] without saving.
                            MainScreen.deathCode = MainScreen.activeTab;
                            MainScreen.nextScreen = 8;
                            MainScreen.flags3[41] -= 500;
                            this.pushState(35);
                            break;
                        }
                        else {
                            // State 36 returns to 7, state 37 to 8.
                            this.pushState((MainScreen.gameState == 36) ? 7 : 8);
                            break;
                        }
                    }
                }
                break;
            }
            case 38: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 13:
                    case 20: {
                        // depth 40 disables drawing before returning to state 7.
                        if (MainScreen.depth == 40) {
                            MainScreen.canDraw = 0;
                        }
                        this.pushState(7);
                        break;
                    }
                }
                break;
            }
            case 39: {
                if (MainScreen.animFrame >= 10) {
                    switch (MainScreen.inputState) {
                        case 5:
                        case 13:
                        case 20: {
                            // choiceIndex 3 shows state 39 again with choiceIndex 1. Otherwise the
                            // routing matches state 13.
                            if (MainScreen.choiceIndex == 3) {
                                MainScreen.choiceIndex = 1;
                                this.pushState(39);
                            }
                            else if (MainScreen.deathCode >= 0) {
                                MainScreen.nextScreen = 40;
                                this.pushState(35);
                            }
                            else {
                                this.pushState(40);
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 40: {
                switch (MainScreen.inputState) {
                    case 5:
                    case 20: {
                        // Row 0 repeats the difficulty 1 check from state 7 before going to state
                        // 10. Row 1 goes back to state 7. Both branches break, so confirm never
                        // falls into the toggle below.
                        if (MainScreen.menuIndex2 == 0) {
                            if (MainScreen.difficulty == 1 && MainScreen.flags3[41] < 10) {
                                MainScreen.choiceIndex = 1;
                                this.pushState(38);
                                break;
                            }
                            this.pushState(10);
                            break;
                        }
                        else {
                            MainScreen.canDraw = 0;
                            this.pushState(7);
                            break;
                        }
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 42: {
                switch (MainScreen.inputState) {
                    case 13: {
                        // Back forces row 1 and falls through to the cancel path.
                        MainScreen.menuIndex2 = 1;
                    }
                    case 5:
                    case 20: {
                        // Row 0 wipes and saves user data, then goes to state 4. Any other row
                        // returns to state 14 with the row from musicId, which is 3.
                        if (MainScreen.menuIndex2 == 0) {
                            resetUserData();
                            saveUserNv();
                            this.pushState(4);
                            break;
                        }
                        this.pushState(14);
                        MainScreen.menuIndex2 = MainScreen.musicId;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuIndex2 ^= 0x1;
                        break;
                    }
                }
                break;
            }
        }
    }
}
