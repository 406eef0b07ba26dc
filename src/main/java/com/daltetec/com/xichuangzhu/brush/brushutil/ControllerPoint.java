package com.daltetec.com.xichuangzhu.brush.brushutil;

/**
 * One sampled point of a stroke: its position, the pen width at that point and the pen colour.
 */
public class ControllerPoint {
    public float x;
    public float y;
    public float width;
    public int color;

    public ControllerPoint(float x, float y, float width, int color) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.color = color;
    }
}
