package com.zalvino.blockbox.bbcommon;

/**
 * Class used to manage measurement units
 *
 */
public class BBPixel {

    /**
     * Horizontal position
     */
    protected float mX;

    /**
     * Vertical position
     */
    protected float mY;

    /**
     * Shouldn't be used. It's protected in order to avoid the use of its constructor
     * directly. To instantiate a BBPixel object, please use the static method
     * initPixel() provided by the class itself
     */
    protected BBPixel() { }

    /**
     * Shouldn't be used. It's protected in order to avoid the use of its constructor
     * directly. To instantiate a BBPixel object, please use the static method
     * initPixel() provided by the class itself
     */
    protected BBPixel(float x, float y) {
        this.mX = x;
        this.mY = y;
    }

    /**
     * The no-argument form leaves both coordinates at 0.0, which is the default for float fields.
     */
    public static BBPixel initPixel() {
        return new BBPixel();
    }

    public static BBPixel initPixel(float x, float y) {
        return new BBPixel(x, y);
    }

    public float getX() {
        return mX;
    }

    /**
     * The int overloads widen to float, so values above 2^24 in magnitude may be rounded. For
     * example, 16777217 is stored as 16777216.
     */
    public void setX(int x) {
        this.mX = x;
    }

    public void setX(float x) {
        this.mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(int y) {
        this.mY = y;
    }

    public void setY(float y) {
        this.mY = y;
    }

    @Override
    public String toString() {
        return "x = " + mX + "; y = " + mY;
    }

}
