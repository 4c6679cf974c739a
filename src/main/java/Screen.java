import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, driven by the main loop in Assets: postProcess after each state change,
 * doLogic once a frame, drawOverlay from paint.
 */
public interface Screen {
    void postProcess();

    void doLogic();

    void drawOverlay(Graphics g);
}
