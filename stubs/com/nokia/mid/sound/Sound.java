/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound.Sound), which no registry serves: only what
 * Two Dragons calls, handed on to MIDP 2.0's javax.microedition.media. A machine with no audio
 * device stays silent instead of stopping the game.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {

    public static final int FORMAT_WAV = 5;

    private Player player;

    public Sound(byte[] data, int type) {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        } catch (Exception e) {
            player = null;
        }
    }

    public void play(int loop) {
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
