/*
 * Extends the layered frame so that text layers can scroll on a Handler timer. At construction,
 * and whenever a setter replaces a layer, each text object that must scroll gets a
 * TextMarqueeConfig. startMarquee posts a tick every mDuration ms; each tick moves every config's
 * delta by mStep, re-renders the whole frame and passes the result to the listener. renderText is
 * overridden so that a layer with a config is drawn shifted by its delta and bounded by its range.
 */
package com.taltato.ketchum;

import android.content.Context;
import android.os.Handler;
import android.util.Range;

import java.util.List;

public class GlyphMatrixFrameWithMarquee extends GlyphMatrixFrame {

    private boolean mIsMarqueeRuning;
    private Handler mHandler;
    private int mDuration;
    private int mStep;
    private OnDataUpdateListener mListener;

    private TextMarqueeConfig mLowMarqueeConfig = null;
    private TextMarqueeConfig mMidMarqueeConfig = null;
    private TextMarqueeConfig mTopMarqueeConfig = null;

    /**
     * Kept in a field so that removeCallbacks in startMarquee and stopMarquee removes the same
     * Runnable instance that was posted.
     */
    private Runnable mTickRunnable = this::onFrameUpdate;

    public GlyphMatrixFrameWithMarquee(GlyphMatrixFrame.Builder builder,
                                       Context context,
                                       Handler handler,
                                       int duration,
                                       int delta,
                                       OnDataUpdateListener l) {
        super(builder, context);
        mLowMarqueeConfig = setupTextMarqueeConfig(mLowObj);
        mMidMarqueeConfig = setupTextMarqueeConfig(mMidObj);
        mTopMarqueeConfig = setupTextMarqueeConfig(mTopObj);
        mHandler = handler;
        mDuration = duration;
        mStep = delta;
        mListener = l;
    }

    protected int[] renderText(GlyphMatrixObject glyphObject) {
        // Matched by reference against the current layer objects; an object with no config falls
        // back to static rendering.
        TextMarqueeConfig mConfig = getTextMarqueeConfig(glyphObject);

        return mConfig != null ? applyDeltaIfNeeded(glyphObject, mConfig) : super.renderText(glyphObject);
    }

    public void setTop(int[] array) {
        mTopArray = array;
        mTopObj = null;
        mTopMarqueeConfig = null;
        // A raw array drops the layer's object and config; if no other layer still scrolls, any
        // pending tick is cancelled.
        checkShouldStopMarquee();
    }

    public void setMid(int[] array) {
        mMidArray = array;
        mMidObj = null;
        mMidMarqueeConfig = null;
        checkShouldStopMarquee();
    }

    public void setLow(int[] array) {
        mLowArray = array;
        mLowObj = null;
        mLowMarqueeConfig = null;
        checkShouldStopMarquee();
    }

    public void setTop(GlyphMatrixObject object) {
        mTopArray = null;
        mTopObj = object;
        mTopMarqueeConfig = setupTextMarqueeConfig(mTopObj);
        // The new object gets a fresh config with delta 0, but a stopped marquee does not restart
        // here; startMarquee must be called again.
        checkShouldStopMarquee();
    }

    public void setMid(GlyphMatrixObject object) {
        mMidArray = null;
        mMidObj = object;
        mMidMarqueeConfig = setupTextMarqueeConfig(mMidObj);
        checkShouldStopMarquee();
    }

    public void setLow(GlyphMatrixObject object) {
        mLowArray = null;
        mLowObj = object;
        mLowMarqueeConfig = setupTextMarqueeConfig(mLowObj);
        checkShouldStopMarquee();
    }

    public void startMarquee() {
        if (checkHasTextNeedMarquee()) {
            // Removing first stops repeated calls from queueing two tick chains.
            mHandler.removeCallbacks(mTickRunnable);
            mHandler.postDelayed(mTickRunnable, mDuration);
            mIsMarqueeRuning = true;
        }
    }

    public void stopMarquee() {
        mHandler.removeCallbacks(mTickRunnable);
        mIsMarqueeRuning = false;
    }

    private void checkShouldStopMarquee() {
        if (!checkHasTextNeedMarquee()) {
            stopMarquee();
        }
    }

    private void onFrameUpdate() {
        // Deltas move before rendering, so the first frame sent already shows one step; render
        // reads them through renderText.
        if (mLowMarqueeConfig != null) {
            mLowMarqueeConfig.checkNext(mLowObj, mStep);
        }
        if (mMidMarqueeConfig != null) {
            mMidMarqueeConfig.checkNext(mMidObj, mStep);
        }
        if (mTopMarqueeConfig != null) {
            mTopMarqueeConfig.checkNext(mTopObj, mStep);
        }
        // Reposts only while some layer still scrolls. render and the listener run on the
        // handler's thread.
        if (checkHasTextNeedMarquee()) {
            if (mListener != null) {
                mListener.onFrameUpdate(render());
            }
            mHandler.postDelayed(mTickRunnable, mDuration);
        }
    }

    private TextMarqueeConfig setupTextMarqueeConfig(GlyphMatrixObject glyphMatrixObject) {
        // Null means static text. The NONE check also guards getMarqueeRange, which returns null
        // for that type.
        if (glyphMatrixObject == null || glyphMatrixObject.getText() == null || glyphMatrixObject.getMarqueeType() == GlyphMatrixObject.TYPE_MARQUEE_NONE) {
            return null;
        }

        List<GlyphMatrixUtils.LetterMatrix> letters = GlyphMatrixUtils.getLetterConfigs(
                glyphMatrixObject.getText(),
                mContext,
                glyphMatrixObject.getTextStyle()
        );
        int totalLength = GlyphMatrixUtils.getLetterMaxLength(letters, false);
        int boundary = (Integer) glyphMatrixObject.getMarqueeRange().getUpper();

        // Forced marquee always scrolls; otherwise only when the text overflows the range
        if (glyphMatrixObject.getMarqueeType() != GlyphMatrixObject.TYPE_MARQUEE_FORCE && glyphMatrixObject.getPositionX() + totalLength <= boundary) {
            return null;
        } else {
            // E.g. range 0..24 under AUTO: text 30 wide at x 0 gives 0 + 30 > 24, so it scrolls;
            // text 20 wide gives 20 <= 24 and stays static. Every config made here is horizontal.
            return new TextMarqueeConfig((Integer) glyphMatrixObject.getMarqueeRange().getLower(), boundary, totalLength, false);
        }
    }

    private int[] applyDeltaIfNeeded(GlyphMatrixObject glyphObject, TextMarqueeConfig mConfig) {
        List<GlyphMatrixUtils.LetterMatrix> letterMatrixList = GlyphMatrixUtils.getLetterConfigs(
                glyphObject.getText(),
                mContext,
                glyphObject.getTextStyle()
        );

        int addX = 0;
        int addY = 0;
        Range<Integer> range = null;
        if (mConfig != null) {
            // The delta is added only on the scrolling axis, so a horizontal config moves only X.
            if (!mConfig.isVertical) {
                addX = mConfig.delta;
            } else {
                addY = mConfig.delta;
            }
            range = Range.create(mConfig.start, mConfig.end);
        }

        return GlyphMatrixUtils.convertToGlyphMatrix(
                letterMatrixList,
                glyphObject.getPositionX() + addX,
                glyphObject.getPositionY() + addY,
                mConfig.isVertical,
                glyphObject.getBrightness(),
                range
        );
    }

    private TextMarqueeConfig getTextMarqueeConfig(GlyphMatrixObject glyphObject) {
        if (glyphObject == mTopObj) {
            return mTopMarqueeConfig;
        } else if (glyphObject == mMidObj) {
            return mMidMarqueeConfig;
        } else if (glyphObject == mLowObj) {
            return mLowMarqueeConfig;
        }

        return null;
    }

    private boolean checkHasTextNeedMarquee() {
        return mLowMarqueeConfig != null || mMidMarqueeConfig != null || mTopMarqueeConfig != null;
    }

    public interface OnDataUpdateListener {
        void onFrameUpdate(int[] data);
    }

    /**
     * Per-layer scroll state: delta is the offset added to the object's position, start and end
     * bound the scroll, and length is the text width.
     */
    private static class TextMarqueeConfig {
        int delta;
        int start;
        int end;
        int length;
        boolean isVertical;

        TextMarqueeConfig(int start, int end, int length, boolean isVertical) {
            this.start = start;
            this.end = end;
            this.length = length;
            this.isVertical = isVertical;
        }

        void checkNext(GlyphMatrixObject glyphObject, int step) {
            int mPosition;
            if (!isVertical) {
                mPosition = glyphObject.getPositionX();
            } else {
                mPosition = glyphObject.getPositionY();
            }
            // Moves delta left by step; once the trailing edge would pass start, delta resets so
            // the text restarts at end. E.g. start 0, end 24, length 30, x 0, step 1: delta falls
            // to -30, then 0 - 30 - 1 + 30 = -1 < 0, so delta becomes 24.
            if (mPosition + delta - step + length < start) {
                delta = end - mPosition;
            } else {
                delta -= step;
            }
        }
    }

    /**
     * Read at each repost, so the new duration applies from the next scheduled tick.
     */
    public void updateDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Read by checkNext, so the new step applies from the next tick.
     */
    public void updateStep(int step) {
        mStep = step;
    }
}
