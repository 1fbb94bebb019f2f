/*
 * Draws a bubble outline with a white stroke and an optional translucent fill, and builds a
 * wave-shaped outline path and random placement points. drawShape creates its paints lazily on
 * first use and then reuses them. createFillPaint and createStrokePaint return fresh paints that
 * drawShape does not use.
 */
package ui.popup.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;

import app.util2.MathUtil;
import app.util2.ScreenUtils;

import java.util.Random;

public class WaveEdgeDrawer extends EdgeDrawer {
    public Paint fillPaint;
    public Paint strokePaint;
    public float strokeWidth;

    public WaveEdgeDrawer(Context context) {
        super(context);
        strokeWidth = ScreenUtils.dp2px(2.5f);
    }

    @Override
    public void drawShape(Canvas canvas, Path bubblePath, boolean showAccessibilityPermission) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(Color.parseColor("#FFFFFF"));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAntiAlias(true);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(ContextCompat.getColor(Application.get(), R.color.white_45));
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }
        // Drawing from a copy leaves the caller's path unchanged.
        Path path = new Path(bubblePath);
        // The fill is drawn before the stroke so the stroke sits on top of it.
        if (showAccessibilityPermission) {
            canvas.drawPath(path,fillPaint);
        }
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public Paint createFillPaint() {
        return new Paint();
    }

    @Override
    public Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_FEECDE));
        return paint;
    }

    @Override
    @NonNull
    public Point createPoint(int width, int height, int bubbleSize) {
        // random.nextInt throws unless width/2 - bubbleSize - 15dp is positive. For example, with
        // width 1000, bubble 100 and 15dp at 45 px, the bound is 355, so x falls between 500 and
        // 854.
        Random random = new Random();
        //在右半部分随机取横坐标，且不小于 bubbleSize
        int x = width / 2 + random.nextInt(width / 2 - bubbleSize - ScreenUtils.dp2px(15f));
        // The clamp keeps x at least bubbleSize, which matters only when the right half starts
        // left of bubbleSize.
        int leftX = x >= bubbleSize ? x : bubbleSize;
        int bubbleTopY = ScreenUtils.dp2px(25f);
        return new Point(leftX, bubbleTopY);
    }

    @Override
    public Path createPath(int width, int height) {
        Path path = new Path();
        // Width is split into thirds, with a sixth used as padding; for width 300 and height 100,
        // the step is 100 and the padding is 50.
        int part_step = (int) MathUtil.div(width, 3.0);
        int padding = (int) MathUtil.div(width, 6.0);
        path.moveTo(part_step, height);
        path.lineTo(0, height);
        path.lineTo(0, padding);
        path.lineTo(part_step, padding);
        // The middle third rises in a bump from y = padding to the top edge, peaking at x = step +
        // padding (150 for width 300).
        path.cubicTo(part_step, padding, part_step, 0, part_step + padding, 0);
        path.cubicTo(part_step + padding, 0, 2 * part_step, 0, 2 * part_step, padding);
        path.lineTo(width, padding);
        path.lineTo(width, height);
        path.lineTo(2 * part_step, height);
        // The bottom middle curves inward up to height - padding (50 in the example), mirroring
        // the top bump as a notch.
        path.cubicTo(2 * part_step, height, 2 * part_step, height - padding, part_step + padding, height - padding);
        path.cubicTo(part_step + padding, height - padding, part_step, height - padding, part_step, height);
        path.close();
        return path;
    }

    @NonNull
    @Override
    public Point findPoint(int width, int height, int bubbleSize) {
        // Picks any spot where the whole bubble fits: the bound width - bubbleSize + 1 lets x
        // reach width - bubbleSize, and nextInt throws if bubbleSize exceeds width or height.
        Random random = new Random();

        //全屏随机
        int x = random.nextInt(width - bubbleSize + 1);
        int y = random.nextInt(height - bubbleSize + 1);

        y = y >= 0 ? y : 0;
        return new Point(x, y);
    }
}
