/*
 * Shows a modal list of user accounts that the back key and outside touches cannot close, so the
 * user has to pick one. The constructor sets up the window, sizes the RecyclerView by the number
 * of accounts, and installs an inline adapter that binds each User.UserInfo to an
 * AccountViewHolder. Tapping a row reports its index to the OnAccountSelectListener and then
 * dismisses the dialog.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.utils.CommonUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.List;

public class AccountChooseDialog extends Dialog {
    public AccountChooseDialog(final Activity activity, final List<User.UserInfo> accounts, final OnAccountSelectListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // With both flags off, a row tap or a caller's own dismiss is what closes the dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_choose_account);

        RecyclerView list = (RecyclerView) findViewById(R.id.dialog_account_list);
        list.setLayoutManager(new LinearLayoutManager(activity));

        android.view.ViewGroup.LayoutParams lp = list.getLayoutParams();
        // The height is pinned by count: 2 accounts give 130dp and 3 give 195dp. Four or more cap
        // at 228dp so the list scrolls, while 0 or 1 accounts keep the height from the layout.
        if (accounts.size() == 2) {
            lp.height = (int) CommonUtils.dpToPx(getContext(), 130.0F);
        } else if (accounts.size() == 3) {
            lp.height = (int) CommonUtils.dpToPx(getContext(), 195.0F);
        } else if (accounts.size() > 3) {
            lp.height = (int) CommonUtils.dpToPx(getContext(), 228.0F);
        }
        list.setLayoutParams(lp);
        list.setAdapter(new RecyclerView.Adapter<AccountViewHolder>() {
            @Override
            public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dialog_choose_account_holder, parent, false);
                return new AccountViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(AccountViewHolder holder, final int position) {
                // position indexes the accounts list directly, the same list getItemCount
                // measures.
                User.UserInfo account = accounts.get(position);
                ImageLoader.loadCircleImage(account.getImage_url(), holder.iconView, holder.iconView.getResources().getColor(R.color.space_hear_board), R.drawable.pic_userhead_loading);
                // Appending "" turns a null nickname into the text "null" instead of passing null
                // to setText.
                holder.nameView.setText(account.getNickname() + "");
                // The first row hides its divider line.
                if (position == 0) {
                    holder.lineView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener receives the row position, which is the index into the
                            // accounts list given to the constructor.
                            listener.onAccountSelected(position);
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }
        });
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(int index);
    }

    /**
     * Caches the avatar, nickname and divider views of one inflated row.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public View lineView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.choose_account_icon);
            nameView = (TextView) itemView.findViewById(R.id.choose_account_name);
            lineView = itemView.findViewById(R.id.choose_account_line);
        }
    }
}
