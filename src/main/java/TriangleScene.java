/*
 * Plays back a precomputed flat-shaded animation from a binary resource. The data holds a 512-byte
 * block of 2-byte x,y vertices per frame, then 4-byte triangle records from offset 0x6000 (three
 * vertex indices and a colour index). The constructor builds the palette and splits the triangle
 * records into per-frame segments. render picks one frame per 100 ms, looping over 40, and fills
 * each triangle.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TriangleScene {
    Komplex app;
    
    byte[] pooData;
    
    public TriangleScene(Komplex app) {
        this.app = app;
        palette = new int[256];
        segmentOffsets = new int[65];
        // 6x6x6 colour cube palette
        for (int i = 0; i < 256; ++i) {
            // Each channel is a base-6 digit scaled by 42. Example: i=43 gives 1,1,1, so 42 each,
            // colour 0xff2a2a2a.
            int c = ((i/6)/6)*42;
            int m = (i/6)%6*42;
            int y = i%6*42;
            palette[i] = 0xff000000 | (c << 16) | (m << 8) | y;
        }
        try {
            InputStream is = getClass().getResourceAsStream("/poo.bin");
            // Expected resource length in bytes.
            pooData = app.readFully(is, 85272);
            is.close();
        } catch (Exception e) {

        }
        // a new segment starts wherever the first vertex index drops
        int last = 256;
        int offset = 0x6000;
        int k = 0;
        while (k < 46) {
            if ((pooData[offset] & 0xff) < last) {
                System.out.println(k + " " + offset);
                segmentOffsets[k++] = offset;
            }
            last = pooData[offset] & 0xff;
            offset += 4;
        }
        System.out.println("X");
        segmentOffsets[k] = pooData.length;
    }

     int[] palette;
     int[] segmentOffsets;
     void render(Graphics g) {
         // 500x500 covers the whole 176x208 screen.
         g.setColor(0xff000000);
         g.fillRect(0, 0, 500, 500);
         DirectGraphics dg = DirectUtils.getDirectGraphics(g);
         final byte[] d = pooData;
         // Example: t=53250 gives 532%40, frame 12.
         int currentPart = (app.getElapsedTime()/100)%40;
         int segmentLength = segmentOffsets[currentPart + 1] - segmentOffsets[currentPart];
         for (int k = 0; k < segmentLength; k += 4) {
             int i = segmentOffsets[currentPart] + k;
             int x0, y0, x1, y1, x2, y2;
             int idx0, idx1;
             int i0 = (d[i + 0] & 0xff);
             int i1 = (d[i + 1] & 0xff);
             int i2 = (d[i + 2] & 0xff);
             // Two bytes per vertex plus the frame's block. Example: frame 12, vertex 7 reads
             // bytes 6158 and 6159.
             idx0 = i0*2 + currentPart*512; 
             idx1 = i1*2 + currentPart*512;
             int idx2 = i2*2 + currentPart*512;
             x0 = (d[idx0]&0xff); y0 = (d[idx0+1]&0xff);
             x1 = (d[idx1]&0xff); y1 = (d[idx1+1]&0xff);
             x2 = (d[idx2]&0xff); y2 = (d[idx2+1]&0xff);
             int color = palette[d[i+3]&0xff];
             dg.fillTriangle(x0, y0, x1, y1, x2, y2, color);
         }
    }
}
