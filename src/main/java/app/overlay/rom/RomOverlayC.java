package app.overlay.rom;

/**
 * Overlay permission of ROM C below API 23, done the platform's way of RomOverlayA.
 */
public class RomOverlayC extends RomOverlayA {
}
