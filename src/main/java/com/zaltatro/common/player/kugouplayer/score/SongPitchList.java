/*
 * Mutable holder for SongPitch entries, starting as an empty ArrayList; setPitchList replaces the
 * list outright, null included.
 */
package com.zaltatro.common.player.kugouplayer.score;

import java.util.ArrayList;
import java.util.List;

/**
 * 音高数据
 */

public class SongPitchList {
    
    private List<SongPitch> pitchList = new ArrayList<>();

	public List<SongPitch> getPitchList() {
		return pitchList;
	}

	public void setPitchList(List<SongPitch> pitchList) {
		this.pitchList = pitchList;
	}
	
}
