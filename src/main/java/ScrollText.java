/*
 * Wraps a string into lines that fit a pixel width, with inline backtick markup that changes
 * style, text color and outline color partway through a line, then paints a window of those lines
 * at a vertical scroll offset, with an optional scroll bar. setText must run before paint, since
 * it fills lines, lineHeight, contentHeight, pageSize and viewHeight, which both paint and
 * handleInput read. handleInput is called once per frame and moves scrollOffset according to mode:
 * free scrolling by keys and pointer drag (0), paging (1), or an automatic upward crawl (2). It
 * returns true when the text is finished or absent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {
    /**
     * In mode 0, keyMasks indices 0 to 3 move the text one line up, one line down, one page up and
     * one page down; the field starts as the shared static array itself.
     */
    public static final int[] flagMasks = {4100, 8448, 16400, 327712};
    public int[] keyMasks = flagMasks;

    /**
     * 0 is free scrolling, 1 is page-by-page, 2 is an automatic crawl that starts below the view.
     */
    public int mode;
    /**
     * Set only in mode 0 when the wrapped text would overflow height; it reserves 5 pixels on the
     * right for the scroll bar.
     */
    private boolean scrollable;
    public int contentWidth;
    public int viewHeight;
    private int width;
    private int height;
    public String[] lines;
    private int pageSize;
    private int lineHeight;
    private int contentHeight;
    public int wrapWidth;
    public int backgroundColor;
    public int textColor;
    public int outlineColor;
    public int trackColor = -10066330;
    public int thumbColor = -5592406;
    /**
     * Bit 1 shrinks contentWidth to the widest line, bit 2 lets viewHeight shrink to shorter
     * content, and bit 4 removes the height limit so the view equals the content.
     */
    public int options;
    public int edgeFlags = 0;
    public int textAnchor = 20;
    public int scrollStep = 1;
    /**
     * Counts consecutive calls with one of the four scroll keys held; above 5 a held key repeats
     * every call.
     */
    private int holdFrames = 0;
    /**
     * Pixels scrolled from the top; in mode 2 a negative value means the text still starts below
     * the top of the view.
     */
    private int scrollOffset;
    // Each entry: line index, char offset in that line, style, color, outline color
    private int[][] styleRuns;
    public int fontSize = 8;
    public int savedScroll;
    public int savedKeyY;

    public ScrollText(int mode, int width, int height, int textColor, int outlineColor, int backgroundColor, int options) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.backgroundColor = backgroundColor;
        this.options = options;
        this.styleRuns = new int[0][];
    }

    public final void setText(String text) {
        // The shared font is switched to fontSize for measuring and restored at the end, so callers
        // keep their own font size.
        int savedFont = GameUtils.font.getSize();
        GameUtils.setFontSize(this.fontSize);
        this.clearLines();
        this.lineHeight = GameUtils.fontHeight + 2;
        Vector vector = new Vector();
        this.wrapWidth = this.width;
        this.scrollable = false;
        // Running style state, copied into each style run so paint can resume it at any line.
        int style = this.edgeFlags;
        int color = this.textColor;
        int outline = this.outlineColor;
        StringBuffer sb = new StringBuffer();
        int n = text.length();
        int i = 0;
        while (i < n) {
            int totalHeight;
            // Both characters end the current line without being stored, so a separator as the
            // last character yields a final empty line.
            if (text.charAt(i) == '\n' || text.charAt(i) == '|') {
                vector.addElement(sb.toString());
                sb.setLength(0);
            } else if (text.charAt(i) == '`') {
                // Markup: `c / `b followed by 6 hex digits, `s followed by a style letter
                int oldCount = this.styleRuns.length;
                int[][] tmp = new int[oldCount + 1][];
                System.arraycopy(this.styleRuns, 0, tmp, 0, oldCount);
                this.styleRuns = tmp;
                this.styleRuns[oldCount] = new int[5];
                this.styleRuns[oldCount][0] = vector.size();
                this.styleRuns[oldCount][1] = sb.length();
                // "`s" plus a letter consumes three characters (i += 2 plus the loop's ++i), while
                // "`c" and "`b" consume eight. An unlisted style letter keeps the previous style
                // but still records a run.
                switch (text.charAt(i + 1)) {
                    case 's': {
                        switch (text.charAt(i + 2)) {
                            case 'S': {
                                style = 256;
                                break;
                            }
                            case 'C': {
                                style = 170;
                                break;
                            }
                            case 'N': {
                                style = 0;
                                break;
                            }
                            case 'A': {
                                style = 495;
                                break;
                            }
                        }
                        i += 2;
                        break;
                    }
                    case 'c': {
                        // The six hex digits fill the low 24 bits and the OR sets every bit above
                        // them.
                        color = Integer.valueOf(text.substring(i + 2, i + 8), 16).intValue() | -16777216;
                        i += 7;
                        break;
                    }
                    case 'b': {
                        outline = Integer.valueOf(text.substring(i + 2, i + 8), 16).intValue() | -16777216;
                        i += 7;
                        break;
                    }
                }
                this.styleRuns[oldCount][2] = style;
                this.styleRuns[oldCount][3] = color;
                this.styleRuns[oldCount][4] = outline;
            } else {
                sb.append(text.charAt(i));
                // Each character is measured after appending; if it overflows, it is removed, the
                // line is emitted, and --i makes the same character start the next line. Example:
                // wrapWidth 20 with 8-pixel glyphs, "abc" measures 24, so "ab" is emitted and 'c'
                // is read again.
                if (GameUtils.getStringWidth(sb.toString()) > this.wrapWidth) {
                    sb.setLength(sb.length() - 1);
                    vector.addElement(sb.toString());
                    sb.setLength(0);
                    --i;
                }
            }
            // Flushes the partial line at the last character; a wrap on that character moves i
            // back, so the flush waits for the retry.
            if (i == n - 1) {
                vector.addElement(sb.toString());
            }
            // In mode 0, overflow restarts wrapping from the first character at width - 5 (i = -1
            // becomes 0 after ++i). Example: height 40, lineHeight 10, a fifth line makes 50 > 40;
            // exactly 40 also restarts if characters remain, since another line must follow.
            if (this.mode == 0 && !this.scrollable && (this.options & 4) == 0 && ((totalHeight = vector.size() * this.lineHeight) > this.height || totalHeight == this.height && i < n - 1)) {
                this.scrollable = true;
                this.wrapWidth = this.width - 5;
                i = -1;
                vector.removeAllElements();
                sb.setLength(0);
                // The first pass's style runs and styles are dropped with its lines.
                this.styleRuns = new int[0][];
                style = this.edgeFlags;
                color = this.textColor;
                outline = this.outlineColor;
            }
            ++i;
        }
        this.lines = new String[vector.size()];
        vector.copyInto(this.lines);
        this.contentHeight = this.lines.length * this.lineHeight;
        if ((this.options & 1) != 0) {
            this.wrapWidth = 0;
            i = 0;
            while (i < this.lines.length) {
                if (GameUtils.getStringWidth(this.lines[i]) > this.wrapWidth) {
                    this.wrapWidth = GameUtils.getStringWidth(this.lines[i]);
                }
                ++i;
            }
            this.contentWidth = this.wrapWidth;
            if (this.scrollable) {
                this.contentWidth += 5;
            }
        } else {
            this.contentWidth = this.width;
        }
        if ((this.options & 4) != 0) {
            this.viewHeight = this.contentHeight;
            this.pageSize = this.contentHeight;
        } else {
            // Rounds height down to whole lines: height 45, lineHeight 10 gives a page of 40.
            this.pageSize = this.height / this.lineHeight * this.lineHeight;
            this.viewHeight = (this.options & 2) != 0 ? (this.contentHeight > this.height ? this.pageSize : this.contentHeight) : this.height;
        }
        // Mode 2 starts one full view below, so the text scrolls in from the bottom edge.
        this.scrollOffset = this.mode == 2 ? -this.viewHeight : 0;
        GameUtils.setFontSize(savedFont);
    }

    public final void clearLines() {
        // Nothing is reset while lines is null, so runs added before any text was set stay.
        if (this.lines != null) {
            this.styleRuns = new int[0][];
            this.lines = null;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        GameUtils.fillRectColor(g, x, y, this.contentWidth, this.viewHeight, this.backgroundColor);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Text is clipped to wrapWidth, and the scroll bar is drawn after the clip is restored.
        g.clipRect(x, y, this.wrapWidth, this.viewHeight);
        int lineStart = 0;
        int yPos = 0;
        if (this.mode == 2 && this.scrollOffset < 0) {
            yPos = -this.scrollOffset;
        } else {
            lineStart = this.scrollOffset / this.lineHeight;
            yPos = -this.scrollOffset % this.lineHeight;
        }
        // Mode 1 stops at the whole-line page height so no partial line shows.
        int viewEnd = this.mode == 1 ? this.pageSize : this.viewHeight;
        int savedFont = GameUtils.font.getSize();
        GameUtils.setFontSize(this.fontSize);
        int style = this.edgeFlags;
        int color = this.textColor;
        int outline = this.outlineColor;
        // Finds the last run on a line before lineStart, whose style is in effect there; runs on
        // lineStart itself are applied while drawing.
        int runIdx = this.styleRuns.length - 1;
        while (runIdx >= 0) {
            if (this.styleRuns[runIdx][0] < lineStart) {
                style = this.styleRuns[runIdx][2];
                color = this.styleRuns[runIdx][3];
                outline = this.styleRuns[runIdx][4];
                break;
            }
            --runIdx;
        }
        int i = lineStart;
        // Points at the first run not before lineStart, or 0 when none was found.
        runIdx = runIdx + 1;
        while (i < this.lines.length && yPos < viewEnd) {
            int runXOffset = 0;
            int textX = x;
            int j = runIdx;
            // Each run on line i ends a segment: text up to the run's offset is drawn in the old
            // style, then the run's style takes over for what follows on the same x.
            while (j < this.styleRuns.length) {
                if (this.styleRuns[j][0] == i) {
                    String segment = this.lines[i].substring(runXOffset, this.styleRuns[j][1]);
                    runXOffset = this.styleRuns[j][1];
                    runIdx = j;
                    GameUtils.drawText(g, segment, color, outline, textX, y + yPos, this.wrapWidth, GameUtils.fontHeight, style, this.textAnchor);
                    textX += GameUtils.getStringWidth(segment);
                    style = this.styleRuns[j][2];
                    color = this.styleRuns[j][3];
                    outline = this.styleRuns[j][4];
                }
                ++j;
            }
            // Draws the rest of the line in the style left by its last run, which also carries
            // over to following lines.
            GameUtils.drawText(g, this.lines[i].substring(runXOffset, this.lines[i].length()), color, outline, textX, y + yPos, this.wrapWidth, GameUtils.fontHeight, style, this.textAnchor);
            ++i;
            yPos += this.lineHeight;
        }
        GameUtils.setFontSize(savedFont);
        g.setClip(clipX, clipY, clipW, clipH);
        if (this.scrollable) {
            // A 5-pixel column with 5x5 caps at top and bottom and a track between that starts at
            // y + 4 and spans viewHeight - 8, overlapping each cap by one pixel.
            int scrollBarX = x + this.contentWidth - 5;
            int scrollBarY = y + 5 - 1;
            int scrollBarH = this.viewHeight - 8;
            GameUtils.fillBorder(g, scrollBarX, y, 5, 5, 1, this.trackColor);
            GameUtils.fillBorder(g, scrollBarX, y + this.viewHeight - 5, 5, 5, 1, this.trackColor);
            GameUtils.fillBorder(g, scrollBarX, scrollBarY, 5, scrollBarH, 1, this.trackColor);
            // Thumb size is proportional to the visible share: track 72, view 80, content 160
            // gives 70 * 80 / 160 = 35.
            int thumbH = (scrollBarH - 2) * this.viewHeight / this.contentHeight;
            if (thumbH < 1) {
                thumbH = 1;
            }
            // Offset 0 puts the thumb at 1; the largest offset, 80 in the example above, puts it
            // at 1 + (70 - 35) = 36.
            int thumbY = 1 + (scrollBarH - 2 - thumbH) * this.scrollOffset / (this.contentHeight - this.viewHeight);
            // Three pixels at each end form small arrow marks inside the caps.
            GameUtils.fillRectColor(g, scrollBarX + 2, y + 1, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 1, y + 2, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 3, y + 2, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 2, y + this.viewHeight - 2, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 1, y + this.viewHeight - 3, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 3, y + this.viewHeight - 3, 1, 1, this.thumbColor);
            GameUtils.fillRectColor(g, scrollBarX + 1, scrollBarY + thumbY, 3, thumbH, this.thumbColor);
        }
    }

    public final void paintAt(Graphics g, int x, int y, int containerWidth, int containerHeight, int align) {
        int drawX = GameUtils.getAnchorX(this.contentWidth, x, containerWidth, align);
        int drawY = GameUtils.getAnchorY(this.viewHeight, y, containerHeight, align);
        this.paint(g, drawX, drawY);
    }

    public final boolean handleInput() {
        // No text counts as finished.
        if (this.lines == null || this.lines.length == 0) {
            return true;
        }
        switch (this.mode) {
            case 0: {
                // A pointer press records the pointer Y and the offset; while held, the offset
                // follows the drag inversely. Example: pressed at 100 with offset 30, pointer now
                // at 80 gives 50.
                if (Assets.getPressedKey(134217728)) {
                    this.savedKeyY = Assets.pointerY2;
                    this.savedScroll = this.scrollOffset;
                } else if (Assets.getCurrentKey(134217728)) {
                    this.scrollOffset = -Assets.pointerY2 + this.savedKeyY + this.savedScroll;
                }
                // A fresh press steps once; only after more than 5 held calls does holding repeat.
                // Only the first matching key in this chain acts.
                if (this.holdFrames > 5 && Assets.getCurrentKey(this.keyMasks[0]) || Assets.getPressedKey(this.keyMasks[0])) {
                    this.scrollOffset -= this.lineHeight;
                } else if (this.holdFrames > 5 && Assets.getCurrentKey(this.keyMasks[1]) || Assets.getPressedKey(this.keyMasks[1])) {
                    this.scrollOffset += this.lineHeight;
                } else if (this.holdFrames > 5 && Assets.getCurrentKey(this.keyMasks[2]) || Assets.getPressedKey(this.keyMasks[2])) {
                    this.scrollOffset -= this.pageSize;
                } else if (this.holdFrames > 5 && Assets.getCurrentKey(this.keyMasks[3]) || Assets.getPressedKey(this.keyMasks[3])) {
                    // Paging down at the bottom reports completion instead of moving.
                    if (this.scrollOffset >= this.contentHeight - this.viewHeight) {
                        return true;
                    }
                    this.scrollOffset += this.pageSize;
                }
                this.holdFrames = Assets.getCurrentKey(this.keyMasks[0] | this.keyMasks[1] | this.keyMasks[2] | this.keyMasks[3]) ? this.holdFrames + 1 : 0;
                // Clamping to 0 last means content shorter than the view always rests at offset 0.
                if (this.scrollOffset + this.viewHeight > this.contentHeight) {
                    this.scrollOffset = this.contentHeight - this.viewHeight;
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                break;
            }
            case 1: {
                // With contentHeight 100 and pageSize 40, presses move 0 to 40 to 80; the next
                // would reach 120, so it returns true.
                if (Assets.getPressedKey(this.keyMasks[3] | 134217728)) {
                    if (this.scrollOffset + this.pageSize < this.contentHeight) {
                        this.scrollOffset += this.pageSize;
                        break;
                    }
                    return true;
                }
                break;
            }
            case 2: {
                // Holding the pointer or keyMasks[0] pauses the crawl; keyMasks[1] makes it four
                // times faster.
                if (!Assets.getCurrentKey(134217728 | this.keyMasks[0])) {
                    if (Assets.getCurrentKey(this.keyMasks[1])) {
                        this.scrollOffset += this.scrollStep << 2;
                    } else {
                        this.scrollOffset += this.scrollStep;
                    }
                }
                // Once the last line has scrolled past the top, the crawl rewinds below the view
                // and reports completion.
                if (this.scrollOffset < this.contentHeight) break;
                this.scrollOffset = -this.viewHeight;
                return true;
            }
        }
        return false;
    }

}
