import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends Canvas implements Runnable {
    private static Midlet midlet;
    private static int[] palette;
    private static Display display;
    private static DataInputStream dataStream;
    private static byte[][] dataBlocks = new byte[183][];
    private static int[] counters = new int[6];
    private static int langIndex = -10;
    private static int phase2 = 0;
    private static String[] langCodes = {"en", "de", "es", "it", "fr", "-ar", "-zh", "-ru", "pt", "-nl", "-pl", "-tzh", "-hzh"};
    private static String[] langNames = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Arabic", "Chinese",
            "Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese"};
    private static String message = null;
    private int[] cursorPos = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int scrollY = 0;
    private static boolean paused = false;
    private static int[] counters2 = new int[5];
    private static int coins = 0;
    private static int mode = 2;
    private static StreamConnection connection;
    private static DataOutputStream outStream;
    private static int baseHeight;
    private static boolean dirty = false;
    private static int delay;
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static Image bgImage = null;
    private static Image logoImage = null;
    private static Image animFrameA = null;
    private static Image animFrameB = null;
    private static Graphics graphics;
    private static int screenWidth;
    private static int screenHeight;
    private static byte[][] imageData = new byte[105][];
    private static byte[][] bankA = new byte[13][];
    private static byte[][] bankB = new byte[11][];
    private static int gameState;
    private static int depth;
    private static int cursorColumn;
    private static int difficulty = 0;
    private static int phase;
    private static int boardLeft;
    private static int boardRight;
    private static int boardTop;
    private static int boardBottom;
    private static int boardWidth;
    private static int boardHeight;
    private static int centerX;
    private static int centerY;
    private static int[] playerState = new int[255];
    private static int[] obstacles = new int[255];
    private static int[] enemies = new int[255];
    private static int[] bidLayout = new int[255];
    private static int randomSeed;
    private static int baseSpeed;
    private static int currentCount;
    private static int[] cellPositionsFlags = new int[79];
    private static int[] argBuf = new int[255];
    private static int index;
    private static int angle;
    private static int cameraOffset;
    private static int angle2;
    private static int cellCount;
    private static int delta;
    private static int drawX;
    private static int drawY;
    private static int curX;
    private static int colCount;
    private static int cursorX;
    private static int cursorY;
    private static int textWidth;
    private static int livesValue;
    private static int[] levelData;
    private static byte[] buffer;
    private static byte[][] dialogs = new byte[2][];
    private static int animFrame;
    private static int blinkFrame;
    private static int menuIndex2 = 0;
    private static int choiceIndex = 0;
    private static int activeTab;
    private static int actionCounter;
    private static int[] charMetrics = new int[4];
    private static int lineHeight;
    private static int heroState;
    private static int active;
    private static int[] cellPositions;

    /**
     * Paints the current gameState in two passes: the first switch draws the board or background
     * layer, and the second draws the overlays for that state. The fields drawX, drawY, index,
     * delta, cellCount, angle and cameraOffset are shared scratch values, and several helpers take
     * no coordinates of their own. Each assignment therefore has to stay ahead of the call that
     * follows it.
     */
    private final void paintScreen2() {
        switch (gameState) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 39: {
                if (active == 1) {
                    setClipRect(0, 0, screenWidth, screenHeight);
                    if (cursorColumn == 9) {
                        fillBackground(phase == 1 ? 135 : 3);
                        if (phase == 0) {
                            drawTopBar(1);
                            fillRect(boardLeft, boardTop, boardRight, centerY + playerState[2] * 10 / 27);
                        }
                    } else {
                        // tile the background over the whole screen
                        drawY = 0;
                        // Tiling steps by the image size, so a zero width or height would never
                        // leave these loops.
                        while (drawY < screenHeight) {
                            drawX = 0;
                            while (drawX < screenWidth) {
                                drawSpriteOffset(drawX, drawY, 285 + cursorColumn);
                                drawX += imageWidth(285 + cursorColumn);
                            }
                            drawY += imageHeight(285 + cursorColumn);
                        }
                    }
                    // board border
                    delta = imageWidth(202);
                    cellCount = imageHeight(203);
                    // The border is 2 px thick. Top and left tiles sit 2 px outside the board, and
                    // bottom and right tiles start 1 px past its edge. Loops stop before the far
                    // edge so the last tile does not overrun the corner.
                    index = 2;
                    drawX = boardLeft;
                    while (drawX < boardRight + 1 - index) {
                        drawSpriteOffset(drawX, boardTop - index, 202);
                        drawSpriteOffset(drawX, boardBottom + 1, 202);
                        drawX += delta;
                    }
                    drawY = boardTop;
                    while (drawY < boardBottom + 1 - index) {
                        drawSpriteOffset(boardLeft - index, drawY, 203);
                        drawSpriteOffset(boardRight + 1, drawY, 203);
                        drawY += cellCount;
                    }
                    // The static layer is drawn in full only when active is 1 and then passed to
                    // blitToAlt(). Other passes call blitToFront() instead of redrawing it.
                    blitToAlt();
                    // Everything after this point is clipped to the board rectangle.
                    setClipRect(boardLeft, boardTop, boardRight, boardBottom);
                } else {
                    blitToFront();
                }
                paintState();
                if (difficulty == 1) {
                    index = 0;
                    while (index < 4) {
                        // Four corner markers: even index takes the left edge and index below 2
                        // takes the top edge. Right and bottom markers are inset by the image
                        // size.
                        drawSpriteOffset(
                                (index % 2 == 0 ? this.boardLeft + 1 : this.boardRight - 1 + 1 - imageWidth(268)),
                                (index < 2 ? this.boardTop + 1 : this.boardBottom - 1 + 1 - imageHeight(268)),
                                268);
                        index++;
                    }
                }
                if (gameState != 10) {
                    cameraOffset = 0;
                    while (cameraOffset < 2) {
                        // The two counters sit 120 and 320 source units in, which scale by 10/27
                        // to 44 and 118 px. Integer division truncates.
                        drawX = boardLeft + (cameraOffset == 0 ? 120 : 320) * 10 / 27;
                        // Columns 0 and 7 put the counters along the bottom edge. All other
                        // columns put them at the top.
                        drawY = (cursorColumn == 0 || cursorColumn == 7 ? boardBottom - 16 : boardTop + 2);
                        drawSpriteOffset(drawX - 1, drawY, 341 + (cameraOffset == 0 ? 10 : 11));
                        showNumber((cameraOffset == 0 ? randomSeed : baseSpeed), 0, 0);
                        cameraOffset++;
                    }
                }
                switch (gameState) {
                    case 10: {
                        drawX = centerX;
                        drawY = centerY - 13;
                        cellCount = 61;
                        index = angle = 0;
                        switch (cursorColumn) {
                            case 9:
                                cellCount = -1;
                                break;
                            default:
                                // default sits between the cases but only catches columns not
                                // listed. It leaves cellCount at 61 and sets a horizontal offset
                                // of 11.
                                index = 11;
                                break;
                            case 1:
                                cellCount = 62;
                                angle = -7;
                                break;
                            case 2:
                            case 7:
                                cellCount = 63;
                                angle = 7;
                                break;
                            case 6:
                            case 8:
                                cellCount = 64;
                                index = 11;
                                break;
                        }
                        // Offsets hold for 3 of every 5 frames and are zero for the other 2, which
                        // makes the sprite jitter.
                        index = (animFrame % 5 < 3 ? index : 0);
                        angle = (animFrame % 5 < 3 ? angle : 0);
                        if (cellCount > 0) {
                            drawSpriteOffset(drawX + index, drawY + angle, 171 + (cellCount < 64 ? cellCount : 61));
                        }
                        if (cellCount == 64) {
                            drawSpriteMode(drawX - index, drawY + angle, 232, 1);
                        }
                        index = 0;
                        // Five selectors are drawn for the first 20 frames, then three.
                        while (index < (animFrame < 20 ? 5 : 3)) {
                            // This alternates direction per selector: even slots count animFrame %
                            // 4 up and odd slots count it down, then double it. At animFrame 5
                            // even slots get 2 and odd slots get 4.
                            delta = (index % 2 == 0 ? animFrame % 4 : 4 - (animFrame % 4 + 1)) << 1;
                            drawSelector(index, animFrame, langIndex);
                            index++;
                        }
                        // The text block is bottom-aligned to the board, reserving at least two
                        // lines even when argBuf[5] is smaller.
                        argBuf[3] = boardBottom - (lineHeight * max(2, argBuf[5]));
                        drawTextLines();
                        if (difficulty == 1) {
                            drawY = boardTop + 1;
                            drawFrame(3, 127, centerX, drawY + (imageHeight(297) / 2), (boardWidth - 14) / 2,
                                    imageHeight(297) / 2);
                            drawX = centerX - 7;
                            buffer = intToString(buffer, 10);
                            // Digits are 8 px wide here. The badge and icon are placed left of the
                            // number by its printed length.
                            drawSpriteOffset(
                                    drawX - (8 * stringLength(buffer)) - 5
                                            - imageWidth(267) - (imageWidth(297) / 2),
                                    drawY + imageHeight(297) - 1, 297);
                            drawY += 5;
                            drawSpriteOffset(drawX - (8 * stringLength(buffer)) - 2
                                    - imageWidth(267), drawY, 267);
                            drawDigitString(2, 1);
                            drawSpriteOffset(drawX + 17, drawY, 266);
                            drawX += 28;
                            showNumber(cellPositionsFlags[41], 0, 1);
                        }
                    }
                        break;
                    case 11:
                        if (paused) {
                            delta = 80;
                            cellCount = 59;
                        } else {
                            delta = 62;
                            cellCount = 59;
                        }
                        drawX = centerX;
                        drawY = centerY;
                        drawFrame(1, 0, drawX, drawY, delta, cellCount);
                        // Row spacing is heroState - 5, and the start moves up by 2.5 rows so the
                        // five rows centre on centerY. heroState 15 gives spacing 10 and a start
                        // 25 px up.
                        angle = heroState - 5;
                        drawY -= ((angle * 5) / 2);
                        index = 0;
                        while (index < 5) {
                            drawMenuItemRight(index, 12 + index);
                            if (index == 2) {
                                drawSpriteOffset(drawX, drawY, 143 + (23 + cellPositionsFlags[45]));
                            }
                            drawY += angle;
                            index++;
                        }
                        break;
                    case 12:
                        // Blinks on for 3 of every 5 frames.
                        if (blinkFrame % 5 < 3) {
                            drawSpriteOffset(centerX, centerY, 201);
                        }
                        break;
                    case 13:
                        angle2 = (cameraOffset = (angle = (index = 0)));
                        if (animFrame < 4) {
                            // Frames 1..3 step down a third of the board each. Frame 1 is at
                            // boardTop and frame 3 at boardTop + 2/3 of boardHeight. Frame 0 sits
                            // above the board.
                            drawY = boardTop + (animFrame - 1) * boardHeight / 3;
                        } else if (animFrame < 6) {
                            // For frames 4 and 5, cellCount is one sixth of the board height.
                            // Frame 4 sits at centerY - h/6 and frame 5 at centerY + h/6. The
                            // multiply runs before the shift inside the parentheses.
                            drawY = centerY - (cellCount =
                                    (boardHeight / 6)) + ((animFrame - 4) * cellCount << 1);
                        } else {
                            // From frame 6 on, pairs are read from cellPositions. One pair index
                            // cycles 0..3 while the other runs 3..0, so the array needs at least 8
                            // entries. Each value is scaled by 10/27 and then doubled: a value of
                            // 27 gives 20.
                            delta = (animFrame % 4) << 1;
                            index = cellPositions[delta] * 10 / 27 << 1;
                            cameraOffset = cellPositions[delta + 1] * 10 / 27 << 1;
                            delta = (4 - (animFrame % 4 + 1)) << 1;
                            angle = cellPositions[delta] * 10 / 27 << 1;
                            angle2 = cellPositions[delta + 1] * 10 / 27 << 1;
                            drawY = centerY;
                        }
                        int offsetX = 0;
                        switch (langIndex) {
                            case 1:
                                offsetX = -10;
                                break;
                            case 2:
                                angle += 25;
                                break;
                            case 4:
                                offsetX = -5;
                                break;
                            case 6:
                            case 11:
                            case 12:
                                offsetX = 15;
                                break;
                            case 7:
                                offsetX = -12;
                                angle -= 15;
                                break;
                            case 8:
                                offsetX = 12;
                                break;
                        }
                        drawSpriteOffset(centerX + index + offsetX, drawY + cameraOffset, 180);
                        // The second sprite mirrors the first vertically around the screen middle,
                        // using screenHeight - drawY.
                        drawSpriteOffset(centerX + angle + offsetX, screenHeight - drawY + angle2, 181);
                        break;
                    case 39:
                        // The frame height grows with heroState: 4 px per unit plus 10.
                        cellCount = (heroState << 2) + 10;
                        drawFrame(1, 0, centerX, centerY - 30, 88, cellCount);
                        setPaletteAlpha(3, 0, 1);
                        drawY = centerY - (lineHeight << 1);
                        if (choiceIndex == 1) {
                            drawText(centerX, drawY + lineHeight / 2, dataBlocks[5]);
                            drawText(centerX, drawY + lineHeight + lineHeight / 2, dataBlocks[6]);
                            drawText(centerX, drawY + (lineHeight << 1) + lineHeight / 2, dataBlocks[7]);
                        } else {
                            setPaletteAlpha(109, 0, 1);
                            buffer = replaceFormat(buffer, dataBlocks[11], this.bankB[cursorColumn]);
                            drawText(centerX, drawY + lineHeight * -2, buffer);
                            dialogs[0] = copyBytes(dialogs[0], dataBlocks[8]);
                            dialogs[0] = formatWithInt(dialogs[0], dialogs[0],
                                    (cursorColumn == 9 ? 100 : 1000));
                            argBuf[2] = centerX;
                            argBuf[3] = drawY + lineHeight * 3;
                            wrapText(-1, -1, -1);
                            drawTextLines();
                        }
                    default:
                        break;
                }
            }
                break;
            case 2:
                return;
            default:
                if (active == 1) {
                    this.drawBackground();
                    switch (gameState) {
                        case 2:
                            break;
                        default:
                            this.drawOverlay();
                    }
                    this.blitToAlt();
                } else {
                    this.blitToFront();
                }
                break;
        }

        switch (gameState) {
            case 2:
                return;
            case 3:
                // The text block is centred vertically, with 14 extra px reserved for the buttons
                // drawn below it. argBuf[5] is the line count.
                argBuf[3] = (centerY - (((lineHeight * argBuf[5] + 14) / 2)));
                drawTextLines();
                drawY = argBuf[3] + lineHeight * argBuf[5] + 7;
                drawSideButtons();
                drawMenuItem(0);
                drawMenuItem(6);
                return;
            case 4:
                if (active == 1) {
                    buffer = replaceFormat(buffer, dataBlocks[12], dataBlocks[3]);
                    drawBufferAt(0, screenHeight);
                    drawX = centerX + ((imageWidth(338) - textWidth) / 2);
                    drawY = (screenHeight - 14);
                    drawSpriteOffset(drawX, drawY, 338);
                    drawBufferAt(drawX, drawY);
                    this.blitToAlt();
                }
                // During phase 0 the number of items drawn grows with animFrame up to 45. Other
                // phases show all 45. obstacles, enemies and bidLayout need 45 entries, and
                // levelData needs 180.
                delta = (phase == 0 ? min(45, animFrame) : 45);
                // Shake during phase 2 once playerState[10] passes 11. The offset grows with the
                // value and flips sign by parity, so 14 gives +3 and 15 gives -4.
                drawY = centerY
                        + (phase == 2 && this.playerState[10] > 11
                        ? ((this.playerState[10] - 11) * (this.playerState[10] % 2 == 0 ? 1 : -1))
                        : 0);
                switch (langIndex) {
                    case 5:
                        if (animFrame % 2 >= 1) {
                            graphics.drawImage(this.animFrameA, centerX, centerY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            graphics.drawImage(this.animFrameB, centerX, centerY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        drawSpriteOffset(
                                centerX + (this.playerState[12] + 24) * 10 / 27 + 20,
                                drawY + this.playerState[13] * 10 / 27 + 25,
                                0 + (72 + this.playerState[16]));
                        break;
                    case 6:
                    case 11:
                    case 12:
                        if (animFrame % 2 >= 1) {
                            graphics.drawImage(this.animFrameA, 15, 75, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(this.animFrameB, 14, 74, Graphics.TOP | Graphics.LEFT);
                        }

                        drawSpriteOffset(
                                centerX + (this.playerState[12] + 24) * 10 / 27 + 10,
                                drawY + this.playerState[13] * 10 / 27 - 10,
                                0 + (72 + this.playerState[16]));
                        break;
                    default:
                        // First pass: the +13 variant of each item is drawn at ground height
                        // (enemies + 8), so the raised items drawn in the second pass overlay it.
                        index = 0;
                        while (index < delta) {
                            drawSpriteOffset(centerX + this.obstacles[index] * 10 / 27,
                                    drawY + (this.enemies[index] + 8) * 10 / 27,
                                    312 + (bidLayout[index] + 13));
                            index++;
                        }
                        index = 0;
                        while (index < delta) {
                            // levelData holds four ints per item. Entries 2 and 3 are the point
                            // whose distance sets the lift.
                            angle = (index << 2);
                            cameraOffset = approxDistance(
                                    this.obstacles[index], this.enemies[index],
                                    this.levelData[angle + 2], this.levelData[angle + 3]);
                            drawSpriteOffset(
                                    centerX + this.obstacles[index] * 10 / 27,
                                    drawY + (this.enemies[index]
                                    - min(phase == 4 ? 0 : (phase == 0 ? cameraOffset << 3 : cameraOffset << 1), 24)) * 10 / 27,
                                    312 + bidLayout[index]);
                            index++;
                        }
                        drawSpriteOffset(centerX + (this.playerState[12] + 24) * 10 / 27,
                                drawY + this.playerState[13] * 10 / 27, 0 + (72 + this.playerState[16]));
                        break;
                }


                // Blinks on for 3 of every 5 frames.
                if (animFrame % 5 >= 3) {
                    drawSprite(centerX, screenHeight - 14 - imageHeight(338) - 15, 274);
                }

                return;
            case 5:
            case 6:
                // The top of the menu never goes above y 19.
                drawY = max(19, centerY - ((heroState * 6) / 2) + 7);
                drawSpriteOffset(centerX, drawY, 178);
                drawX = centerX;
                index = 0;
                while (index < 6) {
                    drawMenuItemRight(index, 0 + index);
                    drawY += heroState;
                    index++;
                }
                if (gameState == 6) {
                    delta = 71;
                    // cellCount works out to 4 + heroState, so heroState 12 gives a 16 px frame
                    // half-height.
                    drawY = (cellCount = 4 + ((heroState << 1) / 2));
                    drawY = cellCount + max(11, centerY - ((heroState * 3) / 2));
                    drawFrame(1, 0, centerX, drawY, delta, cellCount);
                    drawX = centerX;
                    drawY -= (cellCount - 5);
                    // menuIndex2 is lowered by 6 only while the two sub-items are drawn, then
                    // restored. Both lines must stay paired.
                    menuIndex2 -= 6;
                    index = 0;
                    while (index < 2) {
                        drawMenuItemRight(index, 17 + index);
                        drawY += heroState;
                        index++;
                    }
                    menuIndex2 += 6;
                    drawX = centerX - 44 + delta;
                    drawY += 11;
                }
                drawMenuItem(0);
                drawMenuItem(6);
                return;
            case 16:
            case 7:
            case 8:
                curX = centerX;
                colCount = min(centerY, (screenHeight - 14 - 88));
                livesValue = (gameState == 16 ? choiceIndex : difficulty);
                if (active == 1) {
                    drawX = centerX;
                    // Screens 177 px tall or less use 1 px instead of the font height.
                    drawY = colCount - (screenHeight <= 177 ? 1 : charMetrics[1]);
                    // Icon row padding is derived from the free space above and kept in 1..5.
                    // drawY 80 gives (80 - 59) / 3 = 7, which is clamped to 5.
                    cellCount = min(5, max(1, (drawY - 59) / 3));
                    drawY = max(1, drawY - 3 * (cellCount + 17) - cellCount - 7) + (gameState == 16 ? 20 : 0);
                    if (gameState == 16) {
                        drawHeader(1, 0);
                    } else {
                        drawSprite(centerX, drawY, 171 + (gameState == 7 ? 6 : 5));
                    }
                    if (livesValue == 1) {
                        drawSpriteOffset(centerX + 54 + 2 + imageWidth(268), drawY + 1, 268);
                        drawSpriteOffset(centerX - 54 - (imageWidth(268) << 1), drawY + 1, 268);
                    }
                    cellCount += (gameState == 7 ? 17 : 20);
                    drawY += cellCount;
                    // The grid origin and row pitch are kept in argBuf[13] and argBuf[15]. The
                    // second switch reads them on passes where active is not 1 and this block is
                    // skipped.
                    argBuf[13] = drawY;
                    cellCount = max(cellCount, 19);
                    argBuf[15] = cellCount;

                    if (gameState != 8) {
                        index = 0;
                        while (index < 10) {
                            // While choice 1 is animating in state 7, the selected cell is left
                            // out here because the second pass draws it.
                            if (!(gameState == 7 && choiceIndex == 1 && index == cursorColumn)) {
                                // This is a 5-column grid 20 px apart: column 0 sits at centerX -
                                // 49 and column 4 at centerX + 31. Rows are index / 5.
                                drawSpriteOffset(
                                        centerX + (index % 5 * 10 - 25) * 20 / 10 + 1,
                                        drawY + index / 5 * cellCount,
                                        171 + ((cellPositionsFlags[livesValue == 1 ? 43 : 42] & 1 << index) != 0
                                                ? 18 + index
                                                : 29));
                            }
                            index++;
                        }
                    }
                    drawX = curX;
                    drawY = colCount;
                    delta = 74;
                    cellCount = 88;
                    if (gameState == 8) {
                        // Short screens push the frame down: 14 px at 162 or less, 8 px at 177 or
                        // less.
                        cameraOffset = (screenHeight <= 177 ? (screenHeight <= 162 ? 14 : 8) : 0);
                        drawFrame(0, 0, drawX, drawY + cameraOffset - 20, delta + 5, cellCount
                                - cameraOffset + 10);
                    } else if (gameState == 7 && cursorColumn != 9) {
                        // Clip to the inner frame while tiling. The full-screen clip must be
                        // restored afterwards or later drawing is cut off.
                        setClipRect(drawX - delta + 1, drawY + 1, drawX + delta - 3 + 1,
                                drawY + cellCount - 3 + 1);
                        cursorY = drawY;
                        while (cursorY < drawY + cellCount) {
                            cursorX = drawX - delta;
                            while (cursorX < drawX + delta) {
                                drawSpriteOffset(cursorX, cursorY, 285 + cursorColumn);
                                cursorX += imageWidth(285 + cursorColumn);
                            }
                            cursorY += imageHeight(285 + cursorColumn);
                        }
                        setClipRect(0, 0, screenWidth, screenHeight);
                    }
                    if (gameState == 16) {
                        drawMenuItem(6);
                        if (cellPositionsFlags[43] > 0) {
                            drawMenuItem(livesValue == 1 ? 8 : 7);
                        }
                    } else {
                        drawMenuItem(6);
                        drawMenuItem(0);
                        drawMenuItem(-1);
                    }

                    blitToAlt();
                } else {
                    blitToFront();
                }

                switch (gameState) {
                    case 16:
                    case 7:
                        // State 7 highlights cursorColumn and state 16 highlights menuIndex2,
                        // using the same 5-column grid maths as the icon loop.
                        cameraOffset = (gameState == 7 ? cursorColumn : menuIndex2);
                        drawX = centerX + (cameraOffset % 5 * 10 - 25) * 20 / 10 + 1;
                        cellCount = argBuf[15];
                        drawY = argBuf[13] + cameraOffset / 5 * cellCount;
                        if (gameState == 7 && choiceIndex == 1) {
                            if (animFrame < 9) {
                                drawSpriteOffset(drawX, drawY, 200);
                                drawSpriteOffset(drawX, drawY, 199);
                            }
                            drawX += imageWidth(189) / 2;
                            drawY += imageHeight(189) / 2;
                            if (animFrame >= 2 && animFrame <= 7) {
                                drawSpriteOffset(drawX, drawY, 171 + (87 + animFrame % 2));
                            } else {
                                if (animFrame < 10) {
                                    drawSpriteOffset(drawX, drawY + 7, 171 + (87 + (animFrame == 9
                                            ? 2
                                            : 0)));
                                } else {
                                    if (animFrame < 15) {
                                        // This is the burst radius before scaling. It grows as
                                        // animFrame * 6 up to frame 12, then follows 72 -
                                        // (animFrame - 6) * 6. Frame 12 gives 72 * 10 / 27 = 26
                                        // and frame 14 gives 24 * 10 / 27 = 8.
                                        delta = (animFrame < 13 ? animFrame * 6 : 72 - (animFrame - 6)
                                                * 6) * 10 / 27;
                                        index = 0;
                                        // Eight sprites are placed every 45 degrees on the circle.
                                        // cos/sin results are divided by 100 before they are
                                        // added.
                                        while (index < 360) {
                                            drawSpriteOffset(drawX + (cos(index) * delta) / 100, drawY
                                                    + (sin(index) * delta) / 100, 171 + (90 + animFrame % 2));
                                            index += 45;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (blinkFrame % 5 < 3) {
                                drawSpriteOffset(drawX, drawY, 199);
                            }
                        }
                        drawX = curX;
                        // In state 16 the frame is pushed below both grid rows when they reach
                        // past colCount.
                        drawY = (gameState == 7 ? colCount : max(colCount, argBuf[13] + (argBuf[15] << 1)));
                        delta = 74;
                        cellCount = 88;

                        if (gameState == 7) {
                            // The box geometry goes to paintScreen() through argBuf[7..10] and is
                            // read back afterwards. argBuf[9] holds the full width and is halved
                            // again.
                            argBuf[9] = ((delta << 1));
                            argBuf[10] = (cellCount);
                            argBuf[7] = (drawX);
                            argBuf[8] = (drawY + cellCount / 2);
                            paintScreen();
                            delta = argBuf[9] / 2;
                            cellCount = argBuf[10];
                            curX = (drawX = argBuf[7]);
                            colCount = (drawY = argBuf[8] - (cellCount / 2));
                            drawSpriteOffset(drawX + delta - 1 - 13, drawY + cellCount - 1, 171 + (33
                                    + (argBuf[11] > 0 ? 1 : 0)));
                            drawFrame(0, 0, drawX, drawY, delta, cellCount);
                            // Small screens move the text 6 px down. Larger ones move it up by the
                            // font height minus 2.
                            drawY +=
                                    ((screenHeight <= 177 ? 4 : -4 - charMetrics[1])
                                            + 2);
                            drawX = drawX - delta + 4;
                        }

                        if (gameState == 7) {
                            if (paused) {
                                drawX = (argBuf[7] + argBuf[9] / 2);
                                setAlpha(2);
                            } else {
                                setAlpha(0);
                            }
                        } else {
                            if (paused) {
                                drawX = (centerX * 3) / 2;
                                setAlpha(2);
                            } else {
                                if (gameState == 16) {
                                    drawX = centerX;
                                    setAlpha(1);
                                } else {
                                    drawX = centerX - charMetrics[0] * stringLength(bankB[menuIndex2]) / 2;
                                    setAlpha(0);
                                }
                            }
                        }

                        cameraOffset = (gameState == 7 ? cursorColumn : menuIndex2);
                        setAlpha(1);
                        buffer = copyBytes(buffer, this.bankB[cameraOffset]);
                        drawOutlined(centerX, drawY);
                        drawX += charMetrics[0] * stringLength(buffer);
                        // Flags 0..9 hold values for livesValue 0 and flags 10..19 for livesValue
                        // 1, one per column.
                        randomSeed = this.cellPositionsFlags[(livesValue == 0 ? 0 : 10)
                                + (gameState == 16 ? menuIndex2 : cursorColumn)];
                        if (gameState == 16) {
                            // Flags 20..29 or 30..39 hold a rank. A positive rank r draws sprite
                            // 171 + 41 + r - 1, and 0 draws nothing.
                            if ((angle = this.cellPositionsFlags[(livesValue == 0
                                    ? 20
                                    : 30) + cameraOffset]) > 0) {
                                drawSpriteOffset(drawX + 7, drawY + 1, 171 + (41 + (angle - 1)));
                            }
                            drawY += heroState + 2;
                            buffer = intToString(buffer, this.cellPositionsFlags[(livesValue == 0 ? 0 : 10) + cameraOffset]);
                            drawX = centerX + (7 * stringLength(buffer) / 2);
                            drawDigitString(2, 1);
                            drawX += 14;
                            return;
                        }
                        if (gameState == 7) {
                            drawX = curX + delta - 2;
                            drawY -= 10;
                            showNumber(randomSeed, 2, 0);
                            drawSpriteOffset(cursorX - 1, drawY - 2, 352);
                            return;
                        }
                        break;
                    case 8: {
                        drawY = argBuf[13] + 14;
                        cellCount = argBuf[15];
                        angle = 17;
                        index = 0;
                        while (index < 12) {
                            // This is a 6-column grid 17 px apart. Column 0 sits at centerX - 43
                            // and column 5 at centerX + 42. Rows are index / 6.
                            drawX = (centerX + ((index % 6) - 3) * (angle) + 8);
                            cameraOffset = index;
                            // Bit activeTab of flag 44 marks a tab as unlocked. The 12 tabs use
                            // bits 0..11.
                            delta = (cellPositionsFlags[44] & 1 << index);
                            if (cameraOffset == activeTab && delta != 0) {
                                drawSpriteOffset(drawX, drawY + index / 6 * cellCount, 224);
                            }
                            angle2 = (cameraOffset == activeTab
                                    && animFrame % 2 == 1 ? -7 : 0);
                            drawSpriteOffset(drawX, drawY + index / 6 * cellCount + angle2, 171 + ((delta
                                    != 0 ? (41 + cameraOffset) : (36 + (cameraOffset == activeTab
                                    ? animFrame % 2
                                    : 0)))));
                            index++;
                        }
                        drawX = curX;
                        drawY = (colCount + (screenHeight <= 177 ? (screenHeight <= 162 ? 14 : 8) : 0));
                        cameraOffset = (cellPositionsFlags[44] & 1 << activeTab);
                        // Unlocked tabs cycle four frames starting at activeTab * 9 + 1. Locked
                        // ones loop 38, 39, 40, 39.
                        delta = (cameraOffset != 0
                                ? (activeTab * 9) + 1 + (animFrame % 4)
                                : 38 + (animFrame % 4 < 3 ? animFrame % 4 : 1));
                        this.drawSpriteOffset(this.centerX - 44 - 20, drawY + 8 - 20,
                                (cameraOffset != 0 ? 0 + delta : 171 + delta));

                        if (cameraOffset != 0) {
                            if (activeTab != 5) {
                                buffer = this.copyBytes(buffer, bankA[activeTab]);
                            } else {
                                // Tab 5 builds its label from the flags starting at 102 and cuts
                                // it with terminateAt at position 8, instead of using bankA.
                                buffer = formatStringUnpacked(this.cellPositionsFlags, 102, buffer, 9);
                                terminateAt(buffer, 8, 0);
                            }
                        } else {
                            buffer = copyBytes(buffer, bankA[12]);
                        }
                        setPaletteAlpha(3, 0, 1);
                        drawText(drawX, drawY - (charMetrics[1] / 2) - 8, buffer);
                        argBuf[3] = ((drawY + charMetrics[1] + 2) + 3 - 10);
                        drawTextLines();
                    }
                        break;
                    default:
                        break;
                }
                return;
            case 42:
                argBuf[3] = centerY - (((lineHeight * argBuf[5] + 14) / 2));
                drawTextLines();
                drawY = argBuf[3] + lineHeight * argBuf[5] + 7;
                drawSideButtons();
                drawMenuItem(0);
                drawMenuItem(6);
                return;
            case 14:
                switch (langIndex) {
                    case 0:
                    case 2:
                    case 8:
                        drawX = centerX;
                        // The header never sits lower than y 14.
                        drawY = min(14, centerY - (4 * heroState / 2) - 5);
                        drawHeader(2, 0);
                        drawY = centerY - ((4 * heroState) / 2);
                        index = 0;
                        while (index < 4) {
                            drawMenuItemLeft(index, 19 + index);
                            if (index == 3) {
                                // The last row shows only its label, with no icons and no extra
                                // drawY step.
                                break;
                            }
                            // Row 1 always uses sprite 27, repeated flags[46] + 1 times. Rows 0
                            // and 2 use 25 plus their own flag, drawn once.
                            delta = (index == 1 ? 27 : 25 + cellPositionsFlags[45 + index]);
                            cellCount = (index == 1 ? cellPositionsFlags[46] + 1 : 1);
                            angle = 0;
                            while (angle < cellCount) {
                                drawSpriteOffset(drawX + angle * imageWidth(143 + delta), drawY, 143
                                        + delta);
                                angle++;
                            }
                            drawY += heroState;
                            index++;
                        }
                        drawMenuItem(0);
                        drawMenuItem(6);
                        return;
                    default:
                        drawX = centerX;
                        drawY = min(14, centerY - (4 * heroState / 2) - 5);
                        drawHeader(2, 0);
                        drawY = centerY - ((4 * heroState) / 2) - 10;
                        index = 0;
                        while (index < 4) {
                            drawMenuItemRight(index, 19 + index);
                            if (index == 3) {
                                break;
                            }
                            delta = (index == 1 ? 27 : 25 + cellPositionsFlags[45 + index]);
                            cellCount = (index == 1 ? cellPositionsFlags[46] + 1 : 1);
                            angle = 0;
                            while (angle < cellCount) {
                                drawSprite(
                                        (index == 1 ? centerX - 25 : centerX) + angle * imageWidth(143 + delta),
                                        drawY + heroState, 143 + delta);
                                angle++;
                            }
                            drawY += (heroState << 1) - 5;
                            index++;
                        }
                        drawMenuItem(0);
                        drawMenuItem(6);
                        return;
                }
            // Case 14 never falls into this case because both inner branches return.
            case 25:
                drawX = centerX;
                drawY = (screenHeight - 74) / 6;
                drawHeader(4, 0);
                setPaletteAlpha(51, 0, 1);
                this.buffer = copyBytes(buffer, this.dataBlocks[15]);
                this.drawText(this.centerX, this.centerY - 70, buffer);
                this.buffer = replaceFormat(buffer, this.dataBlocks[16], this.dataBlocks[3]);
                drawText(centerX, centerY - 42, buffer);
                index = 0;
                while (index < 5) {
                    // Five sprites are stacked at the same spot, back to front.
                    drawSpriteOffset(centerX, centerY + 7 * 2, 171 + index);
                    index++;
                }
                drawMenuItem(6);
                return;
            case 36:
            case 37:
                argBuf[3] = (centerY
                        - (((lineHeight * argBuf[5] + (choiceIndex == 0 ? 22 : 0)) / 2)));
                drawTextLines();
                if (choiceIndex == 0) {
                    drawY = argBuf[3] + lineHeight * argBuf[5] + 4;
                    drawSideButtons();
                    drawMenuItem(0);
                    break;
                }
                drawMenuItem(6);
                return;
            case 40:
                delta = 5;
                drawY = max(4, centerY - (lineHeight * delta / 2));
                setAlpha(1);
                setAlpha(1);
                // Message 99 is used while currentCount is below baseSpeed and message 100
                // otherwise. Both are formatted with randomSeed.
                this.buffer = formatWithInt(this.buffer, imageData[99 + (currentCount < baseSpeed ? 0 : 1)], randomSeed);
                if (currentCount < baseSpeed) {
                    this.drawOutlined(this.centerX, drawY);
                    drawX = min(boardRight - 17, centerX + 20);
                    drawY += lineHeight + 4;
                    showNumber(baseSpeed, 2, 0);
                    drawSpriteOffset(cursorX - 1, drawY - 2, 352);
                } else {
                    drawX = min(boardRight - 17, centerX + 20);
                    drawY += lineHeight + 4;
                    showNumber(baseSpeed, 2, 0);
                    drawSpriteOffset(cursorX - 1, drawY - 2, 352);
                    drawY -= lineHeight;
                    drawSpriteOffset(cursorX - 1, drawY - 2, 351);
                    showNumber(randomSeed, 2, 0);
                    drawY += lineHeight;
                }
                drawY += lineHeight + 4;
                // The frame width fits ten average characters plus 14 px.
                delta = (charMetrics[0] * 5 << 1) + 14;
                drawFrame(3, 127, centerX, drawY + (imageHeight(297) / 2), delta,
                        imageHeight(297) / 2);
                buffer = intToString(buffer, actionCounter);
                drawX = centerX - 7;
                drawSpriteOffset(drawX - (8 * stringLength(buffer)) - 5 - imageWidth(265)
                        - imageWidth(297) / 2, drawY + imageHeight(297) - 1, 297);
                drawY += 5;
                drawSpriteOffset(drawX - (8 * stringLength(buffer)) - 2 - imageWidth(265),
                        drawY, 265);
                drawDigitString(2, 1);
                drawSpriteOffset(drawX + 17, drawY, 266);
                drawX += 28;
                showNumber(cellPositionsFlags[41], 0, 1);
                drawY += lineHeight + 4;
                setAlpha(1);
                this.buffer = copyBytes(this.buffer, imageData[98]);
                this.drawOutlined(this.centerX, drawY);
                drawY += lineHeight + 5;
                drawSideButtons();
                drawMenuItem(0);
                return;
            case 38:
                drawY = 4;
                buffer = copyBytes(buffer, dataBlocks[17]);
                drawHeader(0, 1);
                if (choiceIndex == 1) {
                    argBuf[3] = max(29, (centerY - (lineHeight << 1)));
                }

                drawTextLines();
                if (choiceIndex == 1) {
                    drawY = argBuf[3] + lineHeight * argBuf[5];
                    setAlpha(1);
                    buffer = formatWithInt(buffer, dataBlocks[18], 10);
                    drawOutlined(centerX, drawY);
                    buffer = formatWithInt(buffer, dataBlocks[19], cellPositionsFlags[41]);
                    drawOutlined(centerX, drawY + lineHeight);
                }
                break;
            case 35:
                drawX = centerX;
                drawY = (centerY - 7);
                drawSpriteOffset(drawX, drawY, 271);
                if (animFrame < 7) {
                    // The sprite drops in from above and is clamped at drawY. For animFrame 0..4
                    // the y values are -103, -59, -14, 29 and 74. Frame 5 switches to the next
                    // sprite, and frame 6 settles at drawY - 14.
                    colCount = (animFrame == 6
                            ? drawY - 14
                            : min((-280 + animFrame * 120) * 10 / 27, drawY));
                    drawSpriteOffset(drawX, colCount, 171
                            + (54 + (animFrame == 5 ? 1 : 0)));
                    return;
                } else {
                    if (animFrame < 20) {
                        cellCount = (animFrame > 10 && animFrame % 2 == 0 ? 4 : -4);
                        // The shake applies only on frames 11, 12, 15, 16 and 17. Even frames
                        // shift +4 and odd frames shift -4, so frame 11 gives -4 and frame 12
                        // gives +4.
                        cellCount = (animFrame > 10 && (animFrame <= 12 || animFrame >= 15)
                                && animFrame <= 17 ? cellCount : 0);
                        drawSpriteOffset(drawX + cellCount, drawY, 226);
                        // One more layer appears per frame after 7, capped at 3. Frame 7 draws
                        // none, frame 8 draws one, and frame 10 onwards draws all three.
                        delta = min(3, (animFrame - 7));
                        index = 0;
                        while (index < delta) {
                            drawSpriteOffset(drawX + cellCount, drawY, 171 + (58 + index));
                            index++;
                        }
                        return;
                    } else {
                        delta = 3;
                        // Only frame 20 uses the smaller sprite raised by 29 px. Later frames use
                        // delta 3 at the normal height.
                        if (animFrame <= 20) {
                            delta = 2;
                            drawY -= 29;
                        }
                        index = 0;
                        while (index < 2) {
                            drawSpriteMode(drawX, drawY, 171 + (54 + delta), index);
                            index++;
                        }
                        delta = (activeTab * 9 + 6 + (animFrame % 3));
                        // This lift shrinks with time but never drops below 5. Frame 22 gives 29 -
                        // (4 * 10 / 27 = 1) = 28. Frames divisible by 3 get no lift, so the sprite
                        // bobs.
                        drawY -= (animFrame >= 12 && animFrame % 3 > 0
                                ? (max(5, 29 - (((animFrame - 20) << 1) * 10 / 27)))
                                : 0);
                        this.drawSpriteOffset(drawX, drawY, (0 + delta));
                        if (animFrame < 25) {
                            if (animFrame == 20) {
                                playSound(18);
                            }
                            drawSpriteOffset(drawX - 4, drawY - imageHeight(0 + delta) - 4, 372 + 64);
                            return;
                        } else {
                            drawY = centerY + 7;
                            if (activeTab != 5) {
                                buffer = this.copyBytes(buffer, this.bankA[activeTab]);
                            } else {
                                buffer = this.formatStringUnpacked(this.cellPositionsFlags, 102, buffer, 9);
                                terminateAt(buffer, 8, 0);
                            }
                            this.setPaletteAlpha(109, 0, 1);
                            this.drawText(drawX, drawY, buffer);
                            this.argBuf[3] = drawY + heroState;
                            this.drawTextLines();
                        }
                    }
                }
                break;
            case 9:
            case 26:
            case 27:
                if (gameState != 9) {
                    argBuf[3] = (centerY - (((lineHeight * argBuf[5] + 14) / 2)));
                }
                drawTextLines();
                drawScrollBar();
                drawY = argBuf[3] + lineHeight * argBuf[5] + 7;
                if (gameState == 9) {
                    drawMenuItem(0);
                    drawMenuItem(6);
                } else {
                    drawSideButtons();
                    drawMenuItem(0);
                    drawMenuItem(6);
                }

                // The header is drawn only when at least 22 px are free above the text.
                if (argBuf[3] <= 22) {
                    return;
                }
                drawX = centerX;
                drawY = min(4, argBuf[3] - 22);
                delta = -1;
                switch (gameState) {
                    case 9:
                        delta = 21;
                        break;
                    case 26:
                        delta = 5;
                        break;
                    case 27:
                        buffer = copyBytes(buffer, dataBlocks[14]);
                        break;
                }
                drawHeader(delta, 0);
                return;
            case 15:
                // Unlike the other text states, this one centres on argBuf[4] lines.
                argBuf[3] = centerY - (argBuf[4] * lineHeight) / 2;
                cellCount = 13;
                drawY = screenHeight - cellCount;
                drawSpriteOffset(centerX - 2 + 5, drawY + 2, 341 + (19 - (depth == 5 ? 0 : 1)));
                setPaletteAlpha(51, 0, 0);
                drawText(centerX - 2, drawY, dataBlocks[13]);
                drawSpriteOffset(centerX - 2 - imageWidth(353), drawY + 2, 341 + (12 + menuIndex2 + 1));
                if (this.langCodes[this.langIndex] == "tzh" && this.menuIndex2 < 6) {
                    try {
                        Image image = Image.createImage("/tzh_img_help_" + this.menuIndex2 + ".png");
                        graphics.drawImage(image, this.centerX, 20, Graphics.HCENTER | Graphics.TOP);
                    } catch (Exception e) {
                        System.out.println("Load Tzh Help Image Error");
                        e.printStackTrace();
                    }
                } else {
                    this.drawTextLines();
                }
                this.drawScrollBar();
                if (this.menuIndex2 > 0) {
                    this.drawMenuItem(1);
                }
                // depth 5 allows one more page than other depths.
                if (this.menuIndex2 < 7 - (depth == 5 ? 1 : 2)) {
                    this.drawMenuItem(2);
                }
                this.drawMenuItem(6);
                return;
            default:
                return;
        }
        // Only a few paths get here: state 38, state 35 once animFrame reaches 25, and states
        // 36/37 when choiceIndex is 0. Every other case returns first.
        drawMenuItem(6);
    }
}
