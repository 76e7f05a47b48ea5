package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that holds the game state, the data-file readers and the scrolling playfield
 * drawing.
 */
public class Engine extends FullCanvas implements Runnable {
   final boolean fullScreen;
   public static Engine instance;
   int menuSelection;
   int phase;
   int currentGroup;
   int menuTop;
   int difficulty;
   int scrollOffset;
   int cursorX;
   int cursorY;
   int editIndex;
   int editRow;
   int editColumn;
   int optionIndex;
   public int gameMode;
   final byte[] menuItemTypes;
   int subState;
   final byte[] bigGlyphWidths;
   int glyphIndex;
   final byte[] smallGlyphWidths;
   int textX;
   int textY;
   int[] teamSides;
   int selectedTeam;
   int controlMode;
   int matchTime;
   int halfIndex;
   int scoreLeft;
   int scoreRight;
   String[] entryTexts;
   int lineSpacing;
   int textAreaY;
   int scrollY;
   int scrollX;
   int viewWidth;
   int viewLimit;
   int firstEntry;
   int entryCount2;
   int entryCursor;
   int blinkState;
   int animFrame;
   int grayColor;
   boolean paused;
   int pauseTimer;
   boolean soundEnabled;
   int[] goals;
   byte[][] nameTable;
   byte[] nameLengths;
   byte nameRow;
   byte nameColumn;
   byte nameChar;
   byte nameMode;
   boolean nameEditing;
   byte keyCode;
   boolean keyHeld;
   byte inputDirection;
   byte maxNameLength;
   int menuY;
   byte[] keyBuffer;
   int keyBufferLength;
   byte[] roundOffsets;
   boolean cupMode;
   public static int blinkTick = 0;
   public int matchLength;
   public boolean replayMode;
   public boolean vibrationEnabled;
   int skillLevel;
   public int teamIndex;
   public int opponentIndex;
   long startTime;
   static int screenState;
   static byte[] intBuffer = new byte[4];
   static String[] labels;
   static int currentScene;
   static int loadedScene;
   static DataInputStream dataStream = null;
   String dataPath;
   static int playfieldOffset = 0;
   static Image backBuffer2;
   static Graphics backGraphics;
   static Image backBuffer;
   static byte[] imageData;
   public static int fieldWidth;
   public static int fieldHeight;
   public static int tileWidth;
   public static int tileHeight;
   public static int layerCount;
   static boolean buffered;
   int selected;
   int clipLeft;
   int clipRight;
   int clipTop;
   int clipBottom;
   int bufferWidth;
   int bufferHeight;
   static Graphics panelGraphics = null;
   /**
    * Proportional, bold, small.
    */
   public static Font font = Font.getFont(64, 1, 8);
   int loadStep;
   int[] statValues;
   boolean loadingDone;
   String statusText;
   public byte[][] lineups;
   static long currentTime = 0L;
   static long resumeTime = 0L;
   static boolean timerPaused = false;
   private static int pauseCount = 0;
   static final byte[] paletteA = new byte[48];
   public static Random random = new Random();
   public int kickoffTeam;
   public Team[] teams;
   public int homeScore;
   public int awayScore;
   boolean firstHalf;
   public static Vehicle ball;
   public static Player formationLeft;
   public static Player formationRight;
   static byte[] soundData;
   static GliSprite[] animations;
   public static int baseHeight;
   public static int imageBytesB;
   public static int mapTilesX;
   public static int mapTilesY;
   boolean gameOver;

   public Engine() {
      fullScreen = true;
      menuSelection = 0;
      phase = 0;
      currentGroup = 0;
      menuTop = 0;
      difficulty = 2;
      scrollOffset = 0;
      cursorX = 0;
      cursorY = 0;
      editIndex = 0;
      editRow = 0;
      editColumn = 0;
      optionIndex = 0;
      gameMode = 0;
      menuItemTypes = new byte[]{4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4,
            4, 4, 3, 4, 2, 2, 2, 2, 4, 4, 4};
      subState = 0;
      bigGlyphWidths = new byte[]{17, 16, 15, 16, 14, 14, 16, 16, 8, 14, 16, 13, 17, 17, 16, 15, 16, 16, 15, 14, 16, 17, 17, 16,
            16, 15, 8, 16, 8, 10, 15, 17, 16, 16};
      glyphIndex = 0;
      smallGlyphWidths = new byte[]{7, 7, 6, 7, 6, 6, 7, 7, 2, 5, 7, 6, 8, 7, 7, 7, 7, 7, 7, 6, 7, 6, 8, 6, 6, 7, 4, 7, 7, 7, 2};
      textX = 0;
      textY = 0;
      teamSides = new int[]{0, 1};
      selectedTeam = 0;
      controlMode = 1;
      matchTime = 0;
      halfIndex = 0;
      scoreLeft = 0;
      scoreRight = 0;
      entryTexts = new String[38];
      lineSpacing = 5;
      textAreaY = 70;
      scrollY = 0;
      scrollX = 0;
      viewWidth = 176;
      viewLimit = 177;
      firstEntry = 0;
      entryCount2 = 38;
      entryCursor = 0;
      blinkState = 0;
      animFrame = 0;
      // 0x808080.
      grayColor = 8421504;
      pauseTimer = 0;
      soundEnabled = true;
      goals = new int[2];
      nameTable = new byte[32][30];
      nameLengths = new byte[32];
      nameRow = 0;
      nameColumn = 0;
      nameChar = 0;
      nameMode = 0;
      nameEditing = false;
      keyCode = 0;
      keyHeld = false;
      inputDirection = 0;
      maxNameLength = 16;
      menuY = 70;
      keyBuffer = new byte[64];
      keyBufferLength = 0;
      roundOffsets = new byte[]{0, 16, 24, 28, 30};
      cupMode = false;
      matchLength = 3;
      replayMode = false;
      vibrationEnabled = true;
      skillLevel = 5;
      teamIndex = 0;
      opponentIndex = 1;
      startTime = 0L;
      dataPath = "/o.bin";
      loadStep = 0;
      statValues = new int[5];
      loadingDone = false;
      statusText = "";
      lineups = new byte[2][11];
      kickoffTeam = 0;
      teams = new Team[2];
      homeScore = 0;
      awayScore = 0;
      firstHalf = true;
      gameOver = false;
      // The static instance is replaced by the newest Engine.
      instance = this;
      setFrameDelay(10);
   }

   public static void setFrameDelay(int delay) {
      screenState = delay;
      // Records when the state was set and restarts the blink counter.
      resumeTime = currentTime;
      blinkTick = 0;
   }

   static void loadTileImages() {
      GliSprite.clearImageCache();
      mapTilesX = 29;
      mapTilesY = 34;
      Vehicle.project(0, 153600, 0);
      baseHeight = Vehicle.projX;
      Vehicle.project(0, 0, 0);
      imageBytesB = Vehicle.projX;
      // -1 matches no scene, so the next loadGameData reads the animations again.
      loadedScene = -1;
   }

   public static void clipToScreen(Graphics graphics) {
      // setClip followed by clipRect on the same rectangle resets clipping to the full 176 by 208
      // screen.
      graphics.setClip(0, 0, 176, 208);
      graphics.clipRect(0, 0, 176, 208);
   }

   public static int readResource(String path, byte[] buffer) {
      try {
         InputStream stream = path.getClass().getResourceAsStream(path);

         int count;
         // Always fills the whole buffer; past the end of the stream bytes become 0xFF. A missing
         // resource gives a null stream, and the exception makes this return -1.
         for(count = 0; count < buffer.length; ++count) {
            buffer[count] = (byte)stream.read();
         }

         stream.close();
         return count;
      } catch (Exception e) {
         return -1;
      }
   }

   public static final short readShort(byte[] data, int offset) {
      short high = (short)data[offset++];
      if(high < 0) {
         high += 256;
      }

      // The low byte is added as signed and corrected by 256. Example: bytes 0x01, 0xFF give 256 -
      // 1 + 256 = 511. The result is a short, so first bytes 0x80 and above come out negative.
      short value = (short)((short)(high << 8) + data[offset]);
      if(data[offset] < 0) {
         value += 256;
      }

      return value;
   }

   static int readUnsignedShort(InputStream stream) {
      try {
         for(int i = 0; i < 2; ++i) {
            intBuffer[i] = (byte)stream.read();
         }

         return readShort(intBuffer, 0);
      } catch (Exception e) {
         return -1;
      }
   }

   static int readUnsignedByte(InputStream stream) {
      try {
         // At end of stream read() gives -1, which comes back as 255.
         int value = (byte)stream.read();
         if(value < 0) {
            value += 256;
         }

         return value;
      } catch (Exception e) {
         return -1;
      }
   }

   static final int readInt(byte[] data, int offset) {
      int value = 0;
      int i = 0;

      while(i < 4) {
         // Same sign correction per byte. Example: 00 00 01 80 gives 256 - 128 + 256 = 384.
         value = (value << 8) + data[offset];
         if(data[offset] < 0) {
            value += 256;
         }

         ++i;
         ++offset;
      }

      return value;
   }

   static int readIntBigEndian(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
      try {
         for(int i = 0; i < length; ++i) {
            // Returns length even if the stream ended early; those bytes are 0xFF.
            buffer[offset + i] = (byte)stream.read();
         }

         return length;
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   static int readIntHeader(InputStream stream) {
      try {
         for(int i = 0; i < 4; ++i) {
            // Uses the static intBuffer shared with readUnsignedShort, so calls must not overlap.
            intBuffer[i] = (byte)stream.read();
         }

         return readInt(intBuffer, 0);
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   // Each section's running position is checked against the offset table at the start of the data file.
   void loadGameData() {
      try {
         int position = 0;
         if(dataStream == null) {
            System.gc();
            dataStream = new DataInputStream(this.dataPath.getClass().getResourceAsStream(this.dataPath));
         }

         int sectionCount = readUnsignedShort(dataStream);
         position += 2;
         byte[] offsets = new byte[sectionCount * 4];
         readFully(dataStream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         int headerSize = 2 + sectionCount * 4;
         if(labels == null) {
            System.gc();
            this.readStringTable(dataStream);
         }

         int stringsEnd = afterTable + readIntBigEndian(offsets, 0);
         if(stringsEnd != readIntBigEndian(offsets, 0) + headerSize) {
            throw new Exception("error string size");
         }

         System.gc();
         playfieldOffset = stringsEnd;
         // The sections must be read in the file's order (strings, playfield, scene, animations)
         // because they all come from one sequential stream.
         int playfieldEnd = stringsEnd + this.readPlayfield(dataStream, 0);
         if(playfieldEnd != readIntBigEndian(offsets, 4) + headerSize) {
            throw new Exception("error playfield size");
         }

         System.gc();
         int sceneEnd = playfieldEnd + this.readScene(dataStream);
         if(sceneEnd != readIntBigEndian(offsets, 8) + headerSize) {
            throw new Exception("error scene size");
         }

         if(loadedScene != currentScene) {
            System.gc();
            this.readAnimations(dataStream);
         }

         if(sceneEnd + (readIntBigEndian(offsets, 12) - readIntBigEndian(offsets, 8)) != readIntBigEndian(offsets, 12) + headerSize) {
            throw new Exception("error animation size");
         }

         loadedScene = currentScene;
         System.gc();
      } catch (Exception e) {
      }

   }

   int readStringTable(DataInputStream stream) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         int size = position + count * 4;
         stream.skip(count * 4);
         // The array is kept from the first load and sized by that table's count.
         if(labels == null) {
            labels = new String[count];
         }

         for(int i = 0; i < count; ++i) {
            labels[i] = stream.readUTF();
            // The size counts the 2-byte length prefix plus one byte per character. That matches
            // the stream only for single-byte characters.
            size += 2 + labels[i].length();
         }

         // String 96 gets the MIDlet version appended
         StringBuffer buffer = new StringBuffer();
         // Entry 96 gets the MIDlet version appended. With 96 or fewer strings this throws, and
         // the method returns 0 after the strings have already been stored.
         labels[96] = buffer.append(labels[96]).append(((MIDlet)RealFootball.instance).getAppProperty("MIDlet-Version")).toString();
         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   int readPlayfield(DataInputStream stream, int index) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         byte[] offsets = new byte[count * 4];
         readFully(stream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         // An out-of-range index falls back to the first entry.
         if(index >= count || index < 0) {
            index = 0;
         }

         int start;
         if(index > 0) {
            start = readIntBigEndian(offsets, (index - 1) * 4);
         } else {
            start = 0;
         }

         int length = readIntBigEndian(offsets, index * 4) - start;
         int size = afterTable + start;
         stream.skip(start);
         // rest is the part of the section after the chosen entry, skipped so the stream ends at
         // the section end. Example: ends 100, 250, 400 with index 1 gives start 100, length 150
         // and rest 150.
         int rest = readIntBigEndian(offsets, (count - 1) * 4) - length - start;
         layerCount = readUnsignedShort(stream);
         size += 2;
         fieldWidth = readUnsignedShort(stream);
         size += 2;
         fieldHeight = readUnsignedShort(stream);
         size += 2;
         tileWidth = readUnsignedShort(stream);
         size += 2;
         tileHeight = readUnsignedShort(stream);
         size += 2;
         // The five header shorts take 10 bytes of the entry, so only the rest is tile data.
         length -= 10;
         imageData = new byte[length];
         readFully(stream, imageData, 0, length);
         // This is always 2 + 4 * count + last end offset, whichever entry was loaded.
         int total = size + length + rest;
         stream.skip(rest);
         return total;
      } catch (Exception e) {
         return 0;
      }
   }

   int readScene(DataInputStream stream) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         byte[] offsets = new byte[count * 4];
         readFully(stream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         int start;
         // currentScene is not range-checked here and must be below count.
         if(currentScene > 0) {
            start = readIntBigEndian(offsets, (currentScene - 1) * 4);
         } else {
            start = 0;
         }

         int length = readIntBigEndian(offsets, currentScene * 4) - start;
         int size = afterTable + start;
         stream.skip(start);
         size += this.loadLevel(stream, length);
         int rest = readIntBigEndian(offsets, (count - 1) * 4) - length - start;
         size += rest;
         stream.skip(rest);
         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   int readAnimations(DataInputStream stream) {
      try {
         int size = 0;
         int count = readUnsignedShort(stream);
         size += 2;
         animations = new GliSprite[count];

         for(int i = 0; i < count; ++i) {
            // Each sprite is preceded by a 2-byte value that is read and discarded.
            readUnsignedShort(stream);
            size += 2;
            GliSprite sprite = new GliSprite();
            animations[i] = sprite;

            try {
               size += sprite.read(stream);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   void unloadLevel() {
      // Setting this to -1 forces the next load to read the animations again.
      loadedScene = -1;
      imageData = null;
      this.unloadLevel2();
      backBuffer = null;
   }

   // The off-screen buffer wraps around, so the visible area is copied in up to four pieces.
   void drawPlayfieldAt(Graphics graphics, int x, int y) {
      int left = x >> 3;
      // Tiles are 8 pixels; 22 columns and 26 rows cover 176 by 208, plus one for a partly visible
      // tile.
      int right = left + 22 + 1;
      int top = y >> 3;
      int bottom = top + 26 + 1;
      // buffered forces a redraw of the whole visible tile range. Afterwards only newly exposed
      // columns or rows are drawn as the view scrolls.
      if(buffered) {
         buffered = false;
         this.drawTileRange(left, top, right, bottom);
         this.clipLeft = left;
         this.clipTop = top;
         this.clipRight = right;
         this.clipBottom = bottom;
      }

      if(this.clipLeft != left) {
         int from;
         int to;
         if(this.clipLeft < left) {
            from = this.clipRight + 1;
            to = right;
         } else {
            from = left;
            to = this.clipLeft - 1;
         }

         this.drawTileRange(from, top, to, bottom);
         this.clipLeft = left;
         this.clipRight = right;
      }

      if(this.clipTop != top) {
         int from;
         int to;
         if(this.clipTop < top) {
            from = this.clipBottom + 1;
            to = bottom;
         } else {
            from = top;
            to = this.clipTop - 1;
         }

         this.drawTileRange(left, from, right, to);
         this.clipTop = top;
         this.clipBottom = bottom;
      }

      int startX = x % this.bufferWidth;
      int startY = y % this.bufferHeight;
      // Each end value can pass the screen width and wrap back into the buffer. When the end is
      // greater than the start, that axis does not wrap. Example with bufferWidth 184 and x 100:
      // startX is 100 and endX is 92, so 84 columns come from the right edge of the buffer and 92
      // from its left edge. This needs a buffer at least one screen wide on each axis and nonzero
      // sizes.
      int endX = (x + 176) % this.bufferWidth;
      int endY = (y + 208) % this.bufferHeight;
      if(endX > startX) {
         if(endY > startY) {
            this.drawClippedImage(graphics, startX, startY, 176, 208, 0, 0);
         } else {
            this.drawClippedImage(graphics, startX, startY, 176, 208 - endY, 0, 0);
            this.drawClippedImage(graphics, startX, 0, 176, endY, 0, 208 - endY);
         }
      } else if(endY > startY) {
         this.drawClippedImage(graphics, startX, startY, 176 - endX, 208, 0, 0);
         this.drawClippedImage(graphics, 0, startY, endX, 208, 176 - endX, 0);
      } else {
         this.drawClippedImage(graphics, startX, startY, 176 - endX, 208 - endY, 0, 0);
         this.drawClippedImage(graphics, startX, 0, 176 - endX, endY, 0, 208 - endY);
         this.drawClippedImage(graphics, 0, startY, endX, 208 - endY, 176 - endX, 0);
         this.drawClippedImage(graphics, 0, 0, endX, endY, 176 - endX, 208 - endY);
      }

      clipToScreen(graphics);
   }

   void drawStatusPanel(int first) {
      panelGraphics.setClip(0, 0, 136, 45);
      panelGraphics.clipRect(0, 0, 136, 45);
      panelGraphics.setColor(66, 113, 148);
      panelGraphics.fillRect(0, 0, 136, 45);
      // Up to 24 symbols in 8 columns of 17 pixels and 3 rows of 15, which fills the 136 by 45
      // panel.
      for(int i = 0; i < 24 && i < this.entryCount2 - first; ++i) {
         int symbol = 0;
         if(this.phase == 0) {
            symbol = i + first;
         } else if(this.phase == 1) {
            // paletteA holds 48 entries, 32 per group, so the index must stay below 48. Other
            // phases draw symbol 0.
            symbol = paletteA[32 * this.currentGroup + i + first];
         }

         this.drawSymbol(panelGraphics, i % 8 * 17, 15 * (i / 8), symbol, true);
      }

   }

   void drawTileRange(int left, int top, int right, int bottom) {
      // The start is computed with 8-pixel tiles but stepped by tileWidth, so both must agree. One
      // subtraction per step is enough only while a tile is no larger than the buffer.
      int bufferY = (top << 3) % this.bufferHeight;

      for(int row = top; row <= bottom; ++row) {
         int bufferX = (left << 3) % this.bufferWidth;

         for(int column = left; column <= right; ++column) {
            int offset = this.tileOffset(column, row);
            byte flags;
            // Each tile is two bytes: flags, then the low 8 bits of the tile number. Flag bit 0 is
            // bit 8 of the number, bits 6 and 7 pick the flip, and a flags byte of 0xFF means no
            // tile.
            if(offset >= 0 && (flags = imageData[offset]) != -1) {
               int tile = (imageData[offset + 1] & 255) + ((flags & 1) << 8);
               // selected is the tile sheet's width in tiles. Example: with 16 per row, tile 37 is
               // at sheet pixel (40, 16).
               int sourceY = tile / this.selected << 3;
               int sourceX = tile % this.selected << 3;
               int transform = GliSprite.flagsFor((flags & 64) != 0, (flags & 128) != 0);
               backGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
               backGraphics.clipRect(bufferX, bufferY, tileWidth, tileHeight);
               if(transform == 0) {
                  GliSprite.drawBackground(0, bufferX - sourceX, bufferY - sourceY);
               } else {
                  GliSprite.drawTwoLayers(0, sourceX, sourceY, transform, bufferX, bufferY);
               }
            }

            bufferX += tileWidth;
            if(bufferX >= this.bufferWidth) {
               bufferX -= this.bufferWidth;
            }
         }

         bufferY += tileHeight;
         if(bufferY >= this.bufferHeight) {
            bufferY -= this.bufferHeight;
         }
      }

   }

   int tileOffset(int column, int row) {
      if(column >= 0 && column < fieldWidth && row >= 0 && row < fieldHeight) {
         // Row-major with two bytes per tile. Example: fieldWidth 29, column 3, row 2 gives 122.
         // The result is -1 outside the field.
         return (row * fieldWidth + column) * 2;
      }
      return -1;
   }

   void drawClippedImage(Graphics graphics, int sourceX, int sourceY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.clipRect(destX, destY, width, height);
      // 4 | 16 is LEFT | TOP. The whole buffer is placed so the source point lands on the
      // destination, and the clip keeps only the piece.
      graphics.drawImage(backBuffer2, destX - sourceX, destY - sourceY, 4 | 16);
   }

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.setFont(font);
      graphics.drawString(text, x, y, anchor);
   }

   public static int wrapIndex(int value, int modulus) {
      // Correct only for values from -modulus upward. Example: wrapIndex(-1, 8) is 7.
      return (value + modulus) % modulus;
   }

   public static int signOf(int value) {
      if(value < 0) {
         return -1;
      }
      if(value > 0) {
         return 1;
      }
      return 0;
   }

   public static boolean isMidDistance(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      return distance > 2 && distance < 6;
   }

   public static boolean isTwoOrSixApart(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      // For values 0 to 7, distances 2 and 6 are both two steps around a ring of eight.
      return distance == 2 || distance == 6;
   }

   public static boolean isOneOrSevenApart(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      return distance == 1 || distance == 7;
   }

   public static boolean isWithinThreeSteps(int from, int target) {
      for(int i = 0; i < 3; ++i) {
         ++from;
         // Checks the three following positions modulo 8. The start itself is not counted, and
         // target must be 0 to 7.
         if(wrapIndex(from, 8) == target) {
            return true;
         }
      }

      return false;
   }

   public void drawRadar(Graphics og) {
      og.setColor(255, 255, 255);
      og.drawRect(60, 160, 65, 37);
      og.drawRect(60, 168, 8, 19);
      og.drawRect(116, 168, 8, 19);
      og.drawRect(92, 160, 1, 37);
      og.setColor(0);
      // Positions are shifted by 8 and divided by 16 to reach radar pixels. Example: 256000
      // becomes 1000, then 62, so it is drawn at x 122.
      og.drawLine(60 + (this.teams[0].frontX >> 8) / 16, 160, 60 + (this.teams[0].frontX >> 8) / 16, 197);
      og.drawLine(60 + (this.teams[1].frontX >> 8) / 16, 160, 60 + (this.teams[1].frontX >> 8) / 16, 197);
      og.setColor(255, 0, 0);

      for(int i = 0; i < 11; ++i) {
         Vehicle v = this.teams[1].players[i];
         if(v != null) {
            if(v == formationRight) {
               og.setColor(255, 240, 60);
            }

            og.fillRect(60 + (v.posX >> 8) / 16, 160 + (v.posY >> 8) / 16, 3, 3);
            og.setColor(255, 0, 0);
         }
      }

      og.setColor(0, 0, 255);

      for(int i = 0; i < 11; ++i) {
         Vehicle v = this.teams[0].players[i];
         if(v != null) {
            if(v == formationLeft) {
               og.setColor(20, 240, 255);
            }

            og.fillRect(60 + (v.posX >> 8) / 16, 160 + (v.posY >> 8) / 16, 3, 3);
            og.setColor(0, 0, 255);
         }
      }

      og.setColor(0);
      // The ball is drawn last so it stays on top of the players.
      og.fillRect((ball.posX >> 8) / 16 + 60, (ball.posY >> 8) / 16 + 160, 2, 2);
   }
}
