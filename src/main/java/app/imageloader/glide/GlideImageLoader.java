/*
 * Loads images with Glide: load() moves to the main thread and binds the finished request to the
 * request's view, while loadBitmap() submits a Bitmap request and blocks on its Future. Both paths
 * go through buildRequest. It first asks selectRequest for a typed RequestBuilder, bound to a
 * lifecycle-aware RequestManager and to the first source the request sets. It then layers on
 * placeholders, scale-type-aware rounding, circle crop, size override, blur, cross-fade and a
 * listener that reports to the request's callback. When the request names a corner type, the
 * placeholder and error become rounded color drawables or rounded thumbnail requests. A null
 * builder at any step means the request is dropped without a callback.
 */
package app.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.obbevel.mygold.Application;

import app.imageloader.ImageLoader;
import app.image.transform.BlurTransformation;
import app.image.transform.CircleCrop;
import app.lib.core.media.image.model.ImageRequest;
import app.lib.core.media.image.model.ResourceUtils;
import app.lib.core.media.image.model.RoundedCorners;
import app.util2.ActivityUtils;
import app.util2.executor.AppExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 此类中可添加默认图片，圆角图片，glide对应的加载方式
 */
public class GlideImageLoader implements ImageLoader {

    public GlideImageLoader() {
    }

    @Override
    public void load(final ImageRequest request) {
        // Glide's into() must be called on the main thread, so building and binding are posted
        // there whatever thread the caller is on.
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadInto(request);
            }
        });
    }


    private void loadInto(final ImageRequest request) {
        RequestBuilder builder;
        // The flag chooses the decoded type: GIF requests decode as GifDrawable (3), bitmap
        // requests as Bitmap (0), and everything else as Drawable (2).
        if (request.isGif()) {
            builder = buildRequest(request, 3);
        } else if (request.isBitmap()) {
            builder = buildRequest(request, 0);
        } else {
            builder = buildRequest(request, 2);
        }

        // A null builder means no RequestManager could be obtained, because there was no live
        // fragment or activity or no context at all, so nothing is loaded.
        if (builder == null) {
            return;
        }
        View view = request.getView();
        // Binding needs a target view even though buildRequest accepts a missing one; view-less
        // requests only make sense through loadBitmap.
        if (view == null) {
            return;
        }

        if (view instanceof ImageView) {
            builder.into((ImageView) request.getView());
        } else {
            // A plain View receives the result as its background. Only Drawable results are
            // applied, so a Bitmap result leaves the background unchanged, and failure or clearing
            // leaves it as it was.
            builder.into(new CustomViewTarget<View, Object>(view) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
                    if (resource instanceof Drawable) {
                        view.setBackground((Drawable) resource);
                    }
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }


    /**
     * blocking load
     */
    @Override
    public Bitmap loadBitmap(ImageRequest imageRequest) {
        // The request is always built as a Bitmap request (flag 0), which is why the Future's
        // result can be cast to Bitmap below.
        RequestBuilder builder = buildRequest(imageRequest, 0);
        if (builder == null) {
            return null;
        }
        // submit() loads at the original size unless the options override it. get() blocks the
        // caller until the load ends, and Glide rejects that call on the main thread.
        Future future = builder.submit();
        Bitmap bitmap = null;
        // Interruption or a failed load is printed and yields null, so callers must handle a null
        // Bitmap.
        try {
            bitmap = (Bitmap) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Decodes a resource at half width and height in RGB_565 (2 bytes per pixel); for example, a
     * 400x300 source becomes 200x150. The bounds-only first pass fills outWidth and outHeight, but
     * the sample size stays fixed at 2 rather than being derived from them.
     */
    public final Bitmap decodeSampledResource(Resources res, int resId) {
        Bitmap ret = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        ret = BitmapFactory.decodeResource(res, resId, options);
        return ret;
    }

    /**
     * In Glide each transform() call replaces the transformation set by an earlier one. When
     * several of the settings below apply, such as a radius plus blur, only the last one set takes
     * effect.
     */
    public final RequestBuilder buildRequest(ImageRequest request, int bytesTypeFlag) {
        RequestBuilder builder = selectRequest(request, bytesTypeFlag);
        if (builder == null) {
            return null;
        }
        //opitons
        RequestOptions options = new RequestOptions();
        final View view = request.getView();
        final ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
        // Placeholder and error are set only when the view has layout params. With wrap_content in
        // either dimension, they are skipped when ResourceUtils treats the placeholder id as a
        // resource id; fixed or match_parent sizes always get them.
        if (view != null && layoutParams != null) {
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (!ResourceUtils.isResourceId(request.getPlaceholderId())) {
                    options = applyTransforms(options, request);
                }
            } else {
                options = applyTransforms(options, request);
            }
        }

        // The scale type picks the crop that runs before rounding. CENTER and CENTER_CROP crop to
        // fill, FIT_CENTER and CENTER_INSIDE fit inside, and other scale types or non-ImageView
        // targets round the image as decoded.
        if (request.getRadius() > 0) {
            if (request.getView() instanceof ImageView) {
                ImageView imageView = (ImageView) request.getView();
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER || imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    options = options.transform(new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(request.getRadius()));
                } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER || imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                    options = options.transform(new FitCenter(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(request.getRadius()));
                } else {
                    options = options.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(request.getRadius()));
                }
            } else {
                options = options.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(request.getRadius()));
            }
        }

        if (request.getTransformation() != null) {
            options = options.transform(request.getTransformation());
        }

        // A border color of 0 picks the plain circle crop; any other color passes the border width
        // and color to the bordered variant.
        if (request.isCircle()) {
            if (request.getBorderColor() == 0) {
                options = options.transform(new app.image.transform.CircleCrop());
            } else {
                options = options.transform(new CircleCrop(request.getBorderWidth(), request.getBorderColor()));
            }
        }
        // Both dimensions must be positive to override the decode size; if either is missing,
        // Glide sizes from the view or target instead.
        if (request.getWidth() > 0 && request.getHeight() > 0) {
            options = options.override(request.getWidth(), request.getHeight());
        }

        if (request.isBlur()) {
            options = options.transform(new BlurTransformation(10, 10));
        }

        //淡入动画
        TransitionOptions<?, ?> transitionOptions;
        // The cross-fade options must match the builder's resource type: Bitmap builders (flag 0)
        // take BitmapTransitionOptions, while Drawable and GIF builders take the Drawable variant.
        if (request.isCrossFade()) {
            transitionOptions = bytesTypeFlag == 0 ? BitmapTransitionOptions.withCrossFade() : DrawableTransitionOptions.withCrossFade();
        } else {
            transitionOptions = new DrawableTransitionOptions().dontTransition();
        }

        RequestListener listener = createListener(request);
        RoundedCorners.CornerType cornerType = request.getCornerType();
        // Without a corner type the request is complete here; the branch below rounds only the
        // selected corners.
        if (cornerType == null) {
            return builder.apply(options).transition(transitionOptions).listener(listener);
        } else {
            // The corner radius defaults to 10 when the request sets none; for example,
            // getRadius() 0 gives 10 and 24 gives 24.
            int radius = 10;
            if (request.getRadius() > 0) {
                radius = request.getRadius();
            }
            RoundedCorners roundedCorners = new RoundedCorners(radius, 0, request.getCornerType());
            int placeholderId = request.getPlaceholderId();
            int errorId = request.getErrorId();
            // Placeholder and error ids that ResourceUtils accepts become color drawables rounded
            // on the same corners; other ids go to Glide unchanged.
            if (ResourceUtils.isResourceId(placeholderId)) {
                Drawable cornerDrawable = createCornerDrawable(placeholderId, radius, cornerType);
                options = options.placeholder(cornerDrawable);
            } else {
                options = options.placeholder(placeholderId);
            }

            if (ResourceUtils.isResourceId(errorId)) {
                Drawable cornerDrawable = createCornerDrawable(errorId, radius, cornerType);
                options = options.error(cornerDrawable);
            } else {
                options = options.error(errorId);
            }

            // This branch casts the view to ImageView, so corner-typed requests expect an
            // ImageView target.
            ImageView imageView = (ImageView) request.getView();
            if (imageView.getScaleType() == ImageView.ScaleType.CENTER || imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                options = options.transform(new CenterCrop(), roundedCorners);
            } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER || imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                options = options.transform(new FitCenter(), roundedCorners);
            } else {
                options = options.clone().transform(roundedCorners);
            }

            // If the request has no context, the fragment's context is used. The thumbnail and
            // error requests show the placeholder and error ids with the same corner transform,
            // either while the main load runs or after it fails.
            Context context = request.getContext() != null ? request.getContext() : request.getFragment().getContext();
            return builder
                    .apply(options)
                    .transition(transitionOptions)
                    .thumbnail(buildThumbnail(context, roundedCorners, placeholderId, radius))
                    .error(buildThumbnail(context, roundedCorners, errorId, radius))
                    .listener(listener);
        }
    }

    /**
     * bytesTypeFlag: 0 bitmap, 1 file, 2 drawable, 3 gif
     */
    public final RequestBuilder selectRequest(ImageRequest request, int bytesTypeFlag) {
        Context context = request.getContext() != null ? request.getContext() : null;
        if (context == null && request.getFragment() != null) {
            context = request.getFragment().getContext();
        }

        // A null manager stops the whole build, so buildRequest and both loaders drop the request.
        final RequestManager requestManager = getManagerForRequest(request);
        if (requestManager == null) {
            return null;
        }

        RequestBuilder builder;
        if (bytesTypeFlag == 2) {
            builder = requestManager.asDrawable();
        } else if (bytesTypeFlag == 1) {
            builder = requestManager.asFile();
        } else if (bytesTypeFlag == 0) {
            builder = requestManager.asBitmap();
        } else if (bytesTypeFlag == 3) {
            builder = requestManager.asGif();
        } else {
            builder = requestManager.asDrawable();
        }

        // The first source present wins, in the order URL, resource id, existing file, Uri, model,
        // Drawable. A file that doesn't exist falls through to the next source; with none set, an
        // empty-string model is passed.
        if (!TextUtils.isEmpty(request.getUrl())) {
            return builder.load(request.getUrl());
        } else if (request.getResId() != 0) {
            return builder.load(request.getResId());
        } else if (request.getFile() != null && request.getFile().exists()) {
            return builder.load(request.getFile());
        } else if (request.getUri() != null) {
            return builder.load(request.getUri());
        } else if (request.getModel() != null) {
            return builder.load(request.getModel());
        } else if (request.getDrawable() != null) {
            return builder.load(request.getDrawable());
        } else {
            return builder.load("");
        }
    }

    /**
     * Reports Glide outcomes to the request's optional callback. Both handlers return false, so
     * Glide still does its default handling of showing the error drawable or setting the resource
     * on the target.
     */
    public final RequestListener createListener(final ImageRequest request) {
        request.getUrl();
        return new RequestListener() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                e.printStackTrace();
                if (request.getCallback() != null) {
                    request.getCallback().onFailed(e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    final GifDrawable gifDrawable = (GifDrawable) resource;
                    // The loop count is applied only when positive; otherwise the GifDrawable
                    // keeps the loop count it already has.
                    if (request.getLoopCount() > 0) {
                        gifDrawable.setLoopCount(request.getLoopCount());
                    }
                }

                if (request.getCallback() != null) {
                    request.getCallback().onSuccess();
                }

                return false;
            }
        };
    }

    /**
     * Glide.with() throws for a destroyed activity, so an activity that ActivityUtils.isAlive
     * rejects yields null. The check covers the activity itself or one wrapped a single level
     * inside a ContextWrapper; a null context also yields null.
     */
    public final RequestManager getManagerForContext(Context context) {
        if (context != null) {
            if (context instanceof FragmentActivity || context instanceof Activity) {
                if (!ActivityUtils.isAlive((Activity) context)) {
                    return null;
                }
            }

            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    if (!ActivityUtils.isAlive((Activity) baseContext)) {
                        return null;
                    }
                }
            }

            return Glide.with(context);
        }

        return null;
    }


    /**
     * The fragment scope is preferred, so loads follow the fragment's lifecycle. A fragment whose
     * activity isn't alive falls back to the request's context, and a request with no context gets
     * null.
     */
    public final RequestManager getManagerForRequest(ImageRequest request) {
        Fragment fragment = request.getFragment();
        if (fragment != null && ActivityUtils.isAlive(fragment.getActivity())) {
            return Glide.with(fragment);
        }
        Context context = request.getContext();
        return context != null ? getManagerForContext(context) : null;
    }

    /**
     * Resolves the id as a color resource through a process-wide context, not the request's, and
     * gives radius only to the corners the type names. For example, LEFT with radius 12 gives
     * radii {12,12,0,0,0,0,12,12}; a type not listed leaves all corners square.
     */
    public final Drawable createCornerDrawable(@DrawableRes int placeholderId, int radius, RoundedCorners.CornerType cornerType) {
        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setColor(ContextCompat.getColor(Application.get(), placeholderId));
        // 注意这里：四个参数分别代表：左上，右上，右下，左下，顺时针。每个角2个参数，一共8个
        float left_top, right_top, right_bottom, left_bottom;
        left_top = right_top = right_bottom = left_bottom = 0;
        if (cornerType == RoundedCorners.CornerType.ALL) {
            left_top = right_top = right_bottom = left_bottom = radius;
        } else if (cornerType == RoundedCorners.CornerType.LEFT) {
            left_top = left_bottom = radius;
        } else if (cornerType == RoundedCorners.CornerType.RIGHT) {
            right_top = right_bottom = radius;
        } else if (cornerType == RoundedCorners.CornerType.TOP_LEFT) {
            left_top = radius;
        } else if (cornerType == RoundedCorners.CornerType.BOTTOM_LEFT) {
            left_bottom = radius;
        } else if (cornerType == RoundedCorners.CornerType.TOP_RIGHT) {
            right_top = radius;
        } else if (cornerType == RoundedCorners.CornerType.BOTTOM_RIGHT) {
            right_bottom = radius;
        }

        cornerDrawable.setCornerRadii(new float[]{
                left_top, left_top,
                right_top, right_top,
                right_bottom, right_bottom,
                left_bottom, left_bottom
        });
        return cornerDrawable;
    }

    /**
     * Ids that ResourceUtils accepts become color drawables rounded on all four corners. A circle
     * request without a radius uses half the smaller requested size: 120x80 gives 40, and 0 when
     * no size is set. Other ids are decoded at half resolution into a RoundedBitmapDrawable that
     * may be rounded, circular, or both.
     */
    public final Drawable createPlaceholder(Resources resources, int placeholderId, ImageRequest request) {
        if (ResourceUtils.isResourceId(placeholderId)) {
            GradientDrawable cornerDrawable = new GradientDrawable();
            cornerDrawable.setColor(resources.getColor(placeholderId));
            int radius = 0;
            if (request.getRadius() > 0) {
                radius = request.getRadius();
            } else if (request.isCircle()) {
                radius = Math.min(request.getWidth(), request.getHeight()) / 2;
            }
            cornerDrawable.setCornerRadii(new float[]{
                    radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius
            });
            return cornerDrawable;
        } else {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, decodeSampledResource(resources, placeholderId));
            if (request.getRadius() > 0) {
                drawable.setCornerRadius(request.getRadius());
            }

            if (request.isCircle()) {
                drawable.setCircular(true);
            }

            return drawable;
        }
    }

    public final RequestBuilder<Drawable> buildThumbnail(Context context, RoundedCorners roundedCorners, @DrawableRes int thumnbailId, int radius) {
        // Loads the given id as a drawable with the same corner transform, tied to the lifecycle
        // of the given context.
        return Glide.with(context).asDrawable().load(thumnbailId).apply(new RequestOptions().clone().transform(roundedCorners));
    }

    public final RequestOptions applyTransforms(RequestOptions options, ImageRequest request) {
        // Rounded or circle requests get placeholder and error drawables shaped to match, built
        // from the request's own context, which must therefore be set. Plain requests pass both
        // ids to Glide unchanged.
        if (request.isCircle() || request.getRadius() > 0) {
            Resources resources = request.getContext().getResources();
            return options.placeholder(createPlaceholder(resources, request.getPlaceholderId(), request)).error(createPlaceholder(resources, request.getErrorId(), request));
        } else {
            return options.placeholder(request.getPlaceholderId()).error(request.getErrorId());
        }
    }
}
