import java.io.DataInputStream;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

/**
 * Canvas and Runnable; the drawing code keeps its scene state in static fields shared by all
 * instances.
 */
public final class MainScreen extends Canvas implements Runnable {
    private static Midlet midlet;
    private static int[] table;
    private static Display display;
    private static DataInputStream dataStream;
    private static byte[][] dataBlocks = new byte[183][];
    private static int[] counters = new int[6];
    private static int phase2 = 0;
    private static String message = null;
    private int[] cursorPos = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int state = 0;
    private static boolean paused = false;
    private static int[] counters2 = new int[5];
    private static byte[] buffer2 = new byte[13];
    private static Player[] players = new Player[19];
    private static int counter;
    private static StreamConnection connection;
    private static int canvasWidth;
    private static int[] cardTable;
    private static int[] angleTable;
    private static byte[] flagBytes;
    private static int[] handOffsets;
    private static int[] animTable;
    private static int cursorColumn;
    private static int difficulty = 0;
    private static int phase;
    private static int boardLeft;
    private static int boardRight;
    private static int boardTop;
    private static int boardBottom;
    private static int centerX;
    private static int centerY;
    /**
     * playerState slots mean different things in each scene; the same index is read differently in
     * each cursorColumn case.
     */
    private static int[] playerState = new int[255];
    private static int obstacleCount;
    private static int enemyCount;
    private static int[] obstacles = new int[255];
    private static int[] enemies = new int[255];
    private static int[] angles = new int[255];
    private static int[] markerLayout = new int[255];
    private static int[] bidLayout = new int[255];
    private static int randomSeed;
    private static int byteIdx;
    private static int angle;
    private static int cameraOffset;
    private static int angle2;
    private static int colCount;
    private static int delta;
    private static int drawX;
    private static int drawY;
    private static int curX;
    private static int curY;
    private static int angle3;
    private static int ropeIndex;
    private static byte[] buffer;
    private static int animFrame;
    private static int charIndex = 0;
    private static int active;

    // Draws the scene selected by cursorColumn; world positions are scaled by 10/27.
    private static final void paintState() {
        // Each case returns after drawing its scene; values other than 0 to 9 draw nothing.
        switch (cursorColumn) {
            case 0:
                byteIdx = 5;
                drawX = boardLeft - playerState[16];
                while (drawX < boardRight) {
                    drawSpriteOffset(drawX, centerY, 388 + byteIdx);
                    drawX += imageWidth(388 + byteIdx);
                    // Cycles byteIdx through 5 to 12, which is sprites 393 to 400; 12 gives 5 + 8
                    // % 8 = 5. imageWidth must be positive or the loop never ends.
                    byteIdx = 5 + (byteIdx - 4) % 8;
                }
                byteIdx = 0;
                // Ten enemy records of 11 ints; only those with slot 0 equal to 1 are drawn.
                while (byteIdx < 110) {
                    if (enemies[byteIdx] == 1) {
                        // Multiplying before dividing keeps precision: 270 becomes 100, and 26
                        // becomes 9.
                        drawX = centerX + enemies[byteIdx + 1] * 10 / 27;
                        drawY = centerY + (enemies[byteIdx + 2] + enemies[byteIdx + 5]) * 10 / 27;
                        delta = enemies[byteIdx + 3];
                        drawSpriteOffset(drawX, drawY, 388 + (2 + delta));
                        if (enemies[byteIdx + 8] != 0) {
                            drawBadges(drawX, drawY + 13, enemies[byteIdx + 8], enemies[byteIdx + 10], enemies[byteIdx + 9]);
                        }
                    }
                    byteIdx += 11;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                // Adding colCount to a world x cancels the player's own offset, so the player
                // always lands at centerX - 59. For example, centerX 120 puts the player at 61
                // whatever playerState[0] is, and everything else in this scene shifts by the same
                // amount.
                colCount = -59 - playerState[0] * 10 / 27;
                if (playerState[2] == 0 || playerState[2] == 2) {
                    setColorIndex(3);
                    drawLine(centerX + playerState[3] * 10 / 27 + colCount, centerY + playerState[4] * 10 / 27, drawX + colCount, drawY);
                }
                angle = playerState[9];
                cameraOffset = abs(playerState[6]);
                byteIdx = -1;
                if (playerState[2] == 1 && charIndex >= 6) {
                    // Additive operators bind tighter than shifts, so this is ((charIndex - 6) <<
                    // 4) plus twice the clamped frame: 16 ints, or 8 pairs, per character. For
                    // charIndex 7 and playerState[20] 3 it reads cardTable[20] and cardTable[21].
                    angle = (charIndex - 6 << 3 << 1) + (min(max(0, playerState[20] - 1), 7) << 1);
                    delta = cardTable[angle];
                    byteIdx = cardTable[angle + 1];
                } else {
                    int baseFrame = charIndex * 9;
                    int pose;
                    if (playerState[2] == 0) {
                        if (cameraOffset < 20) {
                            pose = 7;
                        } else if (cameraOffset >= 40) {
                            pose = 5;
                        } else {
                            pose = 6;
                        }
                    } else if (angle < -4) {
                        pose = 7;
                    } else if (angle > 4) {
                        pose = 8;
                    } else {
                        pose = 6;
                    }
                    delta = baseFrame + pose;
                }
                // The second cardTable value is -1 when there is no overlay. An odd hundreds digit
                // draws the overlay behind the frame here, and the last two digits pick the sprite
                // counted from 138.
                if (byteIdx >= 0 && byteIdx / 100 % 2 == 1) {
                    drawSpriteMode(drawX + colCount + playerState[14] * 10 / 27, drawY + 8, 138 + byteIdx % 100, 1);
                }
                drawFrame(drawX + colCount + playerState[14] * 10 / 27, drawY + 8, delta, 1);
                setColorIndex(0);
                delta = boardLeft - 7;
                byteIdx = 0;
                while (byteIdx < obstacleCount * 3) {
                    // Each obstacle in view cuts a 14 px gap, from drawX - 7 to drawX + 7, in the
                    // bar. delta holds the left edge of the next piece, and the last piece runs
                    // past boardRight.
                    if ((drawX = centerX + obstacles[byteIdx] * 10 / 27 + colCount) + delta >= boardLeft && drawX - delta <= boardRight) {
                        drawRoundRect(delta, centerY - 91, drawX - 7, centerY - 74, 4);
                        delta = drawX + 7;
                    }
                    byteIdx += 3;
                }
                drawRoundRect(delta, centerY - 91, boardRight + 20, centerY - 74, 4);
                drawSpriteOffset(centerX + playerState[3] * 10 / 27 + colCount, centerY + playerState[4] * 10 / 27, 392);
                drawX = centerX + playerState[12] * 10 / 27 + colCount + sin(animFrame * 40 + 90) / 26;
                byteIdx = 0;
                drawY = boardBottom;
                // Advances without drawing until past the bottom edge, toggling byteIdx so the
                // sprite parity stays in step. The next loop then draws back up and to the left
                // until off-screen.
                while (drawY - 17 < boardBottom) {
                    drawY += 4;
                    drawX += 17;
                    byteIdx ^= 1;
                }
                while (drawX > -17) {
                    byteIdx ^= 1;
                    // The two parities use sprites 388 and 389 and sine phases 180 apart.
                    drawSpriteOffset(drawX, drawY + sin(byteIdx * 180 + animFrame * 40) / 26, 388 + byteIdx);
                    drawY -= 4;
                    drawX -= 17;
                }
                return;
            case 1:
                if (active == 1 && difficulty == 0) {
                    drawY = boardTop;
                    while (drawY < boardBottom) {
                        drawSpriteOffset(boardLeft, drawY, 405);
                        drawSpriteMode(boardRight, drawY, 405, 1);
                        drawY += imageHeight(405);
                    }
                    blitToAlt();
                }
                cameraOffset = (playerState[8] - (playerState[3] << 2)) * 10 / 27;
                angle2 = playerState[10];
                setColorIndex(0);
                byteIdx = 0;
                // Records of 4 ints. The record at playerState[9] is skipped while playerState[2]
                // is 0 and is drawn after the player instead. The record at angle2 uses sprite
                // 404.
                while (byteIdx < obstacleCount << 2) {
                    if (byteIdx != playerState[9] || playerState[2] != 0) {
                        drawSpriteOffset(centerX + obstacles[byteIdx] * 10 / 27, centerY + obstacles[byteIdx + 1] * 10 / 27 + cameraOffset,
                                401 + (byteIdx == angle2 ? 3 : 0));
                    }
                    byteIdx += 4;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + (playerState[1] + 12) * 10 / 27 + cameraOffset;
                colCount = -1;
                delta = charIndex * 9;
                if (playerState[2] == 0) {
                    // Adds 0 when playerState[3] is 0, 5 when it is 1, and 6 from 2 up.
                    delta += playerState[3] == 0 ? 0 : 5 + min(1, playerState[3] - 1);
                } else if (charIndex < 6) {
                    delta += playerState[5] < -4 ? 7 : playerState[5] > 4 ? 8 : 0;
                } else {
                    byteIdx = (charIndex - 6 << 3 << 1) + (min(playerState[12] - 1, 7) << 1);
                    delta = cardTable[byteIdx];
                    colCount = cardTable[byteIdx + 1];
                }
                drawFrame(drawX, drawY, delta, playerState[6] > 0 ? 1 : 0);
                if (colCount >= 0 && angle2 >= 0) {
                    // An overlay value of 300 or more moves the overlay to the obstacle record at
                    // angle2 instead of the player.
                    if (colCount >= 300) {
                        drawX = centerX + obstacles[angle2] * 10 / 27;
                        drawY = centerY + obstacles[angle2 + 1] * 10 / 27 + cameraOffset;
                    }
                    drawSpriteMode(drawX, drawY, 138 + colCount % 100, playerState[6] > 0 ? 1 : 0);
                }
                if (playerState[9] >= 0 && playerState[2] == 0) {
                    drawSpriteOffset(centerX + obstacles[playerState[9]] * 10 / 27, centerY + obstacles[playerState[9] + 1] * 10 / 27 + cameraOffset,
                            401 + min(3, max(0, obstacles[playerState[9] + 3] - 1)));
                }
                byteIdx = 0;
                while (byteIdx < enemyCount * 5) {
                    drawBadges(centerX + enemies[byteIdx + 1] * 10 / 27, centerY + enemies[byteIdx + 2] * 10 / 27 + cameraOffset,
                            enemies[byteIdx], enemies[byteIdx + 4], enemies[byteIdx + 3]);
                    byteIdx += 5;
                }
                return;
            case 2:
                // angle picks the flagBytes slant and the sprite set 406 + 3 * angle. A positive
                // playerState[6] mirrors the sprites and flips the slant.
                angle = abs(angle3 = playerState[6]) / 12;
                cameraOffset = angle3 > 0 ? 1 : 0;
                // rotatePoint leaves its result in curX and curY, so the first point is copied out
                // before the second call overwrites them.
                rotatePoint(centerX - 82 - 1, centerY - (320 + playerState[16]) * 10 / 27);
                drawX = curX;
                drawY = curY;
                rotatePoint(centerX + 82 + 1, centerY - (320 + playerState[16]) * 10 / 27);
                angle2 = 0;
                byteIdx = animFrame % 3;
                delta = flagBytes[angle] * (angle3 > 0 ? -1 : 1);
                colCount = imageHeight(406 + angle * 3);
                // Keeps adding segments until both ropes pass boardBottom. colCount, the sprite
                // height, must be positive.
                while (drawY + angle2 * colCount < boardBottom || curY + angle2 * colCount < boardBottom) {
                    if (difficulty == 0) {
                        // Modulo binds tighter than the shift, so this is ((playerState[17] +
                        // angle2 / 2) % 20) * 2. Two segments share each two-int record and the
                        // ring wraps after 20, so 19 + 1 gives record 0. Outside difficulty 0,
                        // ropeIndex keeps its last value.
                        ropeIndex = (playerState[17] + angle2 / 2) % 20 << 1;
                        setColorIndex(139);
                    }
                    // A record marked 1 turns the left rope into sprites unless its second value
                    // is positive, and the right rope below unless it is negative. A zero value
                    // therefore turns both. Difficulty 1 always uses sprites.
                    if (difficulty != 1 && (enemies[ropeIndex] != 1 || enemies[ropeIndex + 1] > 0)) {
                        drawLine(drawX + angle2 * delta, drawY + angle2 * colCount, drawX + (angle2 + 1) * delta, drawY + (angle2 + 1) * colCount);
                    } else {
                        drawSpriteMode(drawX + angle2 * delta, drawY + angle2 * colCount, 406 + (angle * 3 + byteIdx), cameraOffset);
                    }
                    if (difficulty != 1 && (enemies[ropeIndex] != 1 || enemies[ropeIndex + 1] < 0)) {
                        drawLine(curX + angle2 * delta, curY + angle2 * colCount, curX + (angle2 + 1) * delta, curY + (angle2 + 1) * colCount);
                    } else {
                        drawSpriteMode(curX + angle2 * delta, curY + angle2 * colCount, 406 + (angle * 3 + byteIdx), cameraOffset);
                    }
                    // Rotates through the set's three frames, starting from animFrame % 3.
                    byteIdx = (byteIdx + 1) % 3;
                    angle2++;
                }
                setColorIndex(0);
                byteIdx = 0;
                while (byteIdx < obstacleCount * 7) {
                    drawRect(centerX + obstacles[byteIdx] * 10 / 27 - obstacles[byteIdx + 2] * 10 / 27 + 2, centerY + obstacles[byteIdx + 1] * 10 / 27,
                            centerX + obstacles[byteIdx] * 10 / 27 + obstacles[byteIdx + 2] * 10 / 27 - 2 - 1, centerY + obstacles[byteIdx + 1] * 10 / 27,
                            byteIdx == playerState[8] ? 1 : 0);
                    byteIdx += 7;
                }
                byteIdx = 0;
                while (byteIdx < obstacleCount * 7) {
                    rotatePoint(centerX + (obstacles[byteIdx] + obstacles[byteIdx + 5]) * 10 / 27, centerY + (obstacles[byteIdx + 1] - 20) * 10 / 27);
                    drawBadges(curX, curY, obstacles[byteIdx + 3], obstacles[byteIdx + 6], obstacles[byteIdx + 4]);
                    byteIdx += 7;
                }
                rotatePoint(centerX + playerState[0] * 10 / 27, centerY + playerState[1] * 10 / 27);
                drawFrame(curX, curY + abs(angle3) / 12,
                        charIndex * 9 + (playerState[2] == 0 ? playerState[4] < 128 ? 3 : 8
                                : playerState[7] < 2 ? 6 - playerState[7] : playerState[7] % 4 + 1),
                        playerState[3] == 0 ? playerState[0] > 0 ? 0 : 1 : playerState[3] > 0 ? 0 : 1);
                return;
            case 3:
                // Painting writes playerState[6]. It lifts every y in this scene by a tenth of the
                // negated player height, so playerState[1] of -300 gives 30.
                playerState[6] = playerState[1] / -10;
                byteIdx = 0;
                // Records with slot 5 below 2 are drawn here, before the player. The rest are
                // drawn after the player in the last loop, so those appear in front of it.
                while (byteIdx < 70) {
                    if (obstacles[byteIdx] == 1 && obstacles[byteIdx + 5] < 2) {
                        drawSpriteOffset(centerX + obstacles[byteIdx + 2] * 10 / 27, centerY + obstacles[byteIdx + 3] * 10 / 27 + playerState[6],
                                420 + (obstacles[byteIdx + 1] == 0 ? obstacles[byteIdx + 5] : 4));
                    }
                    byteIdx += 7;
                }
                angle = playerState[5];
                setColorIndex(0);
                byteIdx = 0;
                while (byteIdx < 16) {
                    // drawY is assigned after use, so each odd step draws at the previous entry's
                    // height. The ring of 16 is walked backwards from playerState[5], and adding
                    // 15 before the modulo keeps the index non-negative.
                    delta = centerY + enemies[angle] * 10 / 27 + playerState[6];
                    angle = (angle + 16 - 1) % 16;
                    if (byteIdx % 2 == 1) {
                        drawRadialShape(centerX + playerState[0] * 10 / 27 - 4 - 5 * byteIdx - (animFrame % 2 << 2), drawY - 8,
                                1 + (byteIdx + (animFrame & 1)) / 2, 0);
                    }
                    drawY = delta;
                    byteIdx++;
                }
                colCount = playerState[2] / 10;
                drawFrame(centerX + playerState[0] * 10 / 27, centerY + playerState[1] * 10 / 27 + playerState[6],
                        charIndex * 9 + (playerState[10] > 0 ? 1 + animFrame % 4 : colCount > 8 ? 8 : colCount < -4 ? 7 : 0), 1);
                // angles is a ring of 10 records of 11 ints. angle starts at the record before
                // playerState[4] and byteIdx at the one after it, so playerState[4] 0 gives 99 and
                // 0.
                byteIdx = ((angle = (playerState[4] - 1 + 10) % 10 * 11) + 11) % 110;
                cameraOffset = angles[angle + 1] * 10 / 27;
                colCount = 29;
                setColorIndex(0);
                drawX = centerX + (playerState[0] - playerState[3] * 10 - 80) * 10 / 27;
                // Each span is 29 px wide, and cameraOffset carries the previous half-width so
                // adjoining spans meet. The walk stops at the canvas edge or at a record whose
                // slot 6 is 6 or more.
                while (drawX < canvasWidth && angles[angle + 6] < 6) {
                    drawY = centerY + angles[angle] * 10 / 27 + playerState[6];
                    delta = centerY + angles[byteIdx] * 10 / 27 + playerState[6];
                    angle2 = angles[angle + 1] * 10 / 27;
                    drawLine(drawX, drawY - cameraOffset, drawX + colCount, delta - angle2);
                    drawLine(drawX, drawY + cameraOffset, drawX + colCount, delta + angle2);
                    cameraOffset = angle2;
                    drawSpriteOffset(drawX + 14, (drawY + delta) / 2 + angles[angle + 2] * 10 / 27, 0 + (angles[angle + 6] * 9 + 1 + animFrame % 4));
                    drawBadges(drawX, drawY + (delta - drawY) / 2 + angles[angle + 9] * 10 / 27, angles[angle + 7], angles[angle + 10], angles[angle + 8]);
                    angle = byteIdx;
                    byteIdx = (byteIdx + 11) % 110;
                    drawX += colCount;
                }
                byteIdx = 0;
                while (byteIdx < 70) {
                    if (obstacles[byteIdx] == 1 && obstacles[byteIdx + 5] >= 2) {
                        drawSpriteOffset(centerX + obstacles[byteIdx + 2] * 10 / 27, centerY + obstacles[byteIdx + 3] * 10 / 27 + playerState[6],
                                420 + (obstacles[byteIdx + 1] == 0 ? obstacles[byteIdx + 5] + (byteIdx + animFrame) % 4 / 2 : 4));
                    }
                    byteIdx += 7;
                }
                return;
            case 4:
                cameraOffset = playerState[12] * 10 / 27;
                angle2 = playerState[13] * 10 / 27;
                byteIdx = 0;
                // Records of 12 ints. A non-zero slot 7 adds a sprite and badges at the radius in
                // slot 10 and the angle in slot 11.
                while (byteIdx < obstacleCount * 12) {
                    drawX = centerX + obstacles[byteIdx] * 10 / 27 + cameraOffset;
                    drawY = centerY + obstacles[byteIdx + 1] * 10 / 27 + angle2;
                    delta = (obstacles[byteIdx + 2] - 8) * 10 / 27;
                    colCount = obstacles[byteIdx + 3];
                    setColorIndex(0);
                    drawRadialShape(drawX, drawY, delta, colCount);
                    angle = 0;
                    // obstacles[byteIdx + 6] is the angle step and must be positive or this loop
                    // never ends.
                    while (angle < 360) {
                        drawLine(drawX, drawY, drawX + sin(colCount + angle + 90) * delta / 100, drawY + sin(colCount + angle) * delta / 100);
                        angle += obstacles[byteIdx + 6];
                    }
                    if (obstacles[byteIdx + 7] != 0) {
                        delta = obstacles[byteIdx + 10] * 10 / 27;
                        drawX += sin(obstacles[byteIdx + 11] + 90) * delta / 100;
                        drawY += sin(obstacles[byteIdx + 11]) * delta / 100;
                        drawSpriteOffset(drawX, drawY, 272);
                        drawBadges(drawX, drawY - 7, obstacles[byteIdx + 7], obstacles[byteIdx + 9], obstacles[byteIdx + 8]);
                    }
                    byteIdx += 12;
                }
                drawX = centerX + playerState[0] * 10 / 27 + cameraOffset;
                drawY = centerY + playerState[1] * 10 / 27 + angle2;
                drawSpriteOffset(drawX, drawY, 272);
                delta = charIndex * 9;
                colCount = -1;
                if (phase == 0) {
                    delta += playerState[15] < 3 ? 6 - playerState[15] + 1 : 0;
                } else if (charIndex < 6) {
                    delta += playerState[10] < -8 ? 8 : playerState[10] > 8 ? 7 : 3;
                } else {
                    byteIdx = (charIndex - 6 << 3 << 1) + (max(0, min(playerState[15], 8) - 1) << 1);
                    delta = cardTable[byteIdx];
                    colCount = cardTable[byteIdx + 1];
                }
                drawFrame(drawX, drawY - playerState[9] / 2 * 10 / 27, delta, 1);
                if (colCount >= 0 && playerState[17] == 1) {
                    if (colCount >= 300) {
                        drawX = centerX + playerState[18] * 10 / 27 + cameraOffset;
                        drawY = centerY + (playerState[19] + playerState[9] / 2) * 10 / 27 + angle2;
                    }
                    drawSpriteMode(drawX, drawY - playerState[9] / 2 * 10 / 27, 138 + colCount % 100, 1);
                }
                // A digit is drawn only for values 0 to 5.
                if (playerState[16] < 6 && playerState[16] >= 0) {
                    drawX += 11;
                    drawY -= 29;
                    buffer = intToString(buffer, playerState[16]);
                    drawDigitString(0, 0);
                }
                if (difficulty == 0 && randomSeed < 750 && phase == 0) {
                    drawX = centerX + (playerState[0] + playerState[12]) * 10 / 27;
                    drawY = centerY + (playerState[1] + playerState[13]) * 10 / 27;
                    colCount = playerState[7] + 90;
                    // Each division truncates, so the order of steps matters. playerState[6] 250
                    // and playerState[5] 100 give 25, then 2500, then 50, then 18 px.
                    delta = playerState[6] / 10 * playerState[5] / 50 * 10 / 27;
                    // (playerState[21] << 1) / 8 is 0 below 4, so the line collapses to a point
                    // until playerState[21] reaches 4.
                    byteIdx = drawX + sin(colCount + 90) * delta / 100 * ((playerState[21] << 1) / 8);
                    angle = drawY + sin(colCount) * delta / 100 * ((playerState[21] << 1) / 8);
                    // The color index steps from 3 to 2 to 1 as randomSeed passes 400 and 600.
                    // Nothing is drawn from 750 up.
                    setColorIndex(randomSeed < 400 ? 3 : randomSeed < 600 ? 2 : 1);
                    drawLine(drawX, drawY, byteIdx, angle);
                    drawRadialShape(byteIdx, angle, 2, 0);
                }
                return;
            case 5:
                byteIdx = 0;
                while (byteIdx < 25) {
                    if (obstacles[byteIdx] == 1) {
                        drawSpriteOffset(centerX + obstacles[byteIdx + 1] * 10 / 27, centerY + obstacles[byteIdx + 2] * 10 / 27, 425 + (5 + obstacles[byteIdx + 3]));
                    }
                    byteIdx += 5;
                }
                cameraOffset = playerState[15] * 10 / 27;
                byteIdx = playerState[10];
                drawX = boardLeft - cameraOffset + 11;
                while (drawX < boardRight) {
                    if (bidLayout[byteIdx] != 0) {
                        delta = 0;
                        colCount = 0;
                        if (phase == 1) {
                            if (byteIdx == playerState[4] && playerState[8] >= 0) {
                                delta = 4 - playerState[8];
                            } else if (byteIdx == playerState[3] && playerState[2] == 0) {
                                if (playerState[7] > 3 || playerState[7] % 2 == 0) {
                                    delta = 1;
                                }
                                // For playerState[7] 0 to 3 the lift is 7, 4, 5 and 7 px, and
                                // above 3 it stays at 4. Even steps subtract 2 * n from 20 before
                                // scaling, and odd steps subtract 4 * (3 - n).
                                colCount = playerState[7] > 3 ? 4
                                        : (20 - (playerState[7] % 2 == 0 ? 2 * playerState[7] : 4 * (3 - playerState[7]))) * 10 / 27;
                            }
                        }
                        drawSpriteOffset(drawX + (bidLayout[byteIdx] >> 8) * 10 / 27, centerY + playerState[9] * 10 / 27 + colCount, 425 + delta);
                    }
                    // bidLayout is a ring of 32 slots, one every 22 px, starting at
                    // playerState[10]. The bits from bit 8 up add an x offset.
                    byteIdx = (byteIdx + 1) % 32;
                    drawX += 22;
                }
                drawX = centerX + playerState[0] * 10 / 27 - cameraOffset;
                drawY = centerY + playerState[1] * 10 / 27 + (playerState[2] == 0 && playerState[7] == 0 ? 3 : 0);
                if (playerState[2] == 1 || playerState[2] == 2) {
                    // handOffsets holds 7 x/y pairs for each of states 1 and 2, so playerState[6]
                    // must stay within 0 to 6. For example, state 2 with playerState[6] 6 reads
                    // entries 14 and 15.
                    byteIdx = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
                    drawX += handOffsets[byteIdx] * 10 / 27;
                    drawY += handOffsets[byteIdx + 1] * 10 / 27;
                }
                colCount = -1;
                angle2 = 0;
                if (phase == 0) {
                    delta = charIndex * 9 + 8;
                } else {
                    delta = charIndex * 9;
                    if (playerState[2] == 0) {
                        delta += playerState[7] - 1 > 3 ? 0 : 6 - (playerState[7] - 1) % 2;
                        angle2 = playerState[7] - 1 > 3 ? 4
                                : (20 - ((playerState[7] - 1) % 2 == 0 ? 2 * (playerState[7] - 1) : 4 * (3 - (playerState[7] - 1)))) * 10 / 27;
                    } else if (charIndex < 6) {
                        delta += playerState[6] < 2 ? 7 : playerState[6] > 2 ? 8 : 0;
                    } else {
                        byteIdx = (charIndex - 6) * 3;
                        angle = (charIndex - 6 << 3 << 1) + 2 * (playerState[2] != 3 ? max(0, min(playerState[7] - 1, animTable[byteIdx] - 1))
                                : max(0, playerState[7] - 1) % animTable[byteIdx + 2] + animTable[byteIdx + 1]);
                        delta = cardTable[angle];
                        // In state 3 the overlay is kept only when its hundreds digit is odd.
                        if ((colCount = cardTable[angle + 1]) >= 0 && playerState[2] == 3 && colCount / 100 % 2 == 0) {
                            colCount = -1;
                        }
                    }
                }
                drawFrame(drawX, drawY + angle2, delta, 1);
                if (colCount >= 0) {
                    // An overlay value of 300 or more is drawn at playerState[16] on the row
                    // instead of at the player.
                    if (colCount >= 300) {
                        drawX = centerX + playerState[16] * 10 / 27 - cameraOffset;
                        drawY = centerY + playerState[9] * 10 / 27;
                    }
                    drawSpriteMode(drawX, drawY + angle2, 138 + colCount % 100, 1);
                }
                byteIdx = 0;
                while (byteIdx < enemyCount * 5) {
                    drawBadges(centerX + enemies[byteIdx * 5 + 1] * 10 / 27 - cameraOffset,
                            centerY + playerState[9] * 10 / 27 + (-100 + sin(enemies[byteIdx * 5 + 4]) * 60 / 100) * 10 / 27, enemies[byteIdx * 5],
                            enemies[byteIdx * 5 + 3], enemies[byteIdx * 5 + 2]);
                    byteIdx += 5;
                }
                return;
            case 6:
                if (active == 1) {
                    colCount = imageWidth(441);
                    delta = imageWidth(440);
                    // Rounds the scaled length up to a whole number of middle tiles: a length of
                    // 100 with tile width 30 leaves 10, so 120 is used. The do-while below always
                    // draws at least one middle tile.
                    cameraOffset = ((cameraOffset = playerState[8] * 10 / 27 % colCount) > 0 ? colCount - cameraOffset : 0) + playerState[8] * 10 / 27;
                    drawX = centerX - cameraOffset / 2;
                    drawY = centerY;
                    drawSpriteOffset(drawX, drawY, 440);
                    do {
                        drawSpriteOffset(drawX, drawY, 441);
                    } while ((drawX += colCount) < centerX + cameraOffset / 2);
                    drawSpriteMode(drawX + 1, drawY, 440, 1);
                    delta = 44;
                    drawY = centerY - 14;
                    // Background rows 29 px apart, alternately shifted by +44 and -44, drawn only
                    // while active is 1. blitToAlt follows the last row.
                    while (true) {
                        drawX = boardLeft - 47 + delta;
                        while (true) {
                            drawSpriteOffset(drawX, drawY, 439);
                            if (drawX > boardRight + 14) {
                                break;
                            }
                            drawX += 66;
                        }
                        if (drawY > boardBottom + 14) {
                            blitToAlt();
                            break;
                        }
                        drawY += 29;
                        delta = -delta;
                    }
                }
                // The marker and bridge are each drawn either before or after the player, which
                // decides whether they cover it. The paired tests later in this case are exact
                // complements, so each is drawn once.
                if (playerState[16] <= 180) {
                    drawMarker();
                }
                if (playerState[11] < playerState[1]) {
                    drawBridge();
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                drawSpriteOffset(drawX, drawY, 446);
                delta = charIndex * 9
                        + (playerState[2] == 0 ? playerState[30] % 2 == 0 ? 0 : 6
                                : playerState[2] == 1 ? playerState[3] > 0 ? 5 : 7 : angleTable[min(playerState[30] - 1, 4)]);
                drawFrame(drawX, drawY - playerState[4] / 2 * 10 / 27, delta, playerState[2] == 0 ? animFrame % 4 / 2 : playerState[6] > 0 ? 1 : 0);
                if (playerState[11] >= playerState[1]) {
                    drawBridge();
                }
                if (playerState[16] > 180) {
                    drawMarker();
                }
                return;
            case 7:
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                angle = playerState[4];
                setColorIndex(2);
                delta = playerState[6] * 10 / 27;
                cameraOffset = 8;
                byteIdx = 0;
                // Walks the 160-entry ring backwards from playerState[4] for at most 59 segments.
                // It stops once y passes -240 or x goes negative, and each segment moves up by the
                // scaled playerState[6].
                while (byteIdx < 59 && drawY >= -240 && (colCount = centerX + enemies[angle] * 10 / 27) >= 0) {
                    angle = (angle + 160 - 1) % 160;
                    drawLine(drawX - cameraOffset, drawY, colCount - cameraOffset, drawY - delta);
                    drawLine(drawX + cameraOffset, drawY, colCount + cameraOffset, drawY - delta);
                    drawY -= delta;
                    drawX = colCount;
                    byteIdx++;
                }
                angle = centerY + playerState[1] * 10 / 27;
                byteIdx = 0;
                // Four obstacle records of 12 ints are split by their screen y against the
                // player's. Those above the player are drawn first, and the rest after it, so the
                // lower ones cover the player.
                while (byteIdx < 48) {
                    if ((drawY = centerY + obstacles[byteIdx + 2] * 10 / 27) < angle) {
                        drawObstacle();
                    }
                    byteIdx += 12;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                drawSpriteOffset(drawX, drawY, 271);
                colCount = sin(playerState[3] + 90 + 90) / 13;
                delta = sin(playerState[3] + 90) / 30;
                byteIdx = sin(playerState[3] + 90) / 14;
                angle = sin(playerState[3]) / 14;
                setColorIndex(3);
                drawLine(drawX + colCount + byteIdx, drawY + delta + angle, drawX + colCount - byteIdx, drawY + delta - angle);
                drawLine(drawX - colCount + byteIdx, drawY - delta + angle, drawX - colCount - byteIdx, drawY - delta - angle);
                // With playerState[2] non-negative, playerState[3] 30 gives step 0 and frame 5, 90
                // gives step 1 and frame 6, and 110 gives step 2 and frame 5. From 150 up, nothing
                // is added.
                byteIdx = (playerState[2] < 0 ? 150 - playerState[3] : playerState[3] - 30) / 40;
                cameraOffset = charIndex * 9 + (byteIdx < 3 ? 6 - abs(byteIdx - 1) : 0);
                drawFrame(drawX, drawY, cameraOffset, playerState[3] < 90 ? 1 : 0);
                if (playerState[5] == 1) {
                    drawSpriteMode(drawX, drawY - imageHeight(0 + cameraOffset), 436, playerState[2] < 0 ? 1 : 0);
                }
                angle = centerY + playerState[1] * 10 / 27;
                byteIdx = 0;
                while (byteIdx < 48) {
                    if ((drawY = centerY + obstacles[byteIdx + 2] * 10 / 27) >= angle) {
                        drawObstacle();
                    }
                    byteIdx += 12;
                }
                return;
            case 8:
                {
                    if (active == 1) {
                        drawX = boardLeft;
                        drawY = centerY + 14;
                        byteIdx = 0;
                        while (drawX < boardRight) {
                            drawSpriteOffset(drawX, drawY, 447 + (3 + byteIdx));
                            drawX += imageWidth(447 + (3 + byteIdx));
                            byteIdx = (byteIdx + 1) % 7;
                        }
                        drawSpriteOffset(boardLeft + 23, boardTop + 23, 449);
                        blitToAlt();
                    }
                    drawY = centerY + playerState[1] * 10 / 27;
                    byteIdx = 0;
                    // Up to 32 records of 6 ints, stopping at the first whose slot 5 is 6 or more.
                    while (byteIdx < 192 && enemies[byteIdx + 5] < 6) {
                        if (enemies[byteIdx] != 0) {
                            drawSpriteOffset(drawX = centerX + enemies[byteIdx + 3] * 10 / 27, drawY, 272);
                            drawSpriteMode(drawX, centerY + enemies[byteIdx + 4] * 10 / 27,
                                    0 + (enemies[byteIdx + 5] * 9 + (enemies[byteIdx] == 2 ? 7 : 1 + animFrame % 4)),
                                    enemies[byteIdx + 1] > 0 ? 1 : 0);
                        }
                        byteIdx += 6;
                    }
                    drawX = centerX + playerState[0] * 10 / 27;
                    drawY = centerY + playerState[1] * 10 / 27;
                    drawSpriteOffset(drawX, drawY, 272);
                    int shift;
                    if (playerState[3] == 1) {
                        int grabOffset = (playerState[14] - 88) * 10 / 27;
                        shift = 0;
                    } else {
                        shift = 8;
                    }
                    colCount = shift * (playerState[13] < 0 ? 1 : -1);
                    drawSpriteMode(drawX + colCount, drawY, 447, playerState[13] < 0 ? 1 : 0);
                    if (playerState[4] == 1) {
                        drawSpriteMode(drawX + colCount, drawY, 448, playerState[13] < 0 ? 1 : 0);
                    }
                    drawFrame(drawX, drawY, charIndex * 9 + 1 + animFrame % 4, playerState[13] > 0 ? 1 : 0);
                    byteIdx = 0;
                    // Runs once, for the first markerLayout record only.
                    while (byteIdx < 6) {
                        drawBadges(centerX + markerLayout[byteIdx + 3] * 10 / 27, centerY + markerLayout[byteIdx + 4] * 10 / 27,
                                markerLayout[byteIdx], markerLayout[byteIdx + 2], markerLayout[byteIdx + 1]);
                        byteIdx += 6;
                    }
                    return;
                }
            case 9:
                render();
                break;
            default:
                break;
        }
    }
}
