/*
 * Reads an audio file's tags and stream properties through native probe calls, given either a path
 * or a file descriptor. Each constructor loads the native library, runs probe and stores its
 * result code in mMediaProbeState. On success it decodes the raw tag bytes left in the underscore
 * fields into the matching String fields as GBK. The path constructor first compares the file's
 * leading bytes with headerMagic, and on a match marks the file as an analysis failure without
 * probing.
 */
package com.zaltatro.common.player.kugouplayer;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class MediaProbe {
	
	static final String TAG = "KugouPlayer/MediaProbe";
	
	public static final int AV_SAMPLE_FMT_NONE = -1;
	public static final int AV_SAMPLE_FMT_U8  = 0;         ///< unsigned 8 bits
    public static final int AV_SAMPLE_FMT_S16 = 1;         ///< signed 16 bits
    public static final int AV_SAMPLE_FMT_S32 = 2;         ///< signed 32 bits
    public static final int AV_SAMPLE_FMT_FLT = 3;         ///< float
    public static final int AV_SAMPLE_FMT_DBL = 4;         ///< double
    public static final int AV_SAMPLE_FMT_U8P=5;     ///< unsigned 8 bits, planar
    public static final int AV_SAMPLE_FMT_S16P=6;    ///< signed 16 bits, planar
    public static final int AV_SAMPLE_FMT_S32P=7;    ///< signed 32 bits, planar
    public static final int AV_SAMPLE_FMT_FLTP=8;    ///< float, planar
    public static final int AV_SAMPLE_FMT_DBLP=9;    ///< double, planar

    /**
     * Count of the formats above, 0 through 9; mSample_fmt starts at AV_SAMPLE_FMT_NONE.
     */
    public static final int AV_SAMPLE_FMT_NB =10;  
    
	/**
	 * Result codes kept in mMediaProbeState; only MediaProbe_Success leads to tag decoding.
	 */
	static final int MediaProbe_Success = 0;
	static final int MediaProbe_NO_SUCH_FILE = 1;
	static final int MediaProbe_File_Analysis_Fail = 2;
	static final int MediaProbe_Not_Auido_Stream = 3;
	
	public int mMediaProbeState = 0;

	public String mArtist = null;
	/**
	 * No Java code here writes the byte fields; the constructors read whichever ones are non-null
	 * after probe returns.
	 */
	public byte[] _artist = null;
	
	public String mTitle = null;
	public byte[] _title = null;
	
	public String mAlbum = null;
	public byte[] _album = null;
	
	public String mGenre = null;
	byte[] _genre = null;
	
	public String mComment = null;
	byte[] _comment = null;
	
	public String mCopyright = null;
	byte[] _copyright = null;
	
	public String mMimetype = null;
	byte[] _mimetype = null;
	
	public long mDuration = 0;
	public int mBitrate = 0;
	public int mSampleRate = 0;
	public int mChannels = 0;
	public int mSample_fmt = AV_SAMPLE_FMT_NONE;
	
	private int mLastErrorCode = MediaProbe_Success;
	
	private native int probe(String path);	
	private native int probe(long fd);
	
	static final byte[] headerMagic = new byte[]{
		(byte)0x55, (byte)0x6E, (byte)0x69, (byte)0x74, (byte)0x79, (byte)0x46, (byte)0x53};
	
	public MediaProbe(String path) {
		try {
			if (LibraryManager.loadLibrary()) {
				if (isBlackList(path)) {
					mMediaProbeState = MediaProbe_File_Analysis_Fail;
				} else {
					// Any exception from loading or probing is caught below and leaves
					// mMediaProbeState at the value it held before.
					mMediaProbeState = probe(path);
				}
			}
		} catch (Exception e) {
		}
		// Each tag is decoded only when its bytes are non-null, so an absent tag leaves its String
		// null rather than empty.
		if (mMediaProbeState == MediaProbe_Success) {
			if (_artist != null){
				mArtist = new String(_artist, Charset.forName("GBK"));
			}
			if (_title != null) {
				mTitle = new String(_title, Charset.forName("GBK"));
			}
			if (_album != null) {
				mAlbum = new String(_album, Charset.forName("GBK"));
			}
			if (_genre != null) {
				mGenre = new String(_genre, Charset.forName("GBK"));
			}
			if (_comment != null) {
				mComment = new String(_comment, Charset.forName("GBK"));
			}
			if (_copyright != null) {
				mCopyright = new String(_copyright, Charset.forName("GBK"));
			}			
			if (_mimetype != null) {
				mMimetype = new String(_mimetype, Charset.forName("GBK"));
			}
		}
	}
	
	boolean isBlackList(String path) {
		if (isUnityFS(path)) {
			return true;
		}
		return false;
	}
	
	boolean isUnityFS(String path) {
		DataInputStream is = null;
		boolean isUnity = false;
		try {
			if (!TextUtils.isEmpty(path)) {		
				File file = new File(path);
				// A missing file reports length 0, so it and any file shorter than the magic are
				// rejected without being opened; for example, a 3-byte file gives 3 < 7 and
				// returns false.
				if (file.length() >= headerMagic.length) {
					is = new DataInputStream(new FileInputStream(path));
					byte[] buffer = new byte[headerMagic.length];
					// Reads exactly the first headerMagic.length bytes; a short read throws, and
					// the catch turns that into false.
					is.readFully(buffer);
					if (Arrays.equals(headerMagic, buffer)) {
						isUnity = true;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// 关闭流
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return isUnity;
	}	
	
	public int getLastError() {
		return mLastErrorCode;
	}
	
	/**
	 * No blacklist check is done here because only a descriptor is given; the rest matches the
	 * path constructor.
	 */
	public MediaProbe(long fd) {
		try{
			if (LibraryManager.loadLibrary()) {
				mMediaProbeState = probe(fd);
			}
		} catch (Exception e) {			

		}		

		if (mMediaProbeState == MediaProbe_Success) {
			if (_artist != null){
				mArtist = new String(_artist, Charset.forName("GBK"));
			}
			if (_title != null) {
				mTitle = new String(_title, Charset.forName("GBK"));
			}
			if (_album != null) {
				mAlbum = new String(_album, Charset.forName("GBK"));
			}
			if (_genre != null) {
				mGenre = new String(_genre, Charset.forName("GBK"));
			}
			if (_comment != null) {
				mComment = new String(_comment, Charset.forName("GBK"));
			}
			if (_copyright != null) {
				mCopyright = new String(_copyright, Charset.forName("GBK"));
			}			
			if (_mimetype != null) {
				mMimetype = new String(_mimetype, Charset.forName("GBK"));
			}
		}
		
	}
	
}
