package com.zjlib.blfhelper;

/**
 * Stand-in for the maker's colour library. Colours come as {alpha, red, green, blue}.
 * getColorByCt follows Tanner Helland's published fit of black-body colours by temperature.
 * getSpecilColor gives the default swatch, which blocks blue light entirely: full red, no blue,
 * and green at part / whole of full scale (1 / 6 gives 42), redder than any of the temperatures.
 */
public class NativeUtil {
    public static int[] getColorByCt(int kelvin) {
        double t = kelvin / 100.0;
        double red = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double green = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661
                : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double blue = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        return new int[]{255, clamp(red), clamp(green), clamp(blue)};
    }

    public static int[] getSpecilColor(int part, int whole) {
        return new int[]{255, 255, clamp(255.0 * part / whole), 0};
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
