/*
 * A drawable screen element holding an optional image and optional outlined text inside a box,
 * with kind holding one of the KEY_ constants. Size is set with setSize and position with
 * setBounds, and paint draws the image first and then the text, but only while visible is true.
 * insertGap is the resizing helper for Widget arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Widget {
    public static byte KEY_NONE;
    public static byte KEY_FIRE;
    public static byte KEY_SOFT;
    public static byte KEY_ALT;
    public static byte KEY_CLEAR;
    public byte kind;
    public short x;
    public short y;
    public short width;
    public short height;
    public String text;
    public int fontSize;
    public short edgeFlags;
    public byte textAnchor;
    public int textColor;
    public int outlineColor;
    public Image image;
    public byte transform;
    public byte imageAnchor;
    public boolean visible;

    /**
     * Default text colour is -1 (0xFFFFFFFF) with outline 0xFF000000 at font size 8; both anchors
     * are 3, there is no transform, and the widget starts visible.
     */
    public Widget(int type, Image img) {
        kind = KEY_NONE;
        text = null;
        fontSize = 8;
        edgeFlags = 495;
        textAnchor = 3;
        textColor = -1;
        outlineColor = 0xFF000000;
        image = null;
        transform = 0;
        imageAnchor = 3;
        visible = true;
        // kind and image are set last, overriding the defaults above.
        kind = (byte) type;
        image = img;
    }

    public final void setSize(int w, int h) {
        width = (short) w;
        height = (short) h;
    }

    public final void setBounds(int x, int y, int w, int h, int al) {
        // Uses the widget's own width and height, so setSize must be called before setBounds; x,
        // y, w, h and al describe the area to align it within.
        this.x = (short) GameUtils.getAnchorX(width, x, w, al);
        this.y = (short) GameUtils.getAnchorY(height, y, h, al);
    }

    public final void paint(Graphics g) {
        if (visible) {
            if (image != null) {
                GameUtils.drawImageAlign(g, image, x, y, width, height, transform, imageAnchor);
            }
            if (text != null) {
                // The shared GameUtils font is switched to this widget's size for drawText and
                // then restored, so other drawing keeps its own size.
                int oldfs = GameUtils.font.getSize();
                if (fontSize != oldfs) {
                    GameUtils.setFontSize(fontSize);
                }
                GameUtils.drawText(g, text, textColor, outlineColor, x, y, width, height, edgeFlags, textAnchor);
                if (fontSize != oldfs) {
                    GameUtils.setFontSize(oldfs);
                }
            }
        }
    }

    // A positive count opens empty slots at index, a negative one removes slots there.
    public static final Widget[] insertGap(Widget[] arr, int index, int count) {
        // Example: length 5, index 1, count 2 gives length 7, with elements 1..4 moved to 3..6 and
        // slots 1 and 2 left null; count -2 at index 1 gives length 3, keeping element 0 followed
        // by elements 3 and 4. index minus count must not exceed the old length.
        int prevLen = arr.length;
        Widget[] newArr = new Widget[prevLen + count];
        System.arraycopy(arr, 0, newArr, 0, index);
        if (count > 0) {
            System.arraycopy(arr, index, newArr, index + count, prevLen - index);
        } else {
            System.arraycopy(arr, index - count, newArr, index, (prevLen + count) - index);
        }
        return newArr;
    }

    static {
        KEY_NONE = 0;
        KEY_FIRE = 1;
        KEY_SOFT = 2;
        KEY_ALT = 3;
        KEY_CLEAR = 5;
    }
}
