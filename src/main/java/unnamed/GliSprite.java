/*
 * Loads sprite sheets described in a binary stream and draws their animation frames. read() takes
 * one sheet record: ordinary sheets get part rectangles and part lists, and drawParts clips those
 * parts out of a shared sheet image. The two player-style ids instead load a palette-indexed,
 * run-length file through loadFile, and drawPlayerFrame draws it pixel by pixel through
 * DirectGraphics. Animations are lists of two-byte cells, each giving a frame number and a
 * duration. buildTeamPalettes fills the shared activePalette rows that drawPlayerFrame indexes, so
 * it must run after the player sheet has loaded.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GliSprite
{

  /**
   * The pixel buffers are static, so only the first instance allocates them and every sheet then
   * draws through the same pair; blankBuffer stays all zero.
   */
  public GliSprite()
  {
    if(pixelBuffer == null)
    {
      pixelBuffer = new short[1024];
      blankBuffer = new short[1024];
    }
  }

  /**
   * Dropping the cached sheet images lets the next read() fetch them again through getSheetImage.
   */
  public static void clearImageCache()
  {
    for(int i = 0; i < images.length; i++)
      images[i] = null;

  }

  /**
   * Returns the number of bytes consumed from the stream. fileId 184 loads the player file and
   * registers this sheet as Game.playerSheet, and 183 loads the goalkeeper file; neither reads
   * part data from the stream. Any other id reads part rectangles and part frames. Every id then
   * reads the animation cell lists.
   */
  public int read(DataInputStream dataInputStream) throws Exception
  {
    int bytesRead = 0;
    fileId = Game.readUnsignedShort(dataInputStream);
    bytesRead += 2;
    // images has 16 slots, so fileId must lie between 178 and 193.
    imageIndex = fileId - 178;
    if(null == images[imageIndex] && fileId != 184 && fileId != 183)
      images[imageIndex] = getSheetImage(fileId);
    if(fileId == 184)
    {
      isPlayerSheet = true;
      loadFile("/player.gli");
      Game.playerSheet = this;
    } else
    if(fileId != 183)
    {
      int rectCount = Game.readUnsignedShort(dataInputStream);
      bytesRead += 2;
      // Each rectangle takes four shorts: x and y come from two-byte fields, and width and height
      // from one-byte fields.
      partRects = new short[rectCount * 4];
      for(int r = 0; r < rectCount; r++)
      {
        partRects[4 * r] = (short)Game.readUnsignedShort(dataInputStream);
        bytesRead += 2;
        partRects[4 * r + 1] = (short)Game.readUnsignedShort(dataInputStream);
        bytesRead += 2;
        partRects[4 * r + 2] = (short)Game.readUnsignedByte(dataInputStream);
        bytesRead++;
        partRects[4 * r + 3] = (short)Game.readUnsignedByte(dataInputStream);
        bytesRead++;
      }

      int frameCount = Game.readUnsignedShort(dataInputStream);
      bytesRead += 2;
      partFrames = new short[frameCount][];
      for(int f = 0; f < frameCount; f++)
      {
        // The two header bytes of each frame are read and not kept.
        int header = Game.readUnsignedByte(dataInputStream) & 0xff;
        bytesRead++;
        header = Game.readUnsignedByte(dataInputStream) & 0xff;
        bytesRead++;
        int partCount = Game.readUnsignedByte(dataInputStream) & 0xff;
        bytesRead++;
        partFrames[f] = new short[partCount * 4];
        byte data[] = new byte[partCount * 4 * 2];
        Game.readFully(dataInputStream, data, 0, data.length);
        bytesRead += data.length;
        for(int n = 0; n < partFrames[f].length; n++)
          partFrames[f][n] = Game.readShort(data, n << 1);

      }

    } else
    {
      isPlayerSheet = true;
      loadFile("/goalkeeper.gli");
    }
    int animCount = Game.readUnsignedShort(dataInputStream);
    bytesRead += 2;
    frameCellCounts = new byte[animCount];
    frameCells = new byte[animCount][];
    for(int a = 0; a < animCount; a++)
    {
      // The first byte of each animation record is skipped; the second holds the cell count.
      int cellCount = Game.readUnsignedByte(dataInputStream) & 0xff;
      bytesRead++;
      cellCount = Game.readUnsignedByte(dataInputStream);
      bytesRead++;
      frameCellCounts[a] = (byte)cellCount;
      frameCells[a] = new byte[cellCount * 2];
      Game.readFully(dataInputStream, frameCells[a], 0, cellCount * 2);
      bytesRead += cellCount * 2;
    }

    return bytesRead;
  }

  /**
   * Each cell has 2 bytes. The duration is bits 1..7 of the second byte, while bit 0 of that byte is
   * bit 8 of the value returned by getCellFrame.
   */
  public int getCellDuration(int anim, int cell)
  {
    if(anim < 0 || anim >= frameCellCounts.length)
      return -1;
    if(cell < 0 || cell >= frameCellCounts[anim])
      return -1;
    else
      return (frameCells[anim][(cell << 1) + 1] & 0xff) >> 1;
  }

  /**
   * A cell's frame number is nine bits wide. For example, cell bytes 0x2C and 0x07 give frame 0x2C
   * + (1 << 8) = 300 and duration 7 >> 1 = 3. Out-of-range indices return -1.
   */
  public int getCellFrame(int anim, int cell)
  {
    if(anim < 0 || anim >= frameCellCounts.length)
      return -1;
    if(cell < 0 || cell >= frameCellCounts[anim])
      return -1;
    else
      return (frameCells[anim][cell << 1] & 0xff) + ((frameCells[anim][(cell << 1) + 1] & 1) << 8);
  }

  /**
   * The name gets a leading slash so it resolves from the resource root. Any failure returns null.
   */
  public static Image loadImage(String filename)
  {
    System.gc();
    Image image = null;
    String name = "/"+filename;
    try
    {
      image = Image.createImage(name);
    }
    catch(Exception ex) { }
    return image;
  }

  /**
   * Maps the label for id to one of the images Game has already loaded. Labels not listed here
   * return null.
   */
  public static Image getSheetImage(int id)
  {
    System.gc();
    Image image = null;
    String name = Game.labels[id];
    
    if(name.compareTo("cup.png") == 0)
      image = Game.images[0];
    else
    if(name.compareTo("goal.png") == 0)
      image = Game.images[4];
    else
    if(name.compareTo("menu_ball.png") == 0)
      image = Game.images[5];
    else
    if(name.compareTo("pitch_3.png") == 0)
      image = Game.images[10];
    else
    if(name.compareTo("pitch_other.png") == 0)
      image = Game.images[11];
    else
    if(name.compareTo("shadow.png") == 0)
      image = Game.images[12];
  
    return image;
  }

  /**
   * The file holds a version, then the palettes and run data, then per-frame sizes, then one
   * run-data offset per frame. Any exception stops loading silently and leaves the fields as far
   * as they got. Only the player file is expanded by unpackRuns.
   */
  void loadFile(String path)
  {
    try
    {
      DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));
      version = Game.readIntHeader(input);
      readPalettes(input);
      readHeader(input);
      entryCount = frameTotal;
      runOffsets = new int[entryCount];
      for(int i=0; i < entryCount; i++)
        runOffsets[i] = Game.readIntHeader(input);
      if(path == "/player.gli") unpackRuns();
      input.close();
    }
    catch(Exception ex) {}
    System.gc();
  }

  void readPalettes(DataInputStream input)
  {
    try
    {
      // runBits is the number of low bits in each run byte that hold the palette index. In 255 >>
      // 8 - runBits the subtraction binds first, so runBits 5 gives runMask 255 >> 3 = 31.
      runBits = input.read() & 0xff;
      dataLength = Game.readIntHeader(input);
      runMask = 255 >> 8 - runBits;
      palettes = new short[input.read() & 0xff][];
      int size = input.read() & 0xff;  char color;
      paletteCache = new short[palettes.length][][];
      for(int i=0; i < palettes.length; i++)
      {
        palettes[i] = new short[size];
        for(int j=0; j < size; j++)
        {
          color = (char)Game.readUnsignedShort(input);
          // colours without alpha bits count as empty
          if((color & 61440) == 0) color = '\0';
          palettes[i][j] = (short)color;
        }
        // buildPaletteCache needs runBits, which is set earlier in this method.
        buildPaletteCache(i);
      }
      runData = new byte[dataLength];
      for(int i=0; i < runData.length; i++)
        runData[i] = (byte)Game.readUnsignedByte(input);
    }
    catch(Exception ex) {}
    System.gc();
  }

  // unpacks the run-length data into one palette index per pixel
  void unpackRuns()
  {
    // Frames are stored back to back, so each frame's start is the running sum of width times
    // height. totalPixels starts from its field value.
    pixelOffsets = new int[frameTotal];
    for(int i=0; i < frameTotal; i++)
    {
      pixelOffsets[i] = totalPixels;
      int width = frameSizes[i * 4] & 0xff;
      int height = frameSizes[i * 4 + 1] & 0xff;
      totalPixels += width * height;
    }
    pixelIndices = new byte[totalPixels];
    int runIndex = 0;
    int n;
    for(int pos=0; pos < totalPixels; pos+=n)
    {
      int value = runData[runIndex++] & 0xff;
      // The high bits of a run byte hold the run length minus one. With runBits 5, byte 163 gives
      // length (163 >> 5) + 1 = 6 of index 163 & 31 = 3.
      int length = (value >> runBits) + 1;
      for(n=0; n < length; n++)
        pixelIndices[pos + n] = (byte)(value & runMask);
    }
  }

  /**
   * Builds a 32-entry palette in activePalette[slot] from several source palettes: entries 0-1
   * from skin, 2-9 from kitA, 10-15 from hair, 16-21 from kitB, 22-26 from kitC and 27-31 from
   * palette 0. Each source palette needs at least 32 entries.
   */
  public void loadPalette(int slot, byte kitA, byte kitB, byte kitC, byte skin, byte hair)
  {
    System.arraycopy(palettes[skin], 0, activePalette[slot], 0, 2);
    System.arraycopy(palettes[kitA], 2, activePalette[slot], 2, 8);
    System.arraycopy(palettes[hair], 10, activePalette[slot], 10, 6);
    System.arraycopy(palettes[kitB], 16, activePalette[slot], 16, 6);
    System.arraycopy(palettes[kitC], 22, activePalette[slot], 22, 5);
    activePalette[slot][27] = palettes[0][27];
    System.arraycopy(palettes[0], 28, activePalette[slot], 28, 3);
    activePalette[slot][31] = palettes[0][31];
  }

  /**
   * Same idea with a finer split: 0-1 from skin, 2-11 from kitA, hair entries 10-14 moved into
   * 12-16, 17-22 from kitB, 23-25 from kitC, 26 from kitD, 27-28 from kitE and 29-31 from palette
   * 20.
   */
  public void loadPaletteFull(int slot, byte kitA, byte kitB, byte kitC, byte skin, byte hair, byte kitD, byte kitE)
  {
    System.arraycopy(palettes[skin], 0, activePalette[slot], 0, 2);
    System.arraycopy(palettes[kitA], 2, activePalette[slot], 2, 10);
    System.arraycopy(palettes[hair], 10, activePalette[slot], 12, 5);
    System.arraycopy(palettes[kitB], 17, activePalette[slot], 17, 6);
    System.arraycopy(palettes[kitC], 23, activePalette[slot], 23, 3);
    activePalette[slot][26] = palettes[kitD][26];
    System.arraycopy(palettes[kitE], 27, activePalette[slot], 27, 2);
    System.arraycopy(palettes[20], 29, activePalette[slot], 29, 2);
    activePalette[slot][31] = palettes[20][31];
  }

  void readHeader(DataInputStream input)
  {
    try
    {
      // Each frame has four size bytes: width and height, which callers read unsigned, then x and
      // y offsets, which callers read as signed bytes.
      frameTotal = Game.readUnsignedShort(input);
      frameSizes = new byte[frameTotal * 4];
      for(int i=0; i < frameSizes.length; i++)
        frameSizes[i] = (byte)Game.readUnsignedByte(input);
    }
    catch(Exception ex) {}
    System.gc();
  }

  /**
   * For each colour it builds an array with one copy per possible run length. With runBits 5, 255
   * >> 5 = 7 gives eight entries.
   */
  void buildPaletteCache(int i)
  {
    if(i < palettes.length)
    {
      if(paletteCache[i] == null)
      {
        paletteCache[i] = new short[palettes[i].length][];
        for(int j=0; j < paletteCache[i].length; j++)
        {
          paletteCache[i][j] = new short[(255 >> runBits) + 1];
          for(int k=0; k <= 255 >> runBits; k++)
            paletteCache[i][j][k] = palettes[i][j];
        }
      }
    }
  }

  public void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame, int palette)
  {
    if(isPlayerSheet) drawPlayerFrame(g, x, y, flipH, flipV, frame, palette);
    else drawParts(g, x, y, flipH, flipV, frame);
  }
  
  /**
   * Frames past entryCount are ignored. Width times height must not exceed the 1024-entry pixel
   * buffer. The draw state lives in static fields, so every sheet overwrites it on each call.
   */
  public void drawPlayerFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame, int palette)
  {
    
    Game.setDrawGraphics(g);
    
    // frame flipping
    int flags = flipFlags(flipH, flipV);

    
    if(frame >= entryCount)
      return;
    
    srcIndex = frame * 4;
    drawWidth = frameSizes[srcIndex] & 0xff;
    drawHeight = frameSizes[srcIndex + 1] & 0xff;
    offsetX = frameSizes[srcIndex + 2];
    offsetY = frameSizes[srcIndex + 3];
    
    // When flipped, the frame is mirrored about x. For example, width 16 and offsetX -4 put the
    // left edge at x - 4 unflipped and at x - 16 + 4 = x - 12 flipped.
    int left = x + (!flipH ? offsetX : -drawWidth - offsetX);
    int top = y + offsetY;
    
    // Frames lying wholly outside the 176 by 208 area are not drawn.
    if(top + drawHeight < 0 || top >= 208)
      return;
    if(left + drawWidth < 0 || left >= 176)
      return;

    // Clearing to zero first makes every pixel that is not written transparent. Colour 0 is never
    // written, so palette entries that readPalettes zeroed act as holes.
    System.arraycopy(blankBuffer, 0, pixelBuffer, 0, 1024);
    pixelCount = drawWidth * drawHeight;
    pixelPos = 0;
    srcIndex = runOffsets[frame];
    
    // A sheet with fileId 184 was expanded by unpackRuns, so it reads one index per pixel.
    // Other player-style sheets decode the runs on every draw.
    if(fileId != 184)
    {
    
    while(pixelPos < pixelCount)
    {
      runValue = runData[srcIndex++] & 0xff;
      runLength = (runValue >> runBits) + 1;
      // Runs fill the buffer row by row, since drawPixelBuffer uses drawWidth as the scan length,
      // so a run may wrap onto the next row.
      colorValue = activePalette[palette][runValue & runMask];
      if(colorValue != 0)
      {
        if(runLength != 1)
          for(int n = 0; n < runLength; n++)
            pixelBuffer[pixelPos + n] = colorValue;

        else
          pixelBuffer[pixelPos] = colorValue;
      }
      pixelPos += runLength;
    }
    
    } else
    {
      srcIndex = pixelOffsets[frame];
      for(int n = 0; n < pixelCount; n++)
      {
        colorValue = activePalette[palette][pixelIndices[srcIndex + n]];
        if(colorValue != 0)
          pixelBuffer[n] = colorValue;
      }
    }
    drawPixelBuffer(pixelBuffer, true, 0, drawWidth, left, top, drawWidth, drawHeight, flags, pixelFormat);
  }

  /**
   * Each part is drawn by clipping to its destination rectangle and drawing the whole sheet image
   * shifted so that the part's source corner lands at (dx, dy).
   */
  public void drawParts(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame)
  {
    
    short parts[] = partFrames[frame];
    
    int sheetWidth = images[imageIndex].getWidth();
    int sheetHeight = images[imageIndex].getHeight();
    for(int p = 0; p < parts.length; p += 4)
    {
      int rect = (parts[p] & 0xffff) << 2;
      int srcX = partRects[rect] & 0xffff;
      int srcY = partRects[rect + 1] & 0xffff;
      int w = partRects[rect + 2] & 0xffff;
      int h = partRects[rect + 3] & 0xffff;
      // Rectangles that reach past the sheet edge are trimmed, and parts left with no area are
      // skipped.
      if(srcX + w > sheetWidth)
        w = sheetWidth - srcX;
      if(srcY + h > sheetHeight)
        h = sheetHeight - srcY;
      if(w <= 0 || h <= 0)
        continue;

      int dx = x + parts[p + 2];
      int dy = y + parts[p + 3];
      int dw = w;
      int dh = h;
      if(dy + dh < 0 || dy >= 208)
        continue;
      if(dx + dw < 0 || dx >= 176)
        continue;
      // The clip is kept inside the 208-high area. For example, dy -5 with height 20 clips rows 0
      // to 14.
      if(dy < 0)
      {
        g.setClip(dx, 0, dw, dh + dy);
        g.clipRect(dx, 0, dw, dh + dy);
      } else
      if(dy + dh > 208)
      {
        g.setClip(dx, dy, dw, 208 - dy);
        g.clipRect(dx, dy, dw, 208 - dy);
      } else
      {
        g.setClip(dx, dy, dw, dh);
        g.clipRect(dx, dy, dw, dh);
      }
      drawImage(g, imageIndex, 0, dx - srcX, dy - srcY);
    }
  }

  // DirectGraphics flip flags: 8192 horizontal, 16384 vertical
  static int flipFlags(boolean flipH, boolean flipV)
  {
    return (flipH ? 8192 : 0) | (flipV ? 16384 : 0);
  }

  static void drawPixelBuffer(short pixels[], boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation, int format)
  {
    // pixelFormat 4444 selects 16-bit pixels with four bits each of alpha, red, green and blue.
    Game.drawDirectGraphics.drawPixels(pixels, transparency, offset, scanLength, x, y, width, height, manipulation, format);
  }

  /**
   * Draws the tile sheet into the layer image, offset by the scroll, then draws that layer at (x,
   * y) with the given DirectGraphics manipulation.
   */
  static void drawTwoLayers(int unusedId, int scrollX, int scrollY, int manipulation, int x, int y)
  {
    Game.layerGraphics.drawImage(Game.tileSheet, -scrollX, -scrollY, Graphics.TOP|Graphics.LEFT);
    Game.layerDirectGraphics.drawImage(Game.layerImage, x, y, Graphics.TOP|Graphics.LEFT, manipulation);
  }

  static void drawImage(Graphics g, int handle, int unusedFrame, int x, int y)
  {
    if(g == null)
        return;
    g.drawImage(images[handle], x, y, Graphics.TOP|Graphics.LEFT);
  }

  static void drawBackground(int unusedId, int x, int y)
  {
    Game.playfieldGraphics.drawImage(Game.tileSheet, x, y, Graphics.TOP|Graphics.LEFT);
  }

  /**
   * Assigns each player a palette slot in stats[i][5] and builds the slot's colours on
   * Game.playerSheet. Bits 6-7 of stats[i][6] pick hair palette 12-15 and bits 3-5 pick skin
   * palette 15-22.
   */
  static void buildTeamPalettes()
  {
    byte homeKitA, homeKitB, homeKitC, awayKitA, awayKitB, awayKitC, nextPalette = 0;
    homeKitA = (byte)Team.table[0][1 + 3 * Game.homeKit];
    homeKitB = (byte)Team.table[0][2 + 3 * Game.homeKit];
    homeKitC = (byte)Team.table[0][3 + 3 * Game.homeKit];
    awayKitA = (byte)Team.table[1][1 + 3 * Game.awayKit];
    awayKitB = (byte)Team.table[1][2 + 3 * Game.awayKit];
    awayKitC = (byte)Team.table[1][3 + 3 * Game.awayKit];
    byte skinHairCache[][] = new byte[12][2];
    byte teamStart = 0;
    
    for(int t=0; t < 2; t++)
    {
      // Only the first 8 cache rows are reset per team, while indices run up to nextPalette -
      // teamStart. This relies on each team using at most 12 distinct palettes.
      for(int i=0; i < 8; i++)
      {
        skinHairCache[i][0] = -1;
          skinHairCache[i][1] = -1;
      }

      short homeStats[][] = Soldier.lineupAttributes[0];
      short awayStats[][] = Soldier.lineupAttributes[1];

      byte hair = (byte)(((t == 0 ? homeStats[0][6] >> 6 : awayStats[0][6] >> 6) & 3) + 12);
      byte skin = (byte)(((t == 0 ? homeStats[0][6] >> 3 : awayStats[0][6] >> 3) & 7) + 15);
        
      // Palette slots are handed out in order: the keeper's full palette, his outfield-sheet palette,
      // then one per new skin and hair pair. All of them must fit within the 18 rows of
      // activePalette.
      if(t == 0) homeStats[0][5] = nextPalette;
      else awayStats[0][5] = nextPalette;

      // The keeper's full palette takes every kit part from palette 20 for the home team or 21 for
      // the away team.
      Game.playerSheet.loadPaletteFull(nextPalette, (byte)(20 + t), (byte)(20 + t), (byte)(20 + t), skin, hair, (byte)(20 + t), (byte)(20 + t));

      nextPalette++;
      if(t == 0)
      {
        homeKeeperPalette = nextPalette;
        Game.playerSheet.loadPalette(nextPalette, (byte)6, (byte)6, (byte)2, skin, hair);
      } else
      {
        awayKeeperPalette = nextPalette;
        Game.playerSheet.loadPalette(nextPalette, (byte)2, (byte)6, (byte)2, skin, hair);
      }
      nextPalette++;

      for(int i=1; i < 11; i++)
      {
        if(Soldier.names[0][i] == "null" && t == 0) break;
        if(Soldier.names[1][i] == "null" && t == 1) break;

        hair = (byte)(((t == 0 ? homeStats[i][6] >> 6 : awayStats[i][6] >> 6) & 3) + 12);
        skin = (byte)(((t == 0 ? homeStats[i][6] >> 3 : awayStats[i][6] >> 3) & 7) + 15);
        
        // Only outfield skins are remapped. Skin values above 4 become palette 19, and value 4
        // depends on hair: hair 0 gives 19, hair 1 gives 18 and any other hair gives 15.
        if(skin - 15 > 4) skin = 19;
        if(skin - 15 == 4)
        {
          if(hair - 12 == 0) skin = 19;
          else if(hair - 12 == 1) skin = 18;
          else skin = 15;
        }
        // reuse a palette already built for the same skin and hair
        boolean reused = false;
        // Cache rows are relative to teamStart. The keeper's two slots leave rows 0 and 1 at -1,
        // which never match because skin is at least 15.
        for(int n = 0; n < nextPalette - teamStart; n++)
        {
          if(skinHairCache[n][0] == skin && skinHairCache[n][1] == hair)
          {
            int found;
            reused = true;
            found = n + teamStart;
            if(t == 0) homeStats[i][5] = (byte)found;
            else awayStats[i][5] = (byte)found;
            break;
          }
        }

        if(!reused)
        {
          skinHairCache[nextPalette - teamStart][0] = skin;
          skinHairCache[nextPalette - teamStart][1] = hair;
          if(t == 0) homeStats[i][5] = nextPalette;
          else awayStats[i][5] = nextPalette;

          if(t == 0) Game.playerSheet.loadPalette(nextPalette, homeKitA, homeKitB, homeKitC, skin, hair);
          else Game.playerSheet.loadPalette(nextPalette, awayKitA, awayKitB, awayKitC, skin, hair);
          nextPalette++;
        }
      }
      teamStart = nextPalette;
    }

    // In easy mode, one more slot on the first animation sheet is filled entirely from palette 22,
    // and its number is kept in frozenPalette.
    if(true == Game.easyMode)
    {
      frozenPalette = nextPalette;
      Game.animations[0].loadPalette(nextPalette, (byte)22, (byte)22, (byte)22, (byte)22, (byte)22);
    }
  }

  int fileId = -1;
  int imageIndex = -1;
  boolean isPlayerSheet = false;
  short partRects[];
  short partFrames[][];
  byte frameCells[][];
  byte frameCellCounts[];
  static short pixelBuffer[];
  static short blankBuffer[];
  byte runData[];
  /**
   * Byte offset into runData where each frame's runs begin.
   */
  int runOffsets[] = null;
  /**
   * Start of each frame in pixelIndices; set only after unpackRuns has run.
   */
  int pixelOffsets[] = null;
  short palettes[][];
  short paletteCache[][][];
  long version;
  int dataLength;
  int runBits;
  int runMask;
  int frameTotal;
  byte frameSizes[];
  int entryCount;
  static int drawWidth;
  static int drawHeight;
  static int offsetX;
  static int offsetY;
  byte pixelIndices[];
  int totalPixels = 0;
  /**
   * Eighteen shared 32-colour rows, filled by loadPalette and loadPaletteFull and indexed by the
   * palette argument of drawFrame.
   */
  static short activePalette[][] = new short[18][32];
  public static final int pixelFormat = 4444;

  static int srcIndex;
  static int pixelCount;
  static int runLength;
  static int pixelPos;
  static int runValue;
  static short colorValue;

  static Image images[] = new Image[16];
  /**
   * Slot of the keeper's second palette, built with loadPalette, for each team.
   */
  public static byte homeKeeperPalette;
  public static byte awayKeeperPalette;
  public static byte frozenPalette;
}
