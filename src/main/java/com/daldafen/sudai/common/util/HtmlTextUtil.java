/*
 * Turns HTML into styled text with Html.fromHtml, optionally resolving img tags to drawable
 * resources whose ids are given as the src value.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * HTML 文本转为可显示的文字
 */
public class HtmlTextUtil {

    /**
     * imageGetter 可为 null
     */
    public static SpannableStringBuilder fromHtml(String html, Html.ImageGetter imageGetter) {
        return new SpannableStringBuilder(Html.fromHtml(html, imageGetter, null));
    }

    /**
     * 以 {@code <img src='资源id'>} 引用 drawable 资源的 HTML
     */
    public static SpannableStringBuilder fromHtml(final Context context, String html) {
        return fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // src must be a decimal resource id; a non-numeric value throws
                // NumberFormatException.
                Drawable drawable = ContextCompat.getDrawable(context, Integer.parseInt(source));
                // A Drawable's bounds start out empty, so without this the image span would be
                // drawn at zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        });
    }
}
