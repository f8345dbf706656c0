/*
 * Holds an image reply with an MD5 content string, an image URL and an int status code, alongside
 * the RingtoneBeanCode fields.
 */
package com.zaltatro.android.ringtone.model;

public class ImageHttpResponseJBean extends RingtoneBeanCode {

	private static final long serialVersionUID = -6099467941028828055L;

	
	private String Content_MD5;
	private String Image_url;
	/**
	 * Read and written only through getStausCode and setStausCode, under that spelling.
	 */
	private int stausCode;
	
	public String getContent_MD5() {
		return Content_MD5;
	}
	public void setContent_MD5(String content_MD5) {
		this.Content_MD5 = content_MD5;
	}
	public String getImage_url() {
		return Image_url;
	}
	public void setImage_url(String image_url) {
		this.Image_url = image_url;
	}
	public int getStausCode() {
		return stausCode;
	}
	public void setStausCode(int stausCode) {
		this.stausCode = stausCode;
	}
	
	
}
