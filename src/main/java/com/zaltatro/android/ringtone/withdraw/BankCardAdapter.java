/*
 * Adapts a list of UserBankInfo rows for a RecyclerView. Each row whose type is 5 shows as an
 * add-card entry, and every other row shows as a saved card with its bank name, the last four card
 * digits, the account holder name and an icon. getItemViewType picks the layout from the row's
 * type, onCreateViewHolder inflates it, the holder looks up the views that layout has, and
 * onBindViewHolder fills them. Clicks on either kind go to the ItemActionListener given to
 * setItemClickListener, together with the row and its position.
 */
package com.zaltatro.android.ringtone.withdraw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserBankInfo;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter {

    private static final String TAG = BankCardAdapter.class.getSimpleName();
    /**
     * The caller's list itself is kept, not a copy; the item count and every bind read it live, so
     * the caller must notify the adapter after changing it.
     */
    private final List<UserBankInfo> bankInfos;
    private Context context;
    private User.UserInfo userInfo;
    /**
     * May be null or set at any time. Click handlers read it when the click happens, so a listener
     * set after binding still gets clicks, and clicks are ignored while it is null.
     */
    ItemActionListener itemClickListener;
    /**
     * Overwritten by every inflated holder, so it is just the latest one created, which need not
     * be bound to the last position.
     */
    BankCardViewHolder lastViewHolder;

    public BankCardAdapter(List<UserBankInfo> bankInfos, Context context) {
        this.bankInfos = bankInfos;
        this.context = context;
        userInfo = KGRingApplication.getMyApplication().getUserData();

    }

    // View types: 5 is the "add bank card" entry, 6 is a saved bank card
    @Override
    public int getItemViewType(int position) {
        // Only type 5 gives view type 5; any other value, such as 0 or 7, gives 6, so the default
        // branch of onCreateViewHolder is never reached through this method.
        return bankInfos.get(position).type == 5 ? 5 : 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BankCardViewHolder viewHolder;
        switch (viewType) {
            case 5:
                // attachToRoot is false because the RecyclerView attaches the item view itself.
                View view_use = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_histroy_add_bank, parent, false);
                viewHolder = new BankCardViewHolder(view_use, viewType);
                lastViewHolder = viewHolder;
                break;
            case 6:
                View view_startup = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_histroy_bank, parent, false);
                viewHolder = new BankCardViewHolder(view_startup, viewType);
                lastViewHolder = viewHolder;
                break;
            default:
                viewHolder = new BankCardViewHolder(null, viewType);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type comes from the current data at this position, not from the holder's stored
        // viewType.
        int type = getItemViewType(position);

        switch (type) {
            case 6:
                if (holder instanceof BankCardViewHolder) {
                    BankCardViewHolder viewHolder = ((BankCardViewHolder) holder);
                    final UserBankInfo info = bankInfos.get(position);
                    int length = info.bank_card_no.length();
                    // Keeps only the last four characters, e.g. "1234567890123456" gives "3456",
                    // so the title reads as the bank name followed by "(3456)"; a number of four
                    // or fewer characters, such as "123", is shown whole. bank_card_no must be
                    // non-null because its length is read first.
                    String card_no = info.bank_card_no.length() > 4 ? info.bank_card_no.substring(length - 4, length) : info.bank_card_no;
                    viewHolder.bankNameView.setText(info.bank_name + "(" + card_no + ")");
                    viewHolder.accountNameView.setText(info.user_name);
                    ImageLoader.loadImage(info.bank_icon, viewHolder.bankIcon, R.drawable.bank_icon);
                    // position is captured at bind time, so if rows move without a rebind the
                    // click still reports the old index; the row itself is looked up again from
                    // the list when clicked.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, bankInfos.get(position),position);
                            }
                        }
                    });

                }
                // falls through: the click listener is set again below

            case 5:

                // For view type 6 this runs as well and replaces the listener set above with one
                // that does the same thing.
                if (holder instanceof BankCardViewHolder) {
                    BankCardViewHolder viewHolder = ((BankCardViewHolder) holder);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, bankInfos.get(position),position);
                            }
                        }
                    });

                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return bankInfos.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only defers to the base class; holders keep their views and listeners until they are
        // bound again.
        super.onViewRecycled(holder);
    }


    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * bank holder
     */
    public class BankCardViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView bankIcon;
        private TextView bankNameView;
        /**
         * Found only for view type 6; on add-card holders it stays null, so type-5 binding must
         * not touch it.
         */
        private TextView accountNameView;
        public View rootView;
        public int viewType;

        public BankCardViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            this.viewType = viewType;
            // Any view type other than 5 or 6 leaves all three views null.
            switch (viewType) {
                case 5:
                    // Both layouts must have views of these types at bank_icon and bank_name, or
                    // the cast throws.
                    bankIcon = (RoundedImageView) rootView.findViewById(R.id.bank_icon);
                    bankNameView = (TextView) rootView.findViewById(R.id.bank_name);
                    break;
                case 6:
                    bankIcon = (RoundedImageView) rootView.findViewById(R.id.bank_icon);
                    bankNameView = (TextView) rootView.findViewById(R.id.bank_name);
                    accountNameView = (TextView) rootView.findViewById(R.id.account_name);
                    break;
            }
        }

    }

}
