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
        new Game();
        // The constructor stores itself in Game.instance, so the instance must exist before start
        // is called on it.
        Game.instance.start();
    }

    public void pauseApp()
    {
        notifyPaused();
    }

    public void destroyApp(boolean flag)
    {
        notifyDestroyed();
    }

    public static RealFootball instance;
}
