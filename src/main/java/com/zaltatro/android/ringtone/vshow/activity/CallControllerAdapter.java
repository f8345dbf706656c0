/*
 * Drives the in-call control grid. Each cell position maps to a Tags constant by ordinal, and
 * bindHolder picks the cell's label and icon from live call state read from PhoneCallManager and
 * CallRecorder. Every inflated cell shares this adapter as its click listener, which forwards
 * clicks to whatever listener setClickListener stored. Each bound cell carries its position as a
 * tag, so that listener can tell which control was pressed. setAddEnabled and setSelected only
 * store flags, so the grid reflects them once cells are bound again.
 */
package com.zaltatro.android.ringtone.vshow.activity;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.telecom.Call;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.callhelper.PhoneCallManager;

@RequiresApi(api = Build.VERSION_CODES.M)
class CallControllerAdapter extends RecyclerView.Adapter<CallControllerAdapter.ControllerViewHolder>
        implements View.OnClickListener {

    private final PhoneCallManager callManager;
    private boolean isSelected;
    private View.OnClickListener clickListener;
    /**
     * Starts true, so the ADD branch renders at full opacity and enabled until
     * setAddEnabled(false) is called.
     */
    private boolean addEnabled = true;

    public enum Tags {
        MUTE,
        PAD,
        SPEAKER,
        HOLD,
        RECORD,
        ADD;
    }

    CallControllerAdapter(PhoneCallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setAddEnabled(boolean enabled) {
        this.addEnabled = enabled;
    }

    @Override
    public void onBindViewHolder(ControllerViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    /***
     * 1-初始化布局和holder
     */
    @Override
    public ControllerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /***
     * 2-绑定数据和事件
     */
    public void bindHolder(ControllerViewHolder holder, final int position) {
        // Holders are reused between positions, so opacity and the enabled state are reset first.
        // Otherwise a cell dimmed to 0.5 by the ADD branch could keep that look at another
        // position.
        holder.iconView.setAlpha(1f);
        holder.iconView.setEnabled(true);
        // Positions follow the Tags ordinals: 0 MUTE, 1 PAD, 2 SPEAKER, 3 HOLD, 4 RECORD, 5 ADD.
        if (position == Tags.MUTE.ordinal()) {
            holder.nameView.setText("静音");
            if (callManager.isMute()) {
                holder.iconView.setImageResource(R.drawable.video_icon_call_mute_per);
            } else {
                holder.iconView.setImageResource(R.drawable.video_icon_call_mute);
            }
        } else if (position == Tags.PAD.ordinal()) {
            holder.nameView.setText("键盘");
            holder.iconView.setImageResource(R.drawable.video_icon_call_keyboard);
        } else if (position == Tags.SPEAKER.ordinal()) {
            holder.nameView.setText("免提");
            if (callManager.isSpeakerOn()) {
                holder.iconView.setImageResource(R.drawable.video_icon_call_hf_per);
            } else {
                holder.iconView.setImageResource(R.drawable.video_icon_call_hf);
            }
        } else if (position == Tags.HOLD.ordinal()) {
            // getCall() is checked for null before its state is read, so with no active call the
            // hold cell shows the plain icon.
            if (PhoneCallManager.getCall() != null && PhoneCallManager.getCall().getState() == Call.STATE_HOLDING) {
                holder.iconView.setImageResource(R.drawable.video_icon_call_keep_per);
            } else {
                holder.iconView.setImageResource(R.drawable.video_icon_call_keep);
            }
            holder.nameView.setText("保持");
        } else if (position == Tags.ADD.ordinal()) {
            if (addEnabled) {
                holder.iconView.setAlpha(1f);
            } else {
                holder.iconView.setAlpha(0.5f);
            }
            holder.itemView.setEnabled(addEnabled);
            holder.nameView.setText("添加通话");
            holder.iconView.setImageResource(R.drawable.video_icon_call_add);
        } else if (position == Tags.RECORD.ordinal()) {
            holder.nameView.setText("录音");
            // isRecording is true both while waiting for the call to connect and while recording,
            // so the pressed icon appears as soon as recording is requested.
            if (CallRecorder.isRecording()) {
                holder.iconView.setImageResource(R.drawable.video_icon_call_record_per);
            } else {
                holder.iconView.setImageResource(R.drawable.video_icon_call_record);
            }
        }
        // The position is stored as an Integer tag so the shared click listener can compare it
        // against Tags ordinals.
        holder.itemView.setTag(position);
    }

    /***
     * 10-创建holder，初始化holder
     */
    public ControllerViewHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_controller, parent, false);
        // The click listener is attached once per inflated view, not once per bind. What a cell
        // currently means comes from the tag set in bindHolder.
        inflate.setOnClickListener(this);
        return new ControllerViewHolder(inflate);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five, so positions 0 to 4 are bound, MUTE through RECORD.
        return 5;
    }

    class ControllerViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        private ImageView iconView;

        public ControllerViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.iconView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
