/*
 * A MIDlet that runs a timed full-screen demo. startApp loads the images, builds the text scroller
 * and triangle scene, and starts a WAV sound that a second thread replays. It then starts a render
 * thread on DemoCanvas. Each pass of that thread stores elapsed milliseconds on the MIDlet and
 * repaints synchronously, and paint picks a scene by that time. The shared field thread acts as
 * the run flag: pauseApp and destroyApp set it to null, which ends both loops at their next check.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Komplex extends MIDlet {

    /**
     * Milliseconds since the render thread began, written once per loop by DemoCanvas.run and read
     * by paint and both scenes through getElapsedTime.
     */
    int elapsedTime;

    long startTime;

    int getElapsedTime() {
        return elapsedTime;
    }

    Image backgroundImage;

    /**
     * ARGB fill colours for the moving squares; paint indexes with i&3, so four entries are
     * needed.
     */
    static final int[] colors = new int[] {
        0x302030FF, 0x30FF3011, 0x30C0CC33, 0x30C030FF,
    };

    Image fontImage;

    int tickCounter = 0;
    int errorCount = 0;

    String status = "xxx";

    DemoCanvas canvas;

    TextScroller textScroller;

    TriangleScene triangleScene;

    byte[] soundData;

    Sound sound;
	
   	    /**
   	     * Loops because read may return fewer bytes than asked; if the stream ends early the
   	     * remaining bytes stay zero and the full-size array is still returned.
   	     */
   	    byte[] readFully(InputStream is, int size) throws IOException {
		byte[] buffer = new byte[size];
		int offset = 0;
		while (offset < buffer.length) {
            int read =  is.read(buffer, offset, buffer.length - offset);
            if (read < 0)
                break;
			offset += read;
		}
		return buffer;
	}
	
    void startSound() {
        try {
			soundData = readFully(getClass().getResourceAsStream("/loop.wav"), 64040);
			sound = new Sound(soundData, Sound.FORMAT_WAV);
			// Plays the clip once; the thread below repeats it.
			sound.play(1);
        } catch (IOException ioe) {
			ioe.printStackTrace();
            status = ioe.toString();
        }
    }
	
    public void startApp() {
        Display display = Display.getDisplay(this);

        try {
            backgroundImage = Image.createImage("/forum.png");
            fontImage = Image.createImage("/font.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Built before the canvas thread starts because paint dereferences both objects.
        textScroller = new TextScroller(this);
        textScroller.initBuffers(fontImage);
        triangleScene = new TriangleScene(this);

        try {
            startSound();
            // replays the sound loop every 8 seconds while the demo runs
            new Thread(new Runnable() {
                public void run() {
                    for (;;) {
                        try {
                            Thread.sleep(8000);
                        } catch (InterruptedException ie) {
                            
                        }
                        // The check comes after the sleep, so this loop ends up to 8 s after the
                        // flag is cleared; by the first check startApp has normally assigned
                        // thread below.
                        if (thread == null) 
                            break;
                            
                        sound.play(1);
                    }
                }
            }).start();
        } catch (Throwable e) {
        }
        
        canvas = new DemoCanvas(this);
        // The canvas is both the Runnable and the displayed screen.
        thread = new Thread(canvas);
        System.out.println("start");
        thread.start();

        display.setCurrent(canvas);
        DeviceControl.setLights(0, 100);
        System.out.println("xxx");
    }

    Thread thread;

    public void pauseApp() {
        // Clearing the flag stops the render and replay loops; a later startApp starts new ones.
        thread = null;
    }

    public void destroyApp(boolean unconditional) {
        thread = null;

        Display display = Display.getDisplay(this);
        display.setCurrent(null);
    }

    public void quit() {
        destroyApp(false);
        // destroyApp runs first so both loops see the cleared flag before the platform is told the
        // MIDlet has ended.
        notifyDestroyed();
    }

    static class DemoCanvas
        extends FullCanvas
        implements Runnable
    {

        private final Komplex owner;

        /**
         * Counts loop passes; paint does not read it.
         */
        int frame;

        DemoCanvas(Komplex owner) {
            this.owner = owner;
            frame = 0;
        }

        protected void keyPressed(int keyCode) {
            switch (keyCode) {
              // right soft key
              case -7:
                owner.quit();
                break;
            }
        }

        public void run() {
            // Set here, so the timeline counts from when rendering begins, not from startApp.
            owner.startTime = System.currentTimeMillis();
            for (;;) {
                if (owner.thread == null) 
                    break;

                try {
                    owner.elapsedTime = (int) (System.currentTimeMillis() - owner.startTime);
                    ++frame;
                    repaint();
                    // serviceRepaints blocks until paint returns, so elapsedTime cannot change
                    // during a paint and each pass draws one frame.
                    serviceRepaints();
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                    
                }
            }
        }

        protected void paint(Graphics g) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            int t = owner.getElapsedTime();
            // Timeline: under 9000 ms background plus squares, 9000 to 18000 squares only, 18000
            // to 50000 the scroller, then the triangle scene.
            if (t >= 18000) {
                if (t < 50000)
                    owner.textScroller.drawScroller(g);
                else
                    owner.triangleScene.render(g);
                return;
            }
            // Once the background stops being redrawn, the translucent overlay below only dims the
            // previous frame, so the squares leave fading trails.
            if (t < 9000)
                g.drawImage(owner.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            // translucent black overlay over the whole screen
            dg.fillTriangle(0, 0, 0, 208, 176, 208, 0x0f000000);
            // Together the two triangles cover the full 176x208 screen.
            dg.fillTriangle(176, 208, 176, 0, 0, 0, 0x0f000000);
            int x, y;
            int a = 3*t;
            for (int i = 0; i < 30; ++i) {
                int c = colors[i&3];
                // Each square uses a different divisor so they drift apart. Since & binds looser
                // than +, the whole sum is masked to 0..511. Example with t=1000 and i=0: a=3000,
                // x index 3000*14/180=233, y index 3000*9/125+300=516, masked to 4.
                x = (128 + SineTable.sine[(a + i)*14/(180 + i)&0x1ff]) + 48;
                y = (128 + SineTable.sine[(a + i)*9/(125 + i) + 300 + i&0x1ff]) + 80;
                // Halving also halves the fixed offsets, so 48 and 80 become 24 and 40 pixels.
                x = x >> 1;
                y = y >> 1;
                // The two triangles form a 16x16 square.
                dg.fillTriangle(x, y, x, y + 16, x + 16, y + 16, c);
                dg.fillTriangle(x + 16, y + 16, x + 16, y, x, y, c);
            }
        }

    }

}
