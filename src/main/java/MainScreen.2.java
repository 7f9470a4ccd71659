import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MainScreen extends Canvas 
                              implements Runnable
{
   
   private static final Font smallFont = Font.getFont(0, 0, 8);
   private static Midlet midlet;
   private static Display display;
   private static int menuIndex = 0;
   private static int progress = 0;
   private static Image bgImage = null;
   private static Image logoImage = null;
   private static Image backgroundImage = null;
   private static Image eyeImage = null;
   private static Image cursorImage = null;
   private static Image comImage = null;
   private static Image animFrameA = null;
   private static Image bufferImage;
   private static Graphics graphics;
   private static Image altBufferImage;
   private static Graphics altBufferGraphics;
   /**
    * Negative means no language chosen yet; run() waits while it stays negative.
    */
   private static int langIndex = -10;
   private static int listY = 0;
   private static int[] palette;
   private static byte[][] dataBlocks = new byte[183][];
   private static int[] counters = new int[6];
   private static int[] params = new int[5];
   private static byte[] stateBytes = new byte[13];
   private static boolean paused = false;
   private static Random random = new Random();
   private static Thread gameThread;
   private static long[] lastTimes = new long[3];
   private static long[] timers = new long[3];
   private static boolean[] flags = new boolean[3];
   private static int keyHead;
   private static int flags2;
   private static int[] pointBuffer = new int[20];
   private static StreamConnection connection;
   private static DataInputStream dataStream;
   private static PacketReader currentScene;
   private static DataOutputStream outStream;
   private static int connectionState = 0;
   private static int inputState;
   private static int mode = 2;
   private static Player[] players = new Player[19];
   private static int baseWidth;
   private static int baseHeight;
   private static int soundIndex;
   private static int deathCode = 0;
   private static boolean loaded = false;

   /**
    * Each resource is closed on its own, so one failure does not keep the others open; every field
    * is cleared and connectionState reset either way.
    */
   private static final void closeNetwork() {
      if (currentScene != null) {
         try {
            currentScene.closeStream();
         } catch (Exception ex) {
            System.out.println("WV_inSock.close () Error");
            ex.printStackTrace();
         }
         currentScene = null;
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
      intsToBytes(values, 0, bytes, length);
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
   if (paused2) {
            MainScreen mainscreen = this;
         
         if (paused2) {
            inputState = 18;
            mainscreen.stepPhase();
            paused2 = false;
         }
         
         mainscreen.repaint();
         mainscreen.serviceRepaints();
      }

   }

   protected final void hideNotify() {
      pause();
   }

   protected final void pause() {
      // The network is closed only when connectionState equals mode; paused2 is set in every case,
      // which halts timers and input in the run loop.
      if (connectionState == mode) {
            paused2 = true;
            closeNetwork();
         
      }

      paused2 = true;
      stopSound();
   }

   private static final void startTimer(int id, int action) {
      // The id becomes the delay in milliseconds, so startTimer(100, 0) makes update() run once
      // about 100 ms later, because flags[0] is false.
      lastTimes[0] = id;
      timers[0] = System.currentTimeMillis();
      flags[0] = false;
   }

   private static final void clearTimer() {
      // A negative delay disarms the timer, and the run loop skips it.
      lastTimes[0] = -1L;
   }

   /**
    * Set while the canvas is hidden; the run loop skips timers and queued keys until showNotify
    * clears it.
    */
   private static boolean paused2 = false;
   private static boolean dirty = false;
   private static int delay;

   private static final int randomBetween(int a, int b) {
      int next = random.nextInt();
      if (a == b) return a;
      // Gives a value from a up to but not including b when a < b: with a 3, b 7 and next 10 the
      // result is 10 % 4 + 3 = 5.
      if (next > 0) return next % (b - a) + a;
      return -next % (b - a) + a;   
   }

   private static final int abs(int integer) {
      if (integer < 0) return -integer;
      return integer;
   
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
      delay = getHeight();
      setFullScreenMode(true);
      baseWidth = 176;
      screenWidth = 176;
      baseHeight = 220;
      screenHeight = 220;
    
      display = Display.getDisplay(midlet);
      this.midlet = midlet;
      
      langName = System.getProperty("microedition.locale");
         
     MainScreen mainscreen = this;
   
      try {
         mainscreen.bgImage = Image.createImage("/weavernumber.png");
         mainscreen.logoImage = Image.createImage("/weaversmilemask.png");
         mainscreen.backgroundImage = Image.createImage("/weaverwatermask.png");
         mainscreen.eyeImage = Image.createImage("/weavereye.png");
         mainscreen.comImage = Image.createImage("/imgcom2us.png");
         mainscreen.cursorImage = Image.createImage("/imglgelogo.png");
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
   
   private static void startProgress(int i) {
      // menuIndex is the number of expected progress steps; while dirty is false the off-screen
      // buffer is not drawn over the progress screen.
      menuIndex = i;
      progress = 0; 
      dirty = false;
   } 
   
   private static void resetProgress() {
      menuIndex = 0;   
      dirty = true; 
   } 


   public final void run() {
      lastTimes[0] = -1L;
      lastTimes[1] = -1L;
      lastTimes[2] = -1L;
   
      // Wait until the full screen mode has changed the canvas height
      while (delay == getHeight()) {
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
   
      MainScreen mainscreen = this;
      
      for (int i = 0; i < langcode.length; i++) {
      // Only the first two characters are compared. Codes that start with "-" cannot match a
      // two-letter locale prefix, so only unprefixed codes are picked here.
      if(( MainScreen.langName .substring(0,2)).compareTo( langcode[i].substring(0,2) ) ==0) {
              mainscreen.cursorPos[mainscreen.scrollY] = i;
            if( (( MainScreen.langName .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.langName .substring(0,5)).compareTo( "zh-HK" ) ==0 )
              ) {
                      mainscreen.cursorPos[mainscreen.scrollY] = 12;
                      langcode[12] = "hzh";
            }  else if( (( MainScreen.langName .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.langName .substring(0,5)).compareTo( "zh-TW" ) ==0 )
              ) {
                      mainscreen.cursorPos[mainscreen.scrollY] = 11;
                      langcode[11] = "tzh";
              }  else if( (( MainScreen.langName .substring(0,2)).compareTo( "zh" ) ==0 )
              &&  (( MainScreen.langName .substring(0,5)).compareTo( "zh-CN" ) ==0 )
              ) {
                      mainscreen.cursorPos[mainscreen.scrollY] = 6;
                      langcode[6] = "zh";
            }

            // scrollY becomes 1 once a language is found; while it is 0 the English entry at index
            // 0 is the default.
            mainscreen.scrollY = 1;
            langIndex = mainscreen.cursorPos[0];
            String message = "_" + langcode[langIndex];
            break;
          }
      }

      if (mainscreen.scrollY == 0) {
            mainscreen.cursorPos[mainscreen.scrollY] = 0;
         mainscreen.scrollY = 1;
            langIndex = mainscreen.cursorPos[0];
      }
   
      // Blocks until a non-negative language index exists; langIndex starts at -10.
      while (langIndex < 0) {
         try {
            Thread.sleep(100L);
         } catch (Exception exception1) {
            Exception exception = exception1;
            exception1.printStackTrace();
         }
      }
   if( langcode [langIndex].equals("ar") )
      paused = true;

      mainscreen = this;

      try {
         // loadBanks and loadInitData read from the static dataStream, so it must be set before
         // each call and is closed and cleared afterwards. A failure is only logged.
         InputStream is = mainscreen.getClass().getResourceAsStream ("/lang." + langcode [langIndex]);
         dataStream = new DataInputStream (is);
         loadBanks ();
         dataStream.close ();
         dataStream = null;
         is = null;
      } catch (Exception ex) {
         System.out.println ("Error in initTextData" + ex);
      }

      mainscreen = this;
      
      try {
         InputStream is = mainscreen.getClass().getResourceAsStream("/arrinit.dat");
         dataStream = new DataInputStream(is);
         loadInitData();
         dataStream.close();
         dataStream = null;
         is = null;
      } catch (Exception ex) {
         System.out.println("initArrayData Error");
         ex.printStackTrace();
      }
      
    mainscreen = this;
      // While loaded is true, paint shows the splash image on white for the following two seconds.
      loaded = true;
      mainscreen.repaint();
      
      try {
         Thread.sleep(2000);
      } catch (Exception exception) {
         System.out.println("main error");
         exception.printStackTrace();
      }

      mainscreen = this;
      screenWidth = baseWidth;
      screenHeight = baseHeight;
      loadUserNv();
      gameState = 1;
      initLayout();
      subState = 0;
      deathCode = -1;

      if ((flags3[44] & 4) == 0) {
         // argBuf is zeroed before each getTime or getDate call, so no field from an earlier call
         // remains.
         clearArray(argBuf, 0, 255, 0);
         getTime(argBuf);
      
         // Only hour 12 qualifies, since the range is 12 up to but not including 13.
         if (argBuf[0] >= 12 && argBuf[0] < 13) deathCode = 2;
      }


      if ((flags3[44] & 512) == 0) {
         clearArray(argBuf, 0, 255, 0);
         getDate(argBuf);
      
         if (argBuf[3] == 5) {
            clearArray(argBuf, 0, 255, 0);
            getTime(argBuf);
         
            // When the first check already set a code, both are packed into one value: 2 << 4 | 9
            // gives 41; otherwise the code is 9.
            if (argBuf[0] >= 18 && argBuf[0] < 24) deathCode = deathCode >= 0?deathCode << 4 | 9:9;
         }
      }

      mainscreen.pushState(2);
      startTimer(100, 0);
      loaded = false;
      dirty = true;

      try {
         for (;;) {
            if (!paused2) {
               if (lastTimes[0] >= 0L) {
                  long longint = System.currentTimeMillis();
                  // lastTimes[0] holds the delay in milliseconds and timers[0] the start time. A
                  // one-shot timer disarms itself and a repeating one restarts its start time.
                  if (lastTimes[0] <= longint - timers[0]) {
                     if (!flags[0]) lastTimes[0] = -1L;
                     else timers[0] = System.currentTimeMillis();
                     
                     inputState = 0;
                     update();
                  }
               }

               // The key queue is a ring of 20 slots in pointBuffer; keyHead is the read index,
               // flags2 the write index, and the queue is empty when they are equal.
               while (keyHead != flags2) {
                  inputState = pointBuffer[keyHead++];
                  handleInput();
               
                  if (keyHead >= 20) keyHead = 0;
               }
            }
                
            try {
               Thread.yield();
            } catch (Exception exception1) {
               System.out.println("");
               exception1.printStackTrace();
            }
         }
      } catch (Exception exception) {
         System.out.println("RUN Error");
         exception.printStackTrace();
         return;
      }
   }
   
   private static String langName = null;
   private static String[]  langValue ={"English", "Deutsch", "Español","Italiano","Français","Arabic","Chinese","Russian","Portuguese","Dutch","Polish","Traditional Chinese","HonKong Chinese"};
   private static String[]  langcode = {"en","de","es","it","fr","-ar","-zh","-ru","pt","-nl","-pl", "-tzh","-hzh"};

   private int[] cursorPos = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   
   private int scrollY = 0;

   public final void paint(Graphics graphics1) {
  
      if (loaded) {
         graphics1.setColor(0x00FFFFFF);
         graphics1.fillRect(0, 0, screenWidth, screenHeight);
         graphics1.drawImage(cursorImage, screenWidth / 2, screenWidth / 2, 1 | 16);
   
      }

      if (langIndex == -1) {
         graphics1.setColor(0x00ffffff);
            
         int j;
         if (getWidth() > 128) j = 15;
         else j = 10;
         int k = j + 5;
         int l = j + 2;
         // The arc is two thirds of the width and centred: at width 176 it is 116 wide, starting
         // at x 30.
         int i1 = (getWidth() / 3) << 1;
         int j1 = getWidth() - i1 >> 1;
         int k1 = (getHeight() - i1 - k) >> 1;
         graphics1.setColor(0xc8c8c8);
         graphics1.fillArc(j1, k1, i1, i1, 180, 180);
         graphics1.fillRect(j1 - j, k1 + (i1 >> 1) - j, (j << 1), j);
         graphics1.fillRect(j1 - j + i1, k1 + (i1 >> 1) - j, (j << 1), j);
         graphics1.fillArc(j1 + ((i1 >> 1) - l >> 1) + j, k1 + (i1 >> 1) - k - j, l, k, 360, 360);
         graphics1.fillArc(j1 - j + i1 - ((i1 >> 1) - l >> 1) - j, k1 + (i1 >> 1) - k - j, l, k, 360, 360);
         graphics1.setColor(0x00FFFFFF);
         graphics1.fillArc(j1 + j, k1 + j, i1 - (j << 1), i1 - (j << 1), 180, 180);
         int l1 = getWidth();
         int i2 = graphics1.getFont().getHeight();
         graphics1.setColor(0);
         graphics1.setFont(Font.getFont(0, 1, 0));
         
      
      } else {                  
         if (menuIndex > 0 && bgImage != null && logoImage != null && backgroundImage != null) {
            graphics1.setColor(0x00FFFFFF);
            graphics1.fillRect(0, 0, screenWidth, screenHeight);                                
            graphics1.drawImage(comImage, screenWidth / 2, (screenHeight << 1) / 3, 1 | 16);

               // The fill level starts at the logo's bottom (index equals the logo height) and
               // rises to twice the water image height above its top once progress reaches
               // menuIndex.
               int index = logoImage.getHeight() - progress * (logoImage.getHeight() + (backgroundImage.getHeight() << 1)) / menuIndex;
         
            graphics1.setClip((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, logoImage.getWidth(), logoImage.getHeight() - 1);            
            graphics1.setColor(0x00db0000);
            graphics1.fillRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index, backgroundImage.getWidth(), logoImage.getHeight() - index - 1);
               
               // The water surface cycles through three frames
               if ( (index % 3)%3 >=2 ) {
               graphics1.clipRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index, backgroundImage.getWidth(), backgroundImage.getHeight()/2 - 2);
                  graphics1.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index, 0);
               }
               else if ( (index % 3)%3 >=1 ){
                  graphics1.setColor(0x00FFFFFF);
                  graphics1.fillRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index, backgroundImage.getWidth(), backgroundImage.getHeight()/4);
               }
               else {
                  graphics1.clipRect((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index, backgroundImage.getWidth(), backgroundImage.getHeight()/2 - 2);
                  graphics1.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + index-backgroundImage.getHeight()/2 - 1, 0);
               }
               
               graphics1.setClip(0, 0, this.screenWidth, this.screenHeight); 
               graphics1.setColor(0x00FFFFFF);
               graphics1.fillRect((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 - backgroundImage.getHeight(), logoImage.getWidth(), backgroundImage.getHeight());
               graphics1.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0); 

               // The eye is shown only while the level is 7 to 14 pixels above the logo top.
               if ( (index < -7) && (index >= -14) ) {
                  graphics1.drawImage(eyeImage, ((screenWidth - logoImage.getWidth()) / 2)+25, ((screenHeight - logoImage.getHeight()) / 2), 0); 
               }
            
            // Percentage drawn digit by digit from the number strip image
            int index0;
            // Scaling by 130 makes the count reach 100 before loading ends: with menuIndex 10 and
            // progress 8 it gives 104, capped to 100.
            if ( (index0 = progress * 130 / menuIndex) > 100) index0 = 100;   
            {
               int i = (screenWidth - logoImage.getWidth()) / 2 + logoImage.getWidth() + 3;
               int j = (screenHeight - logoImage.getHeight()) / 2 + logoImage.getHeight() - index0 * logoImage.getHeight() /100;
            
               int pgImg;
               int w = 4;
               int h = bgImage.getHeight();
               // bgImage is a strip of glyphs w pixels wide, 5 when the strip is at least 50
               // pixels wide, otherwise 4.
               if (bgImage.getWidth() >= 50) ++w;   
                  
               graphics1.setColor(0xffffff);
               graphics1.fillRect(i, j, 16, 5);
                  
               if (index0 > 100) index0 = 100;   
               pgImg = 0;
               int i1;
               if ( (i1 = index0 / 100) > 0) {
                  graphics1.setClip(i, j, w - 1, h);
                  // The strip is shifted left by the digit times w and clipped to w - 1 pixels, so
                  // only that digit's glyph shows; the hundreds digit appears only at 100.
                  graphics1.drawImage(bgImage, (i - w - 1) - i1 * w, j, 0);
                  i += w;
                  pgImg = 1;
               }
               int j1;
               int k1;
               // The tens digit is skipped only when it is zero and no hundreds digit was drawn;
               // the units digit is always drawn.
               if ( (k1 = i1 = (index0 %= 100) / 10) > 0 || pgImg != 0) {
                  graphics1.setClip(i, j, w - 1, h);
                  graphics1.drawImage(bgImage, (i - w - 1) - i1 * w, j, 0);
                  i += w;
               }
               j1 = i1 = index0 % 10;
               if (j1 >= 0) {
                  graphics1.setClip(i, j, w - 1, h);
                  graphics1.drawImage(bgImage, (i - w - 1) - i1 * w, j, 0);
                  i += w;
               }
               // The strip's first cell, unshifted, is drawn after the digits.
               graphics1.setClip(i, j, w, h);
               graphics1.drawImage(bgImage, i, j, 0);
            }
               
         }
      }
      
      // The off-screen buffer is shown only after resetProgress sets dirty and a language is
      // chosen.
      if (dirty && langIndex >= 0) graphics1.drawImage(bufferImage, 0, 0, 20);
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

   protected final void keyPressed(int state) {
   int prev = flags2;
   
   // One slot always stays empty, so the ring holds at most 19 pending keys.
   if(++flags2 >= 20) {
      flags2 = 0;
   }
   
   // Drop the key when the queue is full
   if(flags2 != keyHead) {
      // The key is translated when queued, so the game thread receives table indices rather than
      // raw key codes.
      pointBuffer[prev] = translateKey(state);
   } else {
      flags2 = prev;
   }
}

   // Each entry: 2-byte length, image data, then the hotspot x and y bytes
   private final void loadImages(int base, int offset, int count, int reserved) {
      if (menuIndex > 0) {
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
      graphics.drawImage(hotspotImages[id], x, y, 17);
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
      altBufferGraphics.drawImage(bufferImage, 0, 0, 20);
   }

   private static final void restoreBuffer() {
      graphics.drawImage(altBufferImage, 0, 0, 20);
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

   private static final void setFillColor(int colorIndex, int ignored) {
      fillColor = palette[colorIndex];
   }

   private static final void setAlphaLevel(int level) {
      alphaLevel = level;
   }

   private static final void setFill(int colorIndex, int ignored, int level) {
      fillColor = palette[colorIndex];
      alphaLevel = level;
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
   
   private static Image[] hotspotImages = new Image[461];
   private static int[] hotspotX = new int[461];
   private static int[] hotspotY = new int[461];
   
   private static InputStream inputStream = null;
   private static byte[] readBuf = new byte[1032];
   private static byte[] lenBuf = new byte[2];
   private static int fillColor = 0;
   private static int alphaLevel = 0;
   private static int colorMode = 3;
   private static int currentColor = 0;
   
   private static int screenWidth;
   private static int screenHeight;
   private static int gameState;
   private static int subState;
   private static int[] flags3 = new int[79];
   private static int[] argBuf = new int[255];
   private static int segmentIndex;
   private static int lineX1;
   private static int lineY1;
   private static int lineX2;
   private static int lineY2;
}
