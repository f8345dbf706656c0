/*
 * Shows a non-cancelable agreement prompt whose body text carries clickable, green, non-underlined
 * links to the service agreement, privacy policy and children's privacy pages. The constructor
 * inflates the layout, sets the title, and fills the text view with the spannable built by
 * buildAgreementText; each link opens its page through PageNavigator. Neither back nor outside
 * touches close the dialog, so the caller must attach listeners with setOpenClickListener and
 * setCancelClickListener and dismiss from them.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.PageNavigator;

public class PrivacyPolicyDialog extends Dialog {
    private WebView webView;
    private ProgressBar progressBar;
    private View openButton;
    TextView openText;
    Context context;
    TextView titleView;
    private TextView cancelText;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        setContentView(R.layout.secret_ringtone_open);
        openText = (TextView) findViewById(R.id.permission_open_text);
        titleView = findViewById(R.id.title);
        cancelText=findViewById(R.id.permission_cancel);

        titleView.setText("协议与政策");
        // Without LinkMovementMethod the text view would not pass taps to the ClickableSpan
        // objects, and the links would do nothing.
        openText.setMovementMethod(LinkMovementMethod.getInstance());
        // Removes the highlight color of links when clicked.
        openText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        openText.setText(buildAgreementText(context));
        openText.setVisibility(View.VISIBLE);

        initWebView();
        openButton = findViewById(R.id.permission_open);

        // With both outside touches and back presses disabled, the only ways out are the open and
        // cancel views, whose listeners come from the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.baseWebView);
        progressBar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
    }

    /**
     * Assembles the text by appending plain and linked segments in order. For each linked segment
     * it records start as the builder length before appending, then spans from start to the new
     * length. For example, the opening segment is 24 characters (eight leading spaces plus
     * sixteen), so the first agreement title of 8 characters gets its spans over 24 to 32. Editing
     * an earlier segment shifts all later ranges on its own, since every start is read from the
     * builder.
     */
    private SpannableStringBuilder buildAgreementText(Context context) {
        SpannableStringBuilder privacyPoiityText = new SpannableStringBuilder();
        CharSequence zeroText = "        感谢您的信任和使用，动来电更新了";
        // Five separate span objects are needed even though links 1 and 3, and links 2 and 4, open
        // the same page: setting one span object on a Spannable a second time moves it instead of
        // adding a copy.
        ClickableSpan spanProtocol1  = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
               String strProtocol ="https://policy.example/help/protocol9.html";
                PageNavigator.openWebPage(context, strProtocol, false);


            }

            // Overrides the default link styling with no underline and the same green as the
            // foreground span applied alongside.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#11C379"));
            }
        };
        ClickableSpan spanProtocol2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String strProtocol ="https://policy.example/help/privacy9.html";
                PageNavigator.openWebPage(context, strProtocol, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#11C379"));
            }
        };

        ClickableSpan spanProtocol3  = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String strProtocol ="https://policy.example/help/protocol9.html";
                PageNavigator.openWebPage(context, strProtocol, false);


            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#11C379"));
            }
        };
        ClickableSpan spanProtocol4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String strProtocol ="https://policy.example/help/privacy9.html";
                PageNavigator.openWebPage(context, strProtocol, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#11C379"));
            }
        };

        ClickableSpan spanProtocol5 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openWebPage(context, "https://policy.example/help/child_privacy9.html", false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#11C379"));
            }
        };
        privacyPoiityText.append(zeroText);

        CharSequence firstText = "《用户服务协议》";
        int start=privacyPoiityText.length();
        privacyPoiityText.append(firstText);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link from growing when the next plain segment is
        // appended right at its end.
        privacyPoiityText.setSpan(spanProtocol1, start, privacyPoiityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies the same green a second way, so the title stays colored independently of the
        // clickable span's drawing override.
        privacyPoiityText.setSpan(new ForegroundColorSpan( Color.parseColor("#11C379")), start, privacyPoiityText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence twoText = "、";
        privacyPoiityText.append(twoText);

        CharSequence fourteenText = "《隐私政策》";
        start=privacyPoiityText.length();
        privacyPoiityText.append(fourteenText);
        privacyPoiityText.setSpan(spanProtocol2, start, privacyPoiityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPoiityText.setSpan(new ForegroundColorSpan( Color.parseColor("#11C379")), start, privacyPoiityText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence sixteenText = "，您可通过查看";
        privacyPoiityText.append(sixteenText);

        CharSequence thirteenText = "《用户服务协议》";
        start=privacyPoiityText.length();
        privacyPoiityText.append(thirteenText);
        privacyPoiityText.setSpan(spanProtocol3, start, privacyPoiityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPoiityText.setSpan(new ForegroundColorSpan( Color.parseColor("#11C379")), start, privacyPoiityText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence fourText = "、";
        privacyPoiityText.append(fourText);

        CharSequence fifteenText = "《隐私政策》";
        start=privacyPoiityText.length();
        privacyPoiityText.append(fifteenText);
        privacyPoiityText.setSpan(spanProtocol4, start, privacyPoiityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPoiityText.setSpan(new ForegroundColorSpan( Color.parseColor("#11C379")), start, privacyPoiityText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence fiveText = "了解更新内容。我们将严格按照隐私政策保护您的个人信息。\n\n";
        privacyPoiityText.append(fiveText);

        // The second paragraph follows the blank line appended above and starts with the same
        // eight-space indent as the first.
        CharSequence childText = "        如您未满14周岁，您还需要通知您的监护人共同阅读";
        privacyPoiityText.append(childText);

        // Only this link opens the children's privacy page, through spanProtocol5.
        CharSequence zsixteenText = "《动来电儿童隐私政策》";
        start=privacyPoiityText.length();
        privacyPoiityText.append(zsixteenText);
        privacyPoiityText.setSpan(spanProtocol5, start, privacyPoiityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPoiityText.setSpan(new ForegroundColorSpan( Color.parseColor("#11C379")), start, privacyPoiityText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence sixText = "，点击“同意”即表示您和您的监护人已阅读并同意全部条款。";
        privacyPoiityText.append(sixText);

        return privacyPoiityText;
    }




    /**
     * The open view is looked up in the constructor, so this works any time after construction;
     * the listener must dismiss the dialog itself.
     */
    public void setOpenClickListener(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }
    /**
     * Same contract as setOpenClickListener, applied to the cancel text.
     */
    public void setCancelClickListener(View.OnClickListener listener) {

        cancelText.setOnClickListener(listener);
    }
}
