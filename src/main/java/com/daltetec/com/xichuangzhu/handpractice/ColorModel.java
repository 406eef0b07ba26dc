/*
 * Holds one ARGB colour and a lock flag. Two factory methods each build a new list of six colours,
 * all unlocked, one list for pen colours and one for canvas colours. `CharacterPresenter` builds
 * its pickers from these lists and treats the value -1 (white) specially.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import java.util.ArrayList;
import java.util.List;

public class ColorModel {
    private int color;
    /**
     * Both factories create every colour with this set to false.
     */
    private boolean isLock;

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public ColorModel(int color, boolean isLock) {
        this.color = color;
        this.isLock = isLock;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
    /**
     * Builds a new list on each call, so callers can change it freely. Here 0xFFffffff equals -1,
     * the value the picker draws with a grey ring.
     */
    public static List<ColorModel> getPenColors(){
        int[] colors = {
                0xFF000000,
                0xFFffffff,
                0xFFd0021b,
                0xFF0075b0,
                0xFF4b5cc4,
                0xFFf47983
        };
        List<ColorModel> colorModels = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            ColorModel colorModel = new ColorModel(colors[i], false);
            colorModels.add(colorModel);
        }
        return colorModels;
    }
    /**
     * Same construction as the pen list, with white first. White is -1 here too, so it gets the
     * same special drawing.
     */
    public  static  List<ColorModel> getCancasColors(){
        int[] colors = {
                0xffffffff,
                0xff0075b0,
                0xffd0021b,
                0xff44617b,
                0xff69821b,
                0xff4b5cc4,
        };
        List<ColorModel> colorModels = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            ColorModel colorModel = new ColorModel(colors[i], false);
            colorModels.add(colorModel);
        }
        return colorModels;
    }
}
