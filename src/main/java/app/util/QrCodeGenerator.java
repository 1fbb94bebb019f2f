/*
 * Renders text as a black-and-white QR code bitmap with ZXing. encodeUtf8 and encodeWithCharset
 * fill in the charset and the QR format. encode then builds the bit matrix and turns it into
 * pixels. When the matrix width differs from the request, it resizes the image through
 * BitmapScaler, keeping the aspect ratio.
 */
package app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成器
 */
public class QrCodeGenerator {
    public static Bitmap encodeUtf8(String content, int width, int height) {
        return encodeWithCharset(content, width, height, "UTF-8");
    }

    public static Bitmap encodeWithCharset(String content, int width, int height, String charsetName) {
        return encode(content, width, height, BarcodeFormat.QR_CODE, null, charsetName);
    }

    /**
     * Returns null for null or empty content and when WriterException is thrown.
     */
    public static Bitmap encode(String content, int widthPix, int heightPix, BarcodeFormat format, Bitmap logo, String charsetName) {
        try {
            //配置参数
            if (content == null || "".equals(content)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // The charset used to turn content into bytes; encodeUtf8 passes UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, charsetName);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错率
            hints.put(EncodeHintType.MARGIN, 0); // 二维码边缘空白宽度

            // The returned matrix may differ in size from the request, which the scaling step
            // below handles.
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, widthPix, heightPix, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and the rest opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            //矩阵宽度与目标宽度不同时，按比例缩放
            if (width != widthPix) {
                // The side that exceeds its target by the larger ratio is fitted exactly and the
                // other follows the aspect ratio; for example, a 300x300 matrix for a 200x100
                // request gives 1.5 against 3.0, so the else branch yields 100x100.
                if ((float) width / widthPix > (float) height / heightPix) {
                    bitmap = BitmapScaler.scaleTo(bitmap, widthPix, (int) ((float) height / ((float) width / widthPix)));
                } else {
                    bitmap = BitmapScaler.scaleTo(bitmap, (int) ((float) width / ((float) height / heightPix)), heightPix);
                }
            }

            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here; it is logged and the method falls through to
            // return null.
            e.printStackTrace();
        }
        return null;
    }
}
