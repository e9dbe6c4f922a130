// Stand-in for TextDrawable's colour set (com.amulyakhare.textdrawable.util, not served by any
// registry): the share screen keeps its MATERIAL set in a field and reads nothing from it.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    /**
     * Holds no colours, unlike the library's palette.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator();

    private ColorGenerator() {
    }
}
