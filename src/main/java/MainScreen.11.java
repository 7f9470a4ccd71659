import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the menus, dialog text and HUD. All state is static, so every instance shares it.
 */
public final class MainScreen extends Canvas implements Runnable {
	private static Midlet midlet;
	private static int[] palette;

	private static Display display;
	private static DataInputStream dataStream;
	private static byte[][] stringTable2 = new byte[183][];
	private static int[] counters = new int[6];
	private static int langIndex = -10;
	private static int phase2 = 0;
	/**
	 * Indexed by langIndex and parallel to langNames. Entries 5, 6, 11 and 12 are the languages
	 * that wrapText splits by measured width instead of at spaces.
	 */
	private static String[] langCodes = {"en", "de", "es", "it", "fr", "-ar", "-zh", "-ru", "pt", "-nl", "-pl", "-tzh", "-hzh"};
	private static String[] langNames = {"English", "Deutsch", "Español", "Italiano", "Français", "Arabic", "Chinese", "Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese"};
	private static String message = null;
	private int[] cursorPos = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	private int scrollY = 0;
	private static boolean paused = false;
	private static int[] counters2 = new int[5];
	private static int stateRunning = 1;
	private static Image bgImage = null;
	private static Image logoImage = null;
	private static Image backgroundImage = null;
	private static Image eyeImage = null;
	private static Image imageBarFull = null;
	private static Image imageBarEmpty = null;
	private static Graphics graphics;
	private static int alphaLevel = 0;
	private static Font textFont = MainScreen.systemFont;
	private static int screenWidth;
	private static int screenHeight;
	private static byte[][] imageData = new byte[105][];
	private static int[] colorTable = new int[255];
	private static byte[] labelData;
	private static int gameState;
	private static int difficulty = 0;
	private static int phase;
	private static int boardWidth;
	private static int centerX;
	private static int centerY;
	private static int[] playerState = new int[255];
	private static int obstacleCount;
	private static int enemyCount;
	private static int directionCount;
	private static int hitCount;
	private static int[] obstacles = new int[255];
	private static int[] enemies = new int[255];
	private static int[] angles = new int[255];
	private static int[] markerLayout = new int[255];
	private static int[] bidLayout = new int[255];
	private static int score = 0;
	private static int bonusValue = 10;
	private static int[] argBuf = new int[255];
	/**
	 * The fields from index through textWidth are scratch shared by the drawing helpers. Many
	 * helpers overwrite them (drawFrame loops on index, drawOutlined leaves cursorX and cursorY at
	 * 2), so no value in them survives a helper call.
	 */
	private static int index;
	private static int angle;
	private static int cameraOffset;
	private static int angle2;
	private static int cellCount;
	private static int delta;
	private static int drawX;
	private static int drawY;
	private static int byteIdx;
	private static int charCode;
	private static int cipherByte;
	private static int cursorX;
	private static int alpha;
	private static int cursorY;
	private static int advance;
	private static int textWidth;
	private static byte[] buffer;
	private static byte[][] dialogs = new byte[2][];
	private static int animFrame;
	private static int animFrame2;
	private static int menuIndex2 = 0;
	private static int choiceIndex = 0;
	private static int animStep;
	private static int deathCode = 0;
	private static int lineHeight;
	private static int heroY;
	private static SceneState sceneState = new SceneState();
	private static byte[][] sceneBanks = new byte[16][];
	private static int[] cellPositions;
	private static char[] charBuffer = new char[100];

	private static final void wrapText(int textId, int width, int textOffset) {
		if (textId >= 0) {
			dialogs[0] = copyBytes(dialogs[0], imageData[textId]);
		}
		if (width < 0) {
			// The default width is the smaller of the board and 90% of the screen, for example 216
			// on a 240 px screen, and 4 px less in state 15.
			width = minOf(boardWidth, screenWidth * 9 / 10) - ((gameState == 15) ? 4 : 0);
		}
		if (textOffset < 0) {
			textOffset = screenHeight * 6 / 10;
		}
		// argBuf layout: 0 width, 1 box height, 2 left x, 3 top y, 4 visible lines, 5 total lines,
		// 6 first visible line.
		argBuf[0] = width;
		argBuf[1] = textOffset;
		argBuf[2] = centerX - width / 2;
		// For example, a 192 px box with 16 px lines gives 194 / 16 + 1 = 13 visible lines.
		argBuf[4] = (textOffset + 2) / lineHeight + 1;
		drawX = 0;
		cellCount = 0;
		delta = 0;
		cameraOffset = 0;
		angle = 0;
		index = 0;
		switch (langIndex) {
			// languages written without spaces are split by measured width; '&' forces a line break
			case 5:
			case 6:
			case 11:
			case 12: {
				sceneState.lineCount = (sceneState.position = (sceneState.lineStart = (sceneState.wordLength = 0)));
				try {
					String text = new String(dialogs[0], "UTF-8").trim();
					int lineIndex = 0;
					int lineBegin = 0;
					int measureStart = 0;
					// The first pass only counts lines so sceneBanks can be sized exactly. Both
					// passes must use the same break test, or lineIndex would run past the array.
					for (int pos = 0; pos < text.length(); pos++) {
						if (text.substring(pos, pos + 1).equals("&")) {
							measureStart = pos + 1;
							sceneState.lineCount++;
						} else if (textFont.stringWidth(text.substring(measureStart, pos + 1)) >= argBuf[0]) {
							sceneState.lineCount++;
							measureStart = pos + 1;
						}
					}
					sceneState.lineCount++;
					sceneBanks = new byte[sceneState.lineCount][];
					int segmentStart = 0;
					for (int pos = 0; pos < text.length(); pos++) {
						String segment;
						if (text.substring(pos, pos + 1).equals("&")) {
							sceneBanks[lineIndex] = text.substring(lineBegin, pos).getBytes("UTF-8");
							lineBegin = (segmentStart = pos + 1);
							lineIndex++;
						} else if (textFont.stringWidth(segment = text.substring(segmentStart, pos + 1)) >= argBuf[0]) {
							sceneBanks[lineIndex] = segment.getBytes("UTF-8");
							lineBegin = (segmentStart = pos + 1);
							lineIndex++;
						}
					}
					// This stores the text after the last break. It is empty if the text ended on
					// a break.
					sceneBanks[sceneState.lineCount - 1] = text.substring(lineBegin, text.length()).getBytes("UTF-8");
					argBuf[5] = sceneState.lineCount;
					argBuf[6] = 0;
					// The top is the lower of "box centered" and "text centered", minus 7. For
					// centerY 160, a 192 px box and 3 lines of 16 px: max(64, 136) - 7 = 129.
					argBuf[3] = maxOf(centerY - argBuf[1] / 2, centerY - (((gameState == 10) ? heroY : lineHeight) * argBuf[5]) / 2) - 7;
				} catch (Exception e) {
					System.out.println("StringLineSplit error");
					e.printStackTrace();
				}
				return;
			}
		}
		switch (gameState) {
			case 9:
			case 36:
			case 37:
			case 38:
				sceneState.maxWidth = 220;
				break;
			default:
				sceneState.maxWidth = 280;
				break;
		}
		sceneState.maxWidth = argBuf[0];
		// The old lines are released before reallocating. This path has room for 16 lines.
		sceneBanks = (byte[][]) null;
		System.gc();
		sceneBanks = new byte[16][];
		sceneState.lineCount = (sceneState.position = (sceneState.lineStart = (sceneState.wordLength = 0)));
		// word wrap on spaces; byte 38 ('&') forces a line break, byte 0 ends the text
		while (true) {
			// The text must end in a 0 byte; nothing else stops this loop.
			sceneState.currentChar = dialogs[0][sceneState.position];
			if (sceneState.currentChar == 0) {
				break;
			}
			sceneState.step = 1;
			// A space at the start of any line after the first is skipped.
			if (sceneState.lineCount != 0 && sceneState.lineStart == sceneState.position && sceneState.currentChar == 32) {
				sceneState.lineStart++;
				sceneState.position++;
			} else {
				// lineBuffer is the current line up to and including the character being tried.
				sceneState.lineBuffer = copySubstring(sceneState.lineBuffer, dialogs[0], sceneState.lineStart, sceneState.position - sceneState.lineStart + sceneState.step);
				if (sceneState.currentChar == 32) {
					sceneState.wordLength = 0;
				} else {
					sceneState.wordLength++;
				}
				int lineLength = stringLength(sceneState.lineBuffer);
				if (charBuffer.length < lineLength) {
					charBuffer = new char[lineLength];
				}
				for (int charIndex = 0; charIndex < lineLength; charIndex++) {
					// Each byte becomes one char for measuring.
					charBuffer[charIndex] = (char) sceneState.lineBuffer[charIndex];
				}
				if (textFont.charsWidth(charBuffer, 0, lineLength) <= sceneState.maxWidth && sceneState.currentChar != 38) {
					sceneState.position += sceneState.step;
				} else if (sceneState.currentChar != 32 && dialogs[0][sceneState.position + 1] != 32 && sceneState.currentChar != 38) {
					sceneState.position -= sceneState.wordLength;
					sceneState.currentChar = dialogs[0][sceneState.position];
					sceneBanks[sceneState.lineCount] = copySubstring(sceneBanks[sceneState.lineCount], dialogs[0], sceneState.lineStart, sceneState.position - sceneState.lineStart);
				} else {
					// A '&' is left out of the stored line, while an overflowing space stays in
					// it. Either way position++ steps past the character.
					if (sceneState.currentChar == 38) {
						sceneBanks[sceneState.lineCount] = copySubstring(sceneBanks[sceneState.lineCount], dialogs[0], sceneState.lineStart, sceneState.position - sceneState.lineStart);
					} else {
						sceneBanks[sceneState.lineCount] = copyBytes(sceneBanks[sceneState.lineCount], sceneState.lineBuffer);
					}
					sceneState.lineStart++;
					sceneState.position++;
					sceneState.currentChar = dialogs[0][sceneState.position];
				}
				sceneState.wordLength = 0;
				sceneState.lineStart = sceneState.position;
				sceneState.lineCount++;
				// Records the start of each line after the first.
				sceneState.lineBreaks[sceneState.lineCount] = sceneState.position;
			}
		}
		// Stores the unfinished last line. Empty text leaves lineCount at 0.
		if (sceneState.position != 0) {
			sceneBanks[sceneState.lineCount] = copySubstring(sceneBanks[sceneState.lineCount], dialogs[0], sceneState.lineStart, sceneState.position - sceneState.lineStart);
			sceneState.lineCount++;
		}
		argBuf[5] = sceneState.lineCount;
		argBuf[6] = 0;
		argBuf[3] = maxOf(centerY - argBuf[1] / 2, centerY - (((gameState == 10) ? heroY : lineHeight) * argBuf[5]) / 2) - 7;
	}

	private static final void drawFrame(int style, int color, int x, int y, int halfWidth, int halfHeight) {
		switch (style) {
			// In style 0, y is the top edge and halfHeight is the full height. The edges stop 5 px
			// short of each end so the corner sprites can cover the gap.
			case 0:
				charCode = 5;
				setColorIndex(2);
				fillRect(x - halfWidth + charCode, y, x + halfWidth - charCode - 1, y + 1);
				fillRect(x - halfWidth + charCode, y + halfHeight - 2, x + halfWidth - charCode - 1, y + halfHeight - 1);
				fillRect(x - halfWidth, y + charCode, x - halfWidth + 1, y + halfHeight - charCode - 1);
				fillRect(x + halfWidth - 2, y + charCode, x + halfWidth - 1, y + halfHeight - charCode - 1);
				// corner sprites
				for (index = 0; index < 4; index++) {
					drawSpriteOffset(x - halfWidth + ((index % 2 == 0) ? 0 : (halfWidth << 1) - 1), y + ((index / 2 < 1) ? 0 : halfHeight - 1), 171 + (11 + index));
				}
				break;
			case 1:
			// Style 1 or 2 draws a panel whose bottom right is cut out to fit the corner sprite
			// drawn last.
			case 2: {
				byteIdx = 3;
				textWidth = (style == 1) ? 64 : 17;
				cursorX = imageWidth(171 + textWidth);
				cursorY = imageHeight(171 + textWidth);
				setColorIndex(129);
				fillRect(x - halfWidth, y - halfHeight + 1, x + halfWidth, y + halfHeight - cursorY);
				fillRect(x - halfWidth, y + halfHeight - cursorY, x + halfWidth - cursorX, y + halfHeight - 2);
				if (style == 2) {
					setColorIndex(1);
				}
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y - halfHeight);
				if (style == 2) {
					drawVLine(x - halfWidth, y - halfHeight + 1, y + halfHeight - byteIdx + 1);
					drawVLine(x + halfWidth, y - halfHeight + 1, y + halfHeight - cursorY + 2);
				}
				setColorIndex((style == 1) ? 90 : 2);
				for (charCode = 0; charCode < byteIdx; charCode++) {
					drawHLine(x - halfWidth + ((charCode > byteIdx - 2) ? (charCode - (byteIdx - 2)) : 0), x + halfWidth - cursorX, y + halfHeight - byteIdx + 1 + charCode);
				}
				setColorIndex((style == 1) ? 129 : 1);
				for (charCode = 0; charCode < maxOf(1, byteIdx - 2); charCode++) {
					drawHLine(x - halfWidth + charCode, x + halfWidth - cursorX, y + halfHeight - byteIdx + 1 + charCode);
				}
				drawSpriteOffset(x + halfWidth, y + halfHeight, 171 + textWidth);
				break;
			}
			// Shortening the first two and last two rows by 1 and 2 px rounds the corners.
			case 3:
				setColorIndex(color);
				fillRect(x - halfWidth, y - halfHeight + 2, x + halfWidth, y + halfHeight - 2);
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y - halfHeight + 1);
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y + halfHeight - 1);
				drawHLine(x - halfWidth + 2, x + halfWidth - 2, y - halfHeight);
				drawHLine(x - halfWidth + 2, x + halfWidth - 2, y + halfHeight);
				break;
			// Height comes from sprite 186, so halfHeight is ignored. Sprites 186 and 187 are the
			// end caps.
			case 4: {
				setColorIndex(0);
				int halfCap = imageHeight(186) / 2;
				fillRect(x - halfWidth, y - halfCap + 1, x + halfWidth, y + halfCap - 1);
				setColorIndex(2);
				fillRect(x - halfWidth, y - halfCap, x + halfWidth - 1, y - halfCap + 1);
				fillRect(x - halfWidth, y + halfCap - 2, x + halfWidth - 1, y + halfCap - 1);
				drawSpriteOffset(x - halfWidth, y - halfCap, 186);
				drawSpriteOffset(x + halfWidth - 1, y - halfCap, 187);
				break;
			}
		}
	}

	private static final void drawSelector(int iconIndex, int frame, int mode) {
		switch (mode) {
			case 2:
			case 5:
			case 6:
			case 11:
			case 12:
				if (frame < 20) {
					// Frames below 20 show the full bar and later frames the empty one. Odd frames
					// draw 2 px lower.
					graphics.drawImage(imageBarFull, centerX, drawY + ((frame % 2 == 0) ? 0 : 2), 17);
				} else {
					graphics.drawImage(imageBarEmpty, centerX, drawY + ((frame % 2 == 0) ? 0 : 2), 17);
					// Offsets are scaled by 10/27 and doubled. A table value of 27 moves the icon
					// 20 px.
					drawSpriteOffset(drawX + ((cellPositions[delta] * 10 / 27) << 1), drawY + ((cellPositions[delta + 1] * 10 / 27) << 1), 255);
				}
				break;
			default:
				drawSpriteOffset(drawX + ((cellPositions[delta] * 10 / 27) << 1), drawY + ((cellPositions[delta + 1] * 10 / 27) << 1), 171 + (iconIndex + 77 + ((frame < 20) ? 0 : 5)));
				break;
		}
	}

	private static final void drawMenuItem(int item, int sprite) {
		int xShift = 0;
		// Per-language x shifts keep some labels in place.
		switch (langIndex) {
			case 2:
				switch (sprite) {
					case 20:
						xShift = -10;
						break;
					default:
						xShift = 0;
						break;
				}
				break;
			case 6:
			case 11:
			case 12:
				switch (sprite) {
					case 19:
						xShift = 0;
						break;
					case 20:
						xShift = 0;
						break;
					case 21:
						xShift = -20;
						break;
					default:
						xShift = 0;
						break;
				}
				break;
			case 7:
				switch (sprite) {
					case 19:
						xShift = 0;
						break;
					case 20:
						xShift = -10;
						break;
					case 21:
						xShift = -35;
						break;
					default:
						xShift = 0;
						break;
				}
				break;
			case 8:
				switch (sprite) {
					case 19:
						xShift = 0;
						break;
					case 20:
						xShift = -25;
						break;
					case 21:
						xShift = 0;
						break;
					default:
						xShift = 0;
						break;
				}
				break;
			default:
				break;
		}
		if (item == menuIndex2) {
			// the selected item wobbles along the cell position table
			advance = animFrame % 4;
			cursorX = cellPositions[advance] * 10 / 27;
			cursorY = cellPositions[advance + 1] * 10 / 27;
			if (gameState == 5) {
				// State 5 draws the highlighted item with the sprite 6 further on.
				drawSprite(centerX, drawY + cursorY, 143 + (sprite + 6));
			} else if (sprite == 22) {
				drawSprite(centerX, drawY + cursorY, sprite + 143);
			} else {
				drawSpriteOffset(drawX + cursorX + xShift, drawY + cursorY, sprite + 143);
			}
		} else if (gameState == 5) {
			drawSprite(centerX, drawY, sprite + 143);
		} else if (sprite == 22) {
			drawSprite(centerX, drawY, sprite + 143);
		} else {
			drawSpriteOffset(drawX + xShift, drawY, sprite + 143);
		}
	}

	private static final void drawMenuItemRight(int item, int sprite) {
		if (item == menuIndex2) {
			advance = animFrame % 4;
			cursorX = cellPositions[advance] * 10 / 27;
			cursorY = cellPositions[advance + 1] * 10 / 27;
			if (gameState == 5) {
				drawSprite(centerX, drawY + cursorY, 143 + (sprite + 6));
			} else if (gameState == 11) {
				// In state 11, item 2 sits 15 px left of center.
				if (item == 2) {
					drawSprite(centerX + cursorX - 15, drawY + cursorY, sprite + 143);
				} else {
					drawSprite(centerX + cursorX, drawY + cursorY, sprite + 143);
				}
			} else {
				drawSprite(centerX + cursorX, drawY + cursorY, sprite + 143);
			}
		} else if (gameState == 5) {
			drawSprite(centerX, drawY, sprite + 143);
		} else if (gameState == 11) {
			if (item == 2) {
				drawSprite(centerX - 15, drawY, sprite + 143);
			} else {
				drawSprite(centerX, drawY, sprite + 143);
			}
		} else {
			drawSprite(centerX, drawY, sprite + 143);
		}
	}

	private static final void drawHeader(int titleId, int style) {
		if (style == 0) {
			textWidth = 59;
			advance = 8;
			cipherByte = 134;
			drawFrame(3, cipherByte, centerX, screenHeight / 10 + advance, textWidth, advance);
			// A negative titleId draws the text in buffer. Below 12 a centered sprite is drawn,
			// otherwise an offset sprite 13 px right.
			if (titleId < 0) {
				setPaletteAlpha(2, cipherByte, 1);
				drawText(centerX, screenHeight / 10 + 4, buffer);
			} else if (titleId < 12) {
				drawSprite(centerX, screenHeight / 10 + 1, titleId + 143);
			} else {
				drawSpriteOffset(centerX + 13, screenHeight / 10, titleId + 143);
			}
		} else if (style == 1) {
			textWidth = 17;
			advance = 60;
			setColorIndex(86);
			// The band is 120 x 17 px with sprite 256 drawn at four points along its top and
			// bottom.
			fillRect(centerX - advance, drawY, centerX + advance - 1, drawY + textWidth);
			drawSpriteOffset(centerX - advance, drawY, 256);
			drawSpriteOffset(centerX, drawY, 256);
			drawSpriteOffset(centerX - advance, drawY + textWidth - 1, 256);
			drawSpriteOffset(centerX, drawY + textWidth - 1, 256);
			alphaLevel = 1;
			drawOutlined(centerX, drawY + 3);
		}
	}

	private static final void scrollBar() {
		// only shown when there are more lines than fit on screen
		if (argBuf[5] > argBuf[4]) {
			drawX = screenWidth - 7;
			drawY = argBuf[3] + 1 + ((gameState == 15) ? lineHeight : 0);
			delta = argBuf[4] * lineHeight - 4 - ((gameState == 15) ? lineHeight : 0);
			// Thumb height is the track divided by the page count, rounded up. For 10 lines with 4
			// visible and a 60 px track: 3 pages, so 60 / 3 + 1 = 21 px. The thumb is clamped to
			// the track end below.
			cellCount = delta / (argBuf[5] / argBuf[4] + (argBuf[5] % argBuf[4] == 0 ? 0 : 1)) + 1;
			index = ((argBuf[6] == 0) ? 0 : (argBuf[6] / argBuf[4]));
			setColorIndex(121);
			fillRect(drawX, drawY + index * cellCount, drawX + 4, minOf(drawY + delta, drawY + index * cellCount + cellCount));
			setColorIndex(51);
			int left = drawX;
			int top = drawY;
			int right = drawX + 4;
			int bottom = drawY + delta;
			if (left > right) {
				int swap = left;
				left = right;
				right = swap;
			}
			if (top > bottom) {
				int swap = top;
				top = bottom;
				bottom = swap;
			}
			graphics.drawRect(left, top, right - left, bottom - top);
		}
	}

	private static final void drawTextLines() {
		cameraOffset = argBuf[6];
		int lineOffset = 0;
		switch (gameState) {
			case 9:
				lineOffset = 10;
				break;
			default:
				// When paused, x is the right edge of the box; otherwise it is the box center.
				if (paused) {
					cursorX = argBuf[2] + argBuf[0];
					alpha = argBuf[2] + argBuf[0] / 2;
					alphaLevel = 2;
				} else {
					cursorX = argBuf[2] + argBuf[0] / 2;
					alphaLevel = 1;
				}
				break;
		}
		setPaletteColor((gameState != 15) ? 3 : 51, 0);
		// cameraOffset - argBuf[6] is the row on screen. The loop stops after argBuf[4] rows or at
		// the last line.
		for (index = argBuf[6]; index < argBuf[5] && cameraOffset < argBuf[6] + argBuf[4]; index++) {
			if (gameState == 10) {
				int lineX = cursorX;
				int lineY = argBuf[3] + ((gameState == 10) ? heroY : lineHeight) * (cameraOffset - argBuf[6]) + lineOffset;
				byte[] line = sceneBanks[index];
				// outlined text: draw the outline color around, then the text on top
				setPaletteColor(3, 0);
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						if (cursorX != 0 || cursorY != 0) {
							drawText(lineX + dx, lineY + dy, line);
						}
					}
				}
				setPaletteColor(0, 0);
				drawText(lineX, lineY, line);
			} else {
				drawText(cursorX, argBuf[3] + ((gameState == 10) ? heroY : lineHeight) * (cameraOffset - argBuf[6]) + lineOffset, sceneBanks[index]);
			}
			cameraOffset++;
		}
	}

	private static final void showNumber(int value, int align, int digitSet) {
		// Negative values draw nothing.
		if (value >= 0) {
			buffer = intToString(buffer, value);
			drawDigitString(align, digitSet);
		}
	}

	private static final void drawDigitString(int align, int digitSet) {
		cursorX = drawX;
		cursorY = drawY;
		int xOffset = 0;
		for (byteIdx = 0; byteIdx < stringLength(buffer); byteIdx++) {
			// align 0 draws left to right, otherwise digits are taken from the end
			charCode = ((align == 0) ? byteIdx : (stringLength(buffer) - byteIdx - 1));
			// Digit sprites start at 341. Set 1 is 12 sprites further on and adds 1 px spacing.
			textWidth = buffer[charCode] - 48 + ((digitSet == 1) ? 12 : 0);
			advance = imageWidth(341 + textWidth) + ((digitSet == 1) ? 1 : 0);
			// With align 2, drawX is the right edge and each digit moves the cursor left before it
			// is drawn.
			if (align == 2) {
				cursorX -= advance;
			}
			switch (langIndex) {
				case 8:
					xOffset = 5;
					break;
				default:
					break;
			}
			drawSpriteOffset(cursorX + xOffset, cursorY, 341 + textWidth);
			if (align == 0) {
				cursorX += advance;
			}
		}
	}

	private static final void drawOutlined(int x, int y) {
		// Color 3 is drawn at the 8 neighbouring offsets, then color 0 on top.
		setPaletteColor(3, 0);
		for (cursorY = -1; cursorY <= 1; cursorY++) {
			for (cursorX = -1; cursorX <= 1; cursorX++) {
				if (cursorX != 0 || cursorY != 0) {
					drawText(x + cursorX, y + cursorY, buffer);
				}
			}
		}
		setPaletteColor(0, 0);
		drawText(x, y, buffer);
	}

	private static final void moveSelection(int direction) {
		// choiceIndex 6 to 15 share labelData entry 6. Each entry is a pair of columns and rows.
		byteIdx = ((choiceIndex >= 6 && choiceIndex < 16) ? 6 : choiceIndex);
		cursorX = labelData[byteIdx << 1];
		cursorY = labelData[(byteIdx << 1) + 1];
		// Moving forward stops once animStep + menuIndex2 reaches columns - 1; moving back stops
		// at 0.
		if (direction != 0 && (!(direction > 0) || animStep + menuIndex2 >= cursorX - 1) && (!(direction < 0) || animStep <= 0)) {
			return;
		}
		byteIdx = (animStep + ((direction == 0) ? 0 : ((direction > 0) ? 1 : -1))) * cursorX;
		charCode = 0;
		while ((direction >= 0 || byteIdx >= 0) && (direction < 0 || byteIdx < cursorX * cursorY)) {
			// Each cell reads two 16-bit big-endian values. A cell counts as empty only when both
			// are 0.
			cameraOffset = (getPackedByte(colorTable, byteIdx) << 8) | getPackedByte(colorTable, byteIdx + 1);
			angle2 = (getPackedByte(colorTable, byteIdx + 2) << 8) | getPackedByte(colorTable, byteIdx + 3);
			// count only non-empty cells
			if ((cameraOffset != 0 || angle2 != 0) && ++charCode >= menuIndex2) {
				if (direction > 0) {
					animStep = minOf(byteIdx / cursorX, cursorX - 1);
				}
				if (direction != 0) {
					break;
				}
			}
			byteIdx += ((direction >= 0) ? cursorX : (-cursorX));
		}
		if (direction < 0) {
			animStep = maxOf(byteIdx / cursorX, 0);
		} else if (direction == 0) {
			// Direction 0 scans every row and stores the non-empty count.
			playerState[5] = charCode;
		}
	}

	private static final void initTileSets() {
		// Cleared first so bytes from a larger previous layout do not remain.
		clearArray(colorTable, 0, 255, 0);
		angle = ((choiceIndex >= 6 && choiceIndex < 16) ? 6 : choiceIndex);
		cellCount = labelData[angle << 1] * labelData[(angle << 1) + 1];
		if (choiceIndex == 0 || choiceIndex == 1) {
			delta = ((choiceIndex == 0) ? 0 : 224);
			for (index = 0; index < cellCount; index++) {
				setPackedByte(colorTable, index, getPackedByte(obstacles, delta + index));
			}
		} else if (choiceIndex >= 6 && choiceIndex < 16) {
			// For example, choiceIndex 11 reads angles from offset 108.
			delta = (choiceIndex - 6) % 4 * 108;
			for (index = 0; index < cellCount; index++) {
				if (choiceIndex < 10) {
					setPackedByte(colorTable, index, getPackedByte(enemies, delta + index));
				} else if (choiceIndex < 14) {
					setPackedByte(colorTable, index, getPackedByte(angles, delta + index));
				} else {
					setPackedByte(colorTable, index, getPackedByte(markerLayout, delta + index));
				}
			}
		} else {
			delta = ((choiceIndex == 2) ? 0 : ((choiceIndex == 3) ? 156 : ((choiceIndex == 4) ? 264 : 372)));
			for (index = 0; index < cellCount; index++) {
				setPackedByte(colorTable, index, getPackedByte(bidLayout, delta + index));
			}
		}
		// Recounts the non-empty cells into playerState[5] for the new layout.
		moveSelection(0);
	}

	private static final int approxDistance(int x1, int y1, int x2, int y2) {
		int dx = absOf(x1 - x2);
		int dy = absOf(y1 - y2);
		int minD = minOf(dx, dy);
		// octagonal approximation of the euclidean distance
		return dx + dy - (minD >> 1) - (minD >> 2) + (minD >> 3);
	}

	private static final void resetState() {
		clearArray(playerState, 0, 255, 0);
		clearArray(bidLayout, 0, 255, 0);
		clearArray(obstacles, 0, 255, 0);
		clearArray(enemies, 0, 255, 0);
		clearArray(angles, 0, 255, 0);
		clearArray(markerLayout, 0, 255, 0);
		hitCount = 0;
		directionCount = 0;
		enemyCount = 0;
		obstacleCount = 0;
		// Difficulty 1 starts with 2000 points. The bonus is 10 at difficulty 0 and 20 otherwise.
		score = (difficulty == 1 ? 2000 : 0);
		bonusValue = ((difficulty == 0) ? 10 : 20);
		animFrame2 = 0;
		phase = 0;
		deathCode = -1;
	}
}
