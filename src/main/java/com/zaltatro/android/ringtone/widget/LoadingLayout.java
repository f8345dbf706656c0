/*
 * FrameLayout that wraps one content child and switches between four states: content, empty tip,
 * error tip and loading. After inflation it adds a tip view and a global loading view above the
 * content. setStatus then sets each view's visibility and fills the tip's text and image for the
 * empty and error states. A click on the tip area is forwarded to an OnTipClickListener. Until the
 * first setStatus call, the content and the transparent loading view are both visible, with the
 * loading view on top.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

/**
 * 显示一个独立的loading状态页的FrameLayout，带默认和自定义的loading状态显示，以及提示文字和图标
 */
public class LoadingLayout extends FrameLayout {
    public LoadingLayout(Context context) {
        super(context);
        this.context=context;
    }
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    private View contentView;// 内容页
    private View globalLoadingView;// 全局页的loading
    private View defineLoadingView;// 用户自定义的loading view,如果不为空的话

    private String emptyText="暂无数据";
    private String errorText="加载失败，请稍后重试···";

    private View tipView;
    private LinearLayout tipLayout;
    private ImageView tipImage;
    private TextView tipText;

    // 缺省为加载中
    private int status=3;
    private Context context;

    private int emptyImageRes=R.drawable.default_no_data;
    private int errorImageRes=R.drawable.error_wifi;

    /**
     * 加载的状态缺省是显示全局loading
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int count=getChildCount();
        // Only one child is accepted because setStatus toggles child 0 alone. With no child,
        // contentView is null.
        if(count>1) throw new IllegalStateException("LoadingLayout can host only one direct child");
        contentView=getChildAt(0);
        // Runs after contentView is captured, so the views added here come later in child order
        // and draw above it.
        initViews();
    }

    /**
     * 直接初始化三种状态页的view，在load页面进来都一样，只是根据不同状态显示不同控件就可以了
     */
    private void initViews(){
        // Inflated without a parent, so addView gives it default FrameLayout params, which match
        // the parent in both directions.
        globalLoadingView=LayoutInflater.from(context).inflate(R.layout.ringtone_loading,null);
        globalLoadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        tipView=LayoutInflater.from(context).inflate(R.layout.tip_layout,null);
        defineLoadingView=null;
        tipLayout=(LinearLayout) tipView.findViewById(R.id.tip_layout);
        tipText=(TextView) tipView.findViewById(R.id.tip_textview);
        tipImage=(ImageView) tipView.findViewById(R.id.tip_imageview);
        // The listener field is read at click time, so setOnTipClickListener can be called before
        // or after inflation.
        tipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onTipClick(v);
                }
            }
        });
        tipView.setVisibility(View.GONE);
        // Adding in this order puts the loading view above the tip view, which sits above the
        // content.
        addView(tipView);
        addView(globalLoadingView);
    }

    /**
     * Returns this for chaining. The text is copied into the tip only by setStatus(2), so the
     * change shows at the next error state.
     */
    public LoadingLayout setErrorText(String txt){
        errorText=txt;
        return this;
    }
    /**
     * Returns this for chaining. The text reaches the tip only at the next setStatus(1).
     */
    public LoadingLayout setEmptyText(String txt){
        emptyText=txt;
        return this;
    }

    /**
     * 设置状态，如果是3状态，说明是正在加载中，即全局或者自定Loading。 成功状态：内容页显示，loading等都不显示。
     * 空和加载错误：显示对应的提示和图片，全局loading不显示
     *
     * @param status
     */
    public void setStatus(int status)
    {
        // Status codes are 0 for success, 1 for empty, 2 for error and 3 for loading. Any other
        // value is stored and returned by getStatus but changes no view.
        this.status=status;
        switch(status){
        case 0:// 加载成功
            contentView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            if(defineLoadingView!=null){
                defineLoadingView.setVisibility(View.GONE);
            }else{
                globalLoadingView.setVisibility(View.GONE);
            }
            break;
        case 1:// 数据为空
            contentView.setVisibility(View.GONE);
            tipText.setText(emptyText);
            tipImage.setImageResource(emptyImageRes);
            tipView.setVisibility(View.VISIBLE);
            if(defineLoadingView!=null){
                defineLoadingView.setVisibility(View.GONE);
            }else{
                globalLoadingView.setVisibility(View.GONE);
            }
            break;
        case 2:// 加载错误
            contentView.setVisibility(View.GONE);
            globalLoadingView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipText.setText(errorText);
            tipImage.setImageResource(errorImageRes);
            if(defineLoadingView!=null){
                defineLoadingView.setVisibility(View.GONE);
            }else{
                globalLoadingView.setVisibility(View.GONE);
            }
            break;
        case 3:// 加载中
            contentView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            if(defineLoadingView!=null){
                defineLoadingView.setVisibility(View.VISIBLE);
            }else{
                globalLoadingView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    public int getStatus(){
        return status;
    }

    public interface OnTipClickListener{
        public void onTipClick(View v);
    }
    private OnTipClickListener clickListener;

    /**
     * 设置点击引导页，或者重试的监听器，里面自行重新变成等待页
     *
     * @param clickListener
     * @return
     */
    public LoadingLayout setOnTipClickListener(OnTipClickListener clickListener){
        this.clickListener=clickListener;
        return this;
    }
    public View getDefineLoadingPage(){
        return defineLoadingView;
    }
    public View getGlobalLoadingPage(){
        return globalLoadingView;
    }
}
