package unnamed;

/**
 * Fixed-point helpers.
 */
final class FixedMath {
    /**
     * Cosine of an angle where 1024 is a full turn, as 16.16 fixed point (65536 = 1.0).
     */
    static int cos(int angle) {
        return (int) (Math.cos(angle * Math.PI / 512) * 65536);
    }
}
