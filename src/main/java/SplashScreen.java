/*
 * Opening sequence run as a small state machine: postProcess loads the logo images, the menu text
 * and save slot 0, then doLogic steps through states 0 to 4 while drawOverlay paints the picture
 * for the current state. State 0 shows a still for 20 ticks, state 1 asks whether to turn sound
 * on, state 2 pauses, state 3 plays a three-part animation with sound 0, and state 4 shows the
 * final still before switching to screen 2. The sound answer is saved as byte 0 of slot 0 and
 * decides whether the sound table is loaded at all.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen implements Screen {
    private int ticks;
    private ImageSet imageSet;
    private int state;
    private int counter;
    private int leftFrame;
    private int middleFrame;
    private int rightFrame;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;

    public SplashScreen() {
        Assets.frameDelay = 100;
        // Layout of the three side-by-side panels: the first starts 43 right and 101 down from the
        // screen origin, and each panel is 51 by 102, so together they span x 43 to 196.
        offsetX = 43;
        offsetY = 101;
        width = 51;
        height = 102;
    }

    public final void postProcess() {
        state = 0;
        counter = 0;
        GameUtils.loadResourcePak("/logo.pak");
        imageSet = new ImageSet();
        if (imageSet != null) {
            // Images 0 to 12 come from logo.pak; resource 13 holds the menu text, which is read
            // before the pack is released.
            for (int i = 0; i < 13; i++) {
                imageSet.addImage(GameUtils.getImage(i));
            }
        }
        Assets.menuText = GameUtils.decodeUtf8(GameUtils.copyResource(13));
        GameUtils.releaseResources();
        // If loading slot 0 fails, resetData(0) rebuilds it before any of its stats are read.
        if (!Assets.loadData(0)) {
            Assets.resetData(0);
        }
        ticks = 0;
    }

    public final void doLogic() {
        if (Assets.paused) {
            if (Assets.getPressedKey(-1)) {
                Assets.paused = false;
            }
            return;
        }
        switch (state) {
            case 0:
                // ticks counts doLogic calls since postProcess, so the first still lasts 20 logic
                // ticks before the sound buttons appear.
                if (ticks == 20) {
                    state = 1;
                    // Images 11 and 12 become the on-screen buttons for the two answers.
                    Assets.addSpriteButtons(imageSet, 11, 12);
                }
                break;
            case 1:
                if (state == 1) {
                    // Yes to sound: the key or the fire button saves 3 in byte 0, loads the three
                    // sounds with loop count -1 and sets the volume to 100.
                    if (Assets.getPressedKey(65536) || Assets.isButtonIdActive(Widget.KEY_FIRE)) {
                        Assets.setSaveByte(0, 3);
                        Assets.saveData(0);
                        GameUtils.loadResourcePak("/sound.pak");
                        for (int i = 0; i < 3; i++) {
                            // Each sound adds 6 to the shared loading progress, 18 in all;
                            // MenuScreen passes this value to menuInit when Assets.loading is set.
                            GameUtils.loadingProgress += 6;
                            SoundPlayer.addSound(i, -1);
                        }
                        SoundPlayer.setVolume(100);
                        GameUtils.releaseResources();
                        state = 2;
                        Assets.removeButtonOfKind(Widget.KEY_FIRE);
                        Assets.removeButtonOfKind(Widget.KEY_SOFT);
                    } else if (Assets.getPressedKey(131072) || Assets.isButtonIdActive(Widget.KEY_SOFT)) {
                        state = 2;
                        Assets.removeButtonOfKind(Widget.KEY_FIRE);
                        Assets.removeButtonOfKind(Widget.KEY_SOFT);
                        Assets.setSaveByte(0, 0);
                        SoundPlayer.setVolume(0);
                        Assets.saveData(0);
                    }
                }
                break;
            case 2:
                // Because of the post-increment, the check is true when counter reaches 10, so the
                // pause lasts 11 ticks, and counter is reset to 0 for state 3.
                if (counter++ >= 10) {
                    counter = 0;
                    state = 3;
                    leftFrame = 0;
                    // The three frames start out of step: left at 0, middle at 2 and right at 1.
                    middleFrame = 2;
                    rightFrame = 1;
                    // Releasing first makes playSound build a fresh player for sound 0 even if
                    // another sound was set up.
                    SoundPlayer.releasePlayer();
                    SoundPlayer.playSound(0);
                }
                break;
            case 3:
                // Each frame index cycles 0..2, the three parts starting one after another.
                counter++;
                if (counter >= 0) {
                    middleFrame = middleFrame < 2 ? middleFrame + 1 : 0;
                }
                if (counter >= 4) {
                    leftFrame = leftFrame < 2 ? leftFrame + 1 : 0;
                }
                if (counter >= 8) {
                    rightFrame = rightFrame < 2 ? rightFrame + 1 : 0;
                }
                // After 33 ticks of state 3, the final still in state 4 takes over.
                if (counter > 32) {
                    counter = 0;
                    state = 4;
                }
                break;
            case 4:
                // State 4 lasts a single tick: the music is closed and the menu screen (2)
                // follows.
                SoundPlayer.releasePlayer();
                Assets.switchToScreen(2);
        }
        ticks++;
    }

    public final void drawOverlay(Graphics g) {
        Assets.fillScreen(g, 0xFF000000);
        if (this.imageSet != null) {
            if (state == 0) {
                this.imageSet.drawImageAlign(g, 0, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
            }
            if (state == 1) {
                this.imageSet.drawImageAlign(g, 0, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
                this.imageSet.drawImageAlign(g, 1, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 33);
            }
            if (state == 2) {
                this.imageSet.drawImageAlign(g, 2, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
                this.imageSet.drawImageAlign(g, 3, Assets.screenX + offsetX, Assets.screenY + offsetY, width, height, 0, 3);
                this.imageSet.drawImageAlign(g, 4, Assets.screenX + offsetX + width, Assets.screenY + offsetY, width, height, 0, 3);
                this.imageSet.drawImageAlign(g, 5, Assets.screenX + offsetX + (width << 1), Assets.screenY + offsetY, width, height, 0, 3);
            }
            if (state == 3) {
                this.imageSet.drawImageAlign(g, 2, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
                // Each panel animates for 14 ticks and then shows its still image: the middle one
                // on counter 1 to 14 and then image 3, the left on 5 to 18 and then image 9, the
                // right on 9 to 22 and then image 10; the 4-tick gaps match the start offsets in
                // doLogic.
                if (counter > 0 && counter <= 14) {
                    this.imageSet.drawImageAlign(g, 6 + middleFrame, Assets.screenX + offsetX + width, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
                if (counter > 4 && counter <= 18) {
                    this.imageSet.drawImageAlign(g, 6 + leftFrame, Assets.screenX + offsetX - 1, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
                if (counter > 8 && counter <= 22) {
                    this.imageSet.drawImageAlign(g, 6 + rightFrame, Assets.screenX + offsetX + (width << 1) + 2, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
                if (counter > 14) {
                    this.imageSet.drawImageAlign(g, 3, Assets.screenX + offsetX + width, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
                if (counter > 18) {
                    this.imageSet.drawImageAlign(g, 9, Assets.screenX + offsetX - 1, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
                if (counter > 22) {
                    this.imageSet.drawImageAlign(g, 10, Assets.screenX + offsetX + (width << 1) + 2, Assets.screenY + offsetY - 4, width, height, 0, 3);
                }
            }
            // These are the same stills that end state 3, so the switch to state 4 shows no
            // visible change.
            if (state == 4) {
                this.imageSet.drawImageAlign(g, 2, Assets.screenX, Assets.screenY, Assets.screenWidth, Assets.screenHeight, 0, 3);
                this.imageSet.drawImageAlign(g, 9, Assets.screenX + offsetX - 1, Assets.screenY + offsetY - 4, width, height, 0, 3);
                this.imageSet.drawImageAlign(g, 3, Assets.screenX + offsetX + width, Assets.screenY + offsetY - 4, width, height, 0, 3);
                this.imageSet.drawImageAlign(g, 10, Assets.screenX + offsetX + (width << 1) + 2, Assets.screenY + offsetY - 4, width, height, 0, 3);
            }
        }
    }
}
