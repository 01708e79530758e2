package com.drarevan.lib.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils {

	/**
	 * Fades the view in from transparent over the given milliseconds.
	 */
	public static void fadeIn(View view, int milliseconds) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(milliseconds);
		view.startAnimation(animation);
	}
}
