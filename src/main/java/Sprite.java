/*
 * Loads per-sprite binary animation data into static tables, then lets each Sprite instance play
 * one sequence of frames, keep a position and draw the current frame's parts, flipped if needed.
 * loadSprites must run before create, because the constructor reads frameCounts, frameIds and
 * boundsData for its sprite id. paint draws each part of a frame relative to the Viewport origin.
 * A sequence pairs frame ids with tick durations, which advanceFrame or stepFrame count through
 * tickTimer. The current frame's bounds are copied into frameBounds and mirrored after every frame
 * step or flip change.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements GameResources {

    /**
     * The full-screen clip rectangle that paint restores after a clipped draw.
     */
    public static final int clipX = Assets.screenX;
    public static final int clipY = Assets.screenY;
    public static final int clipW = Assets.screenWidth;
    public static final int clipH = Assets.screenHeight;
    
    /**
     * tickTimer only counts ticks while this is zero.
     */
    private byte paused = 0;
    
    /**
     * Position within frameIndices, not a raw frame id.
     */
    public int frame;
    public int tick;
    public byte layer;
    
    /**
     * With clipEnabled, paint clips to a boxW by boxH box centred horizontally on hitX and ending
     * at hitY; for example hitX 100, boxW 20, hitY 50 and boxH 30 give world x 90 and y 20, minus
     * the viewport origin.
     */
    public short hitX;
    public short hitY;
    public short boxW;
    public short boxH;
    
    public boolean clipEnabled;
    public int posX, posY, subIndex;
    public int seqIndex;
    public boolean animating;
    public boolean visible;
    
    public int scratchS, scratchT, spriteId, seqId;
    
    public boolean flipH, flipV;
    public byte flipState;
    
    /**
     * Frame ids of the active sequence, filled through lookupFrame.
     */
    public int[] frameIndices;
    public int startFrame;
    public Sprite linked;
    
    /**
     * Two boxes of four values (x1, y1, x2, y2), at indices 0-3 and 4-7.
     */
    private short[] frameBounds = new short[8];
    
    public byte[] rawBytes;
    
    public short[] shortBuf;
    public int[] intBuf;

    /**
     * Indexed by sprite id: frameTable[id][frame] holds four shorts per part, boundsData[id] eight
     * bytes per frame, frameIds[id][seq] (frame id, duration) byte pairs and frameCounts[id][seq]
     * the number of pairs.
     */
    public static short[][][] frameTable;
    public static byte[][] boundsData;
    public static byte[][][] frameIds;
    public static short[][] frameCounts;
    
    public static void loadSprites(int level) {
        // Sized for sprite ids 0 to 60; ids the level does not list stay null.
        frameTable = new short[61][][];
        boundsData = new byte[61][];
        frameIds = new byte[61][][];
        frameCounts = new short[61][];

        DataInputStream dis = null;
        try {
            // stateFrames[level] lists the sprite ids to load; one exception stops the remaining
            // files.
            for (int i = 0; i < stateFrames[level].length; ++i) {
                // The string literal only supplies a Class to call getResourceAsStream on; the
                // path is /sprite/<name>.bin.
                dis = new DataInputStream("aa".getClass().getResourceAsStream("/sprite/" + resourceNames[stateFrames[level][i]] + ".bin"));
                loadSpriteFile(dis, stateFrames[level][i]);
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Axis 1 selects the first box, any other value the second.
     */
    public final int getBoundLeft(int axis) {
        return frameBounds[ axis == 1 ? 0 : 4];
    }

    public final int getBoundWidth(int axis) {
        // Math.abs keeps the size positive whichever corner is stored first.
        return Math.abs(frameBounds[axis == 1 ? 2 : 6] - frameBounds[axis == 1 ? 0 : 4]);
    }

    public final int getBoundTop(int axis) {
        return frameBounds[axis == 1 ? 1 : 5];
    }

    public final int getBoundHeight(int axis) {
        return Math.abs(frameBounds[axis == 1 ? 3 : 7] - frameBounds[axis == 1 ? 1 : 5]);
    }

    private static void loadSpriteFile(DataInputStream dis, int spriteId) {
        try {
            // File layout: a frame count byte, then for each frame a part count byte, four shorts
            // per part and eight bound bytes; then a sequence count byte, and for each sequence an
            // entry count byte and two bytes per entry.
            int tempInt = dis.readByte();

            int boundIndex;
            // Eight bound bytes per frame, so frame 3's bounds start at offset 24.
            boundsData[spriteId] = new byte[tempInt << 3];
            frameTable[spriteId] = new short[tempInt][];

            for (int frame = 0; frame < tempInt; ++frame) {

                // An exception in one frame is swallowed and the loop moves on to the next frame.
                try {
                    // each part takes four shorts
                    int count = (dis.readByte() << 2);
                    boundIndex = frame << 3;
                    frameTable[spriteId][frame] = new short[count];
                    readShorts(dis, frameTable[spriteId][frame], 0, count);
                    readBytes(dis, boundsData[spriteId], boundIndex, 8);
                    
                } catch (Exception e) {
                }
            }

            // tempInt and boundIndex are reused here for the sequence count and each entry count.
            tempInt = dis.readByte();
            frameIds[spriteId] = new byte[tempInt][];
            frameCounts[spriteId] = new short[tempInt];

            for (int f = 0; f < tempInt; f++) {
                boundIndex = dis.readByte();

                // frame id and duration per entry
                int frameSize = (boundIndex * 2);

                // Stores the entry count, while the byte array holds twice as many values.
                frameCounts[spriteId][f] = (short) boundIndex;
                frameIds[spriteId][f] = new byte[frameSize];
                readBytes(dis, frameIds[spriteId][f], 0, frameSize);
            }
        } catch (Exception e) {
        e.printStackTrace();
        }


    }

    /**
     * Returns len on success or -1 if a read throws, leaving what was already read in target; the
     * callers here ignore the result.
     */
    private static int readShorts(DataInputStream stream, short[] target, int start, int len) {
        try {
            for (int i = 0; i < len; i++) {
                target[start + i] = stream.readShort();
            }

            return len;
        } catch (Exception e) {
        }

        return -1;
    }

    private static int readBytes(DataInputStream stream, byte[] target, int start, int len) {
        try {
            for (int i = 0; i < len; i++) {
                target[start + i] = stream.readByte();
            }

            return len;
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * The sprite id must already be loaded by loadSprites.
     */
    public static final Sprite create(int spriteId, int posX, int posY, byte layer) {
    	return new Sprite(spriteId, posX, posY, layer);
    }

    /**
     * Returns the frame id of entry value in sequence frameId, or -1 if either index is out of
     * range; entry 2 reads byte 4.
     */
    private static int lookupFrame(int spriteId, int frameId, int value) {
        if (frameId < 0 || frameId >= frameCounts[spriteId].length) {
            return -1;
        }

        if (value < 0 || value >= frameCounts[spriteId][frameId]) {
            return -1;
        }

        return frameIds[spriteId][frameId][(value * 2)];
    }

    public final void setSequence(int subIndex, int seqIndex) {
    	this.subIndex = subIndex;
    	this.seqIndex = seqIndex;
    }

    /**
     * Swaps in place and returns the same array.
     */
    private static short[] swapShorts(short[] array, int one, int two) {
        short temp = array[one];
        array[one] = array[two];
        array[two] = temp;
        return array;
    }

    /**
     * ids must hold at least as many slots as the sequence has entries.
     */
    private void fillFrameIds(int spriteId, int frameId, int[] ids) {
        for (int f = 0; f < frameCounts[spriteId][frameId]; f++) {
            ids[f] = Sprite.lookupFrame(spriteId, frameId, f);
        }
    }

    /**
     * startFrame and seqId are still 0 here, so the sprite starts on sequence 0 at frame 0;
     * setSequence(2, 2) then replaces the zeros set just before.
     */
    private Sprite(int spriteId, int posX, int posY, byte layer) {
    	this.frameIndices = new int[frameCounts[spriteId][0]];
        fillFrameIds(spriteId, this.startFrame, frameIndices);
    	animating = true;
    	this.visible = true;
    	this.spriteId = spriteId;
    	this.layer = layer;
    	seqIndex = 0;
    	subIndex = 0;
    	setPosition(posX, posY);
        setSequence(2, 2);
        updateBounds(spriteId, flipH, flipV);
    }
    
    /**
     * Copies the current frame's eight bound bytes, then mirrors them: a horizontal flip negates
     * the x values and swaps x1 with x2 so the smaller value stays first; for example x1 -5 and x2
     * 10 become 5 and -10, then -10 and 5.
     */
    private final void updateBounds(int spriteId, boolean flip_h, boolean flip_v) {
        for (int i = 0; i < this.frameBounds.length; i++) {
            this.frameBounds[i] = (short) boundsData[spriteId][this.frameIndices[this.frame] * 8 + i];
        }

        if (flip_h) {
            for (int i = 0; i < this.frameBounds.length; i += 2) {
                this.frameBounds[i] = (short) (this.frameBounds[i] * -1);
            }
            this.frameBounds = swapShorts(this.frameBounds, 0, 2);
            this.frameBounds = swapShorts(this.frameBounds, 4, 6);
        }

        if (flip_v) {
            for (int i = 1; i < this.frameBounds.length; i += 2) {
                this.frameBounds[i] = (short) (this.frameBounds[i] * -1);
            }
            this.frameBounds = swapShorts(this.frameBounds, 1, 3);
            this.frameBounds = swapShorts(this.frameBounds, 5, 7);
        }
    }

    public final void setPosition(int newX, int newY) {
    	this.posX = newX;
    	this.posY = newY;
    }

    /**
     * When set, moveBy and applyStep leave that axis alone; setPosition ignores them.
     */
    private boolean lockX, lockY;

    public final void setLocked(boolean x, boolean y) {
        this.lockX = x;
        this.lockY = y;
    }

    public final void moveBy(int x, int y) {
        if (!lockX) {
            this.posX += x;
        }
        if (!lockY) {
            this.posY += y;
        }
    }

    /**
     * Offset added once per applyStep call.
     */
    public int stepX;
    public int stepY;

    public final void applyStep() {
    	if (!this.lockX) {
            this.posX += this.stepX;
        }
        if (!this.lockY) {
            this.posY += this.stepY;
        }
    }

    /**
     * 1 toggles the horizontal flip and sets flipState to 1 while flipped, 2 toggles the vertical
     * flip, and other values only recompute the bounds.
     */
    public final void toggleFlip(int xy) {
        switch (xy) {
            case 1:
                this.flipH = !this.flipH;
                this.flipState = !this.flipH ? (byte) 0 : (byte) 1;
                break;
            case 2:
                this.flipV = !this.flipV;
                break;

        }
        this.updateBounds(spriteId, flipH, flipV);
    }

    /**
     * Each part is four shorts: image index, transform bits, x offset and y offset.
     */
    public final void paint(Graphics g) {
        try {
            int frame = this.frameIndices[this.frame];
            short[] table = frameTable[spriteId][frame];

            for (int i = 0; i < table.length; i += 4) {
                // Bits 1 and 2 mark horizontal and vertical mirroring and are toggled by the
                // sprite's own flips; bit 4 selects a quarter-turn, where the drawn width and
                // height swap.
                int adjust = table[i + 1];
                if (visible) {
                    int drawX = this.posX - Viewport.originX;
                    int drawY = this.posY - Viewport.originY;
                    int nWidth = Assets.spriteImages[spriteId][table[i]].getWidth();
                    int nHeight = Assets.spriteImages[spriteId][table[i]].getHeight();

                    // A flip mirrors the part's offset around posX or posY.
                    if (this.flipH) {
                        drawX -= table[i + 2];
                        adjust ^= 1;
                    } else {
                        drawX += table[i + 2];
                    }

                    if (this.flipV) {
                        drawY -= table[i + 3];
                        adjust ^= 2;
                    } else {
                        drawY += table[i + 3];
                    }

                    // A rotated image is nHeight wide on screen, so the anchor shifts use swapped
                    // sizes; here the x shift applies when bit 1 is clear.
                    if ((adjust & 4) != 0) {
                        if ((adjust & 1) == 0) {
                            drawX -= nHeight;
                        }
                        if ((adjust & 2) != 0) {
                            drawY -= nWidth;
                        }
                    } else {
                        // For example, with bit 1 set, a 16-pixel-wide image and drawX 40, drawX
                        // becomes 24, so the part's right edge lands on the offset point.
                        if ((adjust & 1) != 0) {
                            drawX -= nWidth;
                        }
                        if ((adjust & 2) != 0) {
                            drawY -= nHeight;
                        }

                    }
                    
                    // map the stored flip bits to the drawRegion transform constants
                    switch (adjust) {
                        case 0:
                            adjust = 0;

                            break;
                        // Horizontal becomes TRANS_MIRROR and vertical TRANS_MIRROR_ROT180, the
                        // MIDP way to flip vertically; both together are TRANS_ROT180.
                        case 1:
                            adjust = 2;
                            break;
                        case 2:
                            adjust = 1;
                            break;
                        case 3:
                            adjust = 3;
                            break;
                        // Values 4 to 7 map to TRANS_ROT90, TRANS_MIRROR_ROT270,
                        // TRANS_MIRROR_ROT90 and TRANS_ROT270.
                        case 4:
                            adjust = 5;
                            break;
                        case 5:
                            adjust = 4;
                            break;
                        case 6:
                            adjust = 7;
                            break;
                        case 7:
                            adjust = 6;
                            break;

                    }
                    
                    if (clipEnabled) {
                        g.setClip(this.hitX - (this.boxW >> 1) - Viewport.originX, this.hitY - this.boxH - Viewport.originY, this.boxW, this.boxH);
                    }

                    // Anchor 20 is TOP | LEFT, so drawX and drawY are the top-left corner after
                    // the transform.
                    g.drawRegion(Assets.spriteImages[spriteId][table[i]],
                            0,
                            0,
                            nWidth,
                            nHeight, adjust,
                            drawX,
                            drawY,
                            20);

                    if (clipEnabled) {
                        g.setClip(clipX, clipY, clipW, clipH);
                    }
                }
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Returns true once every wait ticks: with wait 3, calls 1 and 2 return false and call 3
     * resets tick and returns true; a wait of 1 or less fires on every call.
     */
    private boolean tickTimer(int wait) {
        if (paused == 0) {
            tick++;
            if (!(tick < wait)) {
                tick = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * startFrame must be below the sequence length, or updateBounds indexes out of range; tick is
     * not reset, so ticks already counted carry into the first frame.
     */
    public final void setSequenceById(int seqId, int startFrame) {
        this.frameIndices = new int[frameCounts[spriteId][seqId]];
        fillFrameIds(spriteId, seqId, frameIndices);
        this.startFrame = startFrame;



        this.seqId = seqId;
        frame = this.startFrame;
        updateBounds(spriteId, flipH, flipV);
    }

    /**
     * Plays once: returns true when the timer fires on the last frame, which stays shown. Bounds
     * are recomputed even when not animating.
     */
    public final boolean advanceFrame() {
        boolean done = false;
        if (animating) {
            if (tickTimer(getFrameDuration(seqId, frame))) {
                if (frame >= frameIndices.length - 1) {
                    frame = frameIndices.length - 1;
                    done = true;
                } else {
                    frame++;
                    done = false;
                }
            }
        }
        updateBounds(spriteId, flipH, flipV);
        return done;
    }

    /**
     * Loops: wraps to frame 0 after the last frame and reports no end.
     */
    public final void stepFrame() {
        if (animating && tickTimer(getFrameDuration(seqId, frame))) {
            frame++;
            if (frame >= frameIndices.length) {
                frame = 0;
            }
        }
        updateBounds(spriteId, flipH, flipV);
    }

    private int getFrameDuration(int seqId, int frameId) {
        // frameId is a position in the sequence; position 2 reads the duration at byte 5.
        return frameIds[spriteId][seqId][(frameId << 1) + 1];
    }

    /**
     * A positive length opens that many null slots at pos, and a negative one removes elements
     * from pos. With five elements, pos 1 and length 2, elements 1 to 4 move to 3 to 6; with
     * length -2, elements 3 and 4 move to 1 and 2 of a three-slot array.
     */
    public static final Sprite[] insertSlots(Sprite[] src, int pos, int length) {
        Sprite[] inserted = new Sprite[src.length + length];
        System.arraycopy(src, 0, inserted, 0, pos);

        if (length > 0) {
            System.arraycopy(src, pos, inserted, pos + length, src.length - pos);
        } else {
            System.arraycopy(src, pos - length, inserted, pos, inserted.length - pos);
        }
        return inserted;
    }

}
