/*
 * MIDlet entry point: the constructor stores itself in GameUtils, builds the Assets game, reads
 * the MoreGameUrl property and starts a thread that runs game.doLogic. pauseApp stops sound and
 * sets Assets.paused.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet  extends MIDlet implements Runnable {

    public Assets game;

    public GameMIDlet() {
        System.out.println();
        GameUtils.midlet = this;
        System.out.println();
        game = new Assets();
        Assets.moreGameUrl = getAppProperty("MoreGameUrl");
        System.out.println("moreGameURL: "+Assets.moreGameUrl);
       
        (new Thread(this)).start();
        System.out.println();
    }

    public void startApp() {
    }

    public void pauseApp() {
        SoundPlayer.stopSound();
        Assets.paused = true;
    }

    public void destroyApp(boolean b) {
        notifyDestroyed();
    }

    /**
     * Returns only after the main loop ends, then shuts the application down.
     */
    public void run() {
        game.doLogic();
        destroyApp(true);
    }
}
