import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * A second run, in a host of its own: sound off by touch, a saved game continued on another
 * stage, then the exit pages end the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReturningPlayerTest {
    /**
     * Tests run in name order, a1 to a3, each continuing from the last.
     */
    @Test
    public void a1SoundOffByTouchingTheRightButton() {
        Host.toSoundPrompt();
        Object off = ((Object[]) Host.get("Assets", "buttons"))[1];
        // The touch lands one pixel inside the off button's corner.
        Host.touch(Host.num(off, "x") + 1, Host.num(off, "y") + 1);
        assertEquals(0, Host.num("SoundPlayer", "volume"));
        assertEquals(0, ((Object[]) Host.get("SoundPlayer", "snds")).length);
        // Sound off loads no sounds and saves level 0.
        assertEquals(0, Host.recordByte(0));
        // A game saved earlier reached stage 2.
        Host.call("Assets", "setSettingInt", 0, 2);
        // Writes the settings to record 1, where a new run's menu finds the saved game.
        Host.call("Assets", "saveData", 1);
    }

    static void toStageSelect() {
        JobsTest.toMenu();
        // With a saved game, the menu opens on item 4 instead of 3.
        assertEquals(4, JobsTest.item());
        Host.key(JobsTest.FIRE);
        Host.until("difficulty", () -> Host.num("Assets", "screenState") == 3);
        // Fire keeps the difficulty unchanged.
        Host.key(JobsTest.FIRE);
        Host.untilScreen("StageSelect");
        Host.until("browsing", () -> Host.num("Assets", "screenState") == 1);
    }

    @Test
    public void a2ContinueFliesToAnotherStageAndLoadsItsMap() {
        toStageSelect();
        Host.key(JobsTest.RIGHT_SOFT);
        Host.untilScreen("MenuScreen");
        toStageSelect();
        // The saved setting 0 puts stage select on stage 2.
        assertEquals(2, Host.num(Host.screen(), "currentStage"));
        Host.key(JobsTest.LEFT);
        // The cursor moves over several frames, so wait until it lands.
        Host.until("the cursor arrives", () -> Host.num(Host.screen(), "cursorStage") == 1);
        Host.key(JobsTest.FIRE);
        // The farthest stage stays reachable after choosing an earlier one.
        assertEquals(2, Host.call("Assets", "getSettingInt", 0));
        Host.untilScreen("GameWorld");
        short[][][] frames = (short[][][]) Host.get("Sprite", "frameTable");
        // Map 10 is the second stage's; sprite 41 is in map 1's row but not in this one.
        for (int id : ((int[][]) Host.get("GameResources", "stateFrames"))[10]) {
            assertNotNull(frames[id]);
        }
        // A sprite outside the chosen map's row stays unloaded.
        assertNull(frames[41]);
    }

    @Test
    public void a3ExitPagesEndTheProgram() {
        Host.key(JobsTest.RIGHT_SOFT);
        JobsTest.toItem(1);
        JobsTest.toPage(7);
        Host.key(JobsTest.LEFT_SOFT);
        JobsTest.toMenu();
        Host.key(JobsTest.LEFT);
        assertEquals(2, JobsTest.item());
        JobsTest.toPage(6);
        Host.key(JobsTest.LEFT_SOFT);
        // Left soft on page 6 asks for confirmation, and right soft then ends the program.
        assertTrue((Boolean) Host.get("Assets", "exitConfirm"));
        Host.key(JobsTest.RIGHT_SOFT);
        Host.until("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
        assertTrue((Boolean) Host.get("Assets", "stopped"));
        // Sounds cleared at the end can be added again.
        Host.call("GameUtils", "loadResourcePak", "/sound.pak");
        Host.call("SoundPlayer", "addSound", 0, -1);
        assertEquals(1, ((Object[]) Host.get("SoundPlayer", "snds")).length);
    }
}
