package com.seltavik.cg.utils;

import java.util.Locale;

/**
 * Colour helpers that keep the alpha (transparency) channel of a colour int.
 */
public class ColorTransparencyUtils {

    private ColorTransparencyUtils() {
    }

    /**
     * The colour as the "#AARRGGBB" text that Color.parseColor reads back to the same colour, e.g.
     * 0x80FF0000 (half-transparent red) gives "#80FF0000".
     */
    public static String toColorString(int color) {
        // %08X keeps leading zeros, so a fully transparent colour still has eight digits. A
        // negative int (alpha 0x80 or more) prints as its unsigned bits. Locale.ROOT keeps the
        // digits ASCII.
        return String.format(Locale.ROOT, "#%08X", color);
    }
}
