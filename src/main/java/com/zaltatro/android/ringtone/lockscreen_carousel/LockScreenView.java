/*
 * Full-screen lock screen layout for an alarm: a clock and date header, a shimmering slide hint,
 * and a background picture taken from preferences. Touches drive a small state machine.
 * ACTION_DOWN turns on a hardware layer and, near the bottom edge, arms a long press that forces
 * vertical mode. Once movement passes touch slop, the gesture locks to one axis. On release, a
 * Scroller stepped by settleRunnable settles a horizontal drag, and calls OnHideListener.onHide if
 * the drag counted as an unlock. Tapping the tip snoozes the alarm and hides the screen; tapping
 * the header pulses it.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LockScreenView extends RelativeLayout implements View.OnClickListener {
    private View sliderLine;
    private Context context;
    /**
     * Both the unlock settle and the tip click call this listener, so it must be set before either
     * can happen. LockScreenWindow sets it in its constructor.
     */
    private LockScreenView.OnHideListener mhideLockscreenListener;
    /**
     * Millis of the last updateClock call, 0 until then. updateClock rebuilds the date text only
     * when this is unset or falls on another day.
     */
    private long lastUpdateTime;
    private String timeText;
    private String dateText;
    // -1 undecided, 0 horizontal slide, 1 vertical slide
    protected int slideState;
    /**
     * Current horizontal offset in pixels, kept within plus or minus slideDistance. Each drag move
     * adds to it, and the settle animates it back to 0 or out to an edge.
     */
    protected float slideOffset;
    private SliderTextView sliderText;
    private ImageView wallpaper;
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * Half the screen width in pixels and the full travel of a horizontal drag: a 1080 px wide
     * screen gives 540.
     */
    private int slideDistance;
    private TextView headText;
    private final int maxFlingVelocity;
    private int navBarHeight;
    private boolean dragging;
    /**
     * Starts at 200 and is multiplied by density in the constructor, so on a density-3 screen it
     * becomes 600 px. bottomWidgetRunnable compares the scroller's Y against it.
     */
    private int bottomThreshold = 200;
    /**
     * While true, every drag is treated as vertical. A release without a drag clears it and shows
     * the slider again.
     */
    private boolean bottomWidgetHidden;
    private TextView tipText;
    private ImageView blurBackground;
    private boolean hasMask;
    /**
     * Its alpha follows the drag: 0 at rest and 255 at a full slide. Every use checks it for null.
     */
    private BitmapDrawable backgroundDrawable;
    private int screenWidth, screenHeight;
    private final float density;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
     * starts with fresh samples.
     */
    private VelocityTracker velocityTracker;
    /**
     * Raw screen coordinates of the previous event. They are reset after every move, so each MOVE
     * delta is incremental rather than measured from the first touch.
     */
    private float downX, downY;
    /**
     * Set on release when the drag counts as an unlock. settleRunnable consumes it when the
     * scroller finishes, and resetSlider clears it.
     */
    private boolean unlockPending;

    public OnHideListener getMhideLockscreenListener() {
        return mhideLockscreenListener;
    }

    public void setMhideLockscreenListener(LockScreenView.OnHideListener mhideLockscreenListener) {
        this.mhideLockscreenListener = mhideLockscreenListener;
    }

    /**
     * Reads touch slop and maximum fling velocity from ViewConfiguration and sizes the slide from
     * the screen. The Scroller uses the quintic ease-out, so a settle starts fast and slows toward
     * its end.
     */
    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        scroller = new Scroller(getContext(), new EaseOutQuintInterpolator());
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        screenWidth = ToolUtils.getScreenWidth(context);
        screenHeight = ToolUtils.getScreenHeight(context);
        slideDistance = (int) (screenWidth * 0.5f);
        density = getResources().getDisplayMetrics().density;
        bottomThreshold = (int) (bottomThreshold * density);

        // When this is not zero, onFinishInflate adds it to the bottom margins of the slider and
        // its line.
        navBarHeight = new NavBarHelper(context).getNavBarHeight();
    }

    /**
     * Posted 300 ms after a DOWN near the bottom edge; a MOVE past slop or a release removes it
     * first. If it does run, the gesture becomes a vertical drag without having passed touch slop.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            slideState = 1;
        }
    };

    /**
     * Runs once per frame through post(this) while the Scroller is still moving. For a horizontal
     * gesture it applies the same alpha and translation math as a MOVE, so the released slider
     * glides on from where it was dropped.
     */
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            boolean settleAnimRunning = scroller.computeScrollOffset();
            if (settleAnimRunning) {
                if (slideState == 0) {
                    float offsetX = scroller.getCurrX();
                    // With slideDistance 540 and offsetX 270, scale is 0.5 and the background
                    // alpha becomes 127. The header then moves left by half of (540 + half its
                    // width), and the slider moves right by the same share of its own sum.
                    float scale = offsetX / slideDistance;
                    float alphaScale = Math.abs(scale);
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setAlpha((int) (255 * alphaScale));
                    }
                    headText.setTranslationX(-(slideDistance + headText.getWidth() * 0.5f) * scale);
                    sliderText.setTranslationX(scale * (slideDistance + sliderText.getWidth() * 0.5f));
                    slideOffset = offsetX;
                }
                post(this);
            } else {
                // The unlock waits until the animation has ended, so the slider visibly reaches
                // the edge first. Clearing the flag first means a later settle cannot unlock
                // again. Tone flag 0 is what lets LockScreenWindow.onHide reschedule a repeating
                // alarm.
                if (unlockPending) {
                    unlockPending = false;
                    // 关闭锁屏，解锁
                    RingtoneSettings.setAlarmTone(getContext(), "0");
                    Logger.logDebugTagged("mytest", "解锁");
                    mhideLockscreenListener.onHide();
                }
                // Drops the hardware layer set on ACTION_DOWN once a horizontal settle is done.
                if (slideState == 0) {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
            }
        }
    };
    /**
     * Runs per frame in vertical mode while the scroller runs. It hides the slider and its line
     * while the current Y is below bottomThreshold and shows them otherwise. It reposts itself
     * until the scroller finishes, then drops the layer.
     */
    private Runnable bottomWidgetRunnable = new Runnable() {
        @Override
        public void run() {
            boolean settleAnimRunning = scroller.computeScrollOffset();
            if (settleAnimRunning) {
                if (slideState == 1) {
                    int currY = scroller.getCurrY();
                    if (currY < bottomThreshold) {
                        setBottomWidget(GONE);
                    } else {
                        setBottomWidget(VISIBLE);
                    }
                }
                post(this);
            } else {
                setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    };


    public LockScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups need the inflated layout, so they happen here rather than in the
        // constructor.
        super.onFinishInflate();
        sliderText = (SliderTextView) findViewById(R.id.lockscreen_slider);
        wallpaper = (ImageView) findViewById(R.id.lock_screen_wallpaper);
        headText = (TextView) findViewById(R.id.lock_screen_head);
        tipText = (TextView) findViewById(R.id.lock_screen_tip);
        blurBackground = (ImageView) findViewById(R.id.lock_screen_blurbg);
        String picPath = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication()
                .getApplicationContext(), PrefKeys.actionAlarmBackgroundPictureKey);

        // With no saved picture path the background view falls back to black, but the load call
        // still runs with that empty path.
        if (TextUtils.isEmpty(picPath)) {
            blurBackground.setBackgroundColor(Color.BLACK);
        }
        ImageLoader.loadImage(picPath, blurBackground);
        tipText.setOnClickListener(this);
        headText.setOnClickListener(this);
        sliderLine = findViewById(R.id.lockscreen_slider_line);
        if (navBarHeight != 0) {
            ((RelativeLayout.LayoutParams) sliderText.getLayoutParams()).bottomMargin += navBarHeight;
            ((RelativeLayout.LayoutParams) sliderLine.getLayoutParams()).bottomMargin += navBarHeight;
            requestLayout();
        }
    }

    /**
     * Formats the time as HH:mm or hh:mm according to the system 24-hour setting. The date is
     * rebuilt only on the first call or when lastUpdateTime is from another day, so ticks within
     * the same day reuse dateText.
     */
    public void updateClock() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(DateFormat.is24HourFormat(getContext())
                ? "HH:mm" : "hh:mm", Locale.getDefault());
        timeText = formatter.format(calendar.getTime()).trim();
        if (lastUpdateTime <= 0 || !DateUtils.isToday(lastUpdateTime)) {
            // update date
            int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekIndex is 0 to 6 and
            // picks one string resource (a Wednesday, 4, gives 3). The date then reads month
            // (0-based MONTH plus 1), day, weekday and lunar text.
            String weekText = getResources().getString(CarouselIcons.iconResIds[weekIndex]);
            String chineseCalendar = new ChineseCalendar().getLunarDateText();
            dateText = String.format("%s月%s日 %s %s", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), weekText, chineseCalendar);
        }
        headText.setText(buildHeadText());
        // Stored after the text is built, so the next call compares against this tick.
        lastUpdateTime = calendar.getTimeInMillis();
    }

    /**
     * Both spans are set before dateText is appended and are exclusive at the end. Only the time
     * and its newline get the 66 dip size and the typeface; the date keeps the view's own style.
     * timeText and dateText must already be set by one of the update methods.
     */
    public CharSequence buildHeadText() {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(timeText);
        str.append("\n");
        int textSize = 66;
        str.setSpan(new AbsoluteSizeSpan(textSize, true), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new TypefaceSpan("fonts/Roboto-Thin.ttf"), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(dateText);
        return str;
    }

    public void setSliderAnim(boolean z) {
        sliderText.setAnim(z);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Stores tone flag 1, cancels the scheduled alarm, writes the repeat days back
            // unchanged, then hides. Because the flag is not 0, LockScreenWindow.onHide skips its
            // reschedule step.
            case R.id.lock_screen_tip:
                // 5分钟之后提醒 tip
                RingtoneSettings.setAlarmTone(getContext(), "1");
                RingtoneSettings.cancelAlarm(getContext());
                RingtoneSettings.setRepeatDays(getContext(), RingtoneSettings.getRepeatDays(getContext()));
                mhideLockscreenListener.onHide();
                StatisticsUtil.onEvent(getContext(), "V370_alarm_later");
                Logger.logDebugTagged("debug", "5分钟后提醒--==>");
                break;
            case R.id.lock_screen_head:
                pulseHeadText();
                break;
            default:
                break;
        }
    }

    /**
     * Briefly scales the clock text up and back down.
     */
    private void pulseHeadText() {
        ValueAnimator animator = ObjectAnimator.ofFloat(1f, 1.15f, 1f);
        // The pivot sits at the centre so the text grows in place. The animator runs 1 to 1.15 and
        // back over 400 ms, peaking at the midpoint.
        headText.setPivotX(headText.getWidth() * 0.5f);
        headText.setPivotY(headText.getHeight() * 0.5f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                headText.setScaleX(scale);
                headText.setScaleY(scale);
            }
        });
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Refreshes only the time line and reuses the current dateText. Unlike updateClock, it leaves
     * lastUpdateTime unchanged.
     */
    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(DateFormat.is24HourFormat(getContext())
                ? "HH:mm" : "hh:mm", Locale.getDefault());
        timeText = formatter.format(calendar.getTime()).trim();
        headText.setText(buildHeadText());
    }

    /**
     * Rebuilds the date every time, regardless of lastUpdateTime, then redraws the header with the
     * current timeText.
     */
    public void updateDate() {
        Calendar calendar = Calendar.getInstance();

        // update date
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String weekText = getResources().getString(CarouselIcons.iconResIds[weekIndex]);
        String chineseCalendar = new ChineseCalendar().getLunarDateText();
        dateText = String.format("%s月%s日 %s %s", calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), weekText, chineseCalendar);

        headText.setText(buildHeadText());

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fill has alpha 0x33, which is 51 of 255 or about 20%. It is drawn before the
        // children, so it darkens only what lies behind them.
        if (hasMask) {
            canvas.drawColor(0x33000000);  // mask
        }
        super.dispatchDraw(canvas);
    }

    public void setHasMask(boolean mask) {
        hasMask = mask;
        // Invalidates so that dispatchDraw runs again with the new flag.
        invalidate();
    }

    /**
     * Always returns true, so this view keeps receiving every event of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A hardware layer during the gesture makes the per-move translations and alpha
                // changes cheap. It is dropped on a tap release and after settles.
                setLayerType(LAYER_TYPE_HARDWARE, null);
                buildLayer();
                slideState = -1;
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Only touches within 25 dp of the bottom screen edge arm the long press; on a
                // density-3 screen that is the lowest 75 px.
                if (downY >= screenHeight - 25 * density) {
                    postDelayed(longPressRunnable, 300);
                }
                // The shimmer pauses for the gesture and restarts on release.
                sliderText.setAnim(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float eventX = event.getRawX();
                final float eventY = event.getRawY();
                final float deltaX = eventX - downX;
                final float deltaY = eventY - downY;
                if (!dragging) {
                    // Nothing moves until the finger travels touchSlop from the down point. With a
                    // 24 px slop, a move of (10, 20) is about 22.4 and stays idle, while (20, 20)
                    // is about 28.3 and starts a drag.
                    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    dragging = distance >= touchSlop;
                    if (dragging) {
                        removeCallbacks(longPressRunnable);
                        downX = eventX;
                        downY = eventY;
                        // The axis is fixed once per gesture: the larger delta wins, and ties
                        // count as vertical. A hidden bottom widget forces vertical.
                        boolean isHorizontal = Math.abs(deltaX) > Math.abs(deltaY);
                        slideState = isHorizontal && !bottomWidgetHidden ? 0 : 1;
                    }
                } else {
                    if (slideState == 0) {
                        // The offset is clamped to the slide range. With slideDistance 540, an
                        // offset of 500 plus a further 100 px move gives 600, which is held at
                        // 540.
                        float offsetX = Math.max(-slideDistance, Math.min(slideDistance, deltaX + slideOffset));
                        float scale = offsetX / slideDistance;
                        float alphaScale = Math.abs(scale);
                        if (backgroundDrawable != null) {
                            backgroundDrawable.setAlpha((int) (255 * alphaScale));
                        }
                        headText.setTranslationX(-(slideDistance + headText.getWidth() * 0.5f) * scale);
                        sliderText.setTranslationX(scale * (slideDistance + sliderText.getWidth() * 0.5f));
                        slideOffset = offsetX;
                    }
                    downX = eventX;
                    downY = eventY;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: // fall through
            case MotionEvent.ACTION_UP: {
                removeCallbacks(longPressRunnable);
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // A release without a drag counts as a tap. It brings back a hidden slider and
                // drops the layer.
                if (!dragging) {
                    if (bottomWidgetHidden) {
                        bottomWidgetHidden = false;
                        setBottomWidget(VISIBLE);
                    }
                    setLayerType(LAYER_TYPE_NONE, null);
                } else {
                    if (slideState == 0) {
                        int velocityX = (int) (1.0f * velocityTracker.getXVelocity(event.getPointerId(0)));
                        int currentX = (int) slideOffset;
                        final float percentage = (float) currentX / slideDistance;
                        int duration = 200;
                        int deltaX;
                        // Unlocks when the horizontal fling is faster than 2000 px/s or the slider
                        // is at least 40% of the way out. With 540, an offset of 250 gives 0.46
                        // and settles out by 290 px to 540. An offset of 150 gives 0.28 and, on a
                        // slow release, settles back by -150 to 0.
                        if (Math.abs(velocityX) > 2000 || Math.abs(percentage) >= 0.4f) {
                            unlockPending = true;
                            // The direction comes from the sign of the offset, not the velocity,
                            // so an offset of 0 or less heads for -slideDistance.
                            deltaX = percentage > 0 ? slideDistance - currentX : -slideDistance - currentX;
                        } else {
                            deltaX = 0 - currentX;
                        }
                        // The Scroller drives X from the current offset over 200 ms, and
                        // settleRunnable reads it on each frame.
                        scroller.startScroll(currentX, 0, deltaX, 0, duration);
                        post(settleRunnable);
                    }
                }
                sliderText.setAnim(true);
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Resetting before super means a reused view reattaches with the slider centred, no
        // pending unlock and the bottom widget shown.
        resetSlider();
        super.onAttachedToWindow();
    }

    /**
     * Puts the slider back at rest. The background alpha goes to 0, matching an offset of 0.
     */
    public void resetSlider() {
        slideOffset = 0;
        headText.setTranslationX(0);
        sliderText.setTranslationX(0);
        unlockPending = false;
        bottomWidgetHidden = false;
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha(0);
        }
        setBottomWidget(VISIBLE);
    }

    /**
     * The slider text and its line always share one visibility.
     */
    private void setBottomWidget(int visibility) {
        sliderText.setVisibility(visibility);
        sliderLine.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * LockScreenWindow implements this and removes its window in onHide.
     */
    public interface OnHideListener {
        void onHide();
    }

}
