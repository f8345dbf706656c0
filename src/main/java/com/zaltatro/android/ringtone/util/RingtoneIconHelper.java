/*
 * Shows or hides the paid tag beside ringtone and rank items, and renders HTML whose images are
 * drawable resources. The TextView setters funnel into show, and they return quietly when the view
 * is null. setIcon works on any View and only toggles visibility.
 */
package com.zaltatro.android.ringtone.util;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;

/**
 * The tag shown beside a ringtone in lists: "付费" for a paid ringtone, hidden otherwise.
 */
public class RingtoneIconHelper {

    public static void setIcons(TextView tagView, Ringtone ringtone) {
        if (tagView == null) {
            return;
        }
        // Paid when either is_np or the paid flag is 1; a null ringtone is shown as free.
        boolean paid = ringtone != null && (ringtone.is_np == 1 || ringtone.getIs_paid() == 1);
        show(tagView, paid);
    }

    public static void setIconsFor(Object host, TextView tagView, Ringtone ringtone) {
        setIcons(tagView, ringtone);
    }

    public static void setRankIcons(TextView tagView, RankInfo info) {
        if (tagView == null) {
            return;
        }
        show(tagView, info != null && info.is_np == 1);
    }

    public static void setRankIconsFor(Object host, TextView tagView, RankInfo info) {
        setRankIcons(tagView, info);
    }

    /** The paid mark on an icon view of a rank item. */
    public static void setIcon(Object host, View iconView, RankInfo info) {
        if (iconView != null) {
            // Only is_np decides here, and no text is written.
            iconView.setVisibility(info != null && info.is_np == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private static void show(TextView tagView, boolean paid) {
        if (paid) {
            // Only a paid item writes the text; a hidden tag keeps whatever text it had.
            tagView.setText("付费");
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /** Html text whose &lt;img src='id'&gt; tags are drawable resource ids. */
    public static void setHtmlWithImages(final TextView textView, String html) {
        textView.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    // The img source must be a decimal resource id; anything else, or a missing
                    // resource, throws and the catch returns null, so Html leaves the image out.
                    Drawable d = textView.getResources().getDrawable(Integer.parseInt(source));
                    // Html draws a drawable within its bounds, so they are set to the drawable's
                    // intrinsic size.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                } catch (Exception e) {
                    return null;
                }
            }
        }, null));
    }
}
