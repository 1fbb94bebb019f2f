package app.util;

import android.graphics.Bitmap;

import f.h.e.a_2;
import f.h.e.c_2;
import f.h.e.e_2;
import f.h.e.h_2;
import f.h.e.j.b_2;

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
        return encode(content, width, height, a_2.QR_CODE, null, charsetName);
    }

    /**
     * Returns null for null or empty content and when h_2 is thrown.
     */
    public static Bitmap encode(String content, int widthPix, int heightPix, a_2 format, Bitmap logo, String charsetName) {
        try {
            //配置参数
            if (content == null || "".equals(content)) {
                return null;
            }
            Map<c_2, Object> hints = new HashMap<c_2, Object>();
            hints.put(c_2.CHARACTER_SET, charsetName);
            hints.put(c_2.ERROR_CORRECTION, f.h.e.n.b.a_2.H); // 容错率
            hints.put(c_2.MARGIN, 0); // 二维码边缘空白宽度

            b_2 matrix = new e_2().a(content, format, widthPix, heightPix, hints);
            int width = matrix.j();
            int height = matrix.h();
            //二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];
            // Set modules become opaque black and the rest opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.g(x, y)) {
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
                // Fits inside the target box and keeps the aspect ratio. For example, a 300x300
                // matrix into 200x400 has ratios 1.5 and 0.75, so it becomes 200x200.
                if ((float) width / widthPix > (float) height / heightPix) {
                    bitmap = BitmapScaler.scaleTo(bitmap, widthPix, (int) ((float) height / ((float) width / widthPix)));
                } else {
                    bitmap = BitmapScaler.scaleTo(bitmap, (int) ((float) width / ((float) height / heightPix)), heightPix);
                }
            }

            return bitmap;
        } catch (h_2 e) {
            e.printStackTrace();
        }
        return null;
    }
}
