/*
 * Runs a J2ME game on one full-screen canvas whose static state every screen shares. doLogic is
 * the main loop: each frame it snapshots the input that the key and pointer callbacks collected,
 * builds any requested screen, runs that screen's logic, repaints and sleeps out the rest of
 * frameDelay. paint draws the current screen, the touch buttons and then the cover or reveal
 * transition, which advances one step per paint. While loading is set, a second thread running
 * run() repaints an eased progress bar instead, and paint clears the flag once that bar reaches
 * 100. Two record-store records hold saved data and settings, and the menu helpers handle page
 * navigation, sound levels and the exit pages.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only one instance is expected: the constructor stores it in instance, and startLoading uses it
 * to start the loading thread and force repaints.
 */
public final class Assets extends FullCanvas implements Screen, Runnable {
    /**
     * screenX and screenY are the origin that drawing adds to its coordinates, while screenWidth
     * and screenHeight give the size.
     */
    public static int screenX;
    public static int screenY;
    public static String infoText = "";
    public static String moreGameUrl;
    /**
     * The size only grows, because sizeChanged keeps the larger of the old and new values.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean showPiracyNotice;
    /**
     * Target frame length in milliseconds. doLogic sets it back to 66 on every screen change,
     * which gives about 15 frames per second.
     */
    public static int frameDelay = 66;
    /**
     * Once set, the doLogic loop exits at its next check.
     */
    public static boolean stopped = false;
    /**
     * Set from hideNotify. While it is set, paint draws the pause overlay over everything else.
     */
    public static boolean paused = false;
    public static Image spriteImages[][];
    /**
     * Per-record counts of ints, shorts, bytes and strings. Index 0 is the save record and index 1
     * the settings record. These counts fix the stored layout used by loadData and saveData.
     */
    public static final byte intCounts[] = {4,5};
    public static final byte shortCounts[] = {0,0};
    public static final byte byteCounts[] = {4,0};
    public static final byte stringCounts[] = {12,0};
    /**
     * Each data array must be at least as long as its matching count. The shorts are empty because
     * both short counts are 0.
     */
    private static int dataInts[][] = {new int[4],new int[5]};
    public static short dataShorts[][] = {{},{}};
    private static byte dataBytes[][] = {new byte[4],new byte[0]};
    public static String dataStrings[][] = {new String[12],new String[0]};

    /**
     * currentKeys is the live held-key set, changed by the event callbacks. pressedKeys gathers
     * the presses seen since the last frame snapshot.
     */
    private static int currentKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static boolean dragging = false;
    private static int pointerX;
    private static int pointerY;
    /**
     * heldKeys and pressedKeys2 are the per-frame copies that screens read, so every test within
     * one frame sees the same input.
     */
    private static int heldKeys = 0;

    public static int pressedKeys2 = 0;

    public static int pointerX2;
    public static int pointerY2;

    public static Assets instance;

    /**
     * nextScreen starts at 1, so the first loop frame builds SplashScreen. A value of -1 means no
     * switch is pending.
     */
    private static Screen currentScreen = null;
    private static int nextScreen = 1;
    /**
     * A value of -1 means no pending state. It starts at 0, so the first screen also gets
     * screenState 0 and a postProcess call.
     */
    private static int nextScreenState;
    public static int screenState;
    public static boolean firstLoad = true;
    public static long lastTimer;
    /**
     * Frame count of each transition style, indexed by screenType 0 to 6. Type 3 takes 10 frames
     * to cover and 10 to reveal.
     */
    private static final byte speeds[] = {8,10,10,8,8,16,16};
    /**
     * 0 means no transition, 2 means covering the screen and 1 means revealing it again.
     */
    public static int event = 0;
    /**
     * A value of -1 turns transitions off in setEvent, and -2 makes randomTransition true.
     */
    public static int screenType = 3;
    /**
     * Evaluated once, when the class initializes, from the initial screenType. Later changes to
     * screenType do not update it.
     */
    private static boolean randomTransition = screenType == -2;

    /**
     * nowSpeed is the length of the running transition, and speedIndex counts up to it by
     * screenAlphaDec per paint.
     */
    private static byte nowSpeed;
    private static byte speedIndex;
    public static byte screenAlphaDec = 1;
    /**
     * ARGB fill color of the transition, here opaque black; case 3 uses only its RGB part.
     */
    public static int screenAlpha = -16777216;

    public static boolean loading = false;
    /**
     * The percentage drawn on the loading screen. run() eases it toward GameUtils.loadingProgress.
     */
    private static int shownProgress = 0;

    /**
     * Two y offsets one screen height apart, used to scroll the tiled loading background without a
     * gap.
     */
    private static int loadingPicY;
    private static int loadingPicY2;
    private static ScrollText loadingText;
    /**
     * Hint texts; a random one is put into loadingText each time loading starts.
     */
    private static String randomText[] = {"\u7d27\u7d27\u62b1\u4f4f\u88c5\u6ee1\u91d1\u5e01\u7684\u94b1\u888b\uff0c\u6309\u4efb\u610f\u952e\u6447\u6643\u94b1\u888b\uff0c\u5f88\u591a\u5f88\u591a\u7684\u94b1\u5c31\u98de\u4e86\u51fa\u6765\u3002",
            "\u9b54\u6cd5\u5927\u70ae\u53ef\u8981\u638c\u63e1\u597d\u53d1\u5c04\u65f6\u7684\u89d2\u5ea6\u3002\u4e0d\u7136\u7528\u5934\u53bb\u649e\u5899\u7684\u611f\u89c9\u5e94\u8be5\u4e0d\u592a\u597d",
            "\u770b\u89c1\u53ef\u4ee5\u5347\u964d\u7684\u95e8\u65f6\u8981\u6ce8\u610f\uff0c\u5b83\u53ef\u662f\u6709\u4e24\u79cd\u7528\u9014\u7684\u54e6\uff0c\u4e00\u79cd\u653e\u4f60\u8fc7\u53bb\uff0c\u4e00\u79cd\u5e26\u4f60\u8fc7\u53bb",
            "\u628a\u63e1\u597d\u65f6\u673a\uff0c\u4f60\u624d\u80fd\u5229\u7528\u79fb\u52a8\u7684\u8df3\u53f0",
            "\u53ea\u8981\u52c7\u6562\u9762\u5bf9\uff0c\u5176\u5b9e\u90a3\u4e9b\u654c\u4eba\u4e0d\u53ef\u6015",
            "\u8bd5\u8bd5\u5a01\u529b\u5f3a\u5927\u7684\u9707\u52a8\u653b\u51fb\u5427\uff0c\u6309\u4f4f\u6570\u5b57\u952e7\u3002\u8fd9\u62db\u53ef\u662f\u8fd8\u6709\u5176\u4ed6\u7684\u6548\u679c\u54e6",
            "\u673a\u5173\u91cd\u91cd\uff0c\u4f60\u53ef\u8981\u773c\u89c2\u516d\u8def\u3002",
            "\u8bb0\u4f4f\u8d8a\u632b\u8d8a\u52c7\u624d\u662f\u771f\u7684\u52c7\u58eb",
            "\u4e0d\u8981\u56e0\u4e3a\u597d\u5947\u53bb\u78b0\u90a3\u4e9b\u5916\u8868\u7f8e\u4e3d\u7684\u4e1c\u897f\uff0c\u5426\u5219\u4f60\u7684\u5fc3\u4f1a\u788e\u7684",
            "\u52aa\u529b\u6323\u94b1\uff0c\u94b1\u5e01\u7684\u591a\u5c11\u624d\u80fd\u4f53\u73b0\u4f60\u7684\u80fd\u529b",
            "\u524d\u9762\u8def\u8fd8\u5f88\u957f\uff0c\u4e0d\u8981\u603b\u5728\u68af\u5b50\u4e0a\u722c\u4e0a\u722c\u4e0b\u7684",
            "\u52c7\u6562\u53ea\u662f\u4e00\u4e2a\u65b9\u9762\uff0c\u6709\u7684\u65f6\u5019\u80fd\u628a\u63e1\u65f6\u673a\u624d\u80fd\u4e8b\u534a\u529f\u500d",
            "\u52c7\u6562\u53ea\u662f\u4e00\u4e2a\u65b9\u9762\uff0c\u6709\u7684\u65f6\u5019\u80fd\u628a\u63e1\u65f6\u673a\u624d\u80fd\u4e8b\u534a\u529f\u500d"};
    /**
     * For each menu page, the item id that opens it, or -1 if no item does. Item 7 opens page 1.
     */
    private static byte menuPageLine[] = {-1, 7, -1};
    /**
     * Item ids listed per page. Each id is also the menuPics image that drawMenuSprite shows for
     * it.
     */
    public static byte mainPicGroup[][];
    /**
     * Root page given to menuInit. menuPageNow1 and menuLineNow1 are the page and line the cursor
     * is on.
     */
    private static byte menuPageNow;
    public static ImageSet menuPics;
    public static ImageSet loadingPicGroup;
    public static String menuText;
    private static ScrollText menuScrollText = null;
    private static byte menuPageNow1;
    private static byte menuLineNow1;
    private static byte menuPageNow2;
    private static byte menuLineNow2;
    /**
     * A nextMenuPage of -1 means no page change is pending; updatemenu applies any other value on
     * its next call.
     */
    public static byte currentMenuPage = 0;
    public static byte nextMenuPage = 0;
    /**
     * Sound and option changes are saved only once the user backs out of the main menu, not on
     * every change.
     */
    private static boolean settingsChanged = false;
    /**
     * Touch buttons. Each change replaces the whole array.
     */
    public static Widget buttons[] = new Widget[0];
    public static boolean showButtons = true;

    //menu
    public static int menuX;
    public static int menuY;
    private static int scrollOffset = 0;
    private static int scrollMin = -7680;
    private static int scrollMax = 9600;
    /**
     * Horizontal distance from menuX to the left and right touch targets. It changes each frame.
     */
    private static int pointerOffset;

    //淡出
    public static boolean startFade;
    public static boolean fadeFinish;
    public static int fadeX;
    public static int fadeY;
    public static int fadeWidth;
    public static int fadeHeight;
    public static int fadeStep;
    public static int fadeColor;
    private static int fadeAlpha;

    /**
     * Exit page 6 asks in two steps, and this flag marks the second step.
     */
    private static boolean exitConfirm = false;
    public static ImageSet exitPicGroup;

    //data
    public static void resetData(int i1){
        int j1;
        for(j1=0;j1<intCounts[i1];j1++){
            dataInts[i1][j1] = 0;
        }
        for(j1=0;j1<shortCounts[i1];j1++){
            dataShorts[i1][j1] = 0;
        }
        for(j1=0;j1<byteCounts[i1];j1++){
            dataBytes[i1][j1] = 0;
        }
        for(j1=0;j1<stringCounts[i1];j1++){
            dataStrings[i1][j1] = "";
        }
        switch(i1){
            case 0:
                setSaveByte(0,0);
                setSaveByte(1,1);
                setByteAt(0,3,1);
                return;
            case 1:
                setSettingInt(0,-1);
                saveData(1);
                break;
            default:
                break;
        }
    }
    /**
     * Fills the record's arrays in the same order that saveData writes them. It returns false when
     * the record is absent or too short. A short record raises EOFException only after the earlier
     * fields have been overwritten, so callers reset the record on false.
     */
    public static boolean loadData(int i1){
        int recordId = i1;
        if(i1==1){
            recordId+=GameUtils.clamp(getSaveByte(2),0,0);
        }

        byte abyte0[];
        if((abyte0=GameUtils.loadRecord(recordId))==null){
            return false;
        }
        try {
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
            for(int j1=0;j1<intCounts[i1];j1++){
                dataInts[i1][j1] = datainputstream.readInt();
            }
            for(int j1=0;j1<shortCounts[i1];j1++){
                dataShorts[i1][j1] = datainputstream.readShort();
            }
            for(int j1=0;j1<byteCounts[i1];j1++){
                dataBytes[i1][j1] = datainputstream.readByte();
            }
            for(int j1=0;j1<stringCounts[i1];j1++){
                dataStrings[i1][j1] = datainputstream.readUTF();
            }
            datainputstream.close();
            return true;
        }catch(IOException ioexception){
            return false;
        }
    }
    /**
     * Serializes the record's arrays and stores them with GameUtils.saveRecord.
     */
    public static void saveData(int i1){
        int recordId = i1;
        if(i1==1){
            recordId+=GameUtils.clamp(getSaveByte(2),0,0);
        }

        // Record layout is intCounts ints, then shortCounts shorts, byteCounts bytes and
        // stringCounts UTF strings. Record 0 with all strings empty is 4*4 + 4 + 12*2 = 44 bytes,
        // and record 1 is 5 ints, 20 bytes. Each count must not exceed the length of its data
        // array.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try{
            for(int j1=0;j1<intCounts[i1];j1++){
                dataoutputstream.writeInt(dataInts[i1][j1]);
            }
            for(int j1=0;j1<shortCounts[i1];j1++){
                dataoutputstream.writeShort(dataShorts[i1][j1]);
            }
            for(int j1=0;j1<byteCounts[i1];j1++){
                dataoutputstream.writeByte(dataBytes[i1][j1]);
            }
            for(int j1=0;j1<stringCounts[i1];j1++){
                dataoutputstream.writeUTF(dataStrings[i1][j1]);
            }
            dataoutputstream.close();
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            GameUtils.saveRecord(recordId, abyte0);
        }catch(IOException ioexception){}
    }
    /**
     * Writes a byte of any record. resetData uses it to set byte 3 of the save record.
     */
    private static void setByteAt(int i1,int i2,int i3){
        dataBytes[i1][i2] = (byte)i3;
    }
    /**
     * Save record ints. Index 0 counts the starts made through loadResources.
     */
    public static int getSaveInt(int i1){
        return dataInts[0][i1];
    }
    public static void setSaveInt(int i1,int i2){
        dataInts[0][i1] = i2;
    }
    /**
     * Save record bytes. Index 0 is the sound level, from 0 to 3, and index 1 is set by menu items
     * 12 and 13.
     */
    private static byte getSaveByte(int i1){
        return dataBytes[0][i1];
    }
    public static void setSaveByte(int i1,int i2){
        dataBytes[0][i1] = (byte)i2;
    }
    /**
     * Settings record ints, stored in record 1.
     */
    public static int getSettingInt(int i1){
        return dataInts[1][i1];
    }
    public static void setSettingInt(int i1,int i2){
        dataInts[1][i1] = i2;
    }
    // Values kept for this run only, such as the chosen difficulty at index 2.
    private static int stats[] = new int[7];
    public static int getStat(int i1){
        return stats[i1];
    }
    public static void setStat(int i1,int i2){
        stats[i1] = i2;
    }

    //key
    // Maps a device key code to its input bit flag.
    private static final int getKeyMask(int i1)
    {
        // Number keys get bits 1 through 2048. Several device codes share one bit, such as -6, -21
        // and 21, so screens test a single mask. Code -8 sets two bits, because 69206016 =
        // 67108864 + 2097152. Unknown codes return the sign bit, so they still count as a press
        // for tests that include it.
        switch (i1)
        {
            case Canvas.KEY_NUM0:
                return 1;

            case Canvas.KEY_NUM1:
                return 2;

            case Canvas.KEY_NUM2:
                return 4;

            case Canvas.KEY_NUM3:
                return 8;

            case Canvas.KEY_NUM4:
                return 16;

            case Canvas.KEY_NUM5:
                return 32;

            case Canvas.KEY_NUM6:
                return 64;

            case Canvas.KEY_NUM7:
                return 128;

            case Canvas.KEY_NUM8:
                return 256;

            case Canvas.KEY_NUM9:
                return 512;

            case Canvas.KEY_POUND:
                return 1024;

            case Canvas.KEY_STAR:
                return 2048;

            case -21: /* '\uFFEB' */
            case -6: // '\uFFFA'
            case 21:
                return 65536;

            case -22: /* '\uFFEA' */
            case -7: // '\uFFF9'
            case 22:
                return 131072;

            case -20: /* '\uFFEC' */
            case -5: // '\uFFFB'
            case 20:
                return 262144;

            case -9: /* '\uFFF7' */
            case -30: /* '\uFFE2' */
                return 33554432;

            case -11: /* '\uFFF5' */
                return 1048576;

            case -10: /* '\uFFF6' */
            case 10:
                return 524288;

            case -31: /* '\uFFE1' */
                return 67108864;

            case -3: // '\uFFFD'
            case 2:
                return 16384;

            case -2: // '\uFFFE'
            case 6:
                return 8192;

            case -1: // '\uFFFF'
            case 1:
                return 4096;

            case -4: // '\uFFFC'
            case 5:
                return 32768;

            case -12: /* '\uFFF4' */
                return 16777216;

            case -8: // '\uFFF8'
                return 69206016;

            case -23: /* '\uFFE9' */
            case 23:
                return 8388608;

            case -50: /* '\uFFCE' */
                return 4194304;

            default:
                return 0x80000000;
        }
    }

    /**
     * Records the bit both as a press for the next snapshot and as held.
     */
    public final void keyPressed(int i1)
    {
        int index = getKeyMask(i1);
        pressedKeys |= index;
        currentKeys |= index;
    }

    /**
     * Clears only the held bit, so a press that arrived in the same frame is still seen through
     * pressedKeys2.
     */
    public final void keyReleased(int i1)
    {
        int index = getKeyMask(i1);
        releasedKeys |= index;
        currentKeys &= ~index;
    }

    //point
    public final void pointerPressed(int i1, int j1)
    {
        // A touch is treated as key bit 0x8000000, which no key code maps to, so the same press
        // and hold tests cover it.
        pressedKeys |= 0x8000000;
        currentKeys |= 0x8000000;
        dragging = false;
        pointerX = i1;
        pointerY = j1;
    }

    public final void pointerReleased(int i1, int j1)
    {
        releasedKeys |= 0x8000000;
        // 0xf7ffffff is the complement of the touch bit.
        currentKeys &= 0xf7ffffff;
        dragging = false;
        pointerX = i1;
        pointerY = j1;
    }

    public final void pointerDragged(int i1, int j1)
    {
        // Only the position changes, so dragging never sets the press bit and never counts as a
        // click.
        dragging = true;
        pointerX = i1;
        pointerY = j1;
    }

    //lisen
    private static final void flushInput()
    {
        // Called once per frame. Presses that arrived on the event thread since the last frame
        // become visible for exactly this frame, and are then cleared.
        pressedKeys2 = pressedKeys;
        heldKeys = currentKeys;
        pointerX2 = pointerX;
        pointerY2 = pointerY;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public static final void resetInput()
    {
        // Pointer coordinates are kept. Only the key sets and the drag flag are cleared.
        pressedKeys2 = heldKeys = currentKeys = pressedKeys = releasedKeys = 0;
        dragging = false;
    }

    /**
     * True only in the frame that follows the press.
     */
    public static final boolean getPressedKey(int i1)
    {
        return (pressedKeys2 & i1) != 0;
    }

    public static final boolean getCurrentKey(int i1)
    {
        return (heldKeys & i1) != 0;
    }

    /**
     * Also catches a key that was pressed and released within one frame, whose held bit is already
     * gone by the snapshot.
     */
    public static final boolean isKeyDown(int i1)
    {
        return (pressedKeys2 & i1) != 0 || (heldKeys & i1) != 0;
    }

    /**
     * True only when a touch began this frame inside the rectangle, tested at the snapshot
     * coordinates.
     */
    private static boolean isHitArea(int i1, int j1, int k1, int l1)
    {
        if(getPressedKey(0x8000000))
            if(GameUtils.hitTest(pointerX2, pointerY2, i1, j1, k1, l1))
                return true;
        return false;
    }

    private static void setPaused(boolean flag)
    {
        // Does nothing if the state is unchanged. When unpausing it clears input, so the key that
        // resumes the game does not also act in it.
        if(paused == flag)
            return;
        if(!flag)
            resetInput();
        paused = flag;
    }

    public static final void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void clipScreen(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The loading thread and the forced repaints in startLoading need this instance, so
     * construction must come first.
     */
    public Assets()
    {
        instance = this;
    }

    /**
     * Empty hook of Screen, which doLogic calls on the current screen after a state change.
     */
    public final void postProcess()
    {
    }

    /**
     * Runs before each non-splash screen is built. Every call clears the sprite cache and resets
     * the loading background offsets. Only the first such call loads the loading art, the saved
     * data and the sounds.
     */
    private static void loadResources(){
        spriteImages = new Image[61][];
        loadingPicY = screenY;
        loadingPicY2 = screenY - screenHeight;
        if(firstLoad){
            GameUtils.loadResourcePak("/loading.pak");
            loadingPicGroup = new ImageSet();
            for(int i1 = 0; i1 < 6; i1++){
                loadingPicGroup.addImage(GameUtils.getImage(i1));
            }
            // The text width leaves an eighth of the screen on each side; a 240-pixel screen gives
            // 240 - 2*30 = 180.
            loadingText = new ScrollText(1, screenWidth - ((screenWidth >> 3) << 1), loadingPicGroup.getImageHeight(4) << 1, -1, -16777216, 0, 1);
            loadingText.setText(randomText[GameUtils.randomRange(0, randomText.length-2)]);
            loadingText.edgeFlags = 170;
            GameUtils.releaseResources();
            // Started after the loading art is ready, because drawLoading draws loadingPicGroup.
            startLoading();
            GameUtils.loadingProgress += 2;

            if(!loadData(0)){
                resetData(0);
            }
            // Counts one more start and saves at once, so the count survives even if the game is
            // not closed normally.
            setSaveInt(0, getSaveInt(0)+1);
            // Save byte 0 is passed through GameUtils.clamp with an offset of 8. initMenuData adds
            // the same 8 to pick the sound item.
            setSaveByte(0, GameUtils.clamp(8+getSaveByte(0), 8, 11)-8);
            saveData(0);

            GameUtils.loadingProgress += 2;

            if(!loadData(1)){
                resetData(1);
                saveData(1);
            }

            GameUtils.loadResourcePak("/sound.pak");
            for(int i1 = 0; i1 < 3; i1++){
                GameUtils.loadingProgress += 6;
                SoundPlayer.addSound(i1, -1);
            }
            // Level 0 to 3 becomes volume 0, 33, 66 or 100; level 2 gives 200/3 = 66.
            SoundPlayer.setVolume(getSaveByte(0) * 100/3);
            GameUtils.releaseResources();
        }
    }

    public final synchronized void sizeChanged(int i1, int j1)
    {
        // Only grows, so a temporarily smaller reported size never shrinks the drawing area.
        screenWidth = Math.max(screenWidth, i1);
        screenHeight = Math.max(screenHeight, j1);
    }

    /**
     * Blocks the calling thread for as long as the game runs. A switch requested with switchScreen
     * sets event to 2. Screen logic pauses until the cover finishes and setEvent(1) starts the
     * reveal; in the next frame the new screen is built while the reveal runs.
     */
    public final void doLogic()
    {
        Display.getDisplay(GameUtils.midlet).setCurrent(this);
        sizeChanged(getWidth(), getHeight());

        try{
            while(!stopped){
                lastTimer = System.currentTimeMillis();

                // Input is dropped during transitions and loading, so keys pressed then never
                // reach a screen.
                if(event != 0 || loading)
                    resetInput();
                else
                    flushInput();

                if(event != 2 && !loading){
                    if(nextScreen >= 0){
                        menuSetNull();
                        currentScreen = null;
                        // Each switch releases the menu art and buttons and resets font size and
                        // frame rate before the new screen is built.
                        GameUtils.setFontSize(8);
                        frameDelay = 66;

                        // SplashScreen is built without the shared resources. firstLoad stays true
                        // until another screen loads, so the one-time load in loadResources
                        // happens on the first screen after it.
                        if(nextScreen != 1)
                            loadResources();
                        // A new screen starts at -1 until nextScreenState, set by switchScreen, is
                        // applied just below.
                        screenState = -1;
                        switch(nextScreen){
                            case 1:
                                currentScreen = new SplashScreen();
                                break;
                            case 2:
                                currentScreen = new MenuScreen();
                                break;
                            case 6:
                                currentScreen = new GameWorld();
                                break;
                            case 10:
                                currentScreen = new StageSelect();
                                break;
                            // Any id not listed, such as 0, ends the loop and leaves the method.
                            default:
                                stopped = true;
                                setEvent(2);
                                SoundPlayer.clearSounds();
                                return;
                        }
                        if(nextScreen != 1)
                            firstLoad = false;
                        nextScreen = -1;
                    }

                    if(nextScreenState >= 0){
                        screenState = nextScreenState;
                        nextScreenState = -1;
                        // postProcess runs after screenState is set, so the screen sees its new
                        // state.
                        currentScreen.postProcess();
                    }
                    // Runs every frame that has no cover transition and no loading, including the
                    // reveal frames.
                    currentScreen.doLogic();
                }

                repaint();
                serviceRepaints();

                GameUtils.tick++;
                lastTimer = System.currentTimeMillis() - lastTimer;

                // With a 66 ms target and 20 ms of work, the thread sleeps 46 ms. Frames that take
                // longer than the target only yield.
                if(lastTimer < frameDelay)
                    Thread.sleep(frameDelay - lastTimer);
                else{
                    Thread.yield();
                }
            }
            SoundPlayer.clearSounds();
        }catch(Exception exception){}
    }

    private static void startTransition(){
        setEvent(2);
    }

    /**
     * With screenType -1 no transition runs and event stays 0, so a pending switch happens on the
     * next frame. In random mode each cover and each reveal may pick a different style.
     */
    private static void setEvent(int i1){
        if(screenType == -1){
            event = 0;
            return;
        }
        event = i1;
        speedIndex = 0;
        if(randomTransition)
            screenType = GameUtils.randomRange(0, 6);
        nowSpeed = speeds[screenType];
    }

    /**
     * Switches without a transition, using state 0.
     */
    public static final void setNextScreen(int i1){
        assignNextScreen(i1, 0);
    }

    /**
     * Switches with a cover and reveal transition, using state 0.
     */
    public static final void switchToScreen(int i1){
        switchScreen(i1, 0);
    }

    private static void assignNextScreen(int i1, int j1){
        nextScreen = i1;
        nextScreenState = j1;
    }

    public static final void switchScreen(int i1, int i2)
    {
        assignNextScreen(i1,i2);
        startTransition();
    }

    /**
     * Applied at the start of the next frame, followed by postProcess.
     */
    public static final void setScreenState(int j1){
        nextScreenState = j1;
    }

    /**
     * Like setScreenState, but also starts a transition.
     */
    public static final void switchScreenState(int j1){
        nextScreenState = j1;
        startTransition();
    }

    /**
     * Starts the loading thread and paints one frame at once, so the loading screen shows before
     * the caller begins its blocking work. Loading ends in paint once the shown counter reaches
     * 100.
     */
    private static final void startLoading(){
        SoundPlayer.releasePlayer();
        loadingPicY = screenY;
        loadingPicY2 = screenY - screenHeight;
        if(loadingText != null){
            loadingText.setText(randomText[GameUtils.randomRange(0, randomText.length-1)]);
        }
        GameUtils.loadingProgress = 0;
        shownProgress = 0;
        loading = true;
        (new Thread(instance)).start();
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Adds 92 points in total on top of startLoading's reset: 2+10+20+20+15+10+10+5.
     */
    public static void startLoadingProgress()
    {
        startLoading();
        GameUtils.loadingProgress += 2;
        GameUtils.loadingProgress += 10;
        GameUtils.loadingProgress += 20;
        GameUtils.loadingProgress += 20;
        GameUtils.loadingProgress += 15;
        GameUtils.loadingProgress += 10;
        GameUtils.loadingProgress += 10;
        GameUtils.loadingProgress += 5;
    }

    private static void drawLoading(Graphics g){
        Assets.fillScreen(g, -16777216);
        // Two tiled copies one screen height apart scroll down 2 pixels per frame. Each copy jumps
        // back once it passes its limit, so the pattern stays continuous.
        GameUtils.tileImage(g, loadingPicGroup.images[2], screenX, loadingPicY, screenWidth, screenHeight, 0);
        GameUtils.tileImage(g, loadingPicGroup.images[2], screenX, loadingPicY2, screenWidth, screenHeight, 0);
        loadingPicY = (loadingPicY >= screenHeight) ? screenY : loadingPicY+2;
        loadingPicY2 = (loadingPicY2 >= 0) ? screenY - screenHeight : loadingPicY2+2;
        loadingPicGroup.drawImageAlign(g, 0, screenX, screenY, screenWidth, screenHeight, 0, 17);
        loadingPicGroup.drawImageAlign(g, 0, screenX, screenY, screenWidth, screenHeight, 1, 33);
        loadingPicGroup.drawImageAlign(g, 1, screenX, screenY, screenWidth, screenHeight, 2, 20);
        loadingPicGroup.drawImageAlign(g, 1, screenX, screenY, screenWidth, screenHeight, 2, 24);
        loadingPicGroup.drawImageAlign(g, 4, screenX, screenY+loadingPicGroup.getImageHeight(4), screenWidth, screenHeight, 0, 17);

        if(loadingText != null){
            loadingText.paint(g, screenWidth>>3 , screenY+(loadingPicGroup.getImageHeight(4)<<1)+4);
        }
        // The percentage is hidden from 99 on.
        if(shownProgress < 99)
            GameUtils.drawText(g, (new StringBuffer()).append(shownProgress).append("%").toString(), -3081603, -16748122, screenX + 30, screenY, screenWidth, screenHeight - 30, 495, 36);

        // Every 30 ticks this forces loadingProgress to 100, which lets the counter finish even if
        // the loader reports less.
        if(GameUtils.tick % 30 == 0){
            GameUtils.loadingProgress = 100;
        }
    }

    public final void run()
    {
        long l1 = System.currentTimeMillis();
        // Runs on its own thread while loading is true, so the loading screen keeps animating
        // while the caller blocks on loading resources. It sleeps for the rest of frameDelay, at
        // least 1 ms.
        for(; loading; l1 = System.currentTimeMillis()){
            // Moves a quarter of the remaining gap, at least 1. With a target of 40 the counter
            // goes 0, 10, 17, 22, and so on, and is never allowed past the target.
            shownProgress += Math.max(1, (GameUtils.loadingProgress - shownProgress) >> 2);
            if(shownProgress > GameUtils.loadingProgress)
                shownProgress = GameUtils.loadingProgress;
            repaint();
            serviceRepaints();
            try{
                l1 = System.currentTimeMillis() - l1;
                Thread.sleep(Math.max(1L, frameDelay - l1));
            }
            catch(InterruptedException interruptedexception) { }
        }

    }

    public final void paint(Graphics g){
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(-16777216);

        // Both subtractions use the same field, so k1 is 0 and the two bar branches that follow
        // draw nothing.
        int k1 = screenHeight - screenHeight >> 1;
        if(screenHeight < screenHeight){
            g.fillRect(0, 0, screenWidth, k1);
            g.fillRect(0, k1 + screenHeight, screenWidth, screenHeight - screenHeight - k1);
        }
        if(screenWidth < screenWidth){
            int l1 = screenWidth - screenWidth >> 1;
            g.fillRect(0, k1, l1, screenHeight);
            g.fillRect(l1 + screenWidth, k1, screenWidth - screenWidth - l1, screenHeight);
        }
        clipScreen(g);
        if(loading){
            drawLoading(g);
            // The loading screen ends only once the eased counter reaches 100. Clearing loading
            // also stops the run() loop and lets doLogic resume screen logic.
            if(shownProgress < 100)
                return;
            loading = false;
            return;
        }

        // Draw order is the screen, then the buttons, then the transition, then the notice and the
        // pause overlay on top.
        if(currentScreen != null)
            currentScreen.drawOverlay(g);

        if(showButtons)
            drawButtons(g);

        //渐变动画
        if(event != 0){
            // For event 2 the effect grows with speedIndex; for event 1 it uses nowSpeed -
            // speedIndex, so the same shape shrinks back.
            int i1;
            switch(screenType){
                case 0:// '\0'

                    // Fills a grid of 16-pixel cells with centered squares. With nowSpeed 8 and
                    // speedIndex 4 each square is 8 pixels wide and inset by 4.
                    i1 = 16 * ((event == 2) ? speedIndex : (nowSpeed - speedIndex)) / nowSpeed;
                    for(int i2 = screenHeight / 16; i2 >= 0; i2--){
                        for(int j1 = screenWidth / 16; j1 >= 0; j1--){
                            GameUtils.fillRectColor(g, screenX + j1*16 + (16-i1) / 2, screenY + i2*16 + (16-i1) / 2, i1, i1, screenAlpha);
                        }
                    }
                    break;

                case 1:// '\001'
                    // Bars come in from the top and bottom, each up to half the height; a full
                    // cover on a 320-pixel screen gives 321*8/16 = 160.
                    i1 = ((screenHeight + 1) * ((event == 2) ? speedIndex : (nowSpeed - speedIndex))) / (nowSpeed << 1);
                    GameUtils.fillRectColor(g, screenX, screenY, screenWidth, i1, screenAlpha);
                    GameUtils.fillRectColor(g, screenX, (screenY + screenHeight)-i1, screenWidth, i1, screenAlpha);
                    break;

                case 2:// '\002'
                    // The same as case 1, but with bars from the left and right edges.
                    i1 = ((screenWidth + 1) * ((event == 2) ? speedIndex : (nowSpeed - speedIndex))) / (nowSpeed << 1);
                    GameUtils.fillRectColor(g, screenX, screenY, i1, screenHeight, screenAlpha);
                    GameUtils.fillRectColor(g, (screenX + screenWidth)-i1, screenY, i1, screenHeight, screenAlpha);
                    break;
                case 3:// '\003'
                    // An alpha ramp: at speedIndex 5 of 10 the alpha is 255*5/10 = 127, shifted
                    // into the top byte. The & binds before the |, so only the RGB of screenAlpha
                    // is kept.
                    GameUtils.fillRectColor(g, screenX, screenY, screenWidth, screenHeight, (255 * ((event == 2) ? speedIndex : (nowSpeed - speedIndex)) / nowSpeed << 24)| screenAlpha & 0xffffff);
                    break;
                case 4:// '\004'
                    int j2;
                    int k2;
                    if(event == 1){
                        // The ellipse grows to 1.5 times the screen size, so at full size it
                        // covers the corners too. A 240-pixel width reaches 360.
                        j2 = (screenWidth * 3 * (nowSpeed - speedIndex)) / (nowSpeed << 1);
                        k2 = ((screenHeight * 3) * (nowSpeed - speedIndex)) / (nowSpeed << 1);
                    } else{
                        j2 = (screenWidth * 3 * speedIndex) / (nowSpeed << 1);
                        k2 = ((screenHeight * 3) * speedIndex) / (nowSpeed << 1);
                    }
                    g.setColor(screenAlpha);
                    g.fillArc(screenX + (screenWidth - j2 >> 1), screenY + (screenHeight - k2 >> 1), j2, k2, 0, 360);
                    break;
                case 5:
                {
                    // The height is cut into 10 strips, plus one for any leftover. Strip k starts
                    // k frames late, and the divisor nowSpeed - j3 is 6 or 5 for style 5's 16
                    // frames.
                    int j3 = 10;
                    int l2;
                    if((l2 = screenHeight / 10) * 10 < screenHeight)
                        j3++;

                    for(int k23 = 0; k23 <= j3; k23++){
                        int l23 = l2 * (speedIndex - k23) / (nowSpeed - j3);
                        if(event == 1){
                            GameUtils.fillRectColor(g, screenX, screenY + l23 + k23*l2, screenWidth, l2 - l23, screenAlpha);
                        } else{
                            GameUtils.fillRectColor(g, screenX, screenY + k23*l2, screenWidth, l23, screenAlpha);
                        }
                    }
                    break;
                }
                case 6:
                {
                    // The same staggered strips as case 5, but in vertical columns across the
                    // width.
                    int j3 = 10;
                    int l2;
                    if((l2 = screenWidth / 10) * 10 < screenWidth)
                        j3++;

                    for(int k23 = 0; k23 <= j3; k23++){
                        int l23 = l2 * (speedIndex - k23) / (nowSpeed - j3);
                        if(event == 1){
                            GameUtils.fillRectColor(g, screenX + l23 + k23*l2, screenY, l2 - l23, screenHeight, screenAlpha);
                        } else{
                            GameUtils.fillRectColor(g, screenX + k23*l2, screenY, l23, screenHeight, screenAlpha);
                        }
                    }
                    break;
                }
                default:
                    event = 0;
                    break;
            }

            // At the end of a cover, setEvent(1) resets speedIndex and starts the reveal; at the
            // end of a reveal the transition stops. The progress is counted per paint, not per
            // logic frame.
            if(speedIndex >= nowSpeed){
                if(event == 2){
                    setEvent(1);
                }else{
                    event = 0;
                }
            } else{
                speedIndex += screenAlphaDec;
                if(speedIndex > nowSpeed)
                    speedIndex = nowSpeed;
            }
        }

        if(showPiracyNotice){
            GameUtils.fillRectColor(g, screenX, screenY, screenWidth, screenHeight, -15584170);
            GameUtils.fillBorder(g, screenX, screenY, screenWidth, screenHeight, 2, -65536);
            GameUtils.drawText(g, "请支持正版游戏", -65536, -65536, screenX, screenY, screenWidth, screenHeight, 0, 3);
        }
        //暂停
        if(paused){
            // -1610612736 is 0xA0000000, black at alpha 160, which dims the screen behind the
            // banner.
            GameUtils.fillRectColor(g, screenX, screenY, screenWidth, screenHeight, -1610612736);
            int i1 = GameUtils.gradientColor(232, 134, 14, 15, 9, 1, 10);
            GameUtils.fillRectColor(g, screenX ,screenY+(screenHeight >> 1)-(GameUtils.fontHeight>>1),screenWidth,GameUtils.fontHeight, i1);
            GameUtils.drawText(g, "按 任 意 键 继 续", -2697514, -9893791, screenX, screenY, screenWidth, screenHeight, 170, 3);
        }
    }

    /**
     * The platform calls this when the canvas is hidden. Sound stops and the game pauses until a
     * resume clears paused.
     */
    public final void hideNotify()
    {
        SoundPlayer.stopSound();
        setPaused(true);
        System.out.print("游戏暂停");
    }

    /**
     * Clears input but leaves paused set, so the pause overlay stays until the screen takes a key.
     */
    public final void showNotify()
    {
        resetInput();
        System.out.print("回到游戏");
    }

    /**
     * Loads the menu art and resets navigation to the root page, moving the progress bar across
     * the range from progressStart to progressEnd. A start of 0 opens the loading screen; any
     * other start continues one already running. With 0 to 100 the bar goes to 5, 35, 65 and then
     * 100.
     */
    public static void menuInit(int page, int progressStart, int progressEnd){
        int range = progressEnd - progressStart;
        boolean showProgress = range > 0;
        if(showProgress){
            if(progressStart == 0)
                startLoading();
            GameUtils.loadingProgress += 5 * range / 100;
        }
        menuX = screenWidth >> 1;
        menuY = screenHeight - 42;

        nextMenuPage = 0;
        menuPageNow = (byte)page;
        menuPageNow1 = menuPageNow;
        menuLineNow1 = 0;
        menuPageNow2 = menuPageNow;
        menuLineNow2 = 0;

        if(showProgress)
            GameUtils.loadingProgress += 30 * range / 100;

        // Images 0 to 18 come from this pack. Entry 19 of the same pack is read later as the text
        // of page 1.
        GameUtils.loadResourcePak("/menu.pak");

        menuPics = new ImageSet();
        for(int index = 0; index < 19; index++){
            menuPics.addImage(GameUtils.getImage(index));
        }

        GameUtils.releaseResources();

        if(showProgress)
            GameUtils.loadingProgress += 30 * range / 100;

        // One slot per page of menuPageLine; initMenuData fills only the root page and page 1.
        mainPicGroup = new byte[menuPageLine.length][];
        initMenuData();

        if(showProgress)
            GameUtils.loadingProgress = progressEnd;
    }

    /**
     * doLogic calls this on every screen change, so the menu must be set up again with menuInit.
     */
    public static void menuSetNull()
    {
        menuPics = null;
        mainPicGroup = null;
        removeAllButtons();
    }

    /**
     * Rebuilds the item list of the root page, and page 1 from the sound level: level 0 to 3 gives
     * item 8 to 11. Called after each setting change, so the displayed item follows the level.
     */
    private static void initMenuData()
    {
        switch(menuPageNow){
            case 0:
                if(getSettingInt(0) < 0)
                {
                    mainPicGroup[menuPageNow] = (new byte[] {
                            3, 14, 7, 5, 6, 2
                    });
                    break;
                }
                mainPicGroup[menuPageNow] = (new byte[] {
                        4, 3, 14, 7, 5, 6, 2
                });
                break;

            case 2:
                mainPicGroup[menuPageNow] = (new byte[] {
                        0, 1, 7, 5, 6
                });
                break;
            default:
                break;
        }
        mainPicGroup[1] = (new byte[]{
                (byte)(8 + getSaveByte(0))
        });
    }

    /**
     * Applies a chosen item. Item ids that also open a page are normally handled by updatemenu
     * before reaching this method.
     */
    private static void handleMenuEvents(int i1)
    {
        switch(i1){
            case 1:
                nextMenuPage = 7;
                break;
            case 2:
                // The exit art is loaded here, because exit page 6 draws exitPicGroup and builds
                // its buttons from it.
                GameUtils.loadResourcePak("/exit.pak");
                exitPicGroup = new ImageSet();
                for (int index = 0; index < 5; index++)
                {
                    exitPicGroup.addImage(GameUtils.getImage(index));
                }
                GameUtils.releaseResources();
                exitConfirm = false;
                startTransition();
                nextMenuPage = 6;
                break;

            case 3:
                break;

            case 5:
                startTransition();
                nextMenuPage = 1;
                break;

            case 6:
                startTransition();
                nextMenuPage = 2;
                break;

            case 7:
                break;

            // Items 8 to 11 step the level in a cycle: item 8, at level 0, sets level 1 and volume
            // 33; item 9 sets 2; item 10 sets 3; item 11 sets 0. Each volume matches level*100/3.
            // Only this step replays sound 1 after the player is released.
            case 8:
                setSaveByte(0, 2);
                setSaveByte(0, 1);
                SoundPlayer.setVolume(33);
                settingsChanged = true;
                initMenuData();
                SoundPlayer.releasePlayer();

                SoundPlayer.playSound(1);
                break;

            case 9:
                setSaveByte(0, 2);
                SoundPlayer.setVolume(66);
                settingsChanged = true;
                initMenuData();
                break;

            case 10:
                setSaveByte(0, 3);
                SoundPlayer.setVolume(100);
                settingsChanged = true;
                initMenuData();
                break;

            case 11:
                setSaveByte(0, 0);
                SoundPlayer.setVolume(0);
                settingsChanged = true;
                initMenuData();
                break;

            case 13:
            case 12:
                // Item 12 stores 1 and item 13 stores 0.
                setSaveByte(1, 13 - i1);
                settingsChanged = true;
                initMenuData();
                break;

            case 14:
                // Shows the black page 5, issues a platformRequest and ends the MIDlet whether or
                // not the request succeeded.
                nextMenuPage = 5;

                try
                {
                    GameUtils.midlet.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
                }
                catch(ConnectionNotFoundException connectionnotfoundexception) {
                    GameUtils.midlet.notifyDestroyed();
                }
                GameUtils.midlet.notifyDestroyed();
                break;

            default:
                break;
        }
    }
    private static void drawMenuSprite(Graphics g, int val, int x, int y)
    {
        // Draws the item's image at the given point with anchor 3.
        menuPics.drawImageAlign(g, val, x, y, 0, 0, 0, 3);
    }

    private static final void addMenuButtons(boolean flag, boolean flag1)
    {
        GameUtils.setFontSize(8);
        int x,y;
        // Both buttons take the size of image 15, even the one that shows image 16. They are
        // placed inside the screen inset by 1 pixel, with anchor 36 for fire and 40 for soft.
        int i1 = menuPics.getImageWidth(15);
        int j1 = menuPics.getImageHeight(15);
        x = screenX + 1;
        y = screenY + 1;
        int k1 = screenWidth - 2;
        int l1 = screenHeight - 2;

        if(flag)
            placeAndAddButton(new Widget(Widget.KEY_FIRE, menuPics.images[15]), i1, j1, x,y,k1,l1, 36);
        if(flag1)
            placeAndAddButton(new Widget(Widget.KEY_SOFT, menuPics.images[16]), i1, j1, x,y,k1,l1, 40);
    }
    /**
     * Widget.insertGap opens one slot at the end, which is then filled.
     */
    private static void addButton(Widget widgetbase)
    {
        int i1 = buttons.length;
        buttons = Widget.insertGap(buttons, i1, 1);
        buttons[i1] = widgetbase;
    }

    public static final void placeAndAddButton(Widget widgetbase, int i1, int j1, int k1, int l1, int i2, int j2, int k2)
    {
        widgetbase.setSize(i1, j1);
        widgetbase.setBounds(k1, l1, i2, j2, k2);
        addButton(widgetbase);
    }

    public static final void removeAllButtons()
    {
        buttons = new Widget[0];
    }

    private static void removeButton(int i1)
    {
        buttons = Widget.insertGap(buttons, i1, -1);
    }

    /**
     * Returns the index that was removed, or -1 if there was none; only the last button of that
     * kind is removed.
     */
    public static final int removeButtonOfKind(int i1)
    {
        int j1;
        if((j1 = findButton(i1)) >= 0)
            removeButton(j1);
        return j1;
    }

    /**
     * Searches from the end, so the highest index of that kind is found.
     */
    private static int findButton(int i1)
    {
        for(int j1 = buttons.length - 1; j1 >= 0; j1--)
            if(buttons[j1].kind == i1)
                return j1;
        return -1;
    }

    private static boolean isButtonClicked(int i1)
    {
        return buttonClicked(buttons[i1]);
    }

    private static boolean buttonClicked(Widget widgetbase)
    {
        return isHitArea(widgetbase.x, widgetbase.y, widgetbase.width, widgetbase.height);
    }

    /**
     * True when a touch began this frame on any button of that kind.
     */
    public static final boolean isButtonIdActive(int i1)
    {
        for(int j2 = buttons.length - 1; j2 >= 0; j2--)
            if(buttons[j2].kind == i1 && isButtonClicked(j2))
                return true;
        return false;
    }

    private static final void drawButtons(Graphics g)
    {
        // Drawn from last to first, so button 0 ends up on top.
        for(int i1 = buttons.length - 1; i1 >= 0; i1--)
            buttons[i1].paint(g);

    }

    /**
     * Runs one frame of the current menu page and returns -1 normally. It returns -2 when back is
     * pressed on the root page, or the id of an item that does not open a page. A pending
     * nextMenuPage is applied first, rebuilding that page's buttons and text.
     */
    public static int updatemenu(){
        if(nextMenuPage >= 0){
            currentMenuPage = nextMenuPage;
            nextMenuPage = -1;
            menuScrollText = null;
            removeAllButtons();

            switch(currentMenuPage){
                case 0:
                    addMenuButtons(true, true);
                    break;
                case 1:
                    addMenuButtons(false, true);
                    // The text fills the screen above the button; buttons[0] is the soft button
                    // just added.
                    menuScrollText = new ScrollText(0, screenWidth - 4, screenHeight - 1 - buttons[0].height, -548608, -16777216, 0, 0);
                    menuScrollText.edgeFlags = 495;
                    menuScrollText.setText(GameUtils.decodeUtf8(GameUtils.loadResourceEntry("/menu.pak", 19)));
                    break;
                case 2:
                    addMenuButtons(false, true);
                    menuScrollText = new ScrollText(2, screenWidth - 4, screenHeight - 1 - buttons[0].height, -1, -16055297, 0, 0);
                    menuScrollText.edgeFlags = 495;
                    menuScrollText.setText(menuText);
                    menuScrollText.textAnchor = 3;
                    break;
                case 6:
                    addSpriteButtons(exitPicGroup, 0, 1);
                    break;
                default:
                    break;
            }
        }

        byte byte0 = -1;

        switch(currentMenuPage){
            default:
                break;

            case 0: //主菜单
                byte i1 = menuLineNow1;
                // 50 plus a tick-driven term from RandomSource.wave divided by 16. It moves the
                // touch targets drawn beside the bar.
                pointerOffset = 50 + (RandomSource.wave(GameUtils.tick << 10) >> 4);

                // Back is mask 131072 or the soft button. Fire on item 0 also counts as back,
                // where 327712 is 262144 | 65536 | 32, the fire codes plus KEY_NUM5.
                if(getPressedKey(131072) || isButtonIdActive(Widget.KEY_SOFT)
                        || mainPicGroup[menuPageNow1][menuLineNow1] == 0 && (getPressedKey(327712) || isButtonIdActive(Widget.KEY_FIRE))) {
                    if(settingsChanged) {
                        settingsChanged = false;
                        saveData(0);
                    }

                    // On a subpage, back finds the page and line holding the link to it, so the
                    // cursor returns to the item that opened it. On the root page it returns -2.
                    if(menuPageNow1 != menuPageNow) {
                        // go back to the page that holds the link to the current page
                        search:
                        for(byte byte1 = 0; byte1 < mainPicGroup.length; byte1++) {
                            if(mainPicGroup[byte1] != null) {
                                for(byte i3 = 0; i3 < mainPicGroup[byte1].length; i3++) {
                                    if(mainPicGroup[byte1][i3] == menuPageLine[menuPageNow1]) {
                                        menuPageNow1 = byte1;
                                        menuLineNow1 = i3;
                                        break search;
                                    }
                                }
                            }
                        }
                    } else {
                        byte0 = -2;
                    }
                } else if(getPressedKey(327712) || isButtonIdActive(Widget.KEY_FIRE)) {
                    boolean flag1 = false;

                    for(byte byte2 = 0; byte2 < menuPageLine.length; byte2++) {
                        if(mainPicGroup[menuPageNow1][menuLineNow1] != menuPageLine[byte2]
                                || mainPicGroup[byte2] == null)
                            continue;
                        menuPageNow1 = byte2;
                        menuLineNow1 = 0;
                        flag1 = true;
                        break;
                    }

                    if(!flag1) {
                        byte0 = mainPicGroup[menuPageNow1][menuLineNow1];
                        handleMenuEvents(byte0);
                    }
                } else {
                    // 32832 is 32768 | 64, the mask of codes -4 and 5 plus KEY_NUM6; 16400 is
                    // 16384 | 16. Each touch target is 10 by 10 pixels.
                    if(getPressedKey(32832) || isHitArea(menuX + pointerOffset - 5, menuY - 5, 10, 10)) {
                        menuLineNow1++;
                    } else if(getPressedKey(16400) || isHitArea(menuX - pointerOffset - 5, menuY - 5, 10, 10)) {
                        menuLineNow1 += mainPicGroup[menuPageNow1].length - 1;
                    }

                }
                // The modulo runs only when the line changed, which also wraps line length back to
                // 0.
                if(i1 != menuLineNow1)
                    menuLineNow1 %= mainPicGroup[menuPageNow1].length;
                break;

            case 1:
            case 2:
                menuScrollText.handleInput();

                if(getPressedKey(131072) || isButtonIdActive(Widget.KEY_SOFT)) {
                    startTransition();
                    nextMenuPage = 0;
                }

                break;

            case 6:
                if(!exitConfirm) {
                    // The first fire only arms the second step. resetInput clears pressedKeys2, so
                    // the same press cannot also confirm in the block below within this frame.
                    if(getPressedKey(65536) || isButtonIdActive(Widget.KEY_FIRE)) {
                        exitConfirm = true;
                        resetInput();
                    } else if(getPressedKey(131072) || isButtonIdActive(Widget.KEY_SOFT))
                        switchToScreen(2);
                }
                if(exitConfirm) {
                    if(getPressedKey(65536) || isButtonIdActive(Widget.KEY_FIRE)) { //yes
                        try {
                            GameUtils.midlet.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
                        } catch(ConnectionNotFoundException connectionnotfoundexception) {
                            GameUtils.midlet.notifyDestroyed();
                        }
                        GameUtils.midlet.notifyDestroyed();
                    } else if(getPressedKey(131072) || isButtonIdActive(Widget.KEY_SOFT)) //no
                        switchToScreen(0);
                }

                break;

            case 7:
                if(getPressedKey(327712)) {
                    switchToScreen(2);
                }
                if(getPressedKey(131072)) {
                    // Clears the menu state before creating the player.
                    menuSetNull();
                    mainPicGroup = null;
                    currentMenuPage = 0;
                    GameWorld.createplayer();
                }

                break;
        }
        return byte0;
    }

    //菜单画界面
    public static void drawMenu(Graphics g)
    {
        switch(currentMenuPage){
            case 0:
            case 3:
            case 4:
                // A 100-pixel bar made of a mirrored end cap, a plain end cap and a tiled middle.
                // End caps 10 pixels wide leave 80 for the middle.
                int i1 = menuPics.getImageWidth(18);
                int j1 = menuPics.getImageHeight(18);
                menuPics.drawImageTransformed(g, 18, menuX - 50, menuY - (j1 >> 1), 2);
                menuPics.drawImage(g, 18, menuX + 50 - i1, menuY - (j1 >> 1));
                GameUtils.tileImage(g, menuPics.images[17], (menuX - 50) + i1, (menuY - (j1 >> 1))+2, 100 - (i1 << 1), menuPics.images[17].getHeight(), 0);
                drawMenuSprite(g, mainPicGroup[menuPageNow1][menuLineNow1], menuX, menuY);
                break;

            case 1: // '\001'
            case 2: // '\002'
                GameUtils.fillRectColor(g, screenX, screenY, screenWidth, screenHeight, 0x70000000);
                menuScrollText.paint(g, 2, 0);
                break;

            case 5: // '\005'
                fillScreen(g, 0xff000000);
                break;

            case 6:
                fillScreen(g, 0xff000000);
                exitPicGroup.drawImageAlign(g, 4, screenX, screenY, screenWidth, screenHeight, 0, 3);
                if(!exitConfirm)
                    exitPicGroup.drawImageAlign(g, 2, screenX, screenY, screenWidth, screenHeight, 0, 3);
                else
                    exitPicGroup.drawImageAlign(g, 3, screenX, screenY, screenWidth, screenHeight, 0, 3);
                break;

            case 7:
                // updatemenu sets mainPicGroup to null when it leaves page 7, so no further frame
                // of that page is drawn.
                if(mainPicGroup == null)
                    return;
                fillScreen(g, 0xff000000);
                GameUtils.fillBorder(g, screenX, screenY, screenWidth, screenHeight, 4, -14597380);
                GameUtils.drawText(g, "是 否 返 回 主 菜 单", -1, -65536, screenX, screenY, screenWidth, screenHeight, 170, 3);
                GameUtils.drawText(g, "确认", -65536, -16777216, screenX + 8, screenY, screenWidth - 16, screenHeight - 10, 495, 36);
                GameUtils.drawText(g, "返回", -14597380, -1, screenX + 8, screenY, screenWidth - 16, screenHeight - 10, 495, 40);
                break;
            default:
                break;
        }

    }

    /**
     * Arms a fade over the given rectangle with alpha starting at 0. fadeStep is the alpha added
     * per updatefade call, capped at 255.
     */
    public static final void openCircleFade(boolean flag, int x, int y, int k1, int l1, int i2, int j2){
        fadeFinish = false;
        startFade = flag;
        fadeColor = i2;
        fadeColor &= 0;
        fadeStep = j2;
        if(fadeStep >= 255)
            fadeStep = 255;
        fadeAlpha = 0;

        fadeX = x;
        fadeY = y;
        fadeWidth = k1;
        fadeHeight = l1;
    }
    /**
     * Returns a new array each call, so callers cannot change the fade flags through it.
     */
    public static final boolean[] getFadeState(){
        return (new boolean[] {
                startFade, fadeFinish
        });
    }
    /**
     * With a step of 32 the alpha reaches 255 on the eighth call (32*8 = 256, capped), which sets
     * fadeFinish and an opaque color. Clearing startFade resets the finish flag.
     */
    public static final void updatefade()
    {
        if(startFade){
            fadeAlpha += fadeStep;
            if(fadeAlpha >= 255){
                fadeAlpha = 255;
                fadeColor |= 0xff000000;
                fadeFinish = true;
            }
        } else{
            fadeFinish = false;
            fadeColor &= 0;
        }
    }
    /**
     * fadeAlpha goes into the top byte; once the fade finishes, fadeColor already has 0xff000000,
     * so the fill is opaque.
     */
    public static final void drawfade(Graphics g){
        if(startFade)
            GameUtils.fillRectColor(g, fadeX, fadeY, fadeWidth, fadeHeight, fadeColor | fadeAlpha<<24);
    }

    /**
     * Empty because this canvas draws its content itself in paint.
     */
    public final void drawOverlay(Graphics g){
    }

    /**
     * Makes a fire button from image k1 and a soft button from image l1, each sized to its own
     * image and placed inside the screen inset by 1 pixel. Anchor 36 puts fire on the left and 40
     * puts soft on the right, as the notes beside them say.
     */
    public static final void addSpriteButtons(ImageSet s, int k1, int l1){
        int i2 = s.getImageWidth(k1);
        int j2 = s.getImageHeight(k1);
        int k2 = s.getImageWidth(l1);
        int l2 = s.getImageHeight(l1);
        int i3 = screenWidth - 2;
        int j3 = screenHeight - 2;

        placeAndAddButton(new Widget(Widget.KEY_FIRE, s.images[k1]), i2, j2, 1,1,i3,j3, 36);//左边确定
        placeAndAddButton(new Widget(Widget.KEY_SOFT, s.images[l1]), k2, l2, 1,1,i3,j3, 40);//右边取消
    }
}
