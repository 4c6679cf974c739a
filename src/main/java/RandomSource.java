public final class RandomSource {
    /** Sine wave of amplitude 64 over a period of 65536, so tick << 10 repeats every 64 ticks. */
    public static int wave(int angle) {
        // Angle 16384 gives sin(π/2) · 64 = 64. The cast truncates toward zero.
        return (int) (Math.sin(angle * Math.PI / 32768) * 64);
    }
}
