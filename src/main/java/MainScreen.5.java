import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

public final class MainScreen extends Canvas implements Runnable {
    private static int[] palette;
    private static Display display;
    private static DataInputStream dataStream;
    private static byte[][] dataBlocks = new byte[183][];
    private static int langIndex = -10;
    private static byte[] buffer2 = new byte[13];
    private static int coins = 0;
    private static int mode = 2;
    private static int connectionState = 0;
    private static Player[] players = new Player[19];
    private static int soundIndex;
    private static Random random = new Random();
    private static long[] lastTimes = new long[3];
    private static int flags2;
    private static int[] pointBuffer = new int[20];
    private static int[] durations = new int[4];
    private static int cursorColumn;
    private static int difficulty = 0;
    private static int[] vectorBuffer = new int[255];
    private static int obstacleCount;
    private static int enemyCount;
    private static int directionCount;
    private static int hitCount;
    private static int[] obstacles = new int[255];
    private static int[] enemies = new int[255];
    private static int[] angles = new int[255];
    private static int randomSeed;
    private static int score;
    private static int bonusValue = 10;
    private static int index;
    private static int angle;
    private static int cameraOffset;
    private static int angle2;
    private static int cellCount;
    private static int delta;
    private static int drawX;
    private static int drawY;
    private static int animFrame2;
    private static int charIndex = 0;
    private static int deathCode = 0;

    /**
     * Advances one frame of the mode picked by cursorColumn; modes 0 to 3 run inline and 4 to 9
     * are delegated. vectorBuffer, obstacles and enemies mean different things in each mode.
     * obstacles holds 3 ints per entry in mode 0, 4 in mode 1 and 7 in modes 2 and 3. enemies
     * holds 11 per entry in mode 0 and 5 in mode 1, and in mode 3 it is a 16-entry history of
     * player Y. A mode's per-entry index math must match its own stride.
     */
    private final void updateState2() {
        switch (cursorColumn) {
            case 0:
                vectorBuffer[10] = vectorBuffer[0];

                // Apply jump height modifier if not in road collision phase
                if (vectorBuffer[2] != 5) {
                    // The base caps at 47, reached at score 740 (10 + 740 / 20). The sine term
                    // rides on top.
                    vectorBuffer[13] = min(47, 10 + score / 20) + sin(score << 3) / 100;
                }

                // Generate new obstacle if needed
                if (this.obstacleCount == 0 || this.obstacles[(this.obstacleCount - 1) * 3] - vectorBuffer[0] < 960) {
                    // At most one obstacle per frame, added when the last one is under 960 ahead.
                    // Only the X slot is set.
                    this.index = this.obstacleCount * 3;

                    // Calculate obstacle spacing based on score (more difficult as score increases)
                    this.angle = max(128, 800 - score / 4);

                    // Set new obstacle X position with randomized gap from previous
                    this.obstacles[this.index] =
                            (this.obstacleCount == 0 ? 0 : this.obstacles[this.index - 3] + 100) +
                                    randomBetween(this.angle - 32, this.angle);

                    this.obstacleCount++;
                }

                // Pre-move position, used by the road test and as the cull reference below.
                drawX = vectorBuffer[0];
                drawY = vectorBuffer[1];

                // Player touched the road: switch to road collision phase
                if (vectorBuffer[2] <= 3 && (vectorBuffer[12] > drawX && drawY > 240 - (vectorBuffer[12] - drawX) / 4 || drawY >= 264)) {
                    // The player counts as on the road when behind the road edge vectorBuffer[12]
                    // and below its slope, or at Y 264 or more. Example: 80 behind puts the line
                    // at Y 220.
                    vectorBuffer[2] = 5;
                    // Snapped onto the slope so the player does not sit inside the road.
                    vectorBuffer[1] = 240 - (vectorBuffer[12] - drawX) / 4;
                    vectorBuffer[14] = 0;
                    vectorBuffer[15] = 1;
                    vectorBuffer[20] = 0;
                    playSound(5);
                }

                // Update player position logic, depending on current state
                switch (vectorBuffer[2]) {
                    case 0: // swinging
                        vectorBuffer[7] -= sin(vectorBuffer[6]);

                        // Update angle based on angular speed
                        vectorBuffer[6] += vectorBuffer[7] / 50;
                        // The swing angle stays within ±90.
                        vectorBuffer[6] = min(90, max(-90, vectorBuffer[6]));

                        // Calculate new X and Y positions based on angle
                        vectorBuffer[0] = vectorBuffer[3] + vectorBuffer[5] * sin(vectorBuffer[6]) / 25;
                        // sin(a + 90) serves as the cosine.
                        vectorBuffer[1] = vectorBuffer[4] + vectorBuffer[5] * sin(vectorBuffer[6] + 90) / 25;

                        // Swinging backwards past the lowest point: let go (state 3)
                        if (vectorBuffer[7] < 0 && vectorBuffer[6] < 0) {
                            vectorBuffer[2] = 3;
                            // Integer division truncates before scaling. Example: angular speed
                            // -112 and length 70 give (-100) / 50 = -2, then -2 * 70 / 70 = -2 as
                            // the release speed.
                            this.index = (vectorBuffer[7] + 12) / 50 * vectorBuffer[5] / 70;
                            vectorBuffer[8] = this.index * sin(vectorBuffer[6] + 90) / 20;
                            vectorBuffer[9] = this.index * sin(vectorBuffer[6]) / -20;
                        }
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Apply gravity to falling speed
                        vectorBuffer[9] += 4;

                        // Apply vertical and horizontal speed to player position
                        vectorBuffer[0] += vectorBuffer[8];
                        vectorBuffer[1] += vectorBuffer[9];

                        // State 2 — the anchor point is still travelling upwards
                        if (vectorBuffer[2] == 2) {
                            if (vectorBuffer[4] > -200) {
                                vectorBuffer[3] += vectorBuffer[8] + (vectorBuffer[18] << 2);
                                vectorBuffer[4] -= vectorBuffer[18] << 2;

                                // Anchor reached the top line
                                if (vectorBuffer[4] <= -200) {
                                    // Overshoot past -200 is taken back from X too, so the anchor
                                    // ends exactly on the top line.
                                    vectorBuffer[3] -= -200 - vectorBuffer[4];
                                    vectorBuffer[4] = -200;

                                    // Check the anchor against obstacles
                                    for (this.index = 0; this.index < this.obstacleCount * 3; this.index += 3) {
                                        // An anchor within 14 units of an obstacle X goes to state
                                        // 1, which only falls.
                                        if (abs(vectorBuffer[3] - this.obstacles[this.index]) < 14) {
                                            vectorBuffer[2] = 1;
                                            vectorBuffer[20] = 0;
                                            break;
                                        }
                                    }
                                }
                            }

                            // If still in state 2 (no collision)
                            if (vectorBuffer[2] == 2) {
                                // Anchored — calculate length, angle and speed of the swing
                                if (vectorBuffer[4] <= -200 && vectorBuffer[9] >= 0) {
                                    // Attaches only once the player stops rising.
                                    vectorBuffer[2] = 0;
                                    playSound(4);
                                    vectorBuffer[20] = 0;

                                    // Rope length is quartered distance, floored at 20. This keeps
                                    // the divisions below nonzero: vectorBuffer[5] / 3 is at least
                                    // 6.
                                    vectorBuffer[5] = max(20, approxDistance(
                                            vectorBuffer[3], vectorBuffer[4],
                                            vectorBuffer[0], vectorBuffer[1]) >> 2);

                                    // The argument is the drop below the top line, quartered like
                                    // the length, as a percentage of rope length.
                                    vectorBuffer[6] = -lookupY(
                                            (vectorBuffer[1] + 200 >> 2) * 100 / vectorBuffer[5]);

                                    vectorBuffer[7] = approxDistance(
                                            0, 0, vectorBuffer[8], vectorBuffer[9]) * 190 /
                                            (vectorBuffer[5] / 3);
                                }
                            }
                        }
                        break;

                    case 5: // state 5 — road collision
                        // Road scroll stops at 480. Speed rises 8 per frame while under 50, so it
                        // tops out at 57.
                        if (vectorBuffer[14] < 480) {
                            vectorBuffer[14] += vectorBuffer[13];

                            if (vectorBuffer[13] < 50) {
                                vectorBuffer[13] += 8;
                            }
                        }

                        // vectorBuffer[20] restarts at the road hit. The sound plays on the fourth
                        // frame, and the switch to 13 comes after 15.
                        if (vectorBuffer[20] == 3) {
                            playSound(6);
                        } else if (vectorBuffer[20] > 15) {
                            pushState(13);
                        }
                        break;
                }

                // Remove obstacles that are off-screen
                this.delta = 0;
                // Keeps obstacles ahead of pre-move X - 240, in order. delta never exceeds index,
                // so copying never overwrites an unread entry.
                for (this.index = 0; this.index < this.obstacleCount * 3; this.index += 3) {
                    if (this.obstacles[this.index] > drawX - 240) {
                        if (this.delta < this.index) {
                            for (this.angle = 0; this.angle < 3; this.angle++) {
                                this.obstacles[this.delta + this.angle] =
                                        this.obstacles[this.index + this.angle];
                            }
                        }
                        this.delta += 3;
                    }
                }

                this.obstacleCount = this.delta / 3;

                // While the player is still in play, track horizontal movement
                if (vectorBuffer[2] < 3) {
                    // Add horizontal travel distance
                    vectorBuffer[11] += vectorBuffer[0] - vectorBuffer[10];

                    // Award score based on distance
                    addScore(vectorBuffer[11] / 400 * bonusValue);
                    // Example: 950 accumulated gives 2 units, so addScore gets 2 * bonusValue,
                    // score gains 20 and 150 carries over. Java's % keeps the sign, so backward
                    // travel leaves a negative remainder.
                    score += vectorBuffer[11] / 400 * 10;

                    // Keep the remainder
                    vectorBuffer[11] %= 400;
                }

                // Update background offset based on horizontal speed
                vectorBuffer[19] +=
                        (vectorBuffer[0] - vectorBuffer[10] >> 2) + 4;

                // Wrap background scroll offset
                if (vectorBuffer[19] > 960) {
                    vectorBuffer[19] = 960 - vectorBuffer[19];
                } else if (vectorBuffer[19] < 0) {
                    vectorBuffer[19] += 960;
                }

                // Update rotation based on horizontal speed
                vectorBuffer[16] =
                        (vectorBuffer[16] +
                                ((vectorBuffer[0] - vectorBuffer[10]) * 10 / 27 >> 2)) %
                                360;

                // Past X 480 every stored X shifts back together so their differences hold.
                this.delta = 480;

                // Once the player passes 480, shift everything back
                if (vectorBuffer[0] > this.delta) {
                    vectorBuffer[0] -= this.delta;
                    vectorBuffer[12] -= this.delta;
                    vectorBuffer[3] -= this.delta;

                    // Adjust all obstacle positions
                    for (this.index = 0; this.index < this.obstacleCount * 3; this.index += 3) {
                        this.obstacles[this.index] -= this.delta;
                    }
                }

                // The road edge advances by its speed less the player's speed / 32, never trailing
                // the player by more than 4.
                vectorBuffer[12] = max(
                        vectorBuffer[0] - 4,
                        vectorBuffer[12] +
                                vectorBuffer[13] -
                                (vectorBuffer[0] - vectorBuffer[10] >> 5));

                // Player reference point for pickup checks
                drawX = -160 + vectorBuffer[14];
                // Together with drawX above, this is in the same screen frame as enemy positions.
                // Enemies spawn at X 360 and are dropped past -300, untouched by the 480 shift.
                drawY = vectorBuffer[1] + 12;

                cellCount = 0;

                // Update all enemies
                for (this.index = 0; this.index < 110; this.index += 11) {
                    // At most one spawn per frame (cellCount flag), on every 20th frame, into the
                    // first free slot of 10.
                    if (enemies[this.index] == 0 && animFrame2 % 20 == 0 && cellCount == 0) { // If enemy is inactive (0) — spawn a new one
                        // Set enemy state to active
                        enemies[this.index] = 1;

                        // Set horizontal position to far right (360)
                        enemies[this.index + 1] = 360;

                        // Randomized vertical position
                        enemies[this.index + 2] = randomBetween(-120, 120);

                        // Enemy horizontal movement speed
                        enemies[this.index + 4] = randomBetween(8, 20);

                        // Vertical sway direction
                        enemies[this.index + 7] = (randomBetween(1, 3) << 1) - 3;

                        // Sway amplitude
                        enemies[this.index + 6] = randomBetween(40, 120);

                        // Current sway offset
                        enemies[this.index + 5] = 0;

                        // Enemy type or graphic variant
                        enemies[this.index + 3] = randomBetween(0, 2);

                        cellCount = 1; // Mark that a new enemy has been spawned this frame

                        // A countdown decides which spawns carry an item
                        if (vectorBuffer[21] <= 0) {
                            // vectorBuffer[21] counts down spawns until the next item carrier.
                            enemies[this.index + 8] = 1;
                            enemies[this.index + 10] = randomBetween(0, 4); // item kind

                            vectorBuffer[21] = randomBetween(0, 3);
                            enemies[this.index + 2] = randomBetween(-60, 140);
                        } else {
                            enemies[this.index + 8] = 0;
                            vectorBuffer[21]--;
                        }
                    } else if (enemies[this.index] == 1) { // If enemy is active (1)
                        // If enemy moved out of visible screen region — despawn it
                        if (enemies[this.index + 1] < -300) {
                            enemies[this.index] = 0;
                        } else {
                            // Normal horizontal movement
                            enemies[this.index + 1] -= enemies[this.index + 4];

                            // Reverse sway direction at the amplitude limit
                            if (abs(enemies[this.index + 5] + (enemies[this.index + 7] << 3)) >= enemies[this.index + 6]) {
                                enemies[this.index + 7] = -enemies[this.index + 7];
                            } else {
                                // Continue sway
                                enemies[this.index + 5] += enemies[this.index + 7] << 2;
                            }

                            // While the player is still in play, check item pickup
                            if (vectorBuffer[2] < 3) {
                                // Slot 8 = 1 means the item is still there. Any other value counts
                                // down through slot 9 and clears once it drops below zero, and
                                // only while the player is in play.
                                if (enemies[this.index + 8] == 1 &&
                                        approxDistance(drawX, drawY, enemies[this.index + 1], enemies[this.index + 2] + enemies[this.index + 5]) < 48) {
                                    enemies[this.index + 8] = chooseAction(enemies[this.index + 10]);
                                    enemies[this.index + 9] = durations[3];
                                } else if (enemies[this.index + 8] != 1 && --enemies[this.index + 9] < 0) {
                                    enemies[this.index + 8] = 0;
                                }
                            }
                        }
                    }
                }

                // Increment frame counter
                vectorBuffer[20]++;
                break;

            // Entries hold X, Y, width and a touch counter. Screen Y is Y + vectorBuffer[8].
            case 1:
                // A positive product means moving further out past ±200, so direction flips. At
                // difficulty 1 leaving ±320 ends the run instead.
                if (difficulty == 0 &&
                        abs(vectorBuffer[0]) > 200 &&
                        vectorBuffer[0] * vectorBuffer[6] > 0) {
                    // Reverse horizontal movement direction
                    vectorBuffer[6] = -vectorBuffer[6];
                }

                // Remember previous scroll offset
                this.delta = vectorBuffer[8];

                // Scroll the view towards the player
                if (vectorBuffer[1] + vectorBuffer[8] < -48) {
                    // Eases halfway toward screen Y -48 and only ever scrolls up. Example: player
                    // at screen -88 adds 20.
                    vectorBuffer[8] += (-48 - vectorBuffer[1] - vectorBuffer[8]) / 2;
                }

                // Accumulate scrolling movement
                vectorBuffer[15] += vectorBuffer[8] - this.delta;

                // Reward points for vertical distance
                addScore(vectorBuffer[15] / 100 * bonusValue);
                // Scores 10 per 100 units of camera rise; the remainder is kept.
                score += vectorBuffer[15] / 100 * 10;
                vectorBuffer[15] %= 100;

                // Generate platform rows above the view
                while (vectorBuffer[7] + vectorBuffer[8] > -240) {
                    // vectorBuffer[7] is the Y of the highest row. Spacing grows with score by 1
                    // per 120.
                    vectorBuffer[7] -= randomBetween(60, 64) + score / 120;

                    // Generate row of obstacles horizontally
                    for (drawX = -960; drawX < 256; drawX += randomBetween(128, min(360, score / 40 + 240))) {
                        if (drawX > -256) {
                            this.index = obstacleCount << 2;
                            obstacles[this.index] = drawX;
                            obstacles[this.index + 1] = vectorBuffer[7] + randomBetween(-20, 20);
                            obstacles[this.index + 2] = 80;
                            obstacles[this.index + 3] = 0;

                            // vectorBuffer[16] counts platforms between enemies. An enemy goes 7
                            // above a platform within ±180, then 8 to 12 platforms pass before the
                            // next.
                            if (vectorBuffer[16] <= 0 && drawX >= -180 && drawX <= 180) {
                                this.angle = enemyCount * 5;

                                enemies[this.angle] = 1; // Active
                                enemies[this.angle + 4] = randomBetween(0, 5); // Type
                                enemies[this.angle + 1] = obstacles[this.index]; // X
                                enemies[this.angle + 2] = obstacles[this.index + 1] - 7; // Y

                                vectorBuffer[16] = randomBetween(8, 12);
                                enemyCount++;
                            } else {
                                vectorBuffer[16]--;
                            }

                            obstacleCount++;
                        }
                    }
                }

                if (vectorBuffer[2] != 0) {
                    // Airborne — check landing on obstacles
                    vectorBuffer[5] += vectorBuffer[13] >> 2;
                    vectorBuffer[3] = max(0, vectorBuffer[3] - 1);

                    // Collision detection
                    drawX = vectorBuffer[0];
                    drawY = vectorBuffer[1];

                    // Crossing test: the platform top lies between the current Y and the Y after
                    // this frame's step of vectorBuffer[5] << 2. This holds only for a downward
                    // step, so rising passes through platforms.
                    for (this.index = 0; this.index < obstacleCount << 2; this.index += 4) {
                        if (
                                drawY < obstacles[this.index + 1] &&
                                        drawY + (vectorBuffer[5] << 2) >= obstacles[this.index + 1]
                        ) {
                            // Horizontal drift until reaching the obstacle's height
                            this.angle = 6 * vectorBuffer[6] *
                                    (obstacles[this.index + 1] - drawY) / (vectorBuffer[5] << 2);

                            // Drift is scaled by the part of the step made before reaching the
                            // top. Example: tilt 2, step 40, gap 10 gives 6 * 2 * 10 / 40 = 3,
                            // later shifted << 2. Tolerance is half-width plus 16, 56 for width
                            // 80.
                            if (
                                    abs(drawX + this.angle - obstacles[this.index]) <
                                            obstacles[this.index + 2] / 2 + 16
                            ) {
                                // Collision with obstacle — land the player
                                vectorBuffer[1] = obstacles[this.index + 1];
                                vectorBuffer[12] = 0;
                                vectorBuffer[2] = 0; // Switch to landing state

                                if (animFrame2 > 5) {
                                    playSound(8); // Play landing sound
                                }

                                obstacles[this.index + 3] = 1; // Mark obstacle as activated
                                // Next jump speed. Off-centre landings subtract less. Example:
                                // offset 40 and vectorBuffer[13] 20 give 5 - 20 = -15.
                                vectorBuffer[4] =
                                        abs(drawX + this.angle - obstacles[this.index]) / 8 -
                                                vectorBuffer[13];

                                // The view is rebased by whole multiples of 480 to keep numbers
                                // bounded. Every stored Y moves with vectorBuffer[8], so screen
                                // positions stay the same. Example: 2300 gives a shift of 1920,
                                // leaving 380.
                                if (vectorBuffer[8] > 2000) {
                                    this.delta = vectorBuffer[8] / 480 * 480;

                                    // Shift everything down to keep player in view
                                    vectorBuffer[1] += this.delta;
                                    vectorBuffer[7] += this.delta;

                                    for (cameraOffset = 0; cameraOffset < (obstacleCount << 2); cameraOffset += 4) {
                                        obstacles[cameraOffset + 1] += this.delta;
                                    }
                                    for (cameraOffset = 0; cameraOffset < (enemyCount * 5); cameraOffset += 5) {
                                        enemies[cameraOffset + 2] += this.delta;
                                    }

                                    vectorBuffer[8] -= this.delta;
                                }

                                // vectorBuffer[9] is the standing platform and vectorBuffer[10]
                                // the last one landed on, both as offsets into obstacles.
                                // Compaction below remaps them.
                                vectorBuffer[10] = vectorBuffer[9] = this.index;
                                vectorBuffer[11] = vectorBuffer[0];
                                break;
                            }
                        }
                    }

                    // No landing — keep moving
                    if (vectorBuffer[2] == 1) {
                        // No landing this frame, so the full fall and full drift apply. After a
                        // landing, this.angle keeps the partial drift from above.
                        vectorBuffer[1] += vectorBuffer[5] << 2; // Apply vertical speed
                        this.angle = 6 * vectorBuffer[6];        // Horizontal drift
                    }

                    // Apply horizontal movement
                    vectorBuffer[0] += this.angle << 2;
                } else {
                    // Standing on an obstacle — wait before the next jump
                    vectorBuffer[1] = obstacles[vectorBuffer[9] + 1];

                    // Waits vectorBuffer[14] frames on a platform. The counter only decays while
                    // airborne and is not reset on landing.
                    if (++vectorBuffer[3] > vectorBuffer[14]) {
                        // Jump off
                        vectorBuffer[2] = 1;
                        // Jump speed was fixed at landing.
                        vectorBuffer[5] = vectorBuffer[4];

                        // Sound 7 on any off-centre landing, 18 only when the offset was under 8.
                        playSound(vectorBuffer[4] > -vectorBuffer[13] ? 7 : 18);

                        // Stepping up at once puts the player above the top, so the next crossing
                        // test cannot re-land here.
                        vectorBuffer[1] += vectorBuffer[5] << 2;
                        vectorBuffer[12] = 0;
                        vectorBuffer[9] = -1;
                    }
                }

                // Let touched obstacles fall away
                for (this.index = 0; this.index < obstacleCount << 2; this.index += 4) {
                    if (obstacles[this.index + 3] != 0) {
                        obstacles[this.index + 3]++;

                        // After 4 frames the counter rises by 2 per frame and the platform drops
                        // (counter - 4) << 2, speeding up. Example: on the first such frame the
                        // counter goes 4 to 6 and the drop is 8.
                        if (obstacles[this.index + 3] > 4) {
                            obstacles[this.index + 3]++;

                            obstacles[this.index + 1] +=
                                    obstacles[this.index + 3] - 4 << 2;

                            if (
                                    this.index == vectorBuffer[10] &&
                                            obstacles[this.index + 1] >= -vectorBuffer[8] + 240
                            ) {
                                // The last-landed platform has left the bottom of the view.
                                vectorBuffer[10] = -1;
                            }
                        }
                    }
                }

                // Check for falling out of view
                if (vectorBuffer[1] + vectorBuffer[8] > 320) {
                    pushState(13);
                } else if (difficulty == 1 && abs(vectorBuffer[0]) > 320) {
                    pushState(13);
                }

                // Remove off-screen obstacles
                this.delta = 0;
                for (this.index = 0; this.index < obstacleCount << 2; this.index += 4) {
                    if (obstacles[this.index + 1] < -vectorBuffer[8] + 240) {
                        if (this.delta < this.index) {
                            // Compaction copies only toward lower offsets, so nothing unread is
                            // overwritten. Stored offsets follow their platform.
                            if (this.index == vectorBuffer[9]) {
                                vectorBuffer[9] = this.delta;
                            }
                            if (this.index == vectorBuffer[10]) {
                                vectorBuffer[10] = this.delta;
                            }
                            for (this.angle = 0; this.angle < 4; this.angle++) {
                                obstacles[this.delta + this.angle] =
                                        obstacles[this.index + this.angle];
                            }
                        }
                        this.delta += 4;
                    }
                }

                obstacleCount = this.delta / 4;

                // Update enemies
                for (this.index = 0; this.index < enemyCount * 5; this.index += 5) {
                    if (enemies[this.index] == 1) {
                        if (
                                approxDistance(
                                        vectorBuffer[0],
                                        vectorBuffer[1],
                                        enemies[this.index + 1],
                                        enemies[this.index + 2]
                                ) < 48
                        ) {
                            // Pickup within 48. The entry keeps chooseAction's result for
                            // durations[3] frames, then is cleared.
                            enemies[this.index] = chooseAction(enemies[this.index + 4]);
                            enemies[this.index + 3] = durations[3];
                        } else if (enemies[this.index + 2] + vectorBuffer[8] > 320) {
                            enemies[this.index] = 0;
                        }
                    } else if (--enemies[this.index + 3] < 0) {
                        enemies[this.index] = 0;
                    }
                }

                // Increment frame/time counter
                vectorBuffer[12]++;

                // Compact enemy array
                this.delta = 0;
                // Keeps only nonzero entries, in order.
                for (this.index = 0; this.index < enemyCount * 5; this.index += 5) {
                    if (enemies[this.index] != 0) {
                        if (this.delta < this.index) {
                            for (this.angle = 0; this.angle < 5; this.angle++) {
                                enemies[this.delta + this.angle] = enemies[this.index + this.angle];
                            }
                        }
                        this.delta += 5;
                    }
                }

                enemyCount = this.delta / 5;
                break;

            // Platforms scroll upward. Entries hold centre X, Y, half-width, item flag, item
            // timer, item offset and item kind.
            case 2:
                vectorBuffer[7]++;
                // Points at the last entry. With no obstacles it is -7, so the first += 7 below
                // writes entry 0.
                this.index = (obstacleCount - 1) * 7;

                // obstacleCount <= 0 is tested first, so obstacles[-6] is never read when the list
                // is empty. Rows keep coming until the lowest one reaches Y 320.
                while (obstacleCount <= 0 || obstacles[this.index + 1] < 320) {
                    drawY = (obstacleCount <= 0 ? -160 : obstacles[this.index + 1]) + randomBetween(140, 200);
                    cellCount = vectorBuffer[11];

                    // --- Row generation ---
                    for (drawX = -224; drawX < 224; ) {
                        if (cellCount == 0) {
                            this.delta = randomBetween(120, 160);
                        } else {
                            this.angle = randomBetween(0, 100);
                            if (this.angle < 40) {
                                this.delta = randomBetween(240, 280);
                            } else if (this.angle < 75) {
                                this.delta = randomBetween(180, 220);
                            } else {
                                this.delta = randomBetween(120, 160);
                            }

                            // Clipped at the right edge. Pieces of 64 or less make no platform,
                            // but X still advances.
                            if (drawX + this.delta > 224) {
                                this.delta = 224 - drawX;
                            }

                            if (this.delta > 64) {
                                this.index += 7;
                                // Stores centre X and half-width.
                                obstacles[this.index] = drawX + this.delta / 2;
                                obstacles[this.index + 1] = drawY;
                                obstacles[this.index + 2] = this.delta / 2;

                                // vectorBuffer[21] spaces items 2 to 5 platforms apart. The item
                                // offset stays 16 inside the edges.
                                if (vectorBuffer[21] <= 0) {
                                    obstacles[this.index + 3] = 1;
                                    obstacles[this.index + 5] =
                                            randomBetween(
                                                    -obstacles[this.index + 2] + 16,
                                                    obstacles[this.index + 2] - 16
                                            );
                                    obstacles[this.index + 6] = randomBetween(0, 4);
                                    vectorBuffer[21] = randomBetween(2, 5);
                                } else {
                                    obstacles[this.index + 3] = 0;
                                    vectorBuffer[21]--;
                                }

                                obstacleCount++;
                            }
                        }

                        cellCount ^= 1;
                        drawX += this.delta;
                    }

                    // --- Alternate the row pattern ---
                    if (randomBetween(-8, 2) < vectorBuffer[12]) {
                        // The chance of flipping grows with vectorBuffer[12], which drops after a
                        // flip, floored at -2.
                        vectorBuffer[11] ^= 1;
                        vectorBuffer[12] = max(-2, vectorBuffer[12] - 1);
                    } else {
                        vectorBuffer[12]++;
                        continue;
                    }
                }

                // --- Player movement ---
                vectorBuffer[6] += vectorBuffer[5] * 12;
                vectorBuffer[6] = max(-24, min(24, vectorBuffer[6]));

                // Stuck at a wall until the tilt points away from it.
                if (vectorBuffer[2] == 2) {
                    if (vectorBuffer[0] * vectorBuffer[6] < 0) {
                        vectorBuffer[2] = 1;
                    }
                } else {
                    // vectorBuffer[13] accumulates vertical travel for scoring.
                    vectorBuffer[0] += vectorBuffer[3];
                    vectorBuffer[1] += vectorBuffer[4];
                    vectorBuffer[13] += vectorBuffer[4];
                }

                angle2 = 90 - vectorBuffer[6];

                if (vectorBuffer[2] == 0) {
                    // --- Flying ---
                    vectorBuffer[3] += sin(angle2 + 90) * vectorBuffer[20] / 100;
                    vectorBuffer[4] += sin(angle2) * vectorBuffer[20] / 100;

                    drawX = vectorBuffer[0];
                    drawY = vectorBuffer[1];
                    this.delta = vectorBuffer[3];
                    cellCount = vectorBuffer[4];

                    for (this.index = 0; this.index < obstacleCount * 7; this.index += 7) {
                        // X where the movement line crosses the platform's Y, found with integer
                        // line math. When either speed component is zero there is no division and
                        // the current X is used.
                        cameraOffset = cellCount * this.delta != 0 ?
                                (obstacles[this.index + 1] + cellCount * drawX / this.delta - drawY)
                                        * this.delta / cellCount
                                : drawX;
                        // Lands only on a downward crossing: at or below the top now and above it
                        // before this step. The crossing X must also lie inside the half-width.
                        if (
                                drawY >= obstacles[this.index + 1] &&
                                        drawY - cellCount < obstacles[this.index + 1] &&
                                        abs(cameraOffset - obstacles[this.index]) < obstacles[this.index + 2]
                        ) {
                            // Landing keeps 70% of horizontal speed. vectorBuffer[13] is adjusted
                            // for the snap so score counts it.
                            vectorBuffer[3] = vectorBuffer[3] * 7 / 10;
                            vectorBuffer[4] = 0;
                            vectorBuffer[13] += obstacles[this.index + 1] - vectorBuffer[1];
                            vectorBuffer[1] = obstacles[this.index + 1];
                            vectorBuffer[9] = obstacles[this.index];
                            vectorBuffer[10] = obstacles[this.index + 2];
                            vectorBuffer[2] = 1;
                            vectorBuffer[7] = 0;
                            playSound(8);
                            vectorBuffer[8] = this.index;
                            break;
                        }
                    }
                } else if (vectorBuffer[2] == 1) {
                    // --- On a platform ---
                    vectorBuffer[3] += sin(angle2 + 90) * vectorBuffer[19] / 100;
                    // Walks off past the half-width, but not outside ±224, where the wall rules
                    // below apply.
                    if (abs(vectorBuffer[0] - vectorBuffer[9]) > vectorBuffer[10] &&
                            abs(vectorBuffer[0]) <= 224) {
                        vectorBuffer[8] = -1;
                        vectorBuffer[2] = 0;
                        playSound(9);
                    }
                }

                addScore(vectorBuffer[13] / 100 * bonusValue);
                // Floors at 1 once randomSeed reaches 800.
                vectorBuffer[15] = max(1, 5 - randomSeed / 200);
                // 10 points per 80 units; the remainder is kept.
                score += vectorBuffer[13] / 80 * 10;
                vectorBuffer[13] %= 80;

                // --- Player left the view ---
                if ((drawY = vectorBuffer[1]) < -280) {
                    pushState(13);
                    return;
                }

                // Scroll the view; speed grows with score
                this.angle = (this.index = score / 100) % 6;
                // Scroll base is s = score / 100. s % 6 maps 0..5 to a 0,1,2,3,2,1 wave, and each
                // full cycle of 6 adds 2. Example: score 1000 gives s 10, s % 6 = 4, so 6 - 4 = 2,
                // plus (10 / 6) << 1 = 2, for 4.
                this.index = (this.index / 6 << 1) + (this.angle < 4 ? this.angle : 6 - this.angle);
                if (drawY < -120) {
                    // Above Y -120 the base scales down linearly, reaching 0 at Y -400. Example: Y
                    // -260 gives base * 140 / 280, which is half.
                    this.index = this.index * (drawY + 400) / 280;
                }
                // A player below Y 90 adds half the excess. The +1 means the view always moves at
                // least 1 per frame.
                this.delta = max(0, drawY - 90) / 2 + this.index + 1;
                vectorBuffer[1] -= this.delta;
                for (this.index = 0; this.index < obstacleCount * 7; this.index += 7) {
                    obstacles[this.index + 1] -= this.delta;
                }

                // --- Generate segments for the scrolled distance ---
                if (difficulty == 0) {
                    // Segments are only tracked at difficulty 0.
                    vectorBuffer[16] += this.delta;
                    cellCount = vectorBuffer[16] / 144;

                    for (this.angle = 0; this.angle < cellCount; this.angle++) {
                        // Ring of 20 two-int entries with vectorBuffer[17] as head. updateSegment
                        // gets its slot through this.index. Each 144 units of scroll updates one
                        // entry, and the leftover carries over.
                        this.index =
                                (vectorBuffer[17] + this.angle) % 20 << 1;
                        updateSegment();
                    }

                    vectorBuffer[17] =
                            (vectorBuffer[17] + cellCount) % 20;
                    vectorBuffer[16] =
                            vectorBuffer[16] - 144 * cellCount;
                    vectorBuffer[18] =
                            (vectorBuffer[17] +
                                    (vectorBuffer[1] - 64 + 320 +
                                            vectorBuffer[16]) / 144) % 20 << 1;
                }

                // --- Remove passed entities ---
                this.delta = 0;
                // Keeps entries below Y -360, in order, and remaps the stored platform offset.
                for (this.index = 0; this.index < obstacleCount * 7; this.index += 7) {
                    if (obstacles[this.index + 1] > -360) {
                        if (this.delta < this.index) {
                            for (this.angle = 0; this.angle < 7; this.angle++) {
                                obstacles[this.delta + this.angle] = obstacles[this.index + this.angle];
                            }
                            if (this.index == vectorBuffer[8]) {
                                vectorBuffer[8] = this.delta;
                            }
                        }
                        this.delta += 7;
                    }
                }

                obstacleCount = this.delta / 7;

                // --- Items on platforms ---
                for (this.index = 0; this.index < obstacleCount * 7; this.index += 7) {
                    if (obstacles[this.index + 3] == 1) {
                        if (
                                approxDistance(
                                        vectorBuffer[0],
                                        vectorBuffer[1],
                                        obstacles[this.index] +
                                                obstacles[this.index + 5],
                                        obstacles[this.index + 1]
                                ) < 48
                        ) {
                            obstacles[this.index + 3] = chooseAction(obstacles[this.index + 6]);
                            obstacles[this.index + 4] = durations[3];
                        }
                    } else if (--obstacles[this.index + 4] < 0) {
                        obstacles[this.index + 3] = 0;
                    }
                }

                if (abs(vectorBuffer[0]) > 224) {
                    // At difficulty 1 any wall touch ends the run. At difficulty 0 it ends only if
                    // the segment entry at the player's height is set and on the same side. The
                    // short-circuit means enemies[vectorBuffer[18]] is read only at difficulty 0,
                    // the only place vectorBuffer[18] is updated.
                    if (difficulty == 1 ||
                            enemies[vectorBuffer[18]] == 1 &&
                                    vectorBuffer[0] * enemies[vectorBuffer[18] + 1] >= 0) {
                        vectorBuffer[0] = max(-212, min(212, vectorBuffer[0]));
                        pushState(13);
                        return;
                    }
                    if (vectorBuffer[2] == 1) {
                        // Sticks to the wall with no horizontal speed.
                        vectorBuffer[2] = 2;
                        vectorBuffer[3] = 0;
                    } else if (vectorBuffer[2] == 0) {
                        // v + v * -3 / 2 reverses and halves the speed. Example: 10 becomes 10 -
                        // 15 = -5.
                        vectorBuffer[3] += vectorBuffer[3] * -3 / 2;
                    }
                    // Pushed back inside ±204 so the wall test does not fire again next frame.
                    vectorBuffer[0] = max(-204, min(204, vectorBuffer[0]));
                }
                break;

            // Columns form a 10-entry ring of 11 ints with vectorBuffer[4] as head.
            // vectorBuffer[3] is the position between the head column and the next, 0 to 8.
            case 3:
                vectorBuffer[10]--;
                // Knocked-out obstacles fly off, speeding up to 32.
                for (this.index = 0; this.index < directionCount * 11; this.index += 11) {
                    if (angles[this.index + 4] == 1) {
                        angles[this.index + 2] -= angles[this.index + 5];
                        angles[this.index + 3] += 4;
                        angles[this.index + 5] =
                                min(32, angles[this.index + 5] + 8);
                    }
                }
                while (directionCount < 10) {
                    this.index = (vectorBuffer[4] + 10 - 1 + directionCount) % 10 * 11;
                    // Gap half-height shrinks by 1 per 50 score, with a slow wobble added.
                    cellCount = 180 - score / 50 + sin(score / 5 + 90) / 5;
                    // Random walk of the centre, forced back once a gap edge would pass ±200.
                    this.delta = (vectorBuffer[7] - cellCount < -200 ? 1 : vectorBuffer[7] + cellCount <= 200 && randomBetween(0, 2) == 0 ? 1 : -1);
                    vectorBuffer[7] += randomBetween(20, 36) * this.delta;
                    angles[this.index] = vectorBuffer[7];
                    angles[this.index + 1] = cellCount;

                    // An obstacle comes every vectorBuffer[9] columns and an item sometimes
                    // halfway between. -480 parks the slot off view.
                    if (--vectorBuffer[8] <= 0) {
                        vectorBuffer[8] = vectorBuffer[9];
                        angles[this.index + 2] =
                                randomBetween(-cellCount + 48, cellCount);
                        angles[this.index + 7] = 0;
                    } else if (vectorBuffer[8] == vectorBuffer[9] / 2 &&
                            randomBetween(0, 10) < 5) {
                        angles[this.index + 7] = 1;
                        angles[this.index + 10] = randomBetween(0, 5);
                        angles[this.index + 9] =
                                randomBetween(-cellCount + 48, cellCount);
                    } else {
                        angles[this.index + 2] = -480;
                        angles[this.index + 7] = 0;
                    }

                    angles[this.index + 6] = randomBetween(0, 6);
                    angles[this.index + 4] = 0;
                    directionCount++;
                }
                // 10 slots of 7 ints. With fewer than 10 live, the scan finds a free slot before
                // 70.
                if (animFrame2 % 5 == 0 && obstacleCount < 10 && (this.delta = randomBetween(0, 100)) > 50) {
                    this.index = 0;
                    while (this.index < 70 && obstacles[this.index] != 0) {
                        this.index += 7;
                    }
                    obstacles[this.index] = 1;
                    obstacles[this.index + 1] = 0;
                    obstacles[this.index + 2] = 240;
                    obstacles[this.index + 3] = 320;
                    obstacles[this.index + 6] = randomBetween(-1, 2);
                    obstacles[this.index + 5] = randomBetween(0, 3);
                    // Speed range depends on kind: (k + 1) * 4 to (k + 2) * 4. Example: kind 2
                    // gives 12 to 16.
                    obstacles[this.index + 4] = randomBetween(obstacles[this.index + 5] + 1 << 2, obstacles[this.index + 5] + 2 << 2);
                    obstacleCount++;
                }
                // Keeps the last 16 player Y values in enemies.
                vectorBuffer[5] = (vectorBuffer[5] + 1) % 16;
                enemies[vectorBuffer[5]] = vectorBuffer[1];
                // Vertical speed is kept in tenths and capped at 320.
                vectorBuffer[1] += vectorBuffer[2] / 10;
                vectorBuffer[2] =
                        min(
                                320,
                                vectorBuffer[2] + vectorBuffer[13]
                        );
                // Advances 2 per frame. Past 8 the ring head moves one column, which frees a slot
                // for the refill above.
                vectorBuffer[3] += 2;
                this.index = vectorBuffer[4] * 11;
                if (8 < vectorBuffer[3]) {
                    vectorBuffer[3] =
                            vectorBuffer[3] - 8;
                    vectorBuffer[4] = (vectorBuffer[4] + 1) % 10;
                    directionCount--;
                }
                for (this.index = 0; this.index < 70; this.index += 7) {
                    if (obstacles[this.index] != 0) {
                        if (obstacles[this.index + 3] >= -320 && obstacles[this.index + 2] >= -320) {
                            drawX = vectorBuffer[0] - obstacles[this.index + 2];
                            drawY = vectorBuffer[1] - 10 - obstacles[this.index + 3];
                            this.delta = 16 * (obstacles[this.index + 5] + 1);
                            // State 0 is live, 1 just collected, and 2 is freed on the following
                            // frame.
                            if (obstacles[this.index + 1] == 0) {
                                if (approxDistance(vectorBuffer[0], vectorBuffer[1] - 12, obstacles[this.index + 2], obstacles[this.index + 3]) < 32) {
                                    obstacles[this.index + 1] = 1;
                                    playSound(11);
                                    // hitCount stays at or below 5.
                                    if (hitCount < 5) {
                                        hitCount++;
                                    }
                                    addScore(bonusValue);
                                } else {
                                    obstacles[this.index + 3] -= obstacles[this.index + 4];
                                }
                            } else if (obstacles[this.index + 1] == 1) {
                                obstacles[this.index + 1] = 2;
                            } else {
                                obstacles[this.index] = 0;
                                obstacleCount--;
                            }
                            obstacles[this.index + 2] -= 8;
                        } else {
                            obstacles[this.index] = 0;
                            obstacleCount--;
                        }
                    }
                }
                this.index = vectorBuffer[4] * 11;
                if (angles[this.index + 4] == 0) {
                    this.angle =
                            (vectorBuffer[4] + 1) % 10 * 11;
                    // Column obstacle test at X 4, halfway between this column's centre and the
                    // next, plus its offset.
                    if (approxDistance(vectorBuffer[3], vectorBuffer[1], 4, (angles[this.angle] + angles[this.index]) / 2 + angles[this.index + 2]) < 38) {
                        // Passes through only when charIndex is 5 and matches the obstacle type.
                        // The obstacle is then knocked away.
                        if (charIndex != 5 || angles[this.index + 6] != charIndex) {
                            // Reaching 5 hits sets deathCode 5 before ending.
                            if (hitCount >= 5) {
                                deathCode = 5;
                            }
                            pushState(13);
                            return;
                        }
                        angles[this.index + 4] = 1;
                        angles[this.index + 5] = 12;
                        angles[this.index + 3] = vectorBuffer[0];
                    }
                }
                if (angles[this.index + 7] == 1) {
                    if (abs(vectorBuffer[3]) <= 28 && abs(vectorBuffer[1] - 20 - ((angles[this.angle] + angles[this.index]) / 2 + angles[this.index + 9] - 20)) < 32) {
                        angles[this.index + 7] = chooseAction(angles[this.index + 10]);
                        angles[this.index + 8] = durations[3];
                        if (hitCount < 5) {
                            hitCount = 0;
                        }
                    }
                } else if (--angles[this.index + 8] < 0) {
                    angles[this.index + 7] = 0;
                }
                this.index = vectorBuffer[4] % 10 * 11;
                this.angle = (vectorBuffer[4] + 1) % 10 * 11;
                // Centre interpolated by vectorBuffer[3] / 8. Example: centres 40 and 80 at 4 give
                // 60.
                this.delta = angles[this.index] + (angles[this.angle] - angles[this.index]) * vectorBuffer[3] / 8;
                // Touching within 14 of a gap edge ends the run.
                if (abs(vectorBuffer[1] - 26 - this.delta) > angles[this.index + 1] - 14) {
                    if (hitCount >= 5) {
                        deathCode = 5;
                    }
                    pushState(13);
                    return;
                }
                // 10 points every 10 frames.
                if (++vectorBuffer[11] >= 10) {
                    addScore(
                            bonusValue);
                    score += 10;
                    vectorBuffer[11] = 0;

                    // Every 100 points obstacles come more often, floored at 3 at difficulty 1 and
                    // 5 otherwise.
                    if (score % 100 == 0) {
                        vectorBuffer[9] =
                                max(
                                        difficulty == 1 ? 3 : 5,
                                        vectorBuffer[9] - 1
                                );
                    }
                }
                if (animFrame2 % 10 == 9) {
                    playSound(10);
                }
                break;
            case 4:
                updateWorld();
                break;

            case 5:
                updateWorld2();
                break;

            case 6:
                updateState3();
                break;

            case 7:
                updateScene();
                break;

            case 8:
                stepSimulation();
                break;

            case 9:
                updateState();
                break;
        }
    }

}
