package cn.com.tortevan.ott.launcher.callback;

import android.view.View;

/**
 * 当有key键进行操作的时候 返回所在的view 和 position
 */
public interface AdapterClickListenter {
	/**
	 * Called with the selected view and its position.
	 */
	void onItemClick(View v, int position);
}
