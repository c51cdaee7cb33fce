/*
 * Pure functions on packed ARGB ints that keep no state.
 */
package unnamed;

import android.graphics.Color;

/**
 * Colour arithmetic for ColorStyler.
 */
final class ColorUtils {
    /**
     * Dark when the perceived brightness (0.299 red, 0.587 green, 0.114 blue) is below half.
     */
    static boolean isDarkColor(int color) {
        // Alpha is ignored. For example, pure red gives 0.299 × 255 ≈ 76.2, below 128, so it
        // counts as dark. White gives 255, so it is light.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
    }

    /**
     * Mixes overlay into base channel by channel: ratio 0 gives base, ratio 1 gives overlay.
     */
    static int blendColors(double ratio, int overlay, int base) {
        // Every channel, alpha included, is mixed and rounded on its own. For example, ratio 0.5
        // of opaque black over opaque white gives 127.5 per colour channel, which rounds to 128,
        // while alpha stays 255.
        final double inverse = 1 - ratio;
        return Color.argb(
                (int) Math.round(Color.alpha(overlay) * ratio + Color.alpha(base) * inverse),
                (int) Math.round(Color.red(overlay) * ratio + Color.red(base) * inverse),
                (int) Math.round(Color.green(overlay) * ratio + Color.green(base) * inverse),
                (int) Math.round(Color.blue(overlay) * ratio + Color.blue(base) * inverse));
    }
}
