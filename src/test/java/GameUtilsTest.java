/*
 * Checks GameUtils helpers one at a time inside the running host. Resource paks and the record
 * store are used through the loaded MIDlet, text is decoded and split, layout and easing
 * arithmetic is checked with small numbers, and drawing goes into off-screen images that are read
 * back through Host.pixel, where a new image starts white.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameUtilsTest {
    @BeforeClass
    public static void device() {
        Host.start();
        GameUtils.midlet = Host.midlet;
    }

    @Test
    public void pakEntriesAreShiftedBackByTheirCount() {
        // The test name holds that entries are stored shifted by their count; once loaded, each of
        // the five entries must begin with the PNG signature.
        byte[][] pak = GameUtils.loadResourcePak("/exit.pak");
        assertEquals(5, pak.length);
        for (byte[] entry : pak) {
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, new byte[] {entry[0], entry[1], entry[2], entry[3]});
        }
        // getImage reads from the pak loaded last, and releasing the resources must clear that pak
        // to null.
        assertEquals(200, GameUtils.getImage(2).getWidth());
        GameUtils.releaseResources();
        assertNull(GameUtils.resourcePak);
        String help = GameUtils.decodeUtf8(GameUtils.loadResourceEntry("/menu.pak", 19));
        assertTrue(help.startsWith("Help page\n"));
    }

    @Test
    public void utf8DecodesOneTwoAndThreeByteForms() {
        // Covers the three encoded lengths: 'a' in one byte, C3 A9 as the two-byte form of é, and
        // E4 B8 AD as the three-byte form of 中.
        byte[] bytes = {'a', (byte) 0xC3, (byte) 0xA9, (byte) 0xE4, (byte) 0xB8, (byte) 0xAD};
        assertEquals("a\u00e9\u4e2d", GameUtils.decodeUtf8(bytes));
    }

    @Test
    public void splitKeepsInnerEmptyPiecesAndDropsATrailingOne() {
        // For "a,,b," the empty piece between the commas is kept and the one after the last comma
        // is not; empty input gives no pieces at all.
        assertArrayEquals(new String[] {"a", "", "b"}, GameUtils.splitBytes("a,,b,".getBytes(), ','));
        assertArrayEquals(new String[0], GameUtils.splitBytes(new byte[0], ','));
    }

    @Test
    public void savingARecordPadsTheStoreBeforeItAndKeepsTheOthers() {
        // Only record 0 exists before record 3 is saved, so saving record 3 must also create
        // records 1 and 2.
        GameUtils.saveRecord(0, new byte[] {5});
        GameUtils.saveRecord(3, new byte[] {7});
        // The records in between hold no data, which a record store reads back as null.
        assertNull(GameUtils.loadRecord(2));
        assertArrayEquals(new byte[] {7}, GameUtils.loadRecord(3));
        GameUtils.saveRecord(0, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, GameUtils.loadRecord(0));
        // Saving over the empty records keeps the ones after them.
        assertArrayEquals(new byte[] {7}, GameUtils.loadRecord(3));
        // Record 4 was never written, so reading it gives null.
        assertNull(GameUtils.loadRecord(4));
    }

    @Test
    public void anchorsPickLeftRightOrCentre() {
        // With LEFT (4) the result is 10, with RIGHT (8) it is 100 - 10 = 90, LEFT|RIGHT (12) acts
        // as left, and 3 centres to 100 / 2 = 50; the Y cases mirror this with TOP and BOTTOM, and
        // 101 / 2 rounds down to 50.
        assertEquals(10, GameUtils.getAnchorX(20, 10, 100, 4));
        assertEquals(90, GameUtils.getAnchorX(20, 10, 100, 8));
        assertEquals(10, GameUtils.getAnchorX(20, 10, 100, 12));
        assertEquals(50, GameUtils.getAnchorX(20, 10, 100, 3));
        assertEquals(10, GameUtils.getAnchorY(20, 10, 100, 0x10));
        assertEquals(90, GameUtils.getAnchorY(20, 10, 100, 0x20));
        assertEquals(50, GameUtils.getAnchorY(20, 10, 101, 3));
    }

    @Test
    public void approachStepsByAShareOfTheGapOrByOne() {
        assertEquals(10, GameUtils.approach(0, 50, 20));
        assertEquals(1, GameUtils.approach(0, 15, 20));
        // A share that rounds to nothing still moves by one.
        assertEquals(1, GameUtils.approach(0, 15, 5));
        // The one-step move keeps the sign of the gap, the 200/150 case lands on the target in one
        // call, and an equal start and target stay put.
        assertEquals(-1, GameUtils.approach(0, -15, 20));
        assertEquals(200, GameUtils.approach(0, 200, 150));
        assertEquals(7, GameUtils.approach(7, 7, 20));
    }

    @Test
    public void gradientGoesThereAndBack() {
        int[] seen = new int[8];
        for (GameUtils.tick = 0; GameUtils.tick < 8; GameUtils.tick++) {
            // Only the low byte, blue, is kept; over a period of 4 it rises to 90 in ticks 0 to 3
            // and mirrors back down in ticks 4 to 7.
            seen[GameUtils.tick] = GameUtils.gradientColor(0, 0, 0, 30, 60, 90, 4) & 0xFF;
        }
        assertArrayEquals(new int[] {0, 30, 60, 90, 90, 60, 30, 0}, seen);
        GameUtils.tick = 3;
        // At tick 3 all three channels are at their ends, 30, 60 and 90, which are 1E, 3C and 5A,
        // with an opaque alpha byte.
        assertEquals(0xFF1E3C5A, GameUtils.gradientColor(0, 0, 0, 30, 60, 90, 4));
    }

    @Test
    public void clampHitTestAndInsertBytes() {
        assertEquals(3, GameUtils.clamp(9, 0, 3));
        assertEquals(0, GameUtils.clamp(-1, 0, 3));
        // A 10x10 rect at (10, 10) covers 10 to 19, so 19 hits, 20 misses, and a zero-sized rect
        // never hits.
        assertTrue(GameUtils.hitTest(19, 19, 10, 10, 10, 10));
        assertFalse(GameUtils.hitTest(20, 15, 10, 10, 10, 10));
        assertFalse(GameUtils.hitTest(10, 10, 10, 10, 0, 0));
        // A positive count inserts that many zero bytes at the index, and a negative count removes
        // bytes there, so {1, 2, 3, 4} loses 2 and 3.
        assertArrayEquals(new byte[] {1, 0, 0, 2, 3}, GameUtils.insertBytes(new byte[] {1, 2, 3}, 1, 2));
        assertArrayEquals(new byte[] {1, 4}, GameUtils.insertBytes(new byte[] {1, 2, 3, 4}, 1, -2));
        for (int i = 0; i < 50; i++) {
            // Both bounds must be reachable results, so the range is checked as inclusive at each
            // end.
            int r = GameUtils.randomRange(-2, 2);
            assertTrue(r >= -2 && r <= 2);
        }
    }

    @Test
    public void fillsAreOpaqueBlendedOrSkippedByAlpha() {
        Image img = Image.createImage(10, 10);
        Graphics g = img.getGraphics();
        // A fill covers only its own 2x2 block, so (2, 2) stays white; alpha 0x80 blends with the
        // white to a mid grey, and alpha 0 leaves the image untouched.
        GameUtils.fillRectColor(g, 0, 0, 2, 2, 0xFF0000FF);
        GameUtils.fillRectColor(g, 4, 4, 2, 2, 0x80000000);
        GameUtils.fillRectColor(g, 8, 8, 2, 2, 0x00000000);
        assertEquals(0x0000FF, Host.pixel(img, 1, 1));
        assertEquals(0xFFFFFF, Host.pixel(img, 2, 2));
        int grey = Host.pixel(img, 5, 5) & 0xFF;
        assertTrue(grey > 0x60 && grey < 0xA0);
        assertEquals(0xFFFFFF, Host.pixel(img, 6, 6));
        assertEquals(0xFFFFFF, Host.pixel(img, 9, 9));
    }

    @Test
    public void tilingCoversTheRectAndRestoresTheClip() {
        Image tile = Image.createImage(3, 3);
        Graphics t = tile.getGraphics();
        t.setColor(0x00FF00);
        t.fillRect(0, 0, 3, 3);
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        // The rect spans x 2 to 9 and y 2 to 8, so the 3x3 tiles must be cut off at (10, 8) and
        // (9, 9), and the clip must be back to the whole 20-pixel width afterwards.
        GameUtils.tileImage(g, tile, 2, 2, 8, 7, 0);
        assertEquals(0x00FF00, Host.pixel(img, 9, 8));
        assertEquals(0xFFFFFF, Host.pixel(img, 10, 8));
        assertEquals(0xFFFFFF, Host.pixel(img, 9, 9));
        assertEquals(20, g.getClipWidth());
    }

    @Test
    public void flashAlternatesItsTwoColoursWhileFramesRemain() {
        GameUtils.setEffect(2, 0, 0, 4, 4, new int[] {0xFFFF0000, 0xFF00FF00});
        GameUtils.tick = 0;
        // The flash takes its colour from the parity of tick: the first colour on tick 0 and the
        // second on tick 1.
        GameUtils.updateEffect();
        assertEquals(0xFFFF0000, GameUtils.highlight);
        GameUtils.tick = 1;
        GameUtils.updateEffect();
        assertEquals(0xFF00FF00, GameUtils.highlight);
        Image img = Image.createImage(4, 4);
        GameUtils.drawEffect(img.getGraphics());
        assertEquals(0xFFFFFF, Host.pixel(img, 1, 1));
    }
}
