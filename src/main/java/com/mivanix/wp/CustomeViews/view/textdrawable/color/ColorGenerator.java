/*
 * Picks colours at random from a fixed list of nine ARGB values. The shared DEFAULT instance holds
 * the whole palette, and its Random is seeded from the clock when the class loads.
 */
package com.mivanix.wp.CustomeViews.view.textdrawable.color;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Hands out colours from a fixed palette of material tones, picked at random on each call.
 */
public class ColorGenerator {

    public static ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74,
            0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

    private final List<Integer> colors;
    /**
     * Seeded from the current time, so the sequence of colours differs between runs.
     */
    private final Random random = new Random(System.currentTimeMillis());

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int nextColor() {
        // Each call draws independently and uniformly, so two calls in a row can return the same
        // colour.
        return colors.get(random.nextInt(colors.size()));
    }
}
