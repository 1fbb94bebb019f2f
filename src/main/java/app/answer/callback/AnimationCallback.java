/*
 * Callback contract for animation frame updates, page loads by index and URL, and a ready image
 * view.
 */
package app.answer.callback;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface AnimationCallback {
    void onAnimationUpdate(ValueAnimator animation);

    void onLoadPage(int index, String url);

    void onImageReady(ImageView lottiePic);
}
