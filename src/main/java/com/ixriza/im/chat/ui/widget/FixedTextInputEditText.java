/*
 * Text input whose getHint, on devices whose manufacturer string contains MEIZU and that run below
 * API 28, reads TextView's private mHint field by reflection. If the reflection throws, it falls
 * back to the normal hint.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

/**
 * Fix Meizu hint error:
 * on Meizu phones before SDK 28 the hint is read directly from TextView#mHint.
 * */
public class FixedTextInputEditText extends TextInputEditText{

    public FixedTextInputEditText(Context context) {
        super(context);
    }

    public FixedTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getHint() {
        // The manufacturer string is upper-cased so any casing matches, and the version check
        // limits the workaround to releases before P.
        if(Build.MANUFACTURER.toUpperCase().contains("MEIZU") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                return getSuperHintHack();
            } catch (Exception ignored) {
            }
        }
        return super.getHint();
    }

    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field hint = TextView.class.getDeclaredField("mHint");
        hint.setAccessible(true);
        return (CharSequence)hint.get(this);
    }
}
