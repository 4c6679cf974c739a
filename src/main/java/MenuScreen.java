/*
 * Title and main menu screen: the constructor loads the cover images and starts music, then
 * doLogic handles input each frame and drawOverlay paints. Drawing also drives the intro, moving
 * introState from 0 to 3 as the logo blinks and then slides up, and input is ignored until it
 * reaches 3. After that Assets.screenState selects the press-any-key prompt (0), the menu (1) or
 * the difficulty bar (3). Confirming a difficulty either writes fresh settings to save slot 1 or
 * loads them, then stores the difficulty as stat 2 in slot 0 and switches to screen 10.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Screen {
    private boolean continueGame;
    private int difficulty;
    public ImageSet imageSet;
    private int logoY;
    private byte introState;
    private byte blinkCounter;

    public MenuScreen() {
        // Images 0 to 9 of the cover pack are copied into imageSet before releaseResources, so all
        // later drawing uses imageSet alone.
        GameUtils.loadResourcePak("/cover.pak");
        imageSet = new ImageSet();
        for (int i = 0; i < 10; i++) {
            imageSet.addImage(GameUtils.getImage(i));
        }
        GameUtils.releaseResources();
        Assets.menuInit(0, Assets.loading ? GameUtils.loadingProgress : 0, 100);
        SoundPlayer.releasePlayer();
        // Sound 1 is only in the table if sound was turned on at the splash; if it was turned off
        // the volume is 0 and playSound returns before reading the table.
        SoundPlayer.playSound(1);
        blinkCounter = 0;
        // The start position centres the logo (image 4) on screen; for example, a height of 320
        // and a logo height of 60 give 130, which drawLogo then lowers toward its resting value.
        logoY = (Assets.screenHeight >> 1) - (imageSet.getImageHeight(4) >> 1);
        continueGame = false;
        // Starts from the difficulty saved as stat 2, so the selector opens on the last choice
        // made.
        difficulty = Assets.getStat(2);
        introState = 0;
    }

    public final void postProcess() {
    }

    public final void doLogic() {
        // While paused, a key press only unpauses, and that press is not passed on to the menu.
        if (Assets.paused) {
            if (Assets.getPressedKey(-1)) {
                Assets.paused = false;
            }
            return;
        }
        // Input is ignored until drawLogo finishes the intro and sets introState to 3.
        if (introState == 3) {
            switch (Assets.screenState) {
                case 0:
                    if (!Assets.getPressedKey(-1)) {
                        return;
                    }
                    Assets.switchScreenState(1);
                    return;
                case 1: {
                    // The result of updatemenu picks the action: -2 returns to the title prompt, 3
                    // starts a new game and 4 continues; any other value leaves the menu open.
                    switch (Assets.updatemenu()) {
                        case -2:
                            Assets.switchScreenState(0);
                            return;
                        case 3:
                            startSelection(true);
                            return;
                        case 4:
                            startSelection(false);
                            return;
                        default:
                            return;
                    }
                }
                case 3:
                    if (Assets.getPressedKey(16400)) {
                        // Difficulty wraps within 0..2 in both directions, so stepping down from 0
                        // gives 2 and stepping up from 2 gives 0.
                        difficulty--;
                        difficulty = (difficulty < 0) ? 2 : difficulty;
                    }
                    if (Assets.getPressedKey(32832)) {
                        difficulty++;
                        difficulty = (difficulty > 2) ? 0 : difficulty;
                    }
                    if (Assets.getPressedKey(327712)) {
                        // A new game resets the settings and sets 2 and 3 from difficulty: 8, 5 or
                        // 3 for levels 0, 1, 2.
                        if (!continueGame) {
                            Assets.setStat(6, 6);
                            Assets.setSettingInt(0, 0);
                            Assets.setSettingInt(1, 0);
                            if (difficulty == 1) {
                                Assets.setSettingInt(2, 5);
                                Assets.setSettingInt(3, 5);
                            } else if (difficulty == 2) {
                                Assets.setSettingInt(2, 3);
                                Assets.setSettingInt(3, 3);
                            } else {
                                Assets.setSettingInt(2, 8);
                                Assets.setSettingInt(3, 8);
                            }
                            Assets.setSettingInt(0, 0);
                            Assets.setSettingInt(4, 0);
                            Assets.saveData(1);
                            Assets.switchToScreen(10);
                        } else {
                            // Continuing keeps the saved settings and reloads slot 1; in both
                            // branches stat 2 then receives the chosen difficulty and slot 0 is
                            // saved.
                            Assets.switchToScreen(10);
                            Assets.loadData(1);
                        }
                        Assets.setStat(2, difficulty);
                        Assets.saveData(0);
                        return;
                    }
                    // This key backs out to the menu without changing the saved difficulty.
                    if (Assets.getPressedKey(131072)) {
                        Assets.switchScreenState(1);
                    }
                    return;
            }
        }
    }

    private final void startSelection(boolean newGame) {
        // Only records the choice; the difficulty bar in state 3 acts on it when the choice is
        // confirmed.
        continueGame = !newGame;
        Assets.switchScreenState(3);
    }

    public final void drawOverlay(Graphics g) {
        Assets.fillScreen(g, 0xFF000000);
        if (Assets.screenState == 0 || (Assets.screenState == 1 && (0 != ((1 << Assets.currentMenuPage) & 0x19)))) {
            Assets.fillScreen(g, 0xFF000000);
        }
        // The logo is drawn in every state, and drawLogo also advances the intro, so the intro's
        // pace follows draw calls rather than doLogic.
        drawLogo(g);
        if (introState == 3) {
            switch (Assets.screenState) {
                case 0:
                    if (!Assets.paused) {
                        // The prompt shows for 7 ticks out of every 10 and stays hidden while
                        // paused.
                        if (GameUtils.tick % 10 < 7) {
                            this.imageSet.drawImageAlign(g, 0, Assets.screenX, Assets.screenY - 30, Assets.screenWidth, Assets.screenHeight, 0, 33);
                        }
                    }
                    break;
                case 1:
                    Assets.drawMenu(g);
                    break;
                case 2:
                    break;
                case 3:
                    drawBar(g);
                    break;
            }
        }
    }

    private final void drawLogo(Graphics g) {
        if (this.imageSet != null) {
            this.imageSet.drawImageAlign(g, 1, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
            // During introState 1 the logo appears only on even ticks, so it blinks at its centred
            // start position.
            if (1 == introState && GameUtils.tick % 2 == 0) {
                this.imageSet.drawImageAlign(g, 4, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
            } else if (introState == 2 || introState == 3) {
                this.imageSet.drawImageAlign(g, 4, Assets.screenX, Assets.screenY + logoY - (Assets.screenHeight >> 1), Assets.screenWidth, Assets.screenHeight, 0, 3);
            }
            switch (introState) {
                case 0:
                    introState = 1;
                    break;
                case 1:
                    // Because of the post-increment, the check sees 0, 1, ... 11, so the blink
                    // lasts 12 draws before the slide starts.
                    if (blinkCounter++ > 10) {
                        blinkCounter = 0;
                        introState = 2;
                    }
                    break;
                case 2:
                    // The logo rises 10 pixels per draw and is clamped at screenY plus half the
                    // logo height plus 4; for example, with screenY 0, logo height 60 and a start
                    // of 130, it reaches 34 on the tenth draw.
                    logoY -= 10;
                    if (logoY <= Assets.screenY + (this.imageSet.getImageHeight(4) >> 1) + 4) {
                        logoY = Assets.screenY + (this.imageSet.getImageHeight(4) >> 1) + 4;
                        introState = 3;
                    }
                    break;
            }
        }
    }

    private final void drawBar(Graphics g) {
        int wi = this.imageSet.getImageWidth(6);
        int hi = this.imageSet.getImageHeight(6);
        // Bar is 100 pixels wide centred on menuX: end caps at each side, middle tiled to fill the
        // rest.
        this.imageSet.drawImageTransformed(g, 6, Assets.menuX - 50, Assets.menuY - (hi >> 1), 2);
        this.imageSet.drawImage(g, 6, Assets.menuX + 50 - wi, Assets.menuY - (hi >> 1));
        GameUtils.tileImage(g, this.imageSet.images[5], Assets.menuX - 50 + wi, Assets.menuY - (hi >> 1) + 2, 100 - (wi << 1), this.imageSet.images[5].getHeight(), 0);
        // Images 7, 8 and 9 label difficulty 0, 1 and 2, placed in a box twice the cap width
        // centred on menuX.
        this.imageSet.drawImageAlign(g, 7 + difficulty, Assets.menuX - wi, Assets.menuY - (this.imageSet.getImageHeight(7) >> 1) - 1, wi << 1, 0, 0, 17);
    }
}
