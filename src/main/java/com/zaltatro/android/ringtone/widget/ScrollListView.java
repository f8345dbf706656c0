/*
 * Shows a looping ticker of users in three reusable rows, each with an avatar and a name, run by
 * an animator loaded from resources. setData stores the list and enables running; before that,
 * startScrolling does nothing. startScrolling posts one task per user, 800 ms apart. The task for
 * user i fills row i % 3, sets a click that opens that user's page and starts the row's animator,
 * and after the last user the whole cycle is posted again. Detaching from the window clears
 * running and cancels each row's animator, which also stops the cycle from restarting.
 */
package com.zaltatro.android.ringtone.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class ScrollListView extends RelativeLayout{

    //设置ScrollItem动画渐变的时间
    private final int fadeDuration = 600;
    //设置相邻ScrollItem之间动画播放的间隔
    private final int itemInterval = 200;
    //设置ScrollEvent之间的间隔
    private final int cycleDelay = 2000;
    //设置ScrollItem子项的个数
    private final int itemCount = 3;

    /**
     * Set only by setData and cleared on detach; startScrolling and animateItem both return early
     * while it is false.
     */
    private boolean running = false;

    private List<User.UserInfo> users = new ArrayList<User.UserInfo>();
    //存储ScrollItem
    private List<ScrollItem> items;

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化子项
        items = new ArrayList<ScrollItem>();
        initItems();
    }

    public ScrollListView(Context context) {
        this(context, null);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    //触发动画效果，循环播放
    public void startScrolling() {
        if (!running) {
            return;
        }
        // The cycle keeps the list it started with, so a setData call mid-cycle takes effect at
        // the next restart.
        final List<User.UserInfo> cycleUsers = users;
        for(int i = 0; i < cycleUsers.size(); i++){
            final int itemIndex = i;
            // Rows are reused in turn. With 5 users, users 0 and 3 share row 0, users 1 and 4
            // share row 1, and user i shows at 800 * i ms.
            final int index = itemIndex % itemCount;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    final User.UserInfo info = cycleUsers.get(itemIndex);
                    String nickName = info.getNickname();
                    // Names over eight characters keep seven plus an ellipsis, so a 10-character
                    // name becomes 7 characters and "...".
                    if(nickName.length() > 8){
                        nickName = nickName.substring(0, 7) + "...";
                    }
                    nickName += " 购买了它";
                    items.get(index).nameText.setText(nickName);
                    ImageLoader.loadRoundedImage(info.getImage_url(), items.get(index).avatar, R.drawable.user_unregister);
                    items.get(index).container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageNavigator.openSpacePage(getContext(), info.getUser_id(), false);
                        }
                    });
                    animateItem(items.get(index));
                    // The last user's task schedules the next cycle (600 + 200) * 3 + 2000 = 4400
                    // ms later. With 5 users, that is 3200 + 4400 = 7600 ms after this call.
                    if(itemIndex == cycleUsers.size() - 1){
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScrolling();
                            }
                        }, (fadeDuration + itemInterval) * itemCount + cycleDelay);
                    }
                }
            }, (fadeDuration + itemInterval) * i);
        }
    }

    //按照预设参数初始化各个ScrollItem
    private void initItems() {
        // Three 40 dp rows are added with no positioning rules, so they stack at the top-left
        // corner. items must hold itemCount rows, since startScrolling picks rows with i %
        // itemCount.
        int itemHeight = ScreenUtils.dp2px(getContext(), 40);
        ScrollItem scrollItem;
        for (int counter = 0; counter < 3; counter++) {
            scrollItem = new ScrollItem();
            items.add(scrollItem);
            LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
            addView(scrollItem.container, itemParams);
        }
    }

    public void setData(List<User.UserInfo> users){
        running = true;
        this.users = users;
    }

    //单个ScrollItem的动画
    public void animateItem(ScrollItem scrollItem) {
        if (!running) {
            return;
        }
        Animator animator = scrollItem.animator;
        animator.setTarget(scrollItem.container);
        animator.start();
    }

    //停止动画效果
    private void stopScrolling() {
        running = false;
        // Cancelling each animator stops running animations. Tasks already posted still run, but
        // their animateItem call returns early.
        for (int counter = 0; counter < items.size(); counter++) {
            Animator animator = items.get(counter).animator;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    //动画子项的相关配置
    public class ScrollItem {
        public ImageView avatar;
        public TextView nameText;
        public Animator animator;
        public LinearLayout container;

        /**
         * Each row owns its animator, so several rows can animate at once. The container starts at
         * alpha 0 and stays invisible until its alpha is raised.
         */
        public ScrollItem() {
            animator = AnimatorInflater.loadAnimator(getContext(), R.animator.ring_detail_scroll);
            container = new LinearLayout(getContext());
            container.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setBackgroundResource(R.drawable.shape_ring_detail_scroll_bg);
            avatar = new ImageView(getContext());
            nameText = new TextView(getContext());
            nameText.setGravity(Gravity.CENTER_VERTICAL);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nameText.setTextColor(getResources().getColor(R.color.white));
            //初始化用户头像大小
            int size = ScreenUtils.dp2px(getContext(), 25);
            LayoutParams avatarParams = new LayoutParams(size, size);
            linearLayout.addView(avatar, avatarParams);
            LayoutParams nameParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size);
            nameParams.leftMargin =  ScreenUtils.dp2px(getContext(), 10);
            nameParams.rightMargin = ScreenUtils.dp2px(getContext(), 10);
            linearLayout.addView(nameText, nameParams);
            LayoutParams containerParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size);
            container.addView(linearLayout, containerParams);
            //最初不可见
            container.setAlpha(0f);
        }
    }
}
