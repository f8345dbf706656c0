/*
 * Sets up its native counterpart when constructed and frees it in release; mNativeContext starts
 * at zero.
 */
package com.zaltatro.common.player.kugouplayer;

public class AudioPipe
{
	
	  public AudioPipe()
	  {
		  native_setup();
	  }
	public void release()
	{
		 native_release();
	}
	
	  protected native void native_release();
	  
	  protected native void native_setup();
	  
	  long mNativeContext = 0;
}
