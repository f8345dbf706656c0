/*
 * Holds one category entry of a ringtone chart listing. Each entry has a chart code and chart
 * name, a slot position, a category type and id, and an image URL, on top of the fields inherited
 * from RingtoneBeanCode.
 */
package com.zaltatro.android.ringtone.model;

/**
 *
 * color ringtone bean
 */
public class ColorClassifyRingtoneBean extends RingtoneBeanCode {

	private static final long serialVersionUID = -3879661174764590081L;

	private String chartCode;// chart code

	private int slotId;//桌面插槽位置
	
	private int ctgType;// 类目类型
 
	private int ctgId;// 分类ID
	
	private String imageUrl;// 分类图片URL地址
	
	private String chartName;//chart name

	/**
	 * Overrides the inherited accessor, so reads through a RingtoneBeanCode reference return this
	 * class's own ctgType field, and setCtgType below writes that same field.
	 */
	@Override
	public int getCtgType() {
		return ctgType;
	}

	@Override
	public void setCtgType(int ctgType) {
		this.ctgType = ctgType;
	}

	public String getChartCode() {
		return chartCode;
	}

	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	public int getSlotId() {
		return slotId;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public int getCtgId() {
		return ctgId;
	}

	public void setCtgId(int ctgId) {
		this.ctgId = ctgId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	
	
	


}
