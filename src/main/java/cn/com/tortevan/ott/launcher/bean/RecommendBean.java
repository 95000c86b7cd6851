/*
 * Holds one recommendation entry as public String fields plus a needUpdate flag defaulting to
 * false; toString prints every field.
 */
package cn.com.tortevan.ott.launcher.bean;

public class RecommendBean {
	public String id = null;
	public String createTime = null;
	public String recomPosition = null;
	public String text = null;
	public String recomType = null;
	public String picUrl = null;
	public boolean needUpdate = false;

	public String toString() {
		return "RecommendBean [id=" + id + ", createTime=" + createTime
				+ ", recomPosition=" + recomPosition + ", text=" 
				+ text	+ ", recomType=" + recomType 
				+ ", picUrl=" + picUrl + ", needUpdate=" + needUpdate + "]";
	}
}
