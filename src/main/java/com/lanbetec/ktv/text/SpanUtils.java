/*
 * Turns an HTML string into styled text, or, when parsing fails, into the raw text with web links
 * made clickable.
 */
package com.lanbetec.ktv.text;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import com.lanbetec.ktv.html.HtmlParser;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class SpanUtils {

    private static WeakReference<Resources> cachedResources = null;

    /**
     * Matches "[p", then one or more non-space characters taken lazily, up to the first "]".
     */
    public static final Pattern tagPattern = Pattern.compile("\\[p(\\S+?)\\]");

    public static CharSequence toSpannable(Context context, String html, int fontSize) {
        Spannable spannable;
        try {
            // The cast requires a SpannableStringBuilder from the parser; any other type throws
            // ClassCastException and takes the fallback path.
            spannable = (SpannableStringBuilder) HtmlParser.fromHtml(html);
        } catch (Exception e) {
            spannable = SpannableString.valueOf(html);
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        return spannable;
    }
}
