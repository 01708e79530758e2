package com.drarevan.lib.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group of items of type T that reports a tap on one of them.
 */
public abstract class CarouselAdapter<T> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	protected void performItemClick(View view, int position) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, view, position, position);
		}
	}
}
