package com.taltato.ketchum;

import android.content.Context;
import android.os.Handler;

/**
 * GlyphMatrixFrame is used for recording matrix data which will be draw by {@link GlyphMatrixManager}
 */
public class GlyphMatrixFrame {
    /**
     * Three layers, drawn top over mid over low. Each layer holds either a raw array or an object,
     * and render() prefers the array when both are set.
     */
    protected GlyphMatrixObject mTopObj = null;
    protected GlyphMatrixObject mMidObj = null;
    protected GlyphMatrixObject mLowObj = null;

    protected int[] mTopArray = null;
    protected int[] mMidArray = null;
    protected int[] mLowArray = null;

    protected Context mContext = null;


    /**
     * The builder's fields are copied by reference. Later add calls on the builder do not change
     * this frame, but the int arrays are shared with the caller.
     */
    protected GlyphMatrixFrame(Builder builder, Context context) {
        mTopObj = builder.topObj;
        mMidObj = builder.midObj;
        mLowObj = builder.lowObj;

        mTopArray = builder.topArray;
        mMidArray = builder.midArray;
        mLowArray = builder.lowArray;

        mContext = context;
    }

    /**
     * Get Frame data from the data which user set by builder
     *
     * @return the data array which could be drawn by {@link GlyphMatrixManager}
     */
    public int[] render() {
        // Each layer starts as side*side zeros. A layer with neither array nor object stays all
        // zero, which counts as transparent in combineArrays.
        int[] topMatrixArray = new int[Common.getDeviceMatrixLength() * Common.getDeviceMatrixLength()];
        int[] midMatrixArray = new int[Common.getDeviceMatrixLength() * Common.getDeviceMatrixLength()];
        int[] lowMatrixArray = new int[Common.getDeviceMatrixLength() * Common.getDeviceMatrixLength()];

        // The raw array is used as given and is not resized. An array of the wrong length makes
        // combineArrays throw.
        if (mTopArray != null) {
            topMatrixArray = mTopArray;
        } else if (mTopObj != null) {
            // Within an object, text wins over the image when both exist, although
            // GlyphMatrixObject.Builder refuses to build one with both.
            if (mTopObj.getText() != null) {
                topMatrixArray = renderText(mTopObj);
            } else {
                topMatrixArray = GlyphMatrixUtils.convertToGlyphMatrix(
                        mTopObj.getImageSource(),
                        mTopObj.getScale(),
                        mTopObj.getOrientation(),
                        mTopObj.getBrightness(),
                        mTopObj.getPositionX(),
                        mTopObj.getPositionY(),
                        mTopObj.getReverse(),
                        false
                );
            }
        }

        if (mMidArray != null) {
            midMatrixArray = mMidArray;
        } else if (mMidObj != null) {
            if (mMidObj.getText() != null) {
                midMatrixArray = renderText(mMidObj);
            } else {
                midMatrixArray = GlyphMatrixUtils.convertToGlyphMatrix(
                        mMidObj.getImageSource(),
                        mMidObj.getScale(),
                        mMidObj.getOrientation(),
                        mMidObj.getBrightness(),
                        mMidObj.getPositionX(),
                        mMidObj.getPositionY(),
                        mMidObj.getReverse(),
                        false
                );
            }
        }

        if (mLowArray != null) {
            lowMatrixArray = mLowArray;
        } else if (mLowObj != null) {
            if (mLowObj.getText() != null) {
                lowMatrixArray = renderText(mLowObj);
            } else {
                lowMatrixArray = GlyphMatrixUtils.convertToGlyphMatrix(
                        mLowObj.getImageSource(),
                        mLowObj.getScale(),
                        mLowObj.getOrientation(),
                        mLowObj.getBrightness(),
                        mLowObj.getPositionX(),
                        mLowObj.getPositionY(),
                        mLowObj.getReverse(),
                        false
                );
            }
        }

        // The result is a new array, so none of the layer arrays are modified by combining.
        return combineArrays(topMatrixArray, midMatrixArray, lowMatrixArray);
    }

    /**
     * Each add call replaces the earlier value for that layer. A layer can hold an array and an
     * object at once, and the array is the one drawn.
     */
    public static class Builder {
        private GlyphMatrixObject topObj = null;
        private GlyphMatrixObject midObj = null;
        private GlyphMatrixObject lowObj = null;

        private int[] topArray = null;
        private int[] midArray = null;
        private int[] lowArray = null;

        /**
         * building the frame with context
         *
         * @return the frame
         */
        public GlyphMatrixFrame build(Context context) {
            return new GlyphMatrixFrame(this, context);
        }

        /**
         * building the frame with marquee  {@link GlyphMatrixFrameWithMarquee}
         */
        public GlyphMatrixFrameWithMarquee buildWithMarquee(Context context, Handler handler, int duration, int delta, GlyphMatrixFrameWithMarquee.OnDataUpdateListener listener) {
            return new GlyphMatrixFrameWithMarquee(this, context, handler, duration, delta, listener);
        }


        /**
         * use  {@link GlyphMatrixObject} for bottom layer content
         *
         * @param object the object which contains bottom layer data
         */
        public Builder addLow(GlyphMatrixObject object) {
            this.lowObj = object;
            return this;
        }

        /**
         * use the raw array for bottom layer content
         *
         * @param array the object which contains bottom layer data
         */
        public Builder addLow(int[] array) {
            this.lowArray = array;
            return this;
        }

        /**
         * use  {@link GlyphMatrixObject} for mid layer content
         *
         * @param object the object which contains mid layer data
         */
        public Builder addMid(GlyphMatrixObject object) {
            this.midObj = object;
            return this;
        }

        /**
         * use the raw array for mid layer content
         *
         * @param array the object which contains mid layer data
         */
        public Builder addMid(int[] array) {
            this.midArray = array;
            return this;
        }

        /**
         * use  {@link GlyphMatrixObject} for top layer content
         *
         * @param object the object which contains top layer data
         */
        public Builder addTop(GlyphMatrixObject object) {
            this.topObj = object;
            return this;
        }

        /**
         * use the raw array for top layer content
         *
         * @param array the object which contains top layer data
         */
        public Builder addTop(int[] array) {
            this.topArray = array;
            return this;
        }
    }

    /**
     * Protected so the marquee subclass can shift the text. Text is always laid out horizontally
     * here.
     */
    protected int[] renderText(GlyphMatrixObject glyphObject) {
        return GlyphMatrixUtils.convertToGlyphMatrix(
                GlyphMatrixUtils.getLetterConfigs(
                        glyphObject.getText(),
                        mContext,
                        glyphObject.getTextStyle()
                ),
                glyphObject.getPositionX(),
                glyphObject.getPositionY(),
                false,
                glyphObject.getBrightness()
        );
    }

    /**
     * Per pixel, the first non-zero value from top, mid, low wins. For example, top 0, mid 120 and
     * low 255 give 120. A value of 0 never hides a lower layer.
     */
    private int[] combineArrays(int[] array1, int[] array2, int[] array3) {
        // A length mismatch throws IllegalArgumentException instead of silently drawing a partial
        // frame.
        if (array1.length != array2.length || array2.length != array3.length) {
            throw new IllegalArgumentException("All arrays length must be equal");
        }

        int length = array1.length;
        int[] resultArray = new int[length];

        for (int i = 0; i < length; i++) {
            if (array1[i] != 0) {
                resultArray[i] = array1[i];
            } else if (array2[i] != 0) {
                resultArray[i] = array2[i];
            } else {
                resultArray[i] = array3[i];
            }
        }
        return resultArray;
    }

}
