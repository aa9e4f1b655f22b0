import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import com.nokia.mid.sound.Sound;

public class KomplexTest {

    // MicroEmulator without a window starts Komplex as the phone does
    static Komplex start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Komplex"});
        return (Komplex) MIDletBridge.getCurrentMIDlet();
    }

    // stops the animation loop, then paints the canvas at time t
    static int[] paint(Komplex k, int t, int frames) throws Exception {
        if (k.thread != null) {
            k.pauseApp();
            Thread.sleep(100);
        }
        Image screen = Image.createImage(176, 208);
        for (int i = 0; i < frames; ++i) {
            k.elapsedTime = t;
            k.canvas.paint(screen.getGraphics());
        }
        int[] pixels = new int[176*208];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        return pixels;
    }

    static int squarePixels(int[] pixels) {
        int n = 0;
        for (int i = 0; i < pixels.length; ++i)
            if (pixels[i] != pixels[0])
                ++n;
        return n;
    }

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
        assertTrue((faded[0] & 0xf0f0f0) == 0);
        assertTrue(squarePixels(faded) > 16*16);
    }

    @Test
    public void soundLoopReplaysEvery8Seconds() throws Exception {
        Komplex k = start();
        assertEquals(64040, k.soundData.length);
        CountingSound sound = new CountingSound();
        k.sound = sound;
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
}
