/*
 * Tracks a file's name, length, local path, bytes read so far, bit rate and finished flag, and
 * checks whether the path exists on disk.
 */
package com.zaltatro.android.ringtone.model;

import java.io.File;

public class RingtoneFile {

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getName() {
		return mName;
	}

	private String mName;

	public void setLength(long mLength) {
		this.mLength = mLength;
	}

	public long getLength() {
		return mLength;
	}

	private long mLength;
	private boolean mFinished;

	public void setFinished(boolean mFinished) {
		this.mFinished = mFinished;
	}

	public boolean isFinished() {
		return mFinished;
	}

	private String mPath;
	private long mHaveRead;

	public String getPath() {
		return mPath;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public long getHaveRead() {
		return mHaveRead;
	}

	public void setHaveRead(long mHaveRead) {
		this.mHaveRead = mHaveRead;
	}

	private int mBitRate;

	public int getBitRate() {
		return mBitRate;
	}

	public void setBitRate(int mBitRate) {
		this.mBitRate = mBitRate;
	}

	/**
	 * A null or empty path counts as missing without touching the file system. Otherwise the
	 * result is File.exists at the time of the call.
	 */
	public boolean isExist() {
		if (mPath == null || mPath.equals("")) {
			return false;
		} else {
			return new File(mPath).exists();
		}
	}
}
