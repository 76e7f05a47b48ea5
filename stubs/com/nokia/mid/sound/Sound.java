// Stand-in for the Nokia UI API's Sound, which no registry serves. These machines have no sound
// device: it keeps the state that the game reads, and hands WAV data (type 5) to MMAPI, which plays
// it where a device exists. Tone data (type 1) is not played.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Sound implements PlayerListener
{
    private static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;
    private static final int FORMAT_WAV = 5;

    private byte[] data;
    private int type;
    private Player player;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    public void init(byte[] data, int type)
    {
        stop();
        this.data = data;
        this.type = type;
        player = null;
    }

    public int getState()
    {
        return state;
    }

    // loops 0 plays until stopped.
    public void play(int loops)
    {
        stop();
        try
        {
            if (player == null && type == FORMAT_WAV)
            {
                player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                player.addPlayerListener(this);
            }
            if (player != null)
            {
                player.setLoopCount(loops == 0 ? -1 : loops);
                player.start();
                state = SOUND_PLAYING;
            }
        }
        catch (Throwable e)
        {
            player = null; // no device to play on
        }
    }

    public void stop()
    {
        state = SOUND_STOPPED;
        try
        {
            if (player != null)
            {
                player.stop();
            }
        }
        catch (Throwable e)
        {
        }
    }

    public void playerUpdate(Player p, String event, Object eventData)
    {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event))
        {
            state = SOUND_STOPPED;
        }
    }
}
