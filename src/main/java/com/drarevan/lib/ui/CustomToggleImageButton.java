/*
 * An ImageButton that keeps a selected flag and shows one of two image resources depending on it.
 * Taps can flip that flag when willChangeImageOnTap is set. Presses and the disabled state are
 * shown with a translucent black color filter. updateBtnImgState is the single place that maps the
 * flag to an image, and each setter that changes the flag or the images calls it.
 */
package com.drarevan.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class CustomToggleImageButton extends ImageButton implements View.OnTouchListener {

	private boolean isSelected;
	/**
	 * Both resource IDs are -1 until setImagesForSelectionStates stores real ones, and
	 * updateBtnImgState passes whichever value is stored.
	 */
	private int isSelectedResID;
	private int isNotSelectedResID;
	
	private boolean willChangeImageOnTap;
	
	/*
	 * Create CustomToggleImageButton programmatically
	 */
	public CustomToggleImageButton(Context context) {
		super(context);
		
		init();
	}

	/*
	 * Inflate CustomToggleImageButton object from xml
	 */
	public CustomToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	/*
	 * Inflate CustomToggleImageButton object from xml with default style attribute
	 */
	public CustomToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		isSelectedResID = -1;
		isNotSelectedResID = -1;
		isSelected = false;
		willChangeImageOnTap = false;
		
		// The button is its own touch listener.
		this.setOnTouchListener(this);
	}
	
    @Override
	public boolean onTouch(View v, MotionEvent m) {
		switch(m.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.setColorFilter(Color.argb(150, 0, 0, 0));
		   break;
		}
		case MotionEvent.ACTION_UP: {
			// Alpha 0 clears the visible tint. The selection flips only on release, so one full
			// tap toggles once.
			this.setColorFilter(Color.argb(0, 155, 155, 155));
			
			if (willChangeImageOnTap) {
				isSelected = !isSelected;
				updateBtnImgState();
			}
			
		   break;
		}
		}
        // Passing the event on keeps the normal click handling.
        return super.onTouchEvent(m);
	}
    
    /* (non-Javadoc)
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    if (enabled) {
	        this.setColorFilter(Color.argb(0, 155, 155, 155));
	    } else {
	        this.setColorFilter(Color.argb(150, 0, 0, 0));
	    }
	}
	
	public void setEnabledWithColorOption(boolean enabled, boolean changeColor) {
	    super.setEnabled(enabled);
	    // With changeColor false the tint is cleared whatever the enabled state. With true the
	    // current filter is left as it is.
	    if (changeColor == false) {
	    	this.setColorFilter(Color.argb(0, 155, 155, 155));
	    } 

	}

    /**
     * src1 is shown when selected and src2 when not. The image is refreshed immediately.
     */
    public void setImagesForSelectionStates(int src1, int src2) {
        isSelectedResID = src1;
        isNotSelectedResID = src2;
		
		updateBtnImgState();
    }
	
    public void setIsSelected(boolean inIsSelected) {
    	isSelected = inIsSelected;
    	
    	updateBtnImgState();
    }
	
	public boolean getIsSelected() {
	    return isSelected;
	}
	
	public void setWillChangeImageOnTap(boolean x) {
		willChangeImageOnTap = x;
	}
	
	private void updateBtnImgState() {
		if (isSelected) {
			this.setImageResource(isSelectedResID);
		} else {
			this.setImageResource(isNotSelectedResID);
		}
		
	}
}
