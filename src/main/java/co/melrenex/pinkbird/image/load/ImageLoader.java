/*
 * Wraps Glide to load a resource, Uri, file or string into one ImageView with a shared set of
 * options. Every public load method funnels through startLoad into applyOptions, which picks the
 * placeholder, applies the disk cache strategy, error image, size or transformation chain, and
 * starts the request, optionally notifying a callback on success. The Shaped methods pass -1 sizes
 * and no callback, so they always take the transformation path; the Sized methods let a caller fix
 * the size instead.
 */
package co.melrenex.pinkbird.image.load;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import co.melrenex.pinkbird.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import co.melrenex.pinkbird.image.transform.AspectRatioTransformation;
import co.melrenex.pinkbird.image.transform.BlurTransformation;
import co.melrenex.pinkbird.image.transform.CircleTransformation;
import co.melrenex.pinkbird.image.transform.GrayscaleTransformation;
import co.melrenex.pinkbird.image.transform.RoundedCornerTransformation;

public class ImageLoader {

    /**
     * Called after the loaded drawable has been set on the view; a failed load does not call it.
     */
    public interface LoadCallback {
        void onLoadComplete();
    }

    public enum ImageFilter{
        NOPE,
        BLUR,
        GRAY
    }
    public enum ImageShape {
        NORMAL,
        RATIO_NORMAL,
        CIRCULAR,
        ROUNDED_CORNER
    }

    private RequestManager requestManager;
    private Context context;
    private ImageView imageView;
    /**
     * Disk cache strategy used for every request, AUTOMATIC unless a constructor supplies another.
     */
    private DiskCacheStrategy placeholder;
    /**
     * Passed to useAnimationPool for every request.
     */
    private boolean animated;

    public ImageLoader(Context context, ImageView imageView) {
        this(context, imageView, DiskCacheStrategy.AUTOMATIC);
    }

    public ImageLoader(Context context, ImageView imageView, DiskCacheStrategy placeholder) {
        this(context, imageView, placeholder, false);
    }

    public ImageLoader(Context context, ImageView imageView, DiskCacheStrategy placeholder, boolean animated) {
        this.requestManager = com.bumptech.glide.Glide.with(context);
        this.context = context;
        this.imageView = imageView;
        this.placeholder = placeholder;
        this.animated = animated;
    }

    private void applyOptions(RequestBuilder<Drawable> drawableRequestBuilder, int width, int height, ImageShape imageShape, int placeholderResourceId, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        // Non-NORMAL shapes replace the placeholder: ROUNDED_CORNER always uses
        // btn_shape_primary_circle, and the other shapes use loadErrorId when it is positive and
        // otherwise keep the loading color from startLoad. Example: CIRCULAR with loadErrorId 0
        // keeps view_loading_color.
        if (imageShape != ImageShape.NORMAL) {
            placeholderResourceId = imageShape == ImageShape.ROUNDED_CORNER ? R.drawable.btn_shape_primary_circle : loadErrorId > 0 ? loadErrorId : placeholderResourceId;
        }

        drawableRequestBuilder.diskCacheStrategy(this.placeholder).useAnimationPool(this.animated);

        if (placeholderResourceId > 0) drawableRequestBuilder.placeholder(placeholderResourceId);

        drawableRequestBuilder.error(loadErrorId);

        // A fixed size overrides the shape and filter transformations.
        if (width > 0 && height > 0) {
            drawableRequestBuilder.override(width, height);
            // Square sizes also get centerCrop; non-square sizes get no explicit transformation
            // here.
            if (width == height) drawableRequestBuilder.centerCrop();
        }
        else drawableRequestBuilder.transform(buildTransformations(imageShape, imageFilter));

        if (loadCallback != null) {
            // The anonymous target lets the default ImageView handling set the drawable first,
            // then reports completion.
            drawableRequestBuilder.into(new DrawableImageViewTarget(this.imageView) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    loadCallback.onLoadComplete();
                }
            });
        }
        else drawableRequestBuilder.into(this.imageView);
    }

    /**
     * Builds the ordered transformation array, which Glide applies in array order: slot 0 is the
     * base fit or crop, slot 1 the shape when it is not NORMAL, and the last slot the filter.
     * Examples: CIRCULAR with BLUR gives count 3 (FitCenter, CircleTransformation,
     * BlurTransformation); NORMAL with GRAY gives 2 (FitCenter, GrayscaleTransformation); NORMAL
     * with NOPE gives only FitCenter.
     */
    private BitmapTransformation[] buildTransformations(ImageShape imageShape, ImageFilter imageFilter) {
        // One slot for the base crop, one for the shape and one for the filter, if any.
        int count=1;

        if (imageShape != ImageShape.NORMAL) count++;
        if (imageFilter != ImageFilter.NOPE) count++;

        BitmapTransformation[] transformations = new BitmapTransformation[count];

        switch (imageShape) {
            case NORMAL:
                transformations[0] = new FitCenter();
                break;
            case RATIO_NORMAL:
                transformations[0] = new FitCenter();
                // The ratio passed is 16f/9, a 16:9 shape.
                transformations[1] = new AspectRatioTransformation(this.context, 16f/9);
                break;
            case CIRCULAR:
                transformations[0] = new FitCenter();
                transformations[1] = new CircleTransformation();
                break;
            case ROUNDED_CORNER:
                transformations[0] = new CenterCrop();
                // Rounded corners use CenterCrop as the base, unlike the other shapes, with the
                // radius read in pixels from rounding_corner_radius.
                float roundingRadius = context.getResources().getDimension(R.dimen.rounding_corner_radius);
                transformations[1] = new RoundedCornerTransformation(this.context, roundingRadius);
                break;
            default:
                break;
        }

        // Writing the filter at count-1 keeps it last whether or not a shape slot exists.
        switch (imageFilter) {
            case BLUR:
                transformations[count-1] = new BlurTransformation();
                break;
            case GRAY:
                transformations[count-1] = new GrayscaleTransformation();
                break;
        }
        return transformations;
    }

    private void startLoad(RequestBuilder<Drawable> drawableRequestBuilder, int width, int height, ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        // The loading color is always passed as the placeholder; applyOptions keeps it for NORMAL,
        // and for RATIO_NORMAL or CIRCULAR when loadErrorId is not positive.
        applyOptions(drawableRequestBuilder, width, height, imageShape, R.color.view_loading_color, imageFilter, loadCallback, loadErrorId);
    }

    public void loadResource(int resourceId, int loadErrorId) {
        // NORMAL shape, no filter, natural size and no callback.
        loadResourceShaped(resourceId, ImageShape.NORMAL, loadErrorId);
    }

    public void loadResourceShaped(int resourceId, ImageShape imageShape, int loadErrorId) {
        loadResourceSized(resourceId, -1, -1, imageShape, ImageFilter.NOPE, null, loadErrorId);
    }

    public void loadUriShaped(Uri uri, ImageShape imageShape, ImageFilter imageFilter, int loadErrorId) {
        loadUriSized(uri, -1, -1, imageShape, imageFilter, null, loadErrorId);
    }

    public void loadFileShaped(File file, ImageShape imageShape, ImageFilter imageFilter, int loadErrorId) {
        loadFileSized(file, -1, -1, imageShape, imageFilter, null, loadErrorId);
    }

    public void loadStringShaped(String url, ImageShape imageShape, ImageFilter imageFilter, int loadErrorId) {
        loadStringSized(url, -1, -1, imageShape, imageFilter, null, loadErrorId);
    }

    /**
     * Width and height of -1 or 0 select the transformation path; both must be positive to fix the
     * size.
     */
    public void loadResourceSized(int resourceId, int width, int height, ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        startLoad(this.requestManager.load(resourceId), width, height, imageShape, imageFilter, loadCallback, loadErrorId);
    }

    public void loadUriSized(Uri uri, int width, int height, ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        startLoad(this.requestManager.load(uri), width, height, imageShape, imageFilter, loadCallback, loadErrorId);
    }

    public void loadFileSized(File file, int width, int height, ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        startLoad(this.requestManager.load(file), width, height, imageShape, imageFilter, loadCallback, loadErrorId);
    }

    public void loadStringSized(String url, int width, int height, ImageShape imageShape, ImageFilter imageFilter, LoadCallback loadCallback, int loadErrorId) {
        startLoad(this.requestManager.load(url), width, height, imageShape, imageFilter, loadCallback, loadErrorId);
    }

}
