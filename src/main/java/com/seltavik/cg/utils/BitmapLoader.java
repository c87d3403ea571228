package com.seltavik.cg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file into a bitmap no larger than a wanted size, without loading the full
 * image into memory first: the file is read at a power-of-two sample size close to the target,
 * and the result is then scaled down to fit.
 */
public class BitmapLoader {

    /** How the image is brought to the wanted size. */
    public enum ScaleMode {
        /** The whole image is kept and scaled, with its aspect ratio, to fit inside the size. */
        FIT
    }

    private BitmapLoader() {
    }

    /**
     * The image at path, fitted into width x height. An image that is already smaller is
     * returned as decoded (never enlarged). Null when the file cannot be decoded or a size is not
     * positive.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height, ScaleMode mode) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the dimensions and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A missing or non-image file leaves the dimensions unset.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling happens in the decoder, so the full-size pixels are never held in memory.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // FIT: one factor for both sides, the smaller of the two ratios, so the image fits both.
        float scale = Math.min((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
        // A scale of 1 or more means the image already fits, and it is not enlarged.
        if (scale >= 1f) {
            return decoded;
        }
        // For a very thin image a side could round to 0. createScaledBitmap rejects that, so 1 is
        // the floor.
        int scaledWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        // createScaledBitmap can return the same bitmap when the size does not change. Recycling
        // it would then destroy the result.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /** Same as decodeScaledBitmap. */
    public static Bitmap load(String path, int width, int height, ScaleMode mode) {
        return decodeScaledBitmap(path, width, height, mode);
    }

    /** Same as decodeScaledBitmap. */
    public static Bitmap decodeScaled(String path, int width, int height, ScaleMode mode) {
        return decodeScaledBitmap(path, width, height, mode);
    }

    /**
     * The largest power of two that still leaves the decoded image at least as large as the
     * target on the side that limits the fit. Example: 4000x3000 into 320x320 gives 8 (500x375).
     */
    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // The larger ratio limits the fit. A source smaller than the target gives a limit under 2,
        // and so a sample of 1.
        float limit = Math.max((float) srcWidth / dstWidth, (float) srcHeight / dstHeight);
        int sample = 1;
        while (sample * 2 <= limit) {
            sample *= 2;
        }
        return sample;
    }
}
