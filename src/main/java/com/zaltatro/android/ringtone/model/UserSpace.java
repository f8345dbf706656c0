/*
 * Holds one user's space as a serializable model: the user's profile, a custom ring list, other
 * ring lists and a page of comments in which each comment can nest replies of its own type. The
 * outer class and its nested CommentList only store values, through getters, setters or public
 * fields, and no method derives one field from another. CommentList also carries ad fields, so one
 * comment list can mix ordinary comments with ad entries, told apart by is_ad.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSpace implements Serializable {

	/**
	 * Fixed version id for Java serialization; an instance stored under a different value fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a string, so the total starts as the text "0"; it is separate from the int
	 * comment_count below, and nothing here keeps the two in step.
	 */
	public String comment_total = 0 + "";
	private List<CommentList> comment_list;
	private List<RankInfo> diy_ring_list;
	private User.UserInfo user_info;
	public List<RankInfo> list;
	private int is_next_page;
	public int comment_count;
	public List<RankInfo> musicInfo;



	public List<CommentList> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentList> comment_list) {
		this.comment_list = comment_list;
	}

	public List<RankInfo> getDiy_ring_list() {
		return diy_ring_list;
	}

	public void setDiy_ring_list(List<RankInfo> diy_ring_list) {
		this.diy_ring_list = diy_ring_list;
	}

	public User.UserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(User.UserInfo user_info) {
		this.user_info = user_info;
	}

	/**
	 * Read-only here, with no setter in this class, so is_next_page stays 0 unless it is written
	 * some other way.
	 */
	public int getIs_next_page() {
		return is_next_page;
	}

	/**
	 * One comment, linked to its sender, receiver and target both by id and by user info, with its
	 * replies held as further CommentList entries.
	 */
	public static class CommentList implements Serializable {
		private String comment_id;
		private String from_id;
		private String to_id;
		private String target_id;
		private int is_next_page;
		private String content;
		private String created_at;
		public String create_time;
		private User.UserInfo from_info;
		private User.UserInfo to_info;
		public User.UserInfo target_info;

		/**
		 * Starts as an empty list, so getSub_comment_list returns non-null unless
		 * setSub_comment_list is given null; the setter replaces the list rather than copying into
		 * it.
		 */
		private List<CommentList> sub_comment_list = new ArrayList<CommentList>();


		public String getFrom_id() {
			return from_id;
		}

		public void setFrom_id(String from_id) {
			this.from_id = from_id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreated_at() {
			return created_at;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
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

		public List<CommentList> getSub_comment_list() {
			return sub_comment_list;
		}

		public String getComment_id() {
			return comment_id;
		}

		public void setComment_id(String comment_id) {
			this.comment_id = comment_id;
		}

		public void setSub_comment_list(List<CommentList> sub_comment_list) {
			this.sub_comment_list = sub_comment_list;
		}

		public int getIs_next_page() {
			return is_next_page;
		}

		public void setIs_next_page(int is_next_page) {
			this.is_next_page = is_next_page;
		}

		public String getTo_id() {
			return to_id;
		}

		public void setTo_id(String to_id) {
			this.to_id = to_id;
		}

		public String getTarget_id() {

			return target_id;
		}

		public void setTarget_id(String target_id) {
			this.target_id = target_id;
		}

		public String getX_name() {
			return x_name;
		}

		public void setX_name(String x_name) {
			this.x_name = x_name;
		}

		public String getX_type() {
			return x_type;
		}

		public void setX_type(String x_type) {
			this.x_type = x_type;
		}

		private String x_name;
		private String x_type;

		/**
		 * Marks whether this entry is an ad; its accessors are getIsAd and setIsAd, whose names
		 * differ from the field's.
		 */
		private int is_ad;
		private VideoShow.AdInfo adInfo;
		private String videoId;

		public void setIsAd(int is_ad) {
			this.is_ad = is_ad;
		}

		public void setAdInfo(VideoShow.AdInfo adInfo) {
			this.adInfo = adInfo;
		}

		public int getIsAd() {

			return is_ad;
		}

		public VideoShow.AdInfo getAdInfo() {

			return adInfo;
		}

		public void setVideoId(String videoId){
			this.videoId = videoId;
        }
        public String getVideoId(){
			return videoId;
        }

		/**
		 * 评论点赞数
		 */
		public int thumbs;

	}
}
