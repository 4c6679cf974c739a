/*
 * Drives the game from outside, as a user would: keys and touches go to the canvas through Host,
 * and results are read back by reflection from the statics of Assets, SoundPlayer and GameWorld
 * and from the record store. NAME_ASCENDING makes the j01 to j10 prefixes the run order, which the
 * tests depend on because each one relies on the screen, settings and records that the previous
 * one left. item, toItem, toMenu and toPage share the steps of moving through the menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game, played through its jobs in order as a user would: each test starts where the one
 * before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * These raw key codes are passed straight to keyPressed and keyReleased by Host.hold, not game
     * action masks.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, LEFT = -3, RIGHT = -4, DOWN = -2;

    static int item() {
        // mainPicGroup holds one row of item ids per menu page, so indexing it by the current page
        // and line gives the id of the highlighted item.
        byte[][] pages = (byte[][]) Host.get("Assets", "mainPicGroup");
        return pages[Host.num("Assets", "menuPageNow1")][Host.num("Assets", "menuLineNow1")];
    }

    static void toItem(int id) {
        // Moves right at most eight times, so an item that cannot be reached within eight moves
        // fails the assertion instead of looping forever.
        for (int i = 0; i < 8 && item() != id; i++) {
            Host.key(RIGHT);
        }
        assertEquals(id, item());
    }

    @Test
    public void j01StartRunsTheLoopOnTheCanvas() {
        Host.start();
        Host.untilScreen("SplashScreen");
        Host.frames(3);
        // The loop must be running on the Assets canvas, and that canvas must be what the display
        // currently shows.
        assertSame(Host.get("Assets", "instance"), Display.getDisplay(Host.midlet).getCurrent());
    }

    @Test
    public void j02SoundOnLoadsTheSoundsAndSavesLevel3() {
        Host.toSoundPrompt();
        Host.key(LEFT_SOFT);
        // Turning sound on loads three sounds at volume 100 and stores level 3 as the first byte
        // after the four ints of record 0.
        assertEquals(3, ((Object[]) Host.get("SoundPlayer", "snds")).length);
        assertEquals(100, Host.num("SoundPlayer", "volume"));
        assertEquals(3, Host.recordByte(0));
        assertEquals(0, ((Object[]) Host.get("Assets", "buttons")).length);
    }

    @Test
    public void j03LoadingScreenEasesTo100() {
        Host.until("the loading screen", () -> (Boolean) Host.get("Assets", "loading"));
        assertNotNull(Host.get("Assets", "loadingText"));
        Host.until("loading ends", () -> !(Boolean) Host.get("Assets", "loading"));
        // The shown progress must have reached 100 by the time loading ends.
        assertEquals(100, Host.num("Assets", "shownProgress"));
        Host.untilScreen("MenuScreen");
    }

    static void toMenu() {
        Host.untilScreen("MenuScreen");
        // Input is only acted on once the intro has ended; from the title (screenState 0), FIRE
        // opens the menu (screenState 1).
        Host.until("the intro ends", () -> Host.num(Host.screen(), "introState") == 3);
        if (Host.num("Assets", "screenState") == 0) {
            Host.key(FIRE);
            Host.until("the menu", () -> Host.num("Assets", "screenState") == 1);
        }
    }

    static void toPage(int page) {
        Host.key(FIRE);
        Host.until("menu page " + page, () -> Host.num("Assets", "currentMenuPage") == page);
    }

    @Test
    public void j04MenuBrowsesItsPagesAndGoesBackToTheTitle() {
        toMenu();
        assertEquals(3, item());
        Host.key(LEFT);
        assertEquals(2, item());
        toItem(5);
        toPage(1);
        Object help = Host.get("Assets", "menuScrollText");
        Host.key(DOWN);
        // DOWN on the help page must scroll its text down.
        assertTrue(Host.num(help, "scrollOffset") > 0);
        Host.key(RIGHT_SOFT);
        Host.until("the menu bar", () -> Host.num("Assets", "currentMenuPage") == 0);
        toItem(6);
        toPage(2);
        assertEquals("About page", ((String[]) Host.get(Host.get("Assets", "menuScrollText"), "lines"))[0]);
        Host.key(RIGHT_SOFT);
        Host.until("the menu bar", () -> Host.num("Assets", "currentMenuPage") == 0);
        // The first RIGHT_SOFT goes from a page back to the menu bar, and the second goes from the
        // bar back to the title.
        Host.key(RIGHT_SOFT);
        Host.until("the title", () -> Host.num("Assets", "screenState") == 0);
    }

    @Test
    public void j05DifficultyWrapsAndStartsANewGame() {
        toMenu();
        toItem(3);
        Host.key(FIRE);
        Host.until("difficulty", () -> Host.num("Assets", "screenState") == 3);
        Host.key(LEFT);
        assertEquals(2, Host.num(Host.screen(), "difficulty"));
        Host.key(RIGHT);
        Host.key(RIGHT);
        Host.key(FIRE);
        Host.untilScreen("StageSelect");
        // Starting a new game writes record 1 with 0 as its first int and 5 as its third.
        assertEquals(0, Host.recordInt(1, 0));
        assertEquals(5, Host.recordInt(1, 2));
        assertEquals(1, Host.call("Assets", "getStat", 2));
    }

    @Test
    public void j06StageSelectStoresTheStageAndItsMap() {
        Host.until("browsing", () -> Host.num("Assets", "screenState") == 1);
        // The canvas is hidden while browsing, so the next key only unpauses it; the FIRE after
        // that chooses the stage, which stores map 1 in setting 1 for GameWorld to read.
        Host.call(Host.get("Assets", "instance"), "hideNotify");
        Host.key(DOWN);
        assertEquals(false, Host.get("Assets", "paused"));
        Host.key(FIRE);
        assertEquals(1, Host.call("Assets", "getSettingInt", 1));
        Host.untilScreen("GameWorld");
    }

    static Object player() {
        return Host.get("GameWorld", "player");
    }

    static void openGameMenu() {
        Host.key(RIGHT_SOFT);
        assertNotNull(Host.get("Assets", "mainPicGroup"));
        assertEquals(0, item());
    }

    @Test
    public void j07StageMovesThePlayerAndItsMenuGoesBack() {
        Host.settle();
        Object first = player();
        // Holding RIGHT moves the player by STEP each frame. The view centres on it, so originX is
        // posX minus half of the 240-pixel width.
        Host.hold(RIGHT, 5);
        int x = Host.num(first, "posX");
        assertTrue(x > 0);
        assertEquals(x - 120, Host.num("Viewport", "originX"));
        Host.hold(LEFT, 2);
        assertTrue((Boolean) Host.get(first, "flipH"));
        assertTrue(Host.num(first, "posX") < x);
        openGameMenu();
        // FIRE on item 0 closes the in-game menu.
        Host.key(FIRE);
        assertEquals(null, Host.get("Assets", "mainPicGroup"));
        openGameMenu();
        toItem(1);
        toPage(7);
        Host.key(RIGHT_SOFT);
        // RIGHT_SOFT on page 7 closes the menu and replaces the player with a new one at x 0,
        // while LEFT_SOFT on the same page leaves for MenuScreen.
        assertEquals(null, Host.get("Assets", "mainPicGroup"));
        assertNotSame(first, player());
        assertEquals(0, Host.num(player(), "posX"));
        openGameMenu();
        toItem(1);
        toPage(7);
        Host.key(LEFT_SOFT);
        Host.untilScreen("MenuScreen");
    }

    @Test
    public void j08HiddenCanvasPausesUntilAKey() {
        Host.until("the intro ends", () -> Host.num(Host.screen(), "introState") == 3);
        Host.call(Host.get("Assets", "instance"), "hideNotify");
        assertTrue((Boolean) Host.get("Assets", "paused"));
        // The key that ends the pause must not act on the title as well, so screenState stays 0.
        Host.key(DOWN);
        assertEquals(false, Host.get("Assets", "paused"));
        assertEquals(0, Host.num("Assets", "screenState"));
    }

    @Test
    public void j09SavedRecordsAreReadBack() {
        assertEquals(1, Host.recordInt(0, 0));
        Host.call("Assets", "setSettingInt", 2, 99);
        // Setting 2 is changed only in memory; loading record 1 must restore the 5 that j05 saved.
        assertTrue((Boolean) Host.call("Assets", "loadData", 1));
        assertEquals(5, Host.call("Assets", "getSettingInt", 2));
    }

    @Test
    public void j10SoundLevelsCycleAndAreSaved() {
        assertEquals(1, Host.num("SoundPlayer", "currentIndex"));
        toMenu();
        toItem(7);
        Host.key(FIRE);
        int[] volumes = {0, 33, 66, 100};
        for (int level = 0; level < 4; level++) {
            // The highlighted row is 8 plus the current level, and FIRE moves to the next level:
            // from level 3 left by j02 (row 11, volume 100) to level 0 with volume 0, then 33, 66
            // and 100.
            assertEquals(8 + (level + 3) % 4, item());
            Host.key(FIRE);
            assertEquals(volumes[level], Host.num("SoundPlayer", "volume"));
        }
        // A fifth press wraps the level from 3 back to 0, and that 0 is the level that gets saved.
        Host.key(FIRE);
        Host.key(RIGHT_SOFT);
        // Back from the sound row returns to the item that opened it, and saves the level.
        assertEquals(7, item());
        assertEquals(0, Host.recordByte(0));
    }
}
