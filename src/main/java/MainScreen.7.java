import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MainScreen extends Canvas implements Runnable {
	private static Midlet midlet;
	private static int[] intBuffer;
	private static Display display;
	private static DataInputStream dataStream;
	private static byte[][] dataBlocks = new byte[183][];
	private static int[] options = new int[6];
	private static int langIndex = -10;
	private static int tick = 0;
	private static String[] langCodes = {"en", "de", "es", "it", "fr", "-ar", "-zh", "-ru", "pt", "-nl", "-pl", "-tzh", "-hzh"};
	private static String[] langNames = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Arabic", "Chinese",
			"Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese"};
	private static boolean paused = false;
	private static int[] formatValues = new int[5];
	private static byte[] langFlags = new byte[13];
	private static int loopState = 0;
	private static int resumeStep = 2;
	private static int pendingStep = 0;
	private static int frameTimer;
	private static int[] slotTable = new int[20];
	private static Engine engine;
	private static int inputState;
	private static int auxValue;
	private static int auxState;
	private static boolean started = false;
	private static int elapsed;
	private static final Font font = Font.getFont(0, 0, 8);
	private static Image screenImage = null;
	private static Image frameImage = null;
	private static Image panelImage = null;
	private static Image layerImage = null;
	private static Image animFrameA = null;
	private static Image animFrameB = null;
	private static Image imageBarFull = null;
	private static Image imageBarEmpty = null;
	private static int[] hotspotX = new int[461];
	private static int screenWidth;
	private static int screenHeight;
	private static int[] achievements = new int[4];
	private static byte[][] imageData = new byte[105][];
	private static byte[][] bankB = new byte[11][];
	private static int[] cycleTable;
	private static byte[][] bankC = new byte[27][];
	private static int[] screenData2 = new int[255];
	private static int colorStep;
	private static int inputMode = 0;
	private static int gameState;
	private static int nextScreen;
	private static int prevScreen;
	private static int cursorColumn;
	private static int difficulty = 0;
	private static int phase;
	private static int boardLeft;
	private static int boardRight;
	private static int boardTop;
	private static int boardBottom;
	private static int boardWidth;
	private static int centerX;
	private static int centerY;
	private static int[] playerState = new int[255];
	private static int obstacleCount;
	private static int[] obstacles = new int[255];
	private static int[] enemies = new int[255];
	private static int[] bidLayout = new int[255];
	private static int randomSeed;
	private static int baseSpeed;
	private static int currentCount;
	private static byte[][] messageData = new byte[2][];
	private static int[] counters = new int[79];
	private static int delay;
	private static int[] argBuf = new int[255];
	private static int index;
	private static int subIndex;
	private static int currentFrame;
	private static int slot;
	private static int temp;
	private static int drawX;
	private static int drawY;
	private static int readPos;
	private static int charCount;
	private static int curByte;
	private static int[] levelData;
	private static byte[] buffer;
	private static byte[] mapBytes;
	private static byte[][] dialogs = new byte[2][];
	private static byte[] scratch;
	private static int animFrame;
	private static int blinkFrame;
	private static int menuIndex2 = 0;
	private static int choiceIndex = 0;
	private static int tipIndex;
	private static int listOffset;
	private static int activeTab;
	private static int betAmount = 0;
	private static int deathCode = 0;
	private static int actionCounter;
	private static int lineHeight;
	private static int[] heroStats = new int[8];
	private static int cycleIndex;
	private static int active;
	private static int canDraw = 1;
	private static int busyFlag = 0;
	private static int[] itemTable;
	private static int currentLevel = 0;

	/**
	 * Handles the step named by inputState. Steps 0, 9 and 10 end by clearing inputMode and
	 * starting a 10 ms timer; the other steps return on their own.
	 */
	private final void stepPhase() {
		switch (inputState) {
		case 0:
			if (inputMode == 1) {
				wrapText(72, -1, -1);
				gameState = 29;
			}
			break;
		case 1:
			if (inputMode != 1)
				return;
			phase++;
			paintScreen2();
			flushFrame();
			drawX = 0;
			clearArray(screenData2, 0, 255, 0);
			setPackedByte(screenData2, 2, 109);
			setPackedByte(screenData2, 3, drawX);
			setPackedByte(screenData2, 4, 13);
			switch (drawX) {
			case 0:
				setPackedByte(screenData2, 6, 0);
				packBytes(screenData2, 7, dataBlocks[2], stringLength(dataBlocks[2]));
				writeShort(38, 15213);
				setPackedByte(screenData2, 40, 0);
				packBytes(screenData2, 41, dataBlocks[3], stringLength(dataBlocks[3]));
				mapBytes = allocZeroString(mapBytes, 16);
				mapBytes = unpackBytes(counters, 136, mapBytes, 16);
				packBytes(screenData2, 49, mapBytes, stringLength(mapBytes));
				mapBytes = allocZeroString(mapBytes, 12);
				packBytes(screenData2, 65, mapBytes, stringLength(mapBytes));
				int packed = counters[76];
				// counters[76] is stored big-endian across bytes 77 to 80.
				setPackedByte(screenData2, 77, packed >>> 24);
				setPackedByte(screenData2, 78, packed >> 16 & 255);
				setPackedByte(screenData2, 79, packed >> 8 & 255);
				setPackedByte(screenData2, 80, packed & 255);
				drawY = 0;
				setPackedByte(screenData2, 81, drawY);
				switch (drawY) {
				case 0:
					buffer = unpackBytes(counters, 118, buffer, 9);
					// Zeroing the last byte keeps the packed name within 8 bytes. The same is done
					// for 10 bytes below.
					buffer[8] = 0;
					packBytes(screenData2, 82, buffer, stringLength(buffer));
					buffer = unpackBytes(counters, 126, buffer, 11);
					buffer[10] = 0;
					packBytes(screenData2, 90, buffer, stringLength(buffer));
					for (index = 0; index < 10; index++) {
						subIndex = index;
						temp = counters[0 + subIndex] / 10 + counters[10 + subIndex] / 10;
						writeShort(100 + (index << 1), temp);
						// The high nibble is counters[30 + i] and the low nibble is counters[20 +
						// i], so 3 and 5 give 0x35. The two stay apart only while counters[20 + i]
						// is below 16.
						temp = counters[30 + index] << 4 | counters[20 + index];
						setPackedByte(screenData2, 120 + index, temp);
					}
					writeShort(130, counters[41]);
					writeShort(132, counters[44]);
					colorStep = 134;
					break;
				case 1:
					packBytes(screenData2, 82, messageData[0], stringLength(messageData[0]));
					writeShort(90, actionCounter);
					packBytes(screenData2, 92, messageData[1], stringLength(messageData[1]));
					colorStep = 108;
					if (nextScreen == 23) {
						counters[50] = 1;
					} else if (nextScreen == 22) {
						counters[41] = counters[41] - actionCounter;
					}
					saveUserNv();
					break;
				default:
					break;
				}
				break;
			case 4:
				buffer = allocZeroString(buffer, 8);
				buffer = unpackBytes(counters, 102, buffer, 9);
				packBytes(screenData2, 6, buffer, stringLength(buffer));
				writeShort(14, playerState[1]);
				writeShort(16, actionCounter);
				colorStep = 18;
				break;
			default:
				break;
			}
			// The length goes in front last, because it is only known once the body has been
			// written.
			writeShort(0, colorStep);
			sendPacket(screenData2, colorStep);
			return;
		case 2:
			temp = stringLength(buffer);
			mapBytes = copySubstring(mapBytes, buffer, 0, min(16, temp));
			buffer = copyBytes(buffer, mapBytes);
			index = 0;
			while (index < temp && buffer[index] == 32)
				index++;
			subIndex = temp - 1;
			while (subIndex >= 0 && buffer[subIndex] == 32)
				subIndex--;
			// A name starting with a space is dropped. Because buffer[0] is not a space, index is
			// 0 here, so the character count from readPos 0 matches the copy from index.
			if (index <= subIndex && buffer[0] != 32) {
				// Byte limit of the edited field: 16 in state 24, 10 in state 19, 8 otherwise.
				slot = gameState == 24 ? 16 : gameState == 19 ? 10 : 8;
				temp = min(subIndex - index + 1, slot);
				// count characters, a byte with the high bit set starts a two-byte character
				readPos = 0;
				charCount = 0;
				while (charCount < temp) {
					if (((curByte = buffer[readPos]) & 0x80) <= 0) {
						charCount++;
						readPos++;
						continue;
					}
					// A two-byte character that would pass the limit is left out whole. With a
					// limit of 8, seven single bytes followed by a lead byte keep 7.
					if (charCount + 2 > temp)
						break;
					charCount += 2;
					readPos += 2;
				}
				temp = charCount;
				mapBytes = copySubstring(mapBytes, buffer, index, temp);
				switch (gameState) {
				case 18:
					packBytes(counters, 118, mapBytes, 8);
					break;
				case 19:
					packBytes(counters, 126, mapBytes, 10);
					break;
				case 24:
					// only digits are accepted
					readPos = 1;
					for (temp = 0; temp < stringLength(mapBytes); temp++) {
						// Any byte outside '0' to '9' rejects the whole entry, and the stored
						// value stays as it was.
						if (mapBytes[temp] < 48 || mapBytes[temp] > 57) {
							readPos = 0;
							break;
						}
					}
					if (readPos == 1)
						packBytes(counters, 136, mapBytes, 16);
					break;
				default:
					break;
				}
				saveUserNv();
			}
			busyFlag = 0;
			setClipRect(0, 0, screenWidth, screenHeight);
			menuIndex2 = 0;
			active = 1;
			startTimer(10, 0);
			return;
		case 9:
		case 10:
			break;
		case 18:
			active = 1;
			if (gameState == 0) {
				if (cursorColumn == 9 && phase != 1) {
					actionCounter = 0;
					randomSeed = 0;
					baseSpeed = currentCount;
					phase = 1;
					playerState[20] = 20;
					playSound(16);
				} else {
					gameState = 12;
				}
			} else if (gameState == 28) {
				wrapText(72, -1, -1);
				gameState = 29;
				animFrame = 0;
				inputMode = 0;
				restartGame();
			} else if (gameState == 4) {
				playSound(0);
				getTime(argBuf);
			}
			// Step 18 waits 250 ms before the next tick.
			startTimer(250, 0);
			return;
		default:
			return;
		}
		inputMode = 0;
		startTimer(10, 0);
	}

	/** Call closeNetwork and run step 9 of stepPhase. */
	private final void restartGame() {
		closeNetwork();
		inputState = 9;
		stepPhase();
	}

	/**
	 * Write two bytes at the supplied offset.
	 *
	 * @param offset index of the high byte
	 * @param value value stored in big-endian order
	 */
	private static final void writeShort(int offset, int value) {
		// Only the low 16 bits are kept, so 300 is written as 1, 44.
		setPackedByte(screenData2, offset, value >> 8 & 255);
		setPackedByte(screenData2, offset + 1, value & 255);
	}

	/** Show a screen and update sound, input, and redraw state. */
	private final void pushState(int newScreen) {
		// The last eight screens form a ring. A value of 0 or more is pushed; a negative value
		// from -8 to -1 steps back that many entries. For example, cycleIndex 2 with newScreen -1
		// gives (2 + 7) % 8 = 1.
		cycleIndex = (cycleIndex + (newScreen >= 0 ? 1 : newScreen + 8)) % 8;
		if (newScreen >= 0) {
			heroStats[cycleIndex] = newScreen;
			gameState = newScreen;
		} else
			gameState = heroStats[cycleIndex];
		prevScreen = heroStats[(cycleIndex - 1 + 8) % 8];

		stopSound();

		animFrame = 0;
		blinkFrame = 0;
		currentLevel = 0;
		// Every state except 0 and 10 uses a delay of 100, and so does column 9. States 0 and 10
		// take the delay from itemTable, indexed by counters[46].
		delay = gameState != 10 && gameState != 0 || cursorColumn == 9 ? 100 : itemTable[counters[46]];
		setClipRect(0, 0, screenWidth, screenHeight);
		active = 1;

		if (canDraw == 0 && gameState == 10)
			handleEvent(gameState);

		switch (gameState) {
		case 2:
			canDraw = 0;
			break;
		case 3:
			wrapText(102, -1, -1);
			menuIndex2 = 0;
			break;
		case 4:
			switch (langIndex) {
			case 5:
			case 6:
			case 11:
			case 12:
				// Both images load only while both are null. If the second load fails, animFrameA
				// stays set and the pair is not tried again.
				if (animFrameA == null && animFrameB == null) {
					try {
						String path_1 = "/img_Title_" + langCodes[langIndex] + "_1.png";
						animFrameA = Image.createImage(path_1);
						String path_2 = "/img_Title_" + langCodes[langIndex] + "_2.png";
						animFrameB = Image.createImage(path_2);
					} catch (Exception e) {
						System.out.println("Load Title Image Error");
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			phase = 0;
			resetState();
			// Reads 45 records of four ints from levelData, 180 values in all. The first int of
			// each record is skipped.
			for (subIndex = 0, index = 0; index < 45; index++) {
				subIndex++;
				bidLayout[index] = levelData[subIndex++];
				obstacles[index] = levelData[subIndex++];
				enemies[index] = levelData[subIndex++] - 4;
			}
			playerState[12] = levelData[66];
			playerState[13] = -320;
			playerState[14] = 64;
			playerState[15] = 8;
			playerState[16] = 8;
			phase = 4;
			playSound(0);
			getTime(argBuf);
			break;
		case 7:
			enterScreen();
			choiceIndex = prevScreen == 36 && choiceIndex == 2 ? 1 : 0;
			switch (langIndex) {
			case 2:
			case 5:
			case 6:
			case 11:
			case 12:
				if (imageBarFull == null && imageBarEmpty == null) {
					try {
						String path_1 = "/img_Ready_" + langCodes[langIndex] + ".png";
						imageBarFull = Image.createImage(path_1);
						String path_2 = "/img_Go_" + langCodes[langIndex] + ".png";
						imageBarEmpty = Image.createImage(path_2);
					} catch (Exception e) {
						System.out.println("Load ReadGo Image Error");
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			break;
		case 8:
			index = activeTab;
			temp = counters[44] & 1 << index;
			wrapText(slot = activeTab == 5 && temp != 0 && counters[50] == 0 ? 12 : temp != 0 ? 0 + index
					: 13 + index, 140, 81);
			obstacleCount = 0;
			break;
		case 9:
			dialogs[0] = allocZeroString(dialogs[0], 100);
			dialogs[0] = replaceFormat(dialogs[0], dataBlocks[4], bankB[cursorColumn]);
			dialogs[0] = concatStrings(dialogs[0], imageData[difficulty == 1
					&& (cursorColumn == 9 || cursorColumn == 1) ? 55 + (cursorColumn == 1 ? 0 : 1) : 45
					+ cursorColumn]);
			if (paused)
				wrapText(-1, 150, -1);
			else
				wrapText(-1, -1, -1);
			break;
		case 10:
			prepareRound();
			updateState2();
			// Usually the tip comes from the current column's row. Rarely it comes from row 10
			// instead, except on the first tip of column 9. Rows are pairs of (start, count) in
			// cycleTable, so the row number is doubled.
			temp = (randomBetween(0, 100) <= 10 && (tipIndex != 0 || cursorColumn != 9) ? 10 : cursorColumn) << 1;
			slot = cycleTable[temp] + tipIndex % cycleTable[temp + 1];
			// tipIndex cycles through 0 to 9 across rounds.
			tipIndex = (tipIndex + 1) % 10;
			dialogs[0] = copyBytes(dialogs[0], bankC[slot]);
			wrapText(-1, boardWidth - 8, -1);
			if (difficulty == 1) {
				// Each round at difficulty 1 costs 10 from counters[41], saved at once.
				counters[41] = counters[41] - 10;
				saveUserNv();
			}
			playSound(1);
			break;
		case 11:
			menuIndex2 = 0;
			break;
		case 14:
			active = 0;
			menuIndex2 = 0;
			break;
		case 15:
			wrapText(37, -1, -1);
			menuIndex2 = 0;
			break;
		case 13:
			slot = difficulty == 0 ? 0 : 10;
			counters[slot + cursorColumn] = baseSpeed;
			if (currentCount < baseSpeed)
				counters[(difficulty == 0 ? 20 : 30) + cursorColumn] = betAmount + 1;

			if ((counters[44] & 1) == 0 && randomSeed >= 5000)
				deathCode = deathCode >= 0 ? deathCode << 4 : 0;
			if ((counters[44] & 16) == 0
					&& achievements[(short) 1] >= 5)
				deathCode = deathCode >= 0 ? deathCode << 4 | 4 : 4;
			if ((counters[44] & 8) == 0 && counters[41] >= 2000)
				deathCode = deathCode >= 0 ? deathCode << 4 | 3 : 3;
			if ((counters[44] & 128) == 0 && counters[40] >= 20000)
				deathCode = deathCode >= 0 ? deathCode << 4 | 7 : 7;

			// deathCode queues achievement ids as 4-bit nibbles, the newest in the low nibble.
			// Case 35 takes them off one nibble per visit.
			if (deathCode >= 0 && (counters[44] & 1 << deathCode) == 0)
				counters[44] |= 1 << deathCode;
			else
				deathCode = -1;

			choiceIndex = 0;
			if (difficulty == 0) {
				// Bit cursorColumn of counters[43] is set once per column. It needs a score of
				// 1000, or 100 for column 9.
				if ((counters[43] & 1 << cursorColumn) == 0
						&& ((cursorColumn != 9
								&& randomSeed >= 1000) || (cursorColumn == 9 && randomSeed >= 100))) {
					counters[43] |= 1 << cursorColumn;
					choiceIndex = 2;
				}
				// Clearing three columns from 0 to 8 awards bit 512 of counters[42] only once.
				if ((counters[42] & 512) == 0) {
					temp = 0;
					for (index = 0; index < 9; index++) {
						if ((counters[43] & 1 << index) != 0 && ++temp >= 3) {
							choiceIndex = 3;
							counters[42] |= 512;
							break;
						}
					}
				}
			}
			// Written as a subtraction so the sum can't overflow. The total is capped at 32000, so
			// 31990 plus 20 stores 32000.
			counters[41] = 32000 - actionCounter < counters[41] ? 32000 : counters[41] + actionCounter;
			saveUserNv();

			if (gameState == 13) {
				setClipRect(boardLeft, boardTop, boardRight, boardBottom);
				active = 0;
				playSound(2);
			}
			break;
		case 16:
			choiceIndex = 0;
		case 18:
		case 19:
		case 24:
		case 40:
			menuIndex2 = 0;
			break;
		case 26:
		case 27:
			wrapText(gameState == 26 ? 65 : 66, -1, -1);
			menuIndex2 = 1;
			break;
		case 28:
			obstacleCount = 1;
			clearArray(screenData2, 0, 255, 0);
			stopSound();
			prepareSession();
			animFrame = 5;
			phase = 1;
			paintScreen2();
			flushFrame();
			inputMode = 1;
			scratch = copyBytes(scratch, dataBlocks[1]);
			byte[] code = dataBlocks[2];
			// pendingStep keeps resumeStep before step 1 runs.
			if (matchesCode(new String(code, 0, stringLength(code)), 15121)) {
				pendingStep = resumeStep;
				inputState = 1;
				stepPhase();
			} else {
				inputState = 0;
				stepPhase();
			}
			break;
		case 31:
			index = 0;
			// Finds the first of playerState[3] to playerState[14] that equals 1 and clears it.
			// When there is none, index ends at 12.
			while (index < 12) {
				subIndex = 3 + index;

				if (playerState[subIndex] == 1) {
					playerState[subIndex] = 0;
					break;
				}
				index++;
			}

			if (index >= 12) {
				deathCode = -1;
				if (actionCounter > 0)
					gameState = 32;
				else {
					gameState = 34;
					temp = -1;
				}
			} else {
				deathCode = index;
				nextScreen = 31;
				gameState = 35;
			}
		// Cases 31 to 35 fall through on purpose. Each gameState check runs only the part meant
		// for the state chosen above, and every path ends in the achievement handling of case 35.
		case 32:
			if (gameState == 32) {
				if (stringLength(dialogs[1]) > 0) {
					dialogs[0] = allocZeroString(dialogs[0], 50);
					dialogs[0] = replaceFormat(dialogs[0], imageData[75], dialogs[1]);
				} else
					dialogs[0] = copyBytes(dialogs[0], imageData[76]);

				wrapText(-1, -1, -1);
				argBuf[3] -= lineHeight;
				if (playerState[15] > actionCounter)
					argBuf[3] -= lineHeight;
			}
		case 34:
			if (gameState == 34) {
				choiceIndex = 0;
				menuIndex2 = (screenHeight - 44) / (lineHeight << 1);
				listOffset = 0;
				initTileSets();
			}
		case 35:
			if (deathCode >= 0) {
				activeTab = deathCode & 15;

				deathCode >>= 4;
				if (deathCode <= 0)
					deathCode = -1;
				if (activeTab >= 0) {
					counters[44] |= 1 << activeTab;
					saveUserNv();
					canDraw = 0;
					wrapText(25 + activeTab, -1, -1);
				}
			}
			break;
		case 36:
		case 37:
			menuIndex2 = 1;
			if (gameState == 36 && cursorColumn == 9) {
				dialogs[0] = copyBytes(dialogs[0], imageData[60]);
				choiceIndex = 1;
			} else {
				// With fewer than 500 in counters[41], the second template is shown. It gets 20
				// spare bytes for the formatted numbers.
				choiceIndex = counters[41] < 500 ? 1 : 0;
				byte[] template = imageData[(gameState == 36 ? 57 : 61) + choiceIndex];
				byte[] text = new byte[template.length + 20];
				formatValues[0] = 500;
				formatValues[1] = counters[41];
				formatInto(text, template, formatValues);
				dialogs[0] = text;
			}
			wrapText(-1, -1, (screenHeight << 3) / 10);
			break;
		case 38:
			dialogs[0] = formatWithInt(dialogs[0], imageData[63 + choiceIndex], choiceIndex
					== 1 ? 10 : cursorColumn == 9 ? 100 : 1000);
			wrapText(-1, -1, -1);
			argBuf[3] += 14;
			break;
		case 42:
			wrapText(103, -1, -1);
			menuIndex2 = 1;
			break;
		default:
			break;
		}
		if (canDraw == 0)
			handleEvent(gameState);

		switch (gameState) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 13:
		case 28:
			break;
		default:
			// The menu sound is skipped when leaving states 4 and 28.
			if (prevScreen != 4 && prevScreen != 28)
				playSound(18);
			break;
		}
	}

	private static final void drawBackground() {
		// The sprite is tiled over the whole screen. Its width and height must be positive, or
		// these loops never end.
		for (drawY = 0; drawY < screenHeight; drawY += imageHeight(367)) {
			for (drawX = 0; drawX < screenWidth; drawX += imageWidth(367)) {
				drawSpriteOffset(drawX, drawY, 367);
			}
		}
	}

	private static final void drawOverlay() {
		drawX = 0;
		drawY = centerY - 41;
		index = 0;
		while (true) {
			// Cycles sprites 380 to 387 along one row until the strip reaches the screen width.
			drawSpriteOffset(drawX, drawY, 367 + (13 + index));
			if ((drawX += imageWidth(367 + (13 + index))) >= screenWidth)
				break;
			index = (index + 1) % 8;
		}
		drawSpriteOffset(centerX, screenHeight + 14, 368);
		drawSpriteOffset(centerX, screenHeight + 14, 369);
		drawSpriteOffset(centerX, screenHeight, 370);
		drawSpriteOffset(2, 2, 375);
		drawSpriteOffset(screenWidth / 4 + 5, drawY - 33, 373);
		drawSpriteOffset(screenWidth / 4 + 2, drawY - 59, 372);
		drawSpriteOffset(screenWidth / 4 + 41, drawY - 66, 374);
		drawSpriteOffset((screenWidth << 2) / 5 - 2, drawY - 41, 374);
		drawSpriteOffset((screenWidth << 2) / 5 + 10, drawY - 48, 373);
		drawSpriteOffset((screenWidth << 2) / 5 - 2, drawY - 71, 372);
		drawSpriteOffset(screenWidth / 8, screenHeight / 4, 377);
		drawSpriteOffset(screenWidth / 5, screenHeight * 11 / 16, 377);
		drawSpriteOffset(screenWidth * 5 / 6, (screenHeight << 2) / 5, 376);
		drawSpriteOffset(screenWidth * 11 / 12 + 2, screenHeight * 7 / 8, 377);
		drawSpriteOffset(centerX, centerY + 111, 378);
		drawSpriteOffset(centerX, centerY + 111, 379);
		drawSpriteOffset(screenWidth - 20, screenHeight / 5, 379);
		drawSpriteOffset(screenWidth - 13, screenHeight / 4, 378);
		drawSpriteOffset(screenWidth - 35, screenHeight * 3 / 10, 379);
		drawSpriteOffset(screenWidth - 14, screenHeight * 3 / 5 - 2, 379);
		drawSpriteOffset(screenWidth - 8, screenHeight * 7 / 10 - 2, 378);
		drawSpriteOffset(20, screenHeight / 4, 379);
		drawSpriteOffset(17, screenHeight / 2 - 17, 379);
		drawSpriteOffset(-2, screenHeight / 2 - 10, 378);
		drawSpriteOffset(17, screenHeight / 2 + 8, 378);
		drawSpriteOffset(-2, screenHeight / 2 + 22, 379);
		drawSpriteOffset(11, screenHeight / 3, 371);
		drawSpriteOffset(screenWidth - 23, screenHeight / 2 - 25, 371);
		drawSpriteOffset(screenWidth - 7, screenHeight / 2, 371);
	}

	private static final void drawSideButtons() {
		drawMenuItem(4);
		drawMenuItem(5);
	}

	/** Draw one menu button, icon, or counter. */
	private static final void drawMenuItem(int menuIndex) {
		if (menuIndex < 0) {
			int offY = 0;
			buffer = intToString(buffer, counters[41]);
			// Assumes 8 pixels per digit. The icon is drawn just left of the number.
			drawX = centerX + 8 * stringLength(buffer) / 2 + 5;
			drawY = screenHeight - 1 - imageHeight(353);
			showNumber(counters[41], 2, 1);
			// French and Portuguese shift the icon 5 pixels.
			switch (langIndex) {
			case 4:
				offY = 5;
				break;
			case 8:
				offY = 5;
				break;
			default:
				break;
			}
			drawSpriteOffset(drawX - 8 * stringLength(buffer) - 1 + offY, drawY,
					366);
		} else {
			temp = imageWidth(menuIndex + 275) / 2;
			slot = 0;

			currentFrame = 0;
			drawX = centerX;

			int mutationalrate = 0;
			int population_size = 0;

			// Per-language offsets for labels of different widths. Portuguese also moves the
			// button up 5 pixels.
			switch (langIndex) {
			case 1:
				mutationalrate = -10;
				break;
			case 2:
				mutationalrate = -3;
				break;
			case 3:
				mutationalrate = -20;
				break;
			case 4:
				mutationalrate = -10;
				break;
			case 7:
				mutationalrate = -18;
				break;
			case 8:
				mutationalrate = -15;
				population_size = -5;
				break;
			default:
				break;
			}
			switch (menuIndex) {
			case 0:
				drawX = currentFrame;
				drawY = screenHeight - slot;
				break;
			case 1:
				drawX = centerX - 25;
				drawY = screenHeight - slot;
				break;
			case 2:
				drawX = centerX + 25;
			// Case 2 falls through to set drawY like case 3.
			case 3:
				drawY = screenHeight - slot;
				break;
			case 4:
				drawX -= screenWidth / 6 + hotspotX[menuIndex + 275];
				break;
			case 5:
				drawX += screenWidth / 6 + hotspotX[menuIndex + 275];
				break;
			case 6:
				drawX = screenWidth - currentFrame + mutationalrate;
				drawY = screenHeight - slot;
				break;
			case 7:
			case 8:
				drawX = currentFrame;
				drawY = screenHeight - slot;
				break;
			default:
				break;
			}

			drawSpriteOffset(drawX, drawY + population_size, menuIndex + 275);
			// The highlight marks the side button chosen by menuIndex2. It shows for 3 of every 5
			// blink frames.
			if ((menuIndex == 4 || menuIndex == 5) && menuIndex2 == menuIndex - 4
					&& blinkFrame % 5 < 3)
				drawSpriteOffset(drawX - 4, drawY + population_size, 206);
		}
	}
}
