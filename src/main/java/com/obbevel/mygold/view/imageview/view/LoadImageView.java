/*
 * Image view that loads its picture through ImageLoader from one of six sources (URL, resource,
 * file, URI, drawable, bitmap) and applies crop, corner, size, placeholder and fade options. The
 * constructor reads size and options from layout attributes. The setImage overloads all funnel
 * into setSource, which replaces the source, remembers the old resource id and calls
 * loadImageIfSet. That call skips when no source is set; otherwise startLoading builds the request
 * from getImageBuilder plus the option fields and loads it into this view. Option setters other
 * than setRadiusXY only store values, so they take effect at the next load.
 */
package com.obbevel.mygold.view.imageview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obbevel.jinmiao.R;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import app.util2.Logger;
import lib.base.app.view.image.ImageLoader;
import app.lib.core.media.image.model.ImageRequest;
import lib.base.app.view.image.option.ImageTransform;
import app.lib.core.media.image.model.RoundedCorners;

import java.io.File;

public class LoadImageView  extends AppCompatImageView {

    //原图片资源
    public String imageUrl;
    public File imageFile;
    public Uri imageUri;
    public Drawable imageDrawable;
    public Bitmap imageBitmap;
    public int   imageResId;
    //上一个图片资源，下次切换时用作 placeholder
    public int previousResId;

    //placeholder 和 error 资源
    public int placeholderResId;
    public int errorResId;

    //拓展属性
    public Fragment fragment;
    public Context context;
    public ImageTransform imageTransform;
    /**
     * Holds a RoundedCorners corner type, which startLoading passes to builder.cornerType when
     * non-null.
     */
    public RoundedCorners.CornerType loadListener;
    public BitmapTransformation glideTransform;

    public int cornerRadius;

    public int overrideWidth;
    public int overrideHeight;

    public boolean crossFadeEnabled;
    public boolean circleCropEnabled;
    public boolean centerCropEnabled;
    public boolean useLayoutSize;
    public boolean circleCrop;

    /**
     * radiusX uses -1 as unset so that 0 can still be sent; radiusY is sent only when non-zero.
     */
    public int radiusX;
    public int radiusY;

    public int sampleSize;


    //全局默认配置
    public final int defaultPlaceholderResId = R.color.color_image_loading;
    public final int defaultErrorResId = R.color.color_image_load_error;


    public LoadImageView(Context context) {
        this(context, null);
    }


    public LoadImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useLayoutSize = false;

        radiusX = -1;

        overrideWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        overrideHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        sampleSize = -1;

        this.context = context;

        if (attrs != null) {

            //属性获取
            final TypedArray layoutA = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.id,
                    android.R.attr.background,
                    android.R.attr.layout_width,
                    android.R.attr.layout_height
            });
            // getLayoutDimension returns pixels or the MATCH_PARENT/WRAP_CONTENT constants;
            // indices 2 and 3 follow the order of the array above.
            overrideWidth = layoutA.getLayoutDimension(2, -1);
            overrideHeight = layoutA.getLayoutDimension(3, -1);

            layoutA.recycle();
        }
        //src 图片
        TypedArray imageA = context.obtainStyledAttributes(attrs, com.obbevel.jinmiao.R.styleable.LoadImageView);
        imageResId = imageA.getResourceId(1,0);

        placeholderResId   =  imageA.getResourceId(7, 0);
        errorResId         =  imageA.getResourceId(0, 0);

        crossFadeEnabled   =  imageA.getBoolean(5, false);
        circleCropEnabled  =  imageA.getBoolean(6, false);

        if (circleCropEnabled) {
            centerCropEnabled = false;
        }

        showLoadingPlaceholder = imageA.getBoolean(8, showLoadingPlaceholder);

        useLayoutSize      =  imageA.getBoolean(4, false);

        // 原始宽高
        int layout_width = imageA.getDimensionPixelSize(3,0);
        int layout_height = imageA.getDimensionPixelSize(2,0);
        //宽度超出时缩小显示
        if (layout_width > 0 && overrideWidth > layout_width) {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            overrideWidth = layout_width;
            overrideHeight = layout_height;
        }

        // setSource returns early in the layout editor, so the preview sets the resource directly.
        if (this.imageResId > 0 && isInEditMode()) {
            setImageResource(imageResId);
        }
        imageA.recycle();
        // imageResId is already set here, so setSource copies it into previousResId and this first
        // load uses the same resource as its placeholder.
        if (imageResId != 0) {
            this.setSource("", imageResId, null, null, null, null);
        }
    }



    public LoadImageView enableLoadingPlaceholder(){
        showLoadingPlaceholder = true;
        return this;
    }

    /**
     * Unlike the other setters, this reloads at once if a source is set.
     */
    public LoadImageView setRadiusXY(int rx,int ry){
        this.radiusY = ry;
        this.radiusX = rx;
        loadImageIfSet();
        return this;
    }


    /**
     * Keeps useLayoutSize false when both dimensions are WRAP_CONTENT, checked first on the stored
     * override size and then on the current layout params. At least one fixed or MATCH_PARENT
     * dimension is needed.
     */
    public LoadImageView useLayoutSize() {
        if (overrideWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                && overrideHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            Logger.info("image", "宽高不能同时为 wrap");
            useLayoutSize = false;
            return this;
        }

        if (getLayoutParams() != null
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            Logger.info("image", "宽高不能同时为 wrap");
            useLayoutSize = false;
            return this;
        }

        useLayoutSize = true;
        return this;
    }


    /**
     * The "empty" marker written by setImage(String) is non-empty, so a blank path still passes
     * this check.
     */
    public final void loadImageIfSet() {
        if (TextUtils.isEmpty(imageUrl)
                && imageResId == 0
                && imageFile == null
                && imageUri == null
                && imageDrawable == null
                && imageBitmap == null) {
            return;
        }
        startLoading();
    }


    private GifDrawable getGifDrawable() {
        Drawable drawable = getDrawable();
        if (drawable instanceof GifDrawable) {
            return (GifDrawable) drawable;
        }
        return null;
    }


    public boolean showLoadingPlaceholder = false;

    /**
     * Builds one request in order: source, crop, transform, placeholder defaults, corner and
     * radius options, target size, then placeholder, error and fade, and finally loads into this
     * view.
     */
    public final void startLoading() {

        ImageRequest.Builder builder = getImageBuilder();

        if (circleCropEnabled) {
            builder.circleCrop();
        } else if (centerCropEnabled) {
            builder.centerCrop();
        }

        if (imageTransform != null) {
            builder.transform(imageTransform);
        }

        if (showLoadingPlaceholder) {
            // Only zero ids are replaced, so ids from attributes or setPlaceholder survive; the
            // fields keep the defaults for later loads.
            if (placeholderResId == 0) {
                placeholderResId = R.color.color_image_loading;
            }

            if (errorResId == 0) {
                errorResId = R.color.color_image_load_error;
            }
        }

        //有上一个图片资源时，用它作 placeholder
        if (previousResId > 0) {
            placeholderResId = previousResId;
        }

        if (cornerRadius > 0) {
            builder.cornerRadius(cornerRadius);
        }

        if (loadListener != null) {
            builder.cornerType(loadListener);
        }

        if (useLayoutSize)
            builder.useLayoutSize();

        if(radiusY != 0)
            builder.radiusY(radiusY);
        if(radiusX > -1)
            builder.radiusX(radiusX);

        if(circleCrop){
            builder.roundAsCircle();
        }
        if(sampleSize > 0){
            builder.sampleSize(sampleSize);
        }

        // Resolved sizes are written back to the fields. 0 falls back to the layout params, and
        // anything still not positive, including WRAP_CONTENT and MATCH_PARENT, falls back to the
        // current view size, which is 0 before layout. For example, overrideWidth 0 with
        // params.width 120 gives 120, while overrideWidth -2 skips the params and takes
        // getWidth().
        ViewGroup.LayoutParams params = getLayoutParams();
        if (overrideWidth == 0 && params != null) {
            overrideWidth = params.width;
        }
        if (overrideWidth <= 0) {
            overrideWidth = getWidth();
        }
        if (overrideHeight == 0 && params != null) {
            overrideHeight = params.height;
        }
        if (overrideHeight <= 0) {
            overrideHeight = getHeight();
        }

        builder.size(overrideWidth, overrideHeight);

        if (glideTransform != null) {
            builder.glideTransform(glideTransform);
        }

        builder.placeholder(placeholderResId)
                .error(errorResId)
                .crossFade(crossFadeEnabled)
                .into(this);

    }

    public LoadImageView setTransform(ImageTransform transform) {
        this.imageTransform = transform;
        return this;
    }

    /**
     * Ignored in the layout editor. All six source fields are overwritten, so sources from an
     * earlier call never linger; if several are passed, getImageBuilder uses the first in its
     * order.
     */
    public final void setSource(String url, int resId, File file, Uri uri, Drawable drawable, Bitmap bitmap) {
        if(isInEditMode())
            return;
        imageUrl = url;
        //切换之前，存储上一个图片资源
        if (this.imageResId > 0) {
            previousResId = imageResId;
        }
        imageResId = resId;
        imageFile = file;
        imageUri = uri;
        imageDrawable = drawable;
        imageBitmap = bitmap;
        loadImageIfSet();
    }

    //按图片来源创建加载请求
    public ImageRequest.Builder getImageBuilder() {
        ImageRequest.Builder builder;
        if (fragment != null) {
            builder =  ImageLoader.fromFragment(fragment);
        } else {
            builder =  ImageLoader.fromContext(context);
        }
        // Precedence is URL, resource, existing file, URI, drawable, bitmap. A file that does not
        // exist falls through to the later sources, and with no source the bare builder is
        // returned.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Turns the "empty" marker back into an empty URL, so a blank path reaches loadUrl
            // instead of being skipped.
            if (TextUtils.equals(imageUrl,"empty")){
                imageUrl = "";
            }
            return builder.loadUrl(imageUrl);
        } else if (imageResId != 0) {
            return builder.loadResource(imageResId);
        } else if (imageFile != null && imageFile.exists()) {
            return builder.loadFile(imageFile);
        } else if (imageUri != null) {
            return builder.loadUri(imageUri);
        } else if (imageDrawable != null) {
            return builder.loadDrawable(imageDrawable);
        } else if (imageBitmap != null) {
            return builder.loadBitmap(imageBitmap);
        }
        return builder;
    }



    /**
     * Stores the target size only; it is used, and possibly replaced, on the next startLoading.
     */
    public LoadImageView setSize(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    /**
     * Uses the same id for the error image too.
     */
    public LoadImageView setPlaceholder(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
        this.errorResId = placeholderResId;
        return this;
    }

    public LoadImageView setCornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    /**
     * A null or empty path becomes the "empty" marker so that loadImageIfSet still loads; see
     * getImageBuilder.
     */
    public void setImage(String path) {

        if(TextUtils.isEmpty(path)){
            path = "empty";
        }

        setSource(path,0,null,null,null,null);
    }

    public void setImageFilePath(String filepath) {
        setSource("",0,new File(filepath),null,null,null);
    }

    public void setImage(@DrawableRes int drawable) {
        setSource("",drawable,null,null,null,null);
    }

    public void setImage(File file) {
        setSource("",0,file,null,null,null);
    }

    public void setImage(Uri uri) {
        setSource("",0,null,uri,null,null);
    }

    public void setImage(Drawable drawable) {
        setSource("",0,null,null,drawable,null);
    }

    public void setImage(Bitmap bitmap) {
        setSource("",0,null,null,null,bitmap);
    }
}
