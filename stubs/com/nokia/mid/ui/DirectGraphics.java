// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It draws through
// MIDP 2.0 (createRGBImage and drawRegion), since the emulator's drawRGB ignores translate and clip.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    // Nokia's FLIP_HORIZONTAL (8192) and FLIP_VERTICAL (16384) as a MIDP transform.
    private static int transform(int manipulation)
    {
        // Rotation bits are dropped here, unlike Nokia's DirectGraphics, which also rotates by 90,
        // 180 or 270.
        switch (manipulation & 24576)
        {
            case 8192: return Sprite.TRANS_MIRROR;
            case 16384: return Sprite.TRANS_MIRROR_ROT180;
            case 24576: return Sprite.TRANS_ROT180;
            default: return Sprite.TRANS_NONE;
        }
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
    }

    // Pixels in TYPE_USHORT_4444_ARGB (format 4444), the only format the game passes.
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format)
    {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
        {
            for (int col = 0; col < width; col++)
            {
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? (p >> 12 & 15) * 17 : 255;
                argb[row * width + col] = a << 24 | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 0x11;
            }
        }
        Image img = Image.createRGBImage(argb, width, height, true);
        g.drawRegion(img, 0, 0, width, height, transform(manipulation), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
