package com.lqr.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for LQREmojiLibrary's MoonUtils (com.lqr.emoji, not served by any registry): puts the
 * text into the view, with each "[name]" whose picture is in a downloaded emotion pack
 * (StickerManager) drawn as an image span the size of the text.
 */
public class MoonUtils {

    private static final Pattern EMOJI = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static void identifyFaceExpression(Context context, TextView view, String text, int align) {
        if (view == null) {
            return;
        }
        if (text == null) {
            view.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int size = (int) view.getTextSize();
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            File file = StickerManager.getInstance().findEmoji(text.substring(matcher.start() + 1, matcher.end() - 1));
            if (file == null) {
                continue;
            }
            Drawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getPath()));
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, align), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
