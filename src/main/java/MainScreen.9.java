import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs a frame loop; game data lives in static fields, and the flat int arrays are
 * reused with a record layout that depends on the current mini-game.
 */
public final class MainScreen extends Canvas implements Runnable {
   private static int[] dataTable;
   private static Display display;
   private static DataInputStream dataStream;
   private static byte[][] dataBlocks = new byte[183][];
   private static int langIndex = -10;
   private static String[] langNames = new String[] { "English", "Deutsch", "Español", "Italiano", "Français", "Arabic", "Chinese", "Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese" };
   private int scrollY = 0;
   private static byte[] buffer2 = new byte[13];
   private static int stateRunning = 1;
   private static int mode = 2;
   private static int connectionState = 0;
   private static boolean paused2 = false;
   private static Thread gameThread;
   private static long[] timers = new long[3];
   private static int[] pointBuffer = new int[20];
   private static final Font smallFont = Font.getFont(0, 0, 8);
   private static int menuIndex = 0;
   private static Image bgImage = null;
   private static Image logoImage = null;
   private static Image backgroundImage = null;
   private static Image eyeImage = null;
   private static Image cursorImage = null;
   private static Image comImage = null;
   private static int[] handOffsets;
   private static int gameState;
   private static int nextState;
   private static int cursorColumn;
   private static int phase;
   /**
    * Its slots mean different things in each state and mini-game; the shared arrays below are the
    * same.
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
   private static int baseSpeed;
   private static int score;
   private static int delayInput;
   private static int[] argBuf = new int[255];
   // shared scratch values of the per-frame update
   private static int index;
   private static int auxValue;
   private static int angle;
   private static int step;
   private static int targetX;
   private static int targetY;
   private static int currentX;
   private static int currentY;
   private static int pointX;
   private static int pointY;
   private static int[] levelData;
   private static int deltaTime;
   private static int startupCounter;
   private static int unloadTimer;
   private static int waitState = 0;
   private static int resultValue = 0;
   private static int key;
   private static int cooldown = 0;

   // Advances the current state by one frame and redraws when needed.
   private final void update() {
      switch(gameState) {
      case 0:
         // Wraps to 1000 rather than 0 so the counter stays past the small thresholds it is
         // compared with.
         if(++startupCounter >= 10000) {
            startupCounter = 1000;
         }

         updateState2();
         // Caps the seed below the 16-bit signed range; baseSpeed keeps the largest seed seen.
         randomSeed = min(randomSeed, 32760);
         baseSpeed = max(randomSeed, baseSpeed);
         break;
      case 2:
         // The image references are dropped after leaving this state so they can be collected.
         pushState(3);
         bgImage = null;
         logoImage = null;
         backgroundImage = null;
         eyeImage = null;
         cursorImage = null;
         comImage = null;
         break;
      case 4:
         switch(phase) {
         case 0:
            if(deltaTime >= 50) {
               playerState[11] = 1;
               ++phase;
            }

            // Bumps the four entries just behind deltaTime; the range check skips indexes outside
            // 0..44, so at deltaTime 2 only entries 0 and 1 change.
            index = deltaTime - 4;

            while(index < deltaTime) {
               if(index >= 0 && index < 45) {
                  ++enemies[index];
               }

               ++index;
            }
            break;
         case 1:
            targetY = levelData[67];
            // Falls with speed rising by 8 per frame until it reaches levelData[67], then snaps
            // there, starts a 14-frame countdown and reverses the spin sign.
            playerState[13] += playerState[14];
            if(playerState[13] >= targetY) {
               playerState[14] = 0;
               playerState[13] = targetY;
               playerState[16] = 0;
               playerState[10] = 14;
               playerState[11] = -playerState[11];
               ++phase;
            } else {
               playerState[14] += 8;
            }
            break;
         case 2:
            --playerState[10];
            if(playerState[10] < 0) {
               ++phase;
            }

            index = 0;

            while(index < 45) {
               currentX = obstacles[index];
               currentY = enemies[index];
               bidLayout[index] = randomBetween(0, 13);
               // Points sit 8 degrees apart (360 / 45) on a ring turning 12 degrees per frame in
               // the sign of playerState[11].
               angle = deltaTime * 12 * playerState[11] + 360 * index / 45;
               targetX = sin(angle + 90) * 20 / 10;
               targetY = sin(angle) * 20 / 10;
               // Only on the first countdown frame (14 lowered to 13) the start points are reset
               // to the previous ring angle and acceleration is 24 instead of 13.
               if(playerState[10] == 13) {
                  angle -= 12 * playerState[11];
                  currentX = (sin(angle + 90) << 4) / 10;
                  currentY = (sin(angle) << 4) / 10;
               }

               angle = approxDistance(currentX, currentY, targetX, targetY);
               if(angle < 16) {
                  obstacles[index] = targetX;
                  enemies[index] = targetY;
               } else {
                  step = playerState[10] == 13 ? 24 : 13;
                  // Speed per axis is capped at a quarter of the distance, clamped to 4..48; at
                  // distance 100 the cap is 25. Within 16 the point snaps to its target.
                  angle = max(4, min(48, angle / 4));
                  if(currentX != targetX) {
                     angles[index] = currentX < targetX ? min(angle, angles[index] + step) : max(-angle, angles[index] - step);
                  }

                  if(currentY != targetY) {
                     markerLayout[index] = currentY < targetY ? min(angle, markerLayout[index] + step) : max(-angle, markerLayout[index] - step);
                  }

                  obstacles[index] = currentX + angles[index];
                  enemies[index] = currentY + markerLayout[index];
                  step = 1;
               }

               ++index;
            }
            break;
         case 3:
            step = 0;

            for(index = 0; index < 45; ++index) {
               currentX = obstacles[index];
               currentY = enemies[index];
               // levelData holds 4 ints per point: seed, shown value, x, y.
               targetX = levelData[(index << 2) + 2];
               targetY = levelData[(index << 2) + 3];
               angle = approxDistance(currentX, currentY, targetX, targetY);
               // Random values show until the point is within 80 of its target.
               bidLayout[index] = angle < 80 ? levelData[(index << 2) + 1] : randomBetween(0, 13);
               if(angle < 16) {
                  obstacles[index] = targetX;
                  enemies[index] = targetY;
               } else {
                  angle = max(4, min(48, angle / 4));
                  if(currentX != targetX) {
                     angles[index] = currentX < targetX ? min(angle, angles[index] + 8) : max(-angle, angles[index] - 8);
                  }

                  if(currentY != targetY) {
                     markerLayout[index] = currentY < targetY ? min(angle, markerLayout[index] + 8) : max(-angle, markerLayout[index] - 8);
                  }

                  obstacles[index] = currentX + angles[index];
                  enemies[index] = currentY + markerLayout[index];
                  step = 1;
               }
            }

            // step stays 0 only if all 45 points snapped this frame.
            if(step == 0) {
               ++phase;
            }
            break;
         case 4:
            for(index = 0; index < 45; ++index) {
               auxValue = levelData[index << 2];
               // Even entries rotate one way and odd the other; at deltaTime 3 with aux 2 this is
               // (6 + 1 + 2) * 45 + 45 = 450.
               targetY = ((deltaTime << 1) + 1 + auxValue) * (auxValue % 2 == 0 ? 45 : -45) + 45;
               obstacles[index] = levelData[(index << 2) + 2] + sin(targetY + 90) / 26;
               enemies[index] = levelData[(index << 2) + 3] + sin(targetY) / 26;
            }

            playerState[12] = obstacles[16];
            playerState[13] = enemies[16];
            targetY = deltaTime % 4;
            // Over deltaTime % 4 this gives 6, 5, 0, 5.
            playerState[16] = targetY % 2 == 1 ? 5 : (targetY == 0 ? 6 : 0);
            break;
         default:
            break;
         }

         if(deltaTime % 2 == 0) {
            getTime(playerState);
            // Seconds elapsed since the stored h/m/s in argBuf; for 10:05:30 against 10:05:15 this
            // is 15, which exceeds 12, so the sound plays and the stored time is refreshed.
            index = (playerState[0] - argBuf[0]) * 3600 + (playerState[1] - argBuf[1]) * 60 + playerState[2] - argBuf[2];
            if(index > 12) {
               playSound(0);
               getTime(argBuf);
            }
         }
         break;
      case 7:
         if(waitState == 0) {
            switch(cursorColumn) {
            case 0:
               switch(playerState[2]) {
               case 0:
                  playerState[7] -= sin(playerState[6]);
                  playerState[6] += playerState[7] / 50;
                  playerState[0] = playerState[3] + playerState[5] * sin(playerState[6]) / 25;
                  playerState[1] = playerState[4] + playerState[5] * sin(playerState[6] + 90) / 25;
                  if(playerState[6] >= 35) {
                     argBuf[11] = 5;
                     playerState[2] = 1;
                     playerState[20] = 0;
                     // The integer divisions run left to right, so speed 500 and radius 112 give
                     // 10 * 112 / 56 = 20; any speed under 50 gives 0.
                     index = playerState[7] / 50 * playerState[5] / 56;
                     playerState[8] = index * sin(playerState[6] + 90) / 20;
                     playerState[9] = index * sin(playerState[6]) / -20;
                     playerState[20] = 0;
                  }
                  break;
               case 2:
                  if(playerState[2] == 2) {
                     if(playerState[4] > -90) {
                        playerState[3] += playerState[8] + 100;
                        playerState[4] -= 100;
                        if(playerState[4] <= -90) {
                           playerState[3] -= -90 - playerState[4];
                           playerState[4] = -90;
                        }
                     }

                     if(playerState[2] == 2 && playerState[4] <= -90 && playerState[9] >= 0) {
                        playerState[2] = 0;
                        setDefaults();
                        playerState[0] = playerState[3] + playerState[5] * sin(playerState[6]) / 25;
                        playerState[1] = playerState[4] + playerState[5] * sin(playerState[6] + 90) / 25;
                        break;
                     }
                  }
               // Case 2 falls through into this case unless it went back to state 0 above, so the
               // velocity and gravity below apply in both state 1 and state 2; the state 1 to 2
               // switch is skipped for state 2 because it tests state 1.
               case 1:
                  if(playerState[2] == 1 && playerState[9] > 0 && playerState[1] > 0) {
                     argBuf[11] = 5;
                     playerState[2] = 2;
                     playerState[3] = playerState[0] + playerState[18];
                     playerState[4] = playerState[1] + playerState[18];
                  }

                  playerState[9] += 4;
                  playerState[0] += playerState[8];
                  playerState[1] += playerState[9];
                  break;
               default:
                  break;
               }

               ++playerState[20];
               break;
            case 1:
               if(playerState[16] >= 4) {
                  resetState();
                  initHazards();
               }

               if(abs(playerState[1] + playerState[8]) > 24) {
                  // Outside ±24 the offset moves halfway back to the limit each frame; a sum of 40
                  // becomes 32, then 28, instead of snapping.
                  playerState[8] += ((playerState[1] + playerState[8] > 0 ? 24 : -24) - playerState[1] - playerState[8]) / 2;
               }

               if(playerState[2] == 0) {
                  ++playerState[3];
                  if(playerState[3] > 2) {
                     playerState[2] = 1;
                     playerState[5] = -16;
                     playerState[1] += playerState[5] << 2;
                     playerState[12] = 0;
                     playerState[9] = -1;
                  }
               } else if(playerState[2] == 1) {
                  // In the air the timer winds down, speed gains 5 per frame and height moves by
                  // four times speed; landing advances the 4-int record offset in playerState[16]
                  // and starts that record's timer.
                  playerState[3] = max(0, playerState[3] - 1);
                  playerState[5] += 5;
                  playerState[1] += playerState[5] << 2;
                  playerState[0] += 24 * playerState[6];
                  if(playerState[5] > 5) {
                     ++playerState[16];
                     index = playerState[16] << 2;
                     playerState[12] = 0;
                     playerState[2] = 0;
                     obstacles[index + 3] = 1;
                     playerState[9] = index;
                     // Direction flips on every odd landing.
                     if(playerState[16] % 2 == 1) {
                        playerState[6] = -playerState[6];
                        argBuf[11] = 5;
                     }
                  }
               }

               index = 0;

               // Obstacles are 4-int records; a nonzero field 3 is a running timer.
               while(index < obstacleCount << 2) {
                  if(obstacles[index + 3] != 0) {
                     ++obstacles[index + 3];
                     if(obstacles[index + 3] > 4) {
                        ++obstacles[index + 3];
                        // The shift binds looser than the minus, so this adds (timer - 4) * 4;
                        // with the double increment above, a timer of 6 adds 8 and the step grows
                        // each frame.
                        obstacles[index + 1] += obstacles[index + 3] - 4 << 2;
                     }
                  }

                  index += 4;
               }

               ++playerState[12];
               break;
            case 2:
               if(playerState[21] >= 4) {
                  resetState();
                  initTerrain();
               }

               playerState[6] += playerState[5] * 12;
               // Tilt is clamped to ±24 degrees from straight up.
               playerState[6] = max(-24, min(24, playerState[6]));
               targetY = 90 - playerState[6];
               playerState[0] += playerState[3];
               playerState[1] += playerState[4];
               if(playerState[2] == 0) {
                  playerState[3] += (sin(targetY + 90) << 4) / 100;
                  playerState[4] += (sin(targetY) << 4) / 100;
                  if(playerState[4] > 60) {
                     playerState[3] = 0;
                     playerState[4] = 0;
                     playerState[2] = 1;
                     playerState[7] = -1;
                     ++playerState[21];
                  }
               } else {
                  playerState[3] += sin(targetY + 90) * 10 / 100;
                  if(playerState[5] > 0 && playerState[0] > -50 && playerState[3] > 0 || playerState[5] < 0 && playerState[0] < 50 && playerState[3] < 0) {
                     argBuf[11] = 5;
                     playerState[5] = -playerState[5];
                  }

                  if(playerState[3] > 0 && playerState[0] > 10 || playerState[3] < 0 && playerState[0] < -10) {
                     playerState[2] = 0;
                     playerState[8] = -1;
                  }
               }

               // Above 32 half the excess is removed from the player and from every 7-int record
               // alike, so relative positions hold while the view scrolls; at 52 both shift by 10.
               angle = playerState[1] > 32?(playerState[1] - 32) / 2:0;
               playerState[1] -= angle;

               index = 0;

               while(index < obstacleCount * 7) {
                  obstacles[index + 1] -= angle;
                  index += 7;
               }

               ++playerState[7];
               break;
            case 3:
               playerState[3] += 23;
               if(80 < playerState[3]) {
                  // Frame counter advances 23/80 per tick and cycles through 8 frames.
                  playerState[4] = (playerState[4] + 1) % 8;
                  playerState[3] -= 80;
               }

               if((playerState[2] > 0 && playerState[1] > 20 || playerState[2] < 0 && playerState[1] > 16) && argBuf[11] == 0) {
                  playerState[10] = 4;
                  argBuf[11] = 2;
                  playerState[2] = max(-320, playerState[2] - 80);
                  playerState[5] = 1;
               }

               // Fall speed gains 22 per frame up to 320; position moves by a tenth of it, and a
               // hit pushes it back by 80, no lower than -320.
               playerState[2] = min(320, playerState[2] + 22);
               playerState[1] += playerState[2] / 10;
               if(playerState[1] < -24 && playerState[5] == 1) {
                  resetState();
                  initBackground();
               }
               break;
            case 4:
               // playerState[16] is a 12-int record offset; reaching 24 or more ends this game.
               if(playerState[16] / 12 > 1) {
                  initWorld();
               }

               index = 0;

               while(index < obstacleCount * 12) {
                  // Field 3 of each 12-int record is an angle turned by field 4, kept in 0..359.
                  obstacles[index + 3] = (obstacles[index + 3] + obstacles[index + 4]) % 360;
                  index += 12;
               }

               switch(phase) {
               case 0:
                  if(playerState[2] - playerState[4] + playerState[12] > -280) {
                     // The camera closes half the gap to its target each frame.
                     playerState[12] += (-280 - playerState[2] + playerState[4] - playerState[12]) / 2;
                  }

                  if(playerState[3] + playerState[13] != 0) {
                     playerState[13] += (0 - playerState[3] - playerState[13]) / 2;
                  }

                  playerState[7] = (playerState[7] + playerState[5]) % 360;
                  targetY = playerState[6] / 10;
                  playerState[0] = playerState[2] + sin(playerState[7] + 90) * targetY / 100;
                  playerState[1] = playerState[3] + sin(playerState[7]) * targetY / 100;
                  // Release happens once the swing passes 240 going one way or 130 going the
                  // other.
                  if(playerState[5] > 0 && playerState[7] > 240 || playerState[5] < 0 && playerState[7] < 130) {
                     argBuf[11] = 4;
                     phase = 1;
                     playerState[15] = 0;
                     playerState[10] = 40;
                     playerState[7] = playerState[5] > 0?240:120;
                     playerState[0] = playerState[2] + sin(playerState[7] + 90) * targetY / 100;
                     playerState[1] = playerState[3] + sin(playerState[7]) * targetY / 100;
                     playerState[7] += 90;
                     playerState[8] = playerState[5] > 0?28:-28;
                  }
                  break;
               case 1:
                  currentX = playerState[0];
                  currentY = playerState[1];
                  targetY = playerState[12];
                  if(currentX + targetY > -120) {
                     playerState[12] += (-120 - currentX - targetY) / 2;
                  }

                  if(currentY + playerState[13] != 0) {
                     playerState[13] += (0 - currentY - playerState[13]) / 2;
                  }

                  playerState[9] += playerState[10];
                  // Arc height rises by a speed that drops 8 per frame; when it falls to 0 the
                  // player grabs the next record.
                  playerState[10] -= 8;
                  if(playerState[9] <= 0) {
                     playerState[16] += 12;
                     index = playerState[16];
                     currentX = playerState[0];
                     currentY = playerState[1];
                     targetX = obstacles[index];
                     targetY = obstacles[index + 1];
                     auxValue = approxDistance(currentX, currentY, targetX, targetY);
                     playerState[2] = obstacles[index];
                     playerState[3] = obstacles[index + 1];
                     playerState[4] = obstacles[index + 2];
                     playerState[5] = obstacles[index + 4];
                     playerState[6] = 800;
                     // Avoids dividing by zero when the player sits on the pivot; the result is
                     // used as an angle and mirrored to 360 - a when the player is above the
                     // pivot.
                     playerState[7] = auxValue == 0?0:lookupY((currentX - obstacles[index]) * 100 / auxValue);
                     if(playerState[1] < obstacles[index + 1]) {
                        playerState[7] = 360 - playerState[7];
                     }

                     phase = 0;
                     playerState[15] = 0;
                  } else {
                     playerState[0] += sin(playerState[7] + 90) * playerState[8] / 100;
                     playerState[1] += sin(playerState[7]) * playerState[8] / 100;
                  }
                  break;
               default:
                  break;
               }

               ++playerState[15];
               break;
            case 5:
               if(deltaTime >= 102) {
                  resetState();
                  initObstacles();
                  deltaTime = 4;
               }

               if(phase != 0) {
                  pointX = playerState[0] - playerState[15];
                  if(playerState[2] == 1 || playerState[2] == 2) {
                     // The handOffsets row is 14 entries per state (1 or 2), indexed by (6 -
                     // frame) * 2, since the shift binds looser than the minus; frame 5 gives
                     // offset 2 and frame 0 gives 12, the entry used when the move completes.
                     index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
                     pointX += handOffsets[index];
                  }

                  if(pointX > targetY + 120) {
                     playerState[15] += (pointX - (targetY + 120)) / 10;
                  }

                  playerState[12] = 120 + score / 80 + sin(score / 2 + 90) / 2;
                  if(pointX < targetY - 100) {
                     playerState[12] = 0;
                  }

                  playerState[15] += playerState[12] / 10;
                  if(playerState[15] >= 60) {
                     // Whole units of 60 move from the offset into the position and advance the
                     // index mod obstacleCount; an offset of 130 gives 2 steps, position -= 120,
                     // and the offset becomes 10.
                     index = playerState[15] / 60;
                     playerState[10] = (playerState[10] + index) % obstacleCount;
                     index = playerState[15] / 60 * 60;
                     playerState[0] -= index;
                     playerState[15] %= 60;
                  }

                  if(playerState[2] == 0 && playerState[5] > 0) {
                     --playerState[5];
                     if(playerState[5] <= 0) {
                        playerState[2] = 1;
                        playerState[5] = 3;
                        playerState[6] = 5;
                        playerState[7] = 0;
                        playerState[4] = playerState[3];
                        playerState[8] = 3;
                        argBuf[11] = 2;
                     }
                  }

                  switch(playerState[2]) {
                  case 1:
                     if(playerState[5] > 0) {
                        --playerState[5];
                        if(playerState[5] <= 0) {
                           // The 8-step pattern in playerState[19] promotes to state 2 at steps 0,
                           // 1, 2, 4 and 7.
                           if(playerState[19] < 3 || playerState[19] == 4 || playerState[19] == 7) {
                              playerState[2] = 2;
                              argBuf[11] = 2;
                           }

                           playerState[19] = (playerState[19] + 1) % 8;
                        }
                     }
                  // Case 1 falls through into case 2, so the frame countdown in playerState[6]
                  // runs in both states.
                  case 2:
                     --playerState[6];
                     if(playerState[6] < 0) {
                        index = (playerState[2] - 1) * 14 + 12;
                        playerState[0] += handOffsets[index];
                        playerState[3] = (playerState[3] + playerState[2]) % obstacleCount;
                        score += playerState[2] * 11;
                        playerState[7] = 0;
                        playerState[2] = 0;
                        playerState[5] = 1;
                     }
                  }

                  playerState[8] = max(playerState[8] - 1, -1);
                  ++playerState[7];
               } else {
                  if(playerState[5] > 0) {
                     --playerState[5];
                     if(playerState[5] <= 0) {
                        phase = 1;
                        playerState[5] = 2;
                     }
                  }
               }
               break;
            case 6:
               if(playerState[2] == 1) {
                  if(playerState[3] > 0) {
                     --playerState[3];
                  } else {
                     playerState[0] += playerState[6];
                     if(playerState[6] != 0) {
                        playerState[6] += playerState[6] > 0?-4:4;
                     }

                     playerState[4] += playerState[5];
                     playerState[5] -= 16;
                     if(playerState[4] <= 0 && playerState[5] < 0) {
                        playerState[4] = 0;
                        playerState[2] = 2;
                        playerState[30] = 0;
                     }
                  }
               }

               auxValue = playerState[13];

               for(index = 0; index < 3; ++index) {
                  // obstacles[0..29] is a ring of the last 10 positions, 3 ints each;
                  // playerState[13] is the write offset.
                  obstacles[auxValue + index] = playerState[10 + index];
               }

               playerState[13] = (auxValue + 3) % 30;
               switch(phase) {
               case 0:
                  if(playerState[21] <= 1) {
                     ++playerState[19];
                     playerState[18] -= playerState[19];
                  } else {
                     --playerState[21];
                  }

                  if(playerState[18] <= playerState[11] + 24) {
                     phase = 1;
                     playerState[31] = 0;
                     // Launch angle is chosen in 45-degree steps from 225.
                     playerState[16] = 225 + 45 * randomBetween(0, 3);
                     playerState[15] = 5;
                     playerState[14] = 32;
                     playerState[20] = 15;
                     playerState[31] = (playerState[31] + 1) % 3;
                  } else if(playerState[18] <= playerState[11] + 48 && playerState[21] == 0) {
                     playerState[21] = 1;
                  }
                  break;
               case 1:
                  ++playerState[31];
                  if(playerState[2] == 0 && playerState[31] == 6) {
                     if(playerState[6] == 0) {
                        playerState[6] = 50 * (playerState[0] > playerState[10]?-1:1);
                        playerState[5] = 24;
                        argBuf[11] = 4;
                     }

                     playerState[2] = 1;
                     playerState[3] = 1;
                  }

                  playerState[19] = playerState[19] * 3 / 4;
                  playerState[18] -= playerState[19];
                  playerState[10] += sin(playerState[16] + 90) * playerState[15] / 30;
                  playerState[11] += sin(playerState[16]) * playerState[15] / 30;
                  playerState[12] += playerState[14];
                  if(playerState[12] <= 0) {
                     playerState[12] = -playerState[12];
                     // A bounce reverses vertical speed at two thirds; -30 becomes 20.
                     playerState[14] = (-playerState[14] << 1) / 3;
                  }

                  playerState[14] -= 8;
                  pointX = playerState[10];
                  pointY = playerState[11];
                  if(abs(playerState[16] - 270) < 80 && approxDistance(pointX, pointY, playerState[0], playerState[1]) < 24) {
                     playerState[6] >>= 1;
                     // A hit reflects the angle and halves the sideways push.
                     playerState[16] = 360 - playerState[16];
                     playerState[14] = randomBetween(12, 28);
                     playerState[2] = 1;
                  }

                  if(abs(playerState[16] - 270) >= 80) {
                     --playerState[20];
                     if(playerState[20] <= 0) {
                        resetState();
                        resetState2();
                     }
                  }
                  break;
               default:
                  break;
               }

               ++playerState[30];
               break;
            case 7:
               index = 0;

               // Four 12-int records scroll down by 16 per frame and are reused once below -60.
               while(index < 48) {
                  if(obstacles[index] == 0) {
                     if(playerState[1] >= obstacles[index + 2] && playerState[1] <= obstacles[index + 2] + 40) {
                        auxValue = playerState[0] - obstacles[index + 1];
                        // A hit needs the player within the record's half width + 44; near the
                        // edge it also records which side was struck.
                        if(abs(auxValue) <= obstacles[index + 3] + 44) {
                           obstacles[index] = 1;
                           if(abs(auxValue) > obstacles[index + 3] - 44) {
                              obstacles[index + 6] = 0;
                              obstacles[index + 5] = auxValue < 0?1:2;
                           }
                        }
                     } else if(playerState[1] < obstacles[index + 2] - 40 && playerState[1] >= obstacles[index + 2] - 80 && playerState[5] == 1) {
                        playerState[5] = 0;
                        playerState[2] = -playerState[2];
                        playerState[8] = 0;
                        argBuf[11] = 4;
                     }
                  }

                  obstacles[index + 2] -= 16;
                  if(obstacles[index + 2] < -60) {
                     obstacles[index] = 0;
                     // A recycled record goes 180 beyond the later of 150 and the record before it
                     // (index 0 wraps to index 36), so the four records stay in order and spaced
                     // apart.
                     obstacles[index + 2] = max(150, obstacles[(index + 48 - 12) % 48 + 2]) + 180;
                     auxValue = index / 12 % 2;
                     obstacles[index + 3] = 70;
                     // Records alternate sides by (index / 12) parity; the fourth record sits at
                     // 70 + 51 = 121 from centre, the others at 84.
                     obstacles[index + 1] = (obstacles[index + 3] + (index / 12 % 4 == 3?51:14)) * (index / 12 % 2 == 0?1:-1);
                     obstacles[index + 4] = 8;
                     obstacles[index + 5] = 0;
                     obstacles[index + 6] = -1;
                  } else if(obstacles[index + 6] >= 0 && (obstacles[index + 2] - obstacles[index + 2] <= 0 || obstacles[index + 6] < 2)) {
                     ++obstacles[index + 6];
                  }

                  index += 12;
               }

               playerState[3] += playerState[2] * 15;
               if(abs(playerState[3] - 90) >= 60) {
                  // The swing angle stays within 90 ± 60; hitting the limit sets the flag that
                  // allows the next reversal.
                  playerState[3] = 90 + 60 * playerState[2];
                  playerState[5] = 1;
               }

               playerState[0] += sin(playerState[3] + 90) / 4;
               break;
            case 8:
               playerState[4] = 0;
               playerState[2] ^= 1;
               pointX = playerState[0];
               pointY = playerState[13] > 0?2:3;
               playerState[5] = randomBetween(1, 4);
               playerState[15] = -1;
               playerState[11] = 1000;

               for(auxValue = 0; auxValue < enemyCount; ++auxValue) {
                  index = auxValue * 6;
                  if(enemies[index] == 0 && playerState[5] > 0 && playerState[10] <= 0) {
                     // Parity of auxValue + deltaTime gives -1 or 1, so spawns alternate sides and
                     // start at ∓260 moving inward; each spawn costs 2 of the budget.
                     angle = ((auxValue + deltaTime) % 2 << 1) - 1;
                     enemies[index + 5] = 8;
                     enemies[index] = 1;
                     enemies[index + 3] = -260 * angle;
                     enemies[index + 4] = playerState[1];
                     enemies[index + 1] = randomBetween(5, 16) * angle;
                     enemies[index + 2] = 0;
                     playerState[5] -= 2;
                  } else if(enemies[index] == 1) {
                     angle = enemies[index + 1] > 0?2:3;
                     step = angle == 2?pointX - enemies[index + 3]:enemies[index + 3] - pointX;
                     if(pointY != angle && step < 88 && step > 12 && playerState[2] > 0) {
                        enemies[index] = 2;
                        enemies[index + 1] *= -4;
                        enemies[index + 2] = randomBetween(40, 60);
                        playerState[4] = 1;
                     }

                     // Tracks the nearest moving enemy so the player turns away from it.
                     if(abs(step) < playerState[11]) {
                        playerState[11] = abs(step);
                        playerState[15] = index;
                     }
                  } else if(enemies[index] == 2 && (enemies[index + 3] < -280 || enemies[index + 3] > 280 || enemies[index + 4] < -280 || enemies[index + 4] > 280)) {
                     enemies[index] = 0;
                  }

                  enemies[index + 3] += enemies[index + 1];
                  if(enemies[index] == 2) {
                     enemies[index + 4] -= enemies[index + 2];
                     enemies[index + 2] = max(0, enemies[index + 2] - 4);
                  }
               }

               if(playerState[15] >= 0) {
                  if(enemies[playerState[15] + 1] * playerState[13] > 0) {
                     playerState[13] = -playerState[13];
                     argBuf[11] = 3;
                  }
               } else if(abs(playerState[0]) > 180 && playerState[0] * playerState[13] > 0) {
                  playerState[13] = -playerState[13];
                  argBuf[11] = 3;
               }

               // Spawn timer counts down and reloads to 20 after reaching 0.
               playerState[10] = playerState[10] - 1 < 0?20:playerState[10] - 1;
               playerState[0] = max(-200, min(200, playerState[0] + playerState[13]));
               break;
            case 9:
               switch(phase) {
               case 0:
                  // Position is compared in 10/27 scale against half of argBuf[9]; with 270 the
                  // turn happens near ±364.
                  if(playerState[0] * 10 / 27 < -argBuf[9] / 2 && playerState[4] < 0 || playerState[0] * 10 / 27 > argBuf[9] / 2 && playerState[4] > 0) {
                     playerState[4] = -playerState[4];
                  } else {
                     playerState[0] += playerState[4];
                  }

                  // Phase 0 runs until the timer goes below 0 with a signal at 0, then phase 1
                  // pauses 10 frames and the next phase 0 lasts 40.
                  --playerState[20];
                  if(playerState[20] < 0) {
                     phase = 1;
                     playerState[20] = 10;
                  } else if(playerState[20] == 0) {
                     argBuf[11] = 2;
                  }
                  break;
               case 1:
                  --playerState[20];
                  if(playerState[20] < 0) {
                     playerState[20] = 40;
                     phase = 0;
                  }
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }

            // argBuf[11] is a countdown set to 2..5 by events and lowered once per frame, never
            // below 0; case 3 only accepts a new hit while it is 0.
            argBuf[11] = max(0, argBuf[11] - 1);
            break;
         }

         // After a wait of 15 frames play resumes and a key press is injected.
         if(waitState == 1 && deltaTime >= 15) {
            waitState = 0;
            deltaTime = 0;
            key = 1;
         }
         break;
      case 10:
         if(deltaTime > 40) {
            deltaTime = 0;
            gameState = 0;
         }
         break;
      case 13:
         if(deltaTime > 40) {
            // After 40 frames the result picks the next screen.
            if(waitState >= 1) {
               pushState(39);
            } else if(resultValue >= 0) {
               nextState = 40;
               pushState(35);
            } else {
               pushState(40);
            }
         }
         break;
      default:
         break;
      }

      // In state 0 with delayInput under 50 only even frames are drawn; key is cleared only after
      // a draw, so a press survives a skipped frame.
      if(gameState != 0 || delayInput >= 50 || deltaTime % 2 == 0) {
         paintScreen2();
         flushFrame();
         key = 0;
      }

      // Wraps to 1000 rather than 0 so checks such as deltaTime >= 50 or > 40 stay true after the
      // wrap.
      if(++deltaTime >= 10000) {
         deltaTime = 1000;
      }

      if(++unloadTimer >= 100) {
         unloadTimer = 0;
      }

      if(cooldown > 0) {
         --cooldown;
      }

      startTimer(delayInput, 0);
   }

}
