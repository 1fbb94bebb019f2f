/*
 * Nearest-neighbour bitmap scaling into an RGB_565 bitmap; scaleTo turns target dimensions into
 * the factors that scale uses.
 */
package app.util;

import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * 按比例进行最近邻缩放，输出 RGB_565；比例不大于 0 时返回 null
     */
    public static Bitmap scale(final Bitmap bitmap, final float scaleX, final float scaleY) {
        // Zero or negative factors return null before any pixel work.
        if (scaleX <= 0 || scaleY <= 0) {
            return null;
        }
        final float invScaleX = 1.0f / scaleX;
        final float invScaleY = 1.0f / scaleY;
        final int srcW = bitmap.getWidth();
        final int srcH = bitmap.getHeight();
        // Output sizes are truncated; for example, 101px at 0.5 gives 50px.
        final int dstW = (int) (srcW * scaleX);
        final int dstH = (int) (srcH * scaleY);
        final int[] srcPixels = new int[srcW * srcH];
        bitmap.getPixels(srcPixels, 0, srcW, 0, 0, srcW, srcH);
        final int[] dstPixels = new int[dstW * dstH];
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++) {
                // Each output pixel copies the source pixel at the floored inverse position; for
                // example, x=49 at scale 0.5 reads source x 98.
                final int srcX = (int) (x * invScaleX);
                final int srcY = (int) (y * invScaleY);
                dstPixels[y * dstW + x] = srcPixels[srcY * srcW + srcX];
            }
        }
        // RGB_565 keeps no alpha channel.
        final Bitmap result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.RGB_565);
        result.setPixels(dstPixels, 0, dstW, 0, 0, dstW, dstH);
        return result;
    }

    public static Bitmap scaleTo(Bitmap bitmap, int w, int h) {
        // Ratio of target to source size; for example, 300 wide to 100 gives 3.0.
        float scaleX = ((float) w) / bitmap.getWidth();
        float scaleY = ((float) h) / bitmap.getHeight();
        return BitmapScaler.scale(bitmap, scaleX, scaleY);
    }
}
