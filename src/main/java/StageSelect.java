import javax.microedition.lcdui.Graphics;

// ============================================================
//  StageSelect  –  Stage select screen: draws the stage map +
//                  cursor fly animation.
// ============================================================
public final class StageSelect implements Screen {

    public int           x        = Assets.screenX;
    public int           y        = Assets.screenY;
    public int     width    = Assets.screenWidth;
    public int    height   = Assets.screenHeight;

    private int          currentStage;      // Currently selected stage (0-based)
    private int          lastStage;      // Highest selectable stage (0-based)
    public ImageSet      uiSet;      // UI image set (map, cursor, borders…)
    /**
     * Indexed by stage; the value for the chosen stage goes to save slot 1 before the next screen
     * loads.
     */
    private int[]        stageFirstMap = { 1, 10, 15, 22 }; // Saved to slot 1 when a stage is chosen
    private int          cursorStage;    // Stage the cursor currently rests on
    private boolean      scrollUp;    // Cursor bob direction
    private int          scrollOffset;   // Y offset for cursor bob
    private int          cursorX;         // Current cursor X position
    private int          cursorY;         // Current cursor Y position
    private byte         transitionDone;  // Flags: bit1=X arrived, bit2=Y arrived
    /**
     * Cursor tip positions per stage, relative to x/y. The dot markers in dotPos sit 10 px
     * further left.
     */
    private int[][]      cursorPos = {
        { 74,  220},   // stage 0
        {110,  148},   // stage 1
        {190,  120},   // stage 2
        { 68,   82}    // stage 3
    };
    private int[][]      dotPos = {
        { 64,  220},   // map position 0
        {100,  148},   // map position 1
        {180,  120},   // map position 2
        { 58,   82}    // map position 3
    };
    private String[]     stageNames = {
        "第 一 关：冰 峰 埃 及",
        "第 二 关：冰 河 世 纪",
        "第 三 关：落 日 火 焰 山",
        "第 四 关：美 丽 星 球"
    };

    public static final int hintBarWidth  = Assets.screenWidth;

    public StageSelect() { postProcess(); }

    public final void postProcess() {
        switch (Assets.screenState) {
            case 1: break;
            // Entry state: after loading, it switches to browsing (1) and restarts sound track 1.
            case 0: init(); GameUtils.loadingProgress = 100;
                    Assets.setScreenState(1);
                    SoundPlayer.releasePlayer();
                    SoundPlayer.playSound(1);
                    break;
            case 2: // start cursor fly animation
                    // The fly starts from the stage the cursor was resting on; animateCursor then
                    // walks toward currentStage.
                    cursorX       = cursorPos[cursorStage][0];
                    cursorY       = cursorPos[cursorStage][1];
                    transitionDone    = 0;
                    break;
            case 3:  // leave the screen
                    // Images are dropped before leaving so they can be reclaimed during the screen
                    // change.
                    if (uiSet != null) { uiSet.clearImages(); uiSet = null; }
                    Assets.switchToScreen(2);
                    break;
        }
    }

    private final void init() {
        if (uiSet != null) uiSet.clearImages();
        lastStage = Assets.getSettingInt(0);
        currentStage     = lastStage;
        // The cursor starts resting on the saved stage, so no fly animation runs on entry.
        cursorStage = currentStage;
        // The pak is decoded into seven images (map, dot, cursor, pin, wood strip, frame corner,
        // frame edge) and then released.
        GameUtils.loadResourcePak("/selectImage.pak");
        uiSet = new ImageSet();
        for (int i = 0; i < 7; i++) {
            uiSet.addImage(GameUtils.getImage(i));
        }
        GameUtils.releaseResources();
        Assets.resetInput();
    }

    public final void doLogic() {
        if (Assets.paused) {
            if (Assets.getPressedKey(-1)) {
                Assets.paused = false;
            }
            return;
        }
        switch (Assets.screenState) {
            case 0:
                System.out.println("读取数据成功");
                return;

            case 1: // browse stages
                if (Assets.getPressedKey(32832)) {  // next stage
                    // Browsing is capped at lastStage, the highest stage recorded in save slot 0.
                    if (lastStage > currentStage) currentStage++;
                    else currentStage = lastStage;
                }
                if (Assets.getPressedKey(16400)) {  // previous stage
                    if (currentStage > 0) currentStage--;
                    else currentStage = 0;
                }
                // A new selection starts the fly; drawOverlay hides the resting cursor until it
                // arrives.
                if (currentStage != cursorStage) {
                    Assets.setScreenState(2);  // → cursor fly animation
                }
                if (Assets.getPressedKey(327712)) { // select stage
                    Assets.setSettingInt(1, stageFirstMap[currentStage]);
                    // Slot 0 is left holding the farthest stage, which init reads back as lastStage.
                    Assets.resetInput();
                    Assets.setNextScreen(6);
                }
                if (Assets.getPressedKey(131072)) {
                    Assets.setScreenState(3); // → leave
                }
                // The cursor bobs between about -4 and +4 px in 2 px steps, one step per browse
                // frame.
                if (!scrollUp) {
                    scrollOffset -= 2;
                    if (scrollOffset <= -3) scrollUp = true;
                } else {
                    scrollOffset += 2;
                    if (scrollOffset >= 3) scrollUp = false;
                }
                break;

            case 2: // cursor fly animation
                animateCursor();
                break;

            case 3:
                break;
        }
    }

    /**
     * Animate cursor from cursorStage position to currentStage position.
     * Speed: 5 px per frame on each axis.  Returns to state 1 on arrival.
     */
    private void animateCursor() {
        int curX  = cursorPos[cursorStage][0];
        int targetX  = cursorPos[currentStage][0];
        int curY  = cursorPos[cursorStage][1];
        int targetY  = cursorPos[currentStage][1];

        // Step X toward target by 5 px/frame
        if (curX <= targetX ? (cursorX += 5) >= targetX : (cursorX -= 5) <= targetX) {
            cursorX = targetX;
            transitionDone |= 2;
        }

        // Step Y toward target by 5 px/frame
        if (curY <= targetY ? (cursorY += 5) >= targetY : (cursorY -= 5) <= targetY) {
            cursorY = targetY;
            transitionDone |= 4;
        }

        // Both axes arrived → back to browsing
        if (GameUtils.hasFlag(transitionDone, 2) && GameUtils.hasFlag(transitionDone, 4)) {
            Assets.setScreenState(1);
            // The cursor becomes resting only after both axes arrive, which re-enables the bobbing
            // cursor in drawOverlay.
            cursorStage = currentStage;
        }
    }

    public final void drawOverlay(Graphics g) {
        Assets.fillScreen(g, 0xFF000000);
        // The early return covers the frames after leaving, when the image set has been released.
        if (uiSet == null) return;
        int drawY;

        switch (Assets.screenState) {
            case 1: // stage map + cursor at current stage
                uiSet.drawImageAlign(g, 0, x, y, width, height, 0, 3);
                // Stage dot markers up to lastStage
                drawY = 0;
                while (drawY <= lastStage) {
                    uiSet.drawImage(g, 1,
                        dotPos[drawY][0],
                        dotPos[drawY][1]);
                    drawY++;
                }
                // Cursor at current stage position
                int imgW = uiSet.images[2].getWidth()  >> 1;
                int imgH = uiSet.images[2].getHeight();
                if (cursorStage == currentStage) {
                    uiSet.drawImage(g, 2,
                        x + cursorPos[currentStage][0] - imgW,
                        y + cursorPos[currentStage][1] - imgH + scrollOffset);
                }
                break;

            case 2: // cursor animating between positions
                uiSet.drawImageAlign(g, 0, x, y, width, height, 0, 3);
                drawY = 0;
                while (drawY <= lastStage) {
                    uiSet.drawImage(g, 1,
                        dotPos[drawY][0],
                        dotPos[drawY][1]);
                    drawY++;
                }
                imgW = uiSet.images[2].getWidth()  >> 1;
                imgH = uiSet.images[2].getHeight();
                uiSet.drawImage(g, 2,
                    x - imgW + cursorX,
                    y - imgH + cursorY);
                break;

            case 3:
                break;
        }

        // Stage name banner
        int wood0W   = uiSet.getImageWidth(4);
        int wood0H   = uiSet.getImageHeight(4);
        int pin2W    = uiSet.getImageWidth(3);
        // The left pin is drawn mirrored (transform 2) and the right one plain, framing the tiled
        // wood strip between them.
        uiSet.drawImageTransformed(g, 3, x + (wood0W >> 1), y + (wood0H >> 1), 2);
        GameUtils.tileImage(g, uiSet.images[4],
            x + (wood0W >> 1) + pin2W,
            y + (wood0H >> 1) + 2,
            width - wood0W - (pin2W << 1), uiSet.images[4].getHeight(), 0);
        uiSet.drawImage(g, 3, x + width - (wood0W << 1), y + (wood0H >> 1));
        GameUtils.drawText(g, stageNames[currentStage],
            0xFF000000, 0xFFFFFFFF,
            x + (wood0W >> 1),
            y + (wood0H >> 1) + 8,
            width - wood0W - (pin2W << 1), GameUtils.fontHeight,
            170, 3);

        // Bottom hint bar
        GameUtils.fillRectColor(g, x, y + height - 50, hintBarWidth, 50, 0xA0000000);
        GameUtils.drawPatchFrame(g, uiSet.images[5], uiSet.images[6],
            x, y + height - 50, hintBarWidth, 50);
        GameUtils.drawText(g, "请选择关卡，按5或中心键进入",
            0xFFCCCCCC, 0xFFFF0000, x, y + height - 50, hintBarWidth, 50,
            170, 3);
    }
}
