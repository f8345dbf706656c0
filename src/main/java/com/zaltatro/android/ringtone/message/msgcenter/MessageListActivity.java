/*
 * Hosts the message center's fragments in one container and handles leaving it. onCreate picks the
 * first screen from intent extras: a notified system message, one message's list, or the list of
 * all messages. The show methods swap fragments and record the viewed message in selectedMessage,
 * which the back key later uses to decide whether to reset its total locally, send a mark-read
 * request, or just leave. While that request is pending back presses are swallowed; the code-10
 * callbacks clear the flag, and only success pops or finishes.
 */
package com.zaltatro.android.ringtone.message.msgcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.crbt.CrbtCentFragment;
import com.zaltatro.android.ringtone.database.repository.MessageRepository;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.message.msgcenter.comment.MessageCommentListFragment;
import com.zaltatro.android.ringtone.message.msgcenter.comment.SystemFragment;
import com.zaltatro.android.ringtone.message.msgcenter.common.MessageInfoListFragment;
import com.zaltatro.android.ringtone.message.msgcenter.common.MessageWithdrawFragment;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.MessageTypes;

public class MessageListActivity extends BaseWorkerShowFragmentActivity implements
        HttpRequestHelper.ResponseListener<String> {

    private FragmentManager fragmentManager;
    /**
     * Message currently on screen; set by every show method except showCrbtCenter, and read and
     * cleared by the back-key handling.
     */
    public MessageRespone.MessageAllBean selectedMessage;
    /**
     * True while the CRBT center is shown; the next back press pops or finishes, resets it, and
     * skips all message bookkeeping.
     */
    boolean isCrbtShowing;

    /**
     * Stays set once showCommentList has run, since nothing here resets it; dispatchTouchEvent
     * forwards touches to it whenever it is non-null.
     */
    MessageCommentListFragment commentFragment;
    AllMessageCenterFragment allMessageFragment;
    private RequestFactory requestManager;
    private UserRequests requestTask;
    /**
     * Set when a mark-read request is sent and cleared by either callback; while true, back
     * presses are consumed.
     */
    private boolean markReadPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        requestManager = new RequestFactory(this);
        // The cast requires createRequest(1) to return a UserRequests; any other type throws
        // ClassCastException here.
        requestTask = (UserRequests) requestManager.createRequest(1);
        boolean isFromNotify = getIntent().getBooleanExtra("isNotify", false);
        boolean isFromPrivateMessage = getIntent().getBooleanExtra("add_notice", false);
        // isNotify wins over add_notice; both read the message from the same sys_push_bean extra,
        // and with neither flag the full list is shown.
        if (isFromNotify){
            selectedMessage = (MessageRespone.MessageAllBean) getIntent().getSerializableExtra("sys_push_bean");
            showNotifiedSystemMessage(selectedMessage);
        }else if (isFromPrivateMessage){
            showMessageInfo((MessageRespone.MessageAllBean) getIntent().getSerializableExtra("sys_push_bean"), true);
        }
        else {
            showAllMessages();
        }
    }


    /**
     * 显示所有消息列表，无论已读，未读
     */
    protected void showAllMessages() {
        allMessageFragment = AllMessageCenterFragment.newInstance();
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager,
                getContainerId(), allMessageFragment);
    }

    /**
     * 显示消息列表
     */
    protected void showMessageInfo(MessageRespone.MessageAllBean broadcast, boolean isInit) {
        selectedMessage = broadcast;
        MessageInfoListFragment fragment = MessageInfoListFragment.newInstance(broadcast);
        // The first screen adds no back-stack entry, so with an empty stack the back handling
        // finishes the activity instead of popping.
        if (isInit) {
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager,
                    getContainerId(), fragment);

        } else {
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),
                    fragment);
        }
    }

    /**
     * 显示评论列表
     */
    protected void showCommentList(MessageRespone.MessageAllBean broadcast) {
        selectedMessage = broadcast;
        commentFragment = MessageCommentListFragment.newInstance(selectedMessage);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),
                commentFragment);
    }

    /**
     * 显示系统消息列表
     */
    protected void showSystemMessage(MessageRespone.MessageAllBean broadcast) {
        selectedMessage = broadcast;
        SystemFragment fragment = SystemFragment.newInstance(selectedMessage);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),
                fragment);
    }


    /**
     * 显示彩铃中心
     */
    public void showCrbtCenter() {
        CrbtCentFragment crbtCentFragment = CrbtCentFragment.newInstance(true);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),crbtCentFragment);
        isCrbtShowing = true;
    }


    /**
     * 显示系统消息列表
     */
    protected void showNotifiedSystemMessage(MessageRespone.MessageAllBean broadcast) {
        selectedMessage = broadcast;
        SystemFragment fragment = SystemFragment.newInstance(selectedMessage);
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager,
                getContainerId(), fragment);
        fragment.markNeedFirstLoad();
    }


    /**
     * 显示撤回消息列表
     */
    protected void showWithdrawMessage(MessageRespone.MessageAllBean broadcast) {
        selectedMessage = broadcast;
        MessageWithdrawFragment fragment = MessageWithdrawFragment
                .newInstance(selectedMessage);
        FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(),
                fragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Touches reach the comment fragment before normal dispatch; an exception from it is
            // printed and dispatch still goes on.
            if (commentFragment != null) {
                commentFragment.handleTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true swallows the key until a mark-read callback arrives, so the user
            // cannot leave mid-request.
            if (markReadPending) {
                return true;
            }
            if (isCrbtShowing){
                if (fragmentManager.getBackStackEntryCount() != 0) {
                    FragmentSwitcher.popBackStack(fragmentManager);
                } else {
                    finish();
                }
                isCrbtShowing = false;
            }else {
                // With no selected message, or one without a type, there is nothing to mark, so
                // the activity simply finishes.
                if (selectedMessage != null && selectedMessage.getType() != null) {
                    // A missing getIs_sys_push value is treated as not a system push.
                    if ("1".equals(selectedMessage.getIs_sys_push())) {
                        // A system push of system type deducts one read; a logged-in user then
                        // gets total "0" saved and a mark-read sent, leaving only after onSuccess,
                        // while a guest leaves at once through onBackPressed.
                        if (MessageTypes.MSG_TYPE_SYSTEM.equals(selectedMessage.getType())) {
                            MessageCountManager.getInstance().deductReadCount();
                        }
                        if (!KGRingApplication.getMyApplication().isGuest()) {
                            selectedMessage.setTotal("0");
                            MessageRepository.getInstance().saveMessage(selectedMessage);
                            requestDelete(selectedMessage);
                        } else
                            onBackPressed();
                        selectedMessage = null;
                    } else if (!KGRingApplication.getMyApplication().isGuest() && !"0".equals(selectedMessage.getTotal())) {
                        selectedMessage.setTotal("0");
                        MessageRepository.getInstance().saveMessage(selectedMessage);
                        requestDelete(selectedMessage);
                    } else {
                        if (fragmentManager != null) {
                            // With back-stack entries the total is zeroed locally and the fragment
                            // popped; at the root a guest deducts one read count and the activity
                            // finishes without saving.
                            if (fragmentManager.getBackStackEntryCount() != 0) {
                                selectedMessage.setTotal("0");
                                MessageRepository.getInstance().saveMessage(selectedMessage);
                                FragmentSwitcher.popBackStack(fragmentManager);
                            } else {
                                if (KGRingApplication.getMyApplication().isGuest()) {
                                    MessageCountManager.getInstance().deductReadCount();
                                }
                                finish();
                            }
                        }
                        selectedMessage = null;
                    }
                } else {
                    finish();
                }
            }
        } else {
            // Only non-back keys reach the default handling; every back path returns true.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    //***************************************************
    // 消息已读标识下发
    //***************************************************
    private void requestDelete(MessageRespone.MessageAllBean message) {
        if (message != null) {
            // Tags the request with code 10 so the shared callbacks can recognise its response;
            // only the message type is passed, not the message itself.
            requestTask.markMessagesRead(message.getType(),this, new HttpError(10));
            markReadPending = true;
        }
    }

    @Override
    public void onSuccess(String msg, HttpError args) {
        // Responses with any code other than 10 are ignored.
        switch (args.code) {
            case 10:
                markReadPending = false;
                // Same exit as the local back path: pop when the back stack has entries, otherwise
                // finish.
                if (fragmentManager != null) {
                    if (fragmentManager.getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(fragmentManager);
                    } else {
                        finish();
                    }
                }else
                    finish();
                selectedMessage = null;
                break;
        }
    }

    @Override
    public void onError(int code, String msg, HttpError args) {
        switch (args.code) {
            case 10:
                // The flag is cleared so back works again, but the screen stays; on the next press
                // a non-push message, now at total "0", takes the local branch, while a system
                // push, already cleared from selectedMessage, just finishes.
                markReadPending = false;
                ErrorHandler.handleError(code);

                break;
        }
    }
}
