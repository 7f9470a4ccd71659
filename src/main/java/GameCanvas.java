import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that keeps the game state in static fields. Scratch statics such as index, angle, drawX,
 * drawY, curX and cellCount are reused by every branch, so a value left in one may be read later
 * by another.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private static Midlet midlet;
	private static int[] intData;
	private static Display display;
	private static DataInputStream inStream;
    private static byte[][] dataBlocks = new byte[183][];
    private static int[] counters = new int[6];
    private static int phase2 = 0;
    private int[] cursorPos = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int scrollY = 0;
	private static boolean paused = false;
	private static int[] counters2 = new int[5];
	private static int stateRunning = 1;
	private static int connectionState = 0;
	private static Player[] players = new Player[19];
	private static boolean paused2 = false;
	private static Thread gameThread;
	private static long[] timers = new long[3];
	private static PacketReader currentScene;
	private static DataOutputStream outStream;
	private static Image eyeImage = null;
	private static int screenWidth;
	private static int screenHeight;
	private static int[] handOffsets;
	private static int[] aiPickTable;
	private static byte[] flagBytes;
	private static int[] poseOffsets;
	private static int[] animTable;
	private static int cursorColumn;
	private static int phase;
	private static int centerX;
	private static int centerY;
	private static int[] playerState = new int[255];
	private static int obstacleCount;
	private static int enemyCount;
	private static int[] obstacles = new int[255];
	private static int[] enemies = new int[255];
	private static int[] angles = new int[255];
	private static int[] bidLayout = new int[255];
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
	private static int angle3;
	private static int animFrame;
	private static int charIndex = 0;

	// Sets up the starting state of the current mini-game.
	private static final void enterScreen() {
		// Only columns 0..9 are set up. Larger values leave all state untouched and skip
		// resetState.
		if (cursorColumn < 10) {
			resetState();
			switch (cursorColumn) {
				case 0 :
					setDefaults();
					return;
				case 1 :
					initHazards();
					return;
				case 2 :
					initObstacles();
					return;
				case 3 :
					initBackground();
					return;
				case 4 :
					initWorld();
					return;
				case 5 :
					initTerrain();
					return;
				case 6 :
					resetState2();
					return;
				case 7 :
					// Four records of 12 ints, matching the two 48-entry loops in the case 7
					// paint.
					for (index = 0; index < 48; index += 12) {
						obstacles[index + 2] = -160;
						obstacles[index + 6] = -1;
					}
					playerState[0] = -120;
					playerState[1] = 100;
					playerState[3] = 90;
					playerState[2] = -1;
					playerState[5] = 1;
					return;
				case 8 :
					playerState[1] = 80;
					playerState[2] = 0;
					playerState[10] = 10;
					playerState[5] = 1;
					playerState[15] = 20;
					playerState[13] = 8;
					// The case 8 paint reads enemyCount * 6 = 30 entries of enemies.
					enemyCount = 5;
					return;
				case 9 :
					phase = 0;
					playerState[1] = 0;
					playerState[4] = 4;
					// Must follow the line setting playerState[1], so the result is 10.
					playerState[2] = playerState[1] + 10;
					playerState[20] = 40;
					break;
			}
		}
	}

	// Draws the current mini-game inside the play area; game units are scaled to pixels by 10 / 27.
	private static final void paintScreen() {
      // Clips drawing to the play area. argBuf[7] and argBuf[8] are its centre, and argBuf[9] and
      // argBuf[10] its width and height. The clip is inset 1 px at the top left and 2 px at the
      // bottom right. Every exit must restore the full-screen clip, which is why the early returns
      // in case 9 reset it themselves.
      setClipRect(argBuf[7] - argBuf[9] / 2 + 1, argBuf[8] - argBuf[10] / 2 + 1, argBuf[7] + argBuf[9] / 2 - 2, argBuf[8] + argBuf[10] / 2 - 2);
      switch(cursorColumn) {
      case 0:
         // Game units become pixels by multiplying before dividing. For example 270 → 100 px and
         // -40 → -14, because Java division truncates toward zero.
         drawX = argBuf[7] + playerState[0] * 10 / 27;
         drawY = argBuf[8] + playerState[1] * 10 / 27;
         // drawX + cellCount works out to argBuf[7] - 44, give or take rounding. The player stays
         // fixed 44 px left of centre while the rope, bars and target scroll past.
         cellCount = -44 - playerState[0] * 10 / 27;
         if(playerState[2] == 0 || playerState[2] == 2) {
            setColorIndex(3);
            drawLine(argBuf[7] + playerState[3] * 10 / 27 + cellCount, argBuf[8] + playerState[4] * 10 / 27, drawX + cellCount, drawY);
         }

         angle = playerState[9];
         cameraOffset = abs(playerState[6]);
         index = -1;
         if(playerState[2] == 1) {
            // This picks a pair in handOffsets[32..47]. Frame 1 → 32, and frames 8 and above clamp
            // to 46.
            angle = 32 + (min(playerState[20] - 1, 7) << 1);
            delta = handOffsets[angle];
            index = handOffsets[angle + 1];
         } else {
            int frameIndex;
            if(playerState[2] == 0) {
               if(cameraOffset < 20) {
                  frameIndex = 7;
               } else if(cameraOffset >= 40) {
                  frameIndex = 5;
               } else {
                  frameIndex = 6;
               }
            } else if(angle < -4) {
               frameIndex = 7;
            } else if(angle > 4) {
               frameIndex = 8;
            } else {
               frameIndex = 6;
            }

            delta = 72 + frameIndex;
         }

         // The hundreds digit of the handOffsets entry flags an extra sprite drawn underneath, and
         // the last two digits choose it. For example 123 → sprite 161. index stays -1 unless
         // playerState[2] == 1.
         if(index >= 0 && index / 100 % 2 == 1) {
            drawSpriteMode(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, 138 + index % 100, 1);
         }

         drawSpriteMode(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, 0 + delta, 1);
         setColorIndex(0);
         drawX = argBuf[7] - 59 + cellCount;
         drawY = argBuf[8] - 48;
         cameraOffset = 14;
         delta = 37;

         for(index = 0; index < 4; ++index) {
            drawRoundRect(drawX - delta, drawY, drawX + delta, drawY + cameraOffset, 4);
            drawX += 96;
         }

         drawSpriteOffset(argBuf[7] + playerState[3] * 10 / 27 + cellCount, argBuf[8] + playerState[4] * 10 / 27, 392);
         break;
      case 1:
         // drawX, drawY and cellCount are not set in this branch. Their current values place the
         // scene.
         cameraOffset = (playerState[8] - (playerState[3] << 2)) * 10 / 27;

         for(index = 0; index < obstacleCount << 2; index += 4) {
            // The obstacle in playerState[9] is skipped here and drawn last when playerState[2] ==
            // 0, so it appears on top.
            if(playerState[9] != index || playerState[2] != 0) {
               drawSpriteOffset(drawX + obstacles[index] * 10 / 27, drawY + cellCount / 2 + obstacles[index + 1] * 10 / 27 + cameraOffset, 401);
            }
         }

         index = 72;
         if(playerState[2] == 0) {
            index += playerState[3] == 0?0:5 + min(1, playerState[3] - 1);
         } else {
            angle = 32 + (min(playerState[12] - 1, 7) << 1);
            index = handOffsets[angle];
         }

         drawSpriteMode(drawX + playerState[0] * 10 / 27, drawY + cellCount / 2 + (playerState[1] + 12) * 10 / 27 + cameraOffset, 0 + index, playerState[6] > 0?1:0);
         if(playerState[9] >= 0 && playerState[2] == 0) {
            // The sprite is 401..404, with obstacles[+3] - 1 clamped to 0..3.
            drawSpriteOffset(drawX + obstacles[playerState[9]] * 10 / 27, drawY + cellCount / 2 + obstacles[playerState[9] + 1] * 10 / 27 + cameraOffset, 401 + min(3, max(0, obstacles[playerState[9] + 3] - 1)));
         }
         break;
      case 2:
         angle3 = playerState[6];

         for(index = 0; index < 2; ++index) {
            rotatePoint(centerX + (index == 0?-74:74), centerY - 29);
            angle = abs(angle3) / 12;
            cameraOffset = flagBytes[angle] * (angle3 > 0?-1:1);
            angle2 = imageHeight(406 + angle * 3);

            while(colCount < drawY + cellCount) {
               drawSpriteMode(curX, colCount, 406 + (angle * 3 + animFrame % 3), angle3 > 0?1:0);
               curX += cameraOffset;
               colCount += angle2;
            }
         }

         setColorIndex(0);

         // Obstacle records are 7 ints. Each is drawn as a level line centred on x with half-width
         // obstacles[+2].
         for(index = 0; index < obstacleCount * 7; index += 7) {
            drawLineStyle(argBuf[7] + obstacles[index] * 10 / 27 - obstacles[index + 2] * 10 / 27, argBuf[8] + obstacles[index + 1] * 10 / 27, argBuf[7] + obstacles[index] * 10 / 27 + obstacles[index + 2] * 10 / 27, argBuf[8] + obstacles[index + 1] * 10 / 27, 0);
         }

         rotatePoint(argBuf[7] + playerState[0] * 10 / 27, argBuf[8] + playerState[1] * 10 / 27);
         drawSpriteMode(curX, colCount + abs(angle3) / 12, 0 + (72 + (playerState[2] == 0?(playerState[4] < 128?3:8):(playerState[7] < 2?6 - playerState[7]:playerState[7] % 4 + 1))), playerState[3] > 0?0:1);
         break;
      case 3:
         setColorIndex(0);
         // Paint writes this vertical shift into playerState[6], so that slot holds the value from
         // the last frame drawn.
         playerState[6] = playerState[1] / -10;

         for(cameraOffset = 0; cameraOffset < 8; ++cameraOffset) {
            angle = drawY + playerState[6] + angles[(playerState[4] + cameraOffset + 7) % 8 * 11] * 10 / 27;
            index = drawY + playerState[6] + angles[(playerState[4] + cameraOffset) % 8 * 11] * 10 / 27;
            // The track has 8 segments, each 80 units long. 80 * 10 / 27 = 29 px, which matches
            // the +29 line length. Entry (i + 7) % 8 is the previous segment, so neighbouring
            // segments join.
            curX = drawX - delta - (playerState[3] - 80 * cameraOffset) * 10 / 27;
            drawLine(curX, angle + cellCount / 6, curX + 29, index + cellCount / 6);
            drawLine(curX, angle + cellCount * 5 / 6, curX + 29, index + cellCount * 5 / 6);
         }

         cameraOffset = playerState[2] / 10;
         drawSpriteMode(drawX - delta + playerState[0] * 10 / 27, drawY + cellCount / 2 + playerState[1] * 10 / 27, 0 + (72 + (playerState[10] > 0?1 + animFrame % 4:(cameraOffset > 8?8:(cameraOffset < -4?7:0)))), 1);
         break;
      case 4:
         cameraOffset = playerState[12] * 10 / 27;
         angle2 = playerState[13] * 10 / 27;

         for(index = 0; index < obstacleCount * 12; index += 12) {
            drawX = argBuf[7] + obstacles[index] * 10 / 27 + cameraOffset;
            drawY = argBuf[8] + obstacles[index + 1] * 10 / 27 + angle2;
            delta = (obstacles[index + 2] - 8) * 10 / 27;
            cellCount = obstacles[index + 3];
            setColorIndex(0);
            drawRadialShape(drawX, drawY, delta, cellCount);

            // Three spokes 120 degrees apart. The cosine is taken as sin(a + 90), and /100 scales
            // each spoke to delta.
            for(angle = 0; angle < 360; angle += 120) {
               drawLine(drawX, drawY, drawX + sin(cellCount + angle + 90) * delta / 100, drawY + sin(cellCount + angle) * delta / 100);
            }

            if(obstacles[index + 7] != 0) {
               delta = obstacles[index + 10] * 10 / 27;
               drawX += sin(obstacles[index + 11] + 90) * delta / 100;
               drawY += sin(obstacles[index + 11]) * delta / 100;
               drawSpriteOffset(drawX, drawY, 272);
               drawBadges(drawX, drawY - 7, obstacles[index + 7], obstacles[index + 9], obstacles[index + 8]);
            }
         }

         drawX = argBuf[7] + playerState[0] * 10 / 27 + cameraOffset;
         drawY = argBuf[8] + playerState[1] * 10 / 27 + angle2;
         drawSpriteOffset(drawX, drawY, 272);
         delta = 72;
         cellCount = -1;
         if(phase == 0) {
            // When playerState[15] < 3, the sprite is 79 - playerState[15]. For example 0 → 79 and
            // 2 → 77.
            delta += playerState[15] < 3?6 - playerState[15] + 1:0;
         } else if(charIndex < 6) {
            delta += playerState[10] < -8?8:(playerState[10] > 8?7:3);
         } else {
            // Shift binds looser than minus, so this is 32 + ((min(...) - 1) * 2).
            index = 32 + (min(playerState[15], 8) - 1 << 1);
            delta = handOffsets[index];
            cellCount = handOffsets[index + 1];
         }

         drawSpriteMode(drawX, drawY - playerState[9] / 2 * 10 / 27, 0 + delta, 1);
         break;
      case 5:
         cameraOffset = playerState[15] * 10 / 27;
         curX = drawX - delta - cameraOffset + 11;

         // Slots are 22 px apart, and the index wraps from playerState[10] until the right edge is
         // passed. obstacleCount must be positive, or % throws ArithmeticException.
         for(index = playerState[10]; curX < drawX + delta; index = (index + 1) % obstacleCount) {
            if(bidLayout[index] != 0) {
               angle = 0;
               colCount = drawY + cellCount / 2;
               if(index == playerState[4] && playerState[8] >= 0) {
                  angle = 4 - playerState[8];
               } else if(index == playerState[3] && playerState[2] == 0) {
                  if(playerState[7] > 3 || playerState[7] % 2 == 0) {
                     angle = 1;
                  }

                  // Hop height for playerState[7] in 1..3. For example 2 → 20 - 4 = 16 units → 5
                  // px, and 1 → 12 units → 4 px. Values above 3 add 4 px directly.
                  colCount = drawY + cellCount / 2 + (playerState[7] > 3?4:(20 - (playerState[7] % 2 == 0?2 * playerState[7]:4 * (3 - playerState[7]))) * 10 / 27);
               }

               drawSpriteOffset(curX, colCount, 425 + angle);
            }

            curX += 22;
         }

         curX = drawX - delta - cameraOffset + playerState[0] * 10 / 27;
         colCount = drawY + cellCount / 2 + playerState[1] * 10 / 27 + (playerState[2] == 0 && playerState[7] == 0?3:0);
         if(playerState[2] == 1 || playerState[2] == 2) {
            // Each of states 1 and 2 owns 7 x,y pairs in poseOffsets. For example state 2 with
            // playerState[6] == 6 reads entries 14 and 15.
            index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
            curX += poseOffsets[index] * 10 / 27;
            colCount += poseOffsets[index + 1] * 10 / 27;
         }

         angle2 = 0;
         if(phase == 0) {
            index = 80;
         } else {
            index = 72;
            if(playerState[2] == 0) {
               index += playerState[7] - 1 > 3?0:6 - (playerState[7] - 1) % 2;
               angle2 = playerState[7] - 1 > 3?4:(20 - ((playerState[7] - 1) % 2 == 0?2 * (playerState[7] - 1):4 * (3 - (playerState[7] - 1)))) * 10 / 27;
            } else {
               index = 6;
               // For state 3, animTable[6..8] act as frame count, loop start and loop length. The
               // other states clamp to the last frame instead.
               angle = 32 + 2 * (playerState[2] != 3?min(playerState[7] - 1, animTable[index] - 1):(playerState[7] - 1) % animTable[index + 2] + animTable[index + 1]);
               index = handOffsets[angle];
            }
         }

         drawSpriteMode(curX, colCount + angle2, 0 + index, 1);
         break;
      case 6:
         index = imageWidth(441);
         angle = imageWidth(440);
         cameraOffset = playerState[8] * 10 / 27 % index;
         // Rounds the length up to a whole number of tiles. For example tile width 10 and 25 px →
         // 30 px. The end caps are sprite 440, and the right cap is mirrored.
         cameraOffset = (cameraOffset > 0?index - cameraOffset:0) + playerState[8] * 10 / 27;
         curX = centerX - cameraOffset / 2;
         colCount = drawY + cellCount / 2 - 14;
         drawSpriteOffset(curX, colCount, 440);

         do {
            drawSpriteOffset(curX, colCount, 441);
            curX += index;
         } while(curX < drawX + cameraOffset / 2);

         drawSpriteMode(curX + 1, colCount, 440, 1);
         curX = drawX + playerState[0] * 10 / 27;
         colCount = drawY + cellCount / 2 - 14;
         drawSpriteOffset(curX, colCount, 446);
         index = 72 + (playerState[2] == 0?(animFrame % 2 == 0?0:6):(playerState[2] == 1?(playerState[3] > 0?5:7):aiPickTable[min(playerState[30] - 1, 4)]));
         drawSpriteMode(curX, colCount - playerState[4] * 10 / 27 / 2, 0 + index, playerState[2] == 0?animFrame % 4 / 2:(playerState[6] > 0?1:0));
         // These two tests are complementary, so the second figure is drawn exactly once. It is
         // drawn behind the player when playerState[16] is within 80 of 270, and in front
         // otherwise.
         if(abs(playerState[16] - 270) < 80) {
            curX = drawX + playerState[10] * 10 / 27;
            colCount = drawY + cellCount / 2 + playerState[11] * 10 / 27;
            drawSpriteOffset(curX, colCount, 446);
            drawSpriteOffset(curX, colCount - playerState[12] / 2 * 10 / 27, 438);
         }

         angle2 = phase == 0?6 + animFrame % 2:5;
         curX = drawX + playerState[17] * 10 / 27;
         colCount = drawY + cellCount / 2 + playerState[18] * 10 / 27;
         drawSpriteOffset(curX, colCount, 446);
         drawSpriteOffset(curX, colCount, 438 + angle2);
         drawSpriteOffset(curX, colCount - imageHeight(438 + angle2), 442);
         if(abs(playerState[16] - 270) >= 80) {
            curX = drawX + playerState[10] * 10 / 27;
            colCount = drawY + cellCount / 2 + playerState[11] * 10 / 27;
            drawSpriteOffset(curX, colCount, 446);
            drawSpriteOffset(curX, colCount - playerState[12] / 2 * 10 / 27, 438);
         }
         break;
      case 7:
         angle = (colCount = argBuf[8] - argBuf[10] / 2) + playerState[1] * 10 / 27;

         // obstacles behind the player
         for(index = 0; index < 48; index += 12) {
            // Painter's order: obstacles above the player's y are drawn first. drawY is assigned
            // in the test and keeps that value for drawObstacle.
            if((drawY = colCount + obstacles[index + 2] * 10 / 27) < angle) {
               drawObstacle();
            }
         }

         drawX = argBuf[7] + playerState[0] * 10 / 27;
         drawY = colCount + playerState[1] * 10 / 27;
         drawSpriteOffset(drawX, drawY, 271);
         cameraOffset = sin(playerState[3] + 90 + 90) / 13;
         angle2 = sin(playerState[3] + 90) / 30;
         index = sin(playerState[3] + 90) / 14;
         angle = sin(playerState[3]) / 14;
         setColorIndex(3);
         drawLine(drawX + cameraOffset + index, drawY + angle2 + angle, drawX + cameraOffset - index, drawY + angle2 - angle);
         drawLine(drawX - cameraOffset + index, drawY - angle2 + angle, drawX - cameraOffset - index, drawY - angle2 - angle);

         // There is one frame per 40-degree band, and bands 0..2 give sprites 77, 78, 77.
         // Truncation matters here: playerState[3] == 10 gives -20 / 40 = 0, so sprite 77.
         index = (playerState[2] < 0?150 - playerState[3]:playerState[3] - 30) / 40;
         cameraOffset = 72 + (index < 3?6 - abs(index - 1):0);
         drawSpriteMode(drawX, drawY, 0 + cameraOffset, playerState[3] < 90?1:0);
         if(playerState[5] == 1) {
            drawSpriteMode(drawX, drawY - imageHeight(0 + cameraOffset), 436, playerState[2] < 0?1:0);
         }

         angle = colCount + playerState[1] * 10 / 27;

         // obstacles in front of the player
         for(index = 0; index < 48; index += 12) {
            // Uses >= where the first pass used <, so each obstacle is drawn in exactly one pass.
            if((drawY = colCount + obstacles[index + 2] * 10 / 27) >= angle) {
               drawObstacle();
            }
         }
         break;
      case 8:
         colCount = drawY + cellCount / 2 + playerState[1] * 10 / 27;

         // Enemy records are 6 ints, and a first value of 0 skips the record. A value of 2 shows
         // frame 7, and other values cycle frames 1..4 within the row enemies[+5] * 9.
         for(index = 0; index < enemyCount * 6; index += 6) {
            if(enemies[index] != 0) {
               drawSpriteOffset(curX = drawX + enemies[index + 3] * 10 / 27, colCount, 272);
               drawSpriteMode(curX, drawY + cellCount / 2 + enemies[index + 4] * 10 / 27, 0 + (enemies[index + 5] * 9 + (enemies[index] == 2?7:1 + animFrame % 4)), enemies[index + 1] > 0?1:0);
            }
         }

         drawSpriteOffset(curX = drawX + playerState[0] * 10 / 27, colCount, 272);
         // Offsets the item 8 px toward the facing side, or 0 when playerState[2] == 1.
         index = (playerState[2] == 1?0:8) * (playerState[13] < 0?1:-1);
         drawSpriteMode(curX + index, colCount, 447, playerState[13] < 0?1:0);
         if(playerState[4] == 1) {
            drawSpriteMode(curX + index, colCount, 448, playerState[13] < 0?1:0);
         }

         drawSpriteMode(curX, colCount, 0 + (73 + animFrame % 4), playerState[13] > 0?1:0);
         break;
      case 9:
         switch(phase) {
         case 0:
            setColorIndex(3);
            // Colour 3 fills below the level playerState[2] and colour 1 above it. Tiles of sprite
            // 457 run along the boundary.
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] + playerState[2] * 10 / 27, argBuf[7] + argBuf[9] / 2, argBuf[8] + argBuf[10] / 2);
            setColorIndex(1);
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] - argBuf[10] / 2, argBuf[7] + argBuf[9] / 2, argBuf[8] + playerState[2] * 10 / 27);

            for(drawX = argBuf[7] - argBuf[9] / 2; drawX < argBuf[7] + argBuf[9] / 2; drawX += imageWidth(457)) {
               drawSpriteOffset(drawX, argBuf[8] + playerState[2] * 10 / 27, 457);
            }

            drawSpriteOffset(argBuf[7] - 41, argBuf[8] + playerState[2] * 10 / 27, 460);
            drawSpriteOffset(argBuf[7], argBuf[8] + argBuf[10] / 2 - 2, 458);
            drawSpriteOffset(argBuf[7], argBuf[8] + argBuf[10] / 2 - 2, 459);
            drawSpriteMode(argBuf[7] + playerState[0] * 10 / 27, argBuf[8] + playerState[1] * 10 / 27, 80, playerState[4] > 0?1:0);
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         case 1:
            setColorIndex(134);
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] - argBuf[10] / 2, argBuf[7] + argBuf[9] / 2, argBuf[8] + argBuf[10] / 2);
            drawSpriteOffset(argBuf[7] - argBuf[9] / 2 + 4, argBuf[8] - argBuf[10] / 2 + 8, 375);
            drawSpriteMode(argBuf[7] + 7, argBuf[8] + 42 - imageHeight(0 + charIndex * 9) + 4, 436, 1);
            drawSpriteOffset(argBuf[7], argBuf[8] + 42, 458);
            drawSpriteOffset(argBuf[7] - 7, argBuf[8] + 42, 72);
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         default:
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         }
      }

      setClipRect(0, 0, screenWidth, screenHeight);
   }
}
