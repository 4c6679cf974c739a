/*
 * Tests ScrollText's line wrapping, its backtick markup and its three scroll modes, picked by the
 * first constructor argument: 0 scrolls by keys, 1 by pages and 2 automatically. Input is fed by
 * writing Assets' per-frame key snapshot directly through keys, and the private scroll offset is
 * read by reflection, so each handleInput call behaves as one frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollTextTest {
    /**
     * These are key bit masks as they appear in Assets' snapshot fields, not raw key codes.
     */
    static final int UP = 4096, DOWN = 8192, PAGE_UP = 16384, PAGE_DOWN = 262144, POINTER = 0x8000000;

    @BeforeClass
    public static void device() {
        Host.start();
        // The size ScrollText measures its lines in.
        GameUtils.setFontSize(8);
    }

    /** One frame's input snapshot, as Assets' loop takes it. */
    static void keys(int pressed, int held) throws Exception {
        // Both fields are set because a mode can react to a key being newly pressed or to it being
        // held; heldKeys is private, so it is written by reflection.
        Assets.pressedKeys2 = pressed;
        Field f = Assets.class.getDeclaredField("heldKeys");
        f.setAccessible(true);
        f.set(null, held);
    }

    static int offset(ScrollText t) throws Exception {
        Field f = ScrollText.class.getDeclaredField("scrollOffset");
        f.setAccessible(true);
        return f.getInt(t);
    }

    /**
     * Gives n lines joined by newlines, with no trailing newline, so the text wraps to exactly n
     * lines.
     */
    static String lines(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? "" : "\n").append("line ").append(i);
        }
        return s.toString();
    }

    @Test
    public void wrapsAtTheWidthAndBreaksOnNewlineAndBar() {
        // The wrap width fits "abcd" exactly, so "abcdefgh" breaks after four characters; the bar
        // and the newline each start a line, and the trailing newline leaves an empty last line.
        int width = GameUtils.getStringWidth("abcd");
        ScrollText t = new ScrollText(1, width, 1000, -1, 0, 0, 0);
        t.setText("abcdefgh|x\n");
        assertArrayEquals(new String[] {"abcd", "efgh", "x", ""}, t.lines);
    }

    @Test
    public void backtickMarkupRecordsStyleRunsAndIsNotShown() throws Exception {
        ScrollText t = new ScrollText(1, 1000, 1000, -1, 0, 0, 0);
        t.setText("ab`sCcd`cFF0000e\nf`b00FF00g");
        assertArrayEquals(new String[] {"abcde", "fg"}, t.lines);
        Field runs = ScrollText.class.getDeclaredField("styleRuns");
        runs.setAccessible(true);
        int[][] r = (int[][]) runs.get(t);
        // line, offset in the line, style, colour, outline colour
        assertArrayEquals(new int[] {0, 2, 170, -1, 0}, r[0]);
        assertArrayEquals(new int[] {0, 4, 170, 0xFFFF0000, 0}, r[1]);
        assertArrayEquals(new int[] {1, 1, 170, 0xFFFF0000, 0xFF00FF00}, r[2]);
        // Overflowing a key-scrolled view wraps again; only that pass's runs stay.
        t = new ScrollText(0, 200, 30, -1, 0, 0, 0);
        t.setText("a`cFF0000b`sCc\n" + lines(10));
        r = (int[][]) runs.get(t);
        assertEquals(2, r.length);
        // Unlike the first text, the colour is set before any style, so this run carries style 0.
        assertArrayEquals(new int[] {0, 1, 0, 0xFFFF0000, 0}, r[0]);
        assertArrayEquals(new int[] {0, 2, 170, 0xFFFF0000, 0}, r[1]);
    }

    @Test
    public void keyModeScrollsByLineAndPageAndReportsTheEnd() throws Exception {
        ScrollText t = new ScrollText(0, 200, 100, -1, 0, 0, 0);
        t.setText(lines(40));
        // The overflowing text is wrapped five pixels narrower than 200, the strip where the
        // scrollbar thumb is drawn (at x 196 in the last test).
        assertEquals(195, t.wrapWidth);
        int line = GameUtils.fontHeight + 2;
        // A line is the font height plus 2, and a page is the number of whole lines that fit in
        // 100 pixels, times that height.
        int page = 100 / line * line;
        keys(DOWN, DOWN);
        assertFalse(t.handleInput());
        assertEquals(line, offset(t));
        keys(PAGE_DOWN, PAGE_DOWN);
        t.handleInput();
        assertEquals(line + page, offset(t));
        keys(PAGE_UP, PAGE_UP);
        t.handleInput();
        assertEquals(line, offset(t));
        keys(UP, UP);
        t.handleInput();
        // The second UP starts at 0 and must not go below it.
        keys(UP, UP);
        t.handleInput();
        assertEquals(0, offset(t));
        // The bottom offset is the height of the content minus the 100-pixel view.
        int bottom = 40 * line - 100;
        for (int i = 0; i < 40 && offset(t) < bottom; i++) {
            keys(PAGE_DOWN, 0);
            assertFalse(t.handleInput());
        }
        assertEquals(bottom, offset(t));
        keys(PAGE_DOWN, 0);
        // Paging down at the bottom does not move the text, and it is the only call here that
        // reports the end.
        assertTrue(t.handleInput());
    }

    @Test
    public void keyModeDragsWithThePointer() throws Exception {
        ScrollText t = new ScrollText(0, 200, 100, -1, 0, 0, 0);
        t.setText(lines(40));
        Assets.pointerY2 = 80;
        keys(POINTER, POINTER);
        t.handleInput();
        Assets.pointerY2 = 50;
        keys(0, POINTER);
        t.handleInput();
        // Dragging the pointer up from y 80 to y 50 must scroll the text down by the same 30
        // pixels.
        assertEquals(30, offset(t));
    }

    @Test
    public void pageModePagesThenReportsTheEnd() throws Exception {
        ScrollText t = new ScrollText(1, 200, 100, -1, 0, 0, 0);
        t.setText(lines(12));
        int page = 100 / (GameUtils.fontHeight + 2) * (GameUtils.fontHeight + 2);
        keys(POINTER, 0);
        // Each call with the pointer pressed turns one page; the snapshot is left unchanged, so
        // the loop keeps paging until the end is reported.
        assertFalse(t.handleInput());
        assertEquals(page, offset(t));
        boolean end = false;
        for (int i = 0; i < 12 && !end; i++) {
            end = t.handleInput();
        }
        assertTrue(end);
    }

    @Test
    public void autoModeRisesFromBelowPausesSpeedsUpAndWraps() throws Exception {
        ScrollText t = new ScrollText(2, 200, 100, -1, 0, 0, 0);
        t.setText(lines(3));
        // The auto mode starts one view height below the top, at -100, and rises by 1 each idle
        // frame; holding UP stops it, and holding DOWN moves it 4 (-99 to -95).
        assertEquals(-100, offset(t));
        keys(0, 0);
        t.handleInput();
        assertEquals(-99, offset(t));
        keys(0, UP);
        t.handleInput();
        assertEquals(-99, offset(t));
        keys(0, DOWN);
        t.handleInput();
        assertEquals(-95, offset(t));
        boolean pass = false;
        for (int i = 0; i < 1000 && !pass; i++) {
            pass = t.handleInput();
        }
        assertTrue(pass);
        // After a full pass the text starts again from -100.
        assertEquals(-100, offset(t));
    }

    @Test
    public void scrollbarThumbFollowsTheOffset() throws Exception {
        ScrollText t = new ScrollText(0, 200, 100, -1, 0, 0, 0);
        t.setText(lines(40));
        Image img = Image.createImage(200, 100);
        // The thumb colour is masked to RGB because pixel drops the alpha; the thumb is drawn near
        // the top at offset 0 and near the bottom, at y 93, after the text has been paged to its
        // end.
        int thumb = t.thumbColor & 0xFFFFFF;
        t.paint(img.getGraphics(), 0, 0);
        assertEquals(thumb, Host.pixel(img, 196, 5));
        keys(PAGE_DOWN, 0);
        for (int i = 0; i < 40; i++) {
            t.handleInput();
        }
        img = Image.createImage(200, 100);
        t.paint(img.getGraphics(), 0, 0);
        assertTrue(Host.pixel(img, 196, 5) != thumb);
        assertEquals(thumb, Host.pixel(img, 196, 93));
    }
}
