import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class MainScreen extends Canvas implements Runnable {

    private static Midlet midlet;
    private static int[] palette;
    private static Display display;
    private static DataInputStream dataInput;
    private static byte[][] dataBlocks = new byte[183][];
    private static int[] shortTable = new int[6];
    private static int startValue = -10;
    private static String message = null;
    private int[] slotIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static boolean enabled = false;
    private static byte[] buffer2 = new byte[13];
    private static int modeValue = 2;
    private static int counter = 0;
    private static Player[] players = new Player[19];
    private static boolean active = false;
    private static Thread gameThread;
    private static long[] lastTimes = new long[3];
    private static long[] timers = new long[3];
    private static boolean[] flags = new boolean[3];
    private static int keyHead;
    private static int keyTail;
    private static Graphics graphics;
    private static int[] achievements = new int[4];
    private static int[] jumpOffsets;
    private static int difficulty = 0;
    private static int phase;
    private static int clipLeft;
    private static int clipRight;
    private static int clipTop;
    private static int clipBottom;
    private static int centerX;
    private static int originY;
    private static int[] playerState = new int[255];
    private static int typeBagCount;
    private static int enemyCount;
    private static int directionCount;
    private static int[] obstacles = new int[255];
    private static int[] enemies = new int[255];
    private static int[] angles = new int[255];
    private static int[] markerLayout = new int[255];
    private static int[] bidLayout = new int[255];
    private static int score;
    private static int bonusValue = 10;
    private static int index;
    private static int heading;
    private static int cameraOffset;
    private static int cellCount;
    private static int delta;
    private static int drawX;
    private static int drawY;
    private static int curX;
    private static int colCount;
    private static int frameCounter;
    private static int charIndex = 0;
    private static int activeMode;

    private final void updateWorld2() {
        // Scroll active obstacles left by their speed, tracking the rightmost X.
        drawX = -360;
        index = 0;
        while (index < 25) {
            if (obstacles[index] == 1) {
                if (obstacles[index + 1] < -360) {
                    obstacles[index] = 0;
                } else {
                    obstacles[index + 1] -= obstacles[index + 4];
                    if (drawX < obstacles[index + 1]) drawX = obstacles[index + 1];
                }
            }
            index += 5;
        }

        // drawX starts at -360, so with no active obstacle the first new one lands near -200, and
        // each further one 160 beyond the last.
        drawX += 160;
        // Fill empty slots with new obstacles spaced after the rightmost one.
        index = 0;
        while (index < 25) {
            if (obstacles[index] == 0) {
                obstacles[index] = 1;
                // (r << 1) - 1 maps r 0 to -1 and r 1 to +1, so each new obstacle is jittered
                // either way from its 160 spacing.
                obstacles[index + 1] = drawX + randomBetween(20, 60) * ((randomBetween(0, 2) << 1) - 1);
                obstacles[index + 2] = -randomBetween(40, 200);
                obstacles[index + 3] = randomBetween(0, 3);
                // Speed is 6 minus the type, so a higher type scrolls slower.
                obstacles[index + 4] = 6 - obstacles[index + 3];
                drawX += 160;
            }
            index += 5;
        }

        // Extend the circular 32-cell layout ahead of the player.
        while (playerState[11] < 20) {
            // playerState[10] is the ring's first cell and [11] the count of built cells ahead.
            // Cells wrap mod 32, so delta 30 writes cells 30, 31 and 0.
            delta = (playerState[10] + playerState[11]) % 32;
            angles[0] = 0;
            angles[1] = 0;
            angles[2] = 0;
            // Under 30 this places two platforms with a one-cell gap and advances 3. Otherwise it
            // places the middle cell (plus the first cell under 60) and advances only 2, so the
            // zero written to the third cell is overwritten on the next pass.
            if ((cellCount = randomBetween(0, 100)) < 30) {
                angles[0] = 1;
                angles[2] = 1;
                playerState[11] += 3;
            } else {
                if (cellCount < 60) {
                    angles[0] = 1;
                }
                angles[1] = 1;
                playerState[11] += 2;
            }

            index = 0;
            while (index < 3) {
                if (angles[index] == 1) {
                    // Packs two values: bits 8 and up hold the first random value, the low byte
                    // the second. For example, 3 and 5 give 0x305.
                    bidLayout[(delta + index) % 32] = randomBetween(1, 16) << 8 | randomBetween(4, 7);
                    // playerState[19] counts down platforms between enemy spawns.
                    if (playerState[19] <= 0) {
                        heading = enemyCount * 5;
                        enemies[heading]     = 1;
                        enemies[heading + 1] = 254;
                        enemies[heading + 3] = randomBetween(0, 5);
                        enemies[heading + 4] = randomBetween(0, 24) * 15;
                        enemyCount++;
                        playerState[19] = randomBetween( 1, 4);
                    } else {
                        playerState[19]--;
                    }
                } else {
                    bidLayout[(delta + index) % 32] = 0;
                }
                index++;
            }
        }

        switch (phase) {
            case 0:
                playerState[1] += 16 + 8 * playerState[7];
                if (playerState[1] >= playerState[9]) {
                    playerState[1] = playerState[9];
                    playerState[3] = 5;
                    phase = 1;
                    playerState[7] = 0;
                    playSound(8);
                }
                break;
            case 1:
                drawX = playerState[0] - playerState[15];
                if (playerState[2] == 1 || playerState[2] == 2) {
                    // Shift binds looser than minus, so this is (6 - [6]) * 2. Each jump kind owns
                    // 14 jumpOffsets entries: seven x,y pairs, one per countdown value from 6 down
                    // to 0.
                    index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
                    drawX += jumpOffsets[index];
                }
                if (drawX < -260) {
                    pushState(13);
                    return;
                }
                // Same precedence here: (drawX - 80) * 4 / 10, so the camera takes up 40% of the
                // overshoot. At drawX 130 it moves 20.
                if (drawX > 80) playerState[15] += (drawX - 80 << 2) / 10;
                playerState[12] = 120 + score / 20 + sin(score + 90) / 4;
                // Behind -100 the scroll slows in proportion. At drawX -200 the speed is 22/32, at
                // -260 it is 16/32, and at -100 the factor is exactly 1.
                if (drawX < -100) playerState[12] = playerState[12] * (drawX / 10 + 42) / 32;
                playerState[15] += playerState[12] / 10;
                // Every 60 camera units is one layout cell. Whole cells are taken off the camera
                // and off every x in that frame so the values stay small. A camera of 135 advances
                // the ring by 2, shifts x by 120 and leaves 15.
                if (playerState[15] >= 60) {
                    delta = playerState[15] / 60;
                    playerState[10] = (playerState[10] + delta) % 32;
                    playerState[11] -= delta;
                    cellCount = playerState[15] / 60 * 60;
                    playerState[0] -= cellCount;
                    playerState[16] -= cellCount;
                    index = 0;
                    while (index < enemyCount * 5) {
                        enemies[index + 1] -= cellCount;
                        index += 5;
                    }
                    playerState[15] %= 60;
                    if (++playerState[13] >= playerState[14]) {
                        playerState[12]++;
                        playerState[13] = 0;
                        playerState[14]++;
                    }
                }
                break;
            default:
                break;
        }

        switch (playerState[2]) {
            case 1:
                if (playerState[5] > 0) playerState[5]--;
            // Case 1 falls through on purpose: a short jump also decrements [5], then shares the
            // landing countdown with case 2.
            case 2:
                if (--playerState[6] < 0) {
                    index = (playerState[2] - 1) * 14 + 12;
                    playerState[0] += jumpOffsets[index];
                    playerState[3] = (playerState[3] + playerState[2]) % 32;
                    if (bidLayout[playerState[3]] == 0) {
                        // Landing on an empty cell switches to falling. [6] becomes the fall-speed
                        // seed, larger after a long jump.
                        playerState[6] = playerState[2] == 1 ? 8 : 10;
                        playerState[2] = 3;
                        playerState[7] = 0;
                        playSound(9);
                    } else {
                        // A long jump scores twice what a short one does.
                        addScore(playerState[2] * bonusValue);
                        score += playerState[2] * 10;
                        playerState[7] = 0;
                        playerState[2] = 0;
                        playSound(8);
                    }
                }
                break;
            case 3:
                playerState[0] += 8;
                // The fall accelerates: y gains 4 × [6] while [6] grows by 2 each frame. Past 304
                // the run ends.
                playerState[1] += playerState[6] << 2;
                playerState[6] += 2;
                if (playerState[1] > 304) {
                    pushState(13);
                    return;
                }
                break;
            default:
                break;
        }

        // Counts down and holds at -1.
        playerState[8] = max(playerState[8] - 1, -1);

        cameraOffset = playerState[15];
        drawX = playerState[0] - cameraOffset;
        drawY = playerState[1];
        if (playerState[2] == 1 || playerState[2] == 2) {
            index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
            drawX += jumpOffsets[index];
            drawY += jumpOffsets[index + 1];
        }
        index = 0;
        while (index < enemyCount * 5) {
            if (enemies[index] == 1) {
                // Bob phase steps 15° per frame, a full cycle every 24 frames.
                enemies[index + 4] = (enemies[index + 4] + 15) % 360;
                curX = enemies[index + 1];
                colCount = playerState[9] - 100 + sin(enemies[index + 4]) * 60 / 100;
                if (approxDistance(drawX, drawY, curX, colCount) < 48) {
                    enemies[index] = chooseAction(enemies[index + 3]);
                    enemies[index + 2] = achievements[3];
                } else if (curX + cameraOffset < -280) {
                    enemies[index] = 0;
                }
            } else if (--enemies[index + 2] < 0) {
                enemies[index] = 0;
            }
            index += 5;
        }

        // Compact the remaining enemies to the front of the array.
        delta = 0;
        index = 0;
        while (index < enemyCount * 5) {
            if (enemies[index] != 0) {
                // The write position never passes the read position, so copying in place keeps the
                // order and loses no record.
                if (delta < index) {
                    heading = 0;
                    while (heading < 5) {
                        enemies[delta + heading] = enemies[index + heading];
                        heading++;
                    }
                }
                delta += 5;
            }
            index += 5;
        }
        // enemyCount now equals the number of live records, all packed at the front.
        enemyCount = delta / 5;

        playerState[7]++;
    }

    private static final void initTerrain() {
        typeBagCount = 13;
        index = 0;
        while (index < typeBagCount) {
            delta = index % 13;
            // Of the first 13 cells, 2, 4, 8 and 11 are gaps and the rest hold 8.
            bidLayout[index] = delta != 2 && delta != 4 && delta != 8 && delta != 11 ? 8 : 0;
            index++;
        }
        playerState[0] = 210;
        playerState[3] = 3;
        int[] state = playerState;
        playerState[8] = -1;
        state[4] = -1;
        playerState[5] = 2;
    }

    private static final void initHazards() {
        playerState[6] = -1;
        index = 0;
        drawY = 8;
        // y runs 8, -78, ... -422, giving six records of stride 4.
        while (drawY > -480) {
            heading = typeBagCount % 4;
            // typeBagCount % 4 values 0, 1, 2 and 3 give x of 0, -130, 0 and 130.
            obstacles[index] = (heading == 0 ? 0 : heading - 2) * 130;
            obstacles[index + 1] = drawY;
            obstacles[index + 2] = 80;
            // Only the record written when the counter steps from 0 to 1 becomes the player's
            // start.
            if (++typeBagCount == 1) {
                playerState[9] = index;
                playerState[0] = obstacles[index];
                obstacles[index + 3] = 1;
            }
            index += 4;
            drawY -= 86;
        }
    }

    private final void stepSimulation() {
        playerState[4] = 0;
        playerState[2] ^= 1;
        if (frameCounter % 2 == 1) playerState[3] ^= 1;

        drawX = playerState[0];
        // Facing code is 2 while [13] is positive, otherwise 3. Enemies get the same codes from
        // their velocity sign at the next check.
        drawY = playerState[13] > 0 ? 2 : 3;

        index = 0;
        while (index < 192) {
            if (enemies[index] != 0) {
                if (enemies[index] == 1) {
                    cellCount = enemies[index + 1] > 0 ? 2 : 3;
                    delta = cellCount == 2 ? drawX - enemies[index + 3] : enemies[index + 3] - drawX;
                    // A hit needs the player facing the enemy's approach side, a gap above 12 and
                    // below reach [14], and [2] positive. Otherwise a gap under 10 ends the run.
                    if (drawY != cellCount && delta < playerState[14] && delta > 12 && playerState[2] > 0) {
                        enemies[index] = 2;
                        enemies[index + 1] *= -4;
                        enemies[index + 2] = randomBetween(40, 60);
                        addScore(bonusValue);
                        score += 10;
                        // The cap of 32 equals the 32 six-int slots scanned up to 192. This lets
                        // the free-slot search below find a slot while enemyCount matches the live
                        // slots.
                        playerState[5] = min(32, 3 + (sin(score + 270) + score / 2) / 100);
                        playerState[4] = 1;
                        playSound(15);
                    } else if (delta < 10) {
                        pushState(13);
                        return;
                    }
                } else if (enemies[index] == 2 && (enemies[index + 3] < -280 || enemies[index + 3] > 280 || enemies[index + 4] < -280 || enemies[index + 4] > 280)) {
                    enemies[index] = 0;
                    enemyCount--;
                }
                enemies[index + 3] += enemies[index + 1];
                if (enemies[index] == 2) {
                    enemies[index + 4] -= enemies[index + 2];
                    enemies[index + 2] = max(0, enemies[index + 2] - 4);
                }
            }
            index += 6;
        }

        // Refill the shuffled bag of spawn directions.
        if (directionCount < 8) {
            index = 0;
            while (index < directionCount) {
                angles[index + 8] = angles[index];
                index++;
            }
            index = 0;
            while (index < 6) {
                angles[index] = 1 - ((index % 2) << 1);
                index++;
            }
            // index is 6 here, so both extra entries are +1, and the bag holds five +1 and three
            // -1.
            angles[6] = 1 - ((index % 2) << 1);
            angles[7] = 1 - ((index % 2) << 1);
            index = 0;
            while (index < 8) {
                heading = randomBetween(index, 8);
                cellCount = angles[index];
                angles[index] = angles[heading];
                angles[heading] = cellCount;
                index++;
            }
            directionCount += 8;
        }
        // Refill the shuffled bag of enemy types.
        if (typeBagCount < 8) {
            index = 0;
            while (index < typeBagCount) {
                obstacles[index + 8] = obstacles[index];
                index++;
            }
            index = 0;
            while (index < 6) {
                obstacles[index] = index;
                index++;
            }
            // Each type 0..5 appears once, plus two random extras.
            obstacles[6] = randomBetween(0, 6);
            obstacles[7] = randomBetween(0, 6);
            index = 0;
            while (index < 8) {
                heading = randomBetween(index, 8);
                cellCount = obstacles[index];
                obstacles[index] = obstacles[heading];
                obstacles[heading] = cellCount;
                index++;
            }
            typeBagCount += 8;
        }

        // The spawn timer only runs while under the cap, because && skips the decrement otherwise.
        if (enemyCount < playerState[5] && --playerState[10] < 0) {
            playerState[10] = randomBetween(2, 5);
            // [12] and [11] are thresholds choosing group sizes 1, 2 or 3. Each outcome nudges
            // them, with [12] capped at 18 and [11] kept between 0 and 8 and no higher than [12].
            if ((delta = randomBetween(0, 20)) > playerState[12]) {
                cellCount = 1;
                playerState[12] = min(18, playerState[12] + 1);
            } else if (delta > playerState[11]) {
                cellCount = 2;
                playerState[11] = min(8, min(playerState[12], playerState[11] + 1));
                playerState[12] = max(playerState[11], playerState[12] - 1);
            } else {
                cellCount = 3;
                playerState[11] = max(0, playerState[11] - 1);
            }
            // Never spawns more than the cap leaves room for.
            cellCount = min(playerState[5] - enemyCount, cellCount);
            index = 0;
            while (index < cellCount) {
                heading = 0;
                while (heading < 192 && enemies[heading] != 0) {
                    heading += 6;
                }
                cameraOffset = angles[--directionCount];
                delta = obstacles[--typeBagCount];
                enemies[heading + 5] = delta;
                enemies[heading] = 1;
                // Enters at -260 times its direction, i.e. from the side it moves away from.
                enemies[heading + 3] = -260 * cameraOffset;
                enemies[heading + 4] = playerState[1];
                // The chance of a random type is score/200 percent, capped at 50. A score of 4000
                // gives 20%.
                if (randomBetween(0, 100) < min(50, score / 200)) delta = randomBetween(0, 6);
                // Lower types move faster: type 0 gains 15 over type 5.
                enemies[heading + 1] = (randomBetween(5, 8) + (5 - delta) * 3) * cameraOffset;
                enemies[heading + 2] = 0;
                enemyCount++;
                index++;
            }
        }

        playerState[0] = max(-200, min(200, playerState[0] + playerState[13]));

        index = 0;
        // index < 6 with stride 6 means only one marker record is used.
        while (index < 6) {
            if (markerLayout[index] == 0 && playerState[15] < 0) {
                markerLayout[index]     = 1;
                markerLayout[index + 2] = randomBetween(0, 5);
                // When the player is more than 120 out, the marker spawns toward the centre;
                // otherwise it goes to a random side.
                markerLayout[index + 3] = playerState[0] + randomBetween(90, 120) *
                    (abs(playerState[0]) > 120 ? (playerState[0] > 0 ? -1 : 1) : (randomBetween(0, 2) == 0 ? -1 : 1));
                markerLayout[index + 4] = 160;
                markerLayout[index + 5] = 30;
                // [15] is a cooldown: no new marker for 20 frames after a spawn or pickup.
                playerState[15] = 20;
            } else if (markerLayout[index] == 1) {
                if (--markerLayout[index + 5] < 0) {
                    markerLayout[index] = 0;
                } else if (abs(markerLayout[index + 3] - playerState[0]) < 48) {
                    playerState[15] = 20;
                    markerLayout[index] = chooseAction(markerLayout[index + 2]);
                    markerLayout[index + 1] = achievements[3];
                }
            } else {
                if (--markerLayout[index + 1] < 0) {
                    markerLayout[index] = 0;
                }
            }
            index += 6;
        }
        playerState[15]--;
    }

    private static final void initBackground() {
        index = 0;
        heading = 0;
        while (heading < 8) {
            angles[index] = -52 + (heading < 4 ? heading : 7 - heading) * 44;
            angles[index] = sin(heading * 45 + 90) / -2;
            index += 11;
            heading++;
        }
        playerState[0] = 80;
        playerState[1] = -24;
    }

    private static final void respawnHazard() {
        // Uses the static index as the start of a 10-int record, so callers must set it first.
        // Resets to waiting state 0, 180 above rest y [5], with a new type and fall speed [9].
        obstacles[index] = 0;
        obstacles[index + 1] = obstacles[index + 4];
        obstacles[index + 2] = obstacles[index + 5] - 180;
        obstacles[index + 6] = 1;
        obstacles[index + 7] = randomBetween(0, 4);
        obstacles[index + 9] = randomBetween(12, 20);
    }

    private static final void render() {
        switch (phase) {
            case 0:
                if (activeMode == 1) {
                    drawX = clipLeft;
                    // 10/27 maps world units to pixels; 270 units become 100 pixels.
                    drawY = originY + playerState[2] * 10 / 27 + 10;
                    cellCount = imageWidth(457);
                    while (drawX < clipRight) {
                        setColorIndex(0);
                        index = 0;
                        while (index < 5) {
                            // 30% of the specks are 3-pixel crosses, the rest single pixels.
                            delta = randomBetween(0, 100) < 30 ? 1 : 0;
                            curX = drawX + cellCount * (index + 1) / 6 + randomBetween(0, 8) * 10 / 27;
                            colCount = drawY + index % 2 * 7 + delta + randomBetween(0, 8) * 10 / 27;
                            if (delta == 0) {
                                int x = curX;
                                int y = colCount;
                                int xCopy = x;
                                int color = graphics.getColor();
                                graphics.setColor(palette[0]);
                                graphics.fillRect(xCopy, y, 1, 1);
                                graphics.setColor(color);
                            } else {
                                drawHLine(curX - 1, curX + 1, colCount);
                                drawVLine(curX, colCount - 1, colCount + 1);
                            }
                            index++;
                        }
                        drawSpriteOffset(drawX, originY + playerState[2] * 10 / 27, 457);
                        drawX += cellCount;
                    }
                    drawSpriteOffset(centerX - 41, originY + playerState[2] * 10 / 27, 460);
                    drawSpriteOffset(centerX, clipBottom - 4, 458);
                    drawSpriteOffset(centerX, clipBottom - 4, 459);
                    // The background is built only when activeMode is 1 and kept in the alt
                    // buffer; other frames just blit it.
                    blitToAlt();
                } else {
                    blitToFront();
                }

                // Sprite id is charIndex*9 plus a frame, nine frames per character.
                drawSpriteMode(centerX + playerState[0] * 10 / 27,
                        originY + playerState[1] * 10 / 27,
                        0 + (charIndex * 9 + 8),
                        playerState[4] > 0 ? 1 : 0);

                if (playerState[8] != 0) {
                    drawSpriteOffset(centerX + playerState[9] * 10 / 27,
                            originY + playerState[11] * 10 / 27,
                            0 + (81 + (playerState[8] == 1 ? 6 : 8)));
                }

                // Badges are clipped to above the ground line, and the full clip is restored
                // after.
                setClipRect(clipLeft, clipTop, clipRight, originY + playerState[2] * 10 / 27);

                index = 0;
                while (index < 50) {
                    // An obstacle shakes 2 px on alternate frames once [19] reaches 4, if it is
                    // the next one due.
                    drawBadges(centerX +
                            obstacles[index + 1] * 10 / 27 +
                            ((playerState[19] >= 4 && obstacles[index + 3] == playerState[5]) ?
                            frameCounter % 2 << 1 : 0),
                            originY + obstacles[index + 2] * 10 / 27,
                            obstacles[index + 6],
                            obstacles[index + 7],
                            obstacles[index + 8]);
                    index += 10;
                }

                setClipRect(clipLeft, clipTop, clipRight, clipBottom);
                setPaletteAlpha(0, 3, 0);
                index = 0;
                // The count is max(1, frameCounter/8) % 5 - 1, cycling -1..3 every 40 frames, so 0
                // to 3 copies are drawn.
                while (index < max(1, frameCounter / 8) % 5 - 1) {
                    drawText(centerX + 22 + 7 * index,
                            originY + 59 - 7 * index, dataBlocks[0]);
                    index++;
                }
                break;
            case 1:
                if (activeMode == 1) {
                    drawSpriteOffset(centerX, clipBottom - 4, 458);
                    drawSpriteOffset(clipLeft + 8, clipTop + 17, 375);
                    blitToAlt();
                } else {
                    blitToFront();
                }

                drawSpriteOffset(centerX - 7,
                        clipBottom - (frameCounter % 3 == 2 ? 19 : 4),
                        0 + (charIndex * 9 + (frameCounter % 3 == 0 ?
                            0 : (frameCounter % 3 == 1 ?
                                7 : 6))));
                break;
            default:
                break;
        }
    }

    private final void updateState() {
        switch (phase) {
            case 0:
                if ((playerState[0] < -240 && playerState[4] < 0)
                        || (playerState[0] > 240 && playerState[4] > 0)) {
                    int[] state = playerState;
                    state[4] = -state[4];
                } else {
                    playerState[0] += playerState[4];
                }
                // frameCounter % 30 * 12 spans 0..348 degrees, so the bob period is 30 frames.
                playerState[1] = playerState[3] + (sin(frameCounter % 30 * 12) << 4) / 100;
                // Flier states: 1 descends to [3] then becomes 2; 3 climbs away until -280 then
                // becomes 0.
                if (playerState[8] == 1) {
                    playerState[11] += playerState[12];
                    playerState[9] = playerState[10] + (sin(frameCounter % 30 * 12) << 4) / 100;
                    if (playerState[11] > playerState[3]) {
                        playerState[11] = playerState[3];
                        playerState[8] = 2;
                    }
                } else if (playerState[8] == 3) {
                    playerState[11] -= playerState[12] << 1;
                    if (playerState[11] < -280) playerState[8] = 0;
                }

                index = 0;
                while (index < 50) {
                    if (obstacles[index] == 1) {
                        // A hazard that falls more than 100 past the player's rest y respawns.
                        if (obstacles[index + 2] > playerState[3] + 100) {
                            respawnHazard();
                        } else if (obstacles[index + 6] == 1) {
                            obstacles[index + 2] += obstacles[index + 9];
                            if (abs(playerState[0] - obstacles[index + 1]) < 40 && abs(playerState[1] - obstacles[index + 2]) < 32) {
                                obstacles[index + 6] = chooseAction(obstacles[index + 7]);
                                obstacles[index + 8] = achievements[3];
                                // On difficulty 1 the flier appears after [7] more hits.
                                if (difficulty == 1 && playerState[8] == 0 && --playerState[7] < 0) {
                                    playerState[8] = 1;
                                    playerState[12] = 4;
                                    playerState[10] = playerState[9] = randomBetween(-180, 180);
                                    playerState[11] = -260;
                                }
                            }
                        } else {
                            if (--obstacles[index + 8] < 0) {
                                respawnHazard();
                            }
                        }
                    } else if (obstacles[index] == 0) {
                        if (obstacles[index + 2] < obstacles[index + 5]) {
                            obstacles[index + 2] = min(obstacles[index + 2] + (obstacles[index + 9] >> 1), obstacles[index + 5]);
                        }
                    }
                    index += 10;
                }

                // Seconds elapsed since the stored date and time.
                clearArray(angles, 0, 3, 0);
                getDate(enemies);
                // Years count as 365 days and months as 30, so the span is approximate. enemies
                // and angles serve as scratch for the date and time.
                delta = (enemies[0] - playerState[13]) * 365 +
                         (enemies[1] - playerState[14]) * 30 +
                         (enemies[2] - playerState[15]);
                clearArray(angles, 0, 3, 0);
                getTime(angles);

                playerState[19] = (delta * 24 + angles[0] - playerState[16]) * 3600 +
                    (angles[1] - playerState[17]) * 60 + (angles[2] - playerState[18]);
                // Every 10 or more seconds the next hazard in round-robin order over types 0..4 is
                // activated, and the stored date and time in [13..18] are refreshed.
                if (playerState[19] >= 10) {
                    index = 0;
                    while (index < 50) {
                        if (obstacles[index + 3] == playerState[5]) {
                            obstacles[index] = 1;
                            playerState[5] = (playerState[5] + 1) % 5;
                            break;
                        }
                        index += 10;
                    }
                    index = 0;
                    while (index < 6) {
                        playerState[13 + index] = index < 3 ? enemies[index] : angles[index - 3];
                        index++;
                    }
                    playerState[19] = 0;
                }
                if ((playerState[8] == 1 || playerState[8] == 2) &&
                        abs(playerState[0] - playerState[9]) < 40 &&
                        abs(playerState[1] - playerState[11]) < 32) {
                    // Catching the flier ends the round after 20 frames of phase 1.
                    phase = 1;
                    activeMode = 1;
                    playerState[20] = 20;
                    playSound(16);
                }
                break;
            case 1:
                if (--playerState[20] < 0) pushState(13);
                break;
            default:
                break;
        }
    }
}
