package com.fentavik.seamless.instream.core;

/**
 * An ad's width and height, read from a "WxH" string such as "320x50".
 */
public class Size {

    private int width = 0;
    private int height = 0;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A null or malformed string gives 0x0.
     */
    public static Size fromString(String value) {
        if (value != null) {
            String[] parts = value.trim().toLowerCase(java.util.Locale.ENGLISH).split("x");
            if (parts.length == 2) {
                try {
                    return new Size(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                } catch (NumberFormatException e) {
                    return new Size();
                }
            }
        }
        return new Size();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
