/*
 * Immutable event holding one int state, set in the constructor and read through getState.
 */
package cn.com.tortevan.ott.launcher.bean;

/**
 * Posted on the EventBus by ApkTools; state is one of the Const.MSG_APK_* values.
 */
public class ApkEvent {
	private int state;

	public ApkEvent(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
