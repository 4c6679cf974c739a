/**
 * Keeps 15 global sprite lists as arrays in a static table and offers list editing, box-overlap
 * tests and two-way sprite links. Each append, prepend or removal replaces the list with a new
 * array from Sprite.insertSlots. The constructor calls Init, which replaces every list with an
 * empty one.
 */
public final class SpriteLists {
    public static Sprite[][] array;

    public SpriteLists() {
        Init();
    }

    public static void append(int listIndex, Sprite element) {
        int currentSize = array[listIndex].length;
        // The list gets one more slot at its old end, and the element is stored there.
        array[listIndex] = Sprite.insertSlots(array[listIndex], currentSize, 1);
        array[listIndex][currentSize] = element;
    }

    public static void prepend(int listIndex, Sprite element) {
        array[listIndex] = Sprite.insertSlots(array[listIndex], 0, 1);
        array[listIndex][0] = element;
    }

    public static void removeAt(int listIndex, int index) {
        array[listIndex] = Sprite.insertSlots(array[listIndex], index, -1);
    }

    public final void remove(int listIndex, Sprite element) {
        int count = array[listIndex].length;
        // Scans from the end and compares by identity, so only the last occurrence is removed, and
        // nothing happens if the sprite is absent.
        while (--count >= 0) {
            if (element == array[listIndex][count]) {
                removeAt(listIndex, count);
                break;
            }
        }
    }

    private static void Init() {
        array = new Sprite[15][0];
    }

    public static final boolean collides(Sprite spr, int idx, Sprite other, int jdx) {
        // Turns bound box idx of each sprite into absolute coordinates by adding the sprite's
        // position, then asks Collision.overlaps.
        int x = spr.posX + spr.getBoundLeft(idx);
        int y = spr.posY + spr.getBoundTop(idx);
        int w = spr.getBoundWidth(idx);
        int h = spr.getBoundHeight(idx);
        int x2 = other.posX + other.getBoundLeft(jdx);
        int y2 = other.posY + other.getBoundTop(jdx);
        int w2 = other.getBoundWidth(jdx);
        int h2 = other.getBoundHeight(jdx);
        return Collision.overlaps(x, y, w, h, x2, y2, w2, h2);
    }

    public static final byte[] collidingIndices(Sprite spr, int idx, Sprite[] arr, int jdx, boolean firstMatchOnly) {
        byte[] indices = new byte[0];
        int count = arr.length;
        byte index;

        // Walks the array from its last element to its first and prepends each hit, so the result
        // lists matches in ascending order; with firstMatchOnly it holds only the highest-index
        // match, and an empty array gives an empty result.
        while ((index = (byte) (count - 1)) >= 0) {
            if (checkCollision(spr, idx, arr[index], jdx)) {
                indices = GameUtils.insertBytes(indices, 0, 1);
                indices[0] = index;
                if (firstMatchOnly) {
                    return indices;
                }
            }
            count = index;
        }
        return indices;
    }

    private static boolean checkCollision(Sprite spr, int idx, Sprite other, int jdx) {
        return collides(spr, idx, other, jdx);
    }

    public static final boolean link(Sprite sprite, Sprite other) {
        // Links both ways, so each sprite refers to the other.
        sprite.linked = other;
        other.linked = sprite;
        return true;
    }

    public static final boolean unlink(Sprite sprite) {
        // The sprite must already be linked: both ends are cleared through sprite.linked, which
        // throws a NullPointerException if it is null.
        sprite.linked.linked = null;
        sprite.linked = null;
        return true;
    }
}
