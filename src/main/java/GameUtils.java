import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ============================================================
//  GameUtils  –  Pure static helpers
//  Handles: color math, drawing utilities, resource loading,
//           text rendering, save/load, misc math helpers.
// ============================================================
public final class GameUtils {

    public static int       tick;          // Global frame counter
    public static MIDlet    midlet;
    public static int       loadingProgress; // Loading screen progress, 0..100

    // ==========================================================
    // Color & fill helpers
    // ==========================================================

    /** Pack R/G/B into an opaque ARGB color. */
    private static int packArgb(final int red, final int green, final int blue) {
        // Each channel is masked to 8 bits after shifting, so an input outside 0..255 wraps
        // instead of spilling into the next channel; alpha is always forced to 0xFF.
        return 0xFF000000
             | ( blue        & 0xFF)
             | ((green << 8) & 0xFF00)
             | ((red << 16)  & 0xFF0000);
    }

    /**
     * Gradient between two colors, cycling every `period` frames.
     * Samples from start→end or end→start alternately.
     */
    public static final int gradientColor(final int startR, final int startG, final int startB,
                                    final int endR, final int endG, final int endB,
                                    int period) {
        // Even cycles count phase up 0..period-1 and odd cycles count it back down, giving a
        // ping-pong. With period 4 and tick 0..7, phase runs 0,1,2,3,3,2,1,0.
        final int phase = (tick / period) % 2 == 0 ? tick % period : (period - 1) - (tick % period);
        // Phase peaks at period-1, so dividing by it makes that peak reach the end color exactly.
        // A period of 1 divides by zero here, and a period of 0 fails on the line above.
        final int steps = period - 1;
        return packArgb(startR + (endR - startR) * phase / steps,
                        startG + (endG - startG) * phase / steps,
                        startB + (endB - startB) * phase / steps);
    }

    /**
     * Rect fill: opaque colors use fillRect, translucent ones a DirectGraphics polygon,
     * fully transparent ones draw nothing.
     */
    public static final void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        // An alpha of 0xFF goes to plain fillRect because DirectGraphics blending is only needed
        // for partial alpha.
        if ((color & 0xFF000000) == 0xFF000000) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        } else if ((color & 0xFF000000) != 0x00000000) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // The polygon corners are inclusive pixels, so the far edges are x+w-1 and y+h-1 to
            // cover the same w×h area as fillRect.
            dg.fillPolygon(new int[]{x, x, x + w - 1, x + w - 1}, 0,
                           new int[]{y, y + h - 1, y + h - 1, y}, 0, 4, color);
        }
    }

    /** Draw four solid-colored border edges around a framed area. */
    public static final void fillBorder(Graphics g, int x, int y, int w, int h, int thick, int color) {
        // The four strips overlap nowhere: top and right each stop one thickness short, and bottom
        // and left start one thickness in, so translucent colors never double-blend at the
        // corners.
        fillRectColor(g, x,         y,         w - thick, thick,     color);
        fillRectColor(g, x+w-thick, y,         thick,     h - thick, color);
        fillRectColor(g, x+thick,   y+h-thick, w - thick, thick,     color);
        fillRectColor(g, x,         y+thick,   thick,     h - thick, color);
    }

    /** Simulate drop-shadow rounded rect (two fillRoundRects). */
    public static final void drawRoundRectShadow(Graphics g, int innerX, int innerY,
            int innerW, int innerH, int cornerR, int cornerR2,
            int shadowSize, int bgColor, int shadowColor) {
        g.setColor(shadowColor);
        // The shadow is painted first and the background over it, leaving a shadowSize ring on
        // every side; the radii are reused unscaled for the larger rect.
        g.fillRoundRect(innerX - shadowSize, innerY - shadowSize,
                        innerW + (shadowSize << 1), innerH + (shadowSize << 1),
                        cornerR, cornerR2);
        g.setColor(bgColor);
        g.fillRoundRect(innerX, innerY, innerW, innerH, cornerR, cornerR2);
    }

    // ── Compound / rotation blit ──────────────────────────────

    // DirectGraphics transforms by index: 0 none, 1 flip V, 2 flip H, 3 rot 180,
    // 4 flip V + rot 90, 5 rot 270, 6 rot 90, 7 flip H + rot 90.
    private static final short[] transformTable = {0x0, 0x4000, 0x2000, 0xB4, 0x405A, 0x10E, 0x5A, 0x205A};

    /**
     * Here transform is an index into transformTable (0..7); any other value
     * throws ArrayIndexOutOfBounds. Index 0 skips DirectGraphics and uses the plain anchor 20
     * (top|left).
     */
    public final static void drawImageTransformed(Graphics g, Image src, int dx, int dy, int transform) {
        if (transform == 0) {
            g.drawImage(src, dx, dy, 20);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(src, dx, dy, 20, transformTable[transform]);
        }
    }

    /** Draw `img` with a transform, aligned inside the given rect by `anchor`. */
    public final static void drawImageAlign(Graphics g, Image img, int x, int y,
                               int w, int h, int transform, int anchor) {
        int tw, th;
        // Indexes 4..7 all include a 90° turn, so the drawn footprint swaps width and height
        // before alignment.
        if (transform < 4) { tw = img.getWidth();  th = img.getHeight(); }
        else           { tw = img.getHeight(); th = img.getWidth();  }
        drawImageTransformed(g, img, getAnchorX(tw, x, w, anchor), getAnchorY(th, y, h, anchor), transform);
    }

    /** Tile `img` to fill the given rect. */
    public final static void tileImage(Graphics g, Image img, int x, int y, int w, int h, int transform) {
        int tw, th;
        if (transform < 4) { tw = img.getWidth();  th = img.getHeight(); }
        else           { tw = img.getHeight(); th = img.getWidth();  }
        // Ceiling division makes a partial last tile get drawn; the clip below trims the overflow.
        // A zero tile size divides by zero.
        int cols = (w + tw - 1) / tw;
        int rows = (h + th - 1) / th;
        // The caller's clip is saved and restored because clipRect only narrows the current clip,
        // so without the restore later drawing would stay confined to this rect.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int r = 0; r < rows; r++) {
            int nx = x;
            for (int c = 0; c < cols; c++) {
                drawImageTransformed(g, img, nx, y, transform);
                nx += tw;
            }
            y += th;
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Draw a frame from one corner image (transformed per corner) and one tiled edge image. */
    public final static void drawPatchFrame(Graphics g, Image corner, Image edge,
                                      int x, int y, int w, int h) {
        // Anchors 20/24/36/40 combine top or bottom (0x10/0x20) with left or right (4/8). The
        // transforms mirror the one top-left corner image into the other three corners.
        drawImageAlign(g, corner, x, y, w, h, 0, 20);  // TL
        drawImageAlign(g, corner, x, y, w, h, 2, 24);  // TR
        drawImageAlign(g, corner, x, y, w, h, 1, 36);  // BL
        drawImageAlign(g, corner, x, y, w, h, 3, 40);  // BR
        int cw = corner.getWidth(), ch = corner.getHeight();
        // The edge runs take the space between corners: with 8 px corners and w 100, mx is x+8 and
        // mw is 84.
        int mx = x + cw, mw = w - (cw << 1);
        int my = y + ch, mh = h - (ch << 1);
        int eh = edge.getHeight();
        tileImage(g, edge, mx,     y,           mw, eh, 0);
        tileImage(g, edge, mx,     y + h - eh,  mw, eh, 1);
        // The side edges use rotations 6 and 5, so the edge image's height becomes the strip
        // width; that is why eh is reused for the strip thickness.
        tileImage(g, edge, x,      my,  eh, mh, 6);
        tileImage(g, edge, x+w-eh, my,  eh, mh, 5);
    }

    // ==========================================================
    // Text rendering
    // ==========================================================

    public static Font font       = Font.getDefaultFont();
    public static int          fontHeight;

    static {
        // Falls back to a small system font so that fontHeight below is always set from a non-null
        // font.
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        fontHeight = font.getHeight();
    }

    /** Change active font size, refreshing fontHeight. */
    public final static void setFontSize(int size) {
        // The font is only re-fetched when the size actually changes, so repeated calls each frame
        // allocate nothing.
        if (font.getSize() != size) {
            font = Font.getFont(font.getFace(), font.getStyle(), size);
            fontHeight = font.getHeight();
        }
    }

    public final static int getStringWidth(String s) { return font.stringWidth(s); }

    public final static void drawText(Graphics g, String text, int textColor, int bgColor,
                               int x, int y, int w, int h, int edgeFlags, int anchor) {
        drawTextOutlined(g, text,
                         getAnchorX(getStringWidth(text), x, w, anchor),
                         getAnchorY(fontHeight,           y, h, anchor),
                         textColor, bgColor, edgeFlags);
    }

    /** Bits of `edgeFlags` pick which of the 3×3 neighbour offsets get an outline copy. */
    private static void drawTextOutlined(Graphics g, String text, int ax, int ay,
                                          int fgColor, int bgColor, int edgeFlags) {
        g.setFont(font);
        if (edgeFlags != 0) {
            g.setColor(bgColor);
            // The nine offsets are scanned row by row, top-left first, and each consumes one low
            // bit of edgeFlags. Bit 4 is the centre position. For example, 170 (0b10101010) sets
            // bits 1,3,5,7: the four orthogonal neighbours.
            for (int ty = ay - 1; ty <= ay + 1; ty++) {
                for (int tx = ax - 1; tx <= ax + 1; tx++) {
                    if ((edgeFlags & 1) != 0) {
                        g.drawString(text, tx, ty, 20);
                    }
                    edgeFlags >>= 1;
                }
            }
        }
        // The foreground is drawn last so that it sits on top of every outline copy.
        g.setColor(fgColor);
        g.drawString(text, ax, ay, 20);
    }

    /** Draw sprite-font text (ImageSet covers one glyph per char). */
    public final static void drawSpriteText(Graphics g, ImageSet set, char firstChar,
                                      int hSpacing, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            // Glyph index is the character's offset from firstChar. A character below firstChar
            // gives a negative index and throws.
            int idx = text.charAt(i) - firstChar;
            set.drawImage(g, idx, x, y);
            x += set.getImageWidth(idx) + hSpacing;
        }
    }

    public final static void drawSpriteTextAligned(Graphics g, ImageSet set, char firstChar,
            int hSpacing, String text, int x, int y, int w, int h, int anchor) {
        // Width is estimated from glyph 0 times the length, minus the trailing spacing, so
        // alignment is exact only for fixed-width glyph sets.
        int charW = set.getImageWidth(0) + hSpacing;
        drawSpriteText(g, set, firstChar, hSpacing, text,
                getAnchorX(charW * text.length() - hSpacing, x, w, anchor),
                getAnchorY(set.getImageHeight(0),             y, h, anchor));
    }

    // ==========================================================
    // String / byte helpers
    // ==========================================================

    /** UTF-8 byte array → String. */
    public final static String decodeUtf8(byte[] src) {
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < src.length;) {
            int b = src[k++] & 0xFF;
            // One-, two- and three-byte forms are handled. Any lead byte outside 0xC0..0xDF,
            // including stray continuation bytes, is read as a three-byte lead. Truncated input
            // runs past the array and throws.
            if (b < 0x80) {
                sb.append((char) b);
            } else if (b > 0xBF && b < 0xE0) {
                sb.append((char) (((b & 0x1F) << 6) | (src[k++] & 0x3F)));
            } else {
                sb.append((char) (((b & 0x0F) << 12) | (src[k++] & 0x3F) << 6 | (src[k++] & 0x3F)));
            }
        }
        return sb.toString();
    }

    /** Like PHP's explode — split byte array on delimiter char. */
    public final static String[] splitBytes(byte[] data, char delim) {
        return splitString(decodeUtf8(data), delim);
    }

    /** Like PHP's explode — split string on delimiter char. */
    private static String[] splitString(String s, char delim) {
        Vector v = new Vector();
        int idx = 0, next = 0;
        // A trailing delimiter yields no empty final piece, an empty string yields a zero-length
        // array, and adjacent delimiters yield empty strings.
        while (idx < s.length()) {
            next = s.indexOf(delim, idx);
            if (next == -1) next = s.length();
            v.addElement(s.substring(idx, next));
            idx = next + 1;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    // ==========================================================
    // Resource loading
    // ==========================================================

    /** Image resource pak — one entry per image. */
    public static byte[][] resourcePak;

    /**
     * Load a pak from the jar.
     * Format: short recordCount, then per entry: short len, bytes[];
     * every byte is stored shifted up by (recordCount * 2 + 1).
     */
    public final static byte[][] loadResourcePak(String pakName) {
        try {
            resourcePak = null;
            InputStream   raw = midlet.getClass().getResourceAsStream(pakName);
            DataInputStream dis = new DataInputStream(raw);
            // All failures are swallowed below, so the caller gets null or a partly filled pak
            // back rather than an exception.
            short count = dis.readShort();
            resourcePak    = new byte[count][];
            // The byte shift depends on the entry count: 10 entries give a shift of 21.
            final int decKey = (count << 1) + 1;
            for (int i = 0; i < count; i++) {
                int len = dis.readShort();
                // Entry lengths are unsigned 16-bit, so values of 32768 or more arrive negative
                // and are lifted back.
                if (len < 0) len += 65536;
                resourcePak[i] = new byte[len];
                dis.readFully(resourcePak[i]);
                for (int j = len - 1; j >= 0; j--) {
                    resourcePak[i][j] -= decKey;
                }
            }
            raw.close();
        } catch (IOException e) { }
        return resourcePak;
    }

    /**
     * Dropping the pak frees the encoded bytes once images have been created from them.
     */
    public final static void releaseResources() { resourcePak = null; }

    public final static Image getImage(int idx) { return createImage(resourcePak[idx]); }

    private static Image createImage(byte[] imageData) {
        return Image.createImage(imageData, 0, imageData.length);
    }

    /** Return a copy of pak entry `i`. */
    public final static byte[] copyResource(int i) {
        // A copy is returned so the caller can modify it without altering the pak, unlike
        // getResource, which hands back the shared array.
        byte[] copy = new byte[resourcePak[i].length];
        System.arraycopy(resourcePak[i], 0, copy, 0, resourcePak[i].length);
        return copy;
    }

    public final static byte[] getResource(int i) { return resourcePak[i]; }

    /** Load a single shifted resource entry by index from a pak. */
    public final static byte[] loadResourceEntry(String pakName, int targetIdx) {
        byte[] data = null;
        try {
            InputStream    raw = midlet.getClass().getResourceAsStream(pakName);
            DataInputStream dis = new DataInputStream(raw);
            short count = dis.readShort();
            // Each preceding entry is skipped as length plus body. Lengths here are not widened to
            // unsigned, so an entry of 32768 bytes or more would be mis-skipped.
            for (int i = 0; i < targetIdx && i < count; i++) {
                int skip = dis.readShort();
                dis.skipBytes(skip);
            }
            int len = dis.readShort();
            data = new byte[len];
            dis.readFully(data);
            final int decKey = (count << 1) + 1;
            for (int j = len - 1; j >= 0; j--) {
                data[j] -= decKey;
            }
            raw.close();
        } catch (Exception e) { }
        return data;
    }

    // ==========================================================
    // Save / load
    // ==========================================================

    private static final String RMS_STORE = "HL_Kaitiren_N73";

    /** Read record at `recordId` from persisted storage. */
    public final static byte[] loadRecord(int recordId) {
        byte[] result = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(RMS_STORE, true);
            // recordId is 0-based while RecordStore ids start at 1, hence the +1. A missing record
            // gives null, not an error.
            if (rs.getNumRecords() > recordId) {
                result = rs.getRecord(recordId + 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) { }
        return result;
    }

    /** Overwrite persisted data at `recordId` (pads store to recordId+1 records). */
    public final static void saveRecord(int recordId, byte[] value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(RMS_STORE, true);
            // Every existing record is snapshotted and the whole store is rebuilt in order, so
            // record ids stay dense and 1-based. Gaps up to recordId are filled with empty arrays.
            byte[][] snapshot = new byte[Math.max(recordId + 1, rs.getNumRecords())][0];
            for (int i = rs.getNumRecords(); i > 0; i--) {
                snapshot[i - 1] = rs.getRecord(i);
            }
            snapshot[recordId] = value;
            rs.closeRecordStore();
            // Deleting and re-adding keeps slot N at record id N+1. A failure after the delete
            // loses the whole store, because exceptions are swallowed.
            RecordStore.deleteRecordStore(RMS_STORE);
            rs = RecordStore.openRecordStore(RMS_STORE, true);
            for (int i = 0; i < snapshot.length; i++) {
                // An empty record reads back as null and is written back empty.
                rs.addRecord(snapshot[i], 0, snapshot[i] == null ? 0 : snapshot[i].length);
            }
            rs.closeRecordStore();
        } catch (Exception e) { }
    }

    // ==========================================================
    // Math / range helpers
    // ==========================================================

    /** Clamp `val` to `[min, max]`. */
    public final static int clamp(int val, int min, int max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }

    private static boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
        if (px < x1 || px > x2 || py < y1 || py > y2) return false;
        return true;
    }

    /** Returns true if (px, py) is inside [rx, rx+rw) × [ry, ry+rh). */
    public final static boolean hitTest(int px, int py, int rx, int ry, int rw, int rh) {
        // The inclusive check runs on rx+rw-1, so the right and bottom edges are exclusive. A zero
        // or negative size never hits.
        return inRect(px, py, rx, ry, rx + rw - 1, ry + rh - 1);
    }

    /**
     * Insert (or remove if len < 0) `len` bytes at position `pos` in `src`.
     * Returns the resized array.
     */
    public final static byte[] insertBytes(byte[] src, int pos, int len) {
        // A negative len removes -len bytes starting at pos: removing 2 at pos 1 from [a,b,c,d]
        // gives [a,d].
        byte[] dst = new byte[src.length + len];
        System.arraycopy(src, 0, dst, 0, pos);
        if (len > 0) {
            System.arraycopy(src, pos,           dst, pos + len, src.length - pos);
        } else {
            System.arraycopy(src, pos - len,     dst, pos,       src.length + len - pos);
        }
        return dst;
    }

    /** True if any bit of `bit` is set in `flags`. */
    public final static boolean hasFlag(int flags, int bit) {
        return (flags & bit) != 0;
    }

    // ── PRNG ──────────────────────────────────────────────────
    public static Random  random = new Random();

    /** Return a random int in [min, max]. */
    public final static int randomRange(int min, int max) {
        // The unsigned shift drops the sign so the modulo is non-negative; the result lies in
        // [min, max], with slight bias when the span does not divide 2^31.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    // ── CRC-32 ────────────────────────────────────────────────
    // The table is built at class load but not kept.
    static {
        buildCrcTable();
    }

    private static final int[] buildCrcTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int t = 0; t < 8; t++) {
                // This is the reflected CRC-32 polynomial, giving the standard one-byte-at-a-time
                // lookup table.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
            }
            table[i] = crc;
        }
        return table;
    }

    // ==========================================================
    // Anchor alignment helpers
    // ==========================================================
    public final static int getAnchorX(int imgW, int x, int w, int anchor) {
        // Left (4) wins over right (8); with neither set the content is centered, so 3 centers on
        // both axes. An odd leftover rounds toward the top-left.
        if ((anchor & 0x4)  != 0) return x;
        if ((anchor & 0x8)  != 0) return x + w - imgW;
        return x + ((w - imgW) >> 1);
    }
    public final static int getAnchorY(int imgH, int y, int h, int anchor) {
        if ((anchor & 0x10) != 0) return y;
        if ((anchor & 0x20) != 0) return y + h - imgH;
        return y + ((h - imgH) >> 1);
    }

    // ==========================================================
    // Screen-flash overlay
    // ==========================================================

    public static int   effectFrames;    // Remaining frames for active flash
    public static int   effectX, effectY, effectWidth, effectHeight;
    public static int[] effectColors;
    public static int   highlight;       // Current flash color

    /** Start a color-flash using `colors` alternating each frame. */
    public final static void setEffect(int frames, int x, int y, int w, int h, int[] colors) {
        effectFrames = frames;
        effectX = x;  effectY = y;
        effectWidth = w;  effectHeight = h;
        effectColors = colors;
    }

    /** Advance the flash one frame and alternate highlight color. */
    public final static void updateEffect() {
        if (effectFrames > 0) {
            // The flash alternates between only the first two colors, by tick parity; effectColors
            // needs at least two entries while frames remain.
            highlight = tick % 2 == 0 ? effectColors[0] : effectColors[1];
        }
        // The counter keeps decrementing after reaching zero, so effectFrames goes negative when
        // idle; drawEffect only checks > 0.
        tickEffect();
    }

    private static void tickEffect() { effectFrames--; }

    /** Render the flash rect if still active. */
    public final static void drawEffect(Graphics g) {
        if (effectFrames > 0) {
            fillRectColor(g, effectX, effectY, effectWidth, effectHeight, highlight);
        }
    }

    // ==========================================================
    // Interpolation helpers
    // ==========================================================

    /**
     * Move `current` toward `target` by `speed` percent of the gap (capped at 100),
     * or by one unit when the gap is smaller than `speed` or that share rounds to zero.
     * Returns `target` when they are equal.
     */
    public final static int approach(int current, int target, int speed) {
        if (target == current) return target;
        int delta = target - current;
        // With speed 20 and a gap of 50, the step is 10. With a gap of 15 (under 20), the step is
        // 1. With speed 5 and a gap of 15, the share rounds to 0 and the step is 1. With speed
        // 150, the step is the full gap.
        return current + (Math.abs(delta) < speed || Math.abs(delta) * speed < 100
                ? (delta > 0 ? 1 : -1)
                : delta * (speed >= 100 ? 100 : speed) / 100);
    }
}
