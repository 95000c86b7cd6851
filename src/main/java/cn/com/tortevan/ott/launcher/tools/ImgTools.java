/*
 * Bitmap and drawable helpers for tiles: a colour background chosen by number, a snapshot of a
 * view and a fading mirror image of a bitmap. A snapshot from convertViewToBitmap can be passed to
 * createReflectedImage to reflect a view that was never on screen.
 */
package cn.com.tortevan.ott.launcher.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class ImgTools {

	private static final int[] BG_COLORS = {
			0xff1565c0, 0xff2e7d32, 0xffc62828, 0xff6a1b9a, 0xffef6c00, 0xff00838f};

	/**
	 * Tile backgrounds cycle through BG_COLORS by number.
	 */
	public static Drawable getBgDrawable(int number) {
		// floorMod keeps the index in 0..5 for any int, e.g. 7 gives 1 and -1 gives 5, where %
		// would give -1 and throw.
		return new ColorDrawable(BG_COLORS[Math.floorMod(number, BG_COLORS.length)]);
	}

	/**
	 * Draws the view into a bitmap. A view that has not been laid out yet is measured and laid
	 * out first, at the sizes its layout params (or, for match_parent, its parent's) give.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			ViewGroup.LayoutParams parentLp = view.getParent() instanceof View ? ((View) view.getParent()).getLayoutParams() : null;
			int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.measure(measureSpec(lp == null ? wrap : lp.width, parentLp == null ? 0 : parentLp.width),
					measureSpec(lp == null ? wrap : lp.height, parentLp == null ? 0 : parentLp.height));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Math.max guards a zero size, which createBitmap rejects, so a view that still measures
		// empty yields a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * An exact pixel size stays EXACTLY. MATCH_PARENT takes the parent's size only when that is a
	 * positive pixel value. Anything else becomes UNSPECIFIED, e.g. lp.width 200 gives EXACTLY
	 * 200.
	 */
	private static int measureSpec(int size, int parentSize) {
		if (size >= 0) {
			return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		}
		if (size == ViewGroup.LayoutParams.MATCH_PARENT && parentSize > 0) {
			return View.MeasureSpec.makeMeasureSpec(parentSize, View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * The lower half of the image upside down, fading out towards its bottom.
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Rows start at height / 2 and number height - height / 2, so a height of 101 takes rows
		// 50..100, 51 rows, flipped by the -1 y-scale.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height - height / 2, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, reflection.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(reflection, 0, 0, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, result.getHeight(), 0x70ffffff, Color.TRANSPARENT,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection only in proportion to the gradient's alpha, from 0x70 at the
		// top down to nothing at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, result.getHeight(), paint);
		return result;
	}
}
