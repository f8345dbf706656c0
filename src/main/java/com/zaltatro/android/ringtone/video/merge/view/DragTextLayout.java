/*
 * Hosts draggable text children and turns touch gestures on them into moves, rotations and pinch
 * scaling, then can flatten everything it shows into a PNG file. On ACTION_DOWN a DragTextView
 * marks itself touched. In the plain-touch case it returns false, so by normal Android dispatch
 * the event reaches this layout's onTouchEvent. That method picks the topmost touched child as
 * activeTextView and drives it until ACTION_UP. showTextDialog builds one TextEditDialog; its
 * callback adds a new child, or updates the child that the edit listener stored in editingView.
 * getTarget needs draw to have run once, because draw allocates the offscreen layer.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.sourcemix.config.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 容许拖动的 动态文本
 */
@TargetApi(18)
public class DragTextLayout extends RelativeLayout {
    /**
     * Set on the first draw so the layer bitmap is allocated only once, at the size the view has
     * at that moment; later size changes do not resize it.
     */
    private boolean drawn;
    /**
     * Its CLEAR transfer mode wipes the layer to fully transparent before each export, so earlier
     * output does not show through.
     */
    private Paint clearPaint;
    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    /**
     * Child driven by the current gesture; null between gestures, and only assigned on ACTION_DOWN
     * while still null.
     */
    private DragTextView activeTextView;

    /**
     * Previous first-pointer position; -1 means no reference yet, so the next MOVE only records a
     * position instead of moving the child.
     */
    private float lastTouchX;
    private float lastTouchY;

    long touchStartTime;
    /**
     * Last angle of the line between two pointers, in the range 0 to 360; -1 means no sample yet.
     */
    private float rotationAngle = -1;
    /**
     * Pointer spacing when the second finger landed; pinch scale is measured against this fixed
     * value rather than step by step.
     */
    private double lastDistance = -1;
    /**
     * Child scale captured when the second finger landed; each pinch step multiplies it by the
     * spacing ratio.
     */
    private float initialScale = 1.0f;

    private Bitmap deleteIcon,alterIcon,stretchIcon;

    /**
     * Created lazily by showTextDialog; until then onEdit only hides the child.
     */
    private TextEditDialog textStyleDialog;

    /**
     * Child being edited in the dialog and hidden meanwhile; null means the dialog's result
     * becomes a new child.
     */
    private DragTextView editingView;

    public DragTextLayout(Context context) {
        super(context);
        initView();
    }

    public DragTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Clears the will-not-draw flag so the overridden draw runs for this layout and can
        // allocate the layer; the three icons are decoded once here and shared with every child
        // through bitmapProvider.
        setWillNotDraw(false);
        Paint mLayerPaint = new Paint();
        mLayerPaint.setAntiAlias(true);
        setLayerPaint(mLayerPaint);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_txt_delete);
        alterIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_txt_alter);
        stretchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_txt_stretch);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action is needed to see secondary-pointer events. For example, pointers at
        // (0,0) and (30,40) give a starting spacing of 50, and the drag reference is reset so the
        // view does not jump on the next move.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                double deltaX = event.getX(0) - event.getX(1);
                double deltaY = event.getY(0) - event.getY(1);
                lastDistance = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                lastTouchX = lastTouchY = -1;
                initialScale = activeTextView.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch and rotation, so a later second finger
                // starts from fresh baselines.
                lastDistance = -1;
                initialScale = 1.0f;
                rotationAngle = -1;
                lastTouchX = lastTouchY = -1;
                break;
        }

        // The unmasked action is used here, so secondary-pointer events, which carry index bits,
        // match none of these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = System.currentTimeMillis();
                int childCount = getChildCount();
                // Walks from the last child, which is drawn on top, so the topmost touched child
                // wins; every other child, including further touched ones, loses its handles.
                for ( int i = childCount - 1; i >= 0; i --) {
                    View childView = getChildAt(i);
                    if (childView instanceof DragTextView) {
                        DragTextView textView = (DragTextView) childView;
                        if (textView.isTouched() && activeTextView == null) {
                            activeTextView = textView;
                            lastTouchX = lastTouchY = -1;
                        } else {
                            textView.hideHandles();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastDistance = -1;
                rotationAngle = -1;
                lastTouchX = lastTouchY = -1;
                // 短按视为点击
                if (System.currentTimeMillis() - touchStartTime < 100) {
                    // A quick tap opens the editor only when pendingMenu is still set from the
                    // previous release, that is, a second tap within 1.5 s while the handles
                    // remain; the first tap only selects.
                    activeTextView.showMenuIfPending();
                }
                activeTextView.setTouched(false);
                activeTextView = null;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeTextView != null) {
                    // A stored value of -1 means no sample; a previous position at exactly 0 is
                    // treated the same way.
                    if (lastTouchX > 0 && lastTouchY > 0) {
                        float detaY = event.getY() - lastTouchY;
                        float detaX = event.getX() - lastTouchX;

                        Log.e("z", "detaX:" + detaX + " detaY:" + detaY);

                        // Moves by the pointer delta: moving from (100,200) to (110,195) shifts
                        // the child by +10 and -5.
                        activeTextView.setX(detaX + activeTextView.getX());
                        activeTextView.setY(detaY + activeTextView.getY());
                    }
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();


                    // Rotation uses the angle of the vector from pointer 1 to pointer 0, mapped to
                    // 0 to 360 (for example, -30 becomes 330), and applies only the change since
                    // the previous sample.
                    if (event.getPointerCount() == 2) {
                        float w = event.getX(0) - event.getX(1);
                        float h = event.getY(0) - event.getY(1);

                        Log.e("z", "w:" + w + " h:" + h);

                        double angle = Math.toDegrees(Math.atan2(h, w));
                        if (angle < 0) {
                            angle = 360 + angle;
                        }
                        if (rotationAngle >= 0) {
                            activeTextView.setRotation(activeTextView.getRotation() + (float)angle - rotationAngle);
                        }
                        rotationAngle = (float) angle;

                        Log.e("z", "ro:" + activeTextView.getRotation());


                        double distance = Math.sqrt(Math.pow(w, 2) + Math.pow(h,2));
                        // Scale is absolute relative to the spacing at finger-down: spacing 50
                        // growing to 100 with initialScale 1.5 gives 3.0, which DragTextView then
                        // clamps to the range 0.2 to 5.
                        if (lastDistance > 0) {
                            double scale = distance / lastDistance;
                            activeTextView.setScaleX((float) scale * initialScale);
                            activeTextView.setScaleY((float) scale * initialScale);
                        }
                    }
                }
                break;
        }

        // Consumes the whole gesture while a child is active; otherwise it falls back to the
        // RelativeLayout handling.
        boolean result = activeTextView != null;
        return result || super.onTouchEvent(event);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!drawn) {
            drawn = true;
            layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layerBitmap);
        }
    }

    /**
     * 获得最终处理output
     *
     * @return 输出文件路径，没有文本时为 null
     */
    public String getTarget() {
        // With no children it returns null without touching the layer. Otherwise it clears the
        // layer and hides every child's border and icons before rendering, so they do not appear
        // in the output.
        int childCount = getChildCount();
        if (childCount > 0) {
            layerCanvas.drawPaint(clearPaint);
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof DragTextView) {
                    ((DragTextView) child).hideHandles();
                }
            }
            // This draws the whole view hierarchy, with the selection handles hidden above, into
            // the layer.
            draw(layerCanvas);
            // The file name is fixed, so each export overwrites the previous one. PNG ignores the
            // quality value. A write failure is only printed, and the path is still returned.
            String targetPath = StorageDirs.getInstance().uploadDir + File.separator +"testcover";
            try {
                File f = new File(targetPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(targetPath);
                layerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return targetPath;
        }
        return null;
    }

    /**
     * Each new child gets 25dp text. Only Gravity.CENTER centers it both ways; a value with all
     * START bits set sits vertically centered at the left, and anything else sits vertically
     * centered at the right.
     */
    public void addTextView(String text, int color, int gravity, int mode) {
        DragTextView textView = new DragTextView(getContext());
        textView.setText(text);
        textView.setModeAndColor(mode, color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (gravity == Gravity.CENTER) {
            params.addRule(CENTER_IN_PARENT);
        } else if ((gravity & Gravity.START) == Gravity.START) {
            params.addRule(CENTER_VERTICAL);
        } else {
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_RIGHT);
        }
        textView.setGravity(gravity);
        // Padding of two and a half PADDING leaves room inside the child's own bounds for the
        // border, which is inset by PADDING, and for the corner icons that reach PADDING beyond
        // it; with PADDING 10 this is 25.
        int padding = ModeEditText.PADDING * 2 + ModeEditText.PADDING/2;
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(params);
        textView.setOnGetResListener(bitmapProvider);
        textView.setOnClickFunctionListener(functionListener);
        addView(textView);
    }


    public Bitmap getBitmap() {
        // Holds the last export from getTarget, or a blank layer before any export; it is null
        // until the first draw.
        return layerBitmap;
    }

    /**
     * Joins every child's text with a trailing comma, so two children "a" and "b" give "a,b,";
     * with no children it returns null.
     */
    public String getTxt(){
        int childCount = getChildCount();
        if (childCount > 0){
            StringBuilder builder =new StringBuilder("");
            for (int i = 0;i<childCount;i++){
                builder.append(((DragTextView)getChildAt(i)).getText()).append(",");
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Shared by every child: delete removes the child, and edit hides it and loads its text, mode,
     * color and gravity into the dialog.
     */
    DragTextView.OnFunctionClickListener functionListener = new DragTextView.OnFunctionClickListener() {
        @Override
        public void onDelete(DragTextView textView) {
            removeView(textView);
        }

        @Override
        public void onEdit(DragTextView textView) {
            textView.setVisibility(INVISIBLE);
            if (textStyleDialog != null) {
                editingView = textView;
                textStyleDialog.setContent(textView.getText().toString(), textView.getMode(), textView.getColor(), textView.getGravity());
                textStyleDialog.show();
            }
        }
    };

    /**
     * Hands every child the same three icon bitmaps decoded in initView, so each one does not
     * decode its own copy.
     */
    DragTextView.BitmapProvider bitmapProvider = new DragTextView.BitmapProvider() {
        @Override
        public Bitmap getDeleteIcon() {
            return deleteIcon;
        }

        @Override
        public Bitmap getAlterIcon() {
            return alterIcon;
        }

        @Override
        public Bitmap getStretchIcon() {
            return stretchIcon;
        }
    };

    public void showTextDialog(Activity activity) {
        // The dialog and its listeners are built once and stay tied to the first Activity passed;
        // later calls reuse them and clear the old text first.
        if (textStyleDialog == null) {
            textStyleDialog = new TextEditDialog(activity, new TextEditDialog.TextStyleListener() {
                @Override
                public void onStyled(String text, int color, int align, int mode) {
                    // Without an edit in progress the result becomes a new child; otherwise the
                    // hidden child is restored and restyled in place.
                    if (editingView == null) {
                        addTextView(text, color, align, mode);
                    } else {
                        editingView.setVisibility(VISIBLE);
                        editingView.setModeAndColor(mode, color);
                        editingView.setText(text);
                        editingView.setGravity(align);
                        editingView = null;
                    }
                }
            });

            textStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Covers a dismiss without a result, so an edited child hidden by onEdit
                    // becomes visible again.
                    if (editingView != null) {
                        editingView.setVisibility(VISIBLE);
                    }
                    editingView = null;
                }
            });
        }
        textStyleDialog.clearText();

        // The dialog is not shown over a finishing Activity, but the click event is reported in
        // either case.
        if (!activity.isFinishing()) {
            textStyleDialog.show();
        }
        EventReporter.getInstance().report(new ReportEvent(activity, TrackEvent.VIDEO_EDIT_TEXT_ICON_CLICK));
    }
}
