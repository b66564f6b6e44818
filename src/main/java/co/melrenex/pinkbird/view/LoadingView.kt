/*
 * Shows a loading overlay with two spinning images. show makes it visible and starts new animators
 * that turn one image around its center and flip the other around its vertical axis. hide cancels
 * the animators from the latest show call and hides the view while it keeps its layout space.
 */
package co.melrenex.pinkbird.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import co.melrenex.pinkbird.R

class LoadingView : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        init()
    }

    var rotationAnim: ObjectAnimator? = null
    var rollingAnim: ObjectAnimator? = null

    fun hide() {
        rotationAnim?.cancel()
        rollingAnim?.cancel()
        visibility = INVISIBLE
    }

    fun show() {
        visibility = VISIBLE
        rotationAnim = ObjectAnimator.ofFloat(findViewById(R.id.ivLoadingCircle), "rotation", 0f, 360f)
        rotationAnim?.duration = 1500
        // 1000 repeats means 1001 runs of 1.5 s, about 25 minutes before the spin stops on its
        // own.
        rotationAnim?.repeatCount = 1000
        rotationAnim?.interpolator = LinearInterpolator()
        // A hardware layer lets each frame rotate a cached texture instead of redrawing the image.
        findViewById<ImageView>(R.id.ivLoadingCircle).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        rotationAnim?.start()
        rollingAnim = ObjectAnimator.ofFloat(findViewById(R.id.ivLoadingPb), "rotationY", 360f, 0f)
        rollingAnim?.duration = 3000
        rollingAnim?.repeatCount = 1000
        rollingAnim?.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.ivLoadingPb).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        rollingAnim?.start()
    }

    private fun init() {
        inflate(context, R.layout.view_loading, this)
    }
}
