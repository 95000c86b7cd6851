/*
 * Callback for left and right key presses reported by a scrolling control.
 */
package cn.com.tortevan.ott.launcher.callback;

/**
 * 控件进行滑动的时候向Fragment返回滑动位置情况
 */
public interface ScrollViewCallBack {

	void onKeyLeft();

	void onKeyRight();
}
