/*
 * Pull-to-zoom callbacks: a readiness check, per-scroll updates, and the end of the gesture.
 */
package com.ralmeto.adoosapp.interfaces;

public interface IPullZoom {
	/**
	 * 是否已经准备开始下拉
	 */
	boolean isReadyForPullStart();

	/**
	 * 记录下拉当前的实际头顶的高度
	 */
	void onPullZooming(int newScrollValue);

	/**
	 * 下拉刷新结束
	 */
	void onPullZoomEnd();
}
