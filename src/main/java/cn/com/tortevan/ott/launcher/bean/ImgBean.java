/*
 * Immutable pair of a display name and a drawable resource id, both fixed at construction.
 */
package cn.com.tortevan.ott.launcher.bean;

/**
 * A cover image that a recommend tile can show: its label and its drawable resource id.
 */
public class ImgBean {
	private String name;
	private int resId;

	public ImgBean(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
