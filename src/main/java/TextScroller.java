/*
 * Draws a full-screen text scroller. initBuffers copies the font image into an offscreen buffer
 * and must run first. Each frame, drawScroller calls updateGlyphs, then buildStrip. updateGlyphs
 * reads the tiles of the seven visible characters as 16-bit ARGB pixels into one 240-wide row.
 * buildStrip copies each screen column from it with a sine-driven vertical rotation into a 176x32
 * strip, which is then drawn seven times down the screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScroller {
    Image buffer;

    static final int tileWidth = 32;
    static final int tileHeight = 32;
    /**
     * Ten 32-pixel glyph cells per row; five rows give 50 cells for the 48 charset entries.
     */
    static final int bufferWidth = 320;
    static final int screenWidth = 176;
    static final int screenHeight = 208;
    /**
     * Row stride of glyphPixels; seven tiles fill 224 of its 240 columns, and buildStrip reads at
     * most column 31+175=206.
     */
    static final int glyphStride = 240;

    static final String scrollText =
        "      at assembly 02    the mighty nebulon presents latest achievements in realtime routines...    ";

    Komplex app;

    public TextScroller(Komplex app) {
        this.app = app;
    }

    void initBuffers(Image font) {
        buffer = Image.createImage(bufferWidth, 5*tileHeight);
        buffer.getGraphics().drawImage(font, 0, 0, Graphics.TOP|Graphics.LEFT);
        glyphPixels = new short[glyphStride*tileHeight];
        stripPixels = new short[screenWidth*tileHeight];
    }

    /**
     * -1 means the scroller has not drawn yet; drawScroller latches the current time on first use
     * so the text begins at its start.
     */
    int startTime = -1;
    int lastStep = -1;
    short[] glyphPixels;
    short[] stripPixels;

    static final String charset = ",-. 0123456789:;(')?!ABCDEFGHIJKLMNOPQRSTUVWXYZ\"";

    void updateGlyphs() {
        // One step per 10 ms, and the scroll moves one pixel per step.
        int step = (app.getElapsedTime() - startTime)/10;
        if (step == lastStep)
            return;
        lastStep = step;
        int n = scrollText.length();
        int nx = 7;
        // First visible character; it advances every 32 steps. Example: step 100 gives offset 3,
        // and buildStrip uses 100%32=4 as the pixel shift.
        int offset = step/tileWidth;
        DirectGraphics dg = DirectUtils.getDirectGraphics(buffer.getGraphics());
        // copy the visible glyphs from the font sheet (10 per row) into one strip
        for (int i = 0; i < nx; ++i) {
            char c = scrollText.charAt((i + offset)%n);
            // Lowercase text is matched after uppercasing. Example: 'a' becomes 'A' at index 21,
            // so xa=1, ya=2 and the tile is read from (32,64).
            int idx = charset.indexOf(Character.toUpperCase(c));
            int xa = idx%10;
            int ya = idx/10;
            dg.getPixels(glyphPixels, i*tileWidth, glyphStride,
                         xa*tileWidth, ya*tileHeight,
                         tileWidth, tileHeight, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    void drawScroller(Graphics g) {
        if (startTime == -1)
            startTime = app.getElapsedTime();
        updateGlyphs();
        buildStrip();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Seven 32-pixel rows give 224 pixels, enough for the 208-pixel screen.
        for (int i = 0; i < 7; ++i) {
            dg.drawPixels(stripPixels, true, 0,
                          screenWidth, 0, i*tileHeight, screenWidth, tileHeight,
                          0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    // each screen column is the glyph column rotated vertically by a sine offset
    void buildStrip() {
        int step = (app.getElapsedTime() - startTime)/10;
        int ps = step%tileWidth;
        int phase = 128 + step/3;
        for (int i = 0; i < screenWidth; ++i) {
            // h is how many rows the column is rotated up; it varies along the screen and over
            // time.
            int h = ((phase + SineTable.sine[(i + step*2)&0x1ff])>>2)%tileWidth;
            int dc = i;
            {
                // Rows h..31 go to the top of the strip, then rows 0..h-1 below them. Example:
                // with h=5, rows 5..31 land at 0..26 and rows 0..4 at 27..31.
                int sc = ps + i + h*glyphStride;
                for (int row = h; row < tileHeight; ++row) {
                    stripPixels[dc] = glyphPixels[sc];
                    sc += glyphStride;
                    dc += screenWidth;
                }
            }
            {
                int sc = ps + i;
                for (int row = 0; row < h; ++row) {
                    stripPixels[dc] = glyphPixels[sc];
                    sc += glyphStride;
                    dc += screenWidth;
                }
            }
        }
    }
}
