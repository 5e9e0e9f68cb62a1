package app.overlay.rom;

/**
 * Overlay permission of ROM D below API 23, done the platform's way of RomOverlayA.
 */
public class RomOverlayD extends RomOverlayA {
}
