/**
 * Static holder of one MMAPI Player plus a table of sounds built by addSound. Each table entry
 * holds the raw bytes, an index into mimeTypes chosen from the first data byte, and a loop count.
 * playSound reuses the current player when asked for the same sound; otherwise it closes that
 * player and builds a new one from the bytes. The volume is kept even when there is no player and
 * is applied to each player before it starts.
 */
public final class SoundPlayer {
    private static javax.microedition.media.Player player;
    private static java.io.InputStream stream;
    public static Object[][] snds;
    private static byte volume;
    private static byte currentIndex;
    private static final String[] mimeTypes;

    // Maps the first byte of the sound data to an index into mimeTypes.
    private static final int getMimeIndex(int t) {
        // 0x52 gives audio/x-wav, 0x4D gives audio/midi, 0x23 gives audio/amr, and any other byte
        // gives audio/x-tone-seq.
        switch (t & 0xFF) {
            case 0x52:
                return 0;
            case 0x4D:
                return 1;
            case 0x23:
                return 3;
        }
        return 2;
    }

    /**
     * Grows the table by one each call, so sound numbers follow call order; loopCount is stored as
     * the player's loop count.
     */
    public static final void addSound(int resourceIndex, int loopCount) {
        // The table is copied into an array one entry longer, so existing entries keep their
        // numbers.
        int si = snds.length;

        Object[][] temp = snds;
        snds = new Object[si + 1][];
        System.arraycopy(temp, 0, snds, 0, si);
        // In the splash screen this is called between loadResourcePak and releaseResources.
        byte[] bd = GameUtils.getResource(resourceIndex);
        snds[si] = new Object[]{
                    bd, new Byte((byte) getMimeIndex(bd[0])),
                    new Byte((byte) loopCount)
                };
    }

    public static final synchronized void playSound(int si) {
        // A volume of zero mutes by never creating a player, and a sound that is already started
        // is neither restarted nor replaced.
        if ((volume <= 0) || (isPlaying())) {
            return;
        }
        // Any exception while creating, realizing or starting the player is caught and ignored, so
        // a sound that fails just stays silent.
        try {
            // Asking for the same sound as last time reuses the realized player, so only start is
            // called again.
            if (currentIndex != si) {
            	releasePlayer();
                java.io.InputStream is = stream = new java.io.ByteArrayInputStream((byte[]) snds[si][0]);
                player = javax.microedition.media.Manager.createPlayer(is, mimeTypes[((Byte) snds[si][1]).byteValue()]);
                player.realize();
                // A stored -1 makes the player loop until stopped, which is how the splash screen
                // adds its sounds.
                player.setLoopCount(((Byte) snds[si][2]).byteValue());
                currentIndex = (byte) si;
            }
            setVolume(volume);
            player.start();
        } catch (Exception e) {
        }
    }

    public static final void stopSound() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (javax.microedition.media.MediaException e) {
        }
    }

    public static final void releasePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (java.io.IOException e) {
            }
            stream = null;
        }
        // Forgetting the index forces the next playSound to build a new player, even for the same
        // sound.
        currentIndex = -1;
    }

    public static final void clearSounds() {
        releasePlayer();
        // Empties the table, so sound numbers start again from 0 on the next addSound.
        snds = new Object[0][];
    }

    public static final void setVolume(int vol) {
        // The volume is stored first, so a later playSound applies it to the new player.
        volume = (byte) vol;
        if (player != null) {
            javax.microedition.media.control.VolumeControl vc = (javax.microedition.media.control.VolumeControl) player.getControl("VolumeControl");
            vc.setLevel(vol);
        }
    }

    private static boolean isPlaying() {
        // 400 is Player.STARTED, so a player that has been stopped or has reached its end counts
        // as idle.
        return (player != null) && (player.getState() == 400);
    }

    static {
        snds = new Object[0][];
        currentIndex = -1;
        mimeTypes = new String[]{
            "audio/x-wav",
            "audio/midi",
            "audio/x-tone-seq",
            "audio/amr"
        };
    }
}
