package unnamed;

/** Held keys: bit 0 UP, 1 DOWN, 2 LEFT, 3 RIGHT, 7 + n NUMn. */
public final class InputState {
    static int keys;

    /**
     * True if any bit of mask is held, so a mask of several keys means "any of them".
     */
    static final boolean isKeyDown(int mask) {
        return (keys & mask) != 0;
    }
}
