/*
 * Supplies a fixed set of seven category images, each an ImgBean pairing a Chinese label with a
 * drawable resource. gets builds a new list in the same order on every call, so a caller can
 * change its list without affecting later calls.
 */
package cn.com.tortevan.ott.launcher.manager;

import android.content.Context;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.ImgBean;

import java.util.ArrayList;

public final class ImgManager {
	private Context mContext;

	public ImgManager(Context context) {
		this.mContext = context;
	}

	public ArrayList<ImgBean> gets() {
		ArrayList<ImgBean> data = new ArrayList<ImgBean>();
		ImgBean temp = new ImgBean("游戏", R.drawable.float_youxi);
		data.add(temp);
		temp = new ImgBean("工具", R.drawable.float_gongju);
		data.add(temp);
		temp = new ImgBean("休闲", R.drawable.float_xiuxian);
		data.add(temp);
		temp = new ImgBean("音乐", R.drawable.float_yinyue);
		data.add(temp);
		temp = new ImgBean("教育", R.drawable.float_jiaoyu);
		data.add(temp);
		temp = new ImgBean("生活", R.drawable.float_shenghuo);
		data.add(temp);
		temp = new ImgBean("阅读", R.drawable.float_yuedu);
		data.add(temp);
		return data;
	}
}
