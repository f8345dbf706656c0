/*
 * Finds and wires the shared title-bar views (title, back button, avatar, help button, network
 * banner, optional text button, bottom line and shadow) each time the content view is set, and
 * gives subclasses setters for them plus back-navigation and toast helpers. onContentChanged runs
 * initViews, so the setters without null checks work only after setContentView. The shadow flag is
 * kept in a field so that a value set before the layout exists is applied once the views are
 * found. The playback and worker-message hooks of PlayBackgroundActivity get empty or pass-through
 * bodies here.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class BaseCommonTitleActivity extends PlayBackgroundActivity {

    protected LinearLayout titleLayout;
    protected TextView titleText;
    protected ImageButton backButton;
    protected Button textButton;
    protected RoundedImageView avatarImage;
    protected ImageButton helpButton;
    protected RelativeLayout networkStateLayout;
    protected TextView networkStateText;
    private View bottomLine;
    private View shadowView;
    /**
     * One Toast shared by both toast methods, so a new message replaces the text of the one
     * already shown instead of creating another toast.
     */
    private Toast toast;
    /**
     * Kept so that initViews can apply a setShadowVisible call made before the shadow view was
     * found.
     */
    private boolean shadowVisible;

    @Override
    public void onContentChanged() {
        // Android calls this after setContentView, so every layout change binds the title views
        // again.
        super.onContentChanged();
        // Any exception from initViews, including its missing-view RuntimeExceptions, is printed
        // and swallowed. Views looked up after the failing lookup stay null, and the setters below
        // that skip null checks will then throw.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Two layout ids are tried for the title bar, and the one found gets its background alpha
        // reset to 255 (fully opaque).
        titleLayout = (LinearLayout) findViewById(R.id.CommonTitleAphaLL);
        if (titleLayout == null) {
            titleLayout = (LinearLayout) findViewById(R.id.ring_common_title_ll);
        }
        if (titleLayout != null) {
            Drawable mDrawable = titleLayout.getBackground();
            if (null != mDrawable) {
                mDrawable.setAlpha(255);
            }
        }
        titleText = (TextView) findViewById(R.id.ringtone_layer_title_text);
        if (titleText == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3aringtone_layer_title_text\u7684TextView");
        }
        backButton = (ImageButton) findViewById(R.id.ringtone_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3aringtone_layer_back_button\u7684ImageButton");
        }
        // Default back handling calls hideSoftKeyboard and then dispatches the shared back-key
        // down event through this activity's key handling. Subclasses replace it through
        // setBackClickListener.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard(BaseCommonTitleActivity.this);
                dispatchKeyEvent(backKeyEvent);
            }
        });
        // textButton is optional: it has no required-view check, and its setters below tolerate
        // null.
        textButton = (Button) findViewById(R.id.ringtone_layer_text_button);
        avatarImage = (RoundedImageView) findViewById(R.id.login_img);
        if (avatarImage == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3alogin_img\u7684RoundedImageView");
        }
        helpButton = (ImageButton) findViewById(R.id.ringtone_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3aringtone_layer_help_button\u7684ImageButton");
        }
        networkStateLayout = (RelativeLayout) findViewById(R.id.ringtone_layer_network_state);
        if (networkStateLayout == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3aringtone_layer_network_state\u7684TextView");
        }
        networkStateText = (TextView) findViewById(R.id.ringtone_layer_network_txt);
        if (titleText == null) {
            throw new RuntimeException("\u5fc5\u987b\u5305\u542bid\u4e3aringtone_layer_network_txt\u7684TextView");
        }

        bottomLine = findViewById(R.id.ringtone_layer_bottom_line);
        // Initialised only when DownloadServiceClient reports it is not yet initialised, using the
        // application context rather than this activity.
        if (DownloadServiceClient.isInitialized() == false) {
            DownloadServiceClient.init(getApplicationContext());
        }
        shadowView = findViewById(R.id.common_titile_shadow);
        if (shadowView != null) {
            shadowView.setVisibility(shadowVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Assumes initViews found titleText; called before setContentView, this throws a
     * NullPointerException.
     */
    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    protected void setAvatarImageVisible(Boolean imageVisibility) {
        if (imageVisibility == true) {
            avatarImage.setVisibility(View.GONE);
        }
        if (imageVisibility == false) {
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the default handler installed in initViews, which calls hideSoftKeyboard and
     * dispatches the back key.
     */
    protected void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackImageResource(int resource) {
        backButton.setImageResource(resource);
    }

    protected void setBottomLineVisible(Boolean lineVisibility) {
        if (bottomLine != null) {
            if (lineVisibility == true) {
                bottomLine.setVisibility(View.GONE);
            }
            if (lineVisibility == false) {
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * false uses INVISIBLE rather than GONE, so the button keeps its space in the title bar.
     */
    protected void setBackButtonVisible(Boolean imageVisibility) {
        if (imageVisibility == true) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (imageVisibility == false) {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike initViews, only the CommonTitleAphaLL id is tried when titleLayout is still null.
     */
    protected void resetTitleBackground() {
        if (titleLayout == null) {
            titleLayout = (LinearLayout) findViewById(R.id.CommonTitleAphaLL);
        }
        if (titleLayout != null) {
            Drawable mDrawable = titleLayout.getBackground();
            if (null != mDrawable) {
                mDrawable.setAlpha(255);
            }
        }
    }

    /**
     * Setting text also makes the optional button visible; nothing in this class hides it again.
     */
    public void setTextButtonText(String text) {
        if (textButton != null) {
            textButton.setVisibility(View.VISIBLE);
            textButton.setText(text);
        }
    }

    public void setTextButtonClickListener(View.OnClickListener listener) {
        if (textButton != null) {
            textButton.setOnClickListener(listener);
        }
    }

    public void setTitleBackgroundResource(int resid) {
        if (titleLayout != null) {
            titleLayout.setBackgroundResource(resid);
        }
    }

    public void setShadowVisible(boolean shadow) {
        this.shadowVisible = shadow;
        if (shadowView != null) {
            shadowView.setVisibility(shadow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * false uses INVISIBLE, so the help button keeps its space in the title bar.
     */
    protected void setHelpButtonVisible(Boolean imageVisibility) {
        if (imageVisibility == true) {
            helpButton.setVisibility(View.VISIBLE);
        }
        if (imageVisibility == false) {
            helpButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setNetworkStateVisible(Boolean imageVisibility) {
        if (imageVisibility == true) {
            networkStateLayout.setVisibility(View.GONE);
        }
        if (imageVisibility == false) {
            networkStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the context is non-null and ToolUtils reports a network. A null
     * context returns false without touching the banner.
     */
    public boolean checkNetwork(Context context) {
        if (context != null) {
            boolean isAvailable = ToolUtils.isNetworkAvailable(context);
            if (isAvailable == true) {
                setNetworkStateVisible(false);
                return true;
            }
            if (isAvailable == false) {
                setNetworkStateVisible(false);
                return false;
            }
        }
        return false;
    }

    @Override
    protected void updatePlaybackState() {

    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {

    }

    /**
     * One ACTION_DOWN back event, built once and reused by the default back button handler and by
     * exitActivity.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * true finishes this activity directly; false dispatches the back key event, so any back-key
     * handling in the class hierarchy runs.
     */
    protected void exitActivity(boolean change) {
        if (change) { // 直接返回上一界面
            finish();
        } else {
            dispatchKeyEvent(backKeyEvent);
        }
    }

    public void showToast(int id) {
        // Created lazily with this activity as context; whichever toast method runs first creates
        // the shared instance.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(id);
        toast.show();
    }

    public void showToastOnUiThread(final String text) {
        // Posting to the UI thread lets worker threads call this. If the shared toast does not
        // exist yet, it is built with the application context.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
                toast.setText(text);
                toast.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
