// Stand-in for TextDrawable's colour picker (com.amulyakhare.textdrawable.util.ColorGenerator),
// working: the same key always gets the same colour from a fixed list.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff3f51b5, 0xff2196f3, 0xff009688, 0xff4caf50,
            0xffff9800, 0xff795548, 0xff607d8b));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return colors.get(Math.abs(hash % colors.size()));
    }
}
