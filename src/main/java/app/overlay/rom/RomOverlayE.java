package app.overlay.rom;

/**
 * Overlay permission of ROM E below API 23, done the platform's way of RomOverlayA.
 */
public class RomOverlayE extends RomOverlayA {
}
