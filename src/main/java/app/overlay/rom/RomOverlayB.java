package app.overlay.rom;

/**
 * Overlay permission of ROM B below API 23, done the platform's way of RomOverlayA.
 */
public class RomOverlayB extends RomOverlayA {
}
