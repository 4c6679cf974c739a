/*
 * Checks Assets' fade counter and the close-then-open screen transition. The host is started once
 * for the class, and the transition test paints a real Assets canvas into an off-screen 240x320
 * image, where the transition state can be read back through Assets.event and a pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssetsTest {
    @BeforeClass
    public static void device() {
        Host.start();
    }

    @Test
    public void fadeClimbsByItsStepUntilOpaqueAndClearsWhenStopped() {
        // With a step of 51 the fade needs five updates, because 5 × 51 = 255; after the first
        // four the state still reports not finished.
        Assets.openCircleFade(true, 0, 0, 10, 10, 0x123456, 51);
        for (int i = 0; i < 4; i++) {
            Assets.updatefade();
            assertArrayEquals(new boolean[] {true, false}, Assets.getFadeState());
        }
        Assets.updatefade();
        assertArrayEquals(new boolean[] {true, true}, Assets.getFadeState());
        // Once finished, the fade colour is opaque black, not the 0x123456 that was passed in.
        assertEquals(0xFF000000, Assets.fadeColor);
        Assets.openCircleFade(true, 0, 0, 10, 10, 0, 900);
        // A step of 900 is capped at 255, so a single update finishes the fade.
        assertEquals(255, Assets.fadeStep);
        Assets.updatefade();
        assertTrue(Assets.getFadeState()[1]);
        Assets.openCircleFade(false, 0, 0, 10, 10, 0, 51);
        Assets.updatefade();
        assertArrayEquals(new boolean[] {false, false}, Assets.getFadeState());
    }

    @Test
    public void transitionClosesThenOpensThenEnds() {
        Assets.screenWidth = 240;
        Assets.screenHeight = 320;
        Assets canvas = new Assets();
        Image screen = Image.createImage(240, 320);
        // Event 2 is the closing half; after nine paints it must be 1 with the centre pixel black,
        // and after nine more it must be 0.
        Assets.switchToScreen(2);
        assertEquals(2, Assets.event);
        // The default fade takes speeds[3] = 8 painted frames each way.
        for (int i = 0; i < 9; i++) {
            canvas.paint(screen.getGraphics());
        }
        assertEquals(1, Assets.event);
        assertEquals(0, Host.pixel(screen, 120, 160));
        for (int i = 0; i < 9; i++) {
            canvas.paint(screen.getGraphics());
        }
        assertEquals(0, Assets.event);
    }
}
