/*
 * Carries a set of track details as public fields: hash, singer, track and music names, duration,
 * mix id, source path and name, extension, make type, climax start and end, and a system value.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class GlobalAppTransData implements Serializable{
	public String Musichash;
	public String Singer;
	public String TrackName;
	public long Duration;
	public String Musicname;
	public long MixId;
	public String FormKGPath;
	public String Extension;
	public String formKGName;
	public String KG_make_type;
	public long Audio_climax_start;
	public long Audio_climax_end;
	public long SystemMs;
	/**
	 * Lists the fields as name=value pairs in declaration order; unset strings print as null and
	 * unset longs as 0.
	 */
	@Override
	public String toString() {
		return "GlobalAppTransData [Musichash=" + Musichash + ", Singer="
				+ Singer + ", TrackName=" + TrackName + ", Duration="
				+ Duration + ", Musicname=" + Musicname + ", MixId=" + MixId
				+ ", FormKGPath=" + FormKGPath + ", Extension=" + Extension 
				+ ", formKGName=" + formKGName + ", KG_make_type=" + KG_make_type
				+ ", Audio_climax_start=" + Audio_climax_start + ", Audio_climax_end=" + Audio_climax_end
				+ ", SystemMs=" + SystemMs;
	}
}
