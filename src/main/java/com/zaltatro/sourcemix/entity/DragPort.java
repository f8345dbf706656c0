/*
 * Extends ViewPort with a deletable flag, a video flag, request and mvId ids, and a linked
 * transTarget port.
 */
package com.zaltatro.sourcemix.entity;

public class DragPort extends ViewPort {

	public boolean isCanDelete;

	public boolean hasVideo = false; //是否有视频




	public DragPort(boolean isCanDelete) {
		this.isCanDelete = isCanDelete;
	}

	/**
	 * Ports made without an argument can be deleted.
	 */
	public DragPort() {
		this(true);
	}

	public int requestId;
	public int mvId;


	public DragPort transTarget;
}
