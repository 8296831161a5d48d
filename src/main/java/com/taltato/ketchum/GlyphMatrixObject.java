package com.taltato.ketchum;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Range;

/**
 * GlyphMatrixObject is a set that define matrix content. Include image, and also could set show text, draw shape and do some animation {@link com.taltato.ketchum.GlyphMatrixManager#setMatrixFrame}
 */
public class GlyphMatrixObject {
    /**
     * NONE draws static text. FORCE always scrolls. AUTO scrolls only when the text overflows the
     * range's upper bound.
     */
    public final static int TYPE_MARQUEE_NONE = 0x00;
    public final static int TYPE_MARQUEE_FORCE = 0x01;
    public final static int TYPE_MARQUEE_AUTO = 0x02;

    private final Bitmap imageSource;
    private final int positionX;
    private final int positionY;
    private final int orientation;
    private final int scale;
    private final int brightness;
    private final boolean reverse;
    private final String text;
    private final String textStyle;
    private int marqueeType = TYPE_MARQUEE_NONE;
    /**
     * The default range covers the full width, from 0 to side-1.
     */
    private Range<Integer> marqueeRange =  Range.create(0, Common.getDeviceMatrixLength() - 1);

    public int getBrightness() {
        return brightness;
    }

    public Bitmap getImageSource() {
        return imageSource;
    }

    /**
     * Returns null for NONE, so check the marquee type before using the range.
     */
    public Range getMarqueeRange() {
        return marqueeType == TYPE_MARQUEE_NONE ? null : marqueeRange;
    }

    public int getMarqueeType() {
        return marqueeType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public boolean getReverse() {
        return reverse;
    }

    public int getScale() {
        return scale;
    }

    public String getText() {
        return text;
    }

    public String getTextStyle() {
        return textStyle;
    }

    /**
     * The builder's values are copied, so reusing the builder does not change objects already
     * built.
     */
    private GlyphMatrixObject(Builder builder) {
        imageSource = builder.imageSource;
        positionX = builder.positionX;
        positionY = builder.positionY;
        orientation = builder.orientation;
        scale = builder.scale;
        brightness = builder.brightness;
        reverse = builder.reverse;
        text = builder.text;
        textStyle = builder.textStyle;
        marqueeType = builder.marqueeType;
        marqueeRange = builder.marqueeRange;
    }

    public static class Builder {
        private Bitmap imageSource = null;
        private int positionX = 0;
        private int positionY = 0;
        private int orientation = 0;
        private int scale = 100;
        /**
         * Defaults: 100 for scale and 255 for brightness. Values are passed through without
         * clamping.
         */
        private int brightness = 255;
        private boolean reverse = false;
        private String text = null;
        /**
         * Defaults to 0, which is TYPE_MARQUEE_NONE.
         */
        private int marqueeType;
        private int textPosition = 0;
        private String textStyle = null;
        private Range<Integer> marqueeRange =  Range.create(0, Common.getDeviceMatrixLength() - 1);

        /**
         * This method is used to build {@link GlyphMatrixObject}
         *
         * @return the instance of {@link GlyphMatrixObject}, or null if both text and image are set.
         */
        public GlyphMatrixObject build() {
            // Callers must handle a null result when both text and image were set.
            GlyphMatrixObject glyphMatrixObject= new GlyphMatrixObject(this);
            if (text != null && imageSource != null) {
                Log.e("GlyphMatrixObject", "Can't set text and image together");
                return null;
            }
            return glyphMatrixObject;
        }

        private void reset() {
            imageSource = null;
            positionX = 0;
            positionY = 0;
            orientation = 0;
            scale = 100;
            brightness = 255;
            reverse = false;
        }

        /**
         * Set the brightness of the picture matrix
         *
         * @param brightness the brightness value
         */
        public Builder setBrightness(int brightness) {
            this.brightness = brightness;
            return this;
        }

        /**
         * Set the picture of the matrix
         *
         * @param imageSource the picture
         */
        public Builder setImageSource(Bitmap imageSource) {
            this.imageSource = imageSource;
            return this;
        }

        /**
         * set the orientation of the picture
         *
         * @param orientation the orientation of the picture
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * set the position of the picture when the light component is in matrix
         *
         * @param X the position of column in the matrix component
         * @param Y the position of row in the matrix component
         */
        public Builder setPosition(int X, int Y) {
            this.positionX = X;
            this.positionY = Y;
            return this;
        }

        /**
         * set the picture's reverse color scheme
         *
         * @param reverse if true, the color scheme will reverse
         */
        public Builder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }

        /**
         * set the picture's scale of the matrix
         */
        public Builder setScale(int scale) {
            this.scale = scale;
            return this;
        }

        /**
         * set the display text on the Glyph without marquee
         *
         * @param text set the display text on Glyph
         */
        public Builder setText(String text) {
            // Resets the marquee type to NONE, even if an earlier call set scrolling. The range
            // set earlier is kept.
            this.text = text;
            this.marqueeType = TYPE_MARQUEE_NONE;
            return this;
        }

        /**
         * Keeps whatever marquee range was set before.
         */
        public Builder setText(String text, int marqueeType) {
            this.text = text;
            this.marqueeType = marqueeType;
            return this;
        }

        /**
         * set the display text on the Glyph with marquee
         *
         * @param text         set the display text on Glyph
         * @param marqueeType  one of the TYPE_MARQUEE_* constants
         * @param marqueeRange the range the marquee scrolls within
         */
        public Builder setText(String text, int marqueeType, Range<Integer> marqueeRange) {
            // Scrolling text wraps once it passes the lower bound and re-enters at the upper
            // bound. Range.create rejects a lower bound above the upper one.
            this.text = text;
            this.marqueeType = marqueeType;
            this.marqueeRange = marqueeRange;
            return this;
        }

        /**
         * @param textStyle the style name of the text font
         */
        public Builder setTextStyle(String textStyle) {
            // Passed to the letter lookup together with the text. Null is kept as given.
            this.textStyle = textStyle;
            return this;
        }
    }

}
