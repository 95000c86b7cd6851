/*
 * Builds scale animations from the values stored by the last setAttributs call. That call must
 * come first, or every scale and the duration are zero.
 */
package cn.com.tortevan.ott.launcher.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Holds the scale range and duration set last; each createAnimation builds a new animation about
 * the view's centre that keeps its end scale.
 */
public class ScaleAnimEffect {
	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale, long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	public Animation createAnimation() {
		ScaleAnimation anim = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the end scale once the run ends; for example, from 1.0 to 1.1 the view
		// stays at 1.1 until another animation replaces it.
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(duration);
		return anim;
	}
}
