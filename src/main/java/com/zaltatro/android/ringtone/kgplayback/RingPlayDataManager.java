/*
 * Turns playlist requests from callers into PlaybackServiceUtil calls made on a dedicated
 * HandlerThread. Each public setter copies its lists into CopyOnWriteArrayList fields, cancels
 * queued messages of related kinds and posts a delayed message, so a burst of requests within the
 * delay collapses to the last one. dispatchMessage reads the lists and index from the shared
 * fields; only the stat strings travel in a PlayRequest. The append paths ask the service whether
 * the start of a source list matches what it already holds, and if so send only the extra items.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RingPlayDataManager {
	private static RingPlayDataManager instance;
	
	/**
	 * Written on the caller's thread and read on the worker thread, hence the copy-on-write lists.
	 */
	private CopyOnWriteArrayList<Ringtone> playlist = null;
	private CopyOnWriteArrayList<Ringtone> appendSource = null;
	private CopyOnWriteArrayList<Ringtone> appendItems = null;
	private CopyOnWriteArrayList<RankInfo> rankPlaylist = null;
	private CopyOnWriteArrayList<RankInfo> rankSource = null;
	private CopyOnWriteArrayList<RankInfo> rankAppendItems = null;
	private CopyOnWriteArrayList<ColorRingtoneBean> colorSource = null;
	private CopyOnWriteArrayList<ColorRingtoneBean> colorAppendItems = null;
	
	private Ringtone pendingRingtone = null;
	
	/**
	 * Shared by the plain, rank and recommend playlists, so whichever setter ran last decides the
	 * index.
	 */
	private int playIndex = -1;
	
	
	protected HandlerThread workerThread = new HandlerThread("play worker:" + getClass().getSimpleName());
	protected WorkerHandler workerHandler;

	/**
	 * Carries the two stat strings of one request to the worker thread.
	 */
	public class PlayRequest{
		private String primary;
		private String secondary;
	}
   @SuppressLint("HandlerLeak")
	public class WorkerHandler extends Handler{
		WorkerHandler(Looper looper){
			super(looper);
		}
		
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RingPlayDataManager.this.dispatchMessage(msg);
		}
    };
    
   
	
	/**
	 * Runs on the worker thread; a message with no PlayRequest is played with empty stat strings.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case BG_REQ_NEW_PLAYLIST:
			PlayRequest pr = (PlayRequest)msg.obj;
			if(pr != null) {
				playAt(playlist, playIndex, pr.primary, pr.secondary);
			} else {
				playAt(playlist, playIndex, "", "");
			}
			
			break;
		case BG_REQE_NEW_RANKLIST:
			PlayRequest pr1 = (PlayRequest)msg.obj;
			if(pr1 != null) {
				playRankAt(rankPlaylist, playIndex, pr1.primary, pr1.secondary);
			} else {
				playRankAt(rankPlaylist, playIndex, "", "");
			}

			break;
		case BG_REQE_NEW_RANKLIST_REFRESH:
			PlayRequest pr2 = (PlayRequest)msg.obj;
			if(pr2 != null) {
				playRankAtRefresh(rankPlaylist, playIndex, pr2.primary, pr2.secondary);
			} else {
				playRankAtRefresh(rankPlaylist, playIndex, "", "");
			}

			break;
		case BG_REQ_PLAY_SINGLE:
			playSingle(pendingRingtone);
			break;
		case BG_REQ_APPEND_PLAY:
			appendPlayRing(appendSource, appendItems);
			break;
		case BG_REQ_APPEND_RANK:
			appendRankRing(rankSource, rankAppendItems);
			break;
		case BG_REQ_APPEND_RANK_RECOMMEND:
			appendRecommendRank(rankSource, rankAppendItems);
			break;
		case BG_REQ_COLOR_PLAY:
			appendColorRing(colorSource, colorAppendItems);
			break;
		case BG_REQ_NEW_RECOMMEND_LIST:
			PlayRequest pr3 = (PlayRequest)msg.obj;
			if(pr3 != null) {
				playRecommendAt(rankPlaylist, playIndex, pr3.primary, pr3.secondary);
			} else {
				playRecommendAt(rankPlaylist, playIndex, "", "");
			}
			break;
		}
	}
	
	private static final int BG_REQ_NEW_PLAYLIST = 1;
	private static final int BG_REQE_NEW_RANKLIST = 2;
	private static final int BG_REQE_NEW_RANKLIST_REFRESH = 3;
	private static final int BG_REQ_PLAY_SINGLE = 5;
	private static final int BG_REQ_APPEND_PLAY = 6;
	private static final int BG_REQ_APPEND_RANK = 7;
	private static final int BG_REQ_APPEND_RANK_RECOMMEND = 8;
	private static final int BG_REQ_COLOR_PLAY = 9;
	private static final int BG_REQ_NEW_RECOMMEND_LIST = 10;
	
	
	/**
	 * The first call creates the instance, and creating it starts the worker thread.
	 */
	public static RingPlayDataManager getInstance(){
		if(instance == null) {
			instance = new RingPlayDataManager();
			
		}
		return instance;
	}
	
	/**
	 * The looper is requested after start, so the handler is bound to the worker thread.
	 */
	private RingPlayDataManager(){
		workerThread.start();
		workerHandler = new WorkerHandler(workerThread.getLooper());
	}
	
	/**
	 * Requests within 50 ms replace each other; only the last ringtone is played.
	 */
	public void scheduleRingtone(Ringtone ringtone) {
		pendingRingtone = ringtone;
		workerHandler.removeMessages(BG_REQ_PLAY_SINGLE);
		workerHandler.sendEmptyMessageDelayed(BG_REQ_PLAY_SINGLE, 50);
	}
	
	/**
	 * Passing through setPlaylist adds a second 50 ms delay and cancels any queued list request.
	 */
	private void playSingle(Ringtone ringtone) {
		List<Ringtone> playList = new ArrayList<Ringtone>();
		playList.add(ringtone);
		setPlaylist(playList, 0, "", "");
	}
	
	public void setPlaylist(List<Ringtone> items, int index, String primary, String secondary) {
			// Copying the list keeps later edits by the caller away from the worker.
			playlist = new CopyOnWriteArrayList<Ringtone>(items);
		
		playIndex = index;
		// clear pending messages
		workerHandler.removeMessages(BG_REQ_NEW_PLAYLIST);
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST);
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST_REFRESH);
		PlayRequest playRequest = new PlayRequest();
		playRequest.primary = primary;
		playRequest.secondary = secondary;
		Message msg = new Message();;
		msg.what = BG_REQ_NEW_PLAYLIST;
		msg.obj = playRequest;
		workerHandler.sendMessageDelayed(msg, 50);
	}
	
	private void playAt(List<Ringtone> list, int index, String primary, String secondary) {
		// An out-of-range index is ignored, so nothing is played or sent.
		if(list == null || index >= list.size() || index < 0) return;
		
		// 记录统计
		PlaybackServiceUtil.addRingtoneStats(list.get(index), primary, secondary);
		// set playlist
		PlaybackServiceUtil.setPendingListAt(list, index);
	}
	
	public void setAppendList(List<Ringtone> source, List<Ringtone> appendItems) {
		// Source is the full combined list and appendItems is its tail that may be sent on its
		// own.
		this.appendSource = new CopyOnWriteArrayList<Ringtone>(source); // 组合列表 size > appen items size
		this.appendItems = new CopyOnWriteArrayList<Ringtone>(appendItems);
		workerHandler.removeMessages(BG_REQ_APPEND_PLAY);
		workerHandler.sendEmptyMessageDelayed(BG_REQ_APPEND_PLAY, 100);
	}
	
	/**
	 * 在后台线程执行
	 */
	private void appendPlayRing(List<Ringtone> source, List<Ringtone> appendMidList) {
		// The source must be longer than the append list. Example: with a source of 10 and 3
		// append items, the service is asked about 7 items from id 0 to id 6; if it confirms, only
		// the 3 items are sent.
		if(source == null || source.size() == 0 || appendMidList == null || appendMidList.size() == 0 || source.size() <= appendMidList.size()) return;
		int len = appendMidList.size();
		// 直接把midlist添加进入
		if(PlaybackServiceUtil.addPlayRecord(source.size() - len, 
				source.get(0).getId(), 
				source.get(source.size() - 1 - len).getId())) {
			Logger.logDebugTagged("RingPlayDataManager", "BG_addPlayRingList successful");
			PlaybackServiceUtil.setPendingList(appendMidList);
		}
	}
	
	public void setRankList(List<RankInfo> source, List<RankInfo> items) {
		this.rankSource = new CopyOnWriteArrayList<RankInfo>(source); // 组合列表 size > appen items size
		this.rankAppendItems = new CopyOnWriteArrayList<RankInfo>(items);
		workerHandler.removeMessages(BG_REQ_APPEND_RANK);
		workerHandler.sendEmptyMessageDelayed(BG_REQ_APPEND_RANK, 100);
	}
	
	/**
	 * 在后台线程执行
	 */
	private void appendRankRing(List<RankInfo> source, List<RankInfo> appendMidList) {
		// Same check as appendPlayRing on ring ids; on success the RankInfo items are converted
		// before sending.
		if(source == null || source.size() == 0 || appendMidList == null || appendMidList.size() == 0 || source.size() <= appendMidList.size()) return;
		int len = appendMidList.size();
		// 直接把midlist添加进入
		if(PlaybackServiceUtil.addPlayRecord(source.size() - len, 
				source.get(0).getRingId(), 
				source.get(source.size() - 1 - len).getRingId())) {
			Logger.logDebugTagged("RingPlayDataManager", "BG_addRankPlayRingList successful");
			List<Ringtone> srcList = new ArrayList<Ringtone>();
			for (RankInfo rankInfo : appendMidList) {
				srcList.add(RankInfo.toRintone(rankInfo));
			}
			PlaybackServiceUtil.setPendingList(srcList);
		}
	}

	public void setColorList(List<ColorRingtoneBean> source, List<ColorRingtoneBean> items){
		this.colorSource = new CopyOnWriteArrayList<>(source); // 组合列表 size > appen items size
		this.colorAppendItems = new CopyOnWriteArrayList<>(items);
		workerHandler.removeMessages(BG_REQ_COLOR_PLAY);
		workerHandler.sendEmptyMessageDelayed(BG_REQ_COLOR_PLAY, 100);
	}
	/**
	 * Same check as appendPlayRing using music ids; confirmed items are converted to Ringtone
	 * first.
	 */
	private void appendColorRing(List<ColorRingtoneBean> source, List<ColorRingtoneBean> colorAppendItems){
		if(source == null || source.size() == 0 || colorAppendItems == null || colorAppendItems.size() == 0 || source.size() <= colorAppendItems.size()) return;
		int len = colorAppendItems.size();
		// 直接把midlist添加进入
		if(PlaybackServiceUtil.addPlayRecord(source.size() - len,
				source.get(0).getMusicId(),
				source.get(source.size() - 1 - len).getMusicId())) {
			Logger.logDebugTagged("RingPlayDataManager", "BG_addColorPlayRingList successful");
			List<Ringtone> srcList = new ArrayList<Ringtone>();
			for (ColorRingtoneBean rankInfo : colorAppendItems) {
				srcList.add(ColorRingtoneBean.toRintone(rankInfo));
			}
			PlaybackServiceUtil.setPendingList(srcList);
		}
	}
	
	/**
	 * Stores the rank list and index, cancels queued list messages and schedules playback 50 ms
	 * later.
	 */
	public void setRankPlaylist(List<RankInfo> items, int index, String primary, String secondary) {
		rankPlaylist = new CopyOnWriteArrayList<RankInfo>(items);
		playIndex = index;
		// clear pending messages
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST);
		workerHandler.removeMessages(BG_REQ_NEW_PLAYLIST);
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST_REFRESH);
		PlayRequest playRequest = new PlayRequest();
		playRequest.primary = primary;
		playRequest.secondary = secondary;
		Message msg = new Message();
		msg.what = BG_REQE_NEW_RANKLIST;
		msg.obj = playRequest;
		workerHandler.sendMessageDelayed(msg, 50);
	}
	
	/**
	 * Converts every entry so the service gets the whole list with the chosen index.
	 */
	private void playRankAt(List<RankInfo> list, int index, String primary, String secondary) {
		if(list == null || index >= list.size() || index < 0) return;
		RankInfo rankInfo = list.get(index);
		// 记录统计
		PlaybackServiceUtil.addRingtoneStats(RankInfo.toRintone(rankInfo), primary, secondary);
		
		List<Ringtone> srcList = new ArrayList<Ringtone>();
		for (RankInfo r : list) {
			srcList.add(RankInfo.toRintone(r));
		}
		// set playlist
		PlaybackServiceUtil.setPendingListAt(srcList, index);
	}
	
	
	/**
	 * Plays the chosen item, then resends the list only when the service does not confirm it
	 * already holds the same list or getPlayCount is below 1. Example: a list of 8 from id A to id
	 * H that is confirmed, with a count of at least 1, sends nothing more.
	 */
	private void playRankAtRefresh(List<RankInfo> list, int index, String primary, String secondary) {
		if(list == null || index >= list.size() || index < 0) return ;
		RankInfo rankInfo = list.get(index);
		// 记录统计
		PlaybackServiceUtil.addRingtoneStats(RankInfo.toRintone(rankInfo), primary, secondary);
		
		// 直接把midlist添加进入
		if(!PlaybackServiceUtil.addPlayRecord(list.size(), 
				list.get(0).getRingId(), 
				list.get(list.size() - 1).getRingId())
				|| PlaybackServiceUtil.getPlayCount() < 1) {
			
			
			List<Ringtone> srcList = new ArrayList<Ringtone>();
			for (RankInfo r : list) {
				srcList.add(RankInfo.toRintone(r));
			}
			// set playlist
			PlaybackServiceUtil.setPendingListAt(srcList, index);
		}
	}
	
	/**
	 * First checks the first three items (ids at 0 and 2). Only if the service does not confirm
	 * them does it check the middle part. Example: with a source of 20 and 5 append items, the
	 * second check covers 11 items, from index 4 to index 14; if that is confirmed, the 5 items
	 * are sent.
	 */
	private void appendRecommendRank(List<RankInfo> source, List<RankInfo> appendMidList) {
		if(source == null || source.size() == 0 || appendMidList == null || appendMidList.size() == 0 || source.size() <= appendMidList.size()) return;
		// 前三个不在播放记录中时才追加
		if(!PlaybackServiceUtil.addPlayRecord(3, 
				source.get(0).getRingId(), 
				source.get(2).getRingId())) {
			
			int len = appendMidList.size();
			
			// 直接把midlist添加进入
			if(PlaybackServiceUtil.addPlayRecord(source.size() - 4 - len, 
					source.get(4).getRingId(), 
					source.get(source.size() - len - 1).getRingId())) {
				Logger.logDebugTagged("RingPlayDataManager", "BG_addRecommendRankPlayRingList successful");
				List<Ringtone> srcList = new ArrayList<Ringtone>();
				for (RankInfo rankInfo : appendMidList) {
					srcList.add(RankInfo.toRintone(rankInfo));
				}
				PlaybackServiceUtil.setPendingList(srcList);
			}
		}
	}
	
	/**
	 * Uses the same rankPlaylist and playIndex fields as setRankPlaylist and replaces them.
	 */
	public void setRecommendPlaylist(List<RankInfo> items, int index, String primary, String secondary) {
		rankPlaylist = new CopyOnWriteArrayList<RankInfo>(items);
		playIndex = index;
		// clear pending messages
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST_REFRESH);
		workerHandler.removeMessages(BG_REQ_NEW_PLAYLIST);
		workerHandler.removeMessages(BG_REQE_NEW_RANKLIST);
		PlayRequest playRequest = new PlayRequest();
		playRequest.primary = primary;
		playRequest.secondary = secondary;
		Message msg = new Message();
		msg.what = BG_REQ_NEW_RECOMMEND_LIST;
		msg.obj = playRequest;
		workerHandler.sendMessageDelayed(msg, 50);
	}
	
	/**
	 * Unlike playRankAt, the list is sent before the stats, and the stats use addRingtoneStatsNow,
	 * which drops them when the service is not ready.
	 */
	private void playRecommendAt(List<RankInfo> list, int index, String primary, String secondary) {
		if(list == null || index >= list.size() || index < 0) return;
		RankInfo rankInfo = list.get(index);
		List<Ringtone> srcList = new ArrayList<Ringtone>();
		for (RankInfo r : list) {
			srcList.add(RankInfo.toRintone(r));
		}
		// set playlist
		PlaybackServiceUtil.setPendingListAt(srcList, index);
		PlaybackServiceUtil.addRingtoneStatsNow(RankInfo.toRintone(rankInfo), primary, secondary);
	}
	
}
