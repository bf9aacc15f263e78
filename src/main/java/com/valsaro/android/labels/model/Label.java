/*
 * One label of a LabelsView line, as the server sends it: "text" (content in a bordered box) or
 * "image" (a picture from img), shown unless display is 0; a title label's text stays unstyled.
 * Colours are "#RRGGBB" strings; width and height (dp) size an image label.
 */
package com.valsaro.android.labels.model;

public class Label {
    private String type;
    private String content;
    private int display = 1;
    private int is_title;
    private String color;
    private String bg_color;
    private String border_color;
    private String img;
    private int width;
    private int height;

    public String getType() {
        return type == null ? "" : type;
    }

    public String getContent() {
        return content;
    }

    public int getDisplay() {
        return display;
    }

    public int getIs_title() {
        return is_title;
    }

    public String getColor() {
        return color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getBorder_color() {
        return border_color;
    }

    public String getImg() {
        return img;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return type + "|" + content + "|" + display + "|" + is_title + "|" + color + "|" + bg_color + "|"
                + border_color + "|" + img + "|" + width + "x" + height;
    }
}
