// Stand-in for the Nokia UI API's DirectGraphics, which no registry here serves: flipped and
// rotated images through MIDP drawRegion, translucent polygons through an image of ARGB pixels.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    // MIDP transforms by clockwise quarter turns, plain and mirrored.
    private static final int[] TURNED = {0, 5, 3, 6};
    private static final int[] MIRRORED_TURNED = {2, 7, 1, 4};

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * The manipulation holds the flip bits and a counter-clockwise rotation in degrees; flips are
     * applied before the rotation.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int quarters = (manipulation & 0x1FF) / 90;
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // A vertical flip is a horizontal flip turned half way round.
            mirror = !mirror;
            quarters += 2;
        }
        int clockwise = (4 - quarters % 4) % 4;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                (mirror ? MIRRORED_TURNED : TURNED)[clockwise], x, y, anchor);
    }

    /**
     * Fills a convex polygon whose corners are inclusive pixels with an ARGB colour. The pixels go
     * into a translucent image that is drawn over the screen, since the host's drawRGB writes
     * pixels without blending them.
     */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            left = Math.min(left, xs[xOffset + i]);
            right = Math.max(right, xs[xOffset + i]);
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        if (left > right || top > bottom) {
            return;
        }
        int w = right - left + 1;
        int[] pixels = new int[w * (bottom - top + 1)];
        for (int y = top; y <= bottom; y++) {
            // The row's span runs between the outermost points where the edges cross it.
            int from = Integer.MAX_VALUE, to = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                int x1 = xs[xOffset + i], y1 = ys[yOffset + i];
                int x2 = xs[xOffset + (i + 1) % n], y2 = ys[yOffset + (i + 1) % n];
                if (y < Math.min(y1, y2) || y > Math.max(y1, y2)) {
                    continue;
                }
                int a = y1 == y2 ? x1 : x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                int b = y1 == y2 ? x2 : a;
                from = Math.min(from, Math.min(a, b));
                to = Math.max(to, Math.max(a, b));
            }
            for (int x = from; x <= to; x++) {
                pixels[(y - top) * w + x - left] = argb;
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, bottom - top + 1, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
