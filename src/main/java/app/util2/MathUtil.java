/*
 * Small arithmetic helpers that return 0 instead of failing on a zero divisor.
 */
package app.util2;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * a / b rounded half up to scale places, e.g. 512 of 2048 gives 0.25. A zero b gives 0.
     */
    public static double divWithScale(int a, int b, int scale) {
        if (b == 0) return 0;
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(int done, int target, int scale) {
        return divWithScale(done, target, scale);
    }

    public static double scale(int value, float factor) {
        // Float.toString keeps the factor as printed, so 3 times 0.1f gives 0.3 rather than the
        // float's binary expansion.
        return BigDecimal.valueOf(value).multiply(new BigDecimal(Float.toString(factor))).doubleValue();
    }

    public static double div(int a, double b) {
        // Plain double division; a zero b returns 0 instead of infinity.
        if (b == 0) return 0;
        return a / b;
    }
}
