/*
 * Holds one application entry as plain public fields, with nearly every value kept as a String,
 * including numeric-looking ones such as versionCode and size, plus installed and needUpdate flags
 * that default to false. toString prints every field under an "AppBean" label.
 */
package cn.com.tortevan.ott.launcher.bean;

public class AppNetBean {
	public String id = null;
	public String packagename = null;
	public String number = null;
	public String versionCode = null;
	public String name = null;
	public String md5 = null;
	public String url = null;
	public String picUrl = null;
	public String size = null;
	public boolean installed = false;
	public String updateInfo = null;
	public String recommend = null;
	public String screenshotUrl = null;
	public boolean needUpdate = false;

	public String toString() {
		return "AppBean [id=" + id + ", packagename=" + packagename
				+ ", number=" + number + ", versionCode=" + versionCode + ", name=" 
				+ name	+ ", md5=" + md5 + ", url=" + url  
				+ ", picUrl=" + picUrl + ", size=" + size + ", installed=" + installed 
				+ ", updateInfo=" + updateInfo + ", recommend=" + recommend + ", screenshotUrl=" + screenshotUrl 
				+ ", needUpdate=" + needUpdate + "]";
	}
}
