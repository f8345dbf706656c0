/*
 * Parses pitch data into SongPitch entries; the input is Base64 text wrapping gzip-compressed
 * UTF-8 text. The file also declares SongPitchListener for handing a SongPitchList back. A
 * main-looper Handler is created when the class loads.
 */
package com.zaltatro.common.player.kugouplayer.score;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class SongPitchManager {
 
    
	private static String mPath;
	
    private static int VERSION = 1;
    
    private static Handler handler = new Handler(Looper.getMainLooper());
    
    public interface SongPitchListener{
    	
    	public void getSongPitch(SongPitchList songPitchList);
    }
    
    public static void getSongPitch(final int songId,final SongPitchListener callback){
     
    }
  
    private static List<SongPitch> analysis(String str){
    	
    	List<SongPitch> list = new ArrayList<>();
		try {
			// Entries are separated by commas, and each holds "start duration packed" separated by
			// spaces. So "1000 250 3949824" gives start 1000, duration 250, pitch2 69 and pitch 60
			// via getNewPitch. Missing fields are left unset, non-numbers become 0, and an
			// exception keeps the entries parsed so far.
			byte[] zipdata = Base64.decode(str,Base64.DEFAULT);
		     
			byte[] unzipdata = GZipUtil.ungzip(zipdata);
			
			String text = new String(unzipdata,"UTF-8");
			String[] strArr = text.split(",");
		     
			for(String s:strArr){
			    
				if(StringUtil.isEmpty(s)){
					continue;
				}
				
				String[] arr = s.split(" ");
				
				SongPitch songPitch = new SongPitch();
				
				int length = arr.length;
				
				if(length > 0 ){
					songPitch.setStartTime(StringUtil.toInt(arr[0], 0));
				}
				if(length > 1 ){
					songPitch.setDuration(StringUtil.toInt(arr[1], 0));
				}
				if(length > 2 ){
				    int[] values = SongScoreHelper.getNewPitch(StringUtil.toInt(arr[2], 0));
				    songPitch.setPitch2(values[0]);
					songPitch.setPitch(values[1]);
				}
				
				list.add(songPitch);
			}
		} catch (Exception e) {
		    
			e.printStackTrace();
		}
		
    	return list;
    }
}
