/*
 * Tests sprite animation, bound boxes, flipping, painting and the static sprite lists against a
 * hand-built sprite 0, whose tables the class setup fills before any test runs. Every sprite comes
 * from at(), so all tests share the same three frames, two sequences and one red 4x4 part image.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite and SpriteLists over a sprite 0 defined in place of a loaded .bin file. */
public class SpriteTest {
    @BeforeClass
    public static void define() {
        Host.start();
        Sprite.frameTable = new short[61][][];
        Sprite.boundsData = new byte[61][];
        Sprite.frameIds = new byte[61][][];
        Sprite.frameCounts = new short[61][];
        // Three frames of one 4x4 part at offset (2, 0); frame f's first box is (-4, -10)..(6, f).
        Sprite.frameTable[0] = new short[][] {{0, 0, 2, 0}, {0, 0, 2, 0}, {0, 0, 2, 0}};
        // Eight bytes per frame hold two boxes as left, top, right, bottom; only the first box's
        // bottom changes with the frame.
        Sprite.boundsData[0] = new byte[] {-4, -10, 6, 0, 0, 0, 10, 10, -4, -10, 6, 1, 0, 0, 10, 10, -4, -10, 6, 2, 0, 0, 10, 10};
        // Sequence 0 shows frames 0, 1, 2 for 2, 1 and 3 ticks; sequence 1 shows frame 2 alone.
        Sprite.frameCounts[0] = new short[] {3, 1};
        // Each sequence is a run of frame id and tick count pairs, and frameCounts gives each
        // run's number of pairs.
        Sprite.frameIds[0] = new byte[][] {{0, 2, 1, 1, 2, 3}, {2, 1}};
        // A solid red part lets the paint test find where it landed by reading single pixels.
        Image part = Image.createImage(4, 4);
        Graphics g = part.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 4, 4);
        Assets.spriteImages = new Image[61][];
        Assets.spriteImages[0] = new Image[] {part};
    }

    static Sprite at(int x, int y) {
        return Sprite.create(0, x, y, (byte) 0);
    }

    @Test
    public void stepFrameHoldsEachFrameForItsTicksAndLoops() {
        Sprite s = at(0, 0);
        int[] seen = new int[7];
        for (int i = 0; i < seen.length; i++) {
            s.stepFrame();
            seen[i] = s.frame;
        }
        // By the seventh step the loop has come back to frame 0, whose first box runs from top -10
        // to bottom 0, a height of 10.
        assertArrayEquals(new int[] {0, 1, 2, 2, 2, 0, 0}, seen);
        assertEquals(10, s.getBoundHeight(1));
    }

    @Test
    public void advanceFrameHoldsTheLastFrameAndReportsEachExpiry() {
        Sprite s = at(0, 0);
        s.advanceFrame();
        assertFalse(s.advanceFrame());
        for (int i = 0; i < 3; i++) {
            s.advanceFrame();
        }
        // Six calls use up the 2 + 1 + 3 ticks; the sixth reports the expiry while frame 2 stays
        // shown, with height 2 - (-10) = 12.
        assertTrue(s.advanceFrame());
        assertEquals(2, s.frame);
        assertEquals(12, s.getBoundHeight(1));
        s.setSequenceById(1, 0);
        // Sequence 1 starts on frame 2, its only frame.
        assertEquals(2, s.frameIndices[0]);
    }

    @Test
    public void flipsMirrorTheBoundBoxes() {
        Sprite s = at(0, 0);
        assertEquals(-4, s.getBoundLeft(1));
        s.toggleFlip(1);
        // A horizontal flip mirrors the box about x = 0, so the right edge 6 becomes left -6 and
        // the width stays 10.
        assertEquals(-6, s.getBoundLeft(1));
        assertEquals(10, s.getBoundWidth(1));
        assertEquals(1, s.flipState);
        s.toggleFlip(2);
        assertEquals(0, s.getBoundTop(1));
        assertEquals(10, s.getBoundHeight(1));
        // The second box (0, 0)..(10, 10) mirrored horizontally starts at -10.
        assertEquals(-10, s.getBoundLeft(2));
        s.toggleFlip(1);
        assertEquals(-4, s.getBoundLeft(1));
    }

    @Test
    public void paintsItsPartsRelativeToTheView() {
        Viewport.originX = 5;
        Viewport.originY = 5;
        Sprite s = at(10, 20);
        Image img = Image.createImage(20, 20);
        s.paint(img.getGraphics());
        // The part lands at 10 - 5 + 2 = 7 across and 20 - 5 + 0 = 15 down, covering x 7..10 and y
        // 15..18.
        assertEquals(0xFF0000, Host.pixel(img, 7, 15));
        assertEquals(0xFF0000, Host.pixel(img, 10, 18));
        assertEquals(0xFFFFFF, Host.pixel(img, 6, 15));
        s.toggleFlip(1);
        img = Image.createImage(20, 20);
        s.paint(img.getGraphics());
        // Flipped, the offset mirrors to 5 - 2 - 4 = -1, so the part covers x -1..2 and is clipped
        // at the image's left edge.
        assertEquals(0xFF0000, Host.pixel(img, 0, 15));
        assertEquals(0xFF0000, Host.pixel(img, 2, 15));
        assertEquals(0xFFFFFF, Host.pixel(img, 3, 15));
    }

    @Test
    public void listsInsertAndRemoveInPlace() {
        SpriteLists lists = new SpriteLists();
        Sprite a = at(0, 0), b = at(0, 0), c = at(0, 0);
        SpriteLists.append(3, a);
        SpriteLists.append(3, b);
        SpriteLists.prepend(3, c);
        SpriteLists.append(3, a);
        assertArrayEquals(new Sprite[] {c, a, b, a}, SpriteLists.array[3]);
        lists.remove(3, a);
        // Removing a drops the later of its two copies.
        assertArrayEquals(new Sprite[] {c, a, b}, SpriteLists.array[3]);
        SpriteLists.removeAt(3, 0);
        assertArrayEquals(new Sprite[] {a, b}, SpriteLists.array[3]);
        assertEquals(15, SpriteLists.array.length);
        assertEquals(0, SpriteLists.array[4].length);
    }

    @Test
    public void collisionsNeedASharedPixelAndComeInAscendingOrder() {
        // The second box of every frame is (0, 0)..(10, 10).
        Sprite me = at(0, 0);
        Sprite[] others = {at(10, 0), at(9, 9), at(50, 50), at(-9, 0)};
        // Boxes spanning x 0..10 and 10..20 only touch, which does not count as a collision.
        assertFalse(SpriteLists.collides(me, 2, others[0], 2));
        assertTrue(SpriteLists.collides(me, 2, others[1], 2));
        assertArrayEquals(new byte[] {1, 3}, SpriteLists.collidingIndices(me, 2, others, 2, false));
        // With the flag set, only index 3 comes back of the two hits.
        assertArrayEquals(new byte[] {3}, SpriteLists.collidingIndices(me, 2, others, 2, true));
        assertArrayEquals(new byte[0], SpriteLists.collidingIndices(me, 2, new Sprite[] {others[2]}, 2, false));
    }

    @Test
    public void linkJoinsBothWaysAndUnlinkClearsBoth() {
        Sprite a = at(0, 0), b = at(0, 0);
        assertTrue(SpriteLists.link(a, b));
        assertSame(b, a.linked);
        assertSame(a, b.linked);
        // Unlinking either side clears both links.
        SpriteLists.unlink(b);
        assertNull(a.linked);
        assertNull(b.linked);
    }
}
