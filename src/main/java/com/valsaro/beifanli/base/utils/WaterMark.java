package com.valsaro.beifanli.base.utils;

/**
 * One text layer drawn over a saved picture (BdBitmapUtils.drawWaterMarks): the text, its size
 * and colour, and where it sits, as fractions of the picture's width and height (its right/bottom
 * edge when alignEnd is set).
 */
public class WaterMark {
    public String text;
    public float textSizeRatio;
    public int color;
    public float xRatio;
    public float yRatio;
    public boolean alignEnd;

    public WaterMark(String text, float textSizeRatio, int color, float xRatio, float yRatio, boolean alignEnd) {
        this.text = text;
        this.textSizeRatio = textSizeRatio;
        this.color = color;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.alignEnd = alignEnd;
    }
}
