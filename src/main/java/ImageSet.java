import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
//  ImageSet  –  A growable list of images drawn by index.
// ============================================================
public final class ImageSet {

    public Image[] images;

    public ImageSet() {
        clearImages();
    }

    /** Return pixel width of image at index. */
    public final int getImageWidth(int index) {
        // Indexes are not checked, so an out-of-range index throws.
        return images[index].getWidth();
    }

    /** Return pixel height of image at index. */
    public final int getImageHeight(int index) {
        return images[index].getHeight();
    }

    /** Remove all images. */
    public final void clearImages() {
        // It starts from an empty array rather than null, so addImage and length checks work
        // before any image is added.
        images = new Image[0];
    }

    /** Append an image to the set. */
    public final void addImage(Image image) {
        int len = images.length;
        Image[] old = images;
        // The array grows by exactly one per add, copying everything each time; that is fine for
        // small sets like seven UI images.
        images = new Image[len + 1];
        System.arraycopy(old, 0, images, 0, len);
        images[len] = image;
    }

    /** Draw image at index with top-left anchor. */
    public final void drawImage(Graphics g, int index, int x, int y) {
        // 20 is top|left, so x,y is the image's top-left corner.
        g.drawImage(images[index], x, y, 20);
    }

    /**
     * Draw image at index with explicit transform.
     * transform: 0=plain, 1=vflip, 2=hflip, 3=rot180,
     *        4=vflip+rot90, 5=rot270, 6=rot90, 7=hflip+rot90.
     */
    public final void drawImageTransformed(Graphics g, int index, int x, int y, int transform) {
        // Valid transform indexes are 0..7 only; values outside that range throw in the table
        // lookup.
        GameUtils.drawImageTransformed(g, images[index], x, y, transform);
    }

    /**
     * Draw image at index with anchor alignment.
     * @param anchor 4 = left, 8 = right, 0x10 = top, 0x20 = bottom; otherwise centered on that axis
     */
    public final void drawImageAlign(Graphics g, int index,
                                     int x, int y, int w, int h,
                                     int transform, int anchor) {
        GameUtils.drawImageAlign(g, images[index], x, y, w, h, transform, anchor);
    }
}
