/*
 * Loading dialog that spins one image and flips another around its vertical axis while it is
 * shown. show starts both animators after the window appears, and onStop cancels them. Each start
 * cancels any running pair first, so repeated show calls do not stack animators.
 */
package app.constants;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import co.melrenex.pinkbird.R;

public class RotatingLoadingDialog extends Dialog {

    private ImageView spinnerImage;
    private ImageView flipImage;
    private ObjectAnimator spinnerAnimator;
    private ObjectAnimator flipAnimator;

    /**
     * The null checks cover a stop that comes before any show has created the animators.
     */
    private void stopAnimations() {
        if (spinnerAnimator != null) spinnerAnimator.cancel();
        if (flipAnimator != null) flipAnimator.cancel();
    }

    private void startAnimations() {
        stopAnimations();
        // One full turn every 1500 ms; with 1000 repeats it makes 1001 turns, about 1501 seconds,
        // unless it is cancelled first.
        ObjectAnimator anim = ObjectAnimator.ofFloat(spinnerImage, "rotation", 0f, 360f);
        spinnerAnimator = anim;
        anim.setDuration(1500);
        anim.setRepeatCount(1000);
        anim.setInterpolator(new LinearInterpolator());
        spinnerImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        anim.start();

        // Runs from 360 to 0, the opposite way to the spinner, at half its speed: 3000 ms per
        // turn, about 3003 seconds in total.
        ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(flipImage, "rotationY", 360f, 0f);
        flipAnimator = imageAnimator;
        imageAnimator.setDuration(3000);
        imageAnimator.setRepeatCount(1000);
        imageAnimator.setInterpolator(new LinearInterpolator());
        flipImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageAnimator.start();
    }

    public RotatingLoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects the
        // request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        spinnerImage = findViewById(R.id.img);
        flipImage = findViewById(R.id.iv_pregnant);
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display, and onCreate finds the images that
        // startAnimations needs.
        super.show();
        startAnimations();
    }

    @Override
    protected void onStop() {
        stopAnimations();
        super.onStop();
    }
}
