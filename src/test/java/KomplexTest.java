/*
 * Runs Komplex inside a windowless MicroEmulator and checks its intro, sound loop, pause, quit
 * key, text scroller and triangle scene, either through its fields or by reading back a 176×208
 * image painted at an elapsed time the test chooses. Each test starts the MIDlet afresh through
 * start. paint pauses any running loop first, so the frame depends only on the time the test sets.
 * CountingSound takes the place of the MIDlet's sound, so calls to play can be counted without any
 * audio output.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import com.nokia.mid.sound.Sound;

public class KomplexTest {

    // MicroEmulator without a window starts Komplex as the phone does
    static Komplex start() {
        // Set before the emulator starts, so AWT opens no window.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Komplex"});
        return (Komplex) MIDletBridge.getCurrentMIDlet();
    }

    // stops the animation loop, then paints the canvas at time t
    static int[] paint(Komplex k, int t, int frames) throws Exception {
        // The 100 ms wait gives the loop thread time to stop before elapsedTime is overwritten.
        if (k.thread != null) {
            k.pauseApp();
            Thread.sleep(100);
        }
        Image screen = Image.createImage(176, 208);
        k.elapsedTime = t;
        for (int i = 0; i < frames; ++i)
            k.canvas.paint(screen.getGraphics());
        int[] pixels = new int[176*208];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        return pixels;
    }

    /**
     * Counts the pixels that differ from the top-left one, which is taken as the background; a
     * single 16×16 square gives 256, so a result above 16*16 means more than that area differs.
     */
    static int squarePixels(int[] pixels) {
        int n = 0;
        for (int i = 0; i < pixels.length; ++i)
            if (pixels[i] != pixels[0])
                ++n;
        return n;
    }

    /**
     * Overrides play so that nothing is decoded and each call is only counted; the empty WAV data
     * passed to super is never read.
     */
    static class CountingSound extends Sound {
        int plays;

        CountingSound() {
            super(new byte[0], FORMAT_WAV);
        }

        public void play(int loop) {
            ++plays;
        }
    }

    @Test
    public void introShowsPictureWithSquaresThenFadesToBlack() throws Exception {
        Komplex k = start();
        int[] picture = paint(k, 1000, 1);
        assertTrue((picture[0] & 0xff) > 0x80);
        assertTrue(squarePixels(picture) > 16*16);
        int[] faded = paint(k, 9500, 100);
        // The mask keeps the high nibble of each channel, so this holds only if every channel of
        // the corner pixel is below 0x10.
        assertTrue((faded[0] & 0xf0f0f0) == 0);
        assertTrue(squarePixels(faded) > 16*16);
    }

    @Test
    public void soundLoopReplaysEvery8Seconds() throws Exception {
        Komplex k = start();
        assertEquals(64040, k.soundData.length);
        CountingSound sound = new CountingSound();
        k.sound = sound;
        // 8.5 s spans one 8 s boundary but not two, so exactly one replay should reach the
        // counting sound.
        Thread.sleep(8500);
        assertEquals(1, sound.plays);
        k.pauseApp();
    }

    @Test
    public void pauseAppStopsBothLoops() throws Exception {
        Komplex k = start();
        CountingSound sound = new CountingSound();
        k.sound = sound;
        k.pauseApp();
        Thread.sleep(100);
        // The time is read after the pause has settled; the 8.5 s that follow must leave it
        // unchanged and produce no replay.
        int t = k.getElapsedTime();
        Thread.sleep(8500);
        assertEquals(t, k.getElapsedTime());
        assertEquals(0, sound.plays);
    }

    @Test
    public void rightSoftKeyQuitsToTheLauncher() throws Exception {
        Komplex k = start();
        k.canvas.keyPressed(-7);
        assertNull(k.thread);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Thread.sleep(100);
        int t = k.getElapsedTime();
        Thread.sleep(100);
        assertEquals(t, k.getElapsedTime());
    }

    @Test
    public void scrollerShowsTheTextsGlyphsWithColumnsRotatedBySine() throws Exception {
        Komplex k = start();
        // each cell of the glyph sheet in its own colour, with a white top row
        Image sheet = Image.createImage(320, 160);
        Graphics g = sheet.getGraphics();
        // 50 cells laid out 10 across and 32 px square; cell n has red n%16*0x11 and green
        // n/16*0x11, e.g. n=17 gives 0x111100.
        for (int n = 0; n < 50; ++n) {
            g.setColor(n%16*0x110000 | n/16*0x1100);
            g.fillRect(n%10*32, n/10*32, 32, 32);
            g.setColor(0xffffff);
            g.fillRect(n%10*32, n/10*32, 32, 1);
        }
        k.textScroller.initBuffers(sheet);
        paint(k, 18000, 1);
        // 6 glyphs on, the screen shows "at asse"
        int step = 6*32;
        // The test assumes one pixel of scroll per 10 ms, so 1920 ms later the text has moved 192
        // px, six glyphs.
        int[] pixels = paint(k, 18000 + 10*step, 1);
        for (int x = 0; x < 176; ++x) {
            char c = TextScroller.scrollText.charAt(6 + x/32);
            int n = TextScroller.charset.indexOf(Character.toUpperCase(c));
            // + binds tighter than >> and &; for x=0, sine[384] is -127, so h = (128+64-127 >>
            // 2)%32 = 16.
            int h = (128 + step/3 + SineTable.sine[x + 2*step & 0x1ff] >> 2)%32;
            for (int y = 0; y < 32; ++y) {
                // The glyph column is rotated down by h rows, so its white top row lands at
                // y=(32-h)%32, which is y=16 when h=16.
                int glyph = y == (32 - h)%32 ? 0xffffff : n%16*0x110000 | n/16*0x1100;
                assertEquals(0xff000000 | glyph, pixels[y*176 + x]);
            }
        }
    }

    @Test
    public void triangleSceneDrawsTheCurrentPartOfPooBin() throws Exception {
        Komplex k = start();
        TriangleScene scene = k.triangleScene;
        byte[] d = scene.pooData;
        // segments begin where the first vertex index drops
        assertEquals(0x6000, scene.segmentOffsets[0]);
        for (int s = 1; s < 46; ++s)
            assertTrue((d[scene.segmentOffsets[s]]&0xff) < (d[scene.segmentOffsets[s] - 4]&0xff));
        assertEquals(85272, scene.segmentOffsets[46]);
        // part 23: its last triangle is drawn last, in its palette colour, on black
        int[] pixels = paint(k, 54300, 1);
        // Records are 4 bytes (three vertex indices, then a palette index), so the last record of
        // part 23 ends where segment 24 begins.
        int i = scene.segmentOffsets[24] - 4;
        int x = 0, y = 0;
        // Part 23's 512-byte vertex table holds an x,y byte pair for each vertex; the sums divided
        // by 3 give the centroid, which lies inside the triangle.
        for (int v = 0; v < 3; ++v) {
            x += d[23*512 + (d[i + v]&0xff)*2]&0xff;
            y += d[23*512 + (d[i + v]&0xff)*2 + 1]&0xff;
        }
        assertEquals(scene.palette[d[i + 3]&0xff], pixels[y/3*176 + x/3]);
        assertEquals(0xff000000, pixels[0]);
    }
}
