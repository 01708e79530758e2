package com.drarevan.lib.carousel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows images on a ring seen from the side, the one in front at full size, and spins it.
 */
public class Carousel extends CarouselAdapter<Bitmap> {

	/** Milliseconds of spin for each image that passes the front. */
	private static final int SPIN_TIME_PER_IMAGE = 200;

	public interface CarouselListener {
		void selectionChanged(int pos);
	}

	private CarouselListener carouselListener;
	private final Random random = new Random();
	private ValueAnimator spinAnimator;
	private boolean wrap;
	/** Where the ring stands, in images: the image at the nearest whole number is in front. */
	private float position;
	private int selection;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCarouselListener(CarouselListener listener) {
		carouselListener = listener;
	}

	/**
	 * Puts the images on the ring, each scaled by scaleFactor, with the first in front; with wrap
	 * the ring goes on from the last image to the first.
	 */
	public void initCarousel(ArrayList<Bitmap> images, float scaleFactor, boolean wrap) {
		removeAllViews();
		this.wrap = wrap;
		for (int i = 0; i < images.size(); i++) {
			Bitmap image = images.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(image);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new LayoutParams((int) (image.getWidth() * scaleFactor),
					(int) (image.getHeight() * scaleFactor)));
			final int itemPosition = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, itemPosition);
				}
			});
			addView(imageView);
		}
		selection = -1;
		setPosition(0);
	}

	/**
	 * Spins for a random time between min and max milliseconds, slowing down until one image
	 * stands in front.
	 */
	public void randomSpinCarousel(int min, int max) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		if (spinAnimator != null) {
			spinAnimator.cancel();
		}
		int duration = min + random.nextInt(max - min + 1);
		float target;
		if (wrap) {
			target = Math.round(position) + duration / SPIN_TIME_PER_IMAGE + random.nextInt(count);
		} else {
			target = random.nextInt(count);
		}
		spinAnimator = ValueAnimator.ofFloat(position, target);
		spinAnimator.setDuration(duration);
		spinAnimator.setInterpolator(new DecelerateInterpolator());
		spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition((Float) animation.getAnimatedValue());
			}
		});
		spinAnimator.start();
	}

	private void setPosition(float newPosition) {
		position = newPosition;
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int front = Math.round(position) % count;
		if (front != selection) {
			selection = front;
			if (carouselListener != null) {
				carouselListener.selectionChanged(front);
			}
		}
		arrangeChildren();
	}

	/** Places each image by its angle on the ring: those behind are smaller and drawn first. */
	private void arrangeChildren() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = 2 * Math.PI * (i - position) / count;
			float radius = (getWidth() - child.getWidth()) / 2f;
			float scale = (float) (0.6 + 0.2 * (1 + Math.cos(angle)));
			child.setTranslationX((float) Math.sin(angle) * radius);
			child.setTranslationZ((float) Math.cos(angle));
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (r - l - child.getMeasuredWidth()) / 2;
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		arrangeChildren();
	}
}
