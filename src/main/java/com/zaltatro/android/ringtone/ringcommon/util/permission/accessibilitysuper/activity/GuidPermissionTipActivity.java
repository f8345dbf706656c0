/*
 * Shows a two-line permission hint over a dimmed background, optionally with a picture chosen by
 * device brand. onCreate sets the layout and status bar, and bindViews caches the views and wires
 * both close controls. setupGuideImage then fills the views from the intent extras, so it must run
 * after bindViews, because it uses the cached fields. Like the other tip screens, it finishes when
 * paused, so leaving for a settings page closes it.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;

public class GuidPermissionTipActivity extends Activity {

    private View rootView;
    private TextView firstLineText;
    private TextView secondLineText;
    private ImageView guideImage;
    private View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidpermission_main);
        StatusBarUtil.setTranslucentStatusBar(this, StatusBarUtil.MODE_COLOR);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_50));
        View rootView = findViewById(R.id.activity_main);
        bindViews(rootView);
        setupGuideImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing on pause means the hint never waits in the back stack while the user is
        // elsewhere.
        finish();
    }

    private void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.activity_main);
        guideImage = (ImageView) rootView.findViewById(R.id.iv_guide_pic);
        firstLineText = (TextView) rootView.findViewById(R.id.content_tips_secondary_txt1);
        secondLineText = (TextView) rootView.findViewById(R.id.content_tips_secondary_txt2);
        closeButton = rootView.findViewById(R.id.iv_guide_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupGuideImage() {
        // Starts from a default drawable that is kept whenever no branch below matches the
        // reported brand.
        int imageResId = R.drawable.guide_huawei;
        Intent intent = getIntent();
        // The extra keys must match the ones GuidTipLauncher writes, including the "scecondLine"
        // spelling; a missing extra yields null, which the TextView shows as an empty line.
        String firstLineCon = intent.getStringExtra("firstLine");
        String secondLineCon = intent.getStringExtra("scecondLine");
        // needimg defaults to false, so a caller that omits it gets a hidden picture, though the
        // image resource is still assigned below.
        boolean needimg = intent.getBooleanExtra("needimg", false);
        if (needimg) {
            guideImage.setVisibility(View.VISIBLE);
        } else {
            guideImage.setVisibility(View.GONE);
        }

        firstLineText.setText(firstLineCon);
        secondLineText.setText(secondLineCon);
        // The first and last branches assign the same drawable as the default, so those brands
        // look the same as any brand not tested.
        PhoneHelper.PhoneBrands os = PhoneHelper.getBrand();
        if (os == PhoneHelper.PhoneBrands.HUAWEI) {
            imageResId = R.drawable.guide_huawei;
        } else if (os == PhoneHelper.PhoneBrands.MIUI || os == PhoneHelper.PhoneBrands.MIUI_V6) {
            imageResId = R.drawable.guide_xiaomi;
        } else if (os == PhoneHelper.PhoneBrands.Meizu) {
            imageResId = R.drawable.guide_meizu;
        } else if (os == PhoneHelper.PhoneBrands.OPPO) {
            imageResId = R.drawable.guide_oppo;
        } else if (os == PhoneHelper.PhoneBrands.VIVO) {
            imageResId = R.drawable.guide_vivo;
        } else if (os == PhoneHelper.PhoneBrands.EmotionUI || os == PhoneHelper.PhoneBrands.EmotionUI_3) {
            imageResId = R.drawable.guide_huawei;
        }

        guideImage.setImageResource(imageResId);
    }
}
