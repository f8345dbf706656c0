/*
 * Shows a small copy action for chat messages as one shared popup window. The private constructor
 * inflates the layout once and sends taps on the copy view to an internal listener. That listener
 * dismisses the popup and then forwards the tap to the listener last passed to setClickListener.
 * The content width and height are measured on first request and cached, so callers can position
 * the popup before showing it.
 */
package com.lanbetec.ktv.room.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbetec.ktv.R;

public class ChatCopyPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private View containerView;
    private TextView copyView;
    private View.OnClickListener clickListener;
    /**
     * Created on the first getInstance call. The constructor is private, so getInstance is the
     * only way to get an instance.
     */
    private static ChatCopyPopup instance;

    /**
     * Zero means not yet measured. Each getter fills its own value on first use.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;


    private ChatCopyPopup(Context context){
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.ktv_room_chat_popup_layout, null);
        containerView =  contentView.findViewById(R.id.kg_chat_popup_view);
        copyView = (TextView)contentView.findViewById(R.id.kg_chat_popup_copy);
        copyView.setOnClickListener(copyClickListener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //这两个属性一起作用才能让点按钮外的地方或按了返回键时自动消失
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Lazily created singleton holding the application context, so it keeps no finished screen
     * alive and every screen gets a popup it can show.
     */
    public static ChatCopyPopup getInstance(Context context){
        if(instance == null){
            instance = new ChatCopyPopup(context.getApplicationContext());
        }
        return instance;
    }

    public void setClickListener(View.OnClickListener onClickListener){
        this.clickListener = onClickListener;
    }


    private View.OnClickListener copyClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The popup is dismissed before the caller's listener runs. With no listener set, a
            // tap only closes the popup.
            dismiss();
            if(clickListener!=null){
                clickListener.onClick(v);
            }

        }
    };

    public int getContentHeight(){
        if(cachedHeight<=0){
            // measure(0,0) passes an UNSPECIFIED MeasureSpec on both axes, so the layout reports
            // its natural wrap-content size. A measured height of 0 leaves the cache empty, so the
            // next call measures again.
            contentView.measure(0,0);
            cachedHeight = contentView.getMeasuredHeight();
        }
        return cachedHeight;
    }

    public int getContentWidth(){
        if(cachedWidth<=0){
            contentView.measure(0,0);
            cachedWidth = contentView.getMeasuredWidth();
        }
        return cachedWidth;
    }
}
