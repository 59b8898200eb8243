/*
 * Wraps the text in one span covering all of it, draws it in the given colour and passes taps to
 * the listener. Taps only arrive when the TextView routes touches through LinkMovementMethod.
 */
package com.garvorio.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A text in one colour that calls its listener when tapped, for appending to a TextView whose
 * movement method is LinkMovementMethod.
 */
public class ClickableSpannableString extends SpannableString {

    public interface OnSpanClickListener {
        void onSpanClick();
    }

    public ClickableSpannableString(String text, final int color, final OnSpanClickListener listener) {
        super(text);
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onSpanClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base call applies the link colour and underline first. Setting the colour
                // after it lets the given colour win while the underline stays.
                super.updateDrawState(ds);
                ds.setColor(color);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
