import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * All game data lives in static fields, shared by every method and thread of the class.
 */
public final class MainScreen extends Canvas implements Runnable
{
    private static Midlet midlet;
    private static int[] palette;
    private static Display display;
    private static DataInputStream dataStream;
    /**
     * Holds the 183 strings read by loadBanks; the four banks are views into it.
     */
    private static byte[][] dataBlocks = new byte[183][];
    private static int[] counters = new int[6];
    private static int langIndex = -10;
    private static int phase2 = 0;
    /**
     * Parallel to langNames; langIndex selects an entry in both.
     */
    private static String[] langCodes = {"en", "de", "es", "it", "fr", "-ar", "-zh", "-ru", "pt", "-nl", "-pl", "-tzh", "-hzh"};
    private static String[] langNames = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Arabic", "Chinese", "Russian", "Portuguese", "Dutch", "Polish", "Traditional Chinese", "HonKong Chinese"};
    private static String message = null;
    private int[] slots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int step = 0;
    private static boolean paused = false;
    private static int[] counters2 = new int[5];
    /**
     * Thirteen bytes, so intToString can reuse it without reallocating.
     */
    private static byte[] buffer2 = new byte[13];
    private static int coins = 0;
    private static int stateRunning = 1;
    private static int mode = 2;
    private static int connectionState = 0;
    private static Player[] players = new Player[19];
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
    private static boolean paused2 = false;
    private static Thread gameThread;
    private static long[] timerStart = new long[3];
    private static long[] timerLength = new long[3];
    private static boolean[] timerActive = new boolean[3];
    private static int pressedKey;
    private static int releasedKey;
    private static int[] pointBuffer = new int[20];
    private static StreamConnection connection;
    private static PacketReader currentScene;
    private static DataOutputStream outStream;
    private static int inputState;
    private static int baseWidth;
    private static int baseHeight;
    private static boolean dirty = false;
    private static int delay;
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static int menuMode = 0;
    private static int subMenu = 0;
    private static Image bgImage = null;
    private static Image titleImage = null;
    private static Image logoImage = null;
    private static Image frameImage = null;
    private static Image panelImage = null;
    private static Image cursorImage = null;
    private static Image iconImage = null;
    private static Image arrowImage = null;
    private static Image overlayImage = null;
    private static Image fontImage = null;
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
    private static Image[] images = new Image[461];
    private static int[] hotspotX = new int[461];
    private static int[] hotspotY = new int[461];
    private static InputStream inputStream = null;
    private static byte[] readBuf = new byte[1032];
    private static byte[] lenBuf = new byte[2];
    private static int readPos = 0;
    private static int readLen = 0;
    private static int fillColor = 0;
    private static int strokeColor = 0;
    private static int colorMode = 3;
    private static int textColor = 0;
    private static Font textFont = smallFont;
    private static byte[] soundTable;
    private static int[] soundIds;
    private static int screenWidth;
    private static int screenHeight;
    private static int[] cardTable;
    private static int[] bounds = new int[4];
    private static int[] indexTable = new int[79];
    private static byte[] cipherKey;
    private static byte[] frameOffsets;
    private static int[] frameIndex;
    private static byte[] lineData;
    private static byte[] flagBytes;
    private static byte[] frameData;
    private static int[] frameOffsets2;
    private static byte[] frameFlags;
    private static int[] animFrames;
    private static int[] animTable;
    private static byte[] levelTags;
    private static byte[] hitData;
    private static byte[] boxData;
    private static byte[] bonusData;
    private static byte[][] imageData = new byte[105][];
    private static byte[][] bankA = new byte[13][];
    private static byte[][] bankB = new byte[11][];
    private static int[] levelOffsets;
    private static byte[][] bankC = new byte[27][];
    private static int[] posX = new int[255];
    private static int colorStep;
    private static int inputValue;
    private static int inputMode = 0;
    private static byte[] labelData;
    private static int gameState;
    private static int depth;
    private static int cursorColumn;
    private static int phase;
    private static int roundIndex = 0;
    private static int boardLeft;
    private static int boardRight;
    private static int boardTop;
    private static int boardBottom;
    private static int centerX;
    private static int centerY;
    private static int obstacleCount;
    private static int directionCount;
    private static int hitCount;
    private static int[] angles = new int[255];
    private static int randomSeed;
    private static int baseSpeed;
    private static int currentCount;
    private static int score;
    private static int[] cellX = new int[255];
    private static int[] cellY = new int[255];
    private static int[] cellType = new int[255];
    private static int[] cellValue = new int[255];
    private static int[] cellFlags = new int[255];
    private static int cellCount;
    private static int cellIndex;
    private static int selectedCell;
    private static int lastCell;
    private static int bonusValue = 10;
    private static byte[][] messageData = new byte[2][];
    private static int[] flags3 = new int[79];
    private static int betAmount;
    private static int[] cellOrder = new int[255];
    private static int drawX;
    private static int drawY;
    private static int curX;
    private static int colCount;
    private static int byteIdx;
    private static int charCode;
    private static int cipherByte;
    private static int alpha;
    private static int livesValue;
    private static int timer;
    private static int timerLimit;
    private static int waitFrames;
    private static int messageIndex;
    private static int messageTimer;
    private static int soundVolume;
    private static int soundDelay;
    private static int vibrateTime;
    private static int effectFrame;
    private static int effectX;
    private static int effectY;
    private static int[] levelData;
    private static byte[] mapBytes;
    private static byte[] tileBytes;
    private static byte[][] textLines = new byte[2][];
    private static byte[] editBuffer;
    private static int animFrame;
    private static int blinkFrame;
    private static int waitCount;
    private static int menuIndex2 = 0;
    private static int menuTop;
    private static int choiceIndex = 0;
    private static int activeTab;
    private static int tabCount;
    private static int scrollOffset;
    private static int charIndex = 0;
    private static int deathCode = 0;
    private static int lineHeight;
    private static int[] lineWidths = new int[4];
    private static int pageIndex;
    private static int pageCount;
    private static int pageTop;
    private static int[] history = new int[8];
    private static int historyCount;
    private static int historyIndex;
    private static int canDraw = 1;
    private static int musicTrack = 0;
    private static int musicState = 0;
    private static SharedState sharedState = new SharedState();
    private static byte[][] nameList = new byte[16][];
    private static int[] rankScores;
    private static int[] prizeLevels;
    private static int[] prizeValues;
    private static boolean loaded = false;
    private static int maxCount = 99;
    private static int countIndex = 0;
    private static int[] charPos;
    private static int[] objPos;
    private static char[] charBuffer = new char[100];

    private static final byte[] readRussianString()
    {
        try {
            byte[] strBuf;
            String strUTF;
            if (langCodes[langIndex].equals("ru")) {
                char[] chars = (strUTF = dataStream.readUTF()).toCharArray();
                byte[] utf8Bytes = new byte[chars.length + 1];
                int charIndex;
                for (charIndex = 0; charIndex < chars.length; ++charIndex) {
                    // Single-byte mapping paired with decodeString. Up to U+00A0 the value is
                    // kept, and U+00AD, U+2116 and U+00A7 get fixed codes. Other characters are
                    // shifted, so U+0410 (1040) becomes 1040 - 1024 + 160 = 176.
                    if (chars[charIndex] <= '\u00a0') {
                        utf8Bytes[charIndex] = (byte) chars[charIndex];
                    } else if (chars[charIndex] == 173) {
                        utf8Bytes[charIndex] = -83;
                    } else if (chars[charIndex] == 8470) {
                        utf8Bytes[charIndex] = -16;
                    } else if (chars[charIndex] == 167) {
                        utf8Bytes[charIndex] = -3;
                    } else {
                        // Cyrillic block mapped into the upper byte range
                        utf8Bytes[charIndex] = (byte) (chars[charIndex] - 1024 + 160);
                    }
                }
                // This branch already ends in a zero, so with the terminator added below its
                // result carries two trailing zeros; stringLength stops at the first.
                utf8Bytes[charIndex] = 0;
                strBuf = utf8Bytes;
            } else {
                strBuf = (strUTF = dataStream.readUTF()).getBytes("ISO-8859-1");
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
                catch (Exception e2) {
                    System.out.println("WV_loadNextString Error");
                    e2.printStackTrace();
                    return null;
                }
            default:
                return readRussianString();
        }
    }

    /**
     * Decodes only up to the first zero byte.
     */
    private static final String decodeString(byte[] byteArray)
    {
        char[] decodedChars = new char[stringLength(byteArray)];
        for (int index = 0; index < decodedChars.length; ++index) {
            // Reverses readRussianString's mapping; byte 176 decodes to 176 - 160 + 1024 = 1040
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
     * Slices share the array references in dataBlocks; nothing is copied.
     */
    private static final byte[][] sliceBanks(int count, int offset)
    {
        byte[][] banks = new byte[count][];
        for (int i = 0; i < count; ++i) {
            banks[i] = dataBlocks[offset + i];
        }
        return banks;
    }

    /**
     * The 183 strings must be read in stream order before slicing. Entries 27..131 become
     * imageData, 132..144 bankA, 145..155 bankB and 156..182 bankC; 0..26 stay only in dataBlocks.
     */
    private static final void loadBanks()
    {
        for (int i = 0; i < 183; ++i) {
            dataBlocks[i] = readString();
        }
        imageData = sliceBanks(105, 27);
        bankA = sliceBanks(13, 132);
        bankB = sliceBanks(11, 145);
        bankC = sliceBanks(27, 156);
    }

    private static final byte[] readBytes(int n)
    {
        byte[] byteArray = new byte[n];
        try {
            // On an exception the array is still returned, with unread bytes left as zero.
            dataStream.read(byteArray, 0, n);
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
            dataStream.read(byteData);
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
        byte[] array = new byte[760];
        palette = new int[190];
        try {
            dataStream.read(array);
        }
        catch (Exception e) {
            System.out.println("initializeArrayInitData Error");
            e.printStackTrace();
        }
        for (int i = 0; i < 190; ++i) {
            // Four big-endian bytes per colour: 760 bytes give 190 packed ARGB values.
            palette[i] = (array[i << 2] << 24 & 0xFF000000) | (array[(i << 2) + 1] << 16 & 0x00FF0000) | (array[(i << 2) + 2] << 8 & 0x0000FF00) | (array[(i << 2) + 3] & 0x000000FF);
        }
        soundTable = readBytes(38);
        soundIds = readShorts(19);
        cardTable = readShorts(96);
        cipherKey = readBytes(256);
        frameOffsets = readBytes(24);
        frameIndex = readShorts(5);
        lineData = readBytes(36);
        flagBytes = readBytes(3);
        frameData = readBytes(24);
        frameOffsets2 = readShorts(24);
        frameFlags = readBytes(24);
        animFrames = readShorts(28);
        animTable = readShorts(18);
        levelTags = readBytes(12);
        hitData = readBytes(24);
        boxData = readBytes(24);
        bonusData = readBytes(24);
        levelOffsets = readShorts(22);
        labelData = readBytes(14);
        levelData = readShorts(180);
        rankScores = readShorts(8);
        // Result is discarded but the read moves the stream past 116 bytes, keeping later fields
        // aligned.
        readShorts(58);
        prizeLevels = readShorts(10);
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
    private static final void setPackedByte(int[] packed, int arrayIndex, int byteValue)
    {
        if (arrayIndex % 2 == 0) {
            packed[arrayIndex / 2] = (packed[arrayIndex / 2] & 0x000000FF) | ((byteValue << 8) & 0x0000FF00);
            return;
        }
        packed[arrayIndex / 2] = (packed[arrayIndex / 2] & 0x0000FF00) | (byteValue & 0x000000FF);
    }

    private static final int getPackedByte(int[] packed, int arrayIndex)
    {
        if (arrayIndex % 2 == 0) {
            // Always yields 0..255 regardless of the sign of the stored int.
            return (packed[arrayIndex / 2] >> 8) & 0xFF;
        }
        return packed[arrayIndex / 2] & 0xFF;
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
        int localIndex = 0;
        // index is a byte position and may be odd, starting in the low half of an int.
        for (int shift = index; localIndex < length; ++shift) {
            if (shift % 2 == 0) {
                buf[localIndex++] = (byte) (packed[shift / 2] >> 8);
            } else {
                buf[localIndex++] = (byte) packed[shift / 2];
            }
        }
        return buf;
    }

    private static final void packBytes(int[] packed, int index, byte[] buf, int length)
    {
        int localIndex = 0;
        for (int shift = index; localIndex < length; ++shift) {
            if (shift % 2 == 0) {
                // Only the addressed byte changes; the neighbouring byte in the same int is kept.
                packed[shift / 2] = (packed[shift / 2] & 0x000000FF) | ((buf[localIndex++] << 8) & 0x0000FF00);
            } else {
                packed[shift / 2] = (packed[shift / 2] & 0x0000FF00) | (buf[localIndex++] & 0x000000FF);
            }
        }
    }

    // replaces each "%s" in target with the zero-terminated replacement
    private static final byte[] replaceFormat(byte[] dst, byte[] target, byte[] replacement)
    {
        int localIndex = 0;
        int localIndex_2 = 0;
        int lenIndex = 0;
        // Scanning runs to target.length rather than to its terminator, so trailing bytes after a
        // zero are copied too.
        byte[] tmp = new byte[target.length + replacement.length + 20];
        while (localIndex_2 < target.length) {
            // lenIndex is never reset, so only the first "%s" gets the replacement text; any later
            // "%s" is dropped because replacement[lenIndex] is already the terminator.
            if (target[localIndex_2] == 37 && target[localIndex_2 + 1] == 115) {
                while (replacement[lenIndex] != 0) {
                    tmp[localIndex++] = replacement[lenIndex++];
                }
                localIndex_2 += 2;
            } else {
                tmp[localIndex++] = target[localIndex_2++];
            }
        }
        tmp[localIndex] = 0;
        return tmp;
    }

    // expands "%d" and "%Nd"/"%0Nd" in target with the values of source
    private static final void formatString(byte[] fmt, byte[] target, int[] source)
    {
        // Every '%' takes the next value from source, whatever follows it. "%d" expands in place,
        // and "%Nd" pads to N characters with spaces. "%0Nd" pads with '0': "%03d" with 7 gives
        // "007" and skips four format bytes.
        int localIndex = 0;
        int localIndex_2 = 0;
        int lenIndex = 0;
        int[] info = new int[2];
        while (localIndex_2 < target.length) {
            // info[0]: length of the conversion, info[1]: pad character
            info[0] = 0;
            info[1] = 32;
            int[] infoRef = info;
            int base = localIndex_2;
            int offset = 0;
            if (target[base++] == 37) {
                ++infoRef[0];
                if (target[base] == 48) {
                    infoRef[1] = 48;
                }
                while (target[base] >= 48 && target[base] <= 57) {
                    offset = offset * 10 + (target[base] - 48);
                    ++base;
                    ++infoRef[0];
                }
                if (target[base] == 100) {
                    ++infoRef[0];
                }
            } else {
                // Turns offset into -1, which marks a plain byte to copy through unchanged.
                --offset;
            }
            if (offset != -1) {
                int innerIndex;
                if (offset == 0) {
                    intToString(buffer2, source[lenIndex++]);
                    innerIndex = 0;
                    while (buffer2[innerIndex] != 0) {
                        fmt[localIndex++] = buffer2[innerIndex++];
                    }
                    localIndex_2 += 2;
                } else {
                    intToString(buffer2, source[lenIndex++]);
                    innerIndex = offset - stringLength(buffer2);
                    while (innerIndex-- > 0) {
                        fmt[localIndex++] = (byte) info[1];
                    }
                    innerIndex = 0;
                    while (buffer2[innerIndex] != 0) {
                        fmt[localIndex++] = buffer2[innerIndex++];
                    }
                    localIndex_2 += info[0];
                }
            } else {
                fmt[localIndex++] = target[localIndex_2++];
            }
        }
        fmt[localIndex] = 0;
    }

    /**
     * Goes through the static counters2 and buffer2, overwriting what they held.
     */
    private static final byte[] formatInt(byte[] dst, byte[] format, int value)
    {
        // Leaves ten bytes beyond the format length for the expansion.
        byte[] tmp = new byte[format.length + 10];
        counters2[0] = value;
        formatString(tmp, format, counters2);
        return tmp;
    }

    /**
     * Blocks the calling thread, polling every 100 ms until the input screen sets a result other
     * than -1.
     */
    private final byte[] inputText(byte[] title, byte[] text, int maxLength, int unused)
    {
        TextInputScreen inputScreen = new TextInputScreen(display, this, new String(title, 0, stringLength(title)), new String(text, 0, stringLength(text)), maxLength, 0);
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
        // A result of 3 leaves text as passed in; otherwise it is overwritten with the entry and
        // terminated.
        if (inputScreen.result != 3) {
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
    private static final void setClipRect(int x, int y, int width, int height)
    {
        int startX = max(0, x);
        int startY = max(0, y);
        int endX = min(screenWidth, width + 1);
        int endY = min(screenHeight, height + 1);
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
        connectionState = stateRunning;
        try {
            // Mode 3 is READ_WRITE, and true asks for timeout exceptions.
            connection = (StreamConnection) Connector.open(new StringBuffer().append("socket://").append(ip).append(":").append(port).toString(), 3, true);
            currentScene = new PacketReader(connection.openDataInputStream());
            outStream = connection.openDataOutputStream();
            return true;
        }
        catch (Exception e) {
            System.out.println("WV_NetConnect Error");
            e.printStackTrace();
            // Clears every stream field so no half-open connection is left behind.
            connection = null;
            currentScene = null;
            outStream = null;
            connectionState = 0;
            return false;
        }
    }

}
