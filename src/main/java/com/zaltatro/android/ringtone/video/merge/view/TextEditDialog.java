/*
 * Full-screen dialog for entering overlay text with a colour, an alignment and a font mode. The
 * colour row is built from ColorPalette with one ColorPickerView per entry. The alignment button
 * cycles centre, start and end, and the mode button toggles between mode 0 and mode 1. Confirm or
 * a tap on the root view submits the text, colour, gravity and mode through TextStyleListener.
 * setContent preloads an existing style but needs the views from onCreate. The keyboard opens
 * shortly after the dialog is attached to the window.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * 添加文字弹窗
 */
public class TextEditDialog extends Dialog {

    public TextEditDialog(@NonNull Context context, TextStyleListener styleListener) {
        super(context, R.style.dialog);
        this.textListener = styleListener;
    }

    private LinearLayout colorLayout;
    private final TextStyleListener textListener;
    private ModeEditText editText;
    private ImageView gravityIcon;
    private View fontStyleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_video_text);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both sizes are set to MATCH_PARENT on the window's own attributes object so the
            // dialog covers the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gravityIcon = (ImageView) findViewById(R.id.gravity);
        gravityIcon.setOnClickListener(new View.OnClickListener() {

            // The counter starts at 0 and setContent does not reset it, so the first tap always
            // gives START, then END, then CENTER, whatever gravity was loaded.
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                clickCount++;
                // The modulo keeps the index within the three-entry gravities array: clickCount 4
                // gives index 1, START.
                editText.setGravity(gravities[clickCount % 3]);
                updateGravityIcon();
            }
        });

        fontStyleButton = findViewById(R.id.font_style);

        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode switches only between 0 and 1; the button's selected state mirrors mode 1.
                if (editText.getMode() == 0) {
                    editText.setMode(1);
                    fontStyleButton.setSelected(true);
                } else {
                    editText.setMode(0);
                    fontStyleButton.setSelected(false);
                }
            }
        });

        // A tap on the root area submits just as confirm does, so it also triggers the empty-text
        // check.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        editText = (ModeEditText) findViewById(R.id.edit_text);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setupColors();
    }

    /**
     * This is an instance initializer, so the array exists before onCreate; its order sets the
     * alignment cycle.
     */
    private final int[] gravities = new int[]{Gravity.CENTER, Gravity.START, Gravity.END};

    private void submit() {
        final String text = editText.getText().toString();
        // Empty text shows a toast and leaves the dialog open without calling the listener.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(getContext(), "您还没输入文字呢~");
            return;
        }
        // Colour, gravity and mode are read back from the edit text, so they reflect the latest
        // picks or setContent.
        textListener.onStyled(text, editText.getColor(), editText.getGravity(), editText.getMode());
        dismiss();
    }

    ColorPickerView.OnColorSelectListener colorListener = new ColorPickerView.OnColorSelectListener() {
        @Override
        public void onColorSelected(ColorPickerView colorPickerView, int color) {
            // Before onCreate has assigned editText, a colour pick does nothing.
            if (editText != null) {
                editText.setTextColor(color);
                int childCount = colorLayout.getChildCount();
                // Every swatch is reset to scale 1 and the picked one is enlarged to 1.2, so only
                // one looks selected.
                for (int i = 0; i < childCount; i++) {
                    View v = colorLayout.getChildAt(i);
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                colorPickerView.setScaleX(1.2f);
                colorPickerView.setScaleY(1.2f);
            }
        }
    };

    private void setupColors() {
        colorLayout = (LinearLayout) findViewById(R.id.color_ll);
        for (int i = 0; i < ColorPalette.colors.length; i++) {
            ColorPickerView colorPickerView = new ColorPickerView(getContext());
            colorPickerView.setColor(ColorPalette.colors[i]);
            // Width 0 with weight 1 makes the swatches share the row width equally, each 20 dp
            // tall.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ToolUtils.dip2px(getContext(), 20));
            layoutParams.weight = 1;
            colorPickerView.setLayoutParams(layoutParams);
            colorLayout.addView(colorPickerView);
            colorPickerView.setOnSelectColorListener(colorListener);
        }
    }

    /**
     * editText and fontStyleButton are assigned in onCreate, so this must be called after the
     * dialog is created.
     */
    public void setContent(String text, int mode, int color, int gravity) {
        editText.setText(text);
        editText.setMode(mode);
        editText.setGravity(gravity);
        editText.setTextColor(color);
        if (mode == 0) {
            fontStyleButton.setSelected(false);
        } else {
            fontStyleButton.setSelected(true);
        }
        updateGravityIcon();
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // editText is still null if this runs before onCreate, and then no keyboard is requested.
        if (editText != null) {
            // After a 200 ms delay the soft keyboard is shown and the cursor is placed after the
            // last character.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    service.showSoftInput(editText, 0);
                    editText.setSelection(editText.getText().length());
                }
            }, 200);
        }
    }

    private void updateGravityIcon() {
        if (editText != null) {
            final int gravity = editText.getGravity();
            // CENTER is tested first; after that, a gravity with all of END's bits set shows the
            // end icon. START shares the relative flag and the LEFT bit but lacks END's other
            // bits, so it shows the start icon.
            if (gravity == Gravity.CENTER) {
                gravityIcon.setImageResource(R.drawable.video_icon_txt_style1);
            } else if ((gravity & Gravity.END) == Gravity.END) {
                gravityIcon.setImageResource(R.drawable.video_icon_txt_style3);
            } else {
                gravityIcon.setImageResource(R.drawable.video_icon_txt_style2);
            }
        }
    }

    public interface TextStyleListener {
        void onStyled(String text, int color, int gravity, int mode);
    }
}
