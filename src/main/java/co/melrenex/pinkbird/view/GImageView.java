package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import co.melrenex.pinkbird.image.load.ImageLoader;

/**
 * ImageView that loads its picture from a url through ImageLoader, shaped and filtered, with
 * the placeholder shown until it arrives and kept if it fails.
 */
public class GImageView extends AppCompatImageView {

    public GImageView(Context context) {
        this(context, null);
    }

    public GImageView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 applies no default style attribute, so only the XML attributes style
        // this view.
        this(context, attrs, 0);
    }

    public GImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call builds a new ImageLoader tied to this view, so the load it starts uses only this
     * call's arguments.
     */
    public void setImage(String url, ImageLoader.ImageShape imageShape, ImageLoader.ImageFilter imageFilter, int placeholderRes) {
        new ImageLoader(getContext(), this).loadStringShaped(url, imageShape, imageFilter, placeholderRes);
    }
}
