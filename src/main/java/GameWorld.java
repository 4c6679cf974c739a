import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage screen (screen 6): loads the sprites of the map chosen in stage select, shows the
 * player, walks it left and right with the view following, and opens the in-game menu.
 */
public final class GameWorld implements Screen {
    private static final int PLAYER = 3;
    private static final int PLAYER_LIST = 0;
    private static final int STEP = 4;

    public static Sprite player;
    private static SpriteLists lists;

    public GameWorld() {
        Assets.startLoadingProgress();
        // Stage select stores the map of the chosen stage in setting 1.
        int map = Assets.getSettingInt(1);
        Sprite.loadSprites(map);
        // Each map's row lists the sprite ids it uses. Each id's pak becomes one image per entry
        // and is released before the next pak loads.
        for (int i = 0; i < GameResources.stateFrames[map].length; i++) {
            int id = GameResources.stateFrames[map][i];
            GameUtils.loadResourcePak("/sprite/" + GameResources.resourceNames[id] + ".pak");
            Assets.spriteImages[id] = new Image[GameUtils.resourcePak.length];
            for (int j = 0; j < Assets.spriteImages[id].length; j++) {
                Assets.spriteImages[id][j] = GameUtils.getImage(j);
            }
            // The next loadResourcePak replaces resourcePak, so this id's images must be taken out
            // before then.
            GameUtils.releaseResources();
        }
        lists = new SpriteLists();
        createplayer();
    }

    /** Puts a new player at the stage's start, in place of any earlier one. */
    public static void createplayer() {
        // player is static and outlives this screen. A repeat call first takes the current player
        // out of the player list.
        if (player != null) {
            lists.remove(PLAYER_LIST, player);
        }
        player = Sprite.create(PLAYER, 0, 0, (byte) 0);
        SpriteLists.append(PLAYER_LIST, player);
        follow();
    }

    private static void follow() {
        // Halving the screen size centres the player. On a 240-wide screen originX is posX - 120.
        Viewport.originX = player.posX - (Assets.screenWidth >> 1);
        Viewport.originY = player.posY - (Assets.screenHeight >> 1);
    }

    public final void postProcess() {
    }

    public final void doLogic() {
        // While paused, nothing else runs this frame, and any key press resumes.
        if (Assets.paused) {
            if (Assets.getPressedKey(-1)) {
                Assets.paused = false;
            }
            return;
        }
        // An open menu takes all input, so the player and the animations stand still.
        if (Assets.mainPicGroup != null) {
            // -2 is back on the menu's top page.
            if (Assets.updatemenu() == -2) {
                Assets.menuSetNull();
            }
            return;
        }
        if (Assets.getPressedKey(131072)) {
            // Page 2: resume, return to main menu, sound, help, about.
            Assets.menuInit(2, 0, 0);
            return;
        }
        // The player faces right unflipped.
        if (Assets.getCurrentKey(16400)) {
            // Flip only when the facing changes, because toggleFlip inverts the current state.
            if (!player.flipH) {
                player.toggleFlip(1);
            }
            player.moveBy(-STEP, 0);
        } else if (Assets.getCurrentKey(32832)) {
            if (player.flipH) {
                player.toggleFlip(1);
            }
            player.moveBy(STEP, 0);
        }
        // Every sprite in every list advances one frame, and only on unpaused frames with no menu
        // open.
        for (int i = 0; i < SpriteLists.array.length; i++) {
            for (int j = 0; j < SpriteLists.array[i].length; j++) {
                SpriteLists.array[i][j].stepFrame();
            }
        }
        // Following after the move lets this frame's paint use the new view.
        follow();
    }

    public final void drawOverlay(Graphics g) {
        // The screen is cleared to opaque black first. Lists paint in order, so later lists draw
        // on top.
        Assets.fillScreen(g, 0xFF000000);
        for (int i = 0; i < SpriteLists.array.length; i++) {
            for (int j = 0; j < SpriteLists.array[i].length; j++) {
                SpriteLists.array[i][j].paint(g);
            }
        }
        // The menu draws last, over the stage.
        if (Assets.mainPicGroup != null) {
            Assets.drawMenu(g);
        }
    }
}
