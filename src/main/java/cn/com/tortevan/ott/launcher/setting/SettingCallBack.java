/*
 * Callback receiving a Boolean flag, a Rect and a Drawable together.
 */
package cn.com.tortevan.ott.launcher.setting;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public interface SettingCallBack {
	public void callBack(Boolean b,Rect r,Drawable d);
}
