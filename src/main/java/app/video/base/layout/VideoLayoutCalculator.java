/*
 * Returns a height and top and bottom margins that together always add up to the container height.
 * Degenerate sizes fall back to the full height with no margins.
 */
package app.video.base.layout;

/**
 * Fits a video into its container, in dp: the video takes the container's full width and the
 * height that keeps its aspect ratio, centred vertically. A video taller than the container,
 * or of unknown size, fills the container's height.
 */
public class VideoLayoutCalculator {

    public static class LayoutSize {
        public int height;
        public int topMargin;
        public int bottomMargin;
    }

    public static LayoutSize calculate(int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        LayoutSize size = new LayoutSize();
        // Zero or negative sizes avoid a division by zero and give full height with zero margins.
        // containerHeight itself is not checked.
        if (containerWidth <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            size.height = containerHeight;
            return size;
        }
        // Multiplying in long avoids int overflow before the division. For example, a 360-wide
        // container and a 1920x1080 video give 360*1080/1920 = 202.
        int height = (int) ((long) containerWidth * videoHeight / videoWidth);
        if (height >= containerHeight) {
            size.height = containerHeight;
            return size;
        }
        size.height = height;
        size.topMargin = (containerHeight - height) / 2;
        // The bottom margin takes the remainder of the odd pixel. A 641 container with height 202
        // gives a top of 219 and a bottom of 220.
        size.bottomMargin = containerHeight - height - size.topMargin;
        return size;
    }
}
