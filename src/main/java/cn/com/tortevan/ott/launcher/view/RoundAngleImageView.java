/*
 * Reads two corner radii from XML once at construction and clips every draw to a rounded rectangle
 * of the view's current size. The path and rectangle are reused across draws instead of being
 * created per frame.
 */
package cn.com.tortevan.ott.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.tortevan.ott.launcher.R;

/**
 * An ImageView whose corners are cut round; roundWidth and roundHeight are the corner radii.
 */
public class RoundAngleImageView extends ImageView {
    private float roundWidth;
    private float roundHeight;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        // A missing attribute gives 0, which leaves that corner axis square.
        roundWidth = ta.getDimension(R.styleable.RoundAngleImageView_roundWidth, 0);
        roundHeight = ta.getDimension(R.styleable.RoundAngleImageView_roundHeight, 0);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // The clip is set before super.onDraw so the image itself is cut; after it, the corners
        // would already be painted.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
