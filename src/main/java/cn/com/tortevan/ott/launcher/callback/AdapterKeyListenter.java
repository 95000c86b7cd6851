/*
 * Callback that passes a view's key code and event on to a listener.
 */
package cn.com.tortevan.ott.launcher.callback;

import android.view.KeyEvent;
import android.view.View;

/**
 * 当有key键进行操作的时候 返回所在的keyCode的退点
 */
public interface AdapterKeyListenter {
	boolean onKey(View view, int keyCode, KeyEvent event);
}
