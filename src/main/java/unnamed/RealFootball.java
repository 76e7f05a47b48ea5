package unnamed;

import javax.microedition.midlet.MIDlet;

public class RealFootball extends MIDlet
{
    public RealFootball()
    {
        System.gc();
        instance = this;
    }
    public void startApp()
    {
        // A resumed MIDlet goes on with the game that it has.
        if(Game.instance != null)
            return;
        new Game();
        // The constructor stores itself in Game.instance, so the instance must exist before start
        // is called on it.
        Game.instance.start();
    }

    public void pauseApp()
    {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public static RealFootball instance;
}
