/*
 * Lists users with an avatar, a nickname and a follow toggle, and sends follow or unfollow
 * requests when the toggle is tapped. bindHolder draws each row from the users list.
 * FocusViewHolder attaches its click listeners once per holder, and they look up the current item
 * through getAdapterPosition. A toggle tap first requires login and shows a shared LoadingDialog,
 * then calls followUser or unfollowUser on the UserRequests client according to is_noticed. On a
 * success code the item's is_noticed flips and every row is redrawn; on any other result an error
 * toast appears. setUsers swaps the backing list and refreshes all rows.
 */
package com.zaltatro.android.ringtone.firstpage.community.comment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.utils.LoginGuard;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserFocusAdapter extends RecyclerView.Adapter {

    /**
     * Not final, because setUsers replaces it. The click listeners read this field at click time,
     * so they always see the current list.
     */
    private List<User.UserInfo> users;
    private final Activity activity;
    private final UserRequests focusClient;
    /**
     * Created on the first toggle tap, then shared by all rows and reused for every request.
     */
    private LoadingDialog loadingDialog;

    public UserFocusAdapter(Activity activity, ArrayList<User.UserInfo> users) {
        this.users = users;
        this.activity = activity;
        // Built once with "focus_list" and used for every follow and unfollow request this adapter
        // sends.
        focusClient = new UserRequests("focus_list");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns FocusViewHolder.
        bindHolder((FocusViewHolder) holder, position);
    }

    public FocusViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_focus_list, parent, false);
        return new FocusViewHolder(view);
    }

    public void bindHolder(FocusViewHolder viewHolder, int position) {
        // position must be a valid index into the current users list.
        User.UserInfo item = users.get(position);

        ImageLoader.loadRoundedImage(item.getImage_url(), viewHolder.avatar,
                R.drawable.pic_userhead_loading);
        viewHolder.nickname.setText(item.getNickname());

        // If the item's user id is null, the equals call throws and the catch leaves the toggle's
        // visibility as the recycled view last had it.
        try {
            if (item.getUser_id().equals(KGRingApplication.getMyApplication().getUserId())) {
                // INVISIBLE keeps the toggle's layout space, so the current user's own row keeps
                // the same layout as the others.
                viewHolder.focusState.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.focusState.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only is_noticed == 1 counts as followed. Every other value shows the unselected follow
        // label.
        if (item.getIs_noticed() == 1) {
            viewHolder.focusState.setSelected(true);
            viewHolder.focusState.setText("已关注");
        } else {
            viewHolder.focusState.setSelected(false);
            viewHolder.focusState.setText("+ 关注");
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, and redraws every row.
     */
    public void setUsers(List<User.UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes to it show up after the next refresh.
     */
    public List<User.UserInfo> getUsers() {
        return users;
    }

    class FocusViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatar;
        private final TextView nickname;
        private final TextView focusState;

        public FocusViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.img);
            nickname = (TextView) itemView.findViewById(R.id.name);
            focusState = (TextView) itemView.findViewById(R.id.focus_state);

            // Listeners are attached once per holder rather than in bindHolder, so they find their
            // item through getAdapterPosition at click time.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row being removed or rebound reports NO_POSITION. The tap is ignored
                    // rather than indexing users with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    User.UserInfo item = users.get(position);
                    PageNavigator.openSpacePage(v.getContext(), item.getUser_id(), false);
                }
            });

            focusState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The request only proceeds when LoginGuard.ensureLoggedIn returns true.
                    if (LoginGuard.ensureLoggedIn(v.getContext())) {
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(activity);
                        }
                        // The dialog is shown before the position check, which is why the
                        // NO_POSITION branch dismisses it again.
                        loadingDialog.show();
                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            loadingDialog.dismiss();
                            return;
                        }
                        final User.UserInfo item = users.get(position);
                        // An is_noticed of 0 sends a follow request; any other value sends an
                        // unfollow request.
                        if (item.getIs_noticed() == 0) {
                            focusClient.followUser(item.getUser_id(), new HttpRequestHelper.ResponseListener<String>() {
                                @Override
                                public void onSuccess(String result, HttpError error) {
                                    loadingDialog.dismiss();
                                    try {
                                        // A parse failure, or a null result code, throws into the
                                        // catch, which reports the default error text.
                                        RingBackMusicRespone data = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<Object>>() {
                                        }.getType());
                                        // The server's message is shown whatever the code, so a
                                        // failed result shows this toast and then the one from
                                        // onError.
                                        ToastUtil.showToast(avatar.getContext(), data.getResMsg());
                                        // Only the result code "000000" counts as success.
                                        if (!data.getResCode().equals("000000")) {
                                            // On failure, resMsg is read again from the raw JSON
                                            // and passed to onError to be shown.
                                            JSONObject jsonObject = new JSONObject(result);
                                            String msg = jsonObject.getString("resMsg");
                                            onError(0, msg, null);
                                        } else {
                                            // The item is updated in place and all rows are
                                            // redrawn, so bindHolder shows the followed state
                                            // without fetching the list again.
                                            item.setIs_noticed(1);
                                            UserFocusAdapter.this.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // An empty message makes onError fall back to its default
                                        // retry text.
                                        onError(0, "", null);
                                    }
                                }

                                @Override
                                public void onError(int code, String message, HttpError error) {
                                    loadingDialog.dismiss();
                                    String errorMsg = message;
                                    // A null or empty message is replaced by fixed retry text, so
                                    // the toast is never blank.
                                    if (TextUtils.isEmpty(message)) {
                                        errorMsg = "服务器开小差了，请稍后重试";
                                    }
                                    ToastUtil.showToast(avatar.getContext(), errorMsg);
                                }
                            }, new HttpError());
                        } else {
                            focusClient.unfollowUser(item.getUser_id(), new HttpRequestHelper.ResponseListener<String>() {
                                @Override
                                public void onSuccess(String result, HttpError error) {
                                    loadingDialog.dismiss();
                                    try {
                                        RingBackMusicRespone data = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<Object>>() {
                                        }.getType());
                                        ToastUtil.showToast(avatar.getContext(), data.getResMsg());
                                        if (!data.getResCode().equals("000000")) {
                                            // Unlike the follow path, a failed code passes an
                                            // empty message, so the default text follows the
                                            // server's toast.
                                            onError(0, "", null);
                                        } else {
                                            // Resetting the item to 0 makes the next bind show the
                                            // follow label, and the next tap send a follow
                                            // request.
                                            item.setIs_noticed(0);
                                            UserFocusAdapter.this.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onError(0, "", null);
                                    }
                                }

                                @Override
                                public void onError(int code, String message, HttpError error) {
                                    loadingDialog.dismiss();
                                    String errorMsg = message;
                                    if (TextUtils.isEmpty(message)) {
                                        errorMsg = "服务器开小差了，请稍后重试";
                                    }
                                    ToastUtil.showToast(avatar.getContext(), errorMsg);
                                }
                            }, new HttpError());
                        }
                    }
                }
            });
        }
    }
}
