/** World position of the screen's top-left corner; sprites are drawn relative to it. */
public final class Viewport {
    /**
     * GameWorld keeps this at the player's position minus half the screen.
     */
    public static int originX;
    public static int originY;
}
