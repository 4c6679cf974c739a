// Stand-in for the Nokia UI API's DirectGraphics, which no registry here serves: flipped and
// rotated images through MIDP drawRegion, translucent polygons through ARGB pixels and drawRGB.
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
     * Fills a convex polygon whose corners are inclusive pixels with an ARGB colour, one row of
     * blended pixels at a time.
     */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        for (int y = top; y <= bottom; y++) {
            int left = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                int x1 = xs[xOffset + i], y1 = ys[yOffset + i];
                int x2 = xs[xOffset + (i + 1) % n], y2 = ys[yOffset + (i + 1) % n];
                if (y < Math.min(y1, y2) || y > Math.max(y1, y2)) {
                    continue;
                }
                int from = y1 == y2 ? x1 : x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                int to = y1 == y2 ? x2 : from;
                left = Math.min(left, Math.min(from, to));
                right = Math.max(right, Math.max(from, to));
            }
            if (left <= right) {
                int[] row = new int[right - left + 1];
                for (int i = 0; i < row.length; i++) {
                    row[i] = argb;
                }
                g.drawRGB(row, 0, row.length, left, y, row.length, 1, true);
            }
        }
    }
}
