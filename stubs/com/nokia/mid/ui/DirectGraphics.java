// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It draws through
// MicroEmulator's J2SEDisplayGraphics: its java.awt.Graphics2D blends and clips, its target
// image gives the pixels (MicroEmulator's own drawRGB neither blends nor clips).
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {

    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final J2SEDisplayGraphics target;

    DirectGraphics(Graphics g) {
        target = (J2SEDisplayGraphics) g;
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        Graphics2D g2 = (Graphics2D) target.getGraphics().create();
        g2.setColor(new Color(argbColor, true));
        g2.fillPolygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3);
        g2.dispose();
    }

    /**
     * The format argument is ignored; pixels are always written as 4444 ARGB.
     */
    public void getPixels(short[] pixels, int offset, int scanlength,
                          int x, int y, int width, int height, int format) {
        int[] argb = new int[width*height];
        target.getImage().getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                int c = argb[row*width + col];
                pixels[offset + row*scanlength + col] = (short) ((c >>> 16 & 0xf000)
                    | (c >> 12 & 0xf00) | (c >> 8 & 0xf0) | (c >> 4 & 0xf));
            }
        }
    }

    /**
     * Unlike the Nokia API, this stub ignores manipulation, so no flip or rotation is applied, and
     * it reads pixels as 4444 ARGB whatever format says.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                int p = pixels[offset + row*scanlength + col];
                int a = transparency ? (p >> 12 & 0xf)*0x11 : 0xff;
                image.setRGB(col, row, a << 24 | (p >> 8 & 0xf)*0x110000
                    | (p >> 4 & 0xf)*0x1100 | (p & 0xf)*0x11);
            }
        }
        Graphics2D g2 = target.getGraphics();
        g2.drawImage(image, x, y, null);
    }
}
