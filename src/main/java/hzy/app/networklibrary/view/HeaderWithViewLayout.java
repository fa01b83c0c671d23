/*
 * Holds one ImageView that fills the frame and crops to centre, and loads a picture into it from a
 * URL or a drawable resource; getImageView hands out that view for callers that need it directly.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hzy.app.networklibrary.util.image.ImageUtilKt;

/** A round picture (avatar, logo, icon). */
public class HeaderWithViewLayout extends FrameLayout {
    private final ImageView imageView;

    public HeaderWithViewLayout(Context context) {
        this(context, null);
    }

    public HeaderWithViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() { return imageView; }

    public void setHeadIcon(String url) {
        // Both overloads pass the same values in the radius, centre-crop, width and height slots:
        // 1000, true, 0 and 0.
        ImageUtilKt.setImageURLRound(imageView, url, 1000, true, 0, 0);
    }

    public void setHeadIcon(int resId) {
        ImageUtilKt.setImageURLRound(imageView, resId, 1000, true, 0, 0);
    }
}
