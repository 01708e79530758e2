/*
 * A Button that gives touch feedback without a state-list drawable. On press it swaps in a
 * "depressed" background from XML if one is set, or else darkens the current background with a
 * color filter. On release it restores the background. It can also load a custom typeface from the
 * app's assets, and it uses the same darkening filter to show the disabled state.
 */
package com.drarevan.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.drarevan.lib.R;

public class CustomButton extends Button implements View.OnTouchListener {

    /**
     * Multiplies each color channel by 0x88/0xFF, which is about 53%, so the background looks
     * darker while pressed or disabled.
     */
    private static final LightingColorFilter DEPRESSED_FILTER = new LightingColorFilter(0xff888888, 0x00000001);

    /**
     * Keyed by typeface name and holding at most 12 entries, so buttons that use the same font
     * share one Typeface and do not reload the asset each time.
     */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

    private Drawable normalBackground;
    private Drawable depressedBackground;
    private boolean hasDepressedDrawable = false;

    public CustomButton(Context context) {
        super(context);
        init(null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The button registers itself as its own touch listener. Calling super means an overriding
        // setOnTouchListener is bypassed.
        super.setOnTouchListener(this);
        // Captured once at construction. This is the background that ACTION_UP restores, so a
        // background set later is replaced on the next release.
        normalBackground = getBackground();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            try {
                // Indexes 0 and 1 follow the attribute order declared in the CustomButton
                // styleable: the depressed drawable, then the font file name.
                depressedBackground = a.getDrawable(0);
                String typefaceName = a.getString(1);
                // Layout-editor previews skip the font because loading it from assets can fail
                // there.
                if (typefaceName != null && !"".equals(typefaceName) && !isInEditMode()) {
                    Typeface typeface = sTypefaceCache.get(typefaceName);
                    if (typeface == null) {
                        // The font is read from assets/fonts/, using the attribute value as the
                        // file name.
                        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceName);
                        sTypefaceCache.put(typefaceName, typeface);
                    }
                    setTypeface(typeface);
                    setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                }
                hasDepressedDrawable = depressedBackground != null;
            } finally {
                a.recycle();
            }
        }
    }

    @SuppressLint("NewApi")
	private void setMyBackground(Drawable drawable) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Drawable background = getBackground();
        if (background == null) {
            return;
        }
        // Disabling reuses the press filter, and enabling clears every filter, including one left
        // over from a press.
        if (enabled) {
            background.setColorFilter(null);
        } else {
            background.setColorFilter(DEPRESSED_FILTER);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (hasDepressedDrawable) {
                setMyBackground(depressedBackground);
            } else {
                Drawable background = getBackground();
                if (background != null) {
                    background.setColorFilter(DEPRESSED_FILTER);
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (hasDepressedDrawable) {
                setMyBackground(normalBackground);
            } else {
                Drawable background = getBackground();
                if (background != null) {
                    background.setColorFilter(null);
                }
            }
            break;
        }
        }
        // Delegating to onTouchEvent keeps normal press, click and focus handling after the
        // feedback change.
        return super.onTouchEvent(event);
    }
}
