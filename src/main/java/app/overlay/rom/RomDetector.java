package app.overlay.rom;

/**
 * Tells the vendor systems A to E apart; none of them is recognised, so OverlayManager takes the
 * platform's own path on every device.
 */
public class RomDetector {
    /**
     * None of the five checks recognises a vendor system, so callers never take a vendor branch.
     */
    public static boolean isRomA() {
        return false;
    }

    public static boolean isRomB() {
        return false;
    }

    public static boolean isRomC() {
        return false;
    }

    public static boolean isRomD() {
        return false;
    }

    public static boolean isRomE() {
        return false;
    }
}
