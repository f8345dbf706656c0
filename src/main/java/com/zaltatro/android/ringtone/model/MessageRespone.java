/*
 * Groups per-category message summaries into one response object, with nested beans for a single
 * message, a paged message list, and new/old splits of messages or comments. Each category field
 * of the outer class holds a MessageAllBean, whose first field is one MessageInfoBean alongside
 * counters and ids. Paged results use MessageListBean or MessageCommListBean, each pairing a list
 * with a next_page value. MessageNewBean and MessageCommentBean wrap two such pages as new_message
 * and old_message. The classes only store values; none of them validate, combine or compute
 * totals.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike its nested beans, the outer class does not implement Serializable. The beans are static
 * nested classes, so a serialized MessageAllBean carries no reference to an enclosing
 * MessageRespone.
 */
public class MessageRespone {

    private MessageAllBean recent;    //最近浏览
    private MessageAllBean thumb;    //被赞

    private MessageAllBean system; //系统

    private MessageAllBean withdraw; //提现

    private MessageAllBean comment; // 评论

    private MessageAllBean notice; //作品通知

    private MessageAllBean buy; //购买通知

    private MessageAllBean diy_comment;

    public MessageAllBean video_comment;

    public MessageAllBean video_like;

    public MessageAllBean getDiyComment() {
        return diy_comment;
    }


    /**
     * The overall total is kept as a String, like the per-category counts, so callers must parse
     * it before doing arithmetic and must handle null when it was never set.
     */
    private String total;

    public MessageAllBean getComment() {
        return comment;
    }
    public void setComment(MessageAllBean comment) {
        this.comment = comment;
    }

    public MessageAllBean getNotice() {
        return notice;
    }
    public void setNotice(MessageAllBean notice) {
        this.notice = notice;
    }

    public MessageAllBean getBuy() {
        return buy;
    }
    public void setBuy(MessageAllBean buy) {
        this.buy = buy;
    }

    public MessageAllBean getRecent() {
        return recent;
    }
    public void setRecent(MessageAllBean recent) {
        this.recent = recent;
    }

    public MessageAllBean getThumb() {
        return thumb;
    }
    public void setThumb(MessageAllBean thumb) {
        this.thumb = thumb;
    }

    public MessageAllBean getSystem() {
        return system;
    }
    public void setSystem(MessageAllBean system) {
        this.system = system;
    }

    public MessageAllBean getWithdraw() {
        return withdraw;
    }
    public void setWithdraw(MessageAllBean withdraw) {
        this.withdraw = withdraw;
    }

    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }

    private MessageAllBean reward; //打赏通知

    public MessageAllBean getReward() {
        return reward;
    }
    public void setReward(MessageAllBean reward) {
        this.reward = reward;
    }

    /**
     * 状态信息
     */
    public static class MessageAllBean implements Serializable {

        /**
         * Without an explicit serialVersionUID, Java computes this class's serialized identity
         * from its structure, so adding or renaming a field makes copies serialized earlier
         * unreadable. total has no default and is null until set.
         */
        private String total;

        private MessageInfoBean first;

        private String ids;

        private String type;

        private String user_id;

        private String sys_deleted;

        /**
         * Defaults to "0", so a bean that never receives this value still returns a parsable
         * number from getAll_total; total has no such default.
         */
        private String all_total = "0";

        /**
         * The "0" default makes an unset bean read as not pushed rather than null, so comparing
         * against "1" is false without a null check.
         */
        private String is_sys_push = "0"; //0否 1是

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getSys_deleted() {
            return sys_deleted;
        }

        public void setSys_deleted(String sys_deleted) {
            this.sys_deleted = sys_deleted;
        }

        public MessageInfoBean getFirst() {
            return first;
        }

        public void setFirst(MessageInfoBean first) {
            this.first = first;
        }

        public String getIds() {
            return ids;
        }

        public void setIds(String ids) {
            this.ids = ids;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getAll_total() {
            return all_total;
        }

        public void setAll_total(String all_total) {
            this.all_total = all_total;
        }

        public String getIs_sys_push() {
            return is_sys_push;
        }

        public void setIs_sys_push(String is_sys_push) {
            this.is_sys_push = is_sys_push;
        }
    }

    /**
     * 消息信息
     */
    public static class MessageInfoBean implements Serializable{

        /**
         * isNew, status, rmb and the other public fields have no accessors and are read and
         * written directly. isNew is a plain boolean, so it starts false.
         */
        public boolean isNew;
        public String status;
        public String rmb;

        private String id;
        public String video_id;
        private String created_at;
        public int status_id;
        /**
         * content and img_url start as "", so getContent returns an empty string rather than null
         * when never set, while title, url and note start null.
         */
        public String content = "";
        private String url,note;
        /**
         * type and more_type are ints, so an unset value reads 0, which cannot be told apart from
         * a real type 0.
         */
        private int type;
        private String ring_name,ring_id,cost;
        /**
         * These fields are not transient, so serializing this bean also requires User.UserInfo to
         * be serializable.
         */
        private User.UserInfo from_info;
        private User.UserInfo to_info;
        public String video_name;

        private String title;
        public String img_url = "";
        private int more_type;             //更多 的跳转类型

        public int video_status;

        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRing_name() {
            return ring_name;
        }
        public void setRing_name(String ring_name) {
            this.ring_name = ring_name;
        }
        public String getRing_id() {
            return ring_id;
        }
        public void setRing_id(String ring_id) {
            this.ring_id = ring_id;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public User.UserInfo getFrom_info() {
            return from_info;
        }

        public void setFrom_info(User.UserInfo from_info) {
            this.from_info = from_info;
        }

        public User.UserInfo getTo_info() {
            return to_info;
        }

        public void setTo_info(User.UserInfo to_info) {
            this.to_info = to_info;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getMore_type() {
            return more_type;
        }

        public void setMore_type(int more_type) {
            this.more_type = more_type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MessageInfoBean that = (MessageInfoBean) o;
            // Two messages are equal whenever their created_at strings match, regardless of id,
            // content or type, so a HashSet or List.remove treats two messages with the same
            // timestamp as one. created_at must be non-null on the receiving object, or this
            // throws NullPointerException.
            return created_at.equals(that.created_at);
        }

        @Override
        public int hashCode() {
            // Hashes only created_at to stay consistent with equals; like equals, it requires
            // created_at to be non-null.
            return created_at.hashCode();
        }
    }
    /**
     * 所有信息
     */
    public static class MessageListBean implements Serializable{
        /**
         * Kept exactly as received; nothing here parses next_page or checks it against list.
         */
        private String next_page;
        private List<MessageInfoBean> list;
        public List<MessageInfoBean> getList() {
            return list;
        }
        public void setList(List<MessageInfoBean> list) {
            this.list = list;
        }

        public String getNext_page() {
            return next_page;
        }
        public void setNext_page(String next_page) {
            this.next_page = next_page;
        }

    }


    /**
     * 评论信息
     */
    public static class MessageNewBean implements Serializable{
        /**
         * Each half is a full MessageListBean with its own list and its own next_page.
         */
        private MessageListBean new_message;
        private MessageListBean old_message; 

        public MessageListBean getNew_message() {
            return new_message;
        }

        public void setNew_message(MessageListBean new_message) {
            this.new_message = new_message;
        }

        public MessageListBean getOld_message() {
            return old_message;
        }

        public void setOld_message(MessageListBean old_message) {
            this.old_message = old_message;
        }
    }
    /**
     * 回复评论
     */
    public static class MessageCommentBean implements Serializable{
        /**
         * Uses the same new/old split as MessageNewBean, but each half holds UserSpace.CommentList
         * items instead of MessageInfoBean.
         */
        private MessageCommListBean old_message;
        private MessageCommListBean new_message;

        public MessageCommListBean getOld_message() {
            return old_message;
        }

        public void setOld_message(MessageCommListBean old_message) {
            this.old_message = old_message;
        }

        public MessageCommListBean getNew_message() {
            return new_message;
        }

        public void setNew_message(MessageCommListBean new_message) {
            this.new_message = new_message;
        }
    }

    /**
     * Comment counterpart of MessageListBean. Java serialization needs the actual list object and
     * its elements to be serializable at run time.
     */
    public static class MessageCommListBean implements Serializable{
        private String next_page;
        private List<UserSpace.CommentList> list;

        public List<UserSpace.CommentList> getList() {
            return list;
        }
        public void setList(List<UserSpace.CommentList> list) {
            this.list = list;
        }

        public String getNext_page() {
            return next_page;
        }
        public void setNext_page(String next_page) {
            this.next_page = next_page;
        }
    }



}
