import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * All game data lives in static fields, shared by every method and thread of the class.
 */
public final class MainScreen extends Canvas implements Runnable
{
    // resource & draw data
    private static Midlet midlet;
    private static int[] palette;
    private static Display display;
    private static DataInputStream dataStream;
    /**
     * Holds the 183 strings read by loadBanks; the four banks are views into it.
     */
    private static byte[][] strings = new byte[183][];
    private static int[] options = new int[6];
    /**
    * Negative means no language chosen yet; run() waits while it stays negative.
    */
    private static int langIndex = -10;
    private static int phase2 = 0;
    /**
     * Parallel to langNames; langIndex selects an entry in both.
     */
    private static String[] langCodes = {"en", "de", "es", "it", "fr", "-ar", "-zh", "-ru", "pt", "-nl", "-pl", "-tzh", "-hzh"};
    private static String[] langNames = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Arabic", "Chinese", "Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese"};
    private static String locale = null;
    private int[] langMatches = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int langMatchCount = 0;
    private static boolean rightToLeft = false;
    // general gameplay data
    private static int[] formatArgs = new int[5];
    /**
     * Thirteen bytes, so intToString can reuse it without reallocating.
     */
    private static byte[] digitBuffer = new byte[13];
    private static int coins = 0;
    private static int stateConnecting = 1;
    private static int stateConnected = 2;
    private static int connectionState = 0;
    private static Player[] players = new Player[19];
    // audio
    private static int soundIndex;
    private static Random random = new Random();
    // quarter sine wave, scaled to 0..100
    private static int[] sineTable = {0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 19, 20, 22, 24, 25, 27, 29, 30, 32, 34, 35, 37, 39,
            40, 42, 43, 45, 46, 48, 50, 51, 52, 54, 55, 57, 58, 60, 61, 62, 64, 65, 66, 68, 69, 70, 71, 73, 74, 75, 76,
            77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 89, 90, 91, 92, 92, 93, 93, 94, 95, 95, 96, 96, 97, 97,
            97, 98, 98, 98, 99, 99, 99, 99, 99, 99, 99, 99, 100};
    // inverse cosine in degrees for ratios 0..100
    private static int[] acosTable = {90, 89, 89, 88, 88, 87, 87, 86, 85, 85, 84, 84, 83, 83, 82, 81, 81, 80, 80, 79, 78, 78,
            77, 77, 76, 76, 75, 74, 74, 73, 73, 72, 71, 71, 70, 70, 69, 68, 68, 67, 66, 66, 65, 65, 64, 63, 63, 62, 61,
            61, 60, 59, 59, 58, 57, 57, 56, 55, 55, 54, 53, 52, 52, 51, 50, 49, 49, 48, 47, 46, 46, 45, 44, 43, 42, 41,
            41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 28, 27, 26, 24, 23, 22, 20, 18, 16, 14, 11, 8, 0};
    /**
    * Set while the canvas is hidden; the run loop skips timers and queued keys until showNotify
    * clears it.
    */
    private static boolean suspended = false;
    private static Thread gameThread;
    private static long[] timerDelays = new long[3];
    private static long[] timerStarts = new long[3];
    private static boolean[] timerRepeats = new boolean[3];
    private static int keyHead;
    private static int keyTail;
    private static int[] keyQueue = new int[20];
    private static StreamConnection connection;
    private static PacketReader packetReader;
    private static DataOutputStream outStream;
    /**
     * Key code after the remapping at the top of handleKey: 4, 6 and 8 become 16, 17 and 19, 21
     * becomes 20 in most states, and 13 and 22 are swapped depending on state.
     */
    private static int inputState;
    private static int baseWidth;
    private static int baseHeight;
    private static boolean showBuffer = false;
    private static int windowedHeight;
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static int progressTotal = 0;
    private static int progress = 0;
    private static Image numberImage = null;
    private static Image logoImage = null;
    private static Image waterImage = null;
    private static Image eyeImage = null;
    private static Image splashImage = null;
    private static Image comImage = null;
    private static Image titleImageA = null;
    private static Image titleImageB = null;
    private static Image readyImage = null;
    private static Image goImage = null;
    // maps key codes ('#', '*', '0'..'9' and game keys) to button indices
    private static final int[] keyToIndex = {
        -1, 18, 16, -1, -1, 17, 19, -1, 20, -1,
        13, 21, 22, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, 12, -1, -1, -1, -1,
        -1, -1, 11, -1, -1, -1, -1, -1, 10, 1,
        2, 3, 4, 5, 6, 7, 8, 9, -1, -1
    };
    private static Image bufferImage;
    private static Graphics graphics;
    private static Image altBufferImage;
    private static Graphics altBufferGraphics;
    private static Image[] hotspotImages = new Image[461];
    private static int[] hotspotX = new int[461];
    private static int[] hotspotY = new int[461];
    private static InputStream inputStream = null;
    private static byte[] readBuf = new byte[1032];
    private static byte[] lenBuf = new byte[2];
    private static int readPos = 0;
    private static int readLen = 0;
    private static int textColor = 0;
    private static int textAlign = 0;
    private static int colorMode = 3;
    private static int currentColor = 0;
    private static Font textFont = smallFont;
    private static byte[] soundTable;
    private static int[] soundIds;
    private static int screenWidth;
    private static int screenHeight;
    private static int[] charFrames;
    private static int[] achievements = new int[4];
    private static int[] indexTable = new int[79];
    private static byte[] cipherKey;
    private static byte[] frameOffsets;
    private static int[] frameIndex;
    private static byte[] charStats;
    private static byte[] ropeSlants;
    private static byte[] frameData;
    private static int[] frameOffsets2;
    private static byte[] frameFlags;
    private static int[] jumpOffsets;
    private static int[] animTable;
    private static byte[] levelTags;
    private static byte[] hitData;
    private static byte[] boxData;
    private static byte[] bonusData;
    private static byte[][] texts = new byte[105][];
    private static byte[][] charNames = new byte[13][];
    private static byte[][] gameNames = new byte[11][];
    private static int[] tipRanges;
    private static byte[][] tips = new byte[27][];
    private static int[] packedBytes = new int[255];
    private static int packetLength;
    private static int colorIndex;
    private static int uploading = 0;
    private static byte[] gridSizes;
    private static int gameState;
    /**
     * Target state after state 35 or 26. -1 makes state 26 end the MIDlet.
     */
    private static int nextScreen;
    private static int prevScreen;
    /**
     * Selected game, kept within 0..9 by state 7. In state 0 it chooses the control scheme.
     */
    private static int gameIndex;
    private static int difficulty = 0;
    // mode specific data
    private static int phase;
    private static int boardLeft;
    private static int boardRight;
    private static int boardTop;
    private static int boardBottom;
    private static int boardWidth;
    private static int boardHeight;
    private static int centerX;
    private static int centerY;
    /**
     * playerState slots mean different things in each scene; the same index is read differently in
     * each gameIndex case.
     */
    private static int[] playerState = new int[255];
    private static int obstacleCount;
    private static int enemyCount;
    private static int directionCount;
    private static int bonusStreak;
    private static int[] obstacles = new int[255];
    private static int[] enemies = new int[255];
    private static int[] angles = new int[255];
    private static int[] markerLayout = new int[255];
    private static int[] bidLayout = new int[255];
    private static int roundScore;
    private static int bestScore;
    private static int previousBest;
    private static int paceScore;
    private static int bonusValue = 10;
    private static byte[][] messageData = new byte[2][];
    /**
     * userData[41] is checked against 500 and reduced by 500 on confirm in states 36 and 37. [42] and
     * [43] are column bitmasks per difficulty, [44] is a tab bitmask, and [45] to [47] are
     * settings rows saved by saveUserNv.
     */
    private static int[] userData = new int[79];
    private static int frameDelay;
    private static int[] argBuf = new int[255];
    // shared scratch values of the per-frame update
    private static int index;
    private static int angle;
    private static int cameraOffset;
    private static int angle2;
    private static int cellCount;
    private static int delta;
    private static int drawX;
    private static int drawY;
    private static int curX;
    private static int curY;
    private static int tiltAngle;
    private static int byteIdx;
    private static int charCode;
    private static int spriteSpec;
    private static int cursorX;
    private static int boxCenterX;
    private static int cursorY;
    private static int advance;
    private static int textWidth;
    private static int shownDifficulty;
    private static int[] titleLayout;
    private static byte[] buffer;
    private static byte[] promptText;
    private static byte[][] dialogs = new byte[2][];
    private static byte[] scratch;
    private static int animFrame;
    private static int frameCounter;
    private static int blinkFrame;
    /**
     * Selected row of the current menu. All screens share it, so each transition sets it.
     */
    private static int menuCursor = 0;
    /**
     * Row to reselect when state 26, 27 or 42 is cancelled.
     */
    private static int cancelRow;
    private static int choiceIndex = 0;
    private static int tipIndex;
    private static int scrollRow;
    /**
     * Tab cursor, 0..11, in 2 rows of 6.
     */
    private static int charCursor;
    private static int charIndex = 0;
    /**
     * While non-negative, transitions pass through state 35. It starts at 0.
     */
    private static int unlockQueue = 0;
    private static int roundCoins;
    private static int[] charMetrics = new int[4];
    private static int lineHeight;
    private static int rowPitch;
    private static int tipLineHeight;
    private static int[] screenHistory = new int[8];
    private static int historyIndex;
    private static int fullRedraw;
    private static int imagesLoaded = 1;
    /**
     * Set to 1 when a text prompt opens. While it is 1, handleKey does no key remapping.
     */
    private static int promptOpen = 0;
    private static int cooldown = 0;
    private static WrapState wrapState = new WrapState();
    private static byte[][] wrappedLines = new byte[16][];
    private static int[] wobbleOffsets;
    /**
     * Indexed by userData[46], which state 14 cycles within 0..9, so it needs at least 10 entries.
     */
    private static int[] speedDelays;
    private static int[] prizeValues;
    private static boolean loaded = false;
    private static int maxCount = 99;
    private static int currentLevel = 0;
    private static int[] charPos;
    private static int[] objPos;
    private static char[] charBuffer = new char[100];
    // scratch values of drawCircle alone, so it leaves its callers' loop variables alone
    private static int segmentIndex;
    private static int lineX1;
    private static int lineY1;
    private static int lineX2;
    private static int lineY2;

    /**
     * Word-wrap state used by wrapText.
     */
    private static final class WrapState
    {
        int lineCount, position, lineStart, wordLength, step, maxWidth, currentChar;
        byte[] lineBuffer;
        int[] lineBreaks = new int[17];
    }


    private static final byte[] readSingleByteString()
    {
        try {
            byte[] strBuf;
            if (langCodes[langIndex].equals("ru")) {
                char[] chars = dataStream.readUTF().toCharArray();
                byte[] mappedBytes = new byte[chars.length + 1];
                int charIndex;
                for (charIndex = 0; charIndex < chars.length; ++charIndex) {
                    // Single-byte mapping paired with decodeString. Up to U+00A0 the value is
                    // kept, and U+00AD, U+2116 and U+00A7 get fixed codes. Other characters are
                    // shifted, so U+0410 (1040) becomes 1040 - 1024 + 160 = 176.
                    if (chars[charIndex] <= '\u00a0') {
                        mappedBytes[charIndex] = (byte) chars[charIndex];
                    } else if (chars[charIndex] == 173) {
                        mappedBytes[charIndex] = -83;
                    } else if (chars[charIndex] == 8470) {
                        mappedBytes[charIndex] = -16;
                    } else if (chars[charIndex] == 167) {
                        mappedBytes[charIndex] = -3;
                    } else {
                        // Cyrillic block mapped into the upper byte range
                        mappedBytes[charIndex] = (byte) (chars[charIndex] - 1024 + 160);
                    }
                }
                // This branch already ends in a zero, so with the terminator added below its
                // result carries two trailing zeros; stringLength stops at the first.
                mappedBytes[charIndex] = 0;
                strBuf = mappedBytes;
            } else {
                strBuf = dataStream.readUTF().getBytes("ISO-8859-1");
            }
            
            byte[] resultBuf = new byte[strBuf.length + 1];
            System.arraycopy(strBuf, 0, resultBuf, 0, strBuf.length);
            resultBuf[strBuf.length] = 0;
            return resultBuf;
        }
        catch (Exception e) {
            System.out.println("WV_loadNextString_1 Error");
            e.printStackTrace();
            return null;
        }
    }

    private static final byte[] readString()
    {
        // Indices 5, 6, 11 and 12 ("-ar", "-zh", "-tzh", "-hzh") keep UTF-8 bytes; every other
        // language uses the single-byte mapping.
        switch (langIndex) {
            case 12:
            case 11:
            case 6:
            case 5:
                try {
                    System.out.println("WV_loadNextString");
                    byte[] strBytes;
                    // Strings are handled as zero-terminated byte arrays, so one extra byte is
                    // kept for the terminator.
                    byte[] resultBuf = new byte[(strBytes = dataStream.readUTF().getBytes("UTF-8")).length + 1];
                    System.arraycopy(strBytes, 0, resultBuf, 0, strBytes.length);
                    resultBuf[strBytes.length] = 0;
                    return resultBuf;
                }
                catch (Exception e) {
                    System.out.println("WV_loadNextString Error");
                    e.printStackTrace();
                    return null;
                }
            default:
                return readSingleByteString();
        }
    }

    /**
     * Decodes only up to the first zero byte.
     */
    private static final String decodeString(byte[] byteArray)
    {
        char[] decodedChars = new char[stringLength(byteArray)];
        for (int index = 0; index < decodedChars.length; ++index) {
            // Reverses readSingleByteString's mapping; byte 176 decodes to 176 - 160 + 1024 = 1040
            // (U+0410).
            if ((byteArray[index] & 255) <= 160) {
                decodedChars[index] = (char) (byteArray[index] & 255);
            } else if ((byteArray[index] & 255) == 173) {
                decodedChars[index] = 173;
            } else if ((byteArray[index] & 255) == 240) {
                decodedChars[index] = 8470;
            } else if ((byteArray[index] & 255) == 253) {
                decodedChars[index] = 167;
            } else {
                decodedChars[index] = (char) ((byteArray[index] & 255) - 160 + 1024);
            }
        }
        return new String(decodedChars);
    }

    /**
     * Slices share the array references in strings; nothing is copied.
     */
    private static final byte[][] sliceBanks(int count, int offset)
    {
        byte[][] banks = new byte[count][];
        for (int i = 0; i < count; ++i) {
            banks[i] = strings[offset + i];
        }
        return banks;
    }

    /**
     * The 183 strings must be read in stream order before slicing. Entries 27..131 become
     * texts, 132..144 charNames, 145..155 gameNames and 156..182 tips; 0..26 stay only in strings.
     */
    private static final void loadBanks()
    {
        for (int i = 0; i < 183; ++i) {
            strings[i] = readString();
        }
        texts = sliceBanks(105, 27);
        charNames = sliceBanks(13, 132);
        gameNames = sliceBanks(11, 145);
        tips = sliceBanks(27, 156);
    }

    private static final byte[] readBytes(int n)
    {
        byte[] byteArray = new byte[n];
        try {
            // On an exception the array is still returned, with unread bytes left as zero.
            dataStream.readFully(byteArray, 0, n);
        }
        catch (Exception e) {
            System.out.println("WV_loadByteArray1 Error");
            e.printStackTrace();
        }
        return byteArray;
    }

    private static final int[] readShorts(int count)
    {
        byte[] byteData = new byte[count << 1];
        int[] shortData = new int[count];
        try {
            // Reads count * 2 bytes; if the read throws, the untouched bytes stay zero and decode
            // to 0.
            dataStream.readFully(byteData);
        }
        catch (Exception e) {
            System.out.println("WV_loadIntArray1 Error");
            e.printStackTrace();
        }
        for (int i = 0; i < count; ++i) {
            // big-endian signed 16-bit value
            shortData[i] = ((byteData[i << 1] << 8) & ~0xFF) | (byteData[(i << 1) + 1] & 0x000000FF);
        }
        return shortData;
    }

    /**
     * Each read below advances the shared stream, so their order and sizes must match the data
     * layout exactly.
     */
    private static final void loadInitData()
    {
        byte[] paletteBytes = new byte[760];
        palette = new int[190];
        try {
            dataStream.readFully(paletteBytes);
        }
        catch (Exception e) {
            System.out.println("initializeArrayInitData Error");
            e.printStackTrace();
        }
        for (int i = 0; i < 190; ++i) {
            // Four big-endian bytes per colour: 760 bytes give 190 packed ARGB values.
            palette[i] = (paletteBytes[i << 2] << 24 & 0xFF000000) | (paletteBytes[(i << 2) + 1] << 16 & 0x00FF0000) | (paletteBytes[(i << 2) + 2] << 8 & 0x0000FF00) | (paletteBytes[(i << 2) + 3] & 0x000000FF);
        }
        soundTable = readBytes(38);
        soundIds = readShorts(19);
        charFrames = readShorts(96);
        cipherKey = readBytes(256);
        frameOffsets = readBytes(24);
        frameIndex = readShorts(5);
        charStats = readBytes(36);
        ropeSlants = readBytes(3);
        frameData = readBytes(24);
        frameOffsets2 = readShorts(24);
        frameFlags = readBytes(24);
        jumpOffsets = readShorts(28);
        animTable = readShorts(18);
        levelTags = readBytes(12);
        hitData = readBytes(24);
        boxData = readBytes(24);
        bonusData = readBytes(24);
        tipRanges = readShorts(22);
        gridSizes = readBytes(14);
        titleLayout = readShorts(180);
        wobbleOffsets = readShorts(8);
        // Result is discarded but the read moves the stream past 116 bytes, keeping later fields
        // aligned.
        readShorts(58);
        speedDelays = readShorts(10);
        prizeValues = readShorts(10);
        charPos = readShorts(12);
        objPos = readShorts(12);
    }

    /**
     * Returns a fresh empty string with room for len bytes; src is not read, and len must be at
     * least 1.
     */
    private static final byte[] allocZeroString(byte[] src, int len)
    {
        byte[] res = new byte[len];
        res[0] = 0;
        return res;
    }

    /**
     * Null counts as empty; without a zero byte the whole array length is returned.
     */
    private static final int stringLength(byte[] s)
    {
        int n = 0;
        if (s == null) {
            return 0;
        }
        int m = s.length;
        while (m > n && s[n] != 0) {
            ++n;
        }
        return n;
    }

    /**
     * Always returns a new full-length copy; dst is not used.
     */
    private static final byte[] copyString(byte[] dst, byte[] src)
    {
        byte[] tmp = new byte[src.length];
        for (int i = 0; i < src.length; ++i) {
            tmp[i] = src[i];
        }
        return tmp;
    }

    private static final byte[] subString(byte[] dst, byte[] src, int start, int length)
    {
        // Length is clamped so copying never reads past the end of src; the result is always
        // terminated.
        if (src.length - start < length) {
            length = src.length - start;
        }
        byte[] tmp = new byte[length + 1];
        int i;
        for (i = 0; i < length; ++i) {
            tmp[i] = src[i + start];
        }
        tmp[i] = 0;
        return tmp;
    }

    /**
     * Null on either side is treated as empty; the result is a new array.
     */
    private static final byte[] concatStrings(byte[] dst, byte[] src)
    {
        int len1 = stringLength(dst);
        int len2 = stringLength(src);
        byte[] tmp = new byte[len1 + len2 + 1];
        int i;
        for (i = 0; i < len1; ++i) {
            tmp[i] = dst[i];
        }
        for (i = 0; i < len2; ++i) {
            tmp[len1 + i] = src[i];
        }
        tmp[len1 + i] = 0;
        return tmp;
    }

    /**
     * Cuts the string at index by writing a terminator there.
     */
    private static final void truncateString(byte[] buf, int index, int unused)
    {
        buf[index] = 0;
    }

    /**
     * At most five digit positions are produced, from the 10000 divisor down. For 123 the divisor
     * drops to 100 first and the output is '1','2','3',0; 0 gives "0".
     */
    private static final byte[] intToString(byte[] buf, int val)
    {
        int divisor = 10000;
        // A buffer shorter than 12 bytes is replaced, so callers must use the returned array.
        if (buf == null || buf.length < 12) {
            buf = new byte[12];
        }
        int index = 0;
        if (val < 0) {
            ++index;
            // Writes '-' (45) and continues with the magnitude.
            buf[0] = 45;
            val = -val;
        }
        while (divisor > 1 && val / divisor <= 0) {
            divisor /= 10;
        }
        while (divisor > 0) {
            buf[index++] = (byte) (val / divisor + 48);
            val %= divisor;
            divisor /= 10;
        }
        buf[index] = 0;
        return buf;
    }

    // two bytes are packed per int: even indices in the high byte, odd ones in the low byte
    private static final void setPackedByte(int[] packed, int byteIndex, int byteValue)
    {
        if (byteIndex % 2 == 0) {
            packed[byteIndex / 2] = (packed[byteIndex / 2] & 0x000000FF) | ((byteValue << 8) & 0x0000FF00);
            return;
        }
        packed[byteIndex / 2] = (packed[byteIndex / 2] & 0x0000FF00) | (byteValue & 0x000000FF);
    }

    private static final int getPackedByte(int[] packed, int byteIndex)
    {
        if (byteIndex % 2 == 0) {
            // Always yields 0..255 regardless of the sign of the stored int.
            return (packed[byteIndex / 2] >> 8) & 0xFF;
        }
        return packed[byteIndex / 2] & 0xFF;
    }

    private static final byte[] unpackBytes(int[] packed, int index, byte[] buf, int length)
    {
        if (buf == null || buf.length < length) {
            buf = new byte[length];
        }
        // The whole buffer is cleared first, so any bytes past length act as a terminator.
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = 0;
        }
        int bufPos = 0;
        // index is a byte position and may be odd, starting in the low half of an int.
        for (int bytePos = index; bufPos < length; ++bytePos) {
            if (bytePos % 2 == 0) {
                buf[bufPos++] = (byte) (packed[bytePos / 2] >> 8);
            } else {
                buf[bufPos++] = (byte) packed[bytePos / 2];
            }
        }
        return buf;
    }

    private static final void packBytes(int[] packed, int index, byte[] buf, int length)
    {
        int bufPos = 0;
        for (int bytePos = index; bufPos < length; ++bytePos) {
            if (bytePos % 2 == 0) {
                // Only the addressed byte changes; the neighbouring byte in the same int is kept.
                packed[bytePos / 2] = (packed[bytePos / 2] & 0x000000FF) | ((buf[bufPos++] << 8) & 0x0000FF00);
            } else {
                packed[bytePos / 2] = (packed[bytePos / 2] & 0x0000FF00) | (buf[bufPos++] & 0x000000FF);
            }
        }
    }

    // replaces each "%s" in target with the zero-terminated replacement
    private static final byte[] replaceFormat(byte[] dst, byte[] target, byte[] replacement)
    {
        int outPos = 0;
        int inPos = 0;
        int replPos = 0;
        // Scanning runs to target.length rather than to its terminator, so trailing bytes after a
        // zero are copied too.
        byte[] tmp = new byte[target.length + replacement.length + 20];
        while (inPos < target.length) {
            // replPos is never reset, so only the first "%s" gets the replacement text; any later
            // "%s" is dropped because replacement[replPos] is already the terminator.
            if (target[inPos] == 37 && target[inPos + 1] == 115) {
                while (replacement[replPos] != 0) {
                    tmp[outPos++] = replacement[replPos++];
                }
                inPos += 2;
            } else {
                tmp[outPos++] = target[inPos++];
            }
        }
        tmp[outPos] = 0;
        return tmp;
    }

    // expands "%d" and "%Nd"/"%0Nd" in format into out with the given values
    private static final void formatString(byte[] out, byte[] format, int[] values)
    {
        // Every '%' takes the next value from values, whatever follows it. "%d" expands in place,
        // and "%Nd" pads to N characters with spaces. "%0Nd" pads with '0': "%03d" with 7 gives
        // "007" and skips four format bytes.
        int outPos = 0;
        int inPos = 0;
        int valueIndex = 0;
        int[] info = new int[2];
        while (inPos < format.length) {
            // info[0]: length of the conversion, info[1]: pad character
            info[0] = 0;
            info[1] = 32;
            int base = inPos;
            int width = 0;
            if (format[base++] == 37) {
                ++info[0];
                if (format[base] == 48) {
                    info[1] = 48;
                }
                while (format[base] >= 48 && format[base] <= 57) {
                    width = width * 10 + (format[base] - 48);
                    ++base;
                    ++info[0];
                }
                if (format[base] == 100) {
                    ++info[0];
                }
            } else {
                // Turns width into -1, which marks a plain byte to copy through unchanged.
                --width;
            }
            if (width != -1) {
                int innerIndex;
                if (width == 0) {
                    intToString(digitBuffer, values[valueIndex++]);
                    innerIndex = 0;
                    while (digitBuffer[innerIndex] != 0) {
                        out[outPos++] = digitBuffer[innerIndex++];
                    }
                    inPos += 2;
                } else {
                    intToString(digitBuffer, values[valueIndex++]);
                    innerIndex = width - stringLength(digitBuffer);
                    while (innerIndex-- > 0) {
                        out[outPos++] = (byte) info[1];
                    }
                    innerIndex = 0;
                    while (digitBuffer[innerIndex] != 0) {
                        out[outPos++] = digitBuffer[innerIndex++];
                    }
                    inPos += info[0];
                }
            } else {
                out[outPos++] = format[inPos++];
            }
        }
        out[outPos] = 0;
    }

    /**
     * Goes through the static formatArgs and digitBuffer, overwriting what they held.
     */
    private static final byte[] formatInt(byte[] dst, byte[] format, int value)
    {
        // Leaves ten bytes beyond the format length for the expansion.
        byte[] tmp = new byte[format.length + 10];
        formatArgs[0] = value;
        formatString(tmp, format, formatArgs);
        return tmp;
    }

    /**
     * Blocks the calling thread, polling every 100 ms until the input screen sets a result other
     * than -1.
     */
    private final byte[] inputText(byte[] title, byte[] text, int maxLength, int unused)
    {
        InputForm inputScreen = new InputForm(display, this, new String(title, 0, stringLength(title)), new String(text, 0, stringLength(text)), maxLength, 0);
        display.setCurrent(inputScreen);
        try {
            // wait until the input screen reports a result
            while (inputScreen.result == -1) {
                Thread.sleep(100L);
            }
        }
        catch (Exception e) {
            System.out.println("StrInput2 Error");
            e.printStackTrace();
        }
        // A result of Command.CANCEL leaves text as passed in; otherwise it is overwritten with the
        // entry and terminated.
        if (inputScreen.result != Command.CANCEL) {
            // Uses the platform default encoding, not the single-byte mapping of readString.
            byte[] bytes = inputScreen.text.getBytes();
            // Grows the buffer when it cannot hold the entry plus terminator, so use the returned
            // array.
            if (text == null || text.length < bytes.length + 1) {
                text = new byte[bytes.length + 1];
            }
            int i;
            for (i = 0; i < bytes.length; ++i) {
                text[i] = bytes[i];
            }
            text[i] = 0;
        }
        // Set on every exit path, including when the text is left unchanged.
        inputState = 2;
        display.setCurrent(this);
        return text;
    }

    /**
     * Fields 1, 2, 5 and 7 are YEAR, MONTH, DAY_OF_MONTH and DAY_OF_WEEK; month becomes 1..12 and
     * weekday 0..6 with Sunday as 0.
     */
    private static final void getDate(int[] dateArray)
    {
        Calendar cal = Calendar.getInstance();
        dateArray[0] = cal.get(1);
        dateArray[1] = cal.get(2) + 1;
        dateArray[2] = cal.get(5);
        dateArray[3] = cal.get(7) - 1;
    }

    private static final void getTime(int[] timeArray)
    {
        // Time of day in UTC with a fixed nine-hour shift on the hour only; 16:30 UTC gives hour
        // (16 + 9) % 24 = 1.
        long time = System.currentTimeMillis() % 86400000L;
        timeArray[0] = (int) ((time / 3600000L + 9L) % 24L);
        time %= 3600000L;
        timeArray[1] = (int) (time / 60000L);
        time %= 60000L;
        timeArray[2] = (int) (time / 1000L);
        timeArray[3] = (int) (time % 1000L);
    }

    /**
     * The last two arguments are inclusive right and bottom edges, not sizes: x 10 and width 50
     * clip columns 10..50, 41 pixels wide.
     */
    private static final void setClipRect(int x, int y, int right, int bottom)
    {
        int startX = max(0, x);
        int startY = max(0, y);
        int endX = min(screenWidth, right + 1);
        int endY = min(screenHeight, bottom + 1);
        graphics.setClip(startX, startY, endX - startX, endY - startY);
    }

    private static final void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    private static final void drawVLine(int x, int y1, int y2)
    {
        graphics.drawLine(x, y1, x, y2);
    }

    private static final void drawHLine(int x1, int x2, int y)
    {
        graphics.drawLine(x1, y, x2, y);
    }

    /**
     * Corners are inclusive and may come in either order; (5, 5, 2, 2) fills a 3-by-3 block from
     * (2, 2).
     */
    private static final void fillRect(int x1, int y1, int x2, int y2)
    {
        if (x1 > x2) {
            int temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (y1 > y2) {
            int temp = y1;
            y1 = y2;
            y2 = temp;
        }
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    private static final void drawRoundRect(int x1, int y1, int x2, int y2, int radius)
    {
        if (x1 > x2) {
            int temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (y1 > y2) {
            int temp = y1;
            y1 = y2;
            y2 = temp;
        }
        // Arc size is always 4, whatever radius is passed.
        graphics.drawRoundRect(x1, y1, x2 - x1, y2 - y1, 4, 4);
    }

    private static final boolean connect(String ip, int port)
    {
        // Marked as running before the attempt and reset to 0 only if it fails.
        connectionState = stateConnecting;
        try {
            // Mode 3 is READ_WRITE, and true asks for timeout exceptions.
            connection = (StreamConnection) Connector.open(new StringBuffer().append("socket://").append(ip).append(":").append(port).toString(), 3, true);
            packetReader = new PacketReader(connection.openDataInputStream());
            outStream = connection.openDataOutputStream();
            return true;
        }
        catch (Exception e) {
            System.out.println("WV_NetConnect Error");
            e.printStackTrace();
            // Clears every stream field so no half-open connection is left behind.
            connection = null;
            packetReader = null;
            outStream = null;
            connectionState = 0;
            return false;
        }
    }

   /**
    * Each resource is closed on its own, so one failure does not keep the others open; every field
    * is cleared and connectionState reset either way.
    */
   private static final void closeNetwork() {
      if (packetReader != null) {
         try {
            packetReader.close();
         } catch (Exception ex) {
            System.out.println("WV_inSock.close () Error");
            ex.printStackTrace();
         }
         packetReader = null;
      }
      if (outStream != null) {
         try {
            outStream.close();
         } catch (Exception ex) {
            System.out.println("");
            ex.printStackTrace();
         }
         outStream = null;
      }
      if (connection != null) {
         try {
            connection.close();
         } catch (Exception ex) {
            System.out.println("WV_NetDisconnect Error");
            ex.printStackTrace();
         }
         connection = null;
      }
      connectionState = 0;
   }

   private static final void sendPacket(int[] values, int length) {
      byte[] bytes = new byte[length];
      unpackBytes(values, 0, bytes, length);
      try {
         outStream.write(bytes, 0, length);
         outStream.flush();
         // inputState records whether the write succeeded: 1 after a flush, 0 on any failure.
         inputState = 1;
      } catch (Exception ex) {
         inputState = 0;
         System.out.println("NetSend Error");
         ex.printStackTrace();
      }
   }

   private boolean loadSound(int id) {
      // A player already present and not closed (state 0) is reused.
      if (players[id] != null && players[id].getState() != 0) return true;
      try {
         InputStream is = this.getClass().getResourceAsStream("/" + id + ".mid");
         if (is == null) return false;
         players[id] = Manager.createPlayer(is, "audio/midi");
         is = null;
         return true;
      } catch (Exception ex) {
         System.out.println("LoadSound Error");
         ex.printStackTrace();
         return false;
      }
   }

   private static boolean stopSound() {
      try {
         if (players[soundIndex] == null) return false;
         // Only a started player (state 400) is stopped; the sound counts as handled whenever a
         // player exists.
         if (players[soundIndex].getState() == 400) players[soundIndex].stop();
         else players[soundIndex].getState();
         return true;
      } catch (Exception ex) {
         System.out.println("StopSound Error:");
         ex.printStackTrace();
         return false;
      }
   }

   protected final void showNotify() {
   
   // Resuming after pause() feeds event 18 to stepPhase once, then redraws at once.
   if (suspended) {
         
         if (suspended) {
            // Not while a text prompt returns (promptOpen 1): the game thread is about to run
            // stepPhase on the entered text itself, and event 18 would take its place.
            if (promptOpen != 1) {
               inputState = 18;
               stepPhase();
            }
            suspended = false;
         }
         
         repaint();
         serviceRepaints();
      }

   }

   protected final void hideNotify() {
      pause();
   }

   protected final void pause() {
      // The network is closed only when connectionState equals stateConnected; suspended is set
      // in every case, which halts timers and input in the run loop.
      if (connectionState == stateConnected) {
            suspended = true;
            closeNetwork();
         
      }

      suspended = true;
      stopSound();
   }

   private static final void startTimer(int delay, int unused) {
      // The delay is in milliseconds, so startTimer(100, 0) makes update() run once
      // about 100 ms later, because timerRepeats[0] is false.
      timerDelays[0] = delay;
      timerStarts[0] = System.currentTimeMillis();
      timerRepeats[0] = false;
   }

   private static final void clearTimer() {
      // A negative delay disarms the timer, and the run loop skips it.
      timerDelays[0] = -1L;
   }

   private static final int randomBetween(int a, int b) {
      int next = random.nextInt();
      if (a == b) return a;
      // Gives a value from a up to but not including b when a < b: with a 3, b 7 and next 10 the
      // result is 10 % 4 + 3 = 5.
      if (next > 0) return next % (b - a) + a;
      return -next % (b - a) + a;   
   }

   private static final int abs(int value) {
      if (value < 0) return -value;
      return value;
   
   }

   private static final int sin(int deg) {
      // Angles are in degrees and folded into 0..359, then into the first quarter of the table:
      // 200 gives -sineTable[20].
      for (; deg < 0; deg += 360) {}
      
      int rem;
      
      if ((rem = deg % 360) <= 90) return sineTable[rem];

      if (rem <= 180) return sineTable[180 - rem];

      if (rem <= 270) return -sineTable[rem - 180];

      return -sineTable[360 - rem];
   }

   private static final int cos(int deg) {
      // Cosine is the sine shifted by 90 degrees.
      return sin(deg + 90);
   }

   // Negative inputs mirror the table around 180 degrees
   private static final int acos(int value) {
      if (value < 0) return 180 - acosTable[-value];
      return acosTable[value];
   }

   private static final int min(int a, int b) {
      if (a < b) return a;
      return b;
   }

   private static final int max(int a, int b) {
      if (a < b) return b;
      return a;
   }

   // Only the first count entries are zeroed; start and fill are not used
   private static final void clearArray(int[] values, int start, int count, int fill) {
      for (int n = 0; n < count; n++) {
         values[n] = 0;
      }
   }

   public MainScreen(Midlet midlet) {
      setFullScreenMode(false); 
      // The height before full screen mode is kept so run() can tell when the change has taken
      // effect.
      windowedHeight = getHeight();
      setFullScreenMode(true);
      baseWidth = 176;
      screenWidth = 176;
      baseHeight = 220;
      screenHeight = 220;
    
      display = Display.getDisplay(midlet);
      this.midlet = midlet;
      
      locale = System.getProperty("microedition.locale");
         
   
      try {
         numberImage = Image.createImage("/weavernumber.png");
         logoImage = Image.createImage("/weaversmilemask.png");
         waterImage = Image.createImage("/weaverwatermask.png");
         eyeImage = Image.createImage("/weavereye.png");
         comImage = Image.createImage("/imgcom2us.png");
         splashImage = Image.createImage("/imglgelogo.png");
      } catch (Exception exception) {
         System.out.println("Load imgAcmelogo error!");
         exception.printStackTrace();
      }

      // The thread is static, so a second MainScreen does not start another loop.
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }
      
   }

   private static void startProgress(int steps) {
      // progressTotal is the number of expected progress steps; while showBuffer is false the
      // off-screen buffer is not drawn over the progress screen.
      progressTotal = steps;
      progress = 0; 
      showBuffer = false;
   }

   private static void resetProgress() {
      progressTotal = 0;   
      showBuffer = true; 
   }

   public final void run() {
      timerDelays[0] = -1L;
      timerDelays[1] = -1L;
      timerDelays[2] = -1L;
   
      // Wait until the full screen mode has changed the canvas height
      while (windowedHeight == getHeight()) {
         try {
            Thread.sleep(100L);
         } catch (Exception exception) {
            System.out.println("");
            exception.printStackTrace();
         }
      }

      baseWidth = 176;
      screenWidth = 176;
      baseHeight = 220;
      screenHeight = 220;
   
      bufferImage = Image.createImage(screenWidth, screenHeight);
      graphics = bufferImage.getGraphics();
      
      altBufferImage = Image.createImage(screenWidth, screenHeight);
      altBufferGraphics = altBufferImage.getGraphics();
    
      graphics.setFont(smallFont);
   
      
      for (int i = 0; i < langCodes.length; i++) {
      // Only the first two characters are compared. Codes that start with "-" cannot match a
      // two-letter locale prefix, so only unprefixed codes are picked here.
      if(( MainScreen.locale .substring(0,2)).compareTo( langCodes[i].substring(0,2) ) ==0) {
              langMatches[langMatchCount] = i;
            if( (( MainScreen.locale .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.locale .substring(0,5)).compareTo( "zh-HK" ) ==0 )
              ) {
                      langMatches[langMatchCount] = 12;
                      langCodes[12] = "hzh";
            }  else if( (( MainScreen.locale .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.locale .substring(0,5)).compareTo( "zh-TW" ) ==0 )
              ) {
                      langMatches[langMatchCount] = 11;
                      langCodes[11] = "tzh";
              }  else if( (( MainScreen.locale .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.locale .substring(0,5)).compareTo( "zh-CN" ) ==0 )
              ) {
                      langMatches[langMatchCount] = 6;
                      langCodes[6] = "zh";
            }

            // langMatchCount becomes 1 once a language is found; while it is 0 the English entry at
            // index 0 is the default.
            langMatchCount = 1;
            langIndex = langMatches[0];
            break;
          }
      }

      if (langMatchCount == 0) {
            langMatches[langMatchCount] = 0;
         langMatchCount = 1;
            langIndex = langMatches[0];
      }
   
      // Blocks until a non-negative language index exists; langIndex starts at -10.
      while (langIndex < 0) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   if( langCodes [langIndex].equals("ar") )
      rightToLeft = true;


      try {
         // loadBanks and loadInitData read from the static dataStream, so it must be set before
         // each call and is closed and cleared afterwards. A failure is only logged.
         InputStream is = getClass().getResourceAsStream ("/lang." + langCodes [langIndex]);
         dataStream = new DataInputStream (is);
         loadBanks ();
         dataStream.close ();
         dataStream = null;
         is = null;
      } catch (Exception ex) {
         System.out.println ("Error in initTextData" + ex);
      }

      
      try {
         InputStream is = getClass().getResourceAsStream("/arrinit.dat");
         dataStream = new DataInputStream(is);
         loadInitData();
         dataStream.close();
         dataStream = null;
         is = null;
      } catch (Exception ex) {
         System.out.println("initArrayData Error");
         ex.printStackTrace();
      }
      
      // While loaded is true, paint shows the splash image on white for the following two seconds.
      loaded = true;
      repaint();
      
      try {
         Thread.sleep(2000);
      } catch (Exception exception) {
         System.out.println("main error");
         exception.printStackTrace();
      }

      screenWidth = baseWidth;
      screenHeight = baseHeight;
      loadUserNv();
      gameState = 1;
      initLayout();
      nextScreen = 0;
      unlockQueue = -1;

      if ((userData[44] & 4) == 0) {
         // argBuf is zeroed before each getTime or getDate call, so no field from an earlier call
         // remains.
         clearArray(argBuf, 0, 255, 0);
         getTime(argBuf);
      
         // Only hour 12 qualifies, since the range is 12 up to but not including 13.
         if (argBuf[0] >= 12 && argBuf[0] < 13) unlockQueue = 2;
      }


      if ((userData[44] & 512) == 0) {
         clearArray(argBuf, 0, 255, 0);
         getDate(argBuf);
      
         if (argBuf[3] == 5) {
            clearArray(argBuf, 0, 255, 0);
            getTime(argBuf);
         
            // When the first check already set a code, both are packed into one value: 2 << 4 | 9
            // gives 41; otherwise the code is 9.
            if (argBuf[0] >= 18 && argBuf[0] < 24) unlockQueue = unlockQueue >= 0?unlockQueue << 4 | 9:9;
         }
      }

      pushState(2);
      startTimer(100, 0);
      loaded = false;
      showBuffer = true;

      try {
         for (;;) {
            if (!suspended) {
               if (timerDelays[0] >= 0L) {
                  long now = System.currentTimeMillis();
                  // timerDelays[0] holds the delay in milliseconds and timerStarts[0] the start time.
                  // A one-shot timer disarms itself and a repeating one restarts its start time.
                  if (timerDelays[0] <= now - timerStarts[0]) {
                     if (!timerRepeats[0]) timerDelays[0] = -1L;
                     else timerStarts[0] = System.currentTimeMillis();
                     
                     inputState = 0;
                     update();
                  }
               }

               // The key queue is a ring of 20 slots in keyQueue; keyHead is the read index,
               // keyTail the write index, and the queue is empty when they are equal.
               while (keyHead != keyTail) {
                  inputState = keyQueue[keyHead++];
                  handleKey();
               
                  if (keyHead >= 20) keyHead = 0;
               }
            }
                
            try {
               Thread.yield();
            } catch (Exception e) {
               System.out.println("");
               e.printStackTrace();
            }
         }
      } catch (Exception exception) {
         System.out.println("RUN Error");
         exception.printStackTrace();
         return;
      }
   }

   public final void paint(Graphics g) {
  
      if (loaded) {
         g.setColor(0x00FFFFFF);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(splashImage, screenWidth / 2, screenWidth / 2, Graphics.HCENTER | Graphics.TOP);
   
      }

      if (langIndex == -1) {
         g.setColor(0x00ffffff);
            
         int band;
         if (getWidth() > 128) band = 15;
         else band = 10;
         int eyeHeight = band + 5;
         int eyeWidth = band + 2;
         // The arc is two thirds of the width and centred: at width 176 it is 116 wide, starting
         // at x 30.
         int arcSize = (getWidth() / 3) << 1;
         int arcX = getWidth() - arcSize >> 1;
         int arcY = (getHeight() - arcSize - eyeHeight) >> 1;
         g.setColor(0xc8c8c8);
         g.fillArc(arcX, arcY, arcSize, arcSize, 180, 180);
         g.fillRect(arcX - band, arcY + (arcSize >> 1) - band, (band << 1), band);
         g.fillRect(arcX - band + arcSize, arcY + (arcSize >> 1) - band, (band << 1), band);
         g.fillArc(arcX + ((arcSize >> 1) - eyeWidth >> 1) + band, arcY + (arcSize >> 1) - eyeHeight - band, eyeWidth, eyeHeight, 360, 360);
         g.fillArc(arcX - band + arcSize - ((arcSize >> 1) - eyeWidth >> 1) - band, arcY + (arcSize >> 1) - eyeHeight - band, eyeWidth, eyeHeight, 360, 360);
         g.setColor(0x00FFFFFF);
         g.fillArc(arcX + band, arcY + band, arcSize - (band << 1), arcSize - (band << 1), 180, 180);
         g.setColor(0);
         g.setFont(Font.getFont(0, 1, 0));
         
      
      } else {                  
         if (progressTotal > 0 && numberImage != null && logoImage != null && waterImage != null) {
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);                                
            g.drawImage(comImage, screenWidth / 2, (screenHeight << 1) / 3, Graphics.HCENTER | Graphics.TOP);

               // The fill level starts at the logo's bottom (level equals the logo height) and
               // rises to twice the water image height above its top once progress reaches
               // progressTotal.
               int level = logoImage.getHeight() - progress * (logoImage.getHeight() + (waterImage.getHeight() << 1)) / progressTotal;
         
            g.setClip((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, logoImage.getWidth(), logoImage.getHeight() - 1);            
            g.setColor(0x00db0000);
            g.fillRect((screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level, waterImage.getWidth(), logoImage.getHeight() - level - 1);
               
               // The water surface cycles through three frames
               if ( (level % 3)%3 >=2 ) {
               g.clipRect((screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level, waterImage.getWidth(), waterImage.getHeight()/2 - 2);
                  g.drawImage(waterImage, (screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level, 0);
               }
               else if ( (level % 3)%3 >=1 ){
                  g.setColor(0x00FFFFFF);
                  g.fillRect((screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level, waterImage.getWidth(), waterImage.getHeight()/4);
               }
               else {
                  g.clipRect((screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level, waterImage.getWidth(), waterImage.getHeight()/2 - 2);
                  g.drawImage(waterImage, (screenWidth - waterImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + level-waterImage.getHeight()/2 - 1, 0);
               }
               
               g.setClip(0, 0, this.screenWidth, this.screenHeight); 
               g.setColor(0x00FFFFFF);
               g.fillRect((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 - waterImage.getHeight(), logoImage.getWidth(), waterImage.getHeight());
               g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0); 

               // The eye is shown only while the level is 7 to 14 pixels above the logo top.
               if ( (level < -7) && (level >= -14) ) {
                  g.drawImage(eyeImage, ((screenWidth - logoImage.getWidth()) / 2)+25, ((screenHeight - logoImage.getHeight()) / 2), 0); 
               }
            
            // Percentage drawn digit by digit from the number strip image
            int percent;
            // Scaling by 130 makes the count reach 100 before loading ends: with progressTotal 10 and
            // progress 8 it gives 104, capped to 100.
            if ( (percent = progress * 130 / progressTotal) > 100) percent = 100;   
            {
               int i = (screenWidth - logoImage.getWidth()) / 2 + logoImage.getWidth() + 3;
               int j = (screenHeight - logoImage.getHeight()) / 2 + logoImage.getHeight() - percent * logoImage.getHeight() /100;
            
               int hundredsDrawn;
               int w = 4;
               int h = numberImage.getHeight();
               // numberImage is a strip of glyphs w pixels wide, 5 when the strip is at least 50
               // pixels wide, otherwise 4.
               if (numberImage.getWidth() >= 50) ++w;   
                  
               g.setColor(0xffffff);
               g.fillRect(i, j, 16, 5);
                  
               if (percent > 100) percent = 100;   
               hundredsDrawn = 0;
               int digit;
               if ( (digit = percent / 100) > 0) {
                  g.setClip(i, j, w - 1, h);
                  // The strip is shifted left by the digit times w and clipped to w - 1 pixels, so
                  // only that digit's glyph shows; the hundreds digit appears only at 100.
                  g.drawImage(numberImage, (i - w - 1) - digit * w, j, 0);
                  i += w;
                  hundredsDrawn = 1;
               }
               // The tens digit is skipped only when it is zero and no hundreds digit was drawn;
               // the units digit is always drawn.
               if ( (digit = (percent %= 100) / 10) > 0 || hundredsDrawn != 0) {
                  g.setClip(i, j, w - 1, h);
                  g.drawImage(numberImage, (i - w - 1) - digit * w, j, 0);
                  i += w;
               }
               digit = percent % 10;
               if (digit >= 0) {
                  g.setClip(i, j, w - 1, h);
                  g.drawImage(numberImage, (i - w - 1) - digit * w, j, 0);
                  i += w;
               }
               // The strip's first cell, unshifted, is drawn after the digits.
               g.setClip(i, j, w, h);
               g.drawImage(numberImage, i, j, 0);
            }
               
         }
      }
      
      // The off-screen buffer is shown only after resetProgress sets showBuffer and a language is
      // chosen.
      if (showBuffer && langIndex >= 0) g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   private final int translateKey(int keyCode) {
      try {
         if (keyCode == -6) keyCode = 11;
         else if (keyCode == -7) keyCode = 12;
         else if (keyCode == -8) keyCode = 10;
         else if (keyCode < 35) keyCode = getGameAction(keyCode);
      
         // Soft keys become 11, 12 and 10; codes below 35 go through getGameAction; higher codes
         // such as digits index the table directly. Any code outside the table throws and yields
         // -1.
         return keyToIndex[keyCode];
      } catch (Exception exception) {
         System.out.println("WV_getKeyCode");
         exception.printStackTrace();
         return -1;
      }
   }

   protected final void keyPressed(int keyCode) {
   int prev = keyTail;
   int next = prev;
   
   // One slot always stays empty, so the ring holds at most 19 pending keys.
   if(++next >= 20) {
      next = 0;
   }
   
   // Drop the key when the queue is full. The slot is written before keyTail moves on, since the
   // game thread reads up to keyTail at any moment.
   if(next != keyHead) {
      // The key is translated when queued, so the game thread receives table indices rather than
      // raw key codes.
      keyQueue[prev] = translateKey(keyCode);
      keyTail = next;
   }
}

   // Each entry: 2-byte length, image data, then the hotspot x and y bytes
   private final void loadImages(int base, int offset, int count, int reserved) {
      if (progressTotal > 0) {
         // Each call counts as one progress step while the progress screen is active, and the
         // repaint is forced so the bar moves during loading.
         progress++;
         repaint();
         serviceRepaints();
      }
      try {
         int index = offset;
         for (int n = 0; n < count; n++) {
            inputStream.read(lenBuf, 0, 2);
            int length = (lenBuf[0] & 0xff) << 8 | lenBuf[1] & 0xff;
            // Image data plus the two hotspot bytes must fit in readBuf, so length may be at most
            // 1030.
            inputStream.read(readBuf, 0, length + 2);
            int slot = base + index;
            try {
               // Hotspot offsets come from signed bytes, so they range from -128 to 127.
               hotspotX[slot] = readBuf[length];
               hotspotY[slot] = readBuf[length + 1];
            } catch (Exception ex) {
               System.out.println("LoadtHotSpot Error");
               ex.printStackTrace();
            }
            hotspotImages[base + index] = Image.createImage(readBuf, 0, length);
            index++;
         }
      } catch (Exception ex) {
      }
   }

   private static final void freeImages(int base, int offset, int count) {
      int index = offset;
      for (int n = 0; n < count; n++) {
         hotspotImages[base + index] = null;
         index++;
      }
   }

   private static final void drawImageCentered(int x, int y, int id) {
      graphics.drawImage(hotspotImages[id], x, y, Graphics.HCENTER | Graphics.TOP);
   }

   private static final void drawHotspot(int x, int y, int id) {
      // The image is shifted so its hotspot lands on x and y.
      graphics.drawImage(hotspotImages[id], x - hotspotX[id], y - hotspotY[id], 0);
   }

   private static final void drawHotspotMirrored(int x, int y, int id, int mirror) {
      if (mirror == 0) {
         graphics.drawImage(hotspotImages[id], x - hotspotX[id], y - hotspotY[id], 0);
         return;
      }
      // The mirrored image is anchored at its top right edge at x plus the hotspot x, so the
      // hotspot stays at x after the flip.
      graphics.drawRegion(hotspotImages[id], 0, 0, hotspotImages[id].getWidth(), hotspotImages[id].getHeight(), 2, x + hotspotX[id], y - hotspotY[id], 24);
   }

   private final void refresh() {
      repaint();
      serviceRepaints();
   }

   private static final void saveBuffer() {
      altBufferGraphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   private static final void restoreBuffer() {
      graphics.drawImage(altBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   private static final void clearScreen(int colorIndex) {
      int width = screenWidth;
      int height = screenHeight;
      // The previous drawing color is restored after the fill.
      int color = graphics.getColor();
      graphics.setColor(palette[colorIndex]);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(color);
   }

   private static final void setTextColor(int colorIndex, int ignored) {
      textColor = palette[colorIndex];
   }

   private static final void setTextAlign(int align) {
      textAlign = align;
   }

   private static final void setTextStyle(int colorIndex, int ignored, int align) {
      textColor = palette[colorIndex];
      textAlign = align;
   }

   private static final void setPaletteColor(int colorIndex) {
      // The alpha byte is dropped and the color is stored before the color mode adjusts it.
      applyColor(currentColor = palette[colorIndex] & 0xffffff);
   }

   // Modes 0-2 lighten towards white, 3 keeps the color, 4-6 darken towards black
   private static final void applyColor(int rgb) {
      int red = rgb >> 16 & 0xff;
      int green = rgb >> 8 & 0xff;
      int blue = rgb & 0xff;
      switch (colorMode) {
         case 0:
            graphics.setColor(16777215);
            return;
         case 1:
            {
               // Mode 1 moves each channel two thirds of the way to 255: red 90 becomes 200; mode
               // 2 moves it one third, giving 145.
               int color = red + (255 - red << 1) / 3 << 16 | green + (255 - green << 1) / 3 << 8 | blue + (255 - blue << 1) / 3;
               graphics.setColor(color);
               return;
            }
         case 2:
            {
               int color = red + (255 - red) / 3 << 16 | green + (255 - green) / 3 << 8 | blue + (255 - blue) / 3;
               graphics.setColor(color);
               return;
            }
         case 3:
            graphics.setColor(rgb);
            return;
         case 4:
            {
               // Mode 4 removes a third of each channel, so red 90 becomes 60; mode 5 removes two
               // thirds, giving 30.
               int color = red - red / 3 << 16 | green - green / 3 << 8 | blue - blue / 3;
               graphics.setColor(color);
               return;
            }
         case 5:
            {
               int color = red - (red << 1) / 3 << 16 | green - (green << 1) / 3 << 8 | blue - (blue << 1) / 3;
               graphics.setColor(color);
               return;
            }
         case 6:
            graphics.setColor(0);
            break;
         // Modes outside 0 to 6 leave the drawing color unchanged.
         default:
            break;
      }
   }

   private static final int imageWidth(int id) {
      return hotspotImages[id].getWidth();
   }

   private static final int imageHeight(int id) {
      return hotspotImages[id].getHeight();
   }

   // Draws a circle as twelve line segments of 30 degrees each
   private static final void drawCircle(int centerX, int centerY, int radius, int angle) {
      lineY2 = 12 / (radius < 10 ? 2 : 1);
      // Points are scaled by radius and divided by 100; twelve steps of 30 degrees return to the
      // start point, closing the circle.
      lineX1 = centerX + radius * sin(angle + 90) / 100;
      lineY1 = centerY + radius * sin(angle) / 100;
      segmentIndex = 0;
      while (segmentIndex < 12) {
         angle += 30;
         lineX2 = centerX + radius * sin(angle + 90) / 100;
         lineY2 = centerY + radius * sin(angle) / 100;
         drawLine(lineX1, lineY1, lineX2, lineY2);
         lineX1 = lineX2;
         lineY1 = lineY2;
         segmentIndex++;
      }
   }

	// draws buffer with the bitmap font, one 4x6 glyph cell per character
	private static final void drawBitmapText( int x, int y )
	{
		cursorX = x;
		for( byteIdx = 0; byteIdx < stringLength( buffer ); byteIdx++ ) {
			charCode = buffer[ byteIdx ];
			if( charCode >= '0' & charCode <= '9' )
				spriteSpec = charCode - '0';
			else if( charCode >= 'A' & charCode <= 'Z' )
				spriteSpec = 10 + charCode - 'A';
			else if( charCode == '.' )
				spriteSpec = 36;
			else if( charCode == '-' )
				spriteSpec = 37;
			else if( charCode == ':' )
				spriteSpec = 38;
			else if( charCode == '/' )
				spriteSpec = 39;
			else
				spriteSpec = -1;
			
			if( spriteSpec >= 0 ) {
				// Each glyph is a 4x6 cell of sprite 340. The sheet is shifted left 4 pixels per
				// glyph index and clipped to the cell, so 'B' (index 11) draws the sheet at x -
				// 44.
				setClipRect( x, y, x + 4 - 1, y + 6 - 1 );
				drawHotspot( x - ( spriteSpec << 2 ), y, 340 );
			}
			// Unmapped characters, lowercase included, draw nothing but still advance 5 pixels.
			switch( charCode ) {
				case ' ':
				case '-':
				case '1':
					advance = 3;
					break;
				case '.':
				case ':':
					advance = 2;
					break;
				case 'I':
					advance = 4;
					break;
				default:
					advance = 5;
					break;
			}
			x += advance;
		}
		// Restores the full-screen clip so later drawing is not confined to the last glyph cell.
		setClipRect( 0, 0, screenWidth, screenHeight );
		
		// Pixel width of the string just drawn, e.g. "10" gives 3 + 5 = 8.
		textWidth = x - cursorX;
	}

	private static final void initSwing()
	{
		playerState[ 3 ] = 90;
		playerState[ 4 ] = -90;
		playerState[ 5 ] = 42;
		playerState[ 6 ] = -45;
		playerState[ 7 ] = 400;
	}

	private static final void initThrow()
	{
		// Clears all round state; the values set below are the only nonzero starting values.
		clearArray( playerState, 0, 255, 0 );
		playerState[ 8 ] = difficulty == 1 ? 320 : 240;
		playerState[ 9 ] = 120;
		playerState[ 11 ] = 160;
		playerState[ 16 ] = 270;
		playerState[ 18 ] = 224;
		
		clearArray( obstacles, 0, 255, 0 );
		// Seeds the y slot of all 10 trail entries (x, y, height each) with the start y 160, so
		// the ring matches the start position.
		for( index = 1; index < 30; index += 3 )
			obstacles[ index ] = 160;
		
		phase = 0;
		// Three bytes of charStats per charIndex; slot 28 is the sideways catch range tested in
		// updateCatch.
		playerState[ 27 ] = charStats[ charIndex * 3 ];
		playerState[ 28 ] = charStats[ charIndex * 3 + 1 ];
		playerState[ 29 ] = charStats[ charIndex * 3 + 2 ];
	}

	private static final void drawBall()
	{
		if( phase == 0 || playerState[ 23 ] != 1 || playerState[ 24 ] != 0 ) {
			// World units scale to pixels by 10/27, e.g. 270 units become 100 pixels.
			drawX = centerX + playerState[ 10 ] * 10 / 27;
			drawY = centerY + playerState[ 11 ] * 10 / 27;
			
			if( playerState[ 23 ] == 0 || phase == 0 || playerState[ 24 ] == 1 )
				drawHotspot( drawX, drawY, 446 );
			drawY -= playerState[ 12 ] / 2 * 10 / 27;
			if( playerState[ 23 ] != 0 && phase != 0 ) {
				if( playerState[ 24 ] != 0 )
					drawItem( drawX, drawY, playerState[ 24 ], playerState[ 26 ], playerState[ 25 ] );
			} else {
				drawHotspot( drawX, drawY, 438 );
			}
			
			// thick line between two of the stored positions
			setPaletteColor( 0 );
			// playerState[13] is the next write slot, so +27 mod 30 steps back to the newest entry
			// and the second step to the one before. index stays a multiple of 3 up to 27, so index + 2
			// stays inside the 30 slots.
			index = ( playerState[ 13 ] + 27 ) % 30;
			drawX = centerX + obstacles[ index ] * 10 / 27;
			drawY = centerY + ( obstacles[ index + 1 ] - obstacles[ index + 2 ] / 2 ) * 10 / 27 - 1;
			index = ( index + 27 ) % 30;
			cellCount = centerX + obstacles[ index ] * 10 / 27;
			delta = centerY + ( obstacles[ index + 1 ] - obstacles[ index + 2 ] / 2 ) * 10 / 27 - 1;
			// The distance guard avoids dividing by zero when both samples coincide.
			if( ( angle = approxDistance( drawX, drawY, cellCount, delta ) ) > 0 ) {
				// (k, offset) is a vector about 5 units long, perpendicular to the segment.
				// Drawing at -1, 0 and 1 times it gives a three-line stroke.
				angle2 = ( drawX - ( drawX + ( cellCount - drawX ) * 10 / angle ) ) / 2;
				cameraOffset = ( drawY + ( delta - drawY ) * 10 / angle - drawY ) / 2;
				for( index = -1; index < 2; index++ )
					drawLine( drawX + index * cameraOffset, drawY + angle2 * index, cellCount + cameraOffset * index, delta + angle2 * index );
			}
		}
	}

	private static final void drawThrower()
	{
		cellCount = centerX + playerState[ 17 ] * 10 / 27;
		delta = centerY + playerState[ 18 ] * 10 / 27;
		angle2 = ( phase == 0 ? 6 + ( frameCounter % 2 ) : 5 );
		drawHotspot( cellCount, delta, 446 );
		drawHotspot( cellCount, delta, 438 + angle2 );
		drawHotspot( cellCount, delta - imageHeight( 438 + angle2 ), 442 );
	}

	private final void updateCatch()
	{
		// State 1 waits playerState[3] frames. Then horizontal speed [6] eases by 4 toward zero and
		// vertical speed [5] loses 16 per frame until height [4] lands.
		if( playerState[ 2 ] == 1 ) {
			if( playerState[ 3 ] > 0 ) {
				playerState[ 3 ]--;
			} else {
				playerState[ 0 ] += playerState[ 6 ];
				if( playerState[ 6 ] != 0 )
					playerState[ 6 ] += playerState[ 6 ] > 0 ? -4 : 4;
				playerState[ 4 ] += playerState[ 5 ];
				playerState[ 5 ] -= 16;
				if( playerState[ 4 ] <= 0 && playerState[ 5 ] < 0 ) {
					playerState[ 4 ] = 0;
					playerState[ 2 ] = 2;
					playerState[ 30 ] = 0;
				}
			}
		}
		
		// store the current position in the ring of 10 entries
		angle = playerState[ 13 ];
		for( index = 0; index < 3; index++ ) {
			obstacles[ angle + index ] = playerState[ 10 + index ];
		}
		playerState[ 13 ] = ( angle + 3 ) % 30;
		switch( phase ) {
			case 0:
				// playerState[21] is a hold countdown; the fall only accelerates once it is 1 or
				// less.
				if( playerState[ 21 ] <= 1 ) {
					playerState[ 19 ]++;
					playerState[ 18 ] -= playerState[ 19 ];
				} else {
					playerState[ 21 ]--;
				}
				if( playerState[ 18 ] <= playerState[ 11 ] + 24 ) {
					phase = 1;
					// A higher playerState[22] favours a near-straight throw. Each straight throw
					// lowers it and each angled one raises it, capped at 1.
					if( randomBetween( -2, 5 ) < playerState[ 22 ] ) {
						playerState[ 22 ]--;
						playerState[ 16 ] = 270 + randomBetween( -15, 16 );
					} else {
						playerState[ 22 ] = min( 1, ( playerState[ 22 ] + 1 ) );
						// The side angle grows with score, e.g. score 1000 gives 270 ± 29, capped
						// at ±40.
						playerState[ 16 ] = 270 + min( 40, 24 + paceScore / 200 ) * ( randomBetween( 0, 2 ) == 0 ? 1 : -1 );
					}
					playerState[ 15 ] = min( 18, randomBetween( 5, 8 + paceScore / 600 ) );
					playerState[ 14 ] = randomBetween( 8, 40 );
					playerState[ 20 ] = max( 0, 20 - paceScore / 200 );

					if( randomBetween( 0, 100 ) < 40 ) {
						playerState[ 23 ] = 1;
						playerState[ 24 ] = 1;
						playerState[ 26 ] = randomBetween( 0, 4 );
					} else {
						playerState[ 23 ] = 0;
						playerState[ 24 ] = 0;
					}
					playSound( 13 );
				} else if( playerState[ 18 ] <= playerState[ 11 ] + 48 && playerState[ 21 ] == 0 ) {
					if( randomBetween( 0, 100 ) < min( 50, ( paceScore / 250 ) ) )
						playerState[ 21 ] = randomBetween( 1, min( 20, ( paceScore / 50 ) ) );
				}
			break;
			case 1:
				playerState[ 19 ] = ( playerState[ 19 ] * 3 / 4 );
				playerState[ 18 ] -= playerState[ 19 ];
				
				// sin is scaled by 100 (see rotatePoint), so speed 6 heading 270 moves y by
				// -100*6/30 = -20 per frame.
				playerState[ 10 ] += sin( playerState[ 16 ] + 90 ) * playerState[ 15 ] / 30;
				playerState[ 11 ] += sin( playerState[ 16 ] ) * playerState[ 15 ] / 30;
				
				playerState[ 12 ] += playerState[ 14 ];
				// Bounce: the height is reflected and the vertical speed reverses, keeping two
				// thirds.
				if( playerState[ 12 ] <= 0 ) {
					playerState[ 12 ] = -playerState[ 12 ];
					playerState[ 14 ] = ( -playerState[ 14 ] << 1 ) / 3;
				}
				playerState[ 14 ] -= 16;
				
				if( playerState[ 23 ] == 1 && playerState[ 24 ] != 1 ) {
					if( playerState[ 25 ] < 0 )
						playerState[ 24 ] = 0;
					else
						playerState[ 25 ]--;
				}
				
				drawX = playerState[ 10 ];
				drawY = playerState[ 11 ];
				
				// A catch needs a heading within 80 of 270, the ball within playerState[28]
				// sideways and 24 forward, and either no item or one still collectable.
				if( abs( playerState[ 16 ] - 270 ) < 80 && abs( drawX - playerState[ 0 ] ) < playerState[ 28 ] && abs( drawY - playerState[ 1 ] ) < 24 && ( playerState[ 23 ] == 0 || playerState[ 24 ] == 1 ) ) {
					if( playerState[ 23 ] == 1 && playerState[ 24 ] == 1 ) {
						playerState[ 24 ] = collectItem( playerState[ 26 ] );
						playerState[ 25 ] = achievements[ 3 ];
					} else if( playerState[ 23 ] == 0 ) {
						addScore( bonusValue * 10 );
						paceScore += 100;
						
						playerState[ 6 ] >>= 1;
						playerState[ 16 ] = 90 + ( playerState[ 0 ] - drawX );
						playerState[ 14 ] = randomBetween( 24, 56 );
						
						playSound( 13 );
					}
					playerState[ 2 ] = 1;
				}
				// A heading turned 80 or more away ends the round after playerState[20] frames.
				if( abs( playerState[ 16 ] - 270 ) >= 80 ) {
					playerState[ 20 ]--;
					if( playerState[ 20 ] <= 0 ) {
						initThrow();
					}
				}
				delta = playerState[ 16 ] % 360;
				if( drawY < 240 && delta > 0 && delta < 180 && ( playerState[ 12 ] + playerState[ 14 ] ) <= 0 )
					playSound( 14 );
			
				// Passing 24 units beyond the player ends the throw. After 10 frames, case 2
				// starts a new round if an item was in play, otherwise it pushes state 13.
				if( drawY < playerState[ 1 ] - 24 ) {
					playSound( 4 );
					phase = 2;
					playerState[ 20 ] = 10;
				}
			break;
			case 2:
				playerState[ 20 ]--;
				if( playerState[ 20 ] < 0 ) {
					if( playerState[ 23 ] == 1 ) {
						initThrow();
					} else {
						pushState( 13 );
					}
				}
			break;
		}
		playerState[ 30 ]++;
	}

	private static final void initCatch()
	{
		playerState[ 8 ] = 320;
		playerState[ 9 ] = 120;
		playerState[ 7 ] = -40;
		playerState[ 18 ] = 112;
		playerState[ 10 ] = 0;
		playerState[ 11 ] = 72;
		playerState[ 16 ] = 270;
	}

	private static final void updateSegment()
	{
		playerState[ 14 ]++;
		if( playerState[ 14 ] >= playerState[ 15 ] ) {
			playerState[ 14 ] = 0;
			// Writes the caller's index and index + 1 in enemies. Every playerState[15] calls one pair gets
			// flag 1 and a random value.
			enemies[ index ] = 1;
			enemies[ index + 1 ] = randomBetween( -1, 2 );
		} else {
			enemies[ index ] = 0;
			enemies[ index + 1 ] = 1;
		}
	}

	// rotates the point around the center by tiltAngle, result in curX / curY
	private static final void rotatePoint( int x, int y )
	{
		int deltaX = x - centerX;
		int deltaY = y - centerY;
		// 2D rotation about (centerX, centerY) with sin scaled by 100.
		curX = ( sin( tiltAngle + 90 ) * deltaX - sin( tiltAngle ) * deltaY ) / 100 + centerX;
		curY = ( sin( tiltAngle ) * deltaX + sin( tiltAngle + 90 ) * deltaY ) / 100 + centerY;
	}

	private static final void drawRotatedBar( int x1, int y1, int x2, int y2, int hasPlayer )
	{
		rotatePoint( x1, y1 );
		drawX = curX;
		drawY = curY;
		rotatePoint( x2, y2 );
		drawLine( drawX, drawY, curX, curY );
		drawLine( drawX, drawY + 5, curX, curY + 5 );
		drawHotspot( drawX, drawY - ( tiltAngle == 0 ? 0 : tiltAngle < 0 ? -1 : 1 ), 418 );
		drawHotspot( curX, curY - ( tiltAngle == 0 ? 0 : tiltAngle < 0 ? 1 : -1 ), 419 );
		
		if( hasPlayer == 1 ) {
			drawX = centerX + playerState[ 0 ] * 10 / 27;
			drawY = centerY + obstacles[ playerState[ 8 ] + 1 ] * 10 / 27;
			// Keeps the marker 9 pixels inside both bar ends.
			drawX = max( x1 + 9, min( x2 - 9, drawX ) );
			rotatePoint( drawX, drawY );
			drawHotspotMirrored( curX, curY, 406 + ( 9 + ( abs( tiltAngle ) / 12 ) ), tiltAngle > 0 ? 1 : 0 );
		}
	}

	private static final void initObstacles()
	{
		// Six entries of 7 ints. index % 2 alternates across them, so x alternates 100 and -100, and y
		// continues from obstacleCount in 144-unit steps.
		for( index = 0; index < 7 * 6; index += 7 ) {
			obstacles[ index + 2 ] = 100;
			obstacles[ index ] = 100 - ( index % 2 ) * 200;
			obstacles[ index + 1 ] = -24 + ( obstacleCount++ * 144 );
		}
		
		playerState[ 1 ] = 120;
		playerState[ 0 ] = -120;
		playerState[ 5 ] = playerState[ 2 ] = 1;
		playerState[ 6 ] = 24;
	}

	private static final void drawObstacle()
	{
		// Reads index, angle and drawY as set by the caller.
		drawX = centerX + obstacles[ index + 1 ] * 10 / 27 - obstacles[ index + 3 ] * 10 / 27;
		for( cameraOffset = 0; cameraOffset < 2 && obstacles[ index + 4 ] < 6; cameraOffset++ ) {
			if( drawY < angle && obstacles[ index + 6 ] >= 0 && obstacles[ index + 5 ] == cameraOffset + 1 ) {
				if( obstacles[ index + 6 ] < 3 )
					drawHotspotMirrored( drawX + 2 * ( obstacles[ index + 3 ] * 10 / 27 ) * cameraOffset,
									drawY + ( obstacles[ index + 6 ] < 2 ? 22 * ( 1 - 2 * obstacles[ index + 6 ] ) : 0 ),
									0 + ( obstacles[ index + 4 ] * 9 ),
									1 - cameraOffset );
				else
					drawHotspotMirrored( drawX + ( obstacles[ index + 6 ] - 2 ) * 5 * ( ( cameraOffset << 1 ) - 1 ) + 2 * ( obstacles[ index + 3 ] * 10 / 27 ) * cameraOffset,
									drawY,
									0 + ( obstacles[ index + 4 ] * 9 + 1 + ( frameCounter % 4 ) ),
									cameraOffset );
			} else {
				drawHotspot( drawX + 2 * ( obstacles[ index + 3 ] * 10 / 27 ) * cameraOffset, drawY, 433 + ( 1 + ( index / 12 ) % 2 ) );
			}
			drawHotspot( drawX + 2 * ( obstacles[ index + 3 ] * 10 / 27 ) * cameraOffset, drawY, 433 );
		}
		if( drawY >= angle ) {
			drawHotspotMirrored( centerX + obstacles[ index + 1 ] * 10 / 27, drawY, 437, obstacles[ index + 1 ] * 10 / 27 > 0 ? 1 : 0 );
			drawItem( centerX + obstacles[ index + 9 ] * 10 / 27, drawY - obstacles[ index + 10 ] * 10 / 27, obstacles[ index + 7 ], obstacles[ index + 11 ], obstacles[ index + 8 ] );
		}
	}

	private final void updateSlalom()
	{
		drawY = playerState[ 1 ];
		// Scroll speed rises with score, e.g. score 2000 gives 26, capped at 40.
		playerState[ 6 ] = min( 40, 16 + paceScore / 200 );
		// Four gates of 12 ints: [0] passed, [1] centre x, [2] y, [3] half gap, [4] style, [5]
		// side hit, [6] hit animation (-1 idle), [7] item state, [8] item timer, [9] to [11] item
		// x, height and kind.
		for( index = 0; index < 4 * 12; index += 12 ) {
			if( obstacles[ index ] == 0 && drawY >= obstacles[ index + 2 ] && drawY <= obstacles[ index + 2 ] + 40 ) {
				delta = playerState[ 0 ] - obstacles[ index + 1 ];
				// Missing by more than 44 beyond the half gap ends the run; passing within 44 of
				// the edge scores double.
				if( abs( delta ) > ( obstacles[ index + 3 ] + 44 ) ) {
					if( roundCoins >= 10 )
						unlockQueue = 11;
					pushState( 13 );
					return;
				} else {
					obstacles[ index ] = 1;
					if( abs( delta ) > ( obstacles[ index + 3 ] - 44 ) ) {
						addScore( 2 * bonusValue );
						obstacles[ index + 6 ] = 0;
						obstacles[ index + 5 ] = ( delta < 0 ? 1 : 2 );
						playSound( 11 );
					} else {
						addScore( bonusValue );
					}
					paceScore += 10;
				}
			}
			obstacles[ index + 2 ] -= playerState[ 6 ];
			if( obstacles[ index + 2 ] < -220 ) {
				// recycle the entry that scrolled out
				obstacles[ index ] = 0;
				cameraOffset = randomBetween( 180, 220 );
				// A recycled gate goes behind the previous slot ((index + 36) % 48, so 0 wraps to 36),
				// at least at 240, plus 180 to 220 further.
				obstacles[ index + 2 ] = max( 240, obstacles[ ( index + 4 * 12 - 12 ) % ( 4 * 12 ) + 2 ] ) + cameraOffset;
				angle = ( index / 12 ) % 2;
				delta = randomBetween( max( 120, 200 - paceScore / 8 ), min( 240, 160 + paceScore / 10 ) );
				cellCount = randomBetween( max( 24, 100 - paceScore / 20 ), 120 );
				// Even slots open to one side and odd slots to the other.
				obstacles[ index + 1 ] = ( delta - cellCount ) * ( angle == 0 ? 1 : -1 );
				obstacles[ index + 3 ] = cellCount;
				obstacles[ index + 4 ] = randomBetween( 0, 6 );
				obstacles[ index + 5 ] = 0;
				obstacles[ index + 6 ] = -1;
				// An item appears every 2 to 4 gates, midway between this gate and the previous
				// one, whose x playerState[7] keeps.
				if( playerState[ 8 ] <= 0 ) {
					obstacles[ index + 7 ] = 1;
					obstacles[ index + 9 ] = ( obstacles[ index + 1 ] + playerState[ 7 ] ) / 2;
					obstacles[ index + 10 ] = cameraOffset / 2 + 20;
					obstacles[ index + 11 ] = randomBetween( 0, 5 );
					playerState[ 8 ] = randomBetween( 2, 5 );
				} else {
					obstacles[ index + 7 ] = 0;
					playerState[ 8 ]--;
				}
				playerState[ 7 ] = obstacles[ index + 1 ];
			} else {
				delta = obstacles[ index + 2 ] - drawY;
				if( obstacles[ index + 6 ] >= 0 && ( delta <= 0 || obstacles[ index + 6 ] < 2 ) )
					obstacles[ index + 6 ]++;
			}
		}
		playerState[ 3 ] += playerState[ 2 ] * ( playerState[ 6 ] * 15 / 16 + playerState[ 9 ] );
		// The swing stops at 90 ± playerState[10].
		if( abs( playerState[ 3 ] - 90 ) >= playerState[ 10 ] ) {
			playerState[ 3 ] = 90 + playerState[ 10 ] * playerState[ 2 ];
			playerState[ 5 ] = 1;
		}
		
		// 160-frame history of x positions kept in enemies.
		playerState[ 4 ] = ( playerState[ 4 ] + 1 ) % 160;
		enemies[ playerState[ 4 ] ] = playerState[ 0 ];
		playerState[ 0 ] += sin( playerState[ 3 ] + 90 ) * playerState[ 6 ] / 64;
		if( playerState[ 0 ] < -240 || playerState[ 0 ] > 240 ) {
			if( roundCoins >= 10 )
				unlockQueue = 11;
			pushState( 13 );
		}
		// check collision with items & update item states
		drawX = playerState[ 0 ];
		drawY = playerState[ 1 ];
		for( index = 0; index < 4 * 12; index += 12 ) {
			if( obstacles[ index + 7 ] == 1 ) {
				if( approxDistance( drawX, drawY, obstacles[ index + 9 ], obstacles[ index + 2 ] - obstacles[ index + 10 ] ) < 48 ) {
					obstacles[ index + 7 ] = collectItem( obstacles[ index + 11 ] );
					obstacles[ index + 8 ] = achievements[ 3 ];
				}
			} else {
				obstacles[ index + 8 ]--;
				if( obstacles[ index + 8 ] < 0 )
					obstacles[ index + 7 ] = 0;
			}
		}
	}

	private final void updateWorld()
	{
		playerState[ 11 ] = playerState[ 12 ];
		while( obstacleCount < 6 ) {
			angle = ( index = obstacleCount * 12 ) - 12;
			obstacles[ index + 2 ] = randomBetween( max( 96, 120 - paceScore / 200 ), 136 );
			cellCount = playerState[ 14 ] + randomBetween( 30, 60 ) * ( obstacles[ angle + 1 ] < randomBetween( -300, 300 + 1 ) ? 1 : -1 );
			delta = obstacles[ angle + 2 ] + obstacles[ index + 2 ] + randomBetween( 0, max( 1, paceScore / 40 - 30 ) ) - 16;
			obstacles[ index ] = obstacles[ angle ] + sin( cellCount + 90 ) * delta / 100;
			obstacles[ index + 1 ] = obstacles[ angle + 1 ] + sin( cellCount ) * delta / 100;
			delta = randomBetween( 0, 4 );		// avoid the previous colour
			if( delta >= obstacles[ angle + 5 ] )
				delta++;
			obstacles[ index + 5 ] = delta;
			obstacles[ index + 4 ] = ( min( 24, paceScore / 2000 ) + randomBetween( 20, 24 ) ) * ( randomBetween( 0, 2 ) == 1 ? -1 : 1 );
			obstacles[ index + 6 ] = 360 / randomBetween( 1, 4 );
			obstacles[ index + 7 ] = 1;
			obstacles[ index + 9 ] = randomBetween( 0, 5 );
			obstacles[ index + 10 ] = randomBetween( 16, obstacles[ index + 2 ] - 64 );
			obstacles[ index + 11 ] = randomBetween( 0, 36 ) * 10;
			obstacleCount++;
		}
		for( index = 0; index < obstacleCount * 12; index += 12 )
			obstacles[ index + 3 ] = ( obstacles[ index + 3 ] + obstacles[ index + 4 ] ) % 360;
		
		switch( phase ) {
			case 0:
				// Camera offsets [12] and [13] close half the gap each frame; x only moves while
				// the platform's left edge is right of -280.
				if( playerState[ 2 ] - playerState[ 4 ] + playerState[ 12 ] > -280 )
					playerState[ 12 ] += ( -280 - playerState[ 2 ] + playerState[ 4 ] - playerState[ 12 ] ) / 2;
				if( playerState[ 3 ] + playerState[ 13 ] != 0 )
					playerState[ 13 ] += ( 0 - playerState[ 3 ] - playerState[ 13 ] ) / 2;
				playerState[ 7 ] = ( playerState[ 7 ] + playerState[ 5 ] ) % 360;
				delta = ( playerState[ 6 ] / 10 );
				// playerState[6] is the orbit radius in tenths, e.g. 800 means 80 units.
				playerState[ 0 ] = playerState[ 2 ] + sin( playerState[ 7 ] + 90 ) * delta / 100;
				playerState[ 1 ] = playerState[ 3 ] + sin( playerState[ 7 ] ) * delta / 100;
				playerState[ 6 ] += max( 1, min( 6, ( playerState[ 4 ] - playerState[ 6 ] / 5 ) * abs( playerState[ 5 ] ) / playerState[ 22 ] ) );
				// Past the platform edge, the radius is held one tenth outside for playerState[16]
				// frames.
				if( playerState[ 6 ] / 10 > playerState[ 4 ] ) {
					playerState[ 16 ]--;
					if( playerState[ 16 ] < 0 ) {
						phase = 2;
						playerState[ 15 ] = 0;
						playerState[ 7 ] += 90;
						playerState[ 8 ] = ( playerState[ 6 ] / 10 ) * playerState[ 5 ] / 50;
					} else
						playerState[ 6 ] = ( playerState[ 4 ] * 10 ) + 1;
				}
			break;
			case 1:
				drawX = playerState[ 0 ];
				drawY = playerState[ 1 ];
				if( drawX + playerState[ 12 ] > -120 ) {
					playerState[ 12 ] += ( -120 - drawX - playerState[ 12 ] ) / 2;
				}
				
				if( drawY + playerState[ 13 ] != 0 )
					playerState[ 13 ] += ( 0 - drawY - playerState[ 13 ] ) / 2;
				
				playerState[ 9 ] += playerState[ 10 ];
				playerState[ 10 ] -= 8;
				// Height [9] falls with speed [10], which loses 8 per frame.
				if( playerState[ 9 ] <= 0 ) {
					playerState[ 9 ] = 0;
					// search for a platform under the landing point
					for( index = 0; index < obstacleCount * 12; index += 12 ) {
						cellCount = obstacles[ index ];
						delta = obstacles[ index + 1 ];
						angle = approxDistance( drawX, drawY, cellCount, delta );
						if( angle <= obstacles[ index + 2 ] )
							break;
					}
					// another try with a bigger radius
					if( index == obstacleCount * 12 ) {
						for( index = 0; index < obstacleCount * 12; index += 12 ) {
							cellCount = obstacles[ index ];
							delta = obstacles[ index + 1 ];
							angle = approxDistance( drawX, drawY, cellCount, delta );
							if( angle <= obstacles[ index + 2 ] + 36 )
								break;
						}
					}
					if( index < obstacleCount * 12 ) {
						playerState[ 2 ] = cellCount;
						playerState[ 3 ] = delta;
						playerState[ 4 ] = obstacles[ index + 2 ];
						playerState[ 5 ] = obstacles[ index + 4 ];
						playerState[ 23 ]--;
						playerState[ 6 ] = angle * 10;
						// acos covers a half turn; points with y above the centre are
						// mirrored to 360 minus it. The angle == 0 test avoids a division by zero.
						playerState[ 7 ] = ( angle == 0 ? 0 : acos( ( drawX - cellCount ) * 100 / angle ) );
						if( playerState[ 1 ] < delta )
							playerState[ 7 ] = 360 - playerState[ 7 ];
						phase = 0;
						playerState[ 15 ] = 0;
						playSound( 8 );
						// shift everything back once it drifted too far
						if( playerState[ 12 ] < -500 ) {
							delta = ( playerState[ 12 ] / 480 ) * 480;
							playerState[ 0 ] += delta;
							playerState[ 2 ] += delta;
							for( cameraOffset = 0; cameraOffset < obstacleCount * 12; cameraOffset += 12 )
								obstacles[ cameraOffset ] += delta;
							playerState[ 12 ] -= delta;
							playerState[ 11 ] -= delta;
						}
						if( playerState[ 13 ] < -500 || playerState[ 13 ] > 500 ) {
							delta = ( playerState[ 13 ] / 480 ) * 480;
							playerState[ 1 ] += delta;
							playerState[ 3 ] += delta;
							for( cameraOffset = 1; cameraOffset < obstacleCount * 12; cameraOffset += 12 )
								obstacles[ cameraOffset ] += delta;
							playerState[ 13 ] -= delta;
						}
					}
					if( phase != 0 ) { // no platform found
						phase = 2;
					}
				} else {
					playerState[ 0 ] += sin( playerState[ 7 ] + 90 ) * playerState[ 8 ] / 100;
					playerState[ 1 ] += sin( playerState[ 7 ] ) * playerState[ 8 ] / 100;
				}
			break;
			case 2:
				pushState( 13 );
			break;
		}
		// Every 50 units of camera travel earns a bonus and the remainder carries over, e.g. 130
		// gives two and keeps 30.
		playerState[ 24 ] += playerState[ 11 ] - playerState[ 12 ];
		addScore( ( playerState[ 24 ] / 50 ) * bonusValue );
		paceScore += ( playerState[ 24 ] / 50 ) * 10;
		playerState[ 24 ] = playerState[ 24 ] % 50;
		// drop the entries that scrolled out
		delta = 0;
		for( index = 0; index < obstacleCount * 12; index += 12 ) {
			// Compacts the list in order, keeping platforms whose right edge is still within 240
			// left of the view.
			if( obstacles[ index ] + obstacles[ index + 2 ] + playerState[ 12 ] >= -240 ) {
				if( delta < index ) {
					for( angle = 0; angle < 12; angle++ )
						obstacles[ delta + angle ] = obstacles[ index + angle ];
				}
				delta += 12;
			}
		}
		obstacleCount = delta / 12;
		
		// Items are only picked up while the height is below 16.
		if( playerState[ 9 ] < 16 ) {
			for( index = 0; index < obstacleCount * 12; index += 12 ) {
				if( obstacles[ index + 7 ] == 1 ) {
					if( approxDistance( playerState[ 0 ], playerState[ 1 ] - playerState[ 9 ] / 2, obstacles[ index ] + sin( obstacles[ index + 11 ] + 90 ) * obstacles[ index + 10 ] / 100,
										obstacles[ index + 1 ] + sin( obstacles[ index + 11 ] ) * obstacles[ index + 10 ] / 100 ) < 48 ) {
						obstacles[ index + 7 ] = collectItem( obstacles[ index + 9 ] );
						obstacles[ index + 8 ] = achievements[ 3 ];
					}
				} else {
					obstacles[ index + 8 ]--;
					if( obstacles[ index + 8 ] < 0 )
						obstacles[ index + 7 ] = 0;
				}
			}
		}
		playerState[ 15 ]++;
	}

	private static final void initWorld()
	{
		obstacleCount = 0;
		index = 0;
		while( obstacleCount < 5 ) {
			// Five platforms at x -120, 40, 200, 360, 520, with y alternating -80 and 80, radius
			// 120, spinning -19 or 19 per frame.
			obstacles[ index ] = -120 + obstacleCount * 160;
			obstacles[ index + 1 ] = -80 + ( obstacleCount % 2 ) * 160;
			obstacles[ index + 2 ] = 120;
			obstacles[ index + 4 ] = -19 + ( obstacleCount % 2 ) * 38;
			obstacleCount++;
			index += 12;
		}
		playerState[ 2 ] = obstacles[ 0 ];
		playerState[ 3 ] = obstacles[ 1 ];
		playerState[ 4 ] = obstacles[ 2 ];
		// Starts on the first platform at radius 80.
		playerState[ 6 ] = 800;
		playerState[ 5 ] = obstacles[ 4 ];
		playerState[ 7 ] += 360;
		
		playerState[ 13 ] = 120;
		playerState[ 12 ] = 0;
		playerState[ 16 ] = 0;
	}

    private final void updateRunner() {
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
                        angle = enemyCount * 5;
                        enemies[angle]     = 1;
                        enemies[angle + 1] = 254;
                        enemies[angle + 3] = randomBetween(0, 5);
                        enemies[angle + 4] = randomBetween(0, 24) * 15;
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
                playerState[12] = 120 + paceScore / 20 + sin(paceScore + 90) / 4;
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
                        paceScore += playerState[2] * 10;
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
                curY = playerState[9] - 100 + sin(enemies[index + 4]) * 60 / 100;
                if (approxDistance(drawX, drawY, curX, curY) < 48) {
                    enemies[index] = collectItem(enemies[index + 3]);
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
                    angle = 0;
                    while (angle < 5) {
                        enemies[delta + angle] = enemies[index + angle];
                        angle++;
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
        obstacleCount = 13;
        index = 0;
        while (index < obstacleCount) {
            delta = index % 13;
            // Of the first 13 cells, 2, 4, 8 and 11 are gaps and the rest hold 8.
            bidLayout[index] = delta != 2 && delta != 4 && delta != 8 && delta != 11 ? 8 : 0;
            index++;
        }
        playerState[0] = 210;
        playerState[3] = 3;
        playerState[8] = -1;
        playerState[4] = -1;
        playerState[5] = 2;
    }

    private static final void initClimb() {
        playerState[6] = -1;
        index = 0;
        drawY = 8;
        // y runs 8, -78, ... -422, giving six records of stride 4.
        while (drawY > -480) {
            angle = obstacleCount % 4;
            // obstacleCount % 4 values 0, 1, 2 and 3 give x of 0, -130, 0 and 130.
            obstacles[index] = (angle == 0 ? 0 : angle - 2) * 130;
            obstacles[index + 1] = drawY;
            obstacles[index + 2] = 80;
            // Only the record written when the counter steps from 0 to 1 becomes the player's
            // start.
            if (++obstacleCount == 1) {
                playerState[9] = index;
                playerState[0] = obstacles[index];
                obstacles[index + 3] = 1;
            }
            index += 4;
            drawY -= 86;
        }
    }

    private final void updateFendOff() {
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
                        paceScore += 10;
                        // The cap of 32 equals the 32 six-int slots scanned up to 192. This lets
                        // the free-slot search below find a slot while enemyCount matches the live
                        // slots.
                        playerState[5] = min(32, 3 + (sin(paceScore + 270) + paceScore / 2) / 100);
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
                angle = randomBetween(index, 8);
                cellCount = angles[index];
                angles[index] = angles[angle];
                angles[angle] = cellCount;
                index++;
            }
            directionCount += 8;
        }
        // Refill the shuffled bag of enemy types.
        if (obstacleCount < 8) {
            index = 0;
            while (index < obstacleCount) {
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
                angle = randomBetween(index, 8);
                cellCount = obstacles[index];
                obstacles[index] = obstacles[angle];
                obstacles[angle] = cellCount;
                index++;
            }
            obstacleCount += 8;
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
                angle = 0;
                while (angle < 192 && enemies[angle] != 0) {
                    angle += 6;
                }
                cameraOffset = angles[--directionCount];
                delta = obstacles[--obstacleCount];
                enemies[angle + 5] = delta;
                enemies[angle] = 1;
                // Enters at -260 times its direction, i.e. from the side it moves away from.
                enemies[angle + 3] = -260 * cameraOffset;
                enemies[angle + 4] = playerState[1];
                // The chance of a random type is score/200 percent, capped at 50. A score of 4000
                // gives 20%.
                if (randomBetween(0, 100) < min(50, paceScore / 200)) delta = randomBetween(0, 6);
                // Lower types move faster: type 0 gains 15 over type 5.
                enemies[angle + 1] = (randomBetween(5, 8) + (5 - delta) * 3) * cameraOffset;
                enemies[angle + 2] = 0;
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
                    markerLayout[index] = collectItem(markerLayout[index + 2]);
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

    private static final void initTunnel() {
        index = 0;
        angle = 0;
        while (angle < 8) {
            angles[index] = -52 + (angle < 4 ? angle : 7 - angle) * 44;
            angles[index] = sin(angle * 45 + 90) / -2;
            index += 11;
            angle++;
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

    private static final void drawSleeper() {
        switch (phase) {
            case 0:
                if (fullRedraw == 1) {
                    drawX = boardLeft;
                    // 10/27 maps world units to pixels; 270 units become 100 pixels.
                    drawY = centerY + playerState[2] * 10 / 27 + 10;
                    cellCount = imageWidth(457);
                    while (drawX < boardRight) {
                        setPaletteColor(0);
                        index = 0;
                        while (index < 5) {
                            // 30% of the specks are 3-pixel crosses, the rest single pixels.
                            delta = randomBetween(0, 100) < 30 ? 1 : 0;
                            curX = drawX + cellCount * (index + 1) / 6 + randomBetween(0, 8) * 10 / 27;
                            curY = drawY + index % 2 * 7 + delta + randomBetween(0, 8) * 10 / 27;
                            if (delta == 0) {
                                int color = graphics.getColor();
                                graphics.setColor(palette[0]);
                                graphics.fillRect(curX, curY, 1, 1);
                                graphics.setColor(color);
                            } else {
                                drawHLine(curX - 1, curX + 1, curY);
                                drawVLine(curX, curY - 1, curY + 1);
                            }
                            index++;
                        }
                        drawHotspot(drawX, centerY + playerState[2] * 10 / 27, 457);
                        drawX += cellCount;
                    }
                    drawHotspot(centerX - 41, centerY + playerState[2] * 10 / 27, 460);
                    drawHotspot(centerX, boardBottom - 4, 458);
                    drawHotspot(centerX, boardBottom - 4, 459);
                    // The background is built only when fullRedraw is 1 and kept in the alt
                    // buffer; other frames just blit it.
                    saveBuffer();
                } else {
                    restoreBuffer();
                }

                // Sprite id is charIndex*9 plus a frame, nine frames per character.
                drawHotspotMirrored(centerX + playerState[0] * 10 / 27,
                        centerY + playerState[1] * 10 / 27,
                        0 + (charIndex * 9 + 8),
                        playerState[4] > 0 ? 1 : 0);

                if (playerState[8] != 0) {
                    drawHotspot(centerX + playerState[9] * 10 / 27,
                            centerY + playerState[11] * 10 / 27,
                            0 + (81 + (playerState[8] == 1 ? 6 : 8)));
                }

                // Badges are clipped to above the ground line, and the full clip is restored
                // after.
                setClipRect(boardLeft, boardTop, boardRight, centerY + playerState[2] * 10 / 27);

                index = 0;
                while (index < 50) {
                    // An obstacle shakes 2 px on alternate frames once [19] reaches 4, if it is
                    // the next one due.
                    drawItem(centerX +
                            obstacles[index + 1] * 10 / 27 +
                            ((playerState[19] >= 4 && obstacles[index + 3] == playerState[5]) ?
                            frameCounter % 2 << 1 : 0),
                            centerY + obstacles[index + 2] * 10 / 27,
                            obstacles[index + 6],
                            obstacles[index + 7],
                            obstacles[index + 8]);
                    index += 10;
                }

                setClipRect(boardLeft, boardTop, boardRight, boardBottom);
                setTextStyle(0, 3, 0);
                index = 0;
                // The count is max(1, frameCounter/8) % 5 - 1, cycling -1..3 every 40 frames, so 0
                // to 3 copies are drawn.
                while (index < max(1, frameCounter / 8) % 5 - 1) {
                    drawText(centerX + 22 + 7 * index,
                            centerY + 59 - 7 * index, strings[0]);
                    index++;
                }
                break;
            case 1:
                if (fullRedraw == 1) {
                    drawHotspot(centerX, boardBottom - 4, 458);
                    drawHotspot(boardLeft + 8, boardTop + 17, 375);
                    saveBuffer();
                } else {
                    restoreBuffer();
                }

                drawHotspot(centerX - 7,
                        boardBottom - (frameCounter % 3 == 2 ? 19 : 4),
                        0 + (charIndex * 9 + (frameCounter % 3 == 0 ?
                            0 : (frameCounter % 3 == 1 ?
                                7 : 6))));
                break;
            default:
                break;
        }
    }

    private final void updateSleeper() {
        switch (phase) {
            case 0:
                if ((playerState[0] < -240 && playerState[4] < 0)
                        || (playerState[0] > 240 && playerState[4] > 0)) {
                    playerState[4] = -playerState[4];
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
                                obstacles[index + 6] = collectItem(obstacles[index + 7]);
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
                    fullRedraw = 1;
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

    /**
     * Advances one frame of the mode picked by gameIndex; modes 0 to 3 run inline and 4 to 9
     * are delegated. playerState, obstacles and enemies mean different things in each mode.
     * obstacles holds 3 ints per entry in mode 0, 4 in mode 1 and 7 in modes 2 and 3. enemies
     * holds 11 per entry in mode 0 and 5 in mode 1, and in mode 3 it is a 16-entry history of
     * player Y. A mode's per-entry index math must match its own stride.
     */
    private final void updateGame() {
        switch (gameIndex) {
            case 0:
                playerState[10] = playerState[0];

                // Apply jump height modifier if not in road collision phase
                if (playerState[2] != 5) {
                    // The base caps at 47, reached at score 740 (10 + 740 / 20). The sine term
                    // rides on top.
                    playerState[13] = min(47, 10 + paceScore / 20) + sin(paceScore << 3) / 100;
                }

                // Generate new obstacle if needed
                if (this.obstacleCount == 0 || this.obstacles[(this.obstacleCount - 1) * 3] - playerState[0] < 960) {
                    // At most one obstacle per frame, added when the last one is under 960 ahead.
                    // Only the X slot is set.
                    this.index = this.obstacleCount * 3;

                    // Calculate obstacle spacing based on score (more difficult as score increases)
                    this.angle = max(128, 800 - paceScore / 4);

                    // Set new obstacle X position with randomized gap from previous
                    this.obstacles[this.index] =
                            (this.obstacleCount == 0 ? 0 : this.obstacles[this.index - 3] + 100) +
                                    randomBetween(this.angle - 32, this.angle);

                    this.obstacleCount++;
                }

                // Pre-move position, used by the road test and as the cull reference below.
                drawX = playerState[0];
                drawY = playerState[1];

                // Player touched the road: switch to road collision phase
                if (playerState[2] <= 3 && (playerState[12] > drawX && drawY > 240 - (playerState[12] - drawX) / 4 || drawY >= 264)) {
                    // The player counts as on the road when behind the road edge playerState[12]
                    // and below its slope, or at Y 264 or more. Example: 80 behind puts the line
                    // at Y 220.
                    playerState[2] = 5;
                    // Snapped onto the slope so the player does not sit inside the road.
                    playerState[1] = 240 - (playerState[12] - drawX) / 4;
                    playerState[14] = 0;
                    playerState[15] = 1;
                    playerState[20] = 0;
                    playSound(5);
                }

                // Update player position logic, depending on current state
                switch (playerState[2]) {
                    case 0: // swinging
                        playerState[7] -= sin(playerState[6]);

                        // Update angle based on angular speed
                        playerState[6] += playerState[7] / 50;
                        // The swing angle stays within ±90.
                        playerState[6] = min(90, max(-90, playerState[6]));

                        // Calculate new X and Y positions based on angle
                        playerState[0] = playerState[3] + playerState[5] * sin(playerState[6]) / 25;
                        // sin(a + 90) serves as the cosine.
                        playerState[1] = playerState[4] + playerState[5] * sin(playerState[6] + 90) / 25;

                        // Swinging backwards past the lowest point: let go (state 3)
                        if (playerState[7] < 0 && playerState[6] < 0) {
                            playerState[2] = 3;
                            // Integer division truncates before scaling. Example: angular speed
                            // -112 and length 70 give (-100) / 50 = -2, then -2 * 70 / 70 = -2 as
                            // the release speed.
                            this.index = (playerState[7] + 12) / 50 * playerState[5] / 70;
                            playerState[8] = this.index * sin(playerState[6] + 90) / 20;
                            playerState[9] = this.index * sin(playerState[6]) / -20;
                        }
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Apply gravity to falling speed
                        playerState[9] += 4;

                        // Apply vertical and horizontal speed to player position
                        playerState[0] += playerState[8];
                        playerState[1] += playerState[9];

                        // State 2 — the anchor point is still travelling upwards
                        if (playerState[2] == 2) {
                            if (playerState[4] > -200) {
                                playerState[3] += playerState[8] + (playerState[18] << 2);
                                playerState[4] -= playerState[18] << 2;

                                // Anchor reached the top line
                                if (playerState[4] <= -200) {
                                    // Overshoot past -200 is taken back from X too, so the anchor
                                    // ends exactly on the top line.
                                    playerState[3] -= -200 - playerState[4];
                                    playerState[4] = -200;

                                    // Check the anchor against obstacles
                                    for (this.index = 0; this.index < this.obstacleCount * 3; this.index += 3) {
                                        // An anchor within 14 units of an obstacle X goes to state
                                        // 1, which only falls.
                                        if (abs(playerState[3] - this.obstacles[this.index]) < 14) {
                                            playerState[2] = 1;
                                            playerState[20] = 0;
                                            break;
                                        }
                                    }
                                }
                            }

                            // If still in state 2 (no collision)
                            if (playerState[2] == 2) {
                                // Anchored — calculate length, angle and speed of the swing
                                if (playerState[4] <= -200 && playerState[9] >= 0) {
                                    // Attaches only once the player stops rising.
                                    playerState[2] = 0;
                                    playSound(4);
                                    playerState[20] = 0;

                                    // Rope length is quartered distance, floored at 20. This keeps
                                    // the divisions below nonzero: playerState[5] / 3 is at least
                                    // 6.
                                    playerState[5] = max(20, approxDistance(
                                            playerState[3], playerState[4],
                                            playerState[0], playerState[1]) >> 2);

                                    // The argument is the drop below the top line, quartered like
                                    // the length, as a percentage of rope length.
                                    playerState[6] = -acos(
                                            (playerState[1] + 200 >> 2) * 100 / playerState[5]);

                                    playerState[7] = approxDistance(
                                            0, 0, playerState[8], playerState[9]) * 190 /
                                            (playerState[5] / 3);
                                }
                            }
                        }
                        break;

                    case 5: // state 5 — road collision
                        // Road scroll stops at 480. Speed rises 8 per frame while under 50, so it
                        // tops out at 57.
                        if (playerState[14] < 480) {
                            playerState[14] += playerState[13];

                            if (playerState[13] < 50) {
                                playerState[13] += 8;
                            }
                        }

                        // playerState[20] restarts at the road hit. The sound plays on the fourth
                        // frame, and the switch to 13 comes after 15.
                        if (playerState[20] == 3) {
                            playSound(6);
                        } else if (playerState[20] > 15) {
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
                if (playerState[2] < 3) {
                    // Add horizontal travel distance
                    playerState[11] += playerState[0] - playerState[10];

                    // Award score based on distance
                    addScore(playerState[11] / 400 * bonusValue);
                    // Example: 950 accumulated gives 2 units, so addScore gets 2 * bonusValue,
                    // score gains 20 and 150 carries over. Java's % keeps the sign, so backward
                    // travel leaves a negative remainder.
                    paceScore += playerState[11] / 400 * 10;

                    // Keep the remainder
                    playerState[11] %= 400;
                }

                // Update background offset based on horizontal speed
                playerState[19] +=
                        (playerState[0] - playerState[10] >> 2) + 4;

                // Wrap background scroll offset
                if (playerState[19] > 960) {
                    playerState[19] = 960 - playerState[19];
                } else if (playerState[19] < 0) {
                    playerState[19] += 960;
                }

                // Update rotation based on horizontal speed
                playerState[16] =
                        (playerState[16] +
                                ((playerState[0] - playerState[10]) * 10 / 27 >> 2)) %
                                360;

                // Past X 480 every stored X shifts back together so their differences hold.
                this.delta = 480;

                // Once the player passes 480, shift everything back
                if (playerState[0] > this.delta) {
                    playerState[0] -= this.delta;
                    playerState[12] -= this.delta;
                    playerState[3] -= this.delta;

                    // Adjust all obstacle positions
                    for (this.index = 0; this.index < this.obstacleCount * 3; this.index += 3) {
                        this.obstacles[this.index] -= this.delta;
                    }
                }

                // The road edge advances by its speed less the player's speed / 32, never trailing
                // the player by more than 4.
                playerState[12] = max(
                        playerState[0] - 4,
                        playerState[12] +
                                playerState[13] -
                                (playerState[0] - playerState[10] >> 5));

                // Player reference point for pickup checks
                drawX = -160 + playerState[14];
                // Together with drawX above, this is in the same screen frame as enemy positions.
                // Enemies spawn at X 360 and are dropped past -300, untouched by the 480 shift.
                drawY = playerState[1] + 12;

                cellCount = 0;

                // Update all enemies
                for (this.index = 0; this.index < 110; this.index += 11) {
                    // At most one spawn per frame (cellCount flag), on every 20th frame, into the
                    // first free slot of 10.
                    if (enemies[this.index] == 0 && frameCounter % 20 == 0 && cellCount == 0) { // If enemy is inactive (0) — spawn a new one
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
                        if (playerState[21] <= 0) {
                            // playerState[21] counts down spawns until the next item carrier.
                            enemies[this.index + 8] = 1;
                            enemies[this.index + 10] = randomBetween(0, 4); // item kind

                            playerState[21] = randomBetween(0, 3);
                            enemies[this.index + 2] = randomBetween(-60, 140);
                        } else {
                            enemies[this.index + 8] = 0;
                            playerState[21]--;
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
                            if (playerState[2] < 3) {
                                // Slot 8 = 1 means the item is still there. Any other value counts
                                // down through slot 9 and clears once it drops below zero, and
                                // only while the player is in play.
                                if (enemies[this.index + 8] == 1 &&
                                        approxDistance(drawX, drawY, enemies[this.index + 1], enemies[this.index + 2] + enemies[this.index + 5]) < 48) {
                                    enemies[this.index + 8] = collectItem(enemies[this.index + 10]);
                                    enemies[this.index + 9] = achievements[3];
                                } else if (enemies[this.index + 8] != 1 && --enemies[this.index + 9] < 0) {
                                    enemies[this.index + 8] = 0;
                                }
                            }
                        }
                    }
                }

                // Increment frame counter
                playerState[20]++;
                break;

            // Entries hold X, Y, width and a touch counter. Screen Y is Y + playerState[8].
            case 1:
                // A positive product means moving further out past ±200, so direction flips. At
                // difficulty 1 leaving ±320 ends the run instead.
                if (difficulty == 0 &&
                        abs(playerState[0]) > 200 &&
                        playerState[0] * playerState[6] > 0) {
                    // Reverse horizontal movement direction
                    playerState[6] = -playerState[6];
                }

                // Remember previous scroll offset
                this.delta = playerState[8];

                // Scroll the view towards the player
                if (playerState[1] + playerState[8] < -48) {
                    // Eases halfway toward screen Y -48 and only ever scrolls up. Example: player
                    // at screen -88 adds 20.
                    playerState[8] += (-48 - playerState[1] - playerState[8]) / 2;
                }

                // Accumulate scrolling movement
                playerState[15] += playerState[8] - this.delta;

                // Reward points for vertical distance
                addScore(playerState[15] / 100 * bonusValue);
                // Scores 10 per 100 units of camera rise; the remainder is kept.
                paceScore += playerState[15] / 100 * 10;
                playerState[15] %= 100;

                // Generate platform rows above the view
                while (playerState[7] + playerState[8] > -240) {
                    // playerState[7] is the Y of the highest row. Spacing grows with score by 1
                    // per 120.
                    playerState[7] -= randomBetween(60, 64) + paceScore / 120;

                    // Generate row of obstacles horizontally
                    for (drawX = -960; drawX < 256; drawX += randomBetween(128, min(360, paceScore / 40 + 240))) {
                        if (drawX > -256) {
                            this.index = obstacleCount << 2;
                            obstacles[this.index] = drawX;
                            obstacles[this.index + 1] = playerState[7] + randomBetween(-20, 20);
                            obstacles[this.index + 2] = 80;
                            obstacles[this.index + 3] = 0;

                            // playerState[16] counts platforms between enemies. An enemy goes 7
                            // above a platform within ±180, then 8 to 12 platforms pass before the
                            // next.
                            if (playerState[16] <= 0 && drawX >= -180 && drawX <= 180) {
                                this.angle = enemyCount * 5;

                                enemies[this.angle] = 1; // Active
                                enemies[this.angle + 4] = randomBetween(0, 5); // Type
                                enemies[this.angle + 1] = obstacles[this.index]; // X
                                enemies[this.angle + 2] = obstacles[this.index + 1] - 7; // Y

                                playerState[16] = randomBetween(8, 12);
                                enemyCount++;
                            } else {
                                playerState[16]--;
                            }

                            obstacleCount++;
                        }
                    }
                }

                if (playerState[2] != 0) {
                    // Airborne — check landing on obstacles
                    playerState[5] += playerState[13] >> 2;
                    playerState[3] = max(0, playerState[3] - 1);

                    // Collision detection
                    drawX = playerState[0];
                    drawY = playerState[1];

                    // Crossing test: the platform top lies between the current Y and the Y after
                    // this frame's step of playerState[5] << 2. This holds only for a downward
                    // step, so rising passes through platforms.
                    for (this.index = 0; this.index < obstacleCount << 2; this.index += 4) {
                        if (
                                drawY < obstacles[this.index + 1] &&
                                        drawY + (playerState[5] << 2) >= obstacles[this.index + 1]
                        ) {
                            // Horizontal drift until reaching the obstacle's height
                            this.angle = 6 * playerState[6] *
                                    (obstacles[this.index + 1] - drawY) / (playerState[5] << 2);

                            // Drift is scaled by the part of the step made before reaching the
                            // top. Example: tilt 2, step 40, gap 10 gives 6 * 2 * 10 / 40 = 3,
                            // later shifted << 2. Tolerance is half-width plus 16, 56 for width
                            // 80.
                            if (
                                    abs(drawX + this.angle - obstacles[this.index]) <
                                            obstacles[this.index + 2] / 2 + 16
                            ) {
                                // Collision with obstacle — land the player
                                playerState[1] = obstacles[this.index + 1];
                                playerState[12] = 0;
                                playerState[2] = 0; // Switch to landing state

                                if (frameCounter > 5) {
                                    playSound(8); // Play landing sound
                                }

                                obstacles[this.index + 3] = 1; // Mark obstacle as activated
                                // Next jump speed. Off-centre landings subtract less. Example:
                                // offset 40 and playerState[13] 20 give 5 - 20 = -15.
                                playerState[4] =
                                        abs(drawX + this.angle - obstacles[this.index]) / 8 -
                                                playerState[13];

                                // The view is rebased by whole multiples of 480 to keep numbers
                                // bounded. Every stored Y moves with playerState[8], so screen
                                // positions stay the same. Example: 2300 gives a shift of 1920,
                                // leaving 380.
                                if (playerState[8] > 2000) {
                                    this.delta = playerState[8] / 480 * 480;

                                    // Shift everything down to keep player in view
                                    playerState[1] += this.delta;
                                    playerState[7] += this.delta;

                                    for (cameraOffset = 0; cameraOffset < (obstacleCount << 2); cameraOffset += 4) {
                                        obstacles[cameraOffset + 1] += this.delta;
                                    }
                                    for (cameraOffset = 0; cameraOffset < (enemyCount * 5); cameraOffset += 5) {
                                        enemies[cameraOffset + 2] += this.delta;
                                    }

                                    playerState[8] -= this.delta;
                                }

                                // playerState[9] is the standing platform and playerState[10]
                                // the last one landed on, both as offsets into obstacles.
                                // Compaction below remaps them.
                                playerState[10] = playerState[9] = this.index;
                                playerState[11] = playerState[0];
                                break;
                            }
                        }
                    }

                    // No landing — keep moving
                    if (playerState[2] == 1) {
                        // No landing this frame, so the full fall and full drift apply. After a
                        // landing, this.angle keeps the partial drift from above.
                        playerState[1] += playerState[5] << 2; // Apply vertical speed
                        this.angle = 6 * playerState[6];        // Horizontal drift
                    }

                    // Apply horizontal movement
                    playerState[0] += this.angle << 2;
                } else {
                    // Standing on an obstacle — wait before the next jump
                    playerState[1] = obstacles[playerState[9] + 1];

                    // Waits playerState[14] frames on a platform. The counter only decays while
                    // airborne and is not reset on landing.
                    if (++playerState[3] > playerState[14]) {
                        // Jump off
                        playerState[2] = 1;
                        // Jump speed was fixed at landing.
                        playerState[5] = playerState[4];

                        // Sound 7 on any off-centre landing, 18 only when the offset was under 8.
                        playSound(playerState[4] > -playerState[13] ? 7 : 18);

                        // Stepping up at once puts the player above the top, so the next crossing
                        // test cannot re-land here.
                        playerState[1] += playerState[5] << 2;
                        playerState[12] = 0;
                        playerState[9] = -1;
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
                                    this.index == playerState[10] &&
                                            obstacles[this.index + 1] >= -playerState[8] + 240
                            ) {
                                // The last-landed platform has left the bottom of the view.
                                playerState[10] = -1;
                            }
                        }
                    }
                }

                // Check for falling out of view
                if (playerState[1] + playerState[8] > 320) {
                    pushState(13);
                } else if (difficulty == 1 && abs(playerState[0]) > 320) {
                    pushState(13);
                }

                // Remove off-screen obstacles
                this.delta = 0;
                for (this.index = 0; this.index < obstacleCount << 2; this.index += 4) {
                    if (obstacles[this.index + 1] < -playerState[8] + 240) {
                        if (this.delta < this.index) {
                            // Compaction copies only toward lower offsets, so nothing unread is
                            // overwritten. Stored offsets follow their platform.
                            if (this.index == playerState[9]) {
                                playerState[9] = this.delta;
                            }
                            if (this.index == playerState[10]) {
                                playerState[10] = this.delta;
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
                                        playerState[0],
                                        playerState[1],
                                        enemies[this.index + 1],
                                        enemies[this.index + 2]
                                ) < 48
                        ) {
                            // Pickup within 48. The entry keeps collectItem's result for
                            // achievements[3] frames, then is cleared.
                            enemies[this.index] = collectItem(enemies[this.index + 4]);
                            enemies[this.index + 3] = achievements[3];
                        } else if (enemies[this.index + 2] + playerState[8] > 320) {
                            enemies[this.index] = 0;
                        }
                    } else if (--enemies[this.index + 3] < 0) {
                        enemies[this.index] = 0;
                    }
                }

                // Increment frame/time counter
                playerState[12]++;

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
                playerState[7]++;
                // Points at the last entry. With no obstacles it is -7, so the first += 7 below
                // writes entry 0.
                this.index = (obstacleCount - 1) * 7;

                // obstacleCount <= 0 is tested first, so obstacles[-6] is never read when the list
                // is empty. Rows keep coming until the lowest one reaches Y 320.
                while (obstacleCount <= 0 || obstacles[this.index + 1] < 320) {
                    drawY = (obstacleCount <= 0 ? -160 : obstacles[this.index + 1]) + randomBetween(140, 200);
                    cellCount = playerState[11];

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

                                // playerState[21] spaces items 2 to 5 platforms apart. The item
                                // offset stays 16 inside the edges.
                                if (playerState[21] <= 0) {
                                    obstacles[this.index + 3] = 1;
                                    obstacles[this.index + 5] =
                                            randomBetween(
                                                    -obstacles[this.index + 2] + 16,
                                                    obstacles[this.index + 2] - 16
                                            );
                                    obstacles[this.index + 6] = randomBetween(0, 4);
                                    playerState[21] = randomBetween(2, 5);
                                } else {
                                    obstacles[this.index + 3] = 0;
                                    playerState[21]--;
                                }

                                obstacleCount++;
                            }
                        }

                        cellCount ^= 1;
                        drawX += this.delta;
                    }

                    // --- Alternate the row pattern ---
                    if (randomBetween(-8, 2) < playerState[12]) {
                        // The chance of flipping grows with playerState[12], which drops after a
                        // flip, floored at -2.
                        playerState[11] ^= 1;
                        playerState[12] = max(-2, playerState[12] - 1);
                    } else {
                        playerState[12]++;
                        continue;
                    }
                }

                // --- Player movement ---
                playerState[6] += playerState[5] * 12;
                playerState[6] = max(-24, min(24, playerState[6]));

                // Stuck at a wall until the tilt points away from it.
                if (playerState[2] == 2) {
                    if (playerState[0] * playerState[6] < 0) {
                        playerState[2] = 1;
                    }
                } else {
                    // playerState[13] accumulates vertical travel for scoring.
                    playerState[0] += playerState[3];
                    playerState[1] += playerState[4];
                    playerState[13] += playerState[4];
                }

                angle2 = 90 - playerState[6];

                if (playerState[2] == 0) {
                    // --- Flying ---
                    playerState[3] += sin(angle2 + 90) * playerState[20] / 100;
                    playerState[4] += sin(angle2) * playerState[20] / 100;

                    drawX = playerState[0];
                    drawY = playerState[1];
                    this.delta = playerState[3];
                    cellCount = playerState[4];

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
                            // Landing keeps 70% of horizontal speed. playerState[13] is adjusted
                            // for the snap so score counts it.
                            playerState[3] = playerState[3] * 7 / 10;
                            playerState[4] = 0;
                            playerState[13] += obstacles[this.index + 1] - playerState[1];
                            playerState[1] = obstacles[this.index + 1];
                            playerState[9] = obstacles[this.index];
                            playerState[10] = obstacles[this.index + 2];
                            playerState[2] = 1;
                            playerState[7] = 0;
                            playSound(8);
                            playerState[8] = this.index;
                            break;
                        }
                    }
                } else if (playerState[2] == 1) {
                    // --- On a platform ---
                    playerState[3] += sin(angle2 + 90) * playerState[19] / 100;
                    // Walks off past the half-width, but not outside ±224, where the wall rules
                    // below apply.
                    if (abs(playerState[0] - playerState[9]) > playerState[10] &&
                            abs(playerState[0]) <= 224) {
                        playerState[8] = -1;
                        playerState[2] = 0;
                        playSound(9);
                    }
                }

                addScore(playerState[13] / 100 * bonusValue);
                // Floors at 1 once roundScore reaches 800.
                playerState[15] = max(1, 5 - roundScore / 200);
                // 10 points per 80 units; the remainder is kept.
                paceScore += playerState[13] / 80 * 10;
                playerState[13] %= 80;

                // --- Player left the view ---
                if ((drawY = playerState[1]) < -280) {
                    pushState(13);
                    return;
                }

                // Scroll the view; speed grows with score
                this.angle = (this.index = paceScore / 100) % 6;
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
                playerState[1] -= this.delta;
                for (this.index = 0; this.index < obstacleCount * 7; this.index += 7) {
                    obstacles[this.index + 1] -= this.delta;
                }

                // --- Generate segments for the scrolled distance ---
                if (difficulty == 0) {
                    // Segments are only tracked at difficulty 0.
                    playerState[16] += this.delta;
                    cellCount = playerState[16] / 144;

                    for (this.angle = 0; this.angle < cellCount; this.angle++) {
                        // Ring of 20 two-int entries with playerState[17] as head. updateSegment
                        // gets its slot through this.index. Each 144 units of scroll updates one
                        // entry, and the leftover carries over.
                        this.index =
                                (playerState[17] + this.angle) % 20 << 1;
                        updateSegment();
                    }

                    playerState[17] =
                            (playerState[17] + cellCount) % 20;
                    playerState[16] =
                            playerState[16] - 144 * cellCount;
                    playerState[18] =
                            (playerState[17] +
                                    (playerState[1] - 64 + 320 +
                                            playerState[16]) / 144) % 20 << 1;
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
                            if (this.index == playerState[8]) {
                                playerState[8] = this.delta;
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
                                        playerState[0],
                                        playerState[1],
                                        obstacles[this.index] +
                                                obstacles[this.index + 5],
                                        obstacles[this.index + 1]
                                ) < 48
                        ) {
                            obstacles[this.index + 3] = collectItem(obstacles[this.index + 6]);
                            obstacles[this.index + 4] = achievements[3];
                        }
                    } else if (--obstacles[this.index + 4] < 0) {
                        obstacles[this.index + 3] = 0;
                    }
                }

                if (abs(playerState[0]) > 224) {
                    // At difficulty 1 any wall touch ends the run. At difficulty 0 it ends only if
                    // the segment entry at the player's height is set and on the same side. The
                    // short-circuit means enemies[playerState[18]] is read only at difficulty 0,
                    // the only place playerState[18] is updated.
                    if (difficulty == 1 ||
                            enemies[playerState[18]] == 1 &&
                                    playerState[0] * enemies[playerState[18] + 1] >= 0) {
                        playerState[0] = max(-212, min(212, playerState[0]));
                        pushState(13);
                        return;
                    }
                    if (playerState[2] == 1) {
                        // Sticks to the wall with no horizontal speed.
                        playerState[2] = 2;
                        playerState[3] = 0;
                    } else if (playerState[2] == 0) {
                        // v + v * -3 / 2 reverses and halves the speed. Example: 10 becomes 10 -
                        // 15 = -5.
                        playerState[3] += playerState[3] * -3 / 2;
                    }
                    // Pushed back inside ±204 so the wall test does not fire again next frame.
                    playerState[0] = max(-204, min(204, playerState[0]));
                }
                break;

            // Columns form a 10-entry ring of 11 ints with playerState[4] as head.
            // playerState[3] is the position between the head column and the next, 0 to 8.
            case 3:
                playerState[10]--;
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
                    this.index = (playerState[4] + 10 - 1 + directionCount) % 10 * 11;
                    // Gap half-height shrinks by 1 per 50 score, with a slow wobble added.
                    cellCount = 180 - paceScore / 50 + sin(paceScore / 5 + 90) / 5;
                    // Random walk of the centre, forced back once a gap edge would pass ±200.
                    this.delta = (playerState[7] - cellCount < -200 ? 1 : playerState[7] + cellCount <= 200 && randomBetween(0, 2) == 0 ? 1 : -1);
                    playerState[7] += randomBetween(20, 36) * this.delta;
                    angles[this.index] = playerState[7];
                    angles[this.index + 1] = cellCount;

                    // An obstacle comes every playerState[9] columns and an item sometimes
                    // halfway between. -480 parks the slot off view.
                    if (--playerState[8] <= 0) {
                        playerState[8] = playerState[9];
                        angles[this.index + 2] =
                                randomBetween(-cellCount + 48, cellCount);
                        angles[this.index + 7] = 0;
                    } else if (playerState[8] == playerState[9] / 2 &&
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
                if (frameCounter % 5 == 0 && obstacleCount < 10 && (this.delta = randomBetween(0, 100)) > 50) {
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
                playerState[5] = (playerState[5] + 1) % 16;
                enemies[playerState[5]] = playerState[1];
                // Vertical speed is kept in tenths and capped at 320.
                playerState[1] += playerState[2] / 10;
                playerState[2] =
                        min(
                                320,
                                playerState[2] + playerState[13]
                        );
                // Advances 2 per frame. Past 8 the ring head moves one column, which frees a slot
                // for the refill above.
                playerState[3] += 2;
                this.index = playerState[4] * 11;
                if (8 < playerState[3]) {
                    playerState[3] =
                            playerState[3] - 8;
                    playerState[4] = (playerState[4] + 1) % 10;
                    directionCount--;
                }
                for (this.index = 0; this.index < 70; this.index += 7) {
                    if (obstacles[this.index] != 0) {
                        if (obstacles[this.index + 3] >= -320 && obstacles[this.index + 2] >= -320) {
                            drawX = playerState[0] - obstacles[this.index + 2];
                            drawY = playerState[1] - 10 - obstacles[this.index + 3];
                            this.delta = 16 * (obstacles[this.index + 5] + 1);
                            // State 0 is live, 1 just collected, and 2 is freed on the following
                            // frame.
                            if (obstacles[this.index + 1] == 0) {
                                if (approxDistance(playerState[0], playerState[1] - 12, obstacles[this.index + 2], obstacles[this.index + 3]) < 32) {
                                    obstacles[this.index + 1] = 1;
                                    playSound(11);
                                    // bonusStreak stays at or below 5.
                                    if (bonusStreak < 5) {
                                        bonusStreak++;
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
                this.index = playerState[4] * 11;
                if (angles[this.index + 4] == 0) {
                    this.angle =
                            (playerState[4] + 1) % 10 * 11;
                    // Column obstacle test at X 4, halfway between this column's centre and the
                    // next, plus its offset.
                    if (approxDistance(playerState[3], playerState[1], 4, (angles[this.angle] + angles[this.index]) / 2 + angles[this.index + 2]) < 38) {
                        // Passes through only when charIndex is 5 and matches the obstacle type.
                        // The obstacle is then knocked away.
                        if (charIndex != 5 || angles[this.index + 6] != charIndex) {
                            // Reaching 5 hits sets unlockQueue 5 before ending.
                            if (bonusStreak >= 5) {
                                unlockQueue = 5;
                            }
                            pushState(13);
                            return;
                        }
                        angles[this.index + 4] = 1;
                        angles[this.index + 5] = 12;
                        angles[this.index + 3] = playerState[0];
                    }
                }
                if (angles[this.index + 7] == 1) {
                    if (abs(playerState[3]) <= 28 && abs(playerState[1] - 20 - ((angles[this.angle] + angles[this.index]) / 2 + angles[this.index + 9] - 20)) < 32) {
                        angles[this.index + 7] = collectItem(angles[this.index + 10]);
                        angles[this.index + 8] = achievements[3];
                        if (bonusStreak < 5) {
                            bonusStreak = 0;
                        }
                    }
                } else if (--angles[this.index + 8] < 0) {
                    angles[this.index + 7] = 0;
                }
                this.index = playerState[4] % 10 * 11;
                this.angle = (playerState[4] + 1) % 10 * 11;
                // Centre interpolated by playerState[3] / 8. Example: centres 40 and 80 at 4 give
                // 60.
                this.delta = angles[this.index] + (angles[this.angle] - angles[this.index]) * playerState[3] / 8;
                // Touching within 14 of a gap edge ends the run.
                if (abs(playerState[1] - 26 - this.delta) > angles[this.index + 1] - 14) {
                    if (bonusStreak >= 5) {
                        unlockQueue = 5;
                    }
                    pushState(13);
                    return;
                }
                // 10 points every 10 frames.
                if (++playerState[11] >= 10) {
                    addScore(
                            bonusValue);
                    paceScore += 10;
                    playerState[11] = 0;

                    // Every 100 points obstacles come more often, floored at 3 at difficulty 1 and
                    // 5 otherwise.
                    if (paceScore % 100 == 0) {
                        playerState[9] =
                                max(
                                        difficulty == 1 ? 3 : 5,
                                        playerState[9] - 1
                                );
                    }
                }
                if (frameCounter % 10 == 9) {
                    playSound(10);
                }
                break;
            case 4:
                updateWorld();
                break;

            case 5:
                updateRunner();
                break;

            case 6:
                updateCatch();
                break;

            case 7:
                updateSlalom();
                break;

            case 8:
                updateFendOff();
                break;

            case 9:
                updateSleeper();
                break;
        }
    }

    // Draws the scene selected by gameIndex; world positions are scaled by 10/27.
    private static final void paintState() {
        // Each case returns after drawing its scene; values other than 0 to 9 draw nothing.
        switch (gameIndex) {
            case 0:
                index = 5;
                drawX = boardLeft - playerState[16];
                while (drawX < boardRight) {
                    drawHotspot(drawX, centerY, 388 + index);
                    drawX += imageWidth(388 + index);
                    // Cycles byteIdx through 5 to 12, which is sprites 393 to 400; 12 gives 5 + 8
                    // % 8 = 5. imageWidth must be positive or the loop never ends.
                    index = 5 + (index - 4) % 8;
                }
                index = 0;
                // Ten enemy records of 11 ints; only those with slot 0 equal to 1 are drawn.
                while (index < 110) {
                    if (enemies[index] == 1) {
                        // Multiplying before dividing keeps precision: 270 becomes 100, and 26
                        // becomes 9.
                        drawX = centerX + enemies[index + 1] * 10 / 27;
                        drawY = centerY + (enemies[index + 2] + enemies[index + 5]) * 10 / 27;
                        delta = enemies[index + 3];
                        drawHotspot(drawX, drawY, 388 + (2 + delta));
                        if (enemies[index + 8] != 0) {
                            drawItem(drawX, drawY + 13, enemies[index + 8], enemies[index + 10], enemies[index + 9]);
                        }
                    }
                    index += 11;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                // Adding curY to a world x cancels the player's own offset, so the player
                // always lands at centerX - 59. For example, centerX 120 puts the player at 61
                // whatever playerState[0] is, and everything else in this scene shifts by the same
                // amount.
                cellCount = -59 - playerState[0] * 10 / 27;
                if (playerState[2] == 0 || playerState[2] == 2) {
                    setPaletteColor(3);
                    drawLine(centerX + playerState[3] * 10 / 27 + cellCount, centerY + playerState[4] * 10 / 27, drawX + cellCount, drawY);
                }
                angle = playerState[9];
                cameraOffset = abs(playerState[6]);
                index = -1;
                if (playerState[2] == 1 && charIndex >= 6) {
                    // Additive operators bind tighter than shifts, so this is ((charIndex - 6) <<
                    // 4) plus twice the clamped frame: 16 ints, or 8 pairs, per character. For
                    // charIndex 7 and playerState[20] 3 it reads charFrames[20] and charFrames[21].
                    angle = (charIndex - 6 << 3 << 1) + (min(max(0, playerState[20] - 1), 7) << 1);
                    delta = charFrames[angle];
                    index = charFrames[angle + 1];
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
                // The second charFrames value is -1 when there is no overlay. An odd hundreds digit
                // draws the overlay behind the frame here, and the last two digits pick the sprite
                // counted from 138.
                if (index >= 0 && index / 100 % 2 == 1) {
                    drawHotspotMirrored(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, 138 + index % 100, 1);
                }
                drawHotspotMirrored(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, delta, 1);
                setPaletteColor(0);
                delta = boardLeft - 7;
                index = 0;
                while (index < obstacleCount * 3) {
                    // Each obstacle in view cuts a 14 px gap, from drawX - 7 to drawX + 7, in the
                    // bar. delta holds the left edge of the next piece, and the last piece runs
                    // past boardRight.
                    if ((drawX = centerX + obstacles[index] * 10 / 27 + cellCount) + delta >= boardLeft && drawX - delta <= boardRight) {
                        drawRoundRect(delta, centerY - 91, drawX - 7, centerY - 74, 4);
                        delta = drawX + 7;
                    }
                    index += 3;
                }
                drawRoundRect(delta, centerY - 91, boardRight + 20, centerY - 74, 4);
                drawHotspot(centerX + playerState[3] * 10 / 27 + cellCount, centerY + playerState[4] * 10 / 27, 392);
                drawX = centerX + playerState[12] * 10 / 27 + cellCount + sin(animFrame * 40 + 90) / 26;
                index = 0;
                drawY = boardBottom;
                // Advances without drawing until past the bottom edge, toggling byteIdx so the
                // sprite parity stays in step. The next loop then draws back up and to the left
                // until off-screen.
                while (drawY - 17 < boardBottom) {
                    drawY += 4;
                    drawX += 17;
                    index ^= 1;
                }
                while (drawX > -17) {
                    index ^= 1;
                    // The two parities use sprites 388 and 389 and sine phases 180 apart.
                    drawHotspot(drawX, drawY + sin(index * 180 + animFrame * 40) / 26, 388 + index);
                    drawY -= 4;
                    drawX -= 17;
                }
                return;
            case 1:
                if (fullRedraw == 1 && difficulty == 0) {
                    drawY = boardTop;
                    while (drawY < boardBottom) {
                        drawHotspot(boardLeft, drawY, 405);
                        drawHotspotMirrored(boardRight, drawY, 405, 1);
                        drawY += imageHeight(405);
                    }
                    saveBuffer();
                }
                cameraOffset = (playerState[8] - (playerState[3] << 2)) * 10 / 27;
                angle2 = playerState[10];
                setPaletteColor(0);
                index = 0;
                // Records of 4 ints. The record at playerState[9] is skipped while playerState[2]
                // is 0 and is drawn after the player instead. The record at angle2 uses sprite
                // 404.
                while (index < obstacleCount << 2) {
                    if (index != playerState[9] || playerState[2] != 0) {
                        drawHotspot(centerX + obstacles[index] * 10 / 27, centerY + obstacles[index + 1] * 10 / 27 + cameraOffset,
                                401 + (index == angle2 ? 3 : 0));
                    }
                    index += 4;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + (playerState[1] + 12) * 10 / 27 + cameraOffset;
                cellCount = -1;
                delta = charIndex * 9;
                if (playerState[2] == 0) {
                    // Adds 0 when playerState[3] is 0, 5 when it is 1, and 6 from 2 up.
                    delta += playerState[3] == 0 ? 0 : 5 + min(1, playerState[3] - 1);
                } else if (charIndex < 6) {
                    delta += playerState[5] < -4 ? 7 : playerState[5] > 4 ? 8 : 0;
                } else {
                    index = (charIndex - 6 << 3 << 1) + (min(playerState[12] - 1, 7) << 1);
                    delta = charFrames[index];
                    cellCount = charFrames[index + 1];
                }
                drawHotspotMirrored(drawX, drawY, delta, playerState[6] > 0 ? 1 : 0);
                if (cellCount >= 0 && angle2 >= 0) {
                    // An overlay value of 300 or more moves the overlay to the obstacle record at
                    // angle2 instead of the player.
                    if (cellCount >= 300) {
                        drawX = centerX + obstacles[angle2] * 10 / 27;
                        drawY = centerY + obstacles[angle2 + 1] * 10 / 27 + cameraOffset;
                    }
                    drawHotspotMirrored(drawX, drawY, 138 + cellCount % 100, playerState[6] > 0 ? 1 : 0);
                }
                if (playerState[9] >= 0 && playerState[2] == 0) {
                    drawHotspot(centerX + obstacles[playerState[9]] * 10 / 27, centerY + obstacles[playerState[9] + 1] * 10 / 27 + cameraOffset,
                            401 + min(3, max(0, obstacles[playerState[9] + 3] - 1)));
                }
                index = 0;
                while (index < enemyCount * 5) {
                    drawItem(centerX + enemies[index + 1] * 10 / 27, centerY + enemies[index + 2] * 10 / 27 + cameraOffset,
                            enemies[index], enemies[index + 4], enemies[index + 3]);
                    index += 5;
                }
                return;
            case 2:
                // angle picks the ropeSlants slant and the sprite set 406 + 3 * angle. A positive
                // playerState[6] mirrors the sprites and flips the slant.
                angle = abs(tiltAngle = playerState[6]) / 12;
                cameraOffset = tiltAngle > 0 ? 1 : 0;
                // rotatePoint leaves its result in curX and curY, so the first point is copied out
                // before the second call overwrites them.
                rotatePoint(centerX - 82 - 1, centerY - (320 + playerState[16]) * 10 / 27);
                drawX = curX;
                drawY = curY;
                rotatePoint(centerX + 82 + 1, centerY - (320 + playerState[16]) * 10 / 27);
                angle2 = 0;
                index = animFrame % 3;
                delta = ropeSlants[angle] * (tiltAngle > 0 ? -1 : 1);
                cellCount = imageHeight(406 + angle * 3);
                // Keeps adding segments until both ropes pass boardBottom. curY, the sprite
                // height, must be positive.
                while (drawY + angle2 * cellCount < boardBottom || curY + angle2 * cellCount < boardBottom) {
                    if (difficulty == 0) {
                        // Modulo binds tighter than the shift, so this is ((playerState[17] +
                        // angle2 / 2) % 20) * 2. Two segments share each two-int record and the
                        // ring wraps after 20, so 19 + 1 gives record 0. Outside difficulty 0,
                        // byteIdx keeps its last value.
                        byteIdx = (playerState[17] + angle2 / 2) % 20 << 1;
                        setPaletteColor(139);
                    }
                    // A record marked 1 turns the left rope into sprites unless its second value
                    // is positive, and the right rope below unless it is negative. A zero value
                    // therefore turns both. Difficulty 1 always uses sprites.
                    if (difficulty != 1 && (enemies[byteIdx] != 1 || enemies[byteIdx + 1] > 0)) {
                        drawLine(drawX + angle2 * delta, drawY + angle2 * cellCount, drawX + (angle2 + 1) * delta, drawY + (angle2 + 1) * cellCount);
                    } else {
                        drawHotspotMirrored(drawX + angle2 * delta, drawY + angle2 * cellCount, 406 + (angle * 3 + index), cameraOffset);
                    }
                    if (difficulty != 1 && (enemies[byteIdx] != 1 || enemies[byteIdx + 1] < 0)) {
                        drawLine(curX + angle2 * delta, curY + angle2 * cellCount, curX + (angle2 + 1) * delta, curY + (angle2 + 1) * cellCount);
                    } else {
                        drawHotspotMirrored(curX + angle2 * delta, curY + angle2 * cellCount, 406 + (angle * 3 + index), cameraOffset);
                    }
                    // Rotates through the set's three frames, starting from animFrame % 3.
                    index = (index + 1) % 3;
                    angle2++;
                }
                setPaletteColor(0);
                index = 0;
                while (index < obstacleCount * 7) {
                    drawRotatedBar(centerX + obstacles[index] * 10 / 27 - obstacles[index + 2] * 10 / 27 + 2, centerY + obstacles[index + 1] * 10 / 27,
                            centerX + obstacles[index] * 10 / 27 + obstacles[index + 2] * 10 / 27 - 2 - 1, centerY + obstacles[index + 1] * 10 / 27,
                            index == playerState[8] ? 1 : 0);
                    index += 7;
                }
                index = 0;
                while (index < obstacleCount * 7) {
                    rotatePoint(centerX + (obstacles[index] + obstacles[index + 5]) * 10 / 27, centerY + (obstacles[index + 1] - 20) * 10 / 27);
                    drawItem(curX, curY, obstacles[index + 3], obstacles[index + 6], obstacles[index + 4]);
                    index += 7;
                }
                rotatePoint(centerX + playerState[0] * 10 / 27, centerY + playerState[1] * 10 / 27);
                drawHotspotMirrored(curX, curY + abs(tiltAngle) / 12,
                        charIndex * 9 + (playerState[2] == 0 ? playerState[4] < 128 ? 3 : 8
                                : playerState[7] < 2 ? 6 - playerState[7] : playerState[7] % 4 + 1),
                        playerState[3] == 0 ? playerState[0] > 0 ? 0 : 1 : playerState[3] > 0 ? 0 : 1);
                return;
            case 3:
                // Painting writes playerState[6]. It lifts every y in this scene by a tenth of the
                // negated player height, so playerState[1] of -300 gives 30.
                playerState[6] = playerState[1] / -10;
                index = 0;
                // Records with slot 5 below 2 are drawn here, before the player. The rest are
                // drawn after the player in the last loop, so those appear in front of it.
                while (index < 70) {
                    if (obstacles[index] == 1 && obstacles[index + 5] < 2) {
                        drawHotspot(centerX + obstacles[index + 2] * 10 / 27, centerY + obstacles[index + 3] * 10 / 27 + playerState[6],
                                420 + (obstacles[index + 1] == 0 ? obstacles[index + 5] : 4));
                    }
                    index += 7;
                }
                angle = playerState[5];
                setPaletteColor(0);
                index = 0;
                while (index < 16) {
                    // drawY is assigned after use, so each odd step draws at the previous entry's
                    // height. The ring of 16 is walked backwards from playerState[5], and adding
                    // 15 before the modulo keeps the index non-negative.
                    delta = centerY + enemies[angle] * 10 / 27 + playerState[6];
                    angle = (angle + 16 - 1) % 16;
                    if (index % 2 == 1) {
                        drawCircle(centerX + playerState[0] * 10 / 27 - 4 - 5 * index - (animFrame % 2 << 2), drawY - 8,
                                1 + (index + (animFrame & 1)) / 2, 0);
                    }
                    drawY = delta;
                    index++;
                }
                cellCount = playerState[2] / 10;
                drawHotspotMirrored(centerX + playerState[0] * 10 / 27, centerY + playerState[1] * 10 / 27 + playerState[6],
                        charIndex * 9 + (playerState[10] > 0 ? 1 + animFrame % 4 : cellCount > 8 ? 8 : cellCount < -4 ? 7 : 0), 1);
                // angles is a ring of 10 records of 11 ints. angle starts at the record before
                // playerState[4] and byteIdx at the one after it, so playerState[4] 0 gives 99 and
                // 0.
                index = ((angle = (playerState[4] - 1 + 10) % 10 * 11) + 11) % 110;
                cameraOffset = angles[angle + 1] * 10 / 27;
                cellCount = 29;
                setPaletteColor(0);
                drawX = centerX + (playerState[0] - playerState[3] * 10 - 80) * 10 / 27;
                // Each span is 29 px wide, and cameraOffset carries the previous half-width so
                // adjoining spans meet. The walk stops at the canvas edge or at a record whose
                // slot 6 is 6 or more.
                while (drawX < screenWidth && angles[angle + 6] < 6) {
                    drawY = centerY + angles[angle] * 10 / 27 + playerState[6];
                    delta = centerY + angles[index] * 10 / 27 + playerState[6];
                    angle2 = angles[angle + 1] * 10 / 27;
                    drawLine(drawX, drawY - cameraOffset, drawX + cellCount, delta - angle2);
                    drawLine(drawX, drawY + cameraOffset, drawX + cellCount, delta + angle2);
                    cameraOffset = angle2;
                    drawHotspot(drawX + 14, (drawY + delta) / 2 + angles[angle + 2] * 10 / 27, 0 + (angles[angle + 6] * 9 + 1 + animFrame % 4));
                    drawItem(drawX, drawY + (delta - drawY) / 2 + angles[angle + 9] * 10 / 27, angles[angle + 7], angles[angle + 10], angles[angle + 8]);
                    angle = index;
                    index = (index + 11) % 110;
                    drawX += cellCount;
                }
                index = 0;
                while (index < 70) {
                    if (obstacles[index] == 1 && obstacles[index + 5] >= 2) {
                        drawHotspot(centerX + obstacles[index + 2] * 10 / 27, centerY + obstacles[index + 3] * 10 / 27 + playerState[6],
                                420 + (obstacles[index + 1] == 0 ? obstacles[index + 5] + (index + animFrame) % 4 / 2 : 4));
                    }
                    index += 7;
                }
                return;
            case 4:
                cameraOffset = playerState[12] * 10 / 27;
                angle2 = playerState[13] * 10 / 27;
                index = 0;
                // Records of 12 ints. A non-zero slot 7 adds a sprite and badges at the radius in
                // slot 10 and the angle in slot 11.
                while (index < obstacleCount * 12) {
                    drawX = centerX + obstacles[index] * 10 / 27 + cameraOffset;
                    drawY = centerY + obstacles[index + 1] * 10 / 27 + angle2;
                    delta = (obstacles[index + 2] - 8) * 10 / 27;
                    cellCount = obstacles[index + 3];
                    setPaletteColor(0);
                    drawCircle(drawX, drawY, delta, cellCount);
                    angle = 0;
                    // obstacles[byteIdx + 6] is the angle step and must be positive or this loop
                    // never ends.
                    while (angle < 360) {
                        drawLine(drawX, drawY, drawX + sin(cellCount + angle + 90) * delta / 100, drawY + sin(cellCount + angle) * delta / 100);
                        angle += obstacles[index + 6];
                    }
                    if (obstacles[index + 7] != 0) {
                        delta = obstacles[index + 10] * 10 / 27;
                        drawX += sin(obstacles[index + 11] + 90) * delta / 100;
                        drawY += sin(obstacles[index + 11]) * delta / 100;
                        drawHotspot(drawX, drawY, 272);
                        drawItem(drawX, drawY - 7, obstacles[index + 7], obstacles[index + 9], obstacles[index + 8]);
                    }
                    index += 12;
                }
                drawX = centerX + playerState[0] * 10 / 27 + cameraOffset;
                drawY = centerY + playerState[1] * 10 / 27 + angle2;
                drawHotspot(drawX, drawY, 272);
                delta = charIndex * 9;
                cellCount = -1;
                if (phase == 0) {
                    delta += playerState[15] < 3 ? 6 - playerState[15] + 1 : 0;
                } else if (charIndex < 6) {
                    delta += playerState[10] < -8 ? 8 : playerState[10] > 8 ? 7 : 3;
                } else {
                    index = (charIndex - 6 << 3 << 1) + (max(0, min(playerState[15], 8) - 1) << 1);
                    delta = charFrames[index];
                    cellCount = charFrames[index + 1];
                }
                drawHotspotMirrored(drawX, drawY - playerState[9] / 2 * 10 / 27, delta, 1);
                if (cellCount >= 0 && playerState[17] == 1) {
                    if (cellCount >= 300) {
                        drawX = centerX + playerState[18] * 10 / 27 + cameraOffset;
                        drawY = centerY + (playerState[19] + playerState[9] / 2) * 10 / 27 + angle2;
                    }
                    drawHotspotMirrored(drawX, drawY - playerState[9] / 2 * 10 / 27, 138 + cellCount % 100, 1);
                }
                // A digit is drawn only for values 0 to 5.
                if (playerState[16] < 6 && playerState[16] >= 0) {
                    drawX += 11;
                    drawY -= 29;
                    buffer = intToString(buffer, playerState[16]);
                    drawDigitString(0, 0);
                }
                if (difficulty == 0 && roundScore < 750 && phase == 0) {
                    drawX = centerX + (playerState[0] + playerState[12]) * 10 / 27;
                    drawY = centerY + (playerState[1] + playerState[13]) * 10 / 27;
                    cellCount = playerState[7] + 90;
                    // Each division truncates, so the order of steps matters. playerState[6] 250
                    // and playerState[5] 100 give 25, then 2500, then 50, then 18 px.
                    delta = playerState[6] / 10 * playerState[5] / 50 * 10 / 27;
                    // (playerState[21] << 1) / 8 is 0 below 4, so the line collapses to a point
                    // until playerState[21] reaches 4.
                    index = drawX + sin(cellCount + 90) * delta / 100 * ((playerState[21] << 1) / 8);
                    angle = drawY + sin(cellCount) * delta / 100 * ((playerState[21] << 1) / 8);
                    // The color index steps from 3 to 2 to 1 as roundScore passes 400 and 600.
                    // Nothing is drawn from 750 up.
                    setPaletteColor(roundScore < 400 ? 3 : roundScore < 600 ? 2 : 1);
                    drawLine(drawX, drawY, index, angle);
                    drawCircle(index, angle, 2, 0);
                }
                return;
            case 5:
                index = 0;
                while (index < 25) {
                    if (obstacles[index] == 1) {
                        drawHotspot(centerX + obstacles[index + 1] * 10 / 27, centerY + obstacles[index + 2] * 10 / 27, 425 + (5 + obstacles[index + 3]));
                    }
                    index += 5;
                }
                cameraOffset = playerState[15] * 10 / 27;
                index = playerState[10];
                drawX = boardLeft - cameraOffset + 11;
                while (drawX < boardRight) {
                    if (bidLayout[index] != 0) {
                        delta = 0;
                        cellCount = 0;
                        if (phase == 1) {
                            if (index == playerState[4] && playerState[8] >= 0) {
                                delta = 4 - playerState[8];
                            } else if (index == playerState[3] && playerState[2] == 0) {
                                if (playerState[7] > 3 || playerState[7] % 2 == 0) {
                                    delta = 1;
                                }
                                // For playerState[7] 0 to 3 the lift is 7, 4, 5 and 7 px, and
                                // above 3 it stays at 4. Even steps subtract 2 * n from 20 before
                                // scaling, and odd steps subtract 4 * (3 - n).
                                cellCount = playerState[7] > 3 ? 4
                                        : (20 - (playerState[7] % 2 == 0 ? 2 * playerState[7] : 4 * (3 - playerState[7]))) * 10 / 27;
                            }
                        }
                        drawHotspot(drawX + (bidLayout[index] >> 8) * 10 / 27, centerY + playerState[9] * 10 / 27 + cellCount, 425 + delta);
                    }
                    // bidLayout is a ring of 32 slots, one every 22 px, starting at
                    // playerState[10]. The bits from bit 8 up add an x offset.
                    index = (index + 1) % 32;
                    drawX += 22;
                }
                drawX = centerX + playerState[0] * 10 / 27 - cameraOffset;
                drawY = centerY + playerState[1] * 10 / 27 + (playerState[2] == 0 && playerState[7] == 0 ? 3 : 0);
                if (playerState[2] == 1 || playerState[2] == 2) {
                    // jumpOffsets holds 7 x/y pairs for each of states 1 and 2, so playerState[6]
                    // must stay within 0 to 6. For example, state 2 with playerState[6] 6 reads
                    // entries 14 and 15.
                    index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
                    drawX += jumpOffsets[index] * 10 / 27;
                    drawY += jumpOffsets[index + 1] * 10 / 27;
                }
                cellCount = -1;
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
                        index = (charIndex - 6) * 3;
                        angle = (charIndex - 6 << 3 << 1) + 2 * (playerState[2] != 3 ? max(0, min(playerState[7] - 1, animTable[index] - 1))
                                : max(0, playerState[7] - 1) % animTable[index + 2] + animTable[index + 1]);
                        delta = charFrames[angle];
                        // In state 3 the overlay is kept only when its hundreds digit is odd.
                        if ((cellCount = charFrames[angle + 1]) >= 0 && playerState[2] == 3 && cellCount / 100 % 2 == 0) {
                            cellCount = -1;
                        }
                    }
                }
                drawHotspotMirrored(drawX, drawY + angle2, delta, 1);
                if (cellCount >= 0) {
                    // An overlay value of 300 or more is drawn at playerState[16] on the row
                    // instead of at the player.
                    if (cellCount >= 300) {
                        drawX = centerX + playerState[16] * 10 / 27 - cameraOffset;
                        drawY = centerY + playerState[9] * 10 / 27;
                    }
                    drawHotspotMirrored(drawX, drawY + angle2, 138 + cellCount % 100, 1);
                }
                index = 0;
                while (index < enemyCount * 5) {
                    drawItem(centerX + enemies[index + 1] * 10 / 27 - cameraOffset,
                            centerY + playerState[9] * 10 / 27 + (-100 + sin(enemies[index + 4]) * 60 / 100) * 10 / 27, enemies[index],
                            enemies[index + 3], enemies[index + 2]);
                    index += 5;
                }
                return;
            case 6:
                if (fullRedraw == 1) {
                    cellCount = imageWidth(441);
                    delta = imageWidth(440);
                    // Rounds the scaled length up to a whole number of middle tiles: a length of
                    // 100 with tile width 30 leaves 10, so 120 is used. The do-while below always
                    // draws at least one middle tile.
                    cameraOffset = ((cameraOffset = playerState[8] * 10 / 27 % cellCount) > 0 ? cellCount - cameraOffset : 0) + playerState[8] * 10 / 27;
                    drawX = centerX - cameraOffset / 2;
                    drawY = centerY;
                    drawHotspot(drawX, drawY, 440);
                    do {
                        drawHotspot(drawX, drawY, 441);
                    } while ((drawX += cellCount) < centerX + cameraOffset / 2);
                    drawHotspotMirrored(drawX + 1, drawY, 440, 1);
                    delta = 44;
                    drawY = centerY - 14;
                    // Background rows 29 px apart, alternately shifted by +44 and -44, drawn only
                    // while fullRedraw is 1. saveBuffer follows the last row.
                    while (true) {
                        drawX = boardLeft - 47 + delta;
                        while (true) {
                            drawHotspot(drawX, drawY, 439);
                            if (drawX > boardRight + 14) {
                                break;
                            }
                            drawX += 66;
                        }
                        if (drawY > boardBottom + 14) {
                            saveBuffer();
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
                    drawThrower();
                }
                if (playerState[11] < playerState[1]) {
                    drawBall();
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                drawHotspot(drawX, drawY, 446);
                delta = charIndex * 9
                        + (playerState[2] == 0 ? playerState[30] % 2 == 0 ? 0 : 6
                                : playerState[2] == 1 ? playerState[3] > 0 ? 5 : 7 : frameIndex[min(playerState[30] - 1, 4)]);
                drawHotspotMirrored(drawX, drawY - playerState[4] / 2 * 10 / 27, delta, playerState[2] == 0 ? animFrame % 4 / 2 : playerState[6] > 0 ? 1 : 0);
                if (playerState[11] >= playerState[1]) {
                    drawBall();
                }
                if (playerState[16] > 180) {
                    drawThrower();
                }
                return;
            case 7:
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                angle = playerState[4];
                setPaletteColor(2);
                delta = playerState[6] * 10 / 27;
                cameraOffset = 8;
                index = 0;
                // Walks the 160-entry ring backwards from playerState[4] for at most 59 segments.
                // It stops once y passes -240 or x goes negative, and each segment moves up by the
                // scaled playerState[6].
                while (index < 59 && drawY >= -240 && (cellCount = centerX + enemies[angle] * 10 / 27) >= 0) {
                    angle = (angle + 160 - 1) % 160;
                    drawLine(drawX - cameraOffset, drawY, cellCount - cameraOffset, drawY - delta);
                    drawLine(drawX + cameraOffset, drawY, cellCount + cameraOffset, drawY - delta);
                    drawY -= delta;
                    drawX = cellCount;
                    index++;
                }
                angle = centerY + playerState[1] * 10 / 27;
                index = 0;
                // Four obstacle records of 12 ints are split by their screen y against the
                // player's. Those above the player are drawn first, and the rest after it, so the
                // lower ones cover the player.
                while (index < 48) {
                    if ((drawY = centerY + obstacles[index + 2] * 10 / 27) < angle) {
                        drawObstacle();
                    }
                    index += 12;
                }
                drawX = centerX + playerState[0] * 10 / 27;
                drawY = centerY + playerState[1] * 10 / 27;
                drawHotspot(drawX, drawY, 271);
                cellCount = sin(playerState[3] + 90 + 90) / 13;
                delta = sin(playerState[3] + 90) / 30;
                index = sin(playerState[3] + 90) / 14;
                angle = sin(playerState[3]) / 14;
                setPaletteColor(3);
                drawLine(drawX + cellCount + index, drawY + delta + angle, drawX + cellCount - index, drawY + delta - angle);
                drawLine(drawX - cellCount + index, drawY - delta + angle, drawX - cellCount - index, drawY - delta - angle);
                // With playerState[2] non-negative, playerState[3] 30 gives step 0 and frame 5, 90
                // gives step 1 and frame 6, and 110 gives step 2 and frame 5. From 150 up, nothing
                // is added.
                index = (playerState[2] < 0 ? 150 - playerState[3] : playerState[3] - 30) / 40;
                cameraOffset = charIndex * 9 + (index < 3 ? 6 - abs(index - 1) : 0);
                drawHotspotMirrored(drawX, drawY, cameraOffset, playerState[3] < 90 ? 1 : 0);
                if (playerState[5] == 1) {
                    drawHotspotMirrored(drawX, drawY - imageHeight(0 + cameraOffset), 436, playerState[2] < 0 ? 1 : 0);
                }
                angle = centerY + playerState[1] * 10 / 27;
                index = 0;
                while (index < 48) {
                    if ((drawY = centerY + obstacles[index + 2] * 10 / 27) >= angle) {
                        drawObstacle();
                    }
                    index += 12;
                }
                return;
            case 8:
                {
                    if (fullRedraw == 1) {
                        drawX = boardLeft;
                        drawY = centerY + 14;
                        index = 0;
                        while (drawX < boardRight) {
                            drawHotspot(drawX, drawY, 447 + (3 + index));
                            drawX += imageWidth(447 + (3 + index));
                            index = (index + 1) % 7;
                        }
                        drawHotspot(boardLeft + 23, boardTop + 23, 449);
                        saveBuffer();
                    }
                    drawY = centerY + playerState[1] * 10 / 27;
                    index = 0;
                    // Up to 32 records of 6 ints, stopping at the first whose slot 5 is 6 or more.
                    while (index < 192 && enemies[index + 5] < 6) {
                        if (enemies[index] != 0) {
                            drawHotspot(drawX = centerX + enemies[index + 3] * 10 / 27, drawY, 272);
                            drawHotspotMirrored(drawX, centerY + enemies[index + 4] * 10 / 27,
                                    0 + (enemies[index + 5] * 9 + (enemies[index] == 2 ? 7 : 1 + animFrame % 4)),
                                    enemies[index + 1] > 0 ? 1 : 0);
                        }
                        index += 6;
                    }
                    drawX = centerX + playerState[0] * 10 / 27;
                    drawY = centerY + playerState[1] * 10 / 27;
                    drawHotspot(drawX, drawY, 272);
                    int shift;
                    if (playerState[3] == 1) {
                        shift = 0;
                    } else {
                        shift = 8;
                    }
                    cellCount = shift * (playerState[13] < 0 ? 1 : -1);
                    drawHotspotMirrored(drawX + cellCount, drawY, 447, playerState[13] < 0 ? 1 : 0);
                    if (playerState[4] == 1) {
                        drawHotspotMirrored(drawX + cellCount, drawY, 448, playerState[13] < 0 ? 1 : 0);
                    }
                    drawHotspotMirrored(drawX, drawY, charIndex * 9 + 1 + animFrame % 4, playerState[13] > 0 ? 1 : 0);
                    index = 0;
                    // Runs once, for the first markerLayout record only.
                    while (index < 6) {
                        drawItem(centerX + markerLayout[index + 3] * 10 / 27, centerY + markerLayout[index + 4] * 10 / 27,
                                markerLayout[index], markerLayout[index + 2], markerLayout[index + 1]);
                        index += 6;
                    }
                    return;
                }
            case 9:
                drawSleeper();
                break;
            default:
                break;
        }
    }

	/**
	 * Handles the step named by inputState. Steps 0, 9 and 10 end by clearing uploading and
	 * starting a 10 ms timer; the other steps return on their own.
	 */
	private final void stepPhase() {
		switch (inputState) {
		case 0:
			if (uploading == 1) {
				wrapText(72, -1, -1);
				gameState = 29;
			}
			break;
		case 1:
			if (uploading != 1)
				return;
			phase++;
			drawScreen();
			refresh();
			drawX = 0;
			clearArray(packedBytes, 0, 255, 0);
			setPackedByte(packedBytes, 2, 109);
			setPackedByte(packedBytes, 3, drawX);
			setPackedByte(packedBytes, 4, 13);
			switch (drawX) {
			case 0:
				setPackedByte(packedBytes, 6, 0);
				packBytes(packedBytes, 7, strings[2], stringLength(strings[2]));
				writeShort(38, 15213);
				setPackedByte(packedBytes, 40, 0);
				packBytes(packedBytes, 41, strings[3], stringLength(strings[3]));
				promptText = allocZeroString(promptText, 16);
				promptText = unpackBytes(userData, 136, promptText, 16);
				packBytes(packedBytes, 49, promptText, stringLength(promptText));
				promptText = allocZeroString(promptText, 12);
				packBytes(packedBytes, 65, promptText, stringLength(promptText));
				int packed = userData[76];
				// userData[76] is stored big-endian across bytes 77 to 80.
				setPackedByte(packedBytes, 77, packed >>> 24);
				setPackedByte(packedBytes, 78, packed >> 16 & 255);
				setPackedByte(packedBytes, 79, packed >> 8 & 255);
				setPackedByte(packedBytes, 80, packed & 255);
				drawY = 0;
				setPackedByte(packedBytes, 81, drawY);
				switch (drawY) {
				case 0:
					buffer = unpackBytes(userData, 118, buffer, 9);
					// Zeroing the last byte keeps the packed name within 8 bytes. The same is done
					// for 10 bytes below.
					buffer[8] = 0;
					packBytes(packedBytes, 82, buffer, stringLength(buffer));
					buffer = unpackBytes(userData, 126, buffer, 11);
					buffer[10] = 0;
					packBytes(packedBytes, 90, buffer, stringLength(buffer));
					for (index = 0; index < 10; index++) {
						angle = index;
						delta = userData[0 + angle] / 10 + userData[10 + angle] / 10;
						writeShort(100 + (index << 1), delta);
						// The high nibble is userData[30 + i] and the low nibble is userData[20 +
						// i], so 3 and 5 give 0x35. The two stay apart only while userData[20 + i]
						// is below 16.
						delta = userData[30 + index] << 4 | userData[20 + index];
						setPackedByte(packedBytes, 120 + index, delta);
					}
					writeShort(130, userData[41]);
					writeShort(132, userData[44]);
					packetLength = 134;
					break;
				case 1:
					packBytes(packedBytes, 82, messageData[0], stringLength(messageData[0]));
					writeShort(90, roundCoins);
					packBytes(packedBytes, 92, messageData[1], stringLength(messageData[1]));
					packetLength = 108;
					if (nextScreen == 23) {
						userData[50] = 1;
					} else if (nextScreen == 22) {
						userData[41] = userData[41] - roundCoins;
					}
					saveUserNv();
					break;
				default:
					break;
				}
				break;
			case 4:
				buffer = allocZeroString(buffer, 8);
				buffer = unpackBytes(userData, 102, buffer, 9);
				packBytes(packedBytes, 6, buffer, stringLength(buffer));
				writeShort(14, playerState[1]);
				writeShort(16, roundCoins);
				packetLength = 18;
				break;
			default:
				break;
			}
			// The length goes in front last, because it is only known once the body has been
			// written.
			writeShort(0, packetLength);
			sendPacket(packedBytes, packetLength);
			return;
		case 2:
			delta = stringLength(buffer);
			promptText = subString(promptText, buffer, 0, min(16, delta));
			buffer = copyString(buffer, promptText);
			index = 0;
			while (index < delta && buffer[index] == 32)
				index++;
			angle = delta - 1;
			while (angle >= 0 && buffer[angle] == 32)
				angle--;
			// A name starting with a space is dropped. Because buffer[0] is not a space, index is
			// 0 here, so the character count from byteIdx 0 matches the copy from index.
			if (index <= angle && buffer[0] != 32) {
				// Byte limit of the edited field: 16 in state 24, 10 in state 19, 8 otherwise.
				cellCount = gameState == 24 ? 16 : gameState == 19 ? 10 : 8;
				delta = min(angle - index + 1, cellCount);
				// count characters, a byte with the high bit set starts a two-byte character
				byteIdx = 0;
				charCode = 0;
				while (charCode < delta) {
					if (((spriteSpec = buffer[byteIdx]) & 0x80) <= 0) {
						charCode++;
						byteIdx++;
						continue;
					}
					// A two-byte character that would pass the limit is left out whole. With a
					// limit of 8, seven single bytes followed by a lead byte keep 7.
					if (charCode + 2 > delta)
						break;
					charCode += 2;
					byteIdx += 2;
				}
				delta = charCode;
				byte[] entry = subString(promptText, buffer, index, delta);
				// packBytes reads the field's whole length (up to 16 bytes), so a shorter entry is
				// zero padded.
				promptText = new byte[17];
				System.arraycopy(entry, 0, promptText, 0, entry.length);
				switch (gameState) {
				case 18:
					packBytes(userData, 118, promptText, 8);
					break;
				case 19:
					packBytes(userData, 126, promptText, 10);
					break;
				case 24:
					// only digits are accepted
					byteIdx = 1;
					for (delta = 0; delta < stringLength(promptText); delta++) {
						// Any byte outside '0' to '9' rejects the whole entry, and the stored
						// value stays as it was.
						if (promptText[delta] < 48 || promptText[delta] > 57) {
							byteIdx = 0;
							break;
						}
					}
					if (byteIdx == 1)
						packBytes(userData, 136, promptText, 16);
					break;
				default:
					break;
				}
				saveUserNv();
			}
			promptOpen = 0;
			setClipRect(0, 0, screenWidth, screenHeight);
			menuCursor = 0;
			fullRedraw = 1;
			startTimer(10, 0);
			return;
		case 9:
		case 10:
			break;
		case 18:
			fullRedraw = 1;
			if (gameState == 0) {
				if (gameIndex == 9 && phase != 1) {
					roundCoins = 0;
					roundScore = 0;
					bestScore = previousBest;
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
				uploading = 0;
				abortUpload();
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
		uploading = 0;
		startTimer(10, 0);
	}

	/** Call closeNetwork and run step 9 of stepPhase. */
	private final void abortUpload() {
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
		setPackedByte(packedBytes, offset, value >> 8 & 255);
		setPackedByte(packedBytes, offset + 1, value & 255);
	}

	/** Show a screen and update sound, input, and redraw state. */
	private final void pushState(int newScreen) {
		// The last eight screens form a ring. A value of 0 or more is pushed; a negative value
		// from -8 to -1 steps back that many entries. For example, historyIndex 2 with newScreen -1
		// gives (2 + 7) % 8 = 1.
		historyIndex = (historyIndex + (newScreen >= 0 ? 1 : newScreen + 8)) % 8;
		if (newScreen >= 0) {
			screenHistory[historyIndex] = newScreen;
			gameState = newScreen;
		} else
			gameState = screenHistory[historyIndex];
		prevScreen = screenHistory[(historyIndex - 1 + 8) % 8];

		stopSound();

		animFrame = 0;
		blinkFrame = 0;
		currentLevel = 0;
		// Every state except 0 and 10 uses a delay of 100, and so does column 9. States 0 and 10
		// take the delay from speedDelays, indexed by userData[46].
		frameDelay = gameState != 10 && gameState != 0 || gameIndex == 9 ? 100 : speedDelays[userData[46]];
		setClipRect(0, 0, screenWidth, screenHeight);
		fullRedraw = 1;

		if (imagesLoaded == 0 && gameState == 10)
			loadScreenImages(gameState);

		switch (gameState) {
		case 2:
			imagesLoaded = 0;
			break;
		case 3:
			wrapText(102, -1, -1);
			menuCursor = 0;
			break;
		case 4:
			switch (langIndex) {
			case 5:
			case 6:
			case 11:
			case 12:
				// Both images load only while both are null. If the second load fails, titleImageA
				// stays set and the pair is not tried again.
				if (titleImageA == null && titleImageB == null) {
					try {
						String path_1 = "/img_Title_" + langCodes[langIndex] + "_1.png";
						titleImageA = Image.createImage(path_1);
						String path_2 = "/img_Title_" + langCodes[langIndex] + "_2.png";
						titleImageB = Image.createImage(path_2);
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
			// Reads 45 records of four ints from titleLayout, 180 values in all. The first int of
			// each record is skipped.
			for (angle = 0, index = 0; index < 45; index++) {
				angle++;
				bidLayout[index] = titleLayout[angle++];
				obstacles[index] = titleLayout[angle++];
				enemies[index] = titleLayout[angle++] - 4;
			}
			playerState[12] = titleLayout[66];
			playerState[13] = -320;
			playerState[14] = 64;
			playerState[15] = 8;
			playerState[16] = 8;
			phase = 4;
			playSound(0);
			getTime(argBuf);
			break;
		case 7:
			initGame();
			choiceIndex = prevScreen == 36 && choiceIndex == 2 ? 1 : 0;
			switch (langIndex) {
			case 2:
			case 5:
			case 6:
			case 11:
			case 12:
				if (readyImage == null && goImage == null) {
					try {
						String path_1 = "/img_Ready_" + langCodes[langIndex] + ".png";
						readyImage = Image.createImage(path_1);
						String path_2 = "/img_Go_" + langCodes[langIndex] + ".png";
						goImage = Image.createImage(path_2);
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
			index = charCursor;
			delta = userData[44] & 1 << index;
			wrapText(cellCount = charCursor == 5 && delta != 0 && userData[50] == 0 ? 12 : delta != 0 ? 0 + index
					: 13 + index, 140, 81);
			obstacleCount = 0;
			break;
		case 9:
			dialogs[0] = allocZeroString(dialogs[0], 100);
			dialogs[0] = replaceFormat(dialogs[0], strings[4], gameNames[gameIndex]);
			dialogs[0] = concatStrings(dialogs[0], texts[difficulty == 1
					&& (gameIndex == 9 || gameIndex == 1) ? 55 + (gameIndex == 1 ? 0 : 1) : 45
					+ gameIndex]);
			if (rightToLeft)
				wrapText(-1, 150, -1);
			else
				wrapText(-1, -1, -1);
			break;
		case 10:
			prepareRound();
			updateGame();
			// Usually the tip comes from the current column's row. Rarely it comes from row 10
			// instead, except on the first tip of column 9. Rows are pairs of (start, count) in
			// tipRanges, so the row number is doubled.
			delta = (randomBetween(0, 100) <= 10 && (tipIndex != 0 || gameIndex != 9) ? 10 : gameIndex) << 1;
			cellCount = tipRanges[delta] + tipIndex % tipRanges[delta + 1];
			// tipIndex cycles through 0 to 9 across rounds.
			tipIndex = (tipIndex + 1) % 10;
			dialogs[0] = copyString(dialogs[0], tips[cellCount]);
			wrapText(-1, boardWidth - 8, -1);
			if (difficulty == 1) {
				// Each round at difficulty 1 costs 10 from userData[41], saved at once.
				userData[41] = userData[41] - 10;
				saveUserNv();
			}
			playSound(1);
			break;
		case 11:
			menuCursor = 0;
			break;
		case 14:
			fullRedraw = 0;
			menuCursor = 0;
			break;
		case 15:
			wrapText(37, -1, -1);
			menuCursor = 0;
			break;
		case 13:
			cellCount = difficulty == 0 ? 0 : 10;
			userData[cellCount + gameIndex] = bestScore;
			if (previousBest < bestScore)
				userData[(difficulty == 0 ? 20 : 30) + gameIndex] = charIndex + 1;

			if ((userData[44] & 1) == 0 && roundScore >= 5000)
				unlockQueue = unlockQueue >= 0 ? unlockQueue << 4 : 0;
			if ((userData[44] & 16) == 0
					&& achievements[1] >= 5)
				unlockQueue = unlockQueue >= 0 ? unlockQueue << 4 | 4 : 4;
			if ((userData[44] & 8) == 0 && userData[41] >= 2000)
				unlockQueue = unlockQueue >= 0 ? unlockQueue << 4 | 3 : 3;
			if ((userData[44] & 128) == 0 && userData[40] >= 20000)
				unlockQueue = unlockQueue >= 0 ? unlockQueue << 4 | 7 : 7;

			// unlockQueue queues achievement ids as 4-bit nibbles, the newest in the low nibble.
			// Case 35 takes them off one nibble per visit.
			if (unlockQueue >= 0 && (userData[44] & 1 << unlockQueue) == 0)
				userData[44] |= 1 << unlockQueue;
			else
				unlockQueue = -1;

			choiceIndex = 0;
			if (difficulty == 0) {
				// Bit gameIndex of userData[43] is set once per column. It needs a score of
				// 1000, or 100 for column 9.
				if ((userData[43] & 1 << gameIndex) == 0
						&& ((gameIndex != 9
								&& roundScore >= 1000) || (gameIndex == 9 && roundScore >= 100))) {
					userData[43] |= 1 << gameIndex;
					choiceIndex = 2;
				}
				// Clearing three columns from 0 to 8 awards bit 512 of userData[42] only once.
				if ((userData[42] & 512) == 0) {
					delta = 0;
					for (index = 0; index < 9; index++) {
						if ((userData[43] & 1 << index) != 0 && ++delta >= 3) {
							choiceIndex = 3;
							userData[42] |= 512;
							break;
						}
					}
				}
			}
			// Written as a subtraction so the sum can't overflow. The total is capped at 32000, so
			// 31990 plus 20 stores 32000.
			userData[41] = 32000 - roundCoins < userData[41] ? 32000 : userData[41] + roundCoins;
			saveUserNv();

			if (gameState == 13) {
				setClipRect(boardLeft, boardTop, boardRight, boardBottom);
				fullRedraw = 0;
				playSound(2);
			}
			break;
		case 16:
			choiceIndex = 0;
		case 18:
		case 19:
		case 24:
		case 40:
			menuCursor = 0;
			break;
		case 26:
		case 27:
			wrapText(gameState == 26 ? 65 : 66, -1, -1);
			menuCursor = 1;
			break;
		case 28:
			obstacleCount = 1;
			clearArray(packedBytes, 0, 255, 0);
			stopSound();
			clearTimer();
			animFrame = 5;
			phase = 1;
			drawScreen();
			refresh();
			uploading = 1;
			scratch = copyString(scratch, strings[1]);
			byte[] code = strings[2];
			// connectionState keeps stateConnected before step 1 runs.
			if (connect(new String(code, 0, stringLength(code)), 15121)) {
				connectionState = stateConnected;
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
				angle = 3 + index;

				if (playerState[angle] == 1) {
					playerState[angle] = 0;
					break;
				}
				index++;
			}

			if (index >= 12) {
				unlockQueue = -1;
				if (roundCoins > 0)
					gameState = 32;
				else {
					gameState = 34;
					delta = -1;
				}
			} else {
				unlockQueue = index;
				nextScreen = 31;
				gameState = 35;
			}
		// Cases 31 to 35 fall through on purpose. Each gameState check runs only the part meant
		// for the state chosen above, and every path ends in the achievement handling of case 35.
		case 32:
			if (gameState == 32) {
				if (stringLength(dialogs[1]) > 0) {
					dialogs[0] = allocZeroString(dialogs[0], 50);
					dialogs[0] = replaceFormat(dialogs[0], texts[75], dialogs[1]);
				} else
					dialogs[0] = copyString(dialogs[0], texts[76]);

				wrapText(-1, -1, -1);
				argBuf[3] -= lineHeight;
				if (playerState[15] > roundCoins)
					argBuf[3] -= lineHeight;
			}
		case 34:
			if (gameState == 34) {
				choiceIndex = 0;
				menuCursor = (screenHeight - 44) / (lineHeight << 1);
				scrollRow = 0;
				loadRankingBoard();
			}
		case 35:
			if (unlockQueue >= 0) {
				charCursor = unlockQueue & 15;

				unlockQueue >>= 4;
				if (unlockQueue <= 0)
					unlockQueue = -1;
				if (charCursor >= 0) {
					userData[44] |= 1 << charCursor;
					saveUserNv();
					imagesLoaded = 0;
					wrapText(25 + charCursor, -1, -1);
				}
			}
			break;
		case 36:
		case 37:
			menuCursor = 1;
			if (gameState == 36 && gameIndex == 9) {
				dialogs[0] = copyString(dialogs[0], texts[60]);
				choiceIndex = 1;
			} else {
				// With fewer than 500 in userData[41], the second template is shown. It gets 20
				// spare bytes for the formatted numbers.
				choiceIndex = userData[41] < 500 ? 1 : 0;
				byte[] template = texts[(gameState == 36 ? 57 : 61) + choiceIndex];
				byte[] text = new byte[template.length + 20];
				formatArgs[0] = 500;
				formatArgs[1] = userData[41];
				formatString(text, template, formatArgs);
				dialogs[0] = text;
			}
			wrapText(-1, -1, (screenHeight << 3) / 10);
			break;
		case 38:
			dialogs[0] = formatInt(dialogs[0], texts[63 + choiceIndex], choiceIndex
					== 1 ? 10 : gameIndex == 9 ? 100 : 1000);
			wrapText(-1, -1, -1);
			argBuf[3] += 14;
			break;
		case 42:
			wrapText(103, -1, -1);
			menuCursor = 1;
			break;
		default:
			break;
		}
		if (imagesLoaded == 0)
			loadScreenImages(gameState);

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
				drawHotspot(drawX, drawY, 367);
			}
		}
	}

	private static final void drawOverlay() {
		drawX = 0;
		drawY = centerY - 41;
		index = 0;
		while (true) {
			// Cycles sprites 380 to 387 along one row until the strip reaches the screen width.
			drawHotspot(drawX, drawY, 367 + (13 + index));
			if ((drawX += imageWidth(367 + (13 + index))) >= screenWidth)
				break;
			index = (index + 1) % 8;
		}
		drawHotspot(centerX, screenHeight + 14, 368);
		drawHotspot(centerX, screenHeight + 14, 369);
		drawHotspot(centerX, screenHeight, 370);
		drawHotspot(2, 2, 375);
		drawHotspot(screenWidth / 4 + 5, drawY - 33, 373);
		drawHotspot(screenWidth / 4 + 2, drawY - 59, 372);
		drawHotspot(screenWidth / 4 + 41, drawY - 66, 374);
		drawHotspot((screenWidth << 2) / 5 - 2, drawY - 41, 374);
		drawHotspot((screenWidth << 2) / 5 + 10, drawY - 48, 373);
		drawHotspot((screenWidth << 2) / 5 - 2, drawY - 71, 372);
		drawHotspot(screenWidth / 8, screenHeight / 4, 377);
		drawHotspot(screenWidth / 5, screenHeight * 11 / 16, 377);
		drawHotspot(screenWidth * 5 / 6, (screenHeight << 2) / 5, 376);
		drawHotspot(screenWidth * 11 / 12 + 2, screenHeight * 7 / 8, 377);
		drawHotspot(centerX, centerY + 111, 378);
		drawHotspot(centerX, centerY + 111, 379);
		drawHotspot(screenWidth - 20, screenHeight / 5, 379);
		drawHotspot(screenWidth - 13, screenHeight / 4, 378);
		drawHotspot(screenWidth - 35, screenHeight * 3 / 10, 379);
		drawHotspot(screenWidth - 14, screenHeight * 3 / 5 - 2, 379);
		drawHotspot(screenWidth - 8, screenHeight * 7 / 10 - 2, 378);
		drawHotspot(20, screenHeight / 4, 379);
		drawHotspot(17, screenHeight / 2 - 17, 379);
		drawHotspot(-2, screenHeight / 2 - 10, 378);
		drawHotspot(17, screenHeight / 2 + 8, 378);
		drawHotspot(-2, screenHeight / 2 + 22, 379);
		drawHotspot(11, screenHeight / 3, 371);
		drawHotspot(screenWidth - 23, screenHeight / 2 - 25, 371);
		drawHotspot(screenWidth - 7, screenHeight / 2, 371);
	}

	private static final void drawYesNoButtons() {
		drawButton(4);
		drawButton(5);
	}

	/** Draw one menu button, icon, or counter. */
	private static final void drawButton(int button) {
		if (button < 0) {
			int offX = 0;
			buffer = intToString(buffer, userData[41]);
			// Assumes 8 pixels per digit. The icon is drawn just left of the number.
			drawX = centerX + 8 * stringLength(buffer) / 2 + 5;
			drawY = screenHeight - 1 - imageHeight(353);
			showNumber(userData[41], 2, 1);
			// French and Portuguese shift the icon 5 pixels.
			switch (langIndex) {
			case 4:
				offX = 5;
				break;
			case 8:
				offX = 5;
				break;
			default:
				break;
			}
			drawHotspot(drawX - 8 * stringLength(buffer) - 1 + offX, drawY,
					366);
		} else {
			delta = imageWidth(button + 275) / 2;
			cellCount = 0;

			cameraOffset = 0;
			drawX = centerX;

			int langOffsetX = 0;
			int langOffsetY = 0;

			// Per-language offsets for labels of different widths. Portuguese also moves the
			// button up 5 pixels.
			switch (langIndex) {
			case 1:
				langOffsetX = -10;
				break;
			case 2:
				langOffsetX = -3;
				break;
			case 3:
				langOffsetX = -20;
				break;
			case 4:
				langOffsetX = -10;
				break;
			case 7:
				langOffsetX = -18;
				break;
			case 8:
				langOffsetX = -15;
				langOffsetY = -5;
				break;
			default:
				break;
			}
			switch (button) {
			case 0:
				drawX = cameraOffset;
				drawY = screenHeight - cellCount;
				break;
			case 1:
				drawX = centerX - 25;
				drawY = screenHeight - cellCount;
				break;
			case 2:
				drawX = centerX + 25;
			// Case 2 falls through to set drawY like case 3.
			case 3:
				drawY = screenHeight - cellCount;
				break;
			case 4:
				drawX -= screenWidth / 6 + hotspotX[button + 275];
				break;
			case 5:
				drawX += screenWidth / 6 + hotspotX[button + 275];
				break;
			case 6:
				drawX = screenWidth - cameraOffset + langOffsetX;
				drawY = screenHeight - cellCount;
				break;
			case 7:
			case 8:
				drawX = cameraOffset;
				drawY = screenHeight - cellCount;
				break;
			default:
				break;
			}

			drawHotspot(drawX, drawY + langOffsetY, button + 275);
			// The highlight marks the side button chosen by menuCursor. It shows for 3 of every 5
			// blink frames.
			if ((button == 4 || button == 5) && menuCursor == button - 4
					&& blinkFrame % 5 < 3)
				drawHotspot(drawX - 4, drawY + langOffsetY, 206);
		}
	}

    /**
     * Paints the current gameState in two passes: the first switch draws the board or background
     * layer, and the second draws the overlays for that state. The fields drawX, drawY, index,
     * delta, cellCount, angle and cameraOffset are shared scratch values, and several helpers take
     * no coordinates of their own. Each assignment therefore has to stay ahead of the call that
     * follows it.
     */
    private final void drawScreen() {
        switch (gameState) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 39: {
                if (fullRedraw == 1) {
                    setClipRect(0, 0, screenWidth, screenHeight);
                    if (gameIndex == 9) {
                        clearScreen(phase == 1 ? 135 : 3);
                        if (phase == 0) {
                            setPaletteColor(1);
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
                                drawHotspot(drawX, drawY, 285 + gameIndex);
                                drawX += imageWidth(285 + gameIndex);
                            }
                            drawY += imageHeight(285 + gameIndex);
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
                        drawHotspot(drawX, boardTop - index, 202);
                        drawHotspot(drawX, boardBottom + 1, 202);
                        drawX += delta;
                    }
                    drawY = boardTop;
                    while (drawY < boardBottom + 1 - index) {
                        drawHotspot(boardLeft - index, drawY, 203);
                        drawHotspot(boardRight + 1, drawY, 203);
                        drawY += cellCount;
                    }
                    // The static layer is drawn in full only when fullRedraw is 1 and then passed to
                    // saveBuffer(). Other passes call restoreBuffer() instead of redrawing it.
                    saveBuffer();
                    // Everything after this point is clipped to the board rectangle.
                    setClipRect(boardLeft, boardTop, boardRight, boardBottom);
                } else {
                    restoreBuffer();
                }
                paintState();
                if (difficulty == 1) {
                    index = 0;
                    while (index < 4) {
                        // Four corner markers: even index takes the left edge and index below 2
                        // takes the top edge. Right and bottom markers are inset by the image
                        // size.
                        drawHotspot(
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
                        drawY = (gameIndex == 0 || gameIndex == 7 ? boardBottom - 16 : boardTop + 2);
                        drawHotspot(drawX - 1, drawY, 341 + (cameraOffset == 0 ? 10 : 11));
                        showNumber((cameraOffset == 0 ? roundScore : bestScore), 0, 0);
                        cameraOffset++;
                    }
                }
                switch (gameState) {
                    case 10: {
                        drawX = centerX;
                        drawY = centerY - 13;
                        cellCount = 61;
                        index = angle = 0;
                        switch (gameIndex) {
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
                            drawHotspot(drawX + index, drawY + angle, 171 + (cellCount < 64 ? cellCount : 61));
                        }
                        if (cellCount == 64) {
                            drawHotspotMirrored(drawX - index, drawY + angle, 232, 1);
                        }
                        index = 0;
                        // Five selectors are drawn for the first 20 frames, then three.
                        while (index < (animFrame < 20 ? 5 : 3)) {
                            // This alternates direction per selector: even slots count animFrame %
                            // 4 up and odd slots count it down, then double it. At animFrame 5
                            // even slots get 2 and odd slots get 4.
                            delta = (index % 2 == 0 ? animFrame % 4 : 4 - (animFrame % 4 + 1)) << 1;
                            drawReadyGo(index, animFrame, langIndex);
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
                            drawHotspot(
                                    drawX - (8 * stringLength(buffer)) - 5
                                            - imageWidth(267) - (imageWidth(297) / 2),
                                    drawY + imageHeight(297) - 1, 297);
                            drawY += 5;
                            drawHotspot(drawX - (8 * stringLength(buffer)) - 2
                                    - imageWidth(267), drawY, 267);
                            drawDigitString(2, 1);
                            drawHotspot(drawX + 17, drawY, 266);
                            drawX += 28;
                            showNumber(userData[41], 0, 1);
                        }
                    }
                        break;
                    case 11:
                        if (rightToLeft) {
                            delta = 80;
                            cellCount = 59;
                        } else {
                            delta = 62;
                            cellCount = 59;
                        }
                        drawX = centerX;
                        drawY = centerY;
                        drawFrame(1, 0, drawX, drawY, delta, cellCount);
                        // Row spacing is rowPitch - 5, and the start moves up by 2.5 rows so the
                        // five rows centre on centerY. rowPitch 15 gives spacing 10 and a start
                        // 25 px up.
                        angle = rowPitch - 5;
                        drawY -= ((angle * 5) / 2);
                        index = 0;
                        while (index < 5) {
                            drawMenuItemCentered(index, 12 + index);
                            if (index == 2) {
                                drawHotspot(drawX, drawY, 143 + (23 + userData[45]));
                            }
                            drawY += angle;
                            index++;
                        }
                        break;
                    case 12:
                        // Blinks on for 3 of every 5 frames.
                        if (blinkFrame % 5 < 3) {
                            drawHotspot(centerX, centerY, 201);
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
                            // From frame 6 on, pairs are read from wobbleOffsets. One pair index
                            // cycles 0..3 while the other runs 3..0, so the array needs at least 8
                            // entries. Each value is scaled by 10/27 and then doubled: a value of
                            // 27 gives 20.
                            delta = (animFrame % 4) << 1;
                            index = wobbleOffsets[delta] * 10 / 27 << 1;
                            cameraOffset = wobbleOffsets[delta + 1] * 10 / 27 << 1;
                            delta = (4 - (animFrame % 4 + 1)) << 1;
                            angle = wobbleOffsets[delta] * 10 / 27 << 1;
                            angle2 = wobbleOffsets[delta + 1] * 10 / 27 << 1;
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
                        drawHotspot(centerX + index + offsetX, drawY + cameraOffset, 180);
                        // The second sprite mirrors the first vertically around the screen middle,
                        // using screenHeight - drawY.
                        drawHotspot(centerX + angle + offsetX, screenHeight - drawY + angle2, 181);
                        break;
                    case 39:
                        // The frame height grows with rowPitch: 4 px per unit plus 10.
                        cellCount = (rowPitch << 2) + 10;
                        drawFrame(1, 0, centerX, centerY - 30, 88, cellCount);
                        setTextStyle(3, 0, 1);
                        drawY = centerY - (lineHeight << 1);
                        if (choiceIndex == 1) {
                            drawText(centerX, drawY + lineHeight / 2, strings[5]);
                            drawText(centerX, drawY + lineHeight + lineHeight / 2, strings[6]);
                            drawText(centerX, drawY + (lineHeight << 1) + lineHeight / 2, strings[7]);
                        } else {
                            setTextStyle(109, 0, 1);
                            buffer = replaceFormat(buffer, strings[11], this.gameNames[gameIndex]);
                            drawText(centerX, drawY + lineHeight * -2, buffer);
                            dialogs[0] = copyString(dialogs[0], strings[8]);
                            dialogs[0] = formatInt(dialogs[0], dialogs[0],
                                    (gameIndex == 9 ? 100 : 1000));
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
                if (fullRedraw == 1) {
                    this.drawBackground();
                    switch (gameState) {
                        case 2:
                            break;
                        default:
                            this.drawOverlay();
                    }
                    this.saveBuffer();
                } else {
                    this.restoreBuffer();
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
                drawYesNoButtons();
                drawButton(0);
                drawButton(6);
                return;
            case 4:
                if (fullRedraw == 1) {
                    buffer = replaceFormat(buffer, strings[12], strings[3]);
                    drawBitmapText(0, screenHeight);
                    drawX = centerX + ((imageWidth(338) - textWidth) / 2);
                    drawY = (screenHeight - 14);
                    drawHotspot(drawX, drawY, 338);
                    drawBitmapText(drawX, drawY);
                    this.saveBuffer();
                }
                // During phase 0 the number of items drawn grows with animFrame up to 45. Other
                // phases show all 45. obstacles, enemies and bidLayout need 45 entries, and
                // titleLayout needs 180.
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
                            graphics.drawImage(this.titleImageA, centerX, centerY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            graphics.drawImage(this.titleImageB, centerX, centerY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        drawHotspot(
                                centerX + (this.playerState[12] + 24) * 10 / 27 + 20,
                                drawY + this.playerState[13] * 10 / 27 + 25,
                                0 + (72 + this.playerState[16]));
                        break;
                    case 6:
                    case 11:
                    case 12:
                        if (animFrame % 2 >= 1) {
                            graphics.drawImage(this.titleImageA, 15, 75, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(this.titleImageB, 14, 74, Graphics.TOP | Graphics.LEFT);
                        }

                        drawHotspot(
                                centerX + (this.playerState[12] + 24) * 10 / 27 + 10,
                                drawY + this.playerState[13] * 10 / 27 - 10,
                                0 + (72 + this.playerState[16]));
                        break;
                    default:
                        // First pass: the +13 variant of each item is drawn at ground height
                        // (enemies + 8), so the raised items drawn in the second pass overlay it.
                        index = 0;
                        while (index < delta) {
                            drawHotspot(centerX + this.obstacles[index] * 10 / 27,
                                    drawY + (this.enemies[index] + 8) * 10 / 27,
                                    312 + (bidLayout[index] + 13));
                            index++;
                        }
                        index = 0;
                        while (index < delta) {
                            // titleLayout holds four ints per item. Entries 2 and 3 are the point
                            // whose distance sets the lift.
                            angle = (index << 2);
                            cameraOffset = approxDistance(
                                    this.obstacles[index], this.enemies[index],
                                    this.titleLayout[angle + 2], this.titleLayout[angle + 3]);
                            drawHotspot(
                                    centerX + this.obstacles[index] * 10 / 27,
                                    drawY + (this.enemies[index]
                                    - min(phase == 4 ? 0 : (phase == 0 ? cameraOffset << 3 : cameraOffset << 1), 24)) * 10 / 27,
                                    312 + bidLayout[index]);
                            index++;
                        }
                        drawHotspot(centerX + (this.playerState[12] + 24) * 10 / 27,
                                drawY + this.playerState[13] * 10 / 27, 0 + (72 + this.playerState[16]));
                        break;
                }


                // Blinks on for 3 of every 5 frames.
                if (animFrame % 5 >= 3) {
                    drawImageCentered(centerX, screenHeight - 14 - imageHeight(338) - 15, 274);
                }

                return;
            case 5:
            case 6:
                // The top of the menu never goes above y 19.
                drawY = max(19, centerY - ((rowPitch * 6) / 2) + 7);
                drawHotspot(centerX, drawY, 178);
                drawX = centerX;
                index = 0;
                while (index < 6) {
                    drawMenuItemCentered(index, 0 + index);
                    drawY += rowPitch;
                    index++;
                }
                if (gameState == 6) {
                    delta = 71;
                    // cellCount works out to 4 + rowPitch, so rowPitch 12 gives a 16 px frame
                    // half-height.
                    drawY = (cellCount = 4 + ((rowPitch << 1) / 2));
                    drawY = cellCount + max(11, centerY - ((rowPitch * 3) / 2));
                    drawFrame(1, 0, centerX, drawY, delta, cellCount);
                    drawX = centerX;
                    drawY -= (cellCount - 5);
                    // menuCursor is lowered by 6 only while the two sub-items are drawn, then
                    // restored. Both lines must stay paired.
                    menuCursor -= 6;
                    index = 0;
                    while (index < 2) {
                        drawMenuItemCentered(index, 17 + index);
                        drawY += rowPitch;
                        index++;
                    }
                    menuCursor += 6;
                    drawX = centerX - 44 + delta;
                    drawY += 11;
                }
                drawButton(0);
                drawButton(6);
                return;
            case 16:
            case 7:
            case 8:
                curX = centerX;
                curY = min(centerY, (screenHeight - 14 - 88));
                shownDifficulty = (gameState == 16 ? choiceIndex : difficulty);
                if (fullRedraw == 1) {
                    drawX = centerX;
                    // Screens 177 px tall or less use 1 px instead of the font height.
                    drawY = curY - (screenHeight <= 177 ? 1 : charMetrics[1]);
                    // Icon row padding is derived from the free space above and kept in 1..5.
                    // drawY 80 gives (80 - 59) / 3 = 7, which is clamped to 5.
                    cellCount = min(5, max(1, (drawY - 59) / 3));
                    drawY = max(1, drawY - 3 * (cellCount + 17) - cellCount - 7) + (gameState == 16 ? 20 : 0);
                    if (gameState == 16) {
                        drawHeader(1, 0);
                    } else {
                        drawImageCentered(centerX, drawY, 171 + (gameState == 7 ? 6 : 5));
                    }
                    if (shownDifficulty == 1) {
                        drawHotspot(centerX + 54 + 2 + imageWidth(268), drawY + 1, 268);
                        drawHotspot(centerX - 54 - (imageWidth(268) << 1), drawY + 1, 268);
                    }
                    cellCount += (gameState == 7 ? 17 : 20);
                    drawY += cellCount;
                    // The grid origin and row pitch are kept in argBuf[13] and argBuf[15]. The
                    // second switch reads them on passes where fullRedraw is not 1 and this block is
                    // skipped.
                    argBuf[13] = drawY;
                    cellCount = max(cellCount, 19);
                    argBuf[15] = cellCount;

                    if (gameState != 8) {
                        index = 0;
                        while (index < 10) {
                            // While choice 1 is animating in state 7, the selected cell is left
                            // out here because the second pass draws it.
                            if (!(gameState == 7 && choiceIndex == 1 && index == gameIndex)) {
                                // This is a 5-column grid 20 px apart: column 0 sits at centerX -
                                // 49 and column 4 at centerX + 31. Rows are index / 5.
                                drawHotspot(
                                        centerX + (index % 5 * 10 - 25) * 20 / 10 + 1,
                                        drawY + index / 5 * cellCount,
                                        171 + ((userData[shownDifficulty == 1 ? 43 : 42] & 1 << index) != 0
                                                ? 18 + index
                                                : 29));
                            }
                            index++;
                        }
                    }
                    drawX = curX;
                    drawY = curY;
                    delta = 74;
                    cellCount = 88;
                    if (gameState == 8) {
                        // Short screens push the frame down: 14 px at 162 or less, 8 px at 177 or
                        // less.
                        cameraOffset = (screenHeight <= 177 ? (screenHeight <= 162 ? 14 : 8) : 0);
                        drawFrame(0, 0, drawX, drawY + cameraOffset - 20, delta + 5, cellCount
                                - cameraOffset + 10);
                    } else if (gameState == 7 && gameIndex != 9) {
                        // Clip to the inner frame while tiling. The full-screen clip must be
                        // restored afterwards or later drawing is cut off.
                        setClipRect(drawX - delta + 1, drawY + 1, drawX + delta - 3 + 1,
                                drawY + cellCount - 3 + 1);
                        cursorY = drawY;
                        while (cursorY < drawY + cellCount) {
                            cursorX = drawX - delta;
                            while (cursorX < drawX + delta) {
                                drawHotspot(cursorX, cursorY, 285 + gameIndex);
                                cursorX += imageWidth(285 + gameIndex);
                            }
                            cursorY += imageHeight(285 + gameIndex);
                        }
                        setClipRect(0, 0, screenWidth, screenHeight);
                    }
                    if (gameState == 16) {
                        drawButton(6);
                        if (userData[43] > 0) {
                            drawButton(shownDifficulty == 1 ? 8 : 7);
                        }
                    } else {
                        drawButton(6);
                        drawButton(0);
                        drawButton(-1);
                    }

                    saveBuffer();
                } else {
                    restoreBuffer();
                }

                switch (gameState) {
                    case 16:
                    case 7:
                        // State 7 highlights gameIndex and state 16 highlights menuCursor,
                        // using the same 5-column grid maths as the icon loop.
                        cameraOffset = (gameState == 7 ? gameIndex : menuCursor);
                        drawX = centerX + (cameraOffset % 5 * 10 - 25) * 20 / 10 + 1;
                        cellCount = argBuf[15];
                        drawY = argBuf[13] + cameraOffset / 5 * cellCount;
                        if (gameState == 7 && choiceIndex == 1) {
                            if (animFrame < 9) {
                                drawHotspot(drawX, drawY, 200);
                                drawHotspot(drawX, drawY, 199);
                            }
                            drawX += imageWidth(189) / 2;
                            drawY += imageHeight(189) / 2;
                            if (animFrame >= 2 && animFrame <= 7) {
                                drawHotspot(drawX, drawY, 171 + (87 + animFrame % 2));
                            } else {
                                if (animFrame < 10) {
                                    drawHotspot(drawX, drawY + 7, 171 + (87 + (animFrame == 9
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
                                            drawHotspot(drawX + (cos(index) * delta) / 100, drawY
                                                    + (sin(index) * delta) / 100, 171 + (90 + animFrame % 2));
                                            index += 45;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (blinkFrame % 5 < 3) {
                                drawHotspot(drawX, drawY, 199);
                            }
                        }
                        drawX = curX;
                        // In state 16 the frame is pushed below both grid rows when they reach
                        // past curY.
                        drawY = (gameState == 7 ? curY : max(curY, argBuf[13] + (argBuf[15] << 1)));
                        delta = 74;
                        cellCount = 88;

                        if (gameState == 7) {
                            // The box geometry goes to drawGamePreview() through argBuf[7..10] and is
                            // read back afterwards. argBuf[9] holds the full width and is halved
                            // again.
                            argBuf[9] = ((delta << 1));
                            argBuf[10] = (cellCount);
                            argBuf[7] = (drawX);
                            argBuf[8] = (drawY + cellCount / 2);
                            drawGamePreview();
                            delta = argBuf[9] / 2;
                            cellCount = argBuf[10];
                            curX = (drawX = argBuf[7]);
                            curY = (drawY = argBuf[8] - (cellCount / 2));
                            drawHotspot(drawX + delta - 1 - 13, drawY + cellCount - 1, 171 + (33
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
                            if (rightToLeft) {
                                drawX = (argBuf[7] + argBuf[9] / 2);
                                setTextAlign(2);
                            } else {
                                setTextAlign(0);
                            }
                        } else {
                            if (rightToLeft) {
                                drawX = (centerX * 3) / 2;
                                setTextAlign(2);
                            } else {
                                if (gameState == 16) {
                                    drawX = centerX;
                                    setTextAlign(1);
                                } else {
                                    drawX = centerX - charMetrics[0] * stringLength(gameNames[menuCursor]) / 2;
                                    setTextAlign(0);
                                }
                            }
                        }

                        cameraOffset = (gameState == 7 ? gameIndex : menuCursor);
                        setTextAlign(1);
                        buffer = copyString(buffer, this.gameNames[cameraOffset]);
                        drawOutlined(centerX, drawY);
                        drawX += charMetrics[0] * stringLength(buffer);
                        // userData 0..9 holds values for shownDifficulty 0 and userData 10..19 for
                        // shownDifficulty 1, one per column.
                        roundScore = this.userData[(shownDifficulty == 0 ? 0 : 10)
                                + (gameState == 16 ? menuCursor : gameIndex)];
                        if (gameState == 16) {
                            // Flags 20..29 or 30..39 hold a rank. A positive rank r draws sprite
                            // 171 + 41 + r - 1, and 0 draws nothing.
                            if ((angle = this.userData[(shownDifficulty == 0
                                    ? 20
                                    : 30) + cameraOffset]) > 0) {
                                drawHotspot(drawX + 7, drawY + 1, 171 + (41 + (angle - 1)));
                            }
                            drawY += rowPitch + 2;
                            buffer = intToString(buffer, this.userData[(shownDifficulty == 0 ? 0 : 10) + cameraOffset]);
                            drawX = centerX + (7 * stringLength(buffer) / 2);
                            drawDigitString(2, 1);
                            drawX += 14;
                            return;
                        }
                        if (gameState == 7) {
                            drawX = curX + delta - 2;
                            drawY -= 10;
                            showNumber(roundScore, 2, 0);
                            drawHotspot(cursorX - 1, drawY - 2, 352);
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
                            // Bit charCursor of flag 44 marks a tab as unlocked. The 12 tabs use
                            // bits 0..11.
                            delta = (userData[44] & 1 << index);
                            if (cameraOffset == charCursor && delta != 0) {
                                drawHotspot(drawX, drawY + index / 6 * cellCount, 224);
                            }
                            angle2 = (cameraOffset == charCursor
                                    && animFrame % 2 == 1 ? -7 : 0);
                            drawHotspot(drawX, drawY + index / 6 * cellCount + angle2, 171 + ((delta
                                    != 0 ? (41 + cameraOffset) : (36 + (cameraOffset == charCursor
                                    ? animFrame % 2
                                    : 0)))));
                            index++;
                        }
                        drawX = curX;
                        drawY = (curY + (screenHeight <= 177 ? (screenHeight <= 162 ? 14 : 8) : 0));
                        cameraOffset = (userData[44] & 1 << charCursor);
                        // Unlocked tabs cycle four frames starting at charCursor * 9 + 1. Locked
                        // ones loop 38, 39, 40, 39.
                        delta = (cameraOffset != 0
                                ? (charCursor * 9) + 1 + (animFrame % 4)
                                : 38 + (animFrame % 4 < 3 ? animFrame % 4 : 1));
                        this.drawHotspot(this.centerX - 44 - 20, drawY + 8 - 20,
                                (cameraOffset != 0 ? 0 + delta : 171 + delta));

                        if (cameraOffset != 0) {
                            if (charCursor != 5) {
                                buffer = this.copyString(buffer, charNames[charCursor]);
                            } else {
                                // Tab 5 builds its label from the userData entries starting at 102 and
                                // cuts it with truncateString at position 8, instead of using charNames.
                                buffer = unpackBytes(this.userData, 102, buffer, 9);
                                truncateString(buffer, 8, 0);
                            }
                        } else {
                            buffer = copyString(buffer, charNames[12]);
                        }
                        setTextStyle(3, 0, 1);
                        drawText(drawX, drawY - (charMetrics[1] / 2) - 8, buffer);
                        argBuf[3] = ((drawY + charMetrics[1] + 2) + 3 - 10);
                        drawTextLines();
                    }
                        break;
                    default:
                        break;
                }
                return;
            case 18:
            case 19:
            case 24:
                // The field's prompt as header; row 0 (the next-page sign) goes on, row 1 shows
                // the stored field, which F opens for editing. The selected row is marked.
                buffer = copyString(buffer, strings[gameState == 24 ? 22 : gameState == 19 ? 20 : 21]);
                drawHeader(-1, 0);
                drawY = centerY - rowPitch;
                drawHotspot(centerX, drawY, 277);
                buffer = unpackBytes(userData, gameState == 24 ? 136 : gameState == 19 ? 126 : 118, buffer, gameState == 24 ? 16 : gameState == 19 ? 10 : 8);
                setTextStyle(3, 0, 1);
                drawText(centerX, drawY + (rowPitch << 1), buffer);
                drawHotspot(centerX - 50, drawY + menuCursor * (rowPitch << 1), 206);
                drawButton(0);
                drawButton(6);
                return;
            case 28:
                // Connecting: text 1 while the records are sent.
                setTextStyle(3, 0, 1);
                drawText(centerX, centerY, strings[1]);
                drawButton(6);
                return;
            case 29:
                // The network error text that stepPhase wrapped.
                argBuf[3] = centerY - (((lineHeight * argBuf[5] + 14) / 2));
                drawTextLines();
                drawButton(0);
                drawButton(6);
                return;
            case 42:
                argBuf[3] = centerY - (((lineHeight * argBuf[5] + 14) / 2));
                drawTextLines();
                drawY = argBuf[3] + lineHeight * argBuf[5] + 7;
                drawYesNoButtons();
                drawButton(0);
                drawButton(6);
                return;
            case 14:
                switch (langIndex) {
                    case 0:
                    case 2:
                    case 8:
                        drawX = centerX;
                        // The header never sits lower than y 14.
                        drawY = min(14, centerY - (4 * rowPitch / 2) - 5);
                        drawHeader(2, 0);
                        drawY = centerY - ((4 * rowPitch) / 2);
                        index = 0;
                        while (index < 4) {
                            drawMenuItem(index, 19 + index);
                            if (index == 3) {
                                // The last row shows only its label, with no icons and no extra
                                // drawY step.
                                break;
                            }
                            // Row 1 always uses sprite 27, repeated userData[46] + 1 times. Rows 0
                            // and 2 use 25 plus their own flag, drawn once.
                            delta = (index == 1 ? 27 : 25 + userData[45 + index]);
                            cellCount = (index == 1 ? userData[46] + 1 : 1);
                            angle = 0;
                            while (angle < cellCount) {
                                drawHotspot(drawX + angle * imageWidth(143 + delta), drawY, 143
                                        + delta);
                                angle++;
                            }
                            drawY += rowPitch;
                            index++;
                        }
                        drawButton(0);
                        drawButton(6);
                        return;
                    default:
                        drawX = centerX;
                        drawY = min(14, centerY - (4 * rowPitch / 2) - 5);
                        drawHeader(2, 0);
                        drawY = centerY - ((4 * rowPitch) / 2) - 10;
                        index = 0;
                        while (index < 4) {
                            drawMenuItemCentered(index, 19 + index);
                            if (index == 3) {
                                break;
                            }
                            delta = (index == 1 ? 27 : 25 + userData[45 + index]);
                            cellCount = (index == 1 ? userData[46] + 1 : 1);
                            angle = 0;
                            while (angle < cellCount) {
                                drawImageCentered(
                                        (index == 1 ? centerX - 25 : centerX) + angle * imageWidth(143 + delta),
                                        drawY + rowPitch, 143 + delta);
                                angle++;
                            }
                            drawY += (rowPitch << 1) - 5;
                            index++;
                        }
                        drawButton(0);
                        drawButton(6);
                        return;
                }
            // Case 14 never falls into this case because both inner branches return.
            case 25:
                drawX = centerX;
                drawY = (screenHeight - 74) / 6;
                drawHeader(4, 0);
                setTextStyle(51, 0, 1);
                this.buffer = copyString(buffer, this.strings[15]);
                this.drawText(this.centerX, this.centerY - 70, buffer);
                this.buffer = replaceFormat(buffer, this.strings[16], this.strings[3]);
                drawText(centerX, centerY - 42, buffer);
                index = 0;
                while (index < 5) {
                    // Five sprites are stacked at the same spot, back to front.
                    drawHotspot(centerX, centerY + 7 * 2, 171 + index);
                    index++;
                }
                drawButton(6);
                return;
            case 36:
            case 37:
                argBuf[3] = (centerY
                        - (((lineHeight * argBuf[5] + (choiceIndex == 0 ? 22 : 0)) / 2)));
                drawTextLines();
                if (choiceIndex == 0) {
                    drawY = argBuf[3] + lineHeight * argBuf[5] + 4;
                    drawYesNoButtons();
                    drawButton(0);
                    break;
                }
                drawButton(6);
                return;
            case 40:
                delta = 5;
                drawY = max(4, centerY - (lineHeight * delta / 2));
                setTextAlign(1);
                setTextAlign(1);
                // Message 99 is used while previousBest is below bestScore and message 100
                // otherwise. Both are formatted with roundScore.
                this.buffer = formatInt(this.buffer, texts[99 + (previousBest < bestScore ? 0 : 1)], roundScore);
                if (previousBest < bestScore) {
                    this.drawOutlined(this.centerX, drawY);
                    drawX = min(boardRight - 17, centerX + 20);
                    drawY += lineHeight + 4;
                    showNumber(bestScore, 2, 0);
                    drawHotspot(cursorX - 1, drawY - 2, 352);
                } else {
                    drawX = min(boardRight - 17, centerX + 20);
                    drawY += lineHeight + 4;
                    showNumber(bestScore, 2, 0);
                    drawHotspot(cursorX - 1, drawY - 2, 352);
                    drawY -= lineHeight;
                    drawHotspot(cursorX - 1, drawY - 2, 351);
                    showNumber(roundScore, 2, 0);
                    drawY += lineHeight;
                }
                drawY += lineHeight + 4;
                // The frame width fits ten average characters plus 14 px.
                delta = (charMetrics[0] * 5 << 1) + 14;
                drawFrame(3, 127, centerX, drawY + (imageHeight(297) / 2), delta,
                        imageHeight(297) / 2);
                buffer = intToString(buffer, roundCoins);
                drawX = centerX - 7;
                drawHotspot(drawX - (8 * stringLength(buffer)) - 5 - imageWidth(265)
                        - imageWidth(297) / 2, drawY + imageHeight(297) - 1, 297);
                drawY += 5;
                drawHotspot(drawX - (8 * stringLength(buffer)) - 2 - imageWidth(265),
                        drawY, 265);
                drawDigitString(2, 1);
                drawHotspot(drawX + 17, drawY, 266);
                drawX += 28;
                showNumber(userData[41], 0, 1);
                drawY += lineHeight + 4;
                setTextAlign(1);
                this.buffer = copyString(this.buffer, texts[98]);
                this.drawOutlined(this.centerX, drawY);
                drawY += lineHeight + 5;
                drawYesNoButtons();
                drawButton(0);
                return;
            case 38:
                drawY = 4;
                buffer = copyString(buffer, strings[17]);
                drawHeader(0, 1);
                if (choiceIndex == 1) {
                    argBuf[3] = max(29, (centerY - (lineHeight << 1)));
                }

                drawTextLines();
                if (choiceIndex == 1) {
                    drawY = argBuf[3] + lineHeight * argBuf[5];
                    setTextAlign(1);
                    buffer = formatInt(buffer, strings[18], 10);
                    drawOutlined(centerX, drawY);
                    buffer = formatInt(buffer, strings[19], userData[41]);
                    drawOutlined(centerX, drawY + lineHeight);
                }
                break;
            case 35:
                drawX = centerX;
                drawY = (centerY - 7);
                drawHotspot(drawX, drawY, 271);
                if (animFrame < 7) {
                    // The sprite drops in from above and is clamped at drawY. For animFrame 0..4
                    // the y values are -103, -59, -14, 29 and 74. Frame 5 switches to the next
                    // sprite, and frame 6 settles at drawY - 14.
                    curY = (animFrame == 6
                            ? drawY - 14
                            : min((-280 + animFrame * 120) * 10 / 27, drawY));
                    drawHotspot(drawX, curY, 171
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
                        drawHotspot(drawX + cellCount, drawY, 226);
                        // One more layer appears per frame after 7, capped at 3. Frame 7 draws
                        // none, frame 8 draws one, and frame 10 onwards draws all three.
                        delta = min(3, (animFrame - 7));
                        index = 0;
                        while (index < delta) {
                            drawHotspot(drawX + cellCount, drawY, 171 + (58 + index));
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
                            drawHotspotMirrored(drawX, drawY, 171 + (54 + delta), index);
                            index++;
                        }
                        delta = (charCursor * 9 + 6 + (animFrame % 3));
                        // This lift shrinks with time but never drops below 5. Frame 22 gives 29 -
                        // (4 * 10 / 27 = 1) = 28. Frames divisible by 3 get no lift, so the sprite
                        // bobs.
                        drawY -= (animFrame >= 12 && animFrame % 3 > 0
                                ? (max(5, 29 - (((animFrame - 20) << 1) * 10 / 27)))
                                : 0);
                        this.drawHotspot(drawX, drawY, (0 + delta));
                        if (animFrame < 25) {
                            if (animFrame == 20) {
                                playSound(18);
                            }
                            drawHotspot(drawX - 4, drawY - imageHeight(0 + delta) - 4, 372 + 64);
                            return;
                        } else {
                            drawY = centerY + 7;
                            if (charCursor != 5) {
                                buffer = this.copyString(buffer, this.charNames[charCursor]);
                            } else {
                                buffer = this.unpackBytes(this.userData, 102, buffer, 9);
                                truncateString(buffer, 8, 0);
                            }
                            this.setTextStyle(109, 0, 1);
                            this.drawText(drawX, drawY, buffer);
                            this.argBuf[3] = drawY + rowPitch;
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
                    drawButton(0);
                    drawButton(6);
                } else {
                    drawYesNoButtons();
                    drawButton(0);
                    drawButton(6);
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
                        buffer = copyString(buffer, strings[14]);
                        break;
                }
                drawHeader(delta, 0);
                return;
            case 15:
                // Unlike the other text states, this one centres on argBuf[4] lines.
                argBuf[3] = centerY - (argBuf[4] * lineHeight) / 2;
                cellCount = 13;
                drawY = screenHeight - cellCount;
                drawHotspot(centerX - 2 + 5, drawY + 2, 341 + (19 - (prevScreen == 5 ? 0 : 1)));
                setTextStyle(51, 0, 0);
                drawText(centerX - 2, drawY, strings[13]);
                drawHotspot(centerX - 2 - imageWidth(353), drawY + 2, 341 + (12 + menuCursor + 1));
                if (this.langCodes[this.langIndex] == "tzh" && this.menuCursor < 6) {
                    try {
                        Image image = Image.createImage("/tzh_img_help_" + this.menuCursor + ".png");
                        graphics.drawImage(image, this.centerX, 20, Graphics.HCENTER | Graphics.TOP);
                    } catch (Exception e) {
                        System.out.println("Load Tzh Help Image Error");
                        e.printStackTrace();
                    }
                } else {
                    this.drawTextLines();
                }
                this.drawScrollBar();
                if (this.menuCursor > 0) {
                    this.drawButton(1);
                }
                // prevScreen 5 allows one more page than other screens.
                if (this.menuCursor < 7 - (prevScreen == 5 ? 1 : 2)) {
                    this.drawButton(2);
                }
                this.drawButton(6);
                return;
            default:
                return;
        }
        // Only a few paths get here: state 38, state 35 once animFrame reaches 25, and states
        // 36/37 when choiceIndex is 0. Every other case returns first.
        drawButton(6);
    }

   // Advances the current state by one frame and redraws when needed.
   private final void update() {
      switch(gameState) {
      case 0:
         // Wraps to 1000 rather than 0 so the counter stays past the small thresholds it is
         // compared with.
         if(++frameCounter >= 10000) {
            frameCounter = 1000;
         }

         updateGame();
         // Caps the seed below the 16-bit signed range; bestScore keeps the largest seed seen.
         roundScore = min(roundScore, 32760);
         bestScore = max(roundScore, bestScore);
         break;
      case 2:
         // The image references are dropped after leaving this state so they can be collected.
         pushState(3);
         numberImage = null;
         logoImage = null;
         waterImage = null;
         eyeImage = null;
         splashImage = null;
         comImage = null;
         break;
      case 4:
         switch(phase) {
         case 0:
            if(animFrame >= 50) {
               playerState[11] = 1;
               ++phase;
            }

            // Bumps the four entries just behind animFrame; the range check skips indexes outside
            // 0..44, so at animFrame 2 only entries 0 and 1 change.
            index = animFrame - 4;

            while(index < animFrame) {
               if(index >= 0 && index < 45) {
                  ++enemies[index];
               }

               ++index;
            }
            break;
         case 1:
            delta = titleLayout[67];
            // Falls with speed rising by 8 per frame until it reaches titleLayout[67], then snaps
            // there, starts a 14-frame countdown and reverses the spin sign.
            playerState[13] += playerState[14];
            if(playerState[13] >= delta) {
               playerState[14] = 0;
               playerState[13] = delta;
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
               drawX = obstacles[index];
               drawY = enemies[index];
               bidLayout[index] = randomBetween(0, 13);
               // Points sit 8 degrees apart (360 / 45) on a ring turning 12 degrees per frame in
               // the sign of playerState[11].
               cameraOffset = animFrame * 12 * playerState[11] + 360 * index / 45;
               cellCount = sin(cameraOffset + 90) * 20 / 10;
               delta = sin(cameraOffset) * 20 / 10;
               // Only on the first countdown frame (14 lowered to 13) the start points are reset
               // to the previous ring angle and acceleration is 24 instead of 13.
               if(playerState[10] == 13) {
                  cameraOffset -= 12 * playerState[11];
                  drawX = (sin(cameraOffset + 90) << 4) / 10;
                  drawY = (sin(cameraOffset) << 4) / 10;
               }

               cameraOffset = approxDistance(drawX, drawY, cellCount, delta);
               if(cameraOffset < 16) {
                  obstacles[index] = cellCount;
                  enemies[index] = delta;
               } else {
                  angle2 = playerState[10] == 13 ? 24 : 13;
                  // Speed per axis is capped at a quarter of the distance, clamped to 4..48; at
                  // distance 100 the cap is 25. Within 16 the point snaps to its target.
                  cameraOffset = max(4, min(48, cameraOffset / 4));
                  if(drawX != cellCount) {
                     angles[index] = drawX < cellCount ? min(cameraOffset, angles[index] + angle2) : max(-cameraOffset, angles[index] - angle2);
                  }

                  if(drawY != delta) {
                     markerLayout[index] = drawY < delta ? min(cameraOffset, markerLayout[index] + angle2) : max(-cameraOffset, markerLayout[index] - angle2);
                  }

                  obstacles[index] = drawX + angles[index];
                  enemies[index] = drawY + markerLayout[index];
                  angle2 = 1;
               }

               ++index;
            }
            break;
         case 3:
            angle2 = 0;

            for(index = 0; index < 45; ++index) {
               drawX = obstacles[index];
               drawY = enemies[index];
               // titleLayout holds 4 ints per point: seed, shown value, x, y.
               cellCount = titleLayout[(index << 2) + 2];
               delta = titleLayout[(index << 2) + 3];
               cameraOffset = approxDistance(drawX, drawY, cellCount, delta);
               // Random values show until the point is within 80 of its target.
               bidLayout[index] = cameraOffset < 80 ? titleLayout[(index << 2) + 1] : randomBetween(0, 13);
               if(cameraOffset < 16) {
                  obstacles[index] = cellCount;
                  enemies[index] = delta;
               } else {
                  cameraOffset = max(4, min(48, cameraOffset / 4));
                  if(drawX != cellCount) {
                     angles[index] = drawX < cellCount ? min(cameraOffset, angles[index] + 8) : max(-cameraOffset, angles[index] - 8);
                  }

                  if(drawY != delta) {
                     markerLayout[index] = drawY < delta ? min(cameraOffset, markerLayout[index] + 8) : max(-cameraOffset, markerLayout[index] - 8);
                  }

                  obstacles[index] = drawX + angles[index];
                  enemies[index] = drawY + markerLayout[index];
                  angle2 = 1;
               }
            }

            // step stays 0 only if all 45 points snapped this frame.
            if(angle2 == 0) {
               ++phase;
            }
            break;
         case 4:
            for(index = 0; index < 45; ++index) {
               angle = titleLayout[index << 2];
               // Even entries rotate one way and odd the other; at animFrame 3 with aux 2 this is
               // (6 + 1 + 2) * 45 + 45 = 450.
               delta = ((animFrame << 1) + 1 + angle) * (angle % 2 == 0 ? 45 : -45) + 45;
               obstacles[index] = titleLayout[(index << 2) + 2] + sin(delta + 90) / 26;
               enemies[index] = titleLayout[(index << 2) + 3] + sin(delta) / 26;
            }

            playerState[12] = obstacles[16];
            playerState[13] = enemies[16];
            delta = animFrame % 4;
            // Over animFrame % 4 this gives 6, 5, 0, 5.
            playerState[16] = delta % 2 == 1 ? 5 : (delta == 0 ? 6 : 0);
            break;
         default:
            break;
         }

         if(animFrame % 2 == 0) {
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
         if(choiceIndex == 0) {
            switch(gameIndex) {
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
                        initSwing();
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
                  initClimb();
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
                  initObstacles();
               }

               playerState[6] += playerState[5] * 12;
               // Tilt is clamped to ±24 degrees from straight up.
               playerState[6] = max(-24, min(24, playerState[6]));
               delta = 90 - playerState[6];
               playerState[0] += playerState[3];
               playerState[1] += playerState[4];
               if(playerState[2] == 0) {
                  playerState[3] += (sin(delta + 90) << 4) / 100;
                  playerState[4] += (sin(delta) << 4) / 100;
                  if(playerState[4] > 60) {
                     playerState[3] = 0;
                     playerState[4] = 0;
                     playerState[2] = 1;
                     playerState[7] = -1;
                     ++playerState[21];
                  }
               } else {
                  playerState[3] += sin(delta + 90) * 10 / 100;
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
               cameraOffset = playerState[1] > 32?(playerState[1] - 32) / 2:0;
               playerState[1] -= cameraOffset;

               index = 0;

               while(index < obstacleCount * 7) {
                  obstacles[index + 1] -= cameraOffset;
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
                  initTunnel();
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
                  delta = playerState[6] / 10;
                  playerState[0] = playerState[2] + sin(playerState[7] + 90) * delta / 100;
                  playerState[1] = playerState[3] + sin(playerState[7]) * delta / 100;
                  // Release happens once the swing passes 240 going one way or 130 going the
                  // other.
                  if(playerState[5] > 0 && playerState[7] > 240 || playerState[5] < 0 && playerState[7] < 130) {
                     argBuf[11] = 4;
                     phase = 1;
                     playerState[15] = 0;
                     playerState[10] = 40;
                     playerState[7] = playerState[5] > 0?240:120;
                     playerState[0] = playerState[2] + sin(playerState[7] + 90) * delta / 100;
                     playerState[1] = playerState[3] + sin(playerState[7]) * delta / 100;
                     playerState[7] += 90;
                     playerState[8] = playerState[5] > 0?28:-28;
                  }
                  break;
               case 1:
                  drawX = playerState[0];
                  drawY = playerState[1];
                  delta = playerState[12];
                  if(drawX + delta > -120) {
                     playerState[12] += (-120 - drawX - delta) / 2;
                  }

                  if(drawY + playerState[13] != 0) {
                     playerState[13] += (0 - drawY - playerState[13]) / 2;
                  }

                  playerState[9] += playerState[10];
                  // Arc height rises by a speed that drops 8 per frame; when it falls to 0 the
                  // player grabs the next record.
                  playerState[10] -= 8;
                  if(playerState[9] <= 0) {
                     playerState[16] += 12;
                     index = playerState[16];
                     drawX = playerState[0];
                     drawY = playerState[1];
                     cellCount = obstacles[index];
                     delta = obstacles[index + 1];
                     angle = approxDistance(drawX, drawY, cellCount, delta);
                     playerState[2] = obstacles[index];
                     playerState[3] = obstacles[index + 1];
                     playerState[4] = obstacles[index + 2];
                     playerState[5] = obstacles[index + 4];
                     playerState[6] = 800;
                     // Avoids dividing by zero when the player sits on the pivot; the result is
                     // used as an angle and mirrored to 360 - a when the player is above the
                     // pivot.
                     playerState[7] = angle == 0?0:acos((drawX - obstacles[index]) * 100 / angle);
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
               if(animFrame >= 102) {
                  resetState();
                  initTerrain();
                  animFrame = 4;
               }

               if(phase != 0) {
                  curX = playerState[0] - playerState[15];
                  if(playerState[2] == 1 || playerState[2] == 2) {
                     // The jumpOffsets row is 14 entries per state (1 or 2), indexed by (6 -
                     // frame) * 2, since the shift binds looser than the minus; frame 5 gives
                     // offset 2 and frame 0 gives 12, the entry used when the move completes.
                     index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
                     curX += jumpOffsets[index];
                  }

                  if(curX > delta + 120) {
                     playerState[15] += (curX - (delta + 120)) / 10;
                  }

                  playerState[12] = 120 + paceScore / 80 + sin(paceScore / 2 + 90) / 2;
                  if(curX < delta - 100) {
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
                        playerState[0] += jumpOffsets[index];
                        playerState[3] = (playerState[3] + playerState[2]) % obstacleCount;
                        paceScore += playerState[2] * 11;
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

               angle = playerState[13];

               for(index = 0; index < 3; ++index) {
                  // obstacles[0..29] is a ring of the last 10 positions, 3 ints each;
                  // playerState[13] is the write offset.
                  obstacles[angle + index] = playerState[10 + index];
               }

               playerState[13] = (angle + 3) % 30;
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
                  curX = playerState[10];
                  curY = playerState[11];
                  if(abs(playerState[16] - 270) < 80 && approxDistance(curX, curY, playerState[0], playerState[1]) < 24) {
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
                        initCatch();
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
                        angle = playerState[0] - obstacles[index + 1];
                        // A hit needs the player within the record's half width + 44; near the
                        // edge it also records which side was struck.
                        if(abs(angle) <= obstacles[index + 3] + 44) {
                           obstacles[index] = 1;
                           if(abs(angle) > obstacles[index + 3] - 44) {
                              obstacles[index + 6] = 0;
                              obstacles[index + 5] = angle < 0?1:2;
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
                     angle = index / 12 % 2;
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
               curX = playerState[0];
               curY = playerState[13] > 0?2:3;
               playerState[5] = randomBetween(1, 4);
               playerState[15] = -1;
               playerState[11] = 1000;

               for(angle = 0; angle < enemyCount; ++angle) {
                  index = angle * 6;
                  if(enemies[index] == 0 && playerState[5] > 0 && playerState[10] <= 0) {
                     // Parity of angle + animFrame gives -1 or 1, so spawns alternate sides and
                     // start at ∓260 moving inward; each spawn costs 2 of the budget.
                     cameraOffset = ((angle + animFrame) % 2 << 1) - 1;
                     enemies[index + 5] = 8;
                     enemies[index] = 1;
                     enemies[index + 3] = -260 * cameraOffset;
                     enemies[index + 4] = playerState[1];
                     enemies[index + 1] = randomBetween(5, 16) * cameraOffset;
                     enemies[index + 2] = 0;
                     playerState[5] -= 2;
                  } else if(enemies[index] == 1) {
                     cameraOffset = enemies[index + 1] > 0?2:3;
                     angle2 = cameraOffset == 2?curX - enemies[index + 3]:enemies[index + 3] - curX;
                     if(curY != cameraOffset && angle2 < 88 && angle2 > 12 && playerState[2] > 0) {
                        enemies[index] = 2;
                        enemies[index + 1] *= -4;
                        enemies[index + 2] = randomBetween(40, 60);
                        playerState[4] = 1;
                     }

                     // Tracks the nearest moving enemy so the player turns away from it.
                     if(abs(angle2) < playerState[11]) {
                        playerState[11] = abs(angle2);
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
         if(choiceIndex == 1 && animFrame >= 15) {
            choiceIndex = 0;
            animFrame = 0;
            fullRedraw = 1;
         }
         break;
      case 10:
         if(animFrame > 40) {
            animFrame = 0;
            gameState = 0;
         }
         break;
      case 13:
         if(animFrame > 40) {
            // After 40 frames the result picks the next screen.
            if(choiceIndex >= 1) {
               pushState(39);
            } else if(unlockQueue >= 0) {
               nextScreen = 40;
               pushState(35);
            } else {
               pushState(40);
            }
         }
         break;
      default:
         break;
      }

      // In state 0 with frameDelay under 50 only even frames are drawn; key is cleared only after
      // a draw, so a press survives a skipped frame.
      if(gameState != 0 || frameDelay >= 50 || animFrame % 2 == 0) {
         drawScreen();
         refresh();
         fullRedraw = 0;
      }

      // Wraps to 1000 rather than 0 so checks such as animFrame >= 50 or > 40 stay true after the
      // wrap.
      if(++animFrame >= 10000) {
         animFrame = 1000;
      }

      if(++blinkFrame >= 100) {
         blinkFrame = 0;
      }

      if(cooldown > 0) {
         --cooldown;
      }

      startTimer(frameDelay, 0);
   }

    // Handles the pending key action for the current game state.
    private final void handleKey() {
        // Outside state 0, keys are ignored until animFrame reaches 2. State 0 always takes keys.
        if (MainScreen.gameState != 0 && MainScreen.animFrame < 2) {
            return;
        }
        MainScreen.blinkFrame = 0;
        // Back (13) is first turned into 22. The block below turns it back into 13 except in
        // states 0, 11 and 15, or while promptOpen is 1. State 15 handles 22 itself. States 0 and 11
        // have no case for 22, so back does nothing there.
        if (MainScreen.inputState == 13) {
            MainScreen.inputState = 22;
        }
        // While a text prompt is open (promptOpen 1), no code is remapped, so 4, 6, 8, 21 and 22
        // reach the state switch unchanged.
        if (MainScreen.promptOpen != 1) {
            // Codes 4, 6 and 8 share handling with 16, 17 and 19, so later cases list only the
            // latter. State 9 also lists 8, which arrives unmapped only while promptOpen is 1.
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
                        // gameIndex picks the control scheme. State 7 keeps it within 0..9, so
                        // each value has a case here.
                        switch (MainScreen.gameIndex) {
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
                                // phase allows this launch once. Nothing in this method sets
                                // it back to 0.
                                if (MainScreen.phase == 0) {
                                    MainScreen.phase = 1;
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
                                if (MainScreen.phase == 1 && MainScreen.playerState[0] < 240) {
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
                                if (MainScreen.phase == 0) {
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
                                    MainScreen.phase = 1;
                                    MainScreen.fullRedraw = 1;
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
                        // Row 0 stores 1 in userData[45] and any other row stores 0. The value is
                        // saved before leaving.
                        MainScreen.userData[45] = ((MainScreen.menuCursor == 0) ? 1 : 0);
                        saveUserNv();
                        // While unlockQueue is non-negative, the move to state 4 goes through state
                        // 35, with 4 kept in nextScreen.
                        if (MainScreen.unlockQueue >= 0) {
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
                        MainScreen.menuCursor ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Any key leaves state 4 for the main menu, with drawing disabled and row 0
                // selected.
                MainScreen.imagesLoaded = 0;
                this.pushState(5);
                MainScreen.menuCursor = 0;
                break;
            }
            case 5: {
                switch (MainScreen.inputState) {
                    case 2:
                    case 18: {
                        // Adding 6 before % keeps the operand positive, since Java's % keeps the
                        // sign of the dividend. Row 0 goes to 5.
                        MainScreen.menuCursor = (MainScreen.menuCursor + 6 - 1) % 6;
                        break;
                    }
                    case 5:
                    case 20: {
                        switch (MainScreen.delta = MainScreen.menuCursor) {
                            case 0: {
                                MainScreen.menuCursor = MainScreen.difficulty;
                                // When userData[43] is positive, state 6 is offered first with row
                                // difficulty + 6 (6 or 7) preselected. State 6 turns it back with
                                // menuCursor - 6.
                                if (MainScreen.userData[43] > 0) {
                                    this.pushState(6);
                                    MainScreen.menuCursor = MainScreen.difficulty + 6;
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
                                MainScreen.cancelRow = 5;
                                // nextScreen -1 makes state 26 end the MIDlet on confirm. cancelRow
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
                        MainScreen.menuCursor = (MainScreen.menuCursor + 1) % 6;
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
                        MainScreen.menuCursor = ((MainScreen.menuCursor == 6) ? 7 : 6);
                        this.playSound(11);
                        break;
                    }
                    case 5:
                    case 20: {
                        MainScreen.difficulty = MainScreen.menuCursor - 6;
                        MainScreen.index = MainScreen.gameIndex;
                        // Moves gameIndex to the first column at or after it, wrapping at 10,
                        // whose bit is set in userData[42] or [43] for the chosen difficulty. For
                        // example, cursor 8 with only bit 1 set scans 8, 9, 0, 1 and lands on 1.
                        // With no bit set, gameIndex stays as it was.
                        while (MainScreen.index < MainScreen.gameIndex + 10) {
                            MainScreen.angle = MainScreen.index % 10;
                            if ((MainScreen.delta = MainScreen.userData[(MainScreen.difficulty == 1) ? 43 : 42] & 1 << MainScreen.angle) != 0) {
                                MainScreen.gameIndex = MainScreen.angle;
                                break;
                            }
                            ++MainScreen.index;
                        }
                        this.pushState(7);
                        break;
                    }
                    case 13: {
                        this.pushState(5);
                        MainScreen.menuCursor = 0;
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
                            if (MainScreen.gameIndex - 5 >= 0) {
                                MainScreen.gameIndex -= 5;
                                MainScreen.index = 1;
                                break;
                            }
                            break;
                        }
                        case 5:
                        case 20: {
                            // Confirm needs a column in 0..9. Its bit in userData[42] or [43] tells
                            // whether it is open.
                            if (MainScreen.gameIndex < 10) {
                                if ((MainScreen.delta = (MainScreen.userData[(MainScreen.difficulty == 1) ? 43 : 42] & 1 << MainScreen.gameIndex)) != 0) {
                                    // On difficulty 1, an open column still needs userData[41] of at
                                    // least 10. Otherwise state 38 is shown with choiceIndex 1.
                                    if (MainScreen.difficulty == 1 && MainScreen.userData[41] < 10) {
                                        MainScreen.choiceIndex = 1;
                                        this.pushState(38);
                                        break;
                                    }
                                    // tipRanges holds two ints per column. The second one is the
                                    // modulus here and must be non-zero, or % throws
                                    // ArithmeticException.
                                    MainScreen.tipIndex = randomBetween(0, 100) % MainScreen.tipRanges[(MainScreen.gameIndex << 1) + 1];
                                    // Picks the first tab from charIndex on, wrapping at 12, whose
                                    // bit is set in userData[44]. The scan stops at position
                                    // charCursor + 11. If no bit is found, charCursor stays as it
                                    // was.
                                    MainScreen.index = MainScreen.charIndex;
                                    while (MainScreen.index < MainScreen.charCursor + 12) {
                                        MainScreen.angle = MainScreen.index % 12;
                                        if ((MainScreen.userData[44] & 1 << MainScreen.angle) != 0) {
                                            MainScreen.charCursor = MainScreen.angle;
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
                            MainScreen.menuCursor = 0;
                            break;
                        }
                        case 16: {
                            MainScreen.gameIndex = (MainScreen.gameIndex - 1 + 10) % 10;
                            MainScreen.index = 1;
                            break;
                        }
                        case 17: {
                            MainScreen.gameIndex = (MainScreen.gameIndex + 1) % 10;
                            MainScreen.index = 1;
                            break;
                        }
                        case 19: {
                            if (MainScreen.gameIndex + 5 < 10) {
                                MainScreen.gameIndex += 5;
                                MainScreen.index = 1;
                                break;
                            }
                            break;
                        }
                    }
                    if (MainScreen.index == 1) {
                        // The screen is redrawn only when the cursor actually moved.
                        this.initGame();
                        MainScreen.fullRedraw = 1;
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
                        if (MainScreen.charCursor >= 6) {
                            MainScreen.charCursor = min(MainScreen.charCursor - 6, 5);
                            MainScreen.index = 1;
                            break;
                        }
                        break;
                    }
                    case 5:
                    case 20: {
                        if ((MainScreen.userData[44] & 1 << MainScreen.charCursor) != 0x0) {
                            MainScreen.charIndex = MainScreen.charCursor;
                            // A zero userData[47] skips state 9 and goes straight to state 10.
                            if (MainScreen.userData[47] == 0) {
                                MainScreen.imagesLoaded = 0;
                                this.pushState(10);
                                break;
                            }
                            this.pushState(9);
                            break;
                        }
                        else if (MainScreen.charCursor == 1 || MainScreen.charCursor == 10 || MainScreen.charCursor == 6) {
                            this.pushState(37);
                            break;
                        }
                        break;
                    }
                    case 12: {
                        // Code 12 opens state 23 only on tab 5, and only when that tab is open and
                        // userData[50] is 0.
                        if (MainScreen.charCursor == 5 && (MainScreen.userData[44] & 1 << MainScreen.charCursor) != 0x0 && MainScreen.userData[50] == 0) {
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
                        MainScreen.charCursor = (MainScreen.charCursor + 12 - 1) % 12;
                        MainScreen.index = 1;
                        break;
                    }
                    case 17: {
                        MainScreen.charCursor = (MainScreen.charCursor + 1) % 12;
                        MainScreen.index = 1;
                        break;
                    }
                    case 19: {
                        if (MainScreen.charCursor < 6) {
                            MainScreen.charCursor += 6;
                            MainScreen.index = 1;
                            break;
                        }
                        break;
                    }
                }
                if (MainScreen.index == 1) {
                    MainScreen.delta = (MainScreen.userData[44] & 1 << MainScreen.charCursor);
                    // The text id is the tab number when the tab is open, or 13 + tab when closed.
                    // Tab 3 closed gives 16.
                    this.wrapText(MainScreen.cellCount = ((MainScreen.delta != 0) ? (0 + MainScreen.charCursor) : (13 + MainScreen.charCursor)), 140, 81);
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
                        MainScreen.imagesLoaded = 0;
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
                        MainScreen.menuCursor = (MainScreen.menuCursor - 1 + 5) % 5;
                        this.playSound(11);
                        break;
                    }
                    case 5:
                    case 20: {
                        switch (MainScreen.menuCursor) {
                            case 0: {
                                MainScreen.fullRedraw = 1;
                                MainScreen.gameState = 0;
                                // Column 9 always uses 100. Other columns read speedDelays at
                                // userData[46], which state 14 cycles within 0..9.
                                MainScreen.frameDelay = ((MainScreen.gameIndex != 9) ? MainScreen.speedDelays[MainScreen.userData[46]] : 100);
                                break;
                            }
                            case 1: {
                                this.pushState(15);
                                break;
                            }
                            case 2: {
                                MainScreen.userData[45] ^= 0x1;
                                this.playSound(18);
                                break;
                            }
                            case 3: {
                                MainScreen.cancelRow = 3;
                                MainScreen.nextScreen = 7;
                                this.pushState(26);
                                break;
                            }
                            case 4: {
                                MainScreen.cancelRow = 4;
                                MainScreen.nextScreen = 5;
                                this.pushState(26);
                                break;
                            }
                        }
                        // fullRedraw is set after every confirm, whatever row was chosen.
                        MainScreen.fullRedraw = 1;
                        break;
                    }
                    case 19: {
                        MainScreen.menuCursor = (MainScreen.menuCursor + 1) % 5;
                        this.playSound(11);
                        break;
                    }
                    case 16:
                    case 17: {
                        if (MainScreen.menuCursor == 2) {
                            MainScreen.userData[45] ^= 0x1;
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
                        MainScreen.fullRedraw = 1;
                        MainScreen.gameState = 0;
                        MainScreen.frameDelay = ((MainScreen.gameIndex != 9) ? MainScreen.speedDelays[MainScreen.userData[46]] : 100);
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
                        // 40, reached through state 35 while unlockQueue is non-negative.
                        if (MainScreen.choiceIndex >= 1) {
                            this.pushState(39);
                            break;
                        }
                        if (MainScreen.unlockQueue >= 0) {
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
                        MainScreen.menuCursor = (MainScreen.menuCursor - 1 + 4) % 4;
                        break;
                    }
                    case 5:
                    case 20:
                    case 21: {
                        switch (MainScreen.menuCursor) {
                            case 0: {
                                // Rows 0, 1 and 2 edit userData[45], [46] and [47]. Row 1 cycles
                                // through 10 values and the others toggle between 0 and 1. Only
                                // row 0 plays a sound.
                                MainScreen.delta = ((MainScreen.menuCursor == 1) ? 10 : 2);
                                MainScreen.userData[45 + MainScreen.menuCursor] = (MainScreen.userData[45 + MainScreen.menuCursor] + 1) % MainScreen.delta;
                                this.playSound(18);
                                break;
                            }
                            case 1: {
                                MainScreen.delta = ((MainScreen.menuCursor == 1) ? 10 : 2);
                                MainScreen.userData[45 + MainScreen.menuCursor] = (MainScreen.userData[45 + MainScreen.menuCursor] + 1) % MainScreen.delta;
                                break;
                            }
                            case 2: {
                                MainScreen.delta = ((MainScreen.menuCursor == 1) ? 10 : 2);
                                MainScreen.userData[45 + MainScreen.menuCursor] = (MainScreen.userData[45 + MainScreen.menuCursor] + 1) % MainScreen.delta;
                                break;
                            }
                            case 3: {
                                this.pushState(42);
                                // cancelRow 3 makes state 42 reselect this row on cancel.
                                MainScreen.cancelRow = 3;
                                break;
                            }
                        }
                        break;
                    }
                    case 13: {
                        // Back saves the settings and returns to main menu row 2, the row that
                        // opens this screen.
                        saveUserNv();
                        MainScreen.menuCursor = 2;
                        this.pushState(5);
                        break;
                    }
                    case 19: {
                        MainScreen.menuCursor = (MainScreen.menuCursor + 1) % 4;
                        break;
                    }
                    case 16: {
                        MainScreen.delta = ((MainScreen.menuCursor == 1) ? 10 : 2);
                        // Adding delta before % wraps 0 to delta - 1, e.g. 0 to 9 on row 1.
                        MainScreen.userData[45 + MainScreen.menuCursor] = (MainScreen.userData[45 + MainScreen.menuCursor] - 1 + MainScreen.delta) % MainScreen.delta;
                        if (MainScreen.menuCursor == 0) {
                            this.playSound(18);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        MainScreen.delta = ((MainScreen.menuCursor == 1) ? 10 : 2);
                        MainScreen.userData[45 + MainScreen.menuCursor] = (MainScreen.userData[45 + MainScreen.menuCursor] + 1) % MainScreen.delta;
                        if (MainScreen.menuCursor == 0) {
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
                        // With prevScreen 5, main menu row 3 is reselected, the row that opens state
                        // 15.
                        if (MainScreen.prevScreen == 5) {
                            MainScreen.menuCursor = 3;
                        }
                        this.pushState(-1);
                        // Back in state 11, row 1 is selected, the row that opens state 15 there.
                        if (MainScreen.gameState == 11) {
                            MainScreen.fullRedraw = 1;
                            MainScreen.menuCursor = 1;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (MainScreen.menuCursor > 0) {
                            --MainScreen.menuCursor;
                            this.wrapText(37 + MainScreen.menuCursor, -1, -1);
                            this.playSound(11);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        // Pages run 0..6 when prevScreen is 5, else 0..5. The text id is 37 + page.
                        if (MainScreen.menuCursor < 7 - ((MainScreen.prevScreen == 5) ? 1 : 2)) {
                            ++MainScreen.menuCursor;
                            this.wrapText(37 + MainScreen.menuCursor, -1, -1);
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
                        if (MainScreen.menuCursor - 5 >= 0) {
                            MainScreen.menuCursor -= 5;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // choiceIndex toggles between 0 and 1 only while userData[43] is positive.
                        if (MainScreen.userData[43] > 0) {
                            MainScreen.choiceIndex = (MainScreen.choiceIndex + 1) % 2;
                            MainScreen.fullRedraw = 1;
                            break;
                        }
                        break;
                    }
                    case 5:
                    case 13:
                    case 20: {
                        this.pushState(5);
                        // Returns to main menu row 1, the row that opens this screen.
                        MainScreen.menuCursor = 1;
                        break;
                    }
                    case 21: {
                        // The left soft key opens the ranking upload, starting with the phone number.
                        this.pushState(24);
                        break;
                    }
                    case 19: {
                        if (MainScreen.menuCursor + 5 < 10) {
                            MainScreen.menuCursor += 5;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        MainScreen.menuCursor = (MainScreen.menuCursor - 1 + 10) % 10;
                        break;
                    }
                    case 17: {
                        MainScreen.menuCursor = (MainScreen.menuCursor + 1) % 10;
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
                        // resets colorIndex, nextScreen and cancelRow. State 18 uses text 21 with 8
                        // cells and target 19.
                        if (MainScreen.gameState == 19) {
                            MainScreen.colorIndex = 0;
                            MainScreen.delta = 27;
                            MainScreen.nextScreen = 16;
                            MainScreen.cancelRow = 0;
                            MainScreen.promptText = copyString(MainScreen.promptText, MainScreen.strings[20]);
                            MainScreen.cellCount = 10;
                        }
                        else if (MainScreen.gameState == 18) {
                            MainScreen.delta = 19;
                            MainScreen.promptText = copyString(MainScreen.promptText, MainScreen.strings[21]);
                            MainScreen.cellCount = 8;
                        }
                        // Row 0 moves to the state held in delta. Any other row opens the text
                        // prompt.
                        if (MainScreen.menuCursor == 0) {
                            this.pushState(MainScreen.delta);
                            break;
                        }
                        stopSound();
                        clearTimer();
                        // promptOpen 1 turns off the key remapping at the top of this method, and
                        // nothing here sets it back. Sound and timer stop before the prompt opens,
                        // and the buffer is sized to cellCount before it is handed over.
                        MainScreen.promptOpen = 1;
                        MainScreen.buffer = allocZeroString(MainScreen.buffer, MainScreen.cellCount);
                        MainScreen.buffer = this.inputText(MainScreen.promptText, MainScreen.buffer, MainScreen.cellCount, 0);
                        this.stepPhase();
                        break;
                    }
                    case 13:
                    case 22: {
                        // Back goes from state 18 to 24 and from 19 to 18.
                        this.pushState((MainScreen.gameState == 18) ? 24 : 18);
                        MainScreen.menuCursor = 0;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuCursor ^= 0x1;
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
                        if (MainScreen.menuCursor == 0) {
                            this.pushState(18);
                            break;
                        }
                        // The same prompt sequence as states 18 and 19, with text 22 and 16 cells.
                        MainScreen.promptText = copyString(MainScreen.promptText, MainScreen.strings[22]);
                        MainScreen.cellCount = 16;
                        stopSound();
                        clearTimer();
                        MainScreen.promptOpen = 1;
                        MainScreen.buffer = allocZeroString(MainScreen.buffer, MainScreen.cellCount);
                        MainScreen.buffer = this.inputText(MainScreen.promptText, MainScreen.buffer, MainScreen.cellCount, 0);
                        this.stepPhase();
                        break;
                    }
                    case 13:
                    case 22: {
                        this.pushState(16);
                        MainScreen.menuCursor = 0;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuCursor ^= 0x1;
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
                        MainScreen.menuCursor = 4;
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
                        MainScreen.menuCursor = 1;
                    }
                    case 5:
                    case 20: {
                        if (MainScreen.menuCursor == 0) {
                            switch (MainScreen.gameState) {
                                case 26: {
                                    // nextScreen -1, set by main menu row 5, ends the MIDlet.
                                    if (MainScreen.nextScreen == -1) {
                                        MainScreen.midlet.notifyDestroyed();
                                        break;
                                    }
                                    MainScreen.imagesLoaded = 0;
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
                        // On cancel, cancelRow holds the row that opened this dialog (5 on the main
                        // menu, 3 or 4 in state 11), so that row is reselected.
                        this.pushState(-1);
                        MainScreen.menuCursor = MainScreen.cancelRow;
                        MainScreen.fullRedraw = 1;
                        // If the state returned to is 19, 22 or 23, state 16 is used instead.
                        if (MainScreen.gameState == 19 || MainScreen.gameState == 23 || MainScreen.gameState == 22) {
                            MainScreen.gameState = 16;
                        }
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuCursor ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 28: {
                switch (MainScreen.inputState) {
                    case 13: {
                        this.pushState(16);
                        MainScreen.uploading = 0;
                        this.abortUpload();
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
                            // State 30 with playerState[2] at 1 goes to 31 and sets unlockQueue to
                            // -1, which skips the state 35 detour later. Otherwise a positive
                            // roundCoins gives 32, and anything else gives 34.
                            if (MainScreen.gameState == 30 && MainScreen.playerState[2] == 1) {
                                MainScreen.cellCount = 31;
                                MainScreen.unlockQueue = -1;
                            }
                            else if (MainScreen.roundCoins > 0) {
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
                        scrollRankingBoard(-1);
                        break;
                    }
                    case 19: {
                        scrollRankingBoard(1);
                        break;
                    }
                    case 13: {
                        this.pushState(16);
                        break;
                    }
                    case 16:
                    case 17: {
                        // choiceIndex wraps within 0..15, and the view is rebuilt from scrollRow 0.
                        MainScreen.choiceIndex = ((MainScreen.inputState == 17) ? (MainScreen.choiceIndex + 1) : (MainScreen.choiceIndex - 1 + 16)) % 16;
                        MainScreen.scrollRow = 0;
                        loadRankingBoard();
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
                        // Keys wait until animFrame is past 12. State 35 repeats while unlockQueue
                        // is non-negative and only then moves on to nextScreen.
                        if (MainScreen.animFrame > 12) {
                            clearScreen(3);
                            this.pushState((MainScreen.unlockQueue >= 0) ? 35 : MainScreen.nextScreen);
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
                            MainScreen.menuCursor ^= 0x1;
                        }
                        break;
                    }
                    // Back sets row 1 and falls through, so the confirm code below takes its else
                    // branch.
                    case 13: {
                        if (MainScreen.inputState != 1) {
                            MainScreen.menuCursor = 1;
                        }
                    }
                    case 5:
                    case 20: {
                        // The action applies only with choiceIndex 0 and row 0. In state 36, the
                        // column bit is set in the difficulty's mask, and 500 is taken from
                        // userData[41] and saved. choiceIndex 2 makes the next confirm leave through
                        // the else branch.
                        if (MainScreen.choiceIndex == 0 && MainScreen.menuCursor == 0) {
                            if (MainScreen.gameState == 36) {
                                MainScreen.userData[(MainScreen.difficulty == 1) ? 43 : 42] |= (1 << MainScreen.gameIndex);
                                MainScreen.userData[41] -= 500;
                                saveUserNv();
                                MainScreen.choiceIndex = 2;
                                // Dialog 0 is rebuilt with the new userData[41] value before
                                // redrawing.
                                MainScreen.dialogs[0] = formatInt(MainScreen.dialogs[0], MainScreen.texts[59], MainScreen.userData[41]);
                                this.wrapText(-1, -1, -1);
                                break;
                            }
                            // State 37 stores the tab in unlockQueue, which routes later transitions
                            // through state 35. Here 500 is taken from userData[41] without saving.
                            MainScreen.unlockQueue = MainScreen.charCursor;
                            MainScreen.nextScreen = 8;
                            MainScreen.userData[41] -= 500;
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
                        // prevScreen 40 disables drawing before returning to state 7.
                        if (MainScreen.prevScreen == 40) {
                            MainScreen.imagesLoaded = 0;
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
                            else if (MainScreen.unlockQueue >= 0) {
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
                        if (MainScreen.menuCursor == 0) {
                            if (MainScreen.difficulty == 1 && MainScreen.userData[41] < 10) {
                                MainScreen.choiceIndex = 1;
                                this.pushState(38);
                                break;
                            }
                            this.pushState(10);
                            break;
                        }
                        else {
                            MainScreen.imagesLoaded = 0;
                            this.pushState(7);
                            break;
                        }
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuCursor ^= 0x1;
                        break;
                    }
                }
                break;
            }
            case 42: {
                switch (MainScreen.inputState) {
                    case 13: {
                        // Back forces row 1 and falls through to the cancel path.
                        MainScreen.menuCursor = 1;
                    }
                    case 5:
                    case 20: {
                        // Row 0 wipes and saves user data, then goes to state 4. Any other row
                        // returns to state 14 with the row from cancelRow, which is 3.
                        if (MainScreen.menuCursor == 0) {
                            resetUserData();
                            saveUserNv();
                            this.pushState(4);
                            break;
                        }
                        this.pushState(14);
                        MainScreen.menuCursor = MainScreen.cancelRow;
                        break;
                    }
                    case 16:
                    case 17: {
                        MainScreen.menuCursor ^= 0x1;
                        break;
                    }
                }
                break;
            }
        }
    }

	private static final void wrapText(int textId, int width, int boxHeight) {
		if (textId >= 0) {
			dialogs[0] = copyString(dialogs[0], texts[textId]);
		}
		if (width < 0) {
			// The default width is the smaller of the board and 90% of the screen, for example 216
			// on a 240 px screen, and 4 px less in state 15.
			width = min(boardWidth, screenWidth * 9 / 10) - ((gameState == 15) ? 4 : 0);
		}
		if (boxHeight < 0) {
			boxHeight = screenHeight * 6 / 10;
		}
		// argBuf layout: 0 width, 1 box height, 2 left x, 3 top y, 4 visible lines, 5 total lines,
		// 6 first visible line.
		argBuf[0] = width;
		argBuf[1] = boxHeight;
		argBuf[2] = centerX - width / 2;
		// For example, a 192 px box with 16 px lines gives 194 / 16 + 1 = 13 visible lines.
		argBuf[4] = (boxHeight + 2) / lineHeight + 1;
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
				wrapState.lineCount = (wrapState.position = (wrapState.lineStart = (wrapState.wordLength = 0)));
				try {
					String text = new String(dialogs[0], "UTF-8").trim();
					int lineIndex = 0;
					int lineBegin = 0;
					int measureStart = 0;
					// The first pass only counts lines so wrappedLines can be sized exactly. Both
					// passes must use the same break test, or lineIndex would run past the array.
					for (int pos = 0; pos < text.length(); pos++) {
						if (text.substring(pos, pos + 1).equals("&")) {
							measureStart = pos + 1;
							wrapState.lineCount++;
						} else if (textFont.stringWidth(text.substring(measureStart, pos + 1)) >= argBuf[0]) {
							wrapState.lineCount++;
							measureStart = pos + 1;
						}
					}
					wrapState.lineCount++;
					wrappedLines = new byte[wrapState.lineCount][];
					int segmentStart = 0;
					for (int pos = 0; pos < text.length(); pos++) {
						String segment;
						if (text.substring(pos, pos + 1).equals("&")) {
							wrappedLines[lineIndex] = text.substring(lineBegin, pos).getBytes("UTF-8");
							lineBegin = (segmentStart = pos + 1);
							lineIndex++;
						} else if (textFont.stringWidth(segment = text.substring(segmentStart, pos + 1)) >= argBuf[0]) {
							wrappedLines[lineIndex] = segment.getBytes("UTF-8");
							lineBegin = (segmentStart = pos + 1);
							lineIndex++;
						}
					}
					// This stores the text after the last break. It is empty if the text ended on
					// a break.
					wrappedLines[wrapState.lineCount - 1] = text.substring(lineBegin, text.length()).getBytes("UTF-8");
					argBuf[5] = wrapState.lineCount;
					argBuf[6] = 0;
					// The top is the lower of "box centered" and "text centered", minus 7. For
					// centerY 160, a 192 px box and 3 lines of 16 px: max(64, 136) - 7 = 129.
					argBuf[3] = max(centerY - argBuf[1] / 2, centerY - (((gameState == 10) ? tipLineHeight : lineHeight) * argBuf[5]) / 2) - 7;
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
				wrapState.maxWidth = 220;
				break;
			default:
				wrapState.maxWidth = 280;
				break;
		}
		wrapState.maxWidth = argBuf[0];
		// The old lines are released before reallocating. This path has room for 16 lines.
		wrappedLines = null;
		System.gc();
		wrappedLines = new byte[16][];
		wrapState.lineCount = (wrapState.position = (wrapState.lineStart = (wrapState.wordLength = 0)));
		// word wrap on spaces; byte 38 ('&') forces a line break, byte 0 ends the text
		while (true) {
			// The text must end in a 0 byte; nothing else stops this loop.
			wrapState.currentChar = dialogs[0][wrapState.position];
			if (wrapState.currentChar == 0) {
				break;
			}
			wrapState.step = 1;
			// A space at the start of any line after the first is skipped.
			if (wrapState.lineCount != 0 && wrapState.lineStart == wrapState.position && wrapState.currentChar == 32) {
				wrapState.lineStart++;
				wrapState.position++;
			} else {
				// lineBuffer is the current line up to and including the character being tried.
				wrapState.lineBuffer = subString(wrapState.lineBuffer, dialogs[0], wrapState.lineStart, wrapState.position - wrapState.lineStart + wrapState.step);
				if (wrapState.currentChar == 32) {
					wrapState.wordLength = 0;
				} else {
					wrapState.wordLength++;
				}
				int lineLength = stringLength(wrapState.lineBuffer);
				if (charBuffer.length < lineLength) {
					charBuffer = new char[lineLength];
				}
				for (int charIndex = 0; charIndex < lineLength; charIndex++) {
					// Each byte becomes one char for measuring.
					charBuffer[charIndex] = (char) wrapState.lineBuffer[charIndex];
				}
				if (textFont.charsWidth(charBuffer, 0, lineLength) <= wrapState.maxWidth && wrapState.currentChar != 38) {
					// The character fits: the line goes on, so no line break is recorded.
					wrapState.position += wrapState.step;
					continue;
				} else if (wrapState.currentChar != 32 && dialogs[0][wrapState.position + 1] != 32 && wrapState.currentChar != 38) {
					wrapState.position -= wrapState.wordLength;
					wrapState.currentChar = dialogs[0][wrapState.position];
					wrappedLines[wrapState.lineCount] = subString(wrappedLines[wrapState.lineCount], dialogs[0], wrapState.lineStart, wrapState.position - wrapState.lineStart);
				} else {
					// A '&' is left out of the stored line, while an overflowing space stays in
					// it. Either way position++ steps past the character.
					if (wrapState.currentChar == 38) {
						wrappedLines[wrapState.lineCount] = subString(wrappedLines[wrapState.lineCount], dialogs[0], wrapState.lineStart, wrapState.position - wrapState.lineStart);
					} else {
						wrappedLines[wrapState.lineCount] = copyString(wrappedLines[wrapState.lineCount], wrapState.lineBuffer);
					}
					wrapState.lineStart++;
					wrapState.position++;
					wrapState.currentChar = dialogs[0][wrapState.position];
				}
				wrapState.wordLength = 0;
				wrapState.lineStart = wrapState.position;
				wrapState.lineCount++;
				// Records the start of each line after the first.
				wrapState.lineBreaks[wrapState.lineCount] = wrapState.position;
			}
		}
		// Stores the unfinished last line. Empty text leaves lineCount at 0.
		if (wrapState.position != 0) {
			wrappedLines[wrapState.lineCount] = subString(wrappedLines[wrapState.lineCount], dialogs[0], wrapState.lineStart, wrapState.position - wrapState.lineStart);
			wrapState.lineCount++;
		}
		argBuf[5] = wrapState.lineCount;
		argBuf[6] = 0;
		argBuf[3] = max(centerY - argBuf[1] / 2, centerY - (((gameState == 10) ? tipLineHeight : lineHeight) * argBuf[5]) / 2) - 7;
	}

	private static final void drawFrame(int style, int color, int x, int y, int halfWidth, int halfHeight) {
		switch (style) {
			// In style 0, y is the top edge and halfHeight is the full height. The edges stop 5 px
			// short of each end so the corner sprites can cover the gap.
			case 0:
				charCode = 5;
				setPaletteColor(2);
				fillRect(x - halfWidth + charCode, y, x + halfWidth - charCode - 1, y + 1);
				fillRect(x - halfWidth + charCode, y + halfHeight - 2, x + halfWidth - charCode - 1, y + halfHeight - 1);
				fillRect(x - halfWidth, y + charCode, x - halfWidth + 1, y + halfHeight - charCode - 1);
				fillRect(x + halfWidth - 2, y + charCode, x + halfWidth - 1, y + halfHeight - charCode - 1);
				// corner sprites
				for (index = 0; index < 4; index++) {
					drawHotspot(x - halfWidth + ((index % 2 == 0) ? 0 : (halfWidth << 1) - 1), y + ((index / 2 < 1) ? 0 : halfHeight - 1), 171 + (11 + index));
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
				setPaletteColor(129);
				fillRect(x - halfWidth, y - halfHeight + 1, x + halfWidth, y + halfHeight - cursorY);
				fillRect(x - halfWidth, y + halfHeight - cursorY, x + halfWidth - cursorX, y + halfHeight - 2);
				if (style == 2) {
					setPaletteColor(1);
				}
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y - halfHeight);
				if (style == 2) {
					drawVLine(x - halfWidth, y - halfHeight + 1, y + halfHeight - byteIdx + 1);
					drawVLine(x + halfWidth, y - halfHeight + 1, y + halfHeight - cursorY + 2);
				}
				setPaletteColor((style == 1) ? 90 : 2);
				for (charCode = 0; charCode < byteIdx; charCode++) {
					drawHLine(x - halfWidth + ((charCode > byteIdx - 2) ? (charCode - (byteIdx - 2)) : 0), x + halfWidth - cursorX, y + halfHeight - byteIdx + 1 + charCode);
				}
				setPaletteColor((style == 1) ? 129 : 1);
				for (charCode = 0; charCode < max(1, byteIdx - 2); charCode++) {
					drawHLine(x - halfWidth + charCode, x + halfWidth - cursorX, y + halfHeight - byteIdx + 1 + charCode);
				}
				drawHotspot(x + halfWidth, y + halfHeight, 171 + textWidth);
				break;
			}
			// Shortening the first two and last two rows by 1 and 2 px rounds the corners.
			case 3:
				setPaletteColor(color);
				fillRect(x - halfWidth, y - halfHeight + 2, x + halfWidth, y + halfHeight - 2);
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y - halfHeight + 1);
				drawHLine(x - halfWidth + 1, x + halfWidth - 1, y + halfHeight - 1);
				drawHLine(x - halfWidth + 2, x + halfWidth - 2, y - halfHeight);
				drawHLine(x - halfWidth + 2, x + halfWidth - 2, y + halfHeight);
				break;
			// Height comes from sprite 186, so halfHeight is ignored. Sprites 186 and 187 are the
			// end caps.
			case 4: {
				setPaletteColor(0);
				int halfCap = imageHeight(186) / 2;
				fillRect(x - halfWidth, y - halfCap + 1, x + halfWidth, y + halfCap - 1);
				setPaletteColor(2);
				fillRect(x - halfWidth, y - halfCap, x + halfWidth - 1, y - halfCap + 1);
				fillRect(x - halfWidth, y + halfCap - 2, x + halfWidth - 1, y + halfCap - 1);
				drawHotspot(x - halfWidth, y - halfCap, 186);
				drawHotspot(x + halfWidth - 1, y - halfCap, 187);
				break;
			}
		}
	}

	private static final void drawReadyGo(int iconIndex, int frame, int language) {
		switch (language) {
			case 2:
			case 5:
			case 6:
			case 11:
			case 12:
				if (frame < 20) {
					// Frames below 20 show the Ready image and later frames the Go image. Odd frames
					// draw 2 px lower.
					graphics.drawImage(readyImage, centerX, drawY + ((frame % 2 == 0) ? 0 : 2), Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.drawImage(goImage, centerX, drawY + ((frame % 2 == 0) ? 0 : 2), Graphics.HCENTER | Graphics.TOP);
					// Offsets are scaled by 10/27 and doubled. A table value of 27 moves the icon
					// 20 px.
					drawHotspot(drawX + ((wobbleOffsets[delta] * 10 / 27) << 1), drawY + ((wobbleOffsets[delta + 1] * 10 / 27) << 1), 255);
				}
				break;
			default:
				drawHotspot(drawX + ((wobbleOffsets[delta] * 10 / 27) << 1), drawY + ((wobbleOffsets[delta + 1] * 10 / 27) << 1), 171 + (iconIndex + 77 + ((frame < 20) ? 0 : 5)));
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
		if (item == menuCursor) {
			// the selected item wobbles along the cell position table
			advance = animFrame % 4;
			cursorX = wobbleOffsets[advance] * 10 / 27;
			cursorY = wobbleOffsets[advance + 1] * 10 / 27;
			if (gameState == 5) {
				// State 5 draws the highlighted item with the sprite 6 further on.
				drawImageCentered(centerX, drawY + cursorY, 143 + (sprite + 6));
			} else if (sprite == 22) {
				drawImageCentered(centerX, drawY + cursorY, sprite + 143);
			} else {
				drawHotspot(drawX + cursorX + xShift, drawY + cursorY, sprite + 143);
			}
		} else if (gameState == 5) {
			drawImageCentered(centerX, drawY, sprite + 143);
		} else if (sprite == 22) {
			drawImageCentered(centerX, drawY, sprite + 143);
		} else {
			drawHotspot(drawX + xShift, drawY, sprite + 143);
		}
	}

	private static final void drawMenuItemCentered(int item, int sprite) {
		if (item == menuCursor) {
			advance = animFrame % 4;
			cursorX = wobbleOffsets[advance] * 10 / 27;
			cursorY = wobbleOffsets[advance + 1] * 10 / 27;
			if (gameState == 5) {
				drawImageCentered(centerX, drawY + cursorY, 143 + (sprite + 6));
			} else if (gameState == 11) {
				// In state 11, item 2 sits 15 px left of center.
				if (item == 2) {
					drawImageCentered(centerX + cursorX - 15, drawY + cursorY, sprite + 143);
				} else {
					drawImageCentered(centerX + cursorX, drawY + cursorY, sprite + 143);
				}
			} else {
				drawImageCentered(centerX + cursorX, drawY + cursorY, sprite + 143);
			}
		} else if (gameState == 5) {
			drawImageCentered(centerX, drawY, sprite + 143);
		} else if (gameState == 11) {
			if (item == 2) {
				drawImageCentered(centerX - 15, drawY, sprite + 143);
			} else {
				drawImageCentered(centerX, drawY, sprite + 143);
			}
		} else {
			drawImageCentered(centerX, drawY, sprite + 143);
		}
	}

	private static final void drawHeader(int titleId, int style) {
		if (style == 0) {
			textWidth = 59;
			advance = 8;
			spriteSpec = 134;
			drawFrame(3, spriteSpec, centerX, screenHeight / 10 + advance, textWidth, advance);
			// A negative titleId draws the text in buffer. Below 12 a centered sprite is drawn,
			// otherwise an offset sprite 13 px right.
			if (titleId < 0) {
				setTextStyle(2, spriteSpec, 1);
				drawText(centerX, screenHeight / 10 + 4, buffer);
			} else if (titleId < 12) {
				drawImageCentered(centerX, screenHeight / 10 + 1, titleId + 143);
			} else {
				drawHotspot(centerX + 13, screenHeight / 10, titleId + 143);
			}
		} else if (style == 1) {
			textWidth = 17;
			advance = 60;
			setPaletteColor(86);
			// The band is 120 x 17 px with sprite 256 drawn at four points along its top and
			// bottom.
			fillRect(centerX - advance, drawY, centerX + advance - 1, drawY + textWidth);
			drawHotspot(centerX - advance, drawY, 256);
			drawHotspot(centerX, drawY, 256);
			drawHotspot(centerX - advance, drawY + textWidth - 1, 256);
			drawHotspot(centerX, drawY + textWidth - 1, 256);
			textAlign = 1;
			drawOutlined(centerX, drawY + 3);
		}
	}

	private static final void drawScrollBar() {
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
			setPaletteColor(121);
			fillRect(drawX, drawY + index * cellCount, drawX + 4, min(drawY + delta, drawY + index * cellCount + cellCount));
			setPaletteColor(51);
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
				// When rightToLeft is set, x is the right edge of the box; otherwise it is the box center.
				if (rightToLeft) {
					cursorX = argBuf[2] + argBuf[0];
					boxCenterX = argBuf[2] + argBuf[0] / 2;
					textAlign = 2;
				} else {
					cursorX = argBuf[2] + argBuf[0] / 2;
					textAlign = 1;
				}
				break;
		}
		setTextColor((gameState != 15) ? 3 : 51, 0);
		// cameraOffset - argBuf[6] is the row on screen. The loop stops after argBuf[4] rows or at
		// the last line.
		for (index = argBuf[6]; index < argBuf[5] && cameraOffset < argBuf[6] + argBuf[4]; index++) {
			if (gameState == 10) {
				int lineX = cursorX;
				int lineY = argBuf[3] + ((gameState == 10) ? tipLineHeight : lineHeight) * (cameraOffset - argBuf[6]) + lineOffset;
				byte[] line = wrappedLines[index];
				// outlined text: draw the outline color around, then the text on top
				setTextColor(3, 0);
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						if (cursorX != 0 || cursorY != 0) {
							drawText(lineX + dx, lineY + dy, line);
						}
					}
				}
				setTextColor(0, 0);
				drawText(lineX, lineY, line);
			} else {
				drawText(cursorX, argBuf[3] + ((gameState == 10) ? tipLineHeight : lineHeight) * (cameraOffset - argBuf[6]) + lineOffset, wrappedLines[index]);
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
			drawHotspot(cursorX + xOffset, cursorY, 341 + textWidth);
			if (align == 0) {
				cursorX += advance;
			}
		}
	}

	private static final void drawOutlined(int x, int y) {
		// Color 3 is drawn at the 8 neighbouring offsets, then color 0 on top.
		setTextColor(3, 0);
		for (cursorY = -1; cursorY <= 1; cursorY++) {
			for (cursorX = -1; cursorX <= 1; cursorX++) {
				if (cursorX != 0 || cursorY != 0) {
					drawText(x + cursorX, y + cursorY, buffer);
				}
			}
		}
		setTextColor(0, 0);
		drawText(x, y, buffer);
	}

	private static final void scrollRankingBoard(int direction) {
		// choiceIndex 6 to 15 share gridSizes entry 6. Each entry is a pair of columns and rows.
		byteIdx = ((choiceIndex >= 6 && choiceIndex < 16) ? 6 : choiceIndex);
		cursorX = gridSizes[byteIdx << 1];
		cursorY = gridSizes[(byteIdx << 1) + 1];
		// Moving forward stops once scrollRow + menuCursor reaches columns - 1; moving back stops
		// at 0.
		if (direction != 0 && (!(direction > 0) || scrollRow + menuCursor >= cursorX - 1) && (!(direction < 0) || scrollRow <= 0)) {
			return;
		}
		byteIdx = (scrollRow + ((direction == 0) ? 0 : ((direction > 0) ? 1 : -1))) * cursorX;
		charCode = 0;
		while ((direction >= 0 || byteIdx >= 0) && (direction < 0 || byteIdx < cursorX * cursorY)) {
			// Each cell reads two 16-bit big-endian values. A cell counts as empty only when both
			// are 0.
			cameraOffset = (getPackedByte(packedBytes, byteIdx) << 8) | getPackedByte(packedBytes, byteIdx + 1);
			angle2 = (getPackedByte(packedBytes, byteIdx + 2) << 8) | getPackedByte(packedBytes, byteIdx + 3);
			// count only non-empty cells
			if ((cameraOffset != 0 || angle2 != 0) && ++charCode >= menuCursor) {
				if (direction > 0) {
					scrollRow = min(byteIdx / cursorX, cursorX - 1);
				}
				if (direction != 0) {
					break;
				}
			}
			byteIdx += ((direction >= 0) ? cursorX : (-cursorX));
		}
		if (direction < 0) {
			scrollRow = max(byteIdx / cursorX, 0);
		} else if (direction == 0) {
			// Direction 0 scans every row and stores the non-empty count.
			playerState[5] = charCode;
		}
	}

	private static final void loadRankingBoard() {
		// Cleared first so bytes from a larger previous layout do not remain.
		clearArray(packedBytes, 0, 255, 0);
		angle = ((choiceIndex >= 6 && choiceIndex < 16) ? 6 : choiceIndex);
		cellCount = gridSizes[angle << 1] * gridSizes[(angle << 1) + 1];
		if (choiceIndex == 0 || choiceIndex == 1) {
			delta = ((choiceIndex == 0) ? 0 : 224);
			for (index = 0; index < cellCount; index++) {
				setPackedByte(packedBytes, index, getPackedByte(obstacles, delta + index));
			}
		} else if (choiceIndex >= 6 && choiceIndex < 16) {
			// For example, choiceIndex 11 reads angles from offset 108.
			delta = (choiceIndex - 6) % 4 * 108;
			for (index = 0; index < cellCount; index++) {
				if (choiceIndex < 10) {
					setPackedByte(packedBytes, index, getPackedByte(enemies, delta + index));
				} else if (choiceIndex < 14) {
					setPackedByte(packedBytes, index, getPackedByte(angles, delta + index));
				} else {
					setPackedByte(packedBytes, index, getPackedByte(markerLayout, delta + index));
				}
			}
		} else {
			delta = ((choiceIndex == 2) ? 0 : ((choiceIndex == 3) ? 156 : ((choiceIndex == 4) ? 264 : 372)));
			for (index = 0; index < cellCount; index++) {
				setPackedByte(packedBytes, index, getPackedByte(bidLayout, delta + index));
			}
		}
		// Recounts the non-empty cells into playerState[5] for the new layout.
		scrollRankingBoard(0);
	}

	private static final int approxDistance(int x1, int y1, int x2, int y2) {
		int dx = abs(x1 - x2);
		int dy = abs(y1 - y2);
		int minD = min(dx, dy);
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
		bonusStreak = 0;
		directionCount = 0;
		enemyCount = 0;
		obstacleCount = 0;
		// Difficulty 1 starts with 2000 points. The bonus is 10 at difficulty 0 and 20 otherwise.
		paceScore = (difficulty == 1 ? 2000 : 0);
		bonusValue = ((difficulty == 0) ? 10 : 20);
		frameCounter = 0;
		phase = 0;
		unlockQueue = -1;
	}

	// Sets up the starting state of the current mini-game.
	private static final void initGame() {
		// Only columns 0..9 are set up. Larger values leave all state untouched and skip
		// resetState.
		if (gameIndex < 10) {
			resetState();
			switch (gameIndex) {
				case 0 :
					initSwing();
					return;
				case 1 :
					initClimb();
					return;
				case 2 :
					initObstacles();
					return;
				case 3 :
					initTunnel();
					return;
				case 4 :
					initWorld();
					return;
				case 5 :
					initTerrain();
					return;
				case 6 :
					initCatch();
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
	private static final void drawGamePreview() {
      // Clips drawing to the play area. argBuf[7] and argBuf[8] are its centre, and argBuf[9] and
      // argBuf[10] its width and height. The clip is inset 1 px at the top left and 2 px at the
      // bottom right. Every exit must restore the full-screen clip, which is why the early returns
      // in case 9 reset it themselves.
      setClipRect(argBuf[7] - argBuf[9] / 2 + 1, argBuf[8] - argBuf[10] / 2 + 1, argBuf[7] + argBuf[9] / 2 - 2, argBuf[8] + argBuf[10] / 2 - 2);
      switch(gameIndex) {
      case 0:
         // Game units become pixels by multiplying before dividing. For example 270 → 100 px and
         // -40 → -14, because Java division truncates toward zero.
         drawX = argBuf[7] + playerState[0] * 10 / 27;
         drawY = argBuf[8] + playerState[1] * 10 / 27;
         // drawX + cellCount works out to argBuf[7] - 44, give or take rounding. The player stays
         // fixed 44 px left of centre while the rope, bars and target scroll past.
         cellCount = -44 - playerState[0] * 10 / 27;
         if(playerState[2] == 0 || playerState[2] == 2) {
            setPaletteColor(3);
            drawLine(argBuf[7] + playerState[3] * 10 / 27 + cellCount, argBuf[8] + playerState[4] * 10 / 27, drawX + cellCount, drawY);
         }

         angle = playerState[9];
         cameraOffset = abs(playerState[6]);
         index = -1;
         if(playerState[2] == 1) {
            // This picks a pair in charFrames[32..47]. Frame 1 → 32, and frames 8 and above clamp
            // to 46.
            angle = 32 + (min(playerState[20] - 1, 7) << 1);
            delta = charFrames[angle];
            index = charFrames[angle + 1];
         } else {
            int pose;
            if(playerState[2] == 0) {
               if(cameraOffset < 20) {
                  pose = 7;
               } else if(cameraOffset >= 40) {
                  pose = 5;
               } else {
                  pose = 6;
               }
            } else if(angle < -4) {
               pose = 7;
            } else if(angle > 4) {
               pose = 8;
            } else {
               pose = 6;
            }

            delta = 72 + pose;
         }

         // The hundreds digit of the charFrames entry flags an extra sprite drawn underneath, and
         // the last two digits choose it. For example 123 → sprite 161. index stays -1 unless
         // playerState[2] == 1.
         if(index >= 0 && index / 100 % 2 == 1) {
            drawHotspotMirrored(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, 138 + index % 100, 1);
         }

         drawHotspotMirrored(drawX + cellCount + playerState[14] * 10 / 27, drawY + 8, 0 + delta, 1);
         setPaletteColor(0);
         drawX = argBuf[7] - 59 + cellCount;
         drawY = argBuf[8] - 48;
         cameraOffset = 14;
         delta = 37;

         for(index = 0; index < 4; ++index) {
            drawRoundRect(drawX - delta, drawY, drawX + delta, drawY + cameraOffset, 4);
            drawX += 96;
         }

         drawHotspot(argBuf[7] + playerState[3] * 10 / 27 + cellCount, argBuf[8] + playerState[4] * 10 / 27, 392);
         break;
      case 1:
         // drawX, drawY and cellCount are not set in this branch. Their current values place the
         // scene.
         cameraOffset = (playerState[8] - (playerState[3] << 2)) * 10 / 27;

         for(index = 0; index < obstacleCount << 2; index += 4) {
            // The obstacle in playerState[9] is skipped here and drawn last when playerState[2] ==
            // 0, so it appears on top.
            if(playerState[9] != index || playerState[2] != 0) {
               drawHotspot(drawX + obstacles[index] * 10 / 27, drawY + cellCount / 2 + obstacles[index + 1] * 10 / 27 + cameraOffset, 401);
            }
         }

         index = 72;
         if(playerState[2] == 0) {
            index += playerState[3] == 0?0:5 + min(1, playerState[3] - 1);
         } else {
            angle = 32 + (min(playerState[12] - 1, 7) << 1);
            index = charFrames[angle];
         }

         drawHotspotMirrored(drawX + playerState[0] * 10 / 27, drawY + cellCount / 2 + (playerState[1] + 12) * 10 / 27 + cameraOffset, 0 + index, playerState[6] > 0?1:0);
         if(playerState[9] >= 0 && playerState[2] == 0) {
            // The sprite is 401..404, with obstacles[+3] - 1 clamped to 0..3.
            drawHotspot(drawX + obstacles[playerState[9]] * 10 / 27, drawY + cellCount / 2 + obstacles[playerState[9] + 1] * 10 / 27 + cameraOffset, 401 + min(3, max(0, obstacles[playerState[9] + 3] - 1)));
         }
         break;
      case 2:
         tiltAngle = playerState[6];

         for(index = 0; index < 2; ++index) {
            rotatePoint(centerX + (index == 0?-74:74), centerY - 29);
            angle = abs(tiltAngle) / 12;
            cameraOffset = ropeSlants[angle] * (tiltAngle > 0?-1:1);
            angle2 = imageHeight(406 + angle * 3);

            while(curY < drawY + cellCount) {
               drawHotspotMirrored(curX, curY, 406 + (angle * 3 + animFrame % 3), tiltAngle > 0?1:0);
               curX += cameraOffset;
               curY += angle2;
            }
         }

         setPaletteColor(0);

         // Obstacle records are 7 ints. Each is drawn as a level line centred on x with half-width
         // obstacles[+2].
         for(index = 0; index < obstacleCount * 7; index += 7) {
            drawRotatedBar(argBuf[7] + obstacles[index] * 10 / 27 - obstacles[index + 2] * 10 / 27, argBuf[8] + obstacles[index + 1] * 10 / 27, argBuf[7] + obstacles[index] * 10 / 27 + obstacles[index + 2] * 10 / 27, argBuf[8] + obstacles[index + 1] * 10 / 27, 0);
         }

         rotatePoint(argBuf[7] + playerState[0] * 10 / 27, argBuf[8] + playerState[1] * 10 / 27);
         drawHotspotMirrored(curX, curY + abs(tiltAngle) / 12, 0 + (72 + (playerState[2] == 0?(playerState[4] < 128?3:8):(playerState[7] < 2?6 - playerState[7]:playerState[7] % 4 + 1))), playerState[3] > 0?0:1);
         break;
      case 3:
         setPaletteColor(0);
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
         drawHotspotMirrored(drawX - delta + playerState[0] * 10 / 27, drawY + cellCount / 2 + playerState[1] * 10 / 27, 0 + (72 + (playerState[10] > 0?1 + animFrame % 4:(cameraOffset > 8?8:(cameraOffset < -4?7:0)))), 1);
         break;
      case 4:
         cameraOffset = playerState[12] * 10 / 27;
         angle2 = playerState[13] * 10 / 27;

         for(index = 0; index < obstacleCount * 12; index += 12) {
            drawX = argBuf[7] + obstacles[index] * 10 / 27 + cameraOffset;
            drawY = argBuf[8] + obstacles[index + 1] * 10 / 27 + angle2;
            delta = (obstacles[index + 2] - 8) * 10 / 27;
            cellCount = obstacles[index + 3];
            setPaletteColor(0);
            drawCircle(drawX, drawY, delta, cellCount);

            // Three spokes 120 degrees apart. The cosine is taken as sin(a + 90), and /100 scales
            // each spoke to delta.
            for(angle = 0; angle < 360; angle += 120) {
               drawLine(drawX, drawY, drawX + sin(cellCount + angle + 90) * delta / 100, drawY + sin(cellCount + angle) * delta / 100);
            }

            if(obstacles[index + 7] != 0) {
               delta = obstacles[index + 10] * 10 / 27;
               drawX += sin(obstacles[index + 11] + 90) * delta / 100;
               drawY += sin(obstacles[index + 11]) * delta / 100;
               drawHotspot(drawX, drawY, 272);
               drawItem(drawX, drawY - 7, obstacles[index + 7], obstacles[index + 9], obstacles[index + 8]);
            }
         }

         drawX = argBuf[7] + playerState[0] * 10 / 27 + cameraOffset;
         drawY = argBuf[8] + playerState[1] * 10 / 27 + angle2;
         drawHotspot(drawX, drawY, 272);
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
            delta = charFrames[index];
            cellCount = charFrames[index + 1];
         }

         drawHotspotMirrored(drawX, drawY - playerState[9] / 2 * 10 / 27, 0 + delta, 1);
         break;
      case 5:
         cameraOffset = playerState[15] * 10 / 27;
         curX = drawX - delta - cameraOffset + 11;

         // Slots are 22 px apart, and the index wraps from playerState[10] until the right edge is
         // passed. obstacleCount must be positive, or % throws ArithmeticException.
         for(index = playerState[10]; curX < drawX + delta; index = (index + 1) % obstacleCount) {
            if(bidLayout[index] != 0) {
               angle = 0;
               curY = drawY + cellCount / 2;
               if(index == playerState[4] && playerState[8] >= 0) {
                  angle = 4 - playerState[8];
               } else if(index == playerState[3] && playerState[2] == 0) {
                  if(playerState[7] > 3 || playerState[7] % 2 == 0) {
                     angle = 1;
                  }

                  // Hop height for playerState[7] in 1..3. For example 2 → 20 - 4 = 16 units → 5
                  // px, and 1 → 12 units → 4 px. Values above 3 add 4 px directly.
                  curY = drawY + cellCount / 2 + (playerState[7] > 3?4:(20 - (playerState[7] % 2 == 0?2 * playerState[7]:4 * (3 - playerState[7]))) * 10 / 27);
               }

               drawHotspot(curX, curY, 425 + angle);
            }

            curX += 22;
         }

         curX = drawX - delta - cameraOffset + playerState[0] * 10 / 27;
         curY = drawY + cellCount / 2 + playerState[1] * 10 / 27 + (playerState[2] == 0 && playerState[7] == 0?3:0);
         if(playerState[2] == 1 || playerState[2] == 2) {
            // Each of states 1 and 2 owns 7 x,y pairs in jumpOffsets. For example state 2 with
            // playerState[6] == 6 reads entries 14 and 15.
            index = (playerState[2] - 1) * 14 + (6 - playerState[6] << 1);
            curX += jumpOffsets[index] * 10 / 27;
            curY += jumpOffsets[index + 1] * 10 / 27;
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
               index = charFrames[angle];
            }
         }

         drawHotspotMirrored(curX, curY + angle2, 0 + index, 1);
         break;
      case 6:
         index = imageWidth(441);
         angle = imageWidth(440);
         cameraOffset = playerState[8] * 10 / 27 % index;
         // Rounds the length up to a whole number of tiles. For example tile width 10 and 25 px →
         // 30 px. The end caps are sprite 440, and the right cap is mirrored.
         cameraOffset = (cameraOffset > 0?index - cameraOffset:0) + playerState[8] * 10 / 27;
         curX = centerX - cameraOffset / 2;
         curY = drawY + cellCount / 2 - 14;
         drawHotspot(curX, curY, 440);

         do {
            drawHotspot(curX, curY, 441);
            curX += index;
         } while(curX < drawX + cameraOffset / 2);

         drawHotspotMirrored(curX + 1, curY, 440, 1);
         curX = drawX + playerState[0] * 10 / 27;
         curY = drawY + cellCount / 2 - 14;
         drawHotspot(curX, curY, 446);
         index = 72 + (playerState[2] == 0?(animFrame % 2 == 0?0:6):(playerState[2] == 1?(playerState[3] > 0?5:7):frameIndex[min(playerState[30] - 1, 4)]));
         drawHotspotMirrored(curX, curY - playerState[4] * 10 / 27 / 2, 0 + index, playerState[2] == 0?animFrame % 4 / 2:(playerState[6] > 0?1:0));
         // These two tests are complementary, so the second figure is drawn exactly once. It is
         // drawn behind the player when playerState[16] is within 80 of 270, and in front
         // otherwise.
         if(abs(playerState[16] - 270) < 80) {
            curX = drawX + playerState[10] * 10 / 27;
            curY = drawY + cellCount / 2 + playerState[11] * 10 / 27;
            drawHotspot(curX, curY, 446);
            drawHotspot(curX, curY - playerState[12] / 2 * 10 / 27, 438);
         }

         angle2 = phase == 0?6 + animFrame % 2:5;
         curX = drawX + playerState[17] * 10 / 27;
         curY = drawY + cellCount / 2 + playerState[18] * 10 / 27;
         drawHotspot(curX, curY, 446);
         drawHotspot(curX, curY, 438 + angle2);
         drawHotspot(curX, curY - imageHeight(438 + angle2), 442);
         if(abs(playerState[16] - 270) >= 80) {
            curX = drawX + playerState[10] * 10 / 27;
            curY = drawY + cellCount / 2 + playerState[11] * 10 / 27;
            drawHotspot(curX, curY, 446);
            drawHotspot(curX, curY - playerState[12] / 2 * 10 / 27, 438);
         }
         break;
      case 7:
         angle = (curY = argBuf[8] - argBuf[10] / 2) + playerState[1] * 10 / 27;

         // obstacles behind the player
         for(index = 0; index < 48; index += 12) {
            // Painter's order: obstacles above the player's y are drawn first. drawY is assigned
            // in the test and keeps that value for drawObstacle.
            if((drawY = curY + obstacles[index + 2] * 10 / 27) < angle) {
               drawObstacle();
            }
         }

         drawX = argBuf[7] + playerState[0] * 10 / 27;
         drawY = curY + playerState[1] * 10 / 27;
         drawHotspot(drawX, drawY, 271);
         cameraOffset = sin(playerState[3] + 90 + 90) / 13;
         angle2 = sin(playerState[3] + 90) / 30;
         index = sin(playerState[3] + 90) / 14;
         angle = sin(playerState[3]) / 14;
         setPaletteColor(3);
         drawLine(drawX + cameraOffset + index, drawY + angle2 + angle, drawX + cameraOffset - index, drawY + angle2 - angle);
         drawLine(drawX - cameraOffset + index, drawY - angle2 + angle, drawX - cameraOffset - index, drawY - angle2 - angle);

         // There is one frame per 40-degree band, and bands 0..2 give sprites 77, 78, 77.
         // Truncation matters here: playerState[3] == 10 gives -20 / 40 = 0, so sprite 77.
         index = (playerState[2] < 0?150 - playerState[3]:playerState[3] - 30) / 40;
         cameraOffset = 72 + (index < 3?6 - abs(index - 1):0);
         drawHotspotMirrored(drawX, drawY, 0 + cameraOffset, playerState[3] < 90?1:0);
         if(playerState[5] == 1) {
            drawHotspotMirrored(drawX, drawY - imageHeight(0 + cameraOffset), 436, playerState[2] < 0?1:0);
         }

         angle = curY + playerState[1] * 10 / 27;

         // obstacles in front of the player
         for(index = 0; index < 48; index += 12) {
            // Uses >= where the first pass used <, so each obstacle is drawn in exactly one pass.
            if((drawY = curY + obstacles[index + 2] * 10 / 27) >= angle) {
               drawObstacle();
            }
         }
         break;
      case 8:
         curY = drawY + cellCount / 2 + playerState[1] * 10 / 27;

         // Enemy records are 6 ints, and a first value of 0 skips the record. A value of 2 shows
         // frame 7, and other values cycle frames 1..4 within the row enemies[+5] * 9.
         for(index = 0; index < enemyCount * 6; index += 6) {
            if(enemies[index] != 0) {
               drawHotspot(curX = drawX + enemies[index + 3] * 10 / 27, curY, 272);
               drawHotspotMirrored(curX, drawY + cellCount / 2 + enemies[index + 4] * 10 / 27, 0 + (enemies[index + 5] * 9 + (enemies[index] == 2?7:1 + animFrame % 4)), enemies[index + 1] > 0?1:0);
            }
         }

         drawHotspot(curX = drawX + playerState[0] * 10 / 27, curY, 272);
         // Offsets the item 8 px toward the facing side, or 0 when playerState[2] == 1.
         index = (playerState[2] == 1?0:8) * (playerState[13] < 0?1:-1);
         drawHotspotMirrored(curX + index, curY, 447, playerState[13] < 0?1:0);
         if(playerState[4] == 1) {
            drawHotspotMirrored(curX + index, curY, 448, playerState[13] < 0?1:0);
         }

         drawHotspotMirrored(curX, curY, 0 + (73 + animFrame % 4), playerState[13] > 0?1:0);
         break;
      case 9:
         switch(phase) {
         case 0:
            setPaletteColor(3);
            // Colour 3 fills below the level playerState[2] and colour 1 above it. Tiles of sprite
            // 457 run along the boundary.
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] + playerState[2] * 10 / 27, argBuf[7] + argBuf[9] / 2, argBuf[8] + argBuf[10] / 2);
            setPaletteColor(1);
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] - argBuf[10] / 2, argBuf[7] + argBuf[9] / 2, argBuf[8] + playerState[2] * 10 / 27);

            for(drawX = argBuf[7] - argBuf[9] / 2; drawX < argBuf[7] + argBuf[9] / 2; drawX += imageWidth(457)) {
               drawHotspot(drawX, argBuf[8] + playerState[2] * 10 / 27, 457);
            }

            drawHotspot(argBuf[7] - 41, argBuf[8] + playerState[2] * 10 / 27, 460);
            drawHotspot(argBuf[7], argBuf[8] + argBuf[10] / 2 - 2, 458);
            drawHotspot(argBuf[7], argBuf[8] + argBuf[10] / 2 - 2, 459);
            drawHotspotMirrored(argBuf[7] + playerState[0] * 10 / 27, argBuf[8] + playerState[1] * 10 / 27, 80, playerState[4] > 0?1:0);
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         case 1:
            setPaletteColor(134);
            fillRect(argBuf[7] - argBuf[9] / 2, argBuf[8] - argBuf[10] / 2, argBuf[7] + argBuf[9] / 2, argBuf[8] + argBuf[10] / 2);
            drawHotspot(argBuf[7] - argBuf[9] / 2 + 4, argBuf[8] - argBuf[10] / 2 + 8, 375);
            drawHotspotMirrored(argBuf[7] + 7, argBuf[8] + 42 - imageHeight(0 + charIndex * 9) + 4, 436, 1);
            drawHotspot(argBuf[7], argBuf[8] + 42, 458);
            drawHotspot(argBuf[7] - 7, argBuf[8] + 42, 72);
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         default:
            setClipRect(0, 0, screenWidth, screenHeight);
            return;
         }
      }

      setClipRect(0, 0, screenWidth, screenHeight);
   }

    /**
     * Plays sound id (file /id.mid) when sound is on, stopping the one that plays.
     */
    private final void playSound(int id)
    {
        if (userData[45] == 0)
            return;
        stopSound();
        soundIndex = id;
        if (loadSound(id)) {
            try {
                players[id].start();
            }
            catch (Exception ex) {
                System.out.println("PlaySound Error");
                ex.printStackTrace();
            }
        }
    }




    /**
     * Draws a zero-terminated string with the system font in textColor; textAlign 0, 1 and 2
     * anchor it left, centred and right at the top.
     */
    static void drawText(int x, int y, byte[] text)
    {
        String string;
        switch (langIndex) {
            case 12:
            case 11:
            case 6:
            case 5:
                try {
                    string = new String(text, 0, stringLength(text), "UTF-8");
                }
                catch (Exception e) {
                    return;
                }
                break;
            default:
                string = decodeString(text);
        }
        int color = graphics.getColor();
        graphics.setFont(textFont);
        graphics.setColor(textColor);
        graphics.drawString(string, x, y, (textAlign == 0 ? Graphics.LEFT : textAlign == 1 ? Graphics.HCENTER : Graphics.RIGHT) | Graphics.TOP);
        graphics.setColor(color);
    }

    /**
     * Loads the sprite sets a screen needs. Every sprite is loaded once, at start-up (state 2),
     * from the image pack, with the progress screen showing while it loads.
     */
    private final void loadScreenImages(int screen)
    {
        if (screen == 2) {
            startProgress((461 + 49) / 50);
            try {
                // The pack is read whole first, so each read of loadImages gets its full count.
                InputStream is = getClass().getResourceAsStream("/images.pak");
                ByteArrayOutputStream pack = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = is.read(chunk)) > 0;)
                    pack.write(chunk, 0, n);
                is.close();
                inputStream = new ByteArrayInputStream(pack.toByteArray());
                for (int offset = 0; offset < 461; offset += 50)
                    loadImages(0, offset, min(50, 461 - offset), 0);
                inputStream.close();
            }
            catch (Exception ex) {
                System.out.println("LoadImages Error");
                ex.printStackTrace();
            }
            inputStream = null;
            resetProgress();
        }
        imagesLoaded = 1;
    }

    /**
     * Lays out the screen: its centre, the board rectangle (edges inclusive, inside the border
     * tiles), the text line height, the row pitch and the font metrics.
     */
    static void initLayout()
    {
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        boardLeft = 2;
        boardTop = 2;
        boardRight = screenWidth - 3;
        boardBottom = screenHeight - 3;
        boardWidth = boardRight - boardLeft + 1;
        boardHeight = boardBottom - boardTop + 1;
        lineHeight = textFont.getHeight();
        rowPitch = tipLineHeight = lineHeight + 3;
        charMetrics[0] = textFont.charWidth('0');
        charMetrics[1] = lineHeight;
    }


    // Frames a picked-up item's effect stays on screen (achievements[3]); drawItem makes it
    // rise 2 px per frame, so it ends 20 px above the pickup point.
    private static final int ITEM_FRAMES = 10;

    static void addScore(int points)
    {
        roundScore += points;
        // Lifetime total for achievement 7 (userData[40] >= 20000), capped like the coin bank
        // userData[41]. Written as a subtraction so the sum can't overflow.
        if (points > 0) {
            userData[40] = 32000 - points < userData[40] ? 32000 : userData[40] + points;
        }
    }

    // Item pickup. kind is the item's kind (0..3 or 0..4, drawn when it spawned). Returns the
    // shown state 2 + kind (never 0 or 1) and sets achievements[3] to its display time.
    private final int collectItem(int kind)
    {
        kind = max(0, min(4, kind));
        // Kind k is worth k + 1 coins and (k + 1) * bonusValue points. Column 9 has no other
        // source of points, so its 100-point clear needs these.
        roundCoins += kind + 1;
        addScore((kind + 1) * bonusValue);
        // Pickups this round; 5 or more unlock character 4 in pushState(13).
        achievements[1]++;
        achievements[3] = ITEM_FRAMES;
        playSound(11);
        return 2 + kind;
    }

    // itemState 0: nothing. itemState 1: the item of that kind (sprites 108..112). Any other: the
    // pickup effect of kind itemState - 2 (sprites 113..117), rising while timer counts down to 0.
    static void drawItem(int x, int y, int itemState, int kind, int timer)
    {
        if (itemState == 1) {
            drawHotspot(x, y, 108 + max(0, min(4, kind)));
        } else if (itemState != 0 && timer >= 0) {
            drawHotspot(x, y - (ITEM_FRAMES - min(ITEM_FRAMES, timer) << 1), 113 + max(0, min(4, itemState - 2)));
        }
    }

    // pushState case 10: a new round of game gameIndex, before the first updateGame().
    private final void prepareRound()
    {
        roundScore = 0;
        roundCoins = 0;
        previousBest = userData[(difficulty == 0 ? 0 : 10) + gameIndex];
        bestScore = previousBest;
        achievements[0] = 0;
        achievements[1] = 0;
        achievements[2] = 0;
        // resetState() and the game's own layout (the same code the state 7 preview starts from).
        initGame();
        initPlay();
    }

    // The starting values that the play code reads and the layouts in initGame leave unset
    // or set for the preview only.
    private static final void initPlay()
    {
        switch (gameIndex) {
            case 0:
                // initSwing hangs the player on a rope of 42 from (90, -90), swinging forward.
                // Anchor climbs [18] << 2 = 100 per frame (the preview's rate); 0 never reaches -200.
                playerState[18] = 25;
                // Release bonus added to the angular speed [7]: ([7] + 200) / 50 * len / 70 is 1.2
                // times the preview's [7] / 50 * len / 56 at [7] 400 and equal at 800, so slow swings
                // still outrun the road at its top speed 47 (from score 740; from the start in hard).
                playerState[17] = 200;
                // Start on the rope and put the road edge just behind the player.
                playerState[0] = playerState[3] + playerState[5] * sin(playerState[6]) / 25;
                playerState[1] = playerState[4] + playerState[5] * sin(playerState[6] + 90) / 25;
                playerState[12] = playerState[0] - 4;
                return;
            case 1:
                // Gravity [13] >> 2 = 5 per frame, as the preview.
                playerState[13] = 20;
                // Jump after 3 frames on a platform, as the preview (its [3] > 2).
                playerState[14] = 2;
                // First jump speed, as after a centred landing (|offset| / 8 - [13]); with 0 the
                // player drops off the start platform.
                playerState[4] = -playerState[13];
                return;
            case 2:
                // Accelerations as in the preview: walking sin * 10 / 100, flying (sin << 4) / 100.
                playerState[19] = 10;
                playerState[20] = 16;
                // initObstacles puts the player on entry 1 (x -100, half-width 100, y 120).
                playerState[8] = 7;
                playerState[9] = obstacles[7];
                playerState[10] = obstacles[7 + 2];
                return;
            case 3:
                // Gravity 22 per frame and a flap of -(40 + 40) = -80, as the preview.
                playerState[13] = 22;
                playerState[12] = 40;
                // A block every 10 columns, lowered by 1 per 100 points down to 5 (hard: 3).
                playerState[9] = 10;
                return;
            case 4:
                // paintState steps the spokes by obstacles[+6]: 0 would never leave its loop.
                // 120 draws the preview's three spokes.
                for (index = 0; index < obstacleCount * 12; index += 12) {
                    obstacles[index + 6] = 120;
                }
                // Divisor of the outward drift: 1..6 tenths per frame inside half the radius.
                playerState[22] = 100;
                // Jump speed: airtime 2 * 32 / 8 + 1 = 9 frames, about 300 units at the start.
                playerState[21] = 32;
                // Rim countdown hidden (digits show for 0..5), as after a jump.
                playerState[16] = 6;
                return;
            case 5:
                // A solid runway of 8 cells from initTerrain's ring; the ring is built on from
                // cell 8 instead of being rebuilt from cell 0 under the player.
                for (index = 0; index < 8; index++) {
                    bidLayout[index] = 8;
                }
                playerState[11] = 8;
                // initTerrain's x 210 is cell 3 measured from the left edge (the preview's frame);
                // paintState measures x from centerX.
                playerState[0] = (boardLeft + 11 - centerX) * 27 / 10 + 60 * playerState[3];
                // Ground line 120 (44 px below centre); the player drops onto it from 0.
                playerState[9] = 120;
                // Jump frames, as the preview's jump ([6] = 5; at most 6, jumpOffsets has 7 pairs
                // per jump indexed by 6 - [6]).
                playerState[18] = 5;
                playerState[14] = 10;
                return;
            case 6:
                // The real first throw; it replaces initCatch's preview values.
                initThrow();
                return;
            case 7:
                // Swing limit 90 +- 60 and step [6] * 15 / 16 = 15 at the start, as the preview.
                playerState[10] = 60;
                playerState[9] = 0;
                return;
            case 8:
                // initGame's 5 is for the preview paint; it would stop all spawning.
                enemyCount = 0;
                // Reach 88, as the preview: enemies are hit between 12 and 88 away.
                playerState[14] = 88;
                return;
            case 9:
                // Five hanging items, types 0..4 (the order they fall), 100 apart, resting at
                // y -200 and sliding in from -380.
                for (angle = 0; angle < 5; angle++) {
                    index = angle * 10;
                    obstacles[index + 3] = angle;
                    obstacles[index + 4] = -200 + angle * 100;
                    obstacles[index + 5] = -200;
                    respawnHazard();
                }
                // Date and time stamps for the 10-second clock in updateSleeper.
                getDate(enemies);
                getTime(angles);
                for (index = 0; index < 6; index++) {
                    playerState[13 + index] = index < 3 ? enemies[index] : angles[index - 3];
                }
                // Rest y 0 just above the ground line [2] = 10, as the preview's player.
                playerState[3] = 0;
                // Hard mode: the flier comes at the 6th item caught.
                playerState[7] = 5;
                return;
        }
    }

    /**
     * Reads the saved userData (79 ints) from the record store; with none saved, or none
     * readable, starts from the fresh-install values and saves them.
     */
    static void loadUserNv()
    {
        try {
            RecordStore store = RecordStore.openRecordStore("UserNv", true);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
                for (int i = 0; i < userData.length; ++i)
                    userData[i] = in.readInt();
                return;
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("LoadUserNv: no saved data");
        }
        resetUserData();
        saveUserNv();
    }

    /**
     * Saves userData as 79 32-bit values in the record store's one record.
     */
    static void saveUserNv()
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < userData.length; ++i)
                out.writeInt(userData[i]);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("UserNv", true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement())
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("SaveUserNv Error");
            e.printStackTrace();
        }
    }

    /**
     * Fresh-install values: game 0 open in normal mode, character 8 open, sound on, middle speed,
     * instructions shown, no records, coins or names.
     */
    static void resetUserData()
    {
        clearArray(userData, 0, 79, 0);
        userData[42] = 1;
        userData[44] = 1 << 8;
        userData[45] = 1;
        userData[46] = 4;
        userData[47] = 1;
    }
}
