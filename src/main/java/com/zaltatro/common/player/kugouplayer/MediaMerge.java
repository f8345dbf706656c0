/*
 * Wraps one MediaUtils to run segment merges and ring making, and turns its numeric merge events
 * into calls on a single MergeSegmentListener. Each start method passes the work to the native
 * layer and then stores the caller's listener. Each stop or release clears that listener, so later
 * events are dropped. Events reach OnMergeEvent on the looper thread that MediaUtils picked, and
 * the event ID chooses onUpdate, onCompletion or onMergeFileCompletion.
 */
package com.zaltatro.common.player.kugouplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaMerge class represents merged media file.
 */
public class MediaMerge {
	MediaUtils mMediaUtils = null;
	/*mMediaUtils.CallBack event ID*/
    private static final int KUTILS_MERGESEGMENT_UPDATE = 0;
    private static final int KUTILS_MERGE_SEGMENT_COMPLETE = 1;
    private static final int KUTILS_MERGE_COMPLETE = 2;
    private static final int KUTILS_MERGE_FILE_COMPLETE = 3;
	
    /**
     * Shared by the start and stop methods and the event callback; while it is null, events are
     * ignored.
     */
    private MergeSegmentListener mMergeSegmentListener;
    /**
     * Construct a MediaMerge instance
     */
    public MediaMerge() {
    	mMediaUtils = new MediaUtils();
		if(mMediaUtils != null)
		{
			mMediaUtils.setOnMergeEventListener(new MediaUtils.OnMergeEventListener() {
				@Override
				public void OnMergeEvent(MediaUtils mMediaUtils, int message, int param)
				{
					// message is the event ID that native code passed as arg1, and param carries
					// the progress value for updates; IDs other than 0, 1 and 3 match no case and
					// cause no call.
					switch(message) {
			        case KUTILS_MERGESEGMENT_UPDATE:
			        	if(mMergeSegmentListener != null)
			        		mMergeSegmentListener.onUpdate(MediaMerge.this, param);
			            break;
			        case KUTILS_MERGE_SEGMENT_COMPLETE:
			        	if(mMergeSegmentListener != null)
							mMergeSegmentListener.onCompletion(MediaMerge.this);
			            break;
			        case KUTILS_MERGE_FILE_COMPLETE:
			        	if(mMergeSegmentListener != null)
							mMergeSegmentListener.onMergeFileCompletion(MediaMerge.this);
			            break;
		            }
				}
			});
		}		
    }

    private static MediaMerge instance = null;
    
    public static MediaMerge getInstance()
    {
    	// Created lazily on first use; the second null check under the class lock keeps two racing
    	// first callers from building two instances.
    	if (instance == null) {
			synchronized (MediaMerge.class) {
				if (instance == null) {
					instance = new MediaMerge();

				}
			}
		}
    	return instance;
    }

    public void mergeSegmentFile(String sOutfile, 
			 ArrayList<FileSegment>ReadyMergerarrayList, 
			 String sMp3Params,
			 List<RecordController.Interval> mCurrtrackinfo,
			 MergeSegmentListener mergeSegmentListener) {
    	// Stops any merge already running and drops its listener, so the previous caller gets no
    	// further callbacks once the new merge starts.
    	stopMergeSegmentFile();
    	if(mMediaUtils != null)
    		mMediaUtils.mergeSegmentFile(sOutfile, ReadyMergerarrayList, sMp3Params, mCurrtrackinfo);
    	this.mMergeSegmentListener = mergeSegmentListener;
    }
    
    public void stopMergeSegmentFile() {
    	if(mMediaUtils != null)
    		mMediaUtils.stopMergeSegmentFile();
    	mMergeSegmentListener=null;
    }
    
    public void startMakeRing(String sOutfile, ArrayList<FileSegment>ReadyMergerarrayList,MergeSegmentListener mergeSegmentListener) {
    	if(mMediaUtils != null)
    		mMediaUtils.startMakeRing(sOutfile, ReadyMergerarrayList);
    	this.mMergeSegmentListener = mergeSegmentListener;
    }
    
    public void stopMakeRing() {
    	if(mMediaUtils != null)
    		mMediaUtils.stopMakeRing();
    	mMergeSegmentListener=null;
    }
    
    /**
     * Frees the native side through _release, then clears the listener; any Throwable from
     * _release passes to the caller before the listener is cleared.
     */
    public void release() throws Throwable {
		if(mMediaUtils != null)
			mMediaUtils._release();
		mMergeSegmentListener=null;
    }

    public native void mergeFile(String sOutfile, ArrayList<FileSegment>ReadyMergerarrayList);

    public interface MergeSegmentListener {
    	void onUpdate(MediaMerge mediaMerge, int process);
    	void onCompletion(MediaMerge mediaMerge);
    	void onMergeFileCompletion(MediaMerge mediaMerge);
	}
}
