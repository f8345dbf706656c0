/*
 * Backs a twelve-key dial pad used during a call. The position picks a Num constant by ordinal,
 * and bindHolder turns it into the key's character and letter hint. Each key view carries its
 * character as a tag, so the shared onClick reads it back, sends it as a DTMF tone on the active
 * call from PhoneCallManager, and appends it to the EditText if one was given.
 */
package com.zaltatro.android.ringtone.vshow.activity;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.telecom.Call;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.callhelper.PhoneCallManager;

/***
 * 拨号键盘的Adapter
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class DigitalPadAdapter extends RecyclerView.Adapter<DigitalPadAdapter.KeyViewHolder>  implements View.OnClickListener {

    private final EditText editText;

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {

        bindHolder(holder,position);
    }

    /***
     * 1-初始化布局和holder
     */
    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The constants are in keypad reading order, so ordinals 0 to 11 give 1 to 9, then *, 0 and #.
     */
    public static enum Num {
        one,
        two,
        three,
        four,
        five,
        six,
        seven,
        eight,
        nine,
        star,
        zero,
        sign
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Character set in bindHolder, unboxed here.
        char c = (char) v.getTag();
        Call call = PhoneCallManager.getCall();
        if (call != null) {
            call.playDtmfTone(c);
            // playDtmfTone keeps sounding until stopDtmfTone is called, so stopping right away
            // sends one short tone per press.
            call.stopDtmfTone();
        }
        if (editText != null) {
            // append changes the Editable in place; setText and setSelection then move the cursor
            // to the end. For example, "12" plus '3' gives "123" with the cursor at 3.
            Editable text = editText.getText().append(c);
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }


    public DigitalPadAdapter(EditText editText){
        this.editText=editText;

    }

    /***
     * 2-绑定数据和事件
     */
    public void bindHolder(KeyViewHolder holder, int position) {
        String nums = "";
        // 'n' is only a default. Positions 0 to 11 each match a branch, and getItemCount keeps
        // positions in that range.
        int n = 'n';
        if (position == Num.one.ordinal()) {
            n = '1';
        } else if (position == Num.two.ordinal()) {
            n = '2';
            nums = "abc";
        } else if (position == Num.three.ordinal()) {
            n = '3';
            nums = "def";
        } else if (position == Num.four.ordinal()) {
            n = '4';
            nums = "ghi";
        } else if (position == Num.five.ordinal()) {
            n = '5';
            nums = "jkl";
        } else if (position == Num.six.ordinal()) {
            n = '6';
            nums = "mno";
        } else if (position == Num.seven.ordinal()) {
            n = '7';
            nums = "pqrs";
        } else if (position == Num.eight.ordinal()) {
            n = '8';
            nums = "tuv";
        } else if (position == Num.nine.ordinal()) {
            n = '9';
            nums = "wxyz";
        } else if (position == Num.star.ordinal()) {
            n = '*';
        } else if (position == Num.zero.ordinal()) {
            n = '0';
        } else if (position == Num.sign.ordinal()) {
            n = '#';
        }

        holder.itemView.setTag((char) n);
        holder.numView.setText(String.valueOf((char) n));
        holder.lettersView.setText(nums);
        // The listener is set on every bind, but it is always this same adapter, so rebinding only
        // replaces it with itself.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return 12;
    }


    /***
     * 10-创建holder，初始化holder
     */
    public KeyViewHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_digital, parent, false);
        return new KeyViewHolder(inflate);
    }


    class KeyViewHolder extends RecyclerView.ViewHolder {

        public TextView numView;
        public TextView lettersView;

        public KeyViewHolder(View itemView) {
            super(itemView);
            this.numView = (TextView) itemView.findViewById(R.id.num);
            this.lettersView = (TextView) itemView.findViewById(R.id.txt);
        }
    }
}
