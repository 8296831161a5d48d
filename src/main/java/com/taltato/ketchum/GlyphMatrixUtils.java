/*
 * Turns bitmaps, text and progress values into flat row-major brightness arrays for a square dot
 * grid whose side comes from Common.getDeviceMatrixLength(), with cells ranging from 0 to 4095.
 * Image input is scaled, optionally rotated, sampled per cell, mapped to gray and then shifted by
 * shiftArray. Text takes one of two paths. One builds LetterMatrix dot patterns from string
 * resources or the built-in table and stamps them at advancing offsets. The other renders text
 * into a bitmap, from drawables or a typeface, for the image path. Beyond that, the class holds
 * only static lookup tables, constants and one typeface created at class load.
 */
package com.taltato.ketchum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Range;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlyphMatrixUtils {
    private static final String TAG = "GlyphMatrixUtils";


    /**
     * Needs a square image and a scale above 0, in percent; otherwise it throws
     * IllegalArgumentException. Cells whose sample point falls outside the processed image stay 0.
     * The returned array is shiftArray's output, so it always has one entry per grid cell.
     */
    public static int[] convertToGlyphMatrix(Bitmap image, int scale, int degree, int brightness, int x, int y, boolean isAnimation, boolean isRound) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The sampling below uses the original width for both axes, which is why non-square input
        // is rejected.
        if (width != height) {
            throw new IllegalArgumentException("Image need to be square");
        }
        // Only the upper bound is applied. A negative brightness makes gray negative, and the
        // clamp further down then turns it into 0.
        if (brightness > 255) {
            brightness = 255;
        }

        // Scale is a percentage, so 150 gives 1.5 on both axes. A value of 0 or less reaches the
        // else branch and throws.
        float scaleX = scale / 100f;
        float scaleY = scale / 100f;
        if (scaleX > 0 && scaleY > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // With filtering on, the resized bitmap is smoothed rather than taking the nearest
            // pixel, so it is width * scale on each side.
            image = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);

            // The bitmap is rotated about its centre onto a square canvas large enough for the
            // rotated bounding box, so no corner is cut off.
            if (degree != 0) {
                int originalWidth = image.getWidth();
                int originalHeight = image.getHeight();

                double radians = Math.toRadians(degree);
                double cosA = Math.abs(Math.cos(radians));
                double sinA = Math.abs(Math.sin(radians));

                // The bounding box of a w×h rectangle turned by angle a is w|cos a| + h|sin a|
                // wide. For example, 100×100 at 45 degrees gives ceil(141.42) = 142, so the new
                // canvas is 142×142.
                int newWidth = (int) Math.ceil(originalWidth * cosA + originalHeight * sinA);
                int newHeight = (int) Math.ceil(originalWidth * sinA + originalHeight * cosA);

                int newMaxSize = Math.max(newWidth, newHeight);

                Bitmap bitmap = Bitmap.createBitmap(newMaxSize, newMaxSize, image.getConfig());
                Canvas canvas = new Canvas(bitmap);


                // Corners exposed by the rotation are filled with the colour of the top-left
                // source pixel, so they read as background rather than black or transparent.
                int pixel = image.getPixel(0, 0);
                canvas.drawColor(pixel);

                // Post-concatenation applies these in order: move the image centre to the origin,
                // rotate about it, then move it to the centre of the new square.
                matrix = new Matrix();
                matrix.postTranslate(-originalWidth / 2f, -originalHeight / 2f);
                matrix.postRotate(degree);
                matrix.postTranslate(newMaxSize / 2f, newMaxSize / 2f);
                canvas.drawBitmap(image, matrix, null);
                image = bitmap;
            }

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            int deviceMatrixLength = Common.getDeviceMatrixLength();
            int[] pixelArray = new int[deviceMatrixLength * deviceMatrixLength];
            for (int j = 0; j < deviceMatrixLength; j++) {
                for (int k = 0; k < deviceMatrixLength; k++) {
                    int pixel;
                    int originalX;
                    int originalY;
                    // When the processed image is at least as wide as the input, a window of the
                    // input's original width is sampled from its centre, so scaling up zooms in.
                    // When it is smaller, sampling starts at the top-left with the same spacing,
                    // and points past its edge hit the catch below.
                    if (imageWidth >= width) {
                        int offsetX = (imageWidth - width) / 2;
                        int offsetY = (imageHeight - width) / 2;
                        // Cell k maps to round(k * (width - 1) / (N - 1)). For example, width 200
                        // and N 25 put k = 12 at round(99.5) = 100, and a 150% scale adds an
                        // offset of (300 - 200) / 2 = 50, giving 150.
                        originalX = Math.round(k * (float) (width - 1) / (float) (deviceMatrixLength - 1)) + offsetX;
                        originalY = Math.round(j * (float) (width - 1) / (float) (deviceMatrixLength - 1)) + offsetY;
                    } else {
                        originalX = Math.round(k * (float) (width - 1) / (float) (deviceMatrixLength - 1));
                        originalY = Math.round(j * (float) (width - 1) / (float) (deviceMatrixLength - 1));
                    }
                    // getPixel throws for coordinates outside the bitmap; the cell is then skipped
                    // and keeps its initial 0.
                    try {
                        pixel = image.getPixel(originalX, originalY);
                    } catch (Exception e) {
                        continue;
                    }
                    int alpha = Color.alpha(pixel);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    // The RGB average is truncated first, then stretched to 0..4095 and scaled by
                    // brightness / 255. For example, white with brightness 128 gives 255 * 4095 /
                    // 255 = 4095, then 4095 * 128 / 255 = 2055.
                    int gray = (red + green + blue) / 3 * MAX_BRIGHTNESS / 255;
                    if (brightness > 255) {
                        brightness = 255;
                    }

                    gray = gray * brightness / 255;
                    if (gray < 0) {
                        gray = 0;
                    }

                    if (gray > MAX_BRIGHTNESS) {
                        gray = MAX_BRIGHTNESS;
                    }

                    // In animation mode, nearly transparent pixels (alpha below 10) keep their
                    // gray value and all others are inverted, so an opaque black pixel becomes
                    // 4095.
                    if (isAnimation) {
                        if (alpha < 10) {
                            pixelArray[j * deviceMatrixLength + k] = gray;
                        } else {
                            pixelArray[j * deviceMatrixLength + k] = MAX_BRIGHTNESS - gray;
                        }
                    } else {
                        pixelArray[j * deviceMatrixLength + k] = gray;
                    }

                    // Rounding applies after the animation inversion: values of 1024 or more
                    // become fully on, and anything lower becomes off.
                    if (isRound) {
                        pixelArray[j * deviceMatrixLength + k] = pixelArray[j * deviceMatrixLength + k] >= 1024 ? MAX_BRIGHTNESS : 0;
                    }
                }
            }
            return shiftArray(pixelArray, x, y);
        } else {
            throw new IllegalArgumentException("Scale should larger than 0");
        }
    }

    /**
     * Same as the overload below with no range, so every dot that lands on the grid is drawn.
     */
    public static int[] convertToGlyphMatrix(List<LetterMatrix> letterMatrixList, int x, int y, boolean isScrollDown, int brightness) {
        return convertToGlyphMatrix(letterMatrixList, x, y, isScrollDown, brightness, null);
    }

    /**
     * Stamps each letter into a fresh zeroed grid, starting at (x, y) and moving right, or down
     * when isScrollDown is set. Offsets may be negative or past the grid for scrolling, and fillIn
     * drops dots that land outside. Letters only ever set cells, so overlapping dots keep the
     * later letter's value.
     */
    public static int[] convertToGlyphMatrix(List<LetterMatrix> letterMatrixList, int x, int y, boolean isScrollDown, int brightness, Range<Integer> range) {
        int deviceMatrixLength = Common.getDeviceMatrixLength();
        int[] grayArray = new int[deviceMatrixLength * deviceMatrixLength];

        for (int i = 0; i < letterMatrixList.size(); i++) {
            LetterMatrix letterMatrix = letterMatrixList.get(i);
            letterMatrix.fillIn(grayArray, x, y, deviceMatrixLength, deviceMatrixLength, isScrollDown, brightness, range);
            // Each step adds the letter's size plus a one-cell gap along the scroll axis; the
            // other coordinate is left unchanged.
            if (!isScrollDown) {
                x += letterMatrix.width + LETTER_SPACING;
            } else {
                y += letterMatrix.height + LETTER_SPACING;
            }
        }
        return grayArray;
    }

    /**
     * Total extent of the text along the scroll axis, with one gap between neighbours and none
     * after the last. For example, widths 4, 3 and 5 give 4 + 1 + 3 + 1 + 5 = 14; an empty list
     * gives 0.
     */
    public static int getLetterMaxLength(List<LetterMatrix> letterMatrixList, boolean isScrollDown) {
        int result = 0;
        for (int i = 0; i < letterMatrixList.size(); i++) {
            if (i != 0) {
                result += LETTER_SPACING;
            }
            if (!isScrollDown) {
                result += letterMatrixList.get(i).width;
            } else {
                result += letterMatrixList.get(i).height;
            }
        }
        return result;
    }

    /**
     * Returns null for null or empty text, but an empty list when no character resolves, so
     * callers must handle both. Characters with no pattern anywhere are skipped, so the list can
     * be shorter than the text.
     */
    public static List<LetterMatrix> getLetterConfigs(String text, Context context, String letterPrefix) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<LetterMatrix> letterMatrices = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            LetterMatrix letterMatrix = null;

            String letterKey = "";
            String letterConfig = "";

            // Mapped punctuation uses its name in the key, so ':' becomes "letter_colon"; every
            // other character uses its lowercase form, so 'A' becomes "letter_a".
            if (sSpectialLetters.containsKey(letter)) {
                letterKey = "letter_" + sSpectialLetters.get(letter);
            } else {
                letterKey = "letter_" + Character.toLowerCase(letter);
            }

            int resId = 0;
            // Lookup order is "letter_a_<prefix>" when a prefix is given, then "letter_a", then
            // the built-in table. getIdentifier returns 0 when a name is not found, which moves on
            // to the next step.
            if (!(letterPrefix == null || letterPrefix.isEmpty())) {
                resId = context.getResources().getIdentifier(letterKey + "_" + letterPrefix, "string", context.getPackageName());
            }

            if (resId == 0) {
                resId = context.getResources().getIdentifier(letterKey, "string", context.getPackageName());
            }

            if (resId != 0) {
                letterConfig = context.getString(resId);
            } else {
                // The fallback table is keyed by the raw lowercase character, so a mapped symbol
                // such as ':' is found only if a string resource exists for it.
                letterConfig = sLettersMap.get(Character.toLowerCase(letter));
                if (letterConfig == null) continue;
            }

            letterMatrix = new LetterMatrix(letterConfig);
            letterMatrices.add(letterMatrix);
        }
        return letterMatrices;
    }

    /**
     * Dot pattern for one glyph: width and height of its cell box, plus the coordinates of its lit
     * cells relative to the top-left corner.
     */
    public static class LetterMatrix {
        public int width;
        public int height;
        public List<Point> dots = new ArrayList<>();

        /**
         * Rows are separated by commas and hold '0' or '1' characters. For example, "10,01" gives
         * width 2, height 2 and dots (0,0) and (1,1). Width comes from the first row only, and
         * String.split drops trailing empty rows.
         */
        public LetterMatrix(String dotInfos) {
            String[] lines = dotInfos.split(",");
            if (lines.length > 0) {
                width = lines[0].length();
                height = lines.length;

                for (int y = 0; y < lines.length; y++) {
                    for (int x = 0; x < lines[y].length(); x++) {
                        if ('1' == lines[y].charAt(x)) {
                            dots.add(new Point(x, y));
                        }
                    }
                }
            }
        }

        /**
         * Draws each dot at its offset position. When a range is given, only dots whose coordinate
         * on the scroll axis (x, or y when scrolling down) lies inside the inclusive range are
         * drawn, which lets callers clip text to a band of the grid.
         */
        public void fillIn(int[] grayArray, int x, int y, int gridWidth, int gridHeight, boolean isScrollDown, int brightness, Range<Integer> range) {
            for (Point dot : dots) {
                int realX = dot.x + x;
                int realY = dot.y + y;
                boolean isInRange = false;
                if (range != null) {
                    isInRange = range.contains(!isScrollDown ? realX : realY);
                } else {
                    isInRange = true;
                }
                if (realX < gridWidth && realY < gridHeight && realX >= 0 && realY >= 0 && isInRange) {
                    // The index uses gridHeight as the row stride, which matches row-major order
                    // for the square grids passed in this class. Brightness 255 maps to 4095.
                    grayArray[realY * gridHeight + realX] = brightness * MAX_BRIGHTNESS / 255;
                }
            }
        }
    }

    /**
     * Gap of one empty cell between letters, used by both the layout and the length calculation.
     */
    private static final int LETTER_SPACING = 1;

    /**
     * Scales a 0..255 gray value into the grid range; 255 * 16 = 4080.
     */
    private static final int BRIGHTNESS_MULTIPLIER = 16;

    /**
     * Full-on cell value; 4095 is the largest 12-bit number.
     */
    private static final int MAX_BRIGHTNESS = 4095;
    private static final int ON = 4095;
    private static final int OFF = 0;

    /**
     * Created once when the class loads, from a family name, and used by createBitmapWithText.
     */
    private static Typeface mNdot = Typeface.create("NDot55All", Typeface.NORMAL);

    /**
     * Names for punctuation that cannot appear directly in a resource key; getLetterConfigs
     * splices them into "letter_<name>".
     */
    private static Map<Character, String> sSpectialLetters = new HashMap<Character, String>() {
        {
            put('°', "deg");
            put(':', "colon");
            put('!', "exclamation");
            put('.', "dot");
            put('-', "dash");
            put('_', "underscore");
            put('%', "percent");
            put(' ', "space");
            put('+', "plus");
        }
    };

    /**
     * Fallback glyphs in the LetterMatrix row format, keyed by lowercase letter or digit. Each
     * entry has six rows, and widths run from three to five columns.
     */
    private static Map<Character, String> sLettersMap = new HashMap<Character, String>() {
        {
            put('a', "0000,0110,1001,1111,1001,1001");
            put('b', "0000,1110,1001,1110,1001,1110");
            put('c', "0000,0111,1000,1000,1000,0111");
            put('d', "0000,1110,1001,1001,1001,1110");
            put('e', "0000,0111,1000,1110,1000,0111");
            put('f', "0000,1111,1000,1110,1000,1000");
            put('g', "0000,0111,1000,1011,1001,0111");
            put('h', "0000,1001,1001,1111,1001,1001");
            put('i', "000,111,010,010,010,111");
            put('j', "0000,0011,0001,0001,1001,0110");
            put('k', "0000,1001,1010,1100,1010,1001");
            put('l', "0000,1000,1000,1000,1000,0111");
            put('m', "00000,01010,10101,10101,10101,10101");
            put('n', "00000,10001,11001,10101,10011,10001");
            put('o', "0000,0110,1001,1001,1001,0110");
            put('p', "0000,1110,1001,1110,1000,1000");
            put('q', "0000,0110,1001,1001,1010,0101");
            put('r', "0000,1110,1001,1110,1010,1001");
            put('s', "0000,0111,1000,0110,0001,1110");
            put('t', "000,111,010,010,010,010");
            put('u', "0000,1001,1001,1001,1001,0110");
            put('v', "0000,101,101,101,101,010");
            put('w', "00000,10001,10101,10101,10101,01010");
            put('x', "0000,1001,1001,0110,1001,1001");
            put('y', "0000,1001,1001,0111,0001,0110");
            put('z', "0000,1111,0001,0110,1000,1111");
            put('0', "0000,0110,1001,1001,1001,0110");
            put('1', "0000,0010,0110,1010,0010,0010");
            put('2', "0000,1110,0001,0110,1000,1111");
            put('3', "0000,1110,0001,0111,0001,1110");
            put('4', "0000,1001,1001,0111,0001,0001");
            put('5', "0000,1111,1000,1110,0001,1110");
            put('6', "0000,0110,1000,1110,1001,0110");
            put('7', "0000,1110,0001,0001,0001,0001");
            put('8', "0000,0110,1001,0110,1001,0110");
            put('9', "0000,1110,1001,1111,0001,1110");
        }
    };

    /**
     * Row-by-column patterns that can be passed as patternCenter to generateMatrixProgress, which
     * lights nonzero cells.
     */
    public static final int ARROW_3x2[][] = {
            {1, 0, 1},
            {0, 1, 0}
    };

    public static final int ARROW_5x6[][] = {
            {0, 0, 1, 0, 0},
            {0, 0, 1, 0, 0},
            {1, 0, 1, 0, 1},
            {0, 1, 0, 1, 0},
            {0, 0, 1, 0, 0}
    };

    /**
     * Moves every cell by (offsetX, offsetY) into a new array. Cells pushed off the grid are
     * dropped and vacated cells are 0. For example, with N = 25 and offsetX = 2, column 23 is lost
     * and columns 0 and 1 become empty. Input must have exactly N * N entries.
     */
    private static int[] shiftArray(int[] array, int offsetX, int offsetY) {
        int deviceMatrixLength = Common.getDeviceMatrixLength();
        if (array == null || array.length != deviceMatrixLength * deviceMatrixLength) {
            throw new IllegalArgumentException("陣列長度必須為 width * height");
        }

        int[] arrayNew = new int[deviceMatrixLength * deviceMatrixLength];

        for (int i = 0; i < array.length; i++) {
            int row = i / deviceMatrixLength;
            int col = i % deviceMatrixLength;

            int newRow = row + offsetY;
            int newCol = col + offsetX;

            if (newRow >= 0 && newRow < deviceMatrixLength && newCol >= 0 && newCol < deviceMatrixLength) {
                arrayNew[newRow * deviceMatrixLength + newCol] = array[i];
            }
        }

        return arrayNew;
    }

    /**
     * Joins per-character drawables named "letter_<lowercase char>" side by side with a one-pixel
     * gap, centres them vertically, and fits the result into an N×N bitmap. Returns null for empty
     * text or when none of the characters has a drawable.
     */
    public static Bitmap createBitmapWithTextByPng(String text, Context context) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        List<Bitmap> letterBitmaps = new ArrayList<>();
        int totalWidth = 0;
        int maxHeight = 0;

        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            String letterKey = "letter_" + Character.toLowerCase(letter);

            int resId = context.getResources().getIdentifier(letterKey, "drawable", context.getPackageName());
            if (resId != 0) {
                Bitmap letterBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                if (letterBitmap != null) {
                    letterBitmaps.add(letterBitmap);
                }
            }
        }

        if (letterBitmaps.isEmpty()) {
            return null;
        }

        for (Bitmap letterBitmap : letterBitmaps) {
            totalWidth += letterBitmap.getWidth();
            maxHeight = Math.max(maxHeight, letterBitmap.getHeight());
        }

        // One gap between each pair of letters. For example, three letters 10×14 each give 30 + 2
        // = 32 by 14.
        totalWidth += (letterBitmaps.size() - 1);

        // Width is at least the height, so a single narrow letter still yields a square canvas
        // instead of a tall strip.
        Bitmap resultBitmap = Bitmap.createBitmap(Math.max(totalWidth, maxHeight), maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        int xOffset = 0;
        for (Bitmap letterBitmap : letterBitmaps) {
            // Shorter letters are centred on the tallest one, using integer halving.
            int yOffset = (maxHeight - letterBitmap.getHeight()) / 2;
            canvas.drawBitmap(letterBitmap, xOffset, yOffset, null);
            xOffset += letterBitmap.getWidth() + 1;
        }

        // Fitting into the grid side lets the result be sampled by the image path at full
        // coverage.
        resultBitmap = resizeAndCenterBitmap(resultBitmap, Common.getDeviceMatrixLength());
        return resultBitmap;
    }

    /**
     * Uses one scale factor, the smaller of the two axes, so the whole image fits without
     * distortion, then centres it on a transparent size×size bitmap. For example, 32×14 into 25
     * scales by 0.78125 to 25×10.94 and shifts down by about 7.03.
     */
    private static Bitmap resizeAndCenterBitmap(Bitmap original, float size) {
        int width = original.getWidth();
        int height = original.getHeight();

        float scaleX = size / width;
        float scaleY = size / height;

        float scale = Math.min(scaleX, scaleY);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        float dx = (size - width * scale) / 2f;
        float dy = (size - height * scale) / 2f;
        matrix.postTranslate(dx, dy);

        Bitmap resultBitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(original, matrix, paint);

        return resultBitmap;
    }

    /**
     * Renders white text on black in the class typeface, then returns a square crop as tall as the
     * rendered bitmap, starting at startX; increasing startX scrolls across the text.
     */
    public static Bitmap createBitmapWithText(String text, float fontSize, int startX) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTypeface(mNdot);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        // Adds 5 pixels of padding on each side in both directions.
        int bitmapWidth = (int) (textWidth + 10);
        int bitmapHeight = (int) (textHeight + 10);

        // Making the bitmap at least as wide as it is tall keeps the square crop below inside it
        // for short text.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(bitmapWidth, bitmapHeight), bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.BLACK);

        // FontMetrics.top is negative, so a baseline of 5 - top puts the tallest glyph top 5
        // pixels below the edge.
        canvas.drawText(text, 5, 5 - fontMetrics.top, paint);

        // Crop a square of the bitmap height starting at startX
        if (startX < 0) {
            // A negative start would place the crop outside the bitmap.
            startX = 0;
        } else if (startX + bitmapHeight > bitmap.getWidth()) {
            startX = bitmap.getWidth() - bitmapHeight;
        }

        // For example, a 120×40 bitmap with startX 100 is clamped to 80, so the crop covers
        // columns 80 to 119. Since width is at least height, the clamped start is never negative.
        return Bitmap.createBitmap(bitmap, startX, 0, bitmapHeight, bitmapHeight);
    }

    /**
     * A BitmapDrawable returns its own bitmap without drawing; any other drawable is drawn into a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // 取得 Drawable 的長寬
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of 0 or
        // less, so both sides fall back to 1.
        if (width <= 0)
            width = 1;
        if (height <= 0)
            height = 1;

        // 建立相對應的 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 將 Drawable 內容繪製到 Bitmap 上
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Grayscale dilation: each output pixel becomes the brightest red value in its 3×3
     * neighbourhood, written as an opaque gray. Only red is read, so it suits already-gray input
     * such as toGrayscaleBitmap output.
     */
    public static Bitmap dilation(Bitmap srcBitmap) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, srcBitmap.getConfig());

        int[] srcPixels = new int[w * h];
        int[] dstPixels = new int[w * h];

        srcBitmap.getPixels(srcPixels, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Starting at 0 (the lowest red value) means any neighbour raises it. At the
                // borders only in-bounds neighbours count, so edges are not padded with black.
                int maxPixel = 0;

                for (int ky = -1; ky <= 1; ky++) {
                    for (int kx = -1; kx <= 1; kx++) {
                        int px = x + kx;
                        int py = y + ky;

                        if (px >= 0 && px < w && py >= 0 && py < h) {
                            int pixel = srcPixels[py * w + px];
                            int red = Color.red(pixel);
                            if (red > maxPixel) {
                                maxPixel = red;
                            }
                        }
                    }
                }

                dstPixels[y * w + x] = Color.argb(255, maxPixel, maxPixel, maxPixel);
            }
        }

        result.setPixels(dstPixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Grayscale erosion, the counterpart to dilation: the darkest red value in the 3×3
     * neighbourhood becomes the output, so thin bright features shrink.
     */
    public static Bitmap erosion(Bitmap srcBitmap) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, srcBitmap.getConfig());

        int[] srcPixels = new int[w * h];
        int[] dstPixels = new int[w * h];

        srcBitmap.getPixels(srcPixels, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Starting at 255 (the highest red value) means any in-bounds neighbour can lower
                // it.
                int minPixel = 255;

                for (int ky = -1; ky <= 1; ky++) {
                    for (int kx = -1; kx <= 1; kx++) {
                        int px = x + kx;
                        int py = y + ky;

                        if (px >= 0 && px < w && py >= 0 && py < h) {
                            int pixel = srcPixels[py * w + px];
                            int red = Color.red(pixel);
                            if (red < minPixel) {
                                minPixel = red;
                            }
                        }
                    }
                }

                dstPixels[y * w + x] = Color.argb(255, minPixel, minPixel, minPixel);
            }
        }

        result.setPixels(dstPixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Reads ARGB pixels, passes each through rgbaToGrayscale with value as its threshold, and
     * writes the result back as equal red, green and blue into a new RGB_565 bitmap of the same
     * size.
     */
    public static Bitmap toGrayscaleBitmap(Bitmap srcBitmap, int value) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        int[] pixels = new int[w * h];
        srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++) {
            int gray = rgbaToGrayscale(pixels[i], value);
            pixels[i] = Color.rgb(gray, gray, gray);
        }

        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Convert rgba pixel data to a gray brightness value
     *
     * @param rgba pixel data
     * @param threshold value subtracted from the gray level
     * @return gray data
     */
    private static int rgbaToGrayscale(int rgba, int threshold) {
        // Extract each color component
        int redColor = (rgba >> 16) & 0xFF;
        // Red comes from bits 16 to 23, green from 8 to 15 and blue from 0 to 7, so the top byte,
        // whether alpha or zero, is ignored.
        int greenColor = (rgba >> 8) & 0xFF;
        int blueColor = (rgba >> 0) & 0xFF;

        // Calculate grayscale value using luminosity formula
        int grayscale = (redColor * 299 + greenColor * 587 + blueColor * 114) / 1000;
        // threshold is subtracted before clamping. Example: white (255) with threshold 55 gives
        // 200 * 16 = 3200. The top of the range is 255 * 16 = 4080, not 4095.
        grayscale = Math.max(0, Math.min(255, grayscale - threshold));
        // Multiply grayscale value by 16 to scale it toward the 0-4095 brightness range
        grayscale = grayscale * BRIGHTNESS_MULTIPLIER;

        // For example, pure red with threshold 0 gives 255 * 299 / 1000 = 76, and 76 * 16 = 1216.
        return grayscale;
    }

    /**
     * copyPixelsToBuffer leaves the position at the end, so the rewind is needed; without it, a
     * view such as asIntBuffer would see no remaining data.
     */
    private static ByteBuffer bitmapToByteBuffer(Bitmap bitmap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        return byteBuffer;
    }

    /**
     * Returns one 0..4080 value per pixel in row-major order, read straight from the pixel memory.
     * The buffer's default big-endian order makes each int read the four pixel bytes in memory
     * order.
     */
    public static int[] toGrayscaleArray(Bitmap bitmap, int threshold) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        IntBuffer imgIntBuffer = bitmapToByteBuffer(bitmap).asIntBuffer();
        int[] resultArray = new int[w * h];
        int offset = 0;
        while (imgIntBuffer.hasRemaining()) {
            // The buffer holds R, G, B, A bytes, so the int reads 0xRRGGBBAA: drop the alpha byte.
            int pixel = imgIntBuffer.get() >>> 8;
            // For example, bytes FF 80 00 FF become 0x00FF8000 after the shift, giving (255 * 299
            // + 128 * 587) / 1000 = 151, then 2416.
            resultArray[offset++] = rgbaToGrayscale(pixel, threshold);
        }

        return resultArray;
    }

    /**
     * 產生圓形進度點陣（逐列依百分比點亮）
     *
     * @param size              目標矩陣邊長
     * @param diameter          目標圓直徑（1..size）
     * @param progressPercent   0..100，每列內圈的點亮百分比，圖樣也用同一個百分比
     * @param progressClockwise true=由左端開始累積、false=由右端開始累積
     * @param patternCenter     貼在圓上方的圖樣，可為 null
     */
    public static int[] generateMatrixProgress(
            int size, int diameter, int progressPercent, boolean progressClockwise,
            int[][] patternCenter) {
        // The pattern follows the same percentage as the rows.
        return generateMatrixProgress(size, diameter, progressPercent, progressClockwise,
                progressPercent, patternCenter);
    }

    /**
     * 產生圓形進度點陣（逐列依百分比點亮）
     *
     * @param size                   目標矩陣邊長
     * @param diameter               目標圓直徑（1..size）
     * @param progressPercent        0..100，每列內圈的點亮百分比
     * @param progressClockwise      true=由左端開始累積、false=由右端開始累積
     * @param patternProgressPercent 圖樣位置所用的百分比（0..100）
     * @param patternCenter          貼在圓上方的圖樣，可為 null
     */
    public static int[] generateMatrixProgress(
            int size, int diameter, int progressPercent, boolean progressClockwise,
            int patternProgressPercent, int[][] patternCenter) {

        // Diameter is clamped to 1..size and both percentages to 0..100, so only a size of 0 or
        // less is rejected.
        if (size <= 0) throw new IllegalArgumentException("size must be > 0");
        diameter = clamp(diameter, 1, size);
        progressPercent = clamp(progressPercent, 0, 100);
        patternProgressPercent = clamp(patternProgressPercent, 0, 100);
        int[] out = new int[size * size];
        final int maxVal = MAX_BRIGHTNESS;   // 4095

        // 圓心
        final float cx = (size - 1) / 2f;
        final float cy = cx;

        // 每列左右端點以整個矩陣的半徑計算
        final float r_full = cx + 0.5f;
        // Row ends always come from a circle filling the whole matrix (radius size / 2). The
        // diameter only decides which rows are drawn, so a smaller diameter trims rows at the top
        // and bottom but not row width.
        final float r_full_sq = r_full * r_full;

        // 列範圍用的半徑：r_edge = (diameter - 1) / 2 + 0.5
        final float r_edge = (diameter - 1) / 2f + 0.5f;

        // 逐列填入：每列內圈依百分比點亮
        final int rMin = Math.max(0, (int) Math.ceil(cy - r_edge));
        // Rows within r_edge of the centre, clamped to the grid. For example, size 25 and diameter
        // 15 give r_edge 7.5 and rows 5 to 19.
        final int rMax = Math.min(size - 1, (int) Math.floor(cy + r_edge));

        for (int y = rMin; y <= rMax; y++) {
            // 這一列在圓內的左右端點
            float dy = y - cy;
            float dy2 = dy * dy;
            if (dy2 > r_full_sq) continue;
            float half = (float) Math.sqrt(Math.max(0f, r_full_sq - dy2));
            int L = (int) Math.ceil(cx - half);
            int R = (int) Math.floor(cx + half);
            // Both checks guard against rows that miss the circle entirely, so half and the
            // endpoints stay meaningful.
            if (R < L) continue;

            // 內圈在這一列抽掉「左右 1 格」
            int iL = L + 1;
            int iR = R - 1;
            if (iR < iL) continue; // 過窄，這列沒有可畫的內圈

            int rowCap = (iR - iL + 1);          // 這列內圈容量（至少 1）
            // The small epsilon before flooring stops a product that should be whole from dropping
            // one cell because of float rounding. Exactly 100% is taken directly so a full row is
            // never short. For example, size 25, row 0: L = 9, R = 15, inner 10..14, capacity 5,
            // and 50% gives floor(2.5) = 2.
            int qty    = (progressPercent == 100)
                    ? rowCap
                    : (int) Math.floor(rowCap * (progressPercent / 100f) + 1e-6f);
            qty = clamp(qty, 0, rowCap);

            int segL, segR;
            if (progressClockwise) { // 由左端開始累積
                segL = iL;
                segR = iL + qty - 1;
            } else {                  // 由右端開始累積
                segR = iR;
                segL = iR - qty + 1;
            }

            // 清掉左右最外格
            for (int x = L; x < Math.min(iL, size); x++) if (x >= 0) out[y * size + x] = 0;
            // The two end cells L and R of each row are kept dark, leaving an unlit rim around the
            // lit interior.
            for (int x = Math.max(R, 0); x <= R; x++) if (x < size) out[y * size + x] = 0; // R==iR+1

            // 內容：0 為棋盤，全滿為整列全亮，其餘為連續段加兩側棋盤
            if (qty == 0) {
                // 棋盤，相鄰列錯開
                for (int x = iL; x <= iR; x++) {
                    // Parity includes the row offset, so adjacent rows alternate. In the 50%
                    // clockwise row-0 example, cells 10 and 11 are lit and 12, 13, 14 become on,
                    // off, on.
                    boolean on = ((x - iL + (y - rMin)) & 1) == 0;
                    out[y * size + x] = on ? maxVal : 0;
                }
            } else if (qty == rowCap) {
                // 整列全亮
                for (int x = iL; x <= iR; x++) out[y * size + x] = maxVal;
            } else {
                // The min/max normalisation keeps the lit segment's loops increasing whichever end
                // progress starts from.
                int lineLo = Math.min(segL, segR);
                int lineHi = Math.max(segL, segR);

                // 已點亮段連續，兩側為棋盤
                for (int x = iL; x < lineLo; x++) {
                    boolean on = ((x - iL + (y - rMin)) & 1) == 0;
                    out[y * size + x] = on ? maxVal : 0;
                }
                for (int x = lineLo; x <= lineHi; x++) out[y * size + x] = maxVal;
                for (int x = lineHi + 1; x <= iR; x++) {
                    boolean on = ((x - iL + (y - rMin)) & 1) == 0;
                    out[y * size + x] = on ? maxVal : 0;
                }
            }
        }

        // A pattern is drawn only when it has at least one row and its first row is non-empty; its
        // width is taken from that first row.
        if (patternCenter != null && patternCenter.length > 0 && patternCenter[0] != null && patternCenter[0].length > 0) {
            int pH = patternCenter.length;
            int pW = patternCenter[0].length;
            // ====== 圖樣覆蓋 ======
            // 以最接近圓心的列計算內圈左右端點
            int iRy = Math.max(rMin, Math.min((int) Math.round(cy), rMax));
            float dyR = iRy - cy;
            float dyR2 = dyR * dyR;
            if (dyR2 <= r_full_sq) {
                float half = (float) Math.sqrt(Math.max(0f, r_full_sq - dyR2));
                int lEdge = (int) Math.ceil(cx - half);
                int rEdge = (int) Math.floor(cx + half);
                int iL = lEdge + 1, iR = rEdge - 1;
                if (iR >= iL) {
                    int capacity = iR - iL + 1;
                    // Same quantity rule as the rows. Continuing the example, 50% gives
                    // floor(11.5) = 11, and clockwise puts the knot at 1 + 11 - 1 = 11.
                    int qtyPat = (patternProgressPercent == 100)
                            ? capacity : (int) Math.floor(capacity * (patternProgressPercent / 100f) + 1e-6f);
                    qtyPat = clamp(qtyPat, 0, capacity);

                    int knot;                 // 圖樣的水平中心
                    if (qtyPat == 0) {
                        // 0% → 在起始端點
                        knot = progressClockwise ? iL : iR;
                    } else if (qtyPat == capacity) {
                        // 100% → 在另一端點
                        knot = progressClockwise ? iR : iL;
                    } else {
                        // 1..N%：從起始端點起第 qtyPat 格
                        knot = progressClockwise ? (iL + qtyPat - 1) : (iR - qtyPat + 1);
                    }

                    // 圖樣最下一列在第一個圓列上方兩列
                    int startY = rMin - 2;
                    // The pattern's bottom row sits two rows above the first circle row, and
                    // nothing is drawn if that row would be above the grid. A full-size diameter,
                    // where rMin is 0, therefore shows no pattern.
                    if (startY >= 0) {
                        // Centred on the knot with integer halving: a 3-wide pattern at knot 11
                        // starts at column 10, and an even width extends one column further left
                        // than right.
                        int sy = startY - (pH - 1), sx = knot - pW / 2;

                        for (int py = 0; py < pH; py++) {
                            int y = sy + py; if (y < 0 || y >= size) continue;
                            float ddy2 = (y - cy) * (y - cy);
                            for (int px = 0; px < pW; px++) if (patternCenter[py][px] != 0) {
                                int x = sx + px; if (x < 0 || x >= size) continue;
                                float dx = x - cx; float d2 = dx * dx + ddy2;
                                // Pattern cells are lit only inside the full-matrix circle and
                                // never cleared, so they add to whatever the rows already set.
                                if (d2 <= r_full_sq) out[y * size + x] = maxVal;
                            }
                        }
                    }
                }
            }
        }


        return out;
    }

    /**
     * 在第 y 列：回傳圓內格的左右端點 [lx, rx]（夾到畫面內）
     * 若這一列沒有任何格在圓內，回傳 null
     */
    private static int[] circleSpanAtRow(int size, float cx, float cy, float r2, int y) {
        // Uses the same endpoint rule as generateMatrixProgress, ceiling on the left and floor on
        // the right, with r2 as the squared radius. For example, size 25, centre 12, r2 156.25 and
        // y = 0 give [9, 15].
        float dy = y - cy;
        float dy2 = dy * dy;
        if (dy2 > r2) return null;

        float side = (float) Math.sqrt(Math.max(0f, r2 - dy2));

        // 原始實心端點
        int lxRaw = (int) Math.ceil(cx - side);
        int rxRaw = (int) Math.floor(cx + side);

        // 本列完全在畫面外就跳過
        if (rxRaw < 0 || lxRaw >= size) return null;

        // Only spans that at least touch the screen reach here, so clamping to 0..size-1 always
        // leaves lx <= rx.
        int lx = lxRaw;
        int rx = rxRaw;

        // 夾到畫面內
        lx = Math.max(lx, 0);
        rx = Math.min(rx, size - 1);

        return new int[]{lx, rx};
    }

    /**
     * If lo exceeds hi the result is lo, since max is applied last.
     */
    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
