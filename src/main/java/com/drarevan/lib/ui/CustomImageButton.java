/*
 * An ImageButton that shows press feedback. On press it swaps its image for a "depressed" drawable
 * from XML when one is set, or else tints the image with a translucent black filter. On release it
 * restores the image or tint. setEnabled applies the same tint when disabled and clears it when
 * enabled.
 */
package com.drarevan.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.drarevan.lib.R;

public class CustomImageButton extends ImageButton implements View.OnTouchListener {
	/**
	 * Alpha 0 makes the filter invisible, so the image shows unchanged.
	 */
	private static final int NORMAL_COLOR = Color.argb(0, 255, 255, 255);
	/**
	 * Black at alpha 150 of 255 (about 59%) dims the image. It is also used as the pressed tint.
	 */
	private static final int DISABLED_COLOR = Color.argb(150, 0, 0, 0);

    private Drawable normalDrawable;
    private Drawable depressedDrawable;
    private boolean hasDepressedDrawable = false;

    public CustomImageButton(Context context) {
        super(context);
        init(null);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        super.setOnTouchListener(this);
        // The image set from XML at construction is the one ACTION_UP restores.
        normalDrawable = getDrawable();

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomImageButton);
            // Index 0 is the first attribute of the CustomImageButton styleable, the depressed
            // drawable.
            depressedDrawable = a.getDrawable(0);
            a.recycle();
            hasDepressedDrawable = depressedDrawable != null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            this.setColorFilter(NORMAL_COLOR);
        } else {
            this.setColorFilter(DISABLED_COLOR);
        }
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (hasDepressedDrawable) {
				this.setImageDrawable(depressedDrawable);
		   } else {
			   this.setColorFilter(DISABLED_COLOR);
		   }
		   break;
		}
		case MotionEvent.ACTION_UP: {
			if (hasDepressedDrawable) {
				this.setImageDrawable(normalDrawable);
		   } else {
			   this.setColorFilter(NORMAL_COLOR);
		   }
		   break;
		}
		}
        return super.onTouchEvent(event);
	}

}
