/*
 * Static UI helpers: custom toasts inflated from view_toast_layout, avatar loading into a
 * GImageView, a pulsing animation, polar-coordinate math, and resource lookups through
 * App.context. Toasts share the static toasts set: each showToast cancels every toast still
 * tracked before showing a new one, so at most one toast from here stays on screen. loadAvatar
 * chooses between an S3FileSync download for paths that are not http or https and the view's own
 * URL loading for web links.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.image.load.ImageLoader;
import co.melrenex.pinkbird.view.GImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class UiHelper {
    /**
     * Null or empty messages are ignored; buildToast has already shown the toast, which is kept
     * only through a weak reference so it can be collected after it ends.
     */
    public static void showToast(String message, boolean isShort) {
        if (!TextUtils.isEmpty(message)) {
            cancelToasts();
            WeakReference<Toast> wrf = new WeakReference<>(buildToast(message, isShort));
            if (toasts == null) {
                toasts = new HashSet<>();
            }
            toasts.add(wrf);
        }
    }

    /**
     * Cancels each toast that has not been collected, then empties the set so references are not
     * kept past one round.
     */
    public static void cancelToasts() {
        if (toasts != null) {
            for (WeakReference<Toast> toast : toasts) {
                if (toast != null && toast.get() != null) {
                    toast.get().cancel();
                }
            }
            toasts.clear();
        }
    }

    /**
     * isShort only decides whether toast_image is visible; the duration is LENGTH_SHORT for both
     * showShortToast and showLongToast, and the toast is shown before it is returned.
     */
    private static Toast buildToast(String message, boolean isShort) {
        View gcmToast = View.inflate(App.context, R.layout.view_toast_layout, null);
        TextView text = gcmToast.findViewById(R.id.toast_message);
        text.setText(message);

        ImageView image = gcmToast.findViewById(R.id.toast_image);
        image.setVisibility(isShort ? View.VISIBLE : View.GONE);

        Toast toast = new Toast(App.context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(gcmToast);
        toast.show();
        return toast;
    }

    /**
     * Null until the first showToast; holds weak references to the toasts shown since the last
     * cancelToasts.
     */
    private static Set<WeakReference<Toast>> toasts;

    public static void showLongToast(String msg) {
        showToast(msg, false);
    }

    public static void showShortToast(String msg) {
        showToast(msg, true);
    }


    /**
     * Account type 0 counts as a guest and loads nothing, and an empty photoUrl leaves the view as
     * it is; when S3FileSync reports a failure, the view is also unchanged and resId is not
     * applied.
     */
    public static void loadAvatar(Activity activity, GImageView view, int size, String photoUrl, int resId) {
        int profileId = AppPrefs.getAccountType();
        if (profileId == 0) {
            Log.d("pinkBird::", "Do not download avatar for guest");
            return;
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            if (!URLUtil.isHttpUrl(photoUrl) && !URLUtil.isHttpsUrl(photoUrl)) {
                // A path that is neither http nor https is downloaded through S3FileSync, decoded
                // down toward size by size, cropped to a circle and posted with runOnUiThread so
                // the view is changed on the main thread.
                S3FileSync.downloadAvatarAsync(photoUrl, new S3FileSync.AvatarCallback() {
                    @Override
                    public void onAvatarLoaded(File avatarFile) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(avatarFile, size, size);
                        if (bitmap != null) {
                            Bitmap circle = BitmapUtils.toCircle(bitmap);
                            Runnable work = new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(circle);
                                }
                            };
                            activity.runOnUiThread(work);
                        }
                    }

                    @Override
                    public void onAvatarFailed() {
                    }
                });
            } else {
                // http photo
                view.setImage(photoUrl, ImageLoader.ImageShape.CIRCULAR, ImageLoader.ImageFilter.NOPE, resId);
            }
        }
    }

    public static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Scale grows from 1.0 to 1.1 on both axes while alpha falls from 1.0 to 0.1, each over 700
     * ms, reversing without end; the set is returned unstarted, so the caller must start and later
     * cancel it.
     */
    public static AnimatorSet createPulseAnimation(View view) {
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0F, 1.1F);
        scaleUpX.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleUpX.setDuration(700L);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0F, 1.1F);
        scaleUpY.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleUpY.setDuration(700L);

        ObjectAnimator scaleDownTransparent = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0F, 0.1F);
        scaleDownTransparent.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownTransparent.setRepeatMode(ValueAnimator.REVERSE);
        scaleDownTransparent.setDuration(700L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleUpX, scaleUpY, scaleDownTransparent);
        return animatorSet;
    }

    /**
     * Multiplies by pi/180, e.g. 180 gives about 3.14159.
     */
    public static float toRadians(float deg) {
        return deg * 0.017453292F;
    }

    /**
     * With polarY, gives the point at angleRad on a circle of radius r around (x, y); e.g. x = 10,
     * r = 5, angle 0 gives 15, and polarY at pi/2 gives y + 5.
     */
    public static float polarX(float x, float r, float angleRad) {
        return (float) (x + r * Math.cos(angleRad));
    }

    public static float polarY(float y, float r, float angleRad) {
        return (float) (y + r * Math.sin(angleRad));
    }

    public static int getColor(int colorId) {
        return androidx.core.content.ContextCompat.getColor(App.context, colorId);
    }

    /**
     * Decodes the resource through BitmapFactory and wraps the bitmap with the same Resources, so
     * the drawable keeps their density.
     */
    public static BitmapDrawable loadDrawable(int id) {
        Resources resources = App.context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        return new BitmapDrawable(resources, bitmap);
    }

    public static int getDimensionPixelSize(int id) {
        return App.context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Height of the display in pixels as reported by the app's DisplayMetrics.
     */
    public static int getScreenHeight() {
        Resources resources = App.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.heightPixels;
    }

}
