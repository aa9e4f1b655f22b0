// Stand-in for the Nokia UI API's Sound, which no registry serves: plays the WAV data through
// javax.sound.sampled. Where no line can be had (no audio device), play says why and returns.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {

    public static final int FORMAT_WAV = 5;

    private final byte[] data;

    private Clip clip;

    /**
     * Unlike Nokia's Sound, this stub ignores type and reads all data as WAV.
     */
    public Sound(byte[] data, int type) {
        this.data = data;
    }

    // loop: how many times to play, 0 for ever
    public void play(int loop) {
        try {
            if (clip == null) {
                Clip c = AudioSystem.getClip();
                c.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
                clip = c;
            }
            clip.stop();
            clip.setFramePosition(0);
            clip.loop(loop - 1);
        } catch (Exception e) {
            System.out.println("Sound: not played: " + e);
        }
    }
}
